/*
 * A popup panel inflated from a layout, holding three custom buttons at a position computed from
 * the screen size and density. Each button is tagged with the popup panel and its own event type,
 * and gets this view as its delegate. On release, buttonUpCallBack either hides the popup and has
 * the camera activity's bottom bar highlight, or forwards the button's event to that activity.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.taltalia.app.android.R;

public class PopupMenuView extends FrameLayout{
	private FrameLayout popupMenuView;
	private Context context;
	private int screenHeight, screenWidth;

	private int popupViewWidthInPx;
	private int popupViewHeightInPx;
	private int popupViewOffsetYInPx;
	private int popupViewOffsetXInPx;
	
	private int popupViewWidthInDp = 169;
	private int popupViewHeightInDp = 118;

	private ButtonCustom btnSticker, btnBackground, btnView;
	private float density;
	
	public PopupMenuView(Context context, float density, int screenWidth, int screenHeight){
		super(context, null);
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.density = density;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    inflater.inflate(R.layout.popup_menu, this, true);

	    btnSticker = (ButtonCustom) findViewById(R.id.btnSticker);
	    btnBackground = (ButtonCustom) findViewById(R.id.btnBackground);
	    btnView = (ButtonCustom) findViewById(R.id.btnView);
	    
	    popupMenuView = (FrameLayout) findViewById(R.id.popupMenuView);
	    
	    // A dp value becomes pixels by multiplying by density and adding 0.5 before truncating,
	    // which rounds to the nearest pixel.
	    popupViewWidthInPx = (int) (popupViewWidthInDp*density + 0.5f);
	    popupViewHeightInPx = (int) (popupViewHeightInDp*density + 0.5f);
	    // Worked example at density 2 on a 720×1280 screen: width 338, height 236, Y offset 1280 −
	    // 312 = 968. The 90dp and 55dp terms stay floats with their 0.5 added, so the gap is (360
	    // − 90.25 − 221)/3 = 16.25, truncated to 16. X is then 32 + 165.75 − 169 = 28.75,
	    // truncated to 28.
	    popupViewOffsetYInPx = screenHeight - (int) (156*density + 0.5f);
	    int buttonGapInPx = (int) (((screenWidth/2) - (90*density + 0.5f)/2 - (55*density + 0.5f)*2)/3);
	    popupViewOffsetXInPx = (int) (buttonGapInPx*2 + (55*density + 0.5f)*3/2 - popupViewWidthInPx/2); 
	    popupMenuView.setLayoutParams(getLayoutParams (popupViewOffsetXInPx, 
				   												  popupViewOffsetYInPx, 
				   												  popupViewWidthInPx, 
				   												  popupViewHeightInPx));
	    
	    btnSticker.setParentPanel(ParamDefineClass.Panel.PopupMenu);
	    btnSticker.setEvent(QEventType.RollPopupSelectorAsStickerTap);
	    btnSticker.delegate = this;
	    btnBackground.setParentPanel(ParamDefineClass.Panel.PopupMenu);
	    btnBackground.setEvent(QEventType.RollPopupSelectorAsBkgTap);
	    btnBackground.delegate = this;
	    btnView.setParentPanel(ParamDefineClass.Panel.PopupMenu);
	    btnView.setEvent(QEventType.RollPopupSelectorHideViewTap);
	    btnView.delegate = this;
	}
	
	/**
	 * Inflates nothing, so the buttons and popupMenuView stay null with this constructor.
	 */
	public PopupMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private LayoutParams getLayoutParams(int x, int y, int width, int height) {
		LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		return lp;
	}

	public void buttonUpCallBack (ButtonCustom buttonCustomCaller) {
		// The cast requires that this view was built with an ActivityCamera as its context.
		ActivityCamera activityDelegate = (ActivityCamera)context;
		
		if(QEventType.RollPopupSelectorHideViewTap == buttonCustomCaller.getEvent()) {
			setVisibility(View.GONE);
			activityDelegate.bottomBar.highlightCancel(1);
		} else {
			QEvent event = new QEvent(buttonCustomCaller.getEvent());			
			activityDelegate.receiveEvent(event);
		}
	}
}
