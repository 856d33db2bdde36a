/*
 * Turns pinch, twist, drag and tap gestures on a layout into changes to the sticker that the
 * object model has selected. Each touch first looks up that sticker and then passes the event to
 * the scale, rotate and move detectors. Their listeners read the sticker's current scale, rotation
 * or position and write the updated value back. A tap either places a copy of the sticker at the
 * tap point or, when cloning is off, deselects it through the hosting camera activity.
 * setObjectModel has to be called before the first touch, because both touch paths read the model
 * without a null check.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.gesture.MoveGestureDetector;
import com.SolleTo.gesture.RotateGestureDetector;
import com.SolleTo.sticker.ObjectModel;

public class GestureLayout extends FrameLayout implements View.OnTouchListener {
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    Boolean cloneEnabled = false;
    View stickView;
    private ObjectModel     _objectModel;
    private GestureDetector  _singleTapGestureDetector;
    private ActivityCamera      _activityCamera;

    public GestureLayout(Context context) {
        super(context);
        // Skipped when rendered in a layout editor, so the ActivityCamera cast below does not run
        // there.
        if (!isInEditMode())
            commonInit(context);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            commonInit(context);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            commonInit(context);
    }

    public ObjectModel getObjectModel() {
        return _objectModel;
    }

    public void setObjectModel(ObjectModel objectModel) {
        _objectModel = objectModel;
    }


    public void commonInit(Context context) {
        this.setOnTouchListener(this);
        // Throws ClassCastException unless the layout is inflated with an ActivityCamera as its
        // context.
        this._activityCamera = (ActivityCamera)context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.mRotateDetector = new RotateGestureDetector(context, new RotateListener());
        this.mMoveDetector = new MoveGestureDetector(context, new MoveListener());
        this._singleTapGestureDetector = new GestureDetector(context, _singleTapGestureListener);
    }

    public void setCloneEnabled(boolean mode){
        cloneEnabled = mode;
    }

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    PointF start = new PointF();
    private final GestureDetector.SimpleOnGestureListener _singleTapGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
        if (cloneEnabled){
            View newSticker;
            // The copy is placed at the tap position minus the source's pivot, so its pivot lands
            // under the finger when both share a pivot: with pivot (50, 40) and a tap at (200,
            // 120), the copy goes to (150, 80).
            newSticker = _objectModel.clone((ImageView)stickView);
            newSticker.setX(event.getX() - stickView.getPivotX());
            newSticker.setY(event.getY() - stickView.getPivotY());
            newSticker.setRotation(stickView.getRotation());
            newSticker.setScaleX(stickView.getScaleX());
            newSticker.setScaleY(stickView.getScaleY());
        }
        else{
            // Reached only while a sticker is selected, because the tap detector is fed only then.
            _activityCamera.switchTopToolBar(true);
            _activityCamera.objectModel().setSelectedItem(null);}
        return true;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        stickView = _objectModel.selectedItem();
        if (stickView != null) {
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
        }

        // Returning false lets children still receive the event; the tap detector is fed only in
        // onTouch.
        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        stickView = _objectModel.selectedItem();
        if (stickView != null) {
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            _singleTapGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps this view receiving the rest of the gesture even when no sticker is
        // selected.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step scales the selected sticker from its own current scale.
            mScaleFactor = stickView.getScaleX() * detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            // Only scaleX is read and both axes get the clamped value, so scaling stays uniform: a
            // scaleX of 2.0 with a step factor of 1.1 gives 2.2, while 9.5 with 1.2 gives 11.4,
            // which is clamped to 10.
            stickView.setScaleX(mScaleFactor);
            stickView.setScaleY(mScaleFactor);
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so its sign is inverted before it is applied to the
            // selected sticker's own rotation.
            mRotationDegrees = stickView.getRotation() - detector.getRotationDegreesDelta();
            // For a sticker at 30 degrees and a delta of 5, the new rotation is 25 degrees.
            stickView.setRotation(mRotationDegrees);
            return true;
        }
    }
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // The focus delta is added directly to X and Y, so the sticker follows the fingers in
            // parent coordinates whatever its scale or rotation; from an X of 100, a delta of 12
            // gives 112.
            stickView.setX(stickView.getX()+d.x);
            stickView.setY(stickView.getY()+d.y);
            return true;
        }
    }


}
