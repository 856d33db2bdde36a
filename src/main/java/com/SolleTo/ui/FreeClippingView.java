/*
 * Lets the user draw a region over an image and produces a copy of the image clipped by that
 * region. The drawing surface, mask bitmap and path come from FingerDrawView, and this class
 * combines them. Until the finger first lifts, the mask is drawn with DST_OUT, which erases the
 * image wherever the mask is painted. After that the mode switches to DST_IN, which keeps only
 * those pixels. onDraw shows this result live with the path on top, and freeClippedBitmap renders
 * the same result, without the path, into a new bitmap.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.SolleTo.sticker.FingerDrawView;

public class FreeClippingView extends FingerDrawView {

    private Paint                       paint;
    private Paint                       _pathPaint;
    Bitmap                              _mask;
    Path                                _drawPath;
    private Bitmap                      _bitmap;

    public FreeClippingView(Context context, Bitmap b) {
        super (context);
        _bitmap = b;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        _mask = super.getDrawBitmap();
        _drawPath = super.getDrawPath();
        _pathPaint = createPathPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean        ret = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                getPathPaint().setStyle(Paint.Style.FILL);
                // Nothing in this class sets DST_OUT again, so every later onDraw and
                // freeClippedBitmap keeps only the masked pixels.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                ret = super.onTouchEvent(event);
                // The lift is always reported as handled, whatever the base class returned.
                ret = true;
                break;
            }
            default:
                ret = super.onTouchEvent(event);
                break;
        }

        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the image, applies the drawn mask over it, then draws the current path.
        canvas.drawBitmap(_bitmap, 0, 0, null);
        canvas.drawBitmap(_mask, 0, 0, paint);
        canvas.drawPath(_drawPath, _pathPaint);
    }

    public Bitmap freeClippedBitmap() {
        Bitmap          freeClippedBitmap;

        freeClippedBitmap = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas          canvas = new Canvas(freeClippedBitmap);

        canvas.drawBitmap(_bitmap, 0, 0, null);
        canvas.drawBitmap(_mask, 0, 0, paint);

        return  freeClippedBitmap;
    }

    @Override
    public void setPointSize(float size) {
        super.setPointSize(size);
    }
}
