/*
 * Builds a bottom toolbar of image buttons with text labels beneath them, placed by absolute
 * margins inside a FrameLayout. Its pixel sizes are computed once from the density and screen size
 * passed to the constructor. setBottomBarMode gets the elements for a mode from
 * FactoryAttrInitForButtonCustom, rebuilds every child and lays them out in one of several
 * arrangements, but does nothing when the mode has not changed. Each button reports presses
 * through buttonDownCallBack, which highlights the pressed entry and forwards a QEvent to the
 * ActivityCamera held in activityDelegate. A second panel, built from the hidden-panel elements
 * and not added as a child here, slides up above the bar when the filter button is long-pressed,
 * and it shares the same highlight logic.
 */
package com.SolleTo.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.ParamDefineClass.BottomToolbarMode;
import com.SolleTo.kernel.ParamDefineClass.Panel;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.utils.ExceptionCustom;
import com.taltalia.app.android.R;

import java.util.ArrayList;
import java.util.List;

public class BottomToolbar extends FrameLayout{
	final private static int buttonHeightInDp = 60;
	final private static int buttonWidthInDp = 55;
	final private static int barHeightInDp = 60;
	final private static int imageSlotWidthInDp = 90;
	final private static int buttonGreenBkgWidthInDp = 60;
	final private static int buttonGreenBkgHeightInDp = 31;
	
	final private static int buttonCameraWidthInDp = 66;
	final private static float textSizeInDp = 7;
	/**
	 * The full constructor derives these pixel sizes by rounding dp times density to the nearest
	 * integer; with the XML constructor they keep Java's default of zero.
	 */
	public int barHeightInPx;
	public int buttonWidthInPx;
	public int buttonHeightInPx;
	private int imageSlotWidthInPx;
	private int buttonCameraWidthInPx;
	private int buttonGreenBkgWidthInPx;
	private int buttonGreenBkgHeightInPx;
	private float textSizeInPx;
	private int textOffsetToButtonInPx;
	
	
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private float density;
	
	/**
	 * elementList, btnList and textList are parallel: index i in each describes, shows and labels
	 * the same entry of the current mode. The hidden lists do the same for the hidden panel.
	 */
	private ArrayList<FactoryAttrInitForButtonCustom.Element> elementList;
	private ArrayList<FactoryAttrInitForButtonCustom.Element> hiddenPanelElementList;
	private List<ButtonCustom> btnList;
	private List<ButtonCustom> hiddenBtnList;
	private List<TextView> textList;
	private List<TextView> hiddenTextList;
	/**
	 * Mode that return2PreviousState restores: first the constructor's mode, then the latest
	 * BottomCameraMode or BottomNextMode that was set.
	 */
	private BottomToolbarMode _level0state;

	public int buttonGapInPx;
	public BottomToolBarHiddenPanel hiddenPanel;
	public ImageView imageSlot;
	public ButtonCustom btnCamera;
	public ButtonCustom btnNext;
	
	/**
	 * Null until the first build, so the constructor's setBottomBarMode call rebuilds for any
	 * non-null mode; after that it blocks rebuilds for the same mode.
	 */
	public BottomToolbarMode currentMode;
	/**
	 * Button whose label is the filter string; its long click opens the hidden panel.
	 */
	ButtonCustom hiddenPanelCaller;
	BottomToolbarMode mode_;
	
	/**
	 * Must hold an ActivityCamera before the first button press, because buttonDownCallBack casts
	 * it and calls receiveEvent on it.
	 */
	public Object activityDelegate;
	
