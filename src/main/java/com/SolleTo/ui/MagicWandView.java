/*
 * Shows a bitmap and, on each confirmed single tap, replaces the display with
 * MBimageProcess.floodFill run on the untouched original at the tapped point. Because every fill
 * starts from the original, taps do not build on one another, and showOriginalImage restores the
 * plain bitmap. Only the bitmap constructor sets up the listener, detector and scale.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.SolleTo.image.MBimageProcess;

import org.opencv.core.Point;

public class MagicWandView extends ImageView implements View.OnTouchListener {
	private Bitmap _originBitmap;
	private GestureDetector _singleTapGestureDetector;
	private float screen2imageScale;

	public MagicWandView(Context context, Bitmap bitmap) {
		super(context);
		_originBitmap = bitmap;
		setImageBitmap(bitmap);
		setOnTouchListener(this);
		//initialize tap gesture dectector
		_singleTapGestureDetector = new GestureDetector(context,
				_singleTapGestureListener);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts view coordinates to bitmap pixels using bitmap width over screen width; a
		// 1080-pixel bitmap on a 720-pixel screen gives 1.5, applied to both x and y.
		screen2imageScale = (float)bitmap.getWidth() / dm.widthPixels;
	}

	public MagicWandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicWandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showOriginalImage() {
		setImageBitmap(_originBitmap);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		_singleTapGestureDetector.onTouchEvent(event);
		// Returns true so the down event is consumed and the detector receives the rest of the
		// gesture it needs to confirm a tap.
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener _singleTapGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setImageBitmap(MBimageProcess.floodFill(_originBitmap,
					new Point(e.getX() * screen2imageScale,
							e.getY() * screen2imageScale), 8.0));
			return true;
		}
	};
}
