/*
 * Gives an image view the same gesture handling: touches on it scale, rotate and move whichever
 * sticker the object model has selected. Each step uses that sticker's current values as its base.
 * This version does not depend on any particular activity. Taps go to the tap detector only while
 * cloning is enabled, so every confirmed tap places a copy and no tap deselects. setObjectModel
 * must be called before the first touch.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.SolleTo.gesture.MoveGestureDetector;
import com.SolleTo.gesture.RotateGestureDetector;
import com.SolleTo.sticker.ObjectModel;

public class GestureView extends ImageView implements View.OnTouchListener{
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    Boolean cloneEnabled = false;
    View stickView;
    private ObjectModel     _objectModel;
    private GestureDetector  _singleTapGestureDetector;

    public GestureView(Context context) {
        super(context);
        commonInit(context);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
            // Reachable only with a selected sticker and cloning on. The copy is positioned so its
            // pivot sits under the tap: a pivot of (30, 30) and a tap at (90, 60) give a position
            // of (60, 30). The copy also inherits the source's rotation and scale.
            View newSticker = _objectModel.clone((ImageView)stickView);
            newSticker.setX(event.getX() - stickView.getPivotX());
            newSticker.setY(event.getY() - stickView.getPivotY());
            newSticker.setRotation(stickView.getRotation());
            newSticker.setScaleX(stickView.getScaleX());
            newSticker.setScaleY(stickView.getScaleY());
            return true;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        stickView = _objectModel.selectedItem();
        if (stickView != null) {
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            // Without cloning, taps are ignored, while scale, rotate and move keep working.
            if(cloneEnabled)
                _singleTapGestureDetector.onTouchEvent(event);
        }

        // Always consumes the event, so the view keeps receiving the gesture even when nothing is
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

            // Scale is uniform, taken from scaleX and clamped: 0.12 times a step factor of 0.5
            // gives 0.06, which becomes 0.1.
            stickView.setScaleX(mScaleFactor);
            stickView.setScaleY(mScaleFactor);
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The sign is inverted, and the delta is applied to the selected sticker's own
            // rotation.
            mRotationDegrees = stickView.getRotation() - detector.getRotationDegreesDelta();
            // A delta of -10 on a sticker at 0 degrees gives 10 degrees.
            stickView.setRotation(mRotationDegrees);
            return true;
        }
    }
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Position changes by the focus delta in parent coordinates; scale and rotation are
            // left unchanged.
            stickView.setX(stickView.getX()+d.x);
            stickView.setY(stickView.getY()+d.y);
            return true;
        }
    }
}