	/**
	 * constructor
	 * @param m : initial mode of the bottom toolbar
	 */
	public BottomToolbar(Context context, AttributeSet attrs, BottomToolbarMode m, float d,int w, int h) {
		super(context, attrs);
		this.context = context;
	    this.screenHeight = h;
	    this.screenWidth = w;
		this.density = d;
        currentMode = null;
        _level0state = m;
        mode_ = m;

        
	    final float scale = d;
	    // Density bands: anything up to about 1.5, including lower densities such as 1.0, gets 11
	    // with a 4 px offset; above 1.5 up to about 2.0 gets 11 with a 15 px offset; above that
	    // the dp value 7 is used.
	    if (d - 1.5f < 0.001f) {
	    	textSizeInPx = 11.f;
		    textOffsetToButtonInPx = 4;
	    }
	    else if (d - 2.0f < 0.001f) {
	    	textSizeInPx = 11.f;
		    textOffsetToButtonInPx = 15;
	    }
	    else {
	    	// setTextSize takes scaled units, which the density already multiplies.
	    	textSizeInPx = textSizeInDp;
		    textOffsetToButtonInPx = 4;
		    // Above about 2.8, the size is replaced: 14 with a 45 px offset.
		    if (d - 2.8f > 0.001f) {
		    	textSizeInPx = 14;
		    	textOffsetToButtonInPx = 45;
		    }
	    } 
		// Each dp size rounds to the nearest pixel; at density 2.0 the bar and button height are
		// 120, button width 110, image slot 180, camera 132 and the green background 120 by 62.
		barHeightInPx = (int) (barHeightInDp * scale + 0.5f);
		buttonWidthInPx = (int) (buttonWidthInDp * scale + 0.5f);
		buttonHeightInPx = (int) (buttonHeightInDp * scale + 0.5f);
		imageSlotWidthInPx = (int) (imageSlotWidthInDp * scale + 0.5f);
		buttonCameraWidthInPx = (int) (buttonCameraWidthInDp * scale + 0.5f);
		buttonGreenBkgWidthInPx = (int) (buttonGreenBkgWidthInDp * scale + 0.5f);
		buttonGreenBkgHeightInPx = (int) (buttonGreenBkgHeightInDp * scale + 0.5f);
		// Splits each half of the screen beside the central slot into two buttons and three equal
		// gaps; for a 720 px width at density 2.0, (360 - 90 - 220) / 3 gives 16 with integer
		// division.
		buttonGapInPx = (w/2 - imageSlotWidthInPx/2 - buttonWidthInPx*2)/3;
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_toolbar, this, true);
		
		// The lists must exist before setBottomBarMode runs, because it clears and refills them.
		btnList = new ArrayList<ButtonCustom>();
		textList = new ArrayList<TextView>();
	
		this.setBottomBarMode(m);
		// Pins the bar to the bottom of the screen through its top margin and makes it span the
		// full width.
		this.setLayoutParams(this.getLayoutParams(0, h-barHeightInPx, w, barHeightInPx));
		this.setBackgroundResource(R.drawable.bottombar_bg);
		
