/*
 * Shows an image cut to the shape of a mask bitmap. While a mask is set, setImageBitmap scales the
 * incoming bitmap with MBimageProcess.image to the mask width, then draws the mask over it so only
 * the mask's opaque areas remain. setMaskImage redraws nothing; it takes effect on the next
 * setImageBitmap.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.SolleTo.image.MBimageProcess;

public class MaskImage extends ImageView {

	Bitmap _mask = null;
	
	public MaskImage(Context context) {
		super(context);
	}
	
	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MaskImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void setMaskImage(Bitmap mask){
		_mask = mask;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(_mask != null){
			Bitmap result = Bitmap.createBitmap(_mask.getWidth(), _mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the already drawn image only where the mask has alpha, scaling each
			// pixel by the mask's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	
			Bitmap fullScreenBitmap = MBimageProcess.image(bm,_mask.getWidth());
			mCanvas.drawBitmap(fullScreenBitmap,0,0,null);
			mCanvas.drawBitmap(_mask, 0, 0, paint);
			paint.setXfermode(null);
			
			super.setImageBitmap(result);
			// The result already matches the mask size, so CENTER shows it unscaled.
			setScaleType(ScaleType.CENTER);
		}else{
			super.setImageBitmap(bm);
		}
	}
}
