package com.SolleTo.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far the line through the first two fingers turned since the last touch event, in
 * degrees, counter-clockwise positive.
 */
public class RotateGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final OnRotateGestureListener mListener;
	private float mAngle;
	private float mDelta;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return false;
		// Screen y grows downwards, so it is negated to count counter-clockwise.
		float angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1),
				event.getX(1) - event.getX(0)));
		boolean handled = false;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mDelta = angle - mAngle;
			if (mDelta > 180)
				mDelta -= 360;
			else if (mDelta < -180)
				mDelta += 360;
			handled = mListener.onRotate(this);
		}
		mAngle = angle;
		return handled;
	}

	public float getRotationDegreesDelta() {
		return mDelta;
	}
}
