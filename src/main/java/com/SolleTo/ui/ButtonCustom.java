/*
 * Defines a button whose touch events are forwarded to the panel object held in delegate, chosen
 * by which panel the button sits in. The parentPanel value picks both the delegate's class and
 * which of its down or up callbacks run, so delegate must be an instance of the class matching
 * that panel. A separate enabled flag mirrors the view's enabled state and makes disabled buttons
 * refuse touches. Optional fields carry an event type, a sticker view, an attribute object and a
 * group index for the owning panel to read back.
 */
package com.SolleTo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEventType;
import com.android.volley.toolbox.NetworkImageView;

public class ButtonCustom extends Button {
	private NetworkImageView _sticker = null;
	private QEventType event;
	private Object attrObject; 
	public int indexInGroup;
	private boolean enabled = true;
	private ParamDefineClass.Panel parentPanel;
	public Object delegate;
	public TitleAttribute titleAttr;
	public ButtonCustom(Context context) {
		super(context);
	}
	/**
	 * Sets indexInGroup to -1 here, while the single-argument and XML constructors leave it at the
	 * int default of 0 and parentPanel null, so those buttons raise no callbacks.
	 */
	public ButtonCustom(Context context,int bgImageResourceID, QEventType event,ParamDefineClass.Panel parentPanel){
		super(context);
		this._sticker = null;
		this.setBackgroundResource(bgImageResourceID);
		this.event = event;
		this.enabled = true;
		this.parentPanel = parentPanel;
        this.indexInGroup = -1;
	}
	@SuppressLint("NewApi")
	public ButtonCustom(Context context, Bitmap imageBitmap, QEventType event, ParamDefineClass.Panel parentPanel, TitleAttribute titleAttr){
		super(context);
		this._sticker = null;
		this.event = event;
		this.enabled = true;
		this.parentPanel = parentPanel;
        this.indexInGroup = -1;

        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), imageBitmap);
		// setBackground only exists from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > 15) {
			this.setBackground(bitmapDrawable);
		}
		else{
			this.setBackgroundDrawable(bitmapDrawable);
		}
		
	}
	public ButtonCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override 
	public void setEnabled(boolean enable) { 
	  super.setEnabled(enable); 
	  // Kept in step with the view's own state because onTouchEvent reads this field, not
	  // isEnabled().
	  this.enabled = enable; 
	} 
	
	public void setEnabledWithTransparency(boolean enable) {
		super.setEnabled(enable); 
	    this.enabled = enable;
		
		if(!this.enabled) { 
            // A disabled button is drawn at half opacity, and re-enabling it restores full
            // opacity.
            this.setAlpha(0.5f); 
        }
        else{ 
        	this.setAlpha(1.0f); 
        } 
	} 
	
	public ButtonCustom(Context context,int bgImageResourceID, QEventType event,ParamDefineClass.Panel parentPanel, TitleAttribute titleAtt){
		this(context,bgImageResourceID,event,parentPanel);
		this.titleAttr = titleAtt;
		// titleAtt must be non-null, and titleResID is passed as a string resource ID rather than
		// as literal text.
		this.setText(titleAtt.titleResID);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setTextColor(titleAtt.color);
		this.setTypeface(null, Typeface.BOLD);
	}
	public NetworkImageView getSticker() {
		return _sticker;
	}
	public void setSticker(NetworkImageView sticker) {
		this._sticker = sticker;
	}
    public QEventType getEvent(){
        return this.event;
    }
    public void setEvent(QEventType event){
        this.event = event;
    }
	public void setParentPanel(ParamDefineClass.Panel panel) {
		this.parentPanel = panel;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// The superclass runs first so that pressed state and click handling still happen before
		// the panel callbacks.
		super.onTouchEvent(ev);
		if( enabled == false){
			// Returning false means the disabled button does not consume the gesture, so the view
			// system sends it no further events of that gesture.
			return false;
		}
		int action = ev.getAction();
	    switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        	if(ParamDefineClass.Panel.BottomToolbar == this.parentPanel || ParamDefineClass.Panel.BottomToolbarHiddenPanel == this.parentPanel)
				{
					// Throws ClassCastException if delegate is not a BottomToolbar. A null
					// delegate throws NullPointerException on the call.
					BottomToolbar bottomBar = (BottomToolbar)delegate;
				    bottomBar.buttonDownCallBack(this);
				    
				}
				else if(ParamDefineClass.Panel.RightBar == this.parentPanel)
				{
					RightToolbar rightBar;
					rightBar = (RightToolbar)delegate;
					rightBar.buttonDownCallBack(this);
					
				}
				else if(ParamDefineClass.Panel.MiddleBar == this.parentPanel)
				{
					MiddleBar middleBar;
					middleBar = (MiddleBar)delegate;
					middleBar.buttonDownCallBack(this);
					// the middle bar does not consume the touch
					return false;
				}
				
	            break;
	        case MotionEvent.ACTION_UP:
	        	
	        	if(ParamDefineClass.Panel.BottomToolbar == this.parentPanel || ParamDefineClass.Panel.BottomToolbarHiddenPanel == this.parentPanel)
				{
					BottomToolbar bottomBar = (BottomToolbar)delegate;
				    bottomBar.buttonUpCallBack(this);
				    
				}
				else if(ParamDefineClass.Panel.RightBar == this.parentPanel)
				{
					RightToolbar rightBar;
					rightBar = (RightToolbar)delegate;
					rightBar.buttonUpCallBack(this);
					
				}
				else if(ParamDefineClass.Panel.TopToolbar == this.parentPanel){
					TopToolbar topBar = (TopToolbar)delegate;
				    topBar.buttonUpCallBack(this);
				    
				}else if(ParamDefineClass.Panel.DrawerView == this.parentPanel){
					DrawerView drawer = (DrawerView)delegate;
					drawer.buttonUpCallBack(this);
				}
				else if(parentPanel == ParamDefineClass.Panel.PopupMenu){
					PopupMenuView popupMenuView = (PopupMenuView)delegate;
					popupMenuView.buttonUpCallBack(this);
				}
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        	// Only bottom-toolbar buttons treat a cancelled or outside touch as a release. The
	        	// right and middle bar branches are empty, so those panels get no callback.
	        	if(ParamDefineClass.Panel.BottomToolbar == this.parentPanel || ParamDefineClass.Panel.BottomToolbarHiddenPanel == this.parentPanel)
				{
					BottomToolbar bottomBar = (BottomToolbar)delegate;
				    bottomBar.buttonUpCallBack(this);
				}
				else if(ParamDefineClass.Panel.RightBar == this.parentPanel)
				{
				}
				else if(ParamDefineClass.Panel.MiddleBar == this.parentPanel)
				{
				}
	            break;
	    }
	    return true;
	}
	public Object getAttrObject() {
		return attrObject;
	}
	public void setAttrObject(Object attrObject) {
		this.attrObject = attrObject;
	}
}
