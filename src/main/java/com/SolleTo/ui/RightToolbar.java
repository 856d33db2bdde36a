/*
 * A full-width bar holding Edit, Top and Delete buttons, built from a layout plus a factory's
 * per-button settings. The constructor converts dp sizes to pixels and pairs each button with the
 * factory element at the same index, which supplies its event and background. It then places the
 * buttons left, center and right and applies the starting mode. On screens at least 1.75 times
 * taller than wide, the bar grows to 70dp and gets a different background. Releasing a button
 * forwards its event to the delegate.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.taltalia.app.android.R;

import java.util.ArrayList;

public class RightToolbar extends FrameLayout{
	
	private Context context;
	private int screenHeight;
	private int screenWidth;

	private int barWidthInPx;
	private int barHeightInPx;
	private int barOffsetYInPx;
	private int barOffsetXInPx;

	private int barHeightInDp = 50;
	private int barWidthInDp = 74;
	private int barOffsetYInDp = 185;
	
    private static final int buttonWidthInDp = 100;
    private static final int buttonHeightInDp = 45;
    private int buttonWidthInPx;
    private int buttonHeightInPx;
    /**
     * Evaluated at field initialization from the fixed bar width: 74 − 100 = −26 dp.
     */
    private int firstButtonOffsetXInDp = barWidthInDp - buttonWidthInDp;
    private int firstButtonOffsetXInPx;
    private int middleGapThresholdInPx;
    private int bottomBarHeightInPx;

    private ArrayList<ButtonCustom> btnList;
	private ArrayList<FactoryAttrInitForButtonCustom.Element> elementList;

	public ButtonCustom btnEdit;
    public ButtonCustom btnTop;
    public ButtonCustom btnDelete;
    
    private float density;
    
    private static float textSizeInDp = 7;

    public Object delegate;
    
	public RightToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RightToolbar(Context context, ParamDefineClass.RightBarMode mode, float density, int screenWidth, int screenHeight) {
		super(context, null);
		
        // Float division keeps the ratio exact: a 720×1280 screen gives 1.78 and takes the taller
        // bar, while 720×1200 gives 1.67 and keeps 50dp. This must run before barHeightInPx is
        // computed below.
        if (((float)screenHeight/screenWidth) >= 1.75) {
        	barHeightInDp = 70;
        	this.setBackgroundResource(R.drawable.topbox_bg_5);
        }
        this.context = context;
		this.density = density;
	    this.screenHeight = screenHeight;
	    this.screenWidth = screenWidth;

	    this.barWidthInPx = (int) (barWidthInDp*density + 0.5f);
	    this.barHeightInPx = (int) (barHeightInDp*density + 0.5f);
	    this.barOffsetXInPx = screenWidth - barWidthInPx;
	    this.buttonWidthInPx = (int) (buttonWidthInDp*density + 0.5f);
	    this.buttonHeightInPx = (int) (buttonHeightInDp*density + 0.5f);
	    this.firstButtonOffsetXInPx = (int) (firstButtonOffsetXInDp*density + 0.5f);
	    this.middleGapThresholdInPx = (int) (100*density + 0.5f);
	    this.bottomBarHeightInPx = (int) (60*density + 0.5f);
 
	    btnList = new ArrayList<ButtonCustom>();
	    
	    FactoryAttrInitForButtonCustom factory = new FactoryAttrInitForButtonCustom(context, ParamDefineClass.Panel.RightBar);
	    elementList = factory.getElementList();

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    inflater.inflate(R.layout.right_toolbar, this, true);
	    
	    this.btnEdit = ((ButtonCustom)this.findViewById(R.id.btnEdit));
	    this.btnTop = ((ButtonCustom)this.findViewById(R.id.btnTop));
	    this.btnDelete = ((ButtonCustom)this.findViewById(R.id.btnDelete));
	    
	    btnEdit.setText("Edit");
	    btnTop.setText("Top");
	    btnDelete.setText("Delete");

	    btnEdit.setTextColor(Color.WHITE);
	    btnTop.setTextColor(Color.WHITE);
	    btnDelete.setTextColor(Color.WHITE);

	    btnEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    btnTop.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    btnDelete.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

	    // The left padding is one button height plus 5 pixels (not dp), so the text starts to the
	    // right of a square as tall as the button.
	    btnEdit.setPadding(5 + buttonHeightInPx, 0, 0, 0);
	    btnTop.setPadding(5 + buttonHeightInPx, 0, 0, 0);
	    btnDelete.setPadding(5 + buttonHeightInPx, 0, 0, 0);

	    // Insertion order must match the factory's element order, because setButtonParams pairs
	    // the two lists by index.
	    btnList.add(btnEdit);
	    btnList.add(btnTop);
	    btnList.add(btnDelete);
	    
	    // Needs btnList and elementList filled first; elementList must hold at least three
	    // elements, or get(i) throws.
	    setButtonParams();
	    
	    // Worked example at density 2 with a 720-pixel screen width and a 140 px bar: buttons are
	    // 200×90, all at y = (140 − 90)/2 = 25. Edit sits at x 0, Top at (720 − 200)/2 = 260 and
	    // Delete at 520.
	    btnEdit.setLayoutParams(getLayoutParams(0, (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
	    btnTop.setLayoutParams(getLayoutParams((screenWidth - buttonWidthInPx)/2, (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
	    btnDelete.setLayoutParams(getLayoutParams(screenWidth - buttonWidthInPx, (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
	    
        if (((float)screenHeight/screenWidth) >= 1.75) {
        	barOffsetYInDp += 70;
        }
	    this.barOffsetYInPx = (int) (barOffsetYInDp*density + 0.5f);

	    setLayoutParams(getLayoutParams(0, 0, screenWidth, barHeightInPx));
	    
	    setMode(mode);
	}
	
	private FrameLayout.LayoutParams getLayoutParams(int x, int y, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		return lp;
	}

	private void setButtonParams () {
		for (int i=0; i<btnList.size(); i++) {
			btnList.get(i).setEvent(elementList.get(i).event);
			btnList.get(i).setParentPanel(ParamDefineClass.Panel.RightBar);	
			btnList.get(i).setBackgroundResource(elementList.get(i).imageResourceID);
			btnList.get(i).delegate = this;
		}
	}
	
	/**
	 * Edit mode shows Edit, Top and Delete; every other mode hides all three.
	 */
	public void setMode (ParamDefineClass.RightBarMode mode) {
		if (ParamDefineClass.RightBarMode.RightEditMode == mode) {
			btnEdit.setVisibility(View.VISIBLE);
			btnTop.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		} else if (ParamDefineClass.RightBarMode.RightCustomiseMode == mode) {
			btnEdit.setVisibility(View.GONE);
			btnTop.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		} else {
			btnEdit.setVisibility(View.GONE);
			btnTop.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Presses do nothing; only a release sends an event.
	 */
	public void buttonDownCallBack (ButtonCustom buttonCustomCaller) {
		
	}
	
	public void buttonUpCallBack (ButtonCustom buttonCustomCaller) {
		// delegate is public and never assigned in this class, so a caller must set it to an
		// ActivityCamera before the first release, or the cast fails.
		ActivityCamera controller = (ActivityCamera)delegate;
		
		QEvent newEvent = new QEvent(buttonCustomCaller.getEvent());
		controller.receiveEvent(newEvent);
	}

}
