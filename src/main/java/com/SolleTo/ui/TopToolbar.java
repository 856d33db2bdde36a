/*
 * Builds a camera toolbar of ten fixed buttons, each with a bold text label, and switches which of
 * them are visible by mode. The constructor turns dp sizes into pixels, inflates the buttons,
 * places each one by margins and pairs it by index with an element from
 * FactoryAttrInitForButtonCustom. setTopbarMode shows or hides buttons and labels together, and
 * can record a base mode that return2PreviousState restores. A button press comes back through
 * buttonUpCallBack, which sends the button's event to the ActivityCamera held in activityDelegate.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.taltalia.app.android.R;

import java.util.ArrayList;

public class TopToolbar extends FrameLayout {
    private float density;
    /**
     * Last mode passed to setTopbarMode, returned by currentMode().
     */
    public ParamDefineClass.TopToolbarMode _currentMode;
    
    /**
     * Defaults to 50dp; the constructor raises it to 70dp on tall screens before barHeightInPx is
     * computed from it.
     */
    private int barHeightInDp = 50;
    public int barHeightInPx;
    
    private static float textSizeInDp = 7;
    private float textSizeInPx;
    private final static int buttonWidthInDp = 50;
    private int buttonWidthInPx;
    private final static int buttonHeightInDp = 45;
    private int buttonHeightInPx;
    private final static int btnRecaptureWidthInDp = 80;
    private int btnRecaptureWidthInPx;
    
    private final static int buttonGreenBkgWidthInDp = 60;
    private final static int buttonGreenBkgHeightInDp = 31;
    private int buttonGreenBkgWidthInPx;
    private int buttonGreenBkgHeightInPx;
    
    private int bottomBarHeightInDp = 60;
    private int bottomBarHeightInPx;
    private int middleGapThresholdInDp = 100;
    private int middleGapThresholdInPx;
    private int buttonCustomiseWidthInDp = 74;
    private int buttonCustomiseWidthInPx;
    private int buttonCustomiseHeightInDp = 36;
    private int buttonCustomiseHeightInPx;
    private int buttonCustomiseOffsetYInDp = 44;
    private int buttonCustomiseOffsetYInPx;
    
    private Context context;
    public Object activityDelegate;
    /**
     * Base mode that return2PreviousState goes back to; set to the constructor's mode, then
     * changed only by TopFlashlightMode or TopRecaptureMode.
     */
    private ParamDefineClass.TopToolbarMode _level0state;
    
    /**
     * These three lists are parallel: index i in each refers to the same button, element and
     * label.
     */
    private ArrayList<FactoryAttrInitForButtonCustom.Element> elementList;
    private ArrayList<TextView> textList;
    private ArrayList<ButtonCustom> btnList;
    
    private ButtonCustom btnCancel;
    private ButtonCustom btnUndo;
    private ButtonCustom btnNextTopbar;
    private ButtonCustom btnOK;
    private ButtonCustom btnConfirm;
    private ButtonCustom btnFlashlight;
    private ButtonCustom btnTimer;
    private ButtonCustom btnCameraSwitch;
    private ButtonCustom btnRecapture;
    private ButtonCustom btnCustomise;
    
    /**
     * Set only in setButtonParams; they stay null if the one-argument constructor was used.
     */
    private TextView TimerButtonTextView = null;
    private ButtonCustom TimerButton = null;
    
    /**
     * Inflates no layout and creates no buttons, so the lists and button fields stay null.
     */
    public TopToolbar(Context context) {
        super(context);
    }
    
    /**
     * The order matters: pixel sizes first, then inflation, then each button's layout params, then
     * setButtonParams, which reads those params, then setTopbarMode, which needs the filled lists.
     */
    public TopToolbar(Context context,ParamDefineClass.TopToolbarMode mode,float scale,int width,int height) {
        super(context);

        this.density = scale;
        this._currentMode = mode;
        this._level0state = mode;
        
        this.context = context;

        // calculate text size correspondingly ,input is measured by dp.
        if((scale - 2.0f) < 0.001f) {
            textSizeInPx = 11;
        }
        else if((scale - 1.5f) < 0.001f) {
            textSizeInPx = 11;
        }
        else {
            // Reached only for densities above about 2.0. setTextSize takes scaled units, which
            // the density already multiplies.
            textSizeInPx = textSizeInDp;
            if((scale - 2.8f) > 0.001f) {
                //on very dense screens use the 2x size.
                textSizeInPx = (int) (textSizeInDp * 2 + 0.5f);
            } 
        }
        
        // Adding 0.5 before the int cast rounds to the nearest pixel: 45dp at scale 1.5 is 67.5,
        // plus 0.5 gives 68.
        buttonWidthInPx = (int) (buttonWidthInDp * scale + 0.5f);
        buttonHeightInPx = (int) (buttonHeightInDp * scale + 0.5f);
        btnRecaptureWidthInPx = (int) (btnRecaptureWidthInDp * scale + 0.5f);
        
        buttonGreenBkgWidthInPx = (int) (buttonGreenBkgWidthInDp * scale + 0.5f);
        buttonGreenBkgHeightInPx = (int) (buttonGreenBkgHeightInDp * scale + 0.5f);
        
        bottomBarHeightInPx = (int) (bottomBarHeightInDp * scale + 0.5f);
        middleGapThresholdInPx = (int) (middleGapThresholdInDp * scale + 0.5f);
        buttonCustomiseWidthInPx = (int) (buttonCustomiseWidthInDp * scale + 0.5f);
        buttonCustomiseHeightInPx = (int) (buttonCustomiseHeightInDp * scale + 0.5f);
        buttonCustomiseOffsetYInPx= (int) (buttonCustomiseOffsetYInDp * scale + 0.5f);
       
        // taller screens get a taller bar with its own background
        if(height/(float)width >= 1.75) {
            barHeightInDp = 70;
            setBackgroundResource(R.drawable.topbox_bg_5);
        }
        barHeightInPx = (int) (barHeightInDp * scale + 0.5f);
        
        // The factory's elements must come in the same order as btnList below, because
        // setButtonParams matches them by index.
        FactoryAttrInitForButtonCustom factory = new FactoryAttrInitForButtonCustom(context,ParamDefineClass.Panel.TopToolbar);
        this.elementList = factory.getElementList();
        
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.top_toolbar, this, true);
        btnList  = new ArrayList<ButtonCustom>();
        textList = new ArrayList<TextView>();
        btnCancel = (ButtonCustom)findViewById(R.id.btnCancel);
        btnUndo  = (ButtonCustom)findViewById(R.id.btnUndo);
        btnNextTopbar  = (ButtonCustom)findViewById(R.id.btnNextTopbar);
        btnOK  = (ButtonCustom)findViewById(R.id.btnOK);
        btnConfirm  = (ButtonCustom)findViewById(R.id.btnConfirm);
        btnFlashlight  = (ButtonCustom)findViewById(R.id.btnFlashlight);
        btnTimer  = (ButtonCustom)findViewById(R.id.btnTimer);
        btnCameraSwitch  = (ButtonCustom)findViewById(R.id.btnCameraSwitch);
        btnRecapture  = (ButtonCustom)findViewById(R.id.btnRecapture);
        btnCustomise  = (ButtonCustom)findViewById(R.id.btnCustomise);
        
        // Insertion order sets the indices 0 to 9 (cancel, undo, next, OK, confirm, flashlight,
        // timer, camera switch, recapture, customise) that setButtonParams and the visibility
        // flags in setTopbarMode depend on.
        btnList.add(btnCancel);
        btnList.add(btnUndo);
        btnList.add(btnNextTopbar);
        btnList.add(btnOK);
        btnList.add(btnConfirm);
        btnList.add(btnFlashlight);
        btnList.add(btnTimer);
        btnList.add(btnCameraSwitch);
        btnList.add(btnRecapture);
        btnList.add(btnCustomise);
        
        // At scale 3 this is (int)(30.5) = 30 pixels.
        int btnOffSet = (int) (10 * scale + 0.5f); //distance between button and the border
        //initialize button and its parameter
        btnCancel.setLayoutParams(getLayoutParams(btnOffSet, (barHeightInPx - buttonHeightInPx)/2, buttonGreenBkgWidthInPx, buttonHeightInPx));
        // Right-aligned: width 1080 at scale 3 gives a 180px wide button, so x = 1080 - 180 - 30 =
        // 870. Next, OK and confirm share this spot and are told apart only by visibility.
        btnNextTopbar.setLayoutParams(getLayoutParams(width - buttonGreenBkgWidthInPx - btnOffSet, (barHeightInPx - buttonHeightInPx)/2, buttonGreenBkgWidthInPx, buttonGreenBkgHeightInPx));
        btnOK.setLayoutParams(getLayoutParams(width - buttonGreenBkgWidthInPx - btnOffSet, (barHeightInPx - buttonHeightInPx)/2, buttonGreenBkgWidthInPx, buttonGreenBkgHeightInPx));
        btnConfirm.setLayoutParams(getLayoutParams(width - buttonGreenBkgWidthInPx - btnOffSet, (barHeightInPx - buttonHeightInPx)/2, buttonGreenBkgWidthInPx, buttonGreenBkgHeightInPx));
        
        btnUndo.setLayoutParams(getLayoutParams((width - buttonGreenBkgWidthInPx)/2, (barHeightInPx - buttonHeightInPx)/2, buttonGreenBkgWidthInPx, buttonHeightInPx));
        btnRecapture.setLayoutParams(getLayoutParams((width - btnRecaptureWidthInPx)/2, (barHeightInPx - buttonHeightInPx)/2, btnRecaptureWidthInPx, buttonHeightInPx));
        btnFlashlight.setLayoutParams(getLayoutParams(btnOffSet, (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
        // The timer and camera switch sit a fixed 120dp and 55dp in from the right edge, not
        // relative to the other buttons.
        btnTimer.setLayoutParams(getLayoutParams(width - (int) (120 * scale + 0.5f), (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
        btnCameraSwitch.setLayoutParams(getLayoutParams(width - (int) (55 * scale + 0.5f), (barHeightInPx - buttonHeightInPx)/2, buttonWidthInPx, buttonHeightInPx));
        btnCustomise.setLayoutParams(getLayoutParams((width - buttonCustomiseWidthInPx)/2, (barHeightInPx - buttonCustomiseHeightInPx)/2, buttonCustomiseWidthInPx, buttonCustomiseHeightInPx));
        
        // Must follow the setLayoutParams calls above, since each label copies its button's
        // margins and size.
        this.setButtonParams();
        
        this.setTopbarMode(mode);
        
        // The toolbar itself spans the full width at the bar height, placed at the parent's
        // top-left.
        this.setLayoutParams(getLayoutParams(0, 0, width, barHeightInPx));
    }
    
    ParamDefineClass.TopToolbarMode currentMode() {
        return _currentMode;
    }
    
    /**
     * Places a child at (x, y) from the FrameLayout's top-left by using only the left and top
     * margins.
     */
    private FrameLayout.LayoutParams getLayoutParams(int x,int y,int width,int height) {
        FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(width, height);
        params.setMargins(x,y,0,0);
        return params;
    }
    
    private void setButtonParams() {
        // Needs elementList to have at least btnList.size() entries, or get(i) throws.
        for(int i=0;i<btnList.size();i++) {
            btnList.get(i).setEvent(elementList.get(i).event);
            btnList.get(i).setParentPanel(ParamDefineClass.Panel.TopToolbar);
            btnList.get(i).setBackgroundResource(elementList.get(i).imageResourceID);
            btnList.get(i).delegate = this;
            // Each label is a separate sibling view, not part of the button. It is added after the
            // inflated buttons, so it draws on top of its button.
            TextView text = new TextView(context);
            text.setText(elementList.get(i).titleAttr.titleResID);
            text.setTextSize(textSizeInPx);
            text.setTypeface(null,Typeface.BOLD);
            text.setTextColor(elementList.get(i).titleAttr.color);
            text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnList.get(i).getLayoutParams();
            // Index 6 is btnTimer. Its label moves 8dp right of the button's left edge and is kept
            // for setTimerText and setTimerButtonEnabled.
            if(6==i){
                text.setLayoutParams(getLayoutParams(params.leftMargin + (int) (8 * this.density + 0.5f), params.topMargin, params.width, params.height));
                TimerButtonTextView = text;
                TimerButton = btnList.get(i);
            }else{
                text.setLayoutParams(getLayoutParams(params.leftMargin, params.topMargin, params.width, params.height));
            }
            textList.add(text);
            addView(text);
        }
    }
    
    public void setTimerText(String str) {
        if(TimerButtonTextView != null) {
            TimerButtonTextView.setText(str);
        }
    }
    
    public void setTimerButtonEnabled(boolean enabled) {
        // No effect until setButtonParams has captured the timer views.
        if(TimerButton == null || TimerButtonTextView == null) return;
        // Half alpha on both the button and its label shows the disabled state, and setEnabled
        // stops presses.
        if(enabled) {
            TimerButtonTextView.setAlpha(1.0f);
            TimerButton.setAlpha(1.0f);
        } else {
            TimerButtonTextView.setAlpha(0.5f);
            TimerButton.setAlpha(0.5f);
        }
        TimerButton.setEnabled(enabled);
    }
    
    /**
     * Each branch below builds a ten-entry flag array indexed like btnList, where 1 means visible.
     * Unset entries stay 0 and are hidden.
     */
    public void setTopbarMode(ParamDefineClass.TopToolbarMode mode) {
        _currentMode = mode;
        if(mode == ParamDefineClass.TopToolbarMode.TopFlashlightMode 
                || mode == ParamDefineClass.TopToolbarMode.TopRecaptureMode) {
            // Only these two modes become the base state. Others, such as TopOKMode, are temporary
            // and return2PreviousState undoes them.
            _level0state = mode;
        }
        
        int[] flagVisibility ;
        
        if(ParamDefineClass.TopToolbarMode.TopConfrimMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[1] = 1;
            flagVisibility[4] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopFlashlightMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[5] = 1;
            flagVisibility[6] = 1;
            flagVisibility[7] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopNextMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[1] = 1;
            flagVisibility[2] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopOKMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[1] = 1;
            flagVisibility[3] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopRecaptureMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[8] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopOKOnlyMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[3] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopCancelNextMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[2] = 1;
        } else if(ParamDefineClass.TopToolbarMode.TopFontEditMode == mode) {
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[3] = 1;
            flagVisibility[9] = 1;
        } else {
            // Any mode not matched above shows every button except the timer (6) and customise
            // (9).
            flagVisibility = new int[10];
            flagVisibility[0] = 1;
            flagVisibility[1] = 1;
            flagVisibility[2] = 1;
            flagVisibility[3] = 1;
            flagVisibility[4] = 1;
            flagVisibility[5] = 1;
            flagVisibility[7] = 1;
            flagVisibility[8] = 1;
        }
        
        // INVISIBLE keeps each hidden view's place in the layout. Each label follows its button's
        // visibility through the same index.
        for(int i = 0;i < flagVisibility.length;i++){
            if(1 == flagVisibility[i]){
                btnList.get(i).setVisibility(View.VISIBLE);
                textList.get(i).setVisibility(View.VISIBLE);
            }else{
                btnList.get(i).setVisibility(View.INVISIBLE);
                textList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Goes back to the last recorded base mode, or to the constructor's mode if no base mode was
     * recorded since.
     */
    public void return2PreviousState() {
        setTopbarMode(_level0state);
    }
    
    /**
     * Wraps the pressed button's event in a QEvent and passes it to the activity. activityDelegate
     * must already hold an ActivityCamera, or the cast or the call fails.
     */
    public void buttonUpCallBack(ButtonCustom button) {
        ActivityCamera controller = (ActivityCamera) activityDelegate;
        QEvent event = new QEvent(button.getEvent());
        controller.receiveEvent(event);
    }
    /**
     * Only swaps the flashlight button's drawable; it does not change the flashlight itself.
     */
    public void setFlashLightIconOn(boolean mode) {
        if(mode) {
            btnFlashlight.setBackgroundResource(R.drawable.topbarflashlighton_btn);
        } else {
            btnFlashlight.setBackgroundResource(R.drawable.topbarflashlight_btn);
        }
    }
}
