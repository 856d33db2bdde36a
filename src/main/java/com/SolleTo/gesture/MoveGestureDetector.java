package com.SolleTo.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus point (the average of the fingers down) moved since the last touch
 * event. A finger going down or up moves the focus without reporting a move.
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final OnMoveGestureListener mListener;
	private final PointF mFocus = new PointF();
	private final PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The finger going up is left out of the new focus.
		int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		x /= count;
		y /= count;
		boolean handled = false;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mFocusDelta.set(x - mFocus.x, y - mFocus.y);
			handled = mListener.onMove(this);
		}
		mFocus.set(x, y);
		return handled;
	}

	public PointF getFocusDelta() {
		return mFocusDelta;
	}
}
