/*
 * Shows a bitmap with erased parts cut out. onDraw draws the source, then the mask bitmap and the
 * current path taken from FingerDrawView, both with DST_OUT, which removes destination alpha
 * wherever the mask or path is opaque. Touches are passed to the superclass unchanged.
 * erasedBitmap renders the same composition into a new ARGB_8888 bitmap, but without the
 * unfinished path.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.SolleTo.sticker.FingerDrawView;

public class ErasableView extends FingerDrawView {
	private DisplayMetrics m_metrics;
	private Bitmap _bitmap;
	private Paint paint;
	private Paint m_bitmapPaint;
	Bitmap _mask;
	private Paint _pathPaint;
	Bitmap _result;
	Path _drawPath;
	
	public ErasableView(Context context, Bitmap bitmap) {
		super(context);
		_bitmap = bitmap;
		m_bitmapPaint = new Paint(Paint.DITHER_FLAG);
	    m_metrics = context.getResources().getDisplayMetrics();
	    _result = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// Held by reference rather than copied into this view.
		_mask = super.getDrawBitmap();
		_drawPath =  super.getDrawPath();
		
		_pathPaint = FingerDrawView.createPathPaint();
		// Reuses the superclass stroke style but erases with it, so the stroke in progress cuts
		// through live.
		_pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawBitmap(_bitmap, 0, 0, null);
		canvas.drawBitmap(_mask, 0, 0, paint);
		canvas.drawPath(_drawPath, _pathPaint);
		
	}
	
	public Bitmap erasedBitmap() {
		// Leaves out _drawPath, so only strokes already in the mask are erased.
		Bitmap bitmap = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(_bitmap, 0, 0, null);
		canvas.drawBitmap(_mask, 0, 0, paint);
		return bitmap;
	}
	
	@Override
	public void setPointSize(float pointSize) {
		super.setPointSize(pointSize);
		// Keeps the live eraser stroke as wide as the point size given to the superclass.
		_pathPaint.setStrokeWidth(pointSize);
	}
}