		// Created last because the panel's init reads the sizes and screen dimensions computed
		// above.
		hiddenPanel = new BottomToolBarHiddenPanel(context); //not added as a child of this toolbar
		
	}

	public BottomToolbar(Context context, BottomToolbarMode m, float d,int w, int h) {
		this(context, null, m, d, w, h);
	}
	
	/**
	 * custom constructor for automatic xml file set 
	 * Android blue print : when view is called through xml, this constructor is only one way out
	 */
	public  BottomToolbar(Context context, AttributeSet attrs) {
		// Only calls super; none of the sizes, lists, modes or the hidden panel that the full
		// constructor fills are set here.
		super(context, attrs);
	}
	
    /**
     * Places a child absolutely: the left and top margins act as its x and y offsets inside the
     * FrameLayout.
     */
    private FrameLayout.LayoutParams getLayoutParams(int leftOffsetInPx, int topOffsetInPx,int widthInPx, int heightInPx) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthInPx, heightInPx);
		params.setMargins(leftOffsetInPx, topOffsetInPx, 0, 0);
		return params;
    }
    
    /**
     * Adds each button immediately followed by its label, so the children and all three lists stay
     * in the factory's element order for the given mode.
     */
    private void initButtons(BottomToolbarMode mode) {
    	FactoryAttrInitForButtonCustom factory = new FactoryAttrInitForButtonCustom(context,mode);
		elementList = factory.getElementList();
		
		for (int i=0; i< elementList.size(); i++) {
			ButtonCustom button = new ButtonCustom(context,elementList.get(i).imageResourceID,elementList.get(i).event,Panel.BottomToolbar);
			button.setEvent(elementList.get(i).event);
			button.setParentPanel(Panel.BottomToolbar);
			button.setBackgroundResource(elementList.get(i).imageResourceID);
			button.delegate = this;
			btnList.add(button);
			addView(button);
			
			TextView text = new TextView(context);
			text.setText(elementList.get(i).titleAttr.titleResID);
			text.setTextSize(textSizeInPx);
			text.setTextColor(elementList.get(i).titleAttr.color);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			textList.add(text);
			addView(text);
			
			if (elementList.get(i).titleAttr.titleResID == R.string.filter) {
				hiddenPanelCaller = button;
				// Returning true consumes the long press so it is not also handled as a click.
				hiddenPanelCaller.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View sender) {
						showHiddenPanel();
						return true;
					}
				});
			}
		}
    }
    
    public void showHiddenPanel() {
    	// Acts only when the panel is marked hidden, so repeated calls do not restart the
    	// animation; isHidden flips at once, not when the animation ends.
    	if (hiddenPanel.isHidden) {
    		if (Build.VERSION.SDK_INT > 11 ) {
    			// Slides the panel up by one bar height, from the bar's own row to the row just
    			// above it; with a 1280 px screen and a 120 px bar it moves from 1160 to 1040.
    			ObjectAnimator mover = ObjectAnimator.ofFloat(hiddenPanel,"translationY", new float[] { screenHeight-barHeightInPx, screenHeight - barHeightInPx - barHeightInPx });
    			mover.start();
    		}
    		else hiddenPanel.setY(screenHeight - barHeightInPx - barHeightInPx);
    		hiddenPanel.isHidden = false;
    	}
    }
    
    public void hideHiddenPanel() {
    	// Mirror of showHiddenPanel: moves the panel back down by one bar height to the bar's own
    	// row.
    	if (!hiddenPanel.isHidden) {
    		if (Build.VERSION.SDK_INT > 11) {
    			ObjectAnimator mover = ObjectAnimator.ofFloat(hiddenPanel,"translationY", new float[] { screenHeight-barHeightInPx - barHeightInPx, screenHeight - barHeightInPx });
    			mover.start();
    		}
    		else {
    			hiddenPanel.setY(screenHeight - barHeightInPx);
    		}
    		
    		hiddenPanel.isHidden = true;
    	}
    }
    
    public void setBottomBarMode(BottomToolbarMode mode) {
    	// Only these two modes are remembered as the state that return2PreviousState goes back to;
    	// other modes are treated as temporary.
    	if (BottomToolbarMode.BottomCameraMode == mode || BottomToolbarMode.BottomNextMode == mode) {
    		_level0state = mode;
    	}
    	if (mode != currentMode)   {	
    		// A rebuild drops every child, including any image slot, camera button or next button
    		// from the previous mode, before the factory supplies the new elements.
    		this.removeAllViews();
    		btnList.clear();
    		textList.clear();
    		initButtons(mode);
        	
        	if (BottomToolbarMode.BottomNextMode == mode || BottomToolbarMode.BottomCameraMode == mode) {
        		// A shortfall is only printed as a stack trace, not thrown; the layout below still
        		// reads indexes 0 to 3.
        		if (btnList.size() < 4) {
        			try {
						throw new ExceptionCustom("BottomToolbar: BottomNextMode or BottomCameraMode not enough button elements.");
					} catch (ExceptionCustom e) {
						e.printStackTrace();
					}
        		}
        		// Lays out button, button, image slot, button, button from the left, separated by
        		// buttonGapInPx; at 720 px and density 2.0 the left edges are 16, 142, 268, 464
        		// and 590, ending at 700.
        		btnList.get(0).setLayoutParams(this.getLayoutParams(buttonGapInPx,0, buttonWidthInPx,buttonHeightInPx));
        		LayoutParams params = (LayoutParams) btnList.get(0).getLayoutParams();
        		// The label's top is the button height converted back to dp plus the density
        		// offset; at density 2.0 that is 0 + 60 + 15 = 75, with a height of 11 * 2 + 4 =
        		// 26.
        		textList.get(0).setLayoutParams(this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
        				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		
        		btnList.get(1).setLayoutParams(this.getLayoutParams(params.leftMargin+buttonWidthInPx+buttonGapInPx,0, buttonWidthInPx,buttonHeightInPx));       		
        		LayoutParams params1 = (LayoutParams) btnList.get(1).getLayoutParams();
        		textList.get(1).setLayoutParams(this.getLayoutParams(params1.leftMargin, (int)(params1.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
      				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		
        		imageSlot = new ImageView(this.context);
        		imageSlot.setBackgroundResource(R.drawable.bottombar_capture_slot);
        		imageSlot.setLayoutParams(getLayoutParams(params1.leftMargin + buttonWidthInPx + buttonGapInPx, 0,imageSlotWidthInPx, buttonHeightInPx));
        		addView(imageSlot);
        		LayoutParams params2 = (LayoutParams) imageSlot.getLayoutParams();
        		
        		btnList.get(2).setLayoutParams(this.getLayoutParams(params2.leftMargin + imageSlotWidthInPx + buttonGapInPx,0, buttonWidthInPx,buttonHeightInPx));
        		LayoutParams params3 = (LayoutParams) btnList.get(2).getLayoutParams();
        		textList.get(2).setLayoutParams(this.getLayoutParams(params3.leftMargin, (int)(params3.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
      				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		
        		btnList.get(3).setLayoutParams(this.getLayoutParams(params3.leftMargin+buttonWidthInPx+buttonGapInPx,0, buttonWidthInPx,buttonHeightInPx));
        		LayoutParams params4 = (LayoutParams) btnList.get(3).getLayoutParams();
        		textList.get(3).setLayoutParams(this.getLayoutParams(params4.leftMargin, (int)(params4.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
      				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		
        		if (BottomToolbarMode.BottomCameraMode == mode) {
        			// The capture button shares the slot's left edge but is narrower than the slot
        			// (66 vs 90 dp), so it sits at the slot's left side, not its centre.
        			btnCamera = new ButtonCustom(context);
        			btnCamera.setEvent(QEventType.Capture);
        			btnCamera.setParentPanel(Panel.BottomToolbar);
            		btnCamera.setBackgroundResource(R.drawable.bottombar_capture_slot_camera);
            		btnCamera.delegate = this;
            		LayoutParams params5 = (LayoutParams) imageSlot.getLayoutParams();
            		btnCamera.setLayoutParams(getLayoutParams(params5.leftMargin,0,buttonCameraWidthInPx,buttonHeightInPx));
            		addView(btnCamera);
        		}
        		else {
        			TitleAttribute titleAttr = new TitleAttribute(R.string.next,0xFFFFFFFF,0xFF888888,7.3f);
        			btnNext = new ButtonCustom(context,R.drawable.green_rounded_btn_bg, QEventType.Next, Panel.BottomToolbar, titleAttr);
        			btnNext.delegate = this;
        			btnNext.setTextSize(textSizeInPx);
        			// Centred both ways on the bar: at 720 px and density 2.0 the left is 360 - 60
        			// = 300 and the top is 60 - 31 = 29.
        			btnNext.setLayoutParams(getLayoutParams(screenWidth/2-buttonGreenBkgWidthInPx/2, barHeightInPx/2- buttonGreenBkgHeightInPx/2, buttonGreenBkgWidthInPx, buttonGreenBkgHeightInPx));
        			addView(btnNext);
        			
        			// The slot stays a child but takes no space and is not drawn in this mode.
        			imageSlot.setVisibility(View.GONE);
        		}
        	}
        	else if (BottomToolbarMode.BottomStampEditMode == mode || BottomToolbarMode.BottomCameraOnlyMode == mode) {
        		for (int i=0; i<btnList.size(); i++) {
        			// Steps by one button width plus two gaps, starting one gap in; at 720 px and
        			// density 2.0 the left edges are 16, 158, 300 and 442.
        			btnList.get(i).setLayoutParams(this.getLayoutParams(buttonGapInPx+ (buttonWidthInPx+buttonGapInPx*2)*i,0, buttonWidthInPx,buttonHeightInPx));
        			LayoutParams params = (LayoutParams) btnList.get(i).getLayoutParams();
        			textList.get(i).setLayoutParams(this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
        				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		}
        		
        		if (BottomToolbarMode.BottomCameraOnlyMode == mode) {
        			// Adds a centred slot with the capture button on its left edge, drawn over
        			// anything placed earlier at that spot.
        			imageSlot = new ImageView(context);
                	imageSlot.setBackgroundResource(R.drawable.bottombar_capture_slot);
                	imageSlot.setLayoutParams(this.getLayoutParams(screenWidth/2-imageSlotWidthInPx/2, 0, imageSlotWidthInPx, buttonHeightInPx));
                	addView(imageSlot);
                	
                	btnCamera = new ButtonCustom(context);
        			btnCamera.setEvent(QEventType.Capture);
        			btnCamera.setParentPanel(Panel.BottomToolbar);
            		btnCamera.setBackgroundResource(R.drawable.bottombar_capture_slot_camera);
            		btnCamera.delegate = this;
            		LayoutParams params = (LayoutParams) imageSlot.getLayoutParams();
            		btnCamera.setLayoutParams(getLayoutParams(params.leftMargin,0,buttonCameraWidthInPx,buttonHeightInPx));
            		addView(btnCamera);
        		}
        	}
        	else if (BottomToolbarMode.BottomPreviewMode == mode) {
        		// All but the last button use the same step; the last is pinned one gap from the
        		// right edge, at 720 - 16 - 110 = 594 for density 2.0. With an empty element list,
        		// the index -1 lookup throws.
        		for (int i=0; i<btnList.size()-1; i++) {
        			btnList.get(i).setLayoutParams(this.getLayoutParams(buttonGapInPx+ (buttonWidthInPx+buttonGapInPx*2)*i,0, buttonWidthInPx,buttonHeightInPx));
        			LayoutParams params = (LayoutParams) btnList.get(i).getLayoutParams();
        			textList.get(i).setLayoutParams(this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
        				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		}
        		ButtonCustom lastButton = btnList.get(btnList.size()-1);
    			lastButton.setLayoutParams(this.getLayoutParams(screenWidth-buttonGapInPx-buttonWidthInPx,0, buttonWidthInPx,buttonHeightInPx));
    			LayoutParams params = (LayoutParams)  lastButton.getLayoutParams();
    			textList.get(textList.size()-1).setLayoutParams(this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
    				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        	}
        	else if (BottomToolbarMode.BottomRecaptureMode == mode) {
        		for (int i=0; i<btnList.size(); i++) {
        			btnList.get(i).setLayoutParams(this.getLayoutParams(buttonGapInPx+ (buttonWidthInPx+buttonGapInPx*2)*i,0, buttonWidthInPx,buttonHeightInPx));
        			LayoutParams params = (LayoutParams) btnList.get(i).getLayoutParams();
        			textList.get(i).setLayoutParams(this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
        				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
        		}
        		
        		// A centred green rounded background with a NEW label sharing the same
        		// LayoutParams object, plus a recapture button at its left edge spanning the full
        		// bar height.
        		imageSlot = new ImageView(context);
        		imageSlot.setBackgroundResource(R.drawable.green_rounded_btn_bg);
        		imageSlot.setLayoutParams(this.getLayoutParams(screenWidth/2-buttonGreenBkgWidthInPx/2, barHeightInPx/2-buttonGreenBkgHeightInPx/2, buttonGreenBkgWidthInPx, buttonGreenBkgHeightInPx));
        		
        		TextView text_new = new TextView(getContext());
				text_new.setText("NEW");
				text_new.setTextColor(0xFFFFFFFF);
				text_new.setGravity(Gravity.CENTER);
				text_new.setLayoutParams(imageSlot.getLayoutParams());
        		
        		addView(imageSlot);
        		addView(text_new);
        		
        		btnCamera = new ButtonCustom(context);
        		btnCamera.setEvent(QEventType.Recapture);
    			btnCamera.setParentPanel(Panel.BottomToolbar);
        		btnCamera.setBackgroundResource(R.drawable.bottombar_capture_slot_camera);
        		btnCamera.delegate = this;
        		LayoutParams params = (LayoutParams) imageSlot.getLayoutParams();
        		btnCamera.setLayoutParams(getLayoutParams(params.leftMargin,0,buttonCameraWidthInPx,buttonHeightInPx));
        		addView(btnCamera);
        	}
        	
        	// Recorded only after the rebuild finishes.
        	currentMode = mode;
    	}
    }
	
    /**
     * Returning true keeps touches that land between buttons from reaching views behind the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // consume every touch on the toolbar
    	return true;
    }
    
    /**
     * Effect to show which is pressed.
     * @param button : reference for the button views.
     */
    public void highlightEffectOfBottomToolbar(ButtonCustom button) {
    	// The next button is in none of the lists, so only its text switches to the selected
    	// colour; buttonUpCallBack restores it.
    	if (button == this.btnNext) {
    		btnNext.setTextColor(btnNext.titleAttr.colorSelected);
    	}
    	else {
	    	// Joins main and hidden entries into copies, main entries first, so one index picks
	    	// the matching element, button and label across both panels without growing the member
	    	// lists.
	    	ArrayList<FactoryAttrInitForButtonCustom.Element> elementListFull = new ArrayList<FactoryAttrInitForButtonCustom.Element>(elementList); //need to make the class member to locals for this operation.
	    	List<ButtonCustom> btnListFull = new ArrayList<ButtonCustom>(btnList);
	    	List<TextView> textListFull = new ArrayList<TextView>(textList);
	    	// Hidden entries are appended only once the hidden panel has created its lists; they
	    	// do not exist yet during the constructor's first build.
	    	if (null != elementListFull && null != hiddenBtnList && null != hiddenTextList) {
	    		elementListFull.addAll(hiddenPanelElementList);
	    		btnListFull.addAll(hiddenBtnList);
	    		textListFull.addAll(hiddenTextList);
	    	}
	    	// NULLINT marks an unset resource or color
	    	for (int i=0; i<btnListFull.size(); i++) {
	    		// The pressed entry gets its selected image and colour, and every other entry is
	    		// reset to its normal ones, so only the last pressed button stays highlighted; a
	    		// button in neither list, such as the capture button, resets them all.
	    		if (button == btnListFull.get(i)) {
	    			if (elementListFull.get(i).selectedImageResourceID != ParamDefineClass.NULLINT) {
	    				btnListFull.get(i).setBackgroundResource(elementListFull.get(i).selectedImageResourceID);
	    			}
	    			if (elementListFull.get(i).titleAttr.colorSelected != ParamDefineClass.NULLINT) {
	    				textListFull.get(i).setTextColor(elementListFull.get(i).titleAttr.colorSelected);
	    			}
	    		}
	    		else {
	        		// The normal image is restored in every case, while a text colour marked unset
	        		// is skipped.
	        		btnListFull.get(i).setBackgroundResource(elementListFull.get(i).imageResourceID);
	        		if (elementListFull.get(i).titleAttr.color != ParamDefineClass.NULLINT) {
	    				textListFull.get(i).setTextColor(elementListFull.get(i).titleAttr.color);
	    			}
	        	}
	    	} 
    	}
    }
    
    public void highlightCancel(int buttonIndex) {
    	// Resets one main-toolbar entry to its normal image and colour; an index past the end does
    	// nothing, and hidden-panel entries are not reached here.
    	if (btnList.size() > buttonIndex) {
    		btnList.get(buttonIndex).setBackgroundResource(elementList.get(buttonIndex).imageResourceID);
    	}
    	if (elementList.size() > buttonIndex && elementList.get(buttonIndex).titleAttr.color != ParamDefineClass.NULLINT) {
    		textList.get(buttonIndex).setTextColor(elementList.get(buttonIndex).titleAttr.color);
    	}
    }
    
    public void buttonDownCallBack(ButtonCustom button) {
    	ActivityCamera controller = (ActivityCamera)this.activityDelegate;
    	highlightEffectOfBottomToolbar(button);
		
		// The highlight is applied first; the controller then gets a new QEvent carrying the
		// button's event type.
		QEvent event = new QEvent(button.getEvent());
		controller.receiveEvent(event);
    }
    
    public void buttonUpCallBack(ButtonCustom button) {
    	// Only the next button reverts on release; other buttons keep their highlight until
    	// another press or a highlightCancel call.
    	if (button == btnNext) {
    		btnNext.setBackgroundResource(R.drawable.green_rounded_btn_bg);
    		btnNext.setTextColor(btnNext.titleAttr.color);
    	}
    }
    
    /**
     * Returns the live list, which is cleared and refilled on every mode change.
     */
    public List<ButtonCustom> getButtonList() {
    	return btnList;
    }
    
    public void return2PreviousState() {
    	// If the remembered mode equals the current one, nothing is rebuilt.
    	setBottomBarMode(_level0state);
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // The hidden panel is not a child of this bar, so it does not follow the bar's visibility
        // on its own; it stays null until the full constructor's last step and is never set by the
        // XML constructor.
        if (null != hiddenPanel) {
        	hiddenPanel.setVisibility(visibility);
        }
    }
    
    /**
     * Non-static inner class that reads the outer bar's sizes, context and lists, so it must be
     * built after the outer constructor has computed them.
     */
    public class BottomToolBarHiddenPanel extends FrameLayout
    {
    	/**
    	 * Starts true because init places the panel on the bar's own row.
    	 */
    	public boolean isHidden = true;
        public BottomToolBarHiddenPanel(Context context)
        {
            super(context);
            init(null, 0);
        }
        public BottomToolBarHiddenPanel(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init(attrs, 0);
        }
        public BottomToolBarHiddenPanel(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            init(attrs, defStyle);
        }
        private void initHiddenPanelButtons() {
        	FactoryAttrInitForButtonCustom factory = new FactoryAttrInitForButtonCustom(context,Panel.BottomToolbarHiddenPanel);
    		hiddenPanelElementList = factory.getElementList();
    		
    		for (int i=0; i< hiddenPanelElementList.size(); i++) {
    			ButtonCustom button = new ButtonCustom(context,hiddenPanelElementList.get(i).imageResourceID,hiddenPanelElementList.get(i).event,Panel.BottomToolbarHiddenPanel);
    			button.setEvent(hiddenPanelElementList.get(i).event);
    			button.setParentPanel(Panel.BottomToolbarHiddenPanel);
    			button.setBackgroundResource(hiddenPanelElementList.get(i).imageResourceID);
    			// Delegating to the outer bar sends presses to buttonDownCallBack and into the
    			// combined highlight.
    			button.delegate = BottomToolbar.this;
    			addView(button);
    			
    			TextView text = new TextView(context);
    			text.setText(hiddenPanelElementList.get(i).titleAttr.titleResID);
    			text.setTextSize(textSizeInPx);
    			text.setTextColor(hiddenPanelElementList.get(i).titleAttr.color);
    			text.setGravity(Gravity.CENTER_HORIZONTAL);
    			
    			// Every hidden button gets the same position, half a gap from the panel's left at
    			// top 0; labels go beneath it by the same rule as on the main bar.
    			button.setLayoutParams(BottomToolbar.this.getLayoutParams(buttonGapInPx/2, 0, buttonWidthInPx, buttonHeightInPx));
    			LayoutParams params = (LayoutParams) button.getLayoutParams();
    			text.setLayoutParams(BottomToolbar.this.getLayoutParams(params.leftMargin, (int)(params.topMargin + buttonHeightInPx/density + textOffsetToButtonInPx), 
    				  buttonWidthInPx, (int)(textSizeInPx*density + 4f)));
    			
    			// Appended in element order so their indexes match hiddenPanelElementList when
    			// highlightEffectOfBottomToolbar joins the lists.
    			hiddenBtnList.add(button);
    			hiddenTextList.add(text);
    			addView(text);
    		}
        }
        private void init(AttributeSet attrs, int defStyle)
        {
            // Width is one button plus one and a half gaps; at 720 px and density 2.0 that is 110
            // + 24 = 134, so x is 720 - 134 = 586 and the panel starts on the bar's row.
            LayoutParams lp = new LayoutParams(buttonWidthInPx+(int)(buttonGapInPx*1.5),barHeightInPx);
            setLayoutParams(lp);
            setX(screenWidth - lp.width);
            setY(screenHeight - barHeightInPx);
            setBackgroundColor(0xFF4E4E4E);
            // Created before the buttons because initHiddenPanelButtons appends to them.
            hiddenBtnList = new ArrayList<ButtonCustom>();
        	hiddenTextList = new ArrayList<TextView>();
        	initHiddenPanelButtons();
        }
    }
}
