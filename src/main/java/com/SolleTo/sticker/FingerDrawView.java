/*
 * A finger-painting view that turns touch events into smoothed strokes. A down event starts a
 * path, move events extend it with quadratic curves through midpoints, and the up event draws the
 * finished path into a display-sized bitmap and clears it. onDraw paints the committed bitmap
 * first and then any stroke still in progress, so a stroke is shown live before it is committed.
 * The static m_pathDrawn flag is shared by every instance and is set by the first accepted move.
 */
package com.SolleTo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class FingerDrawView extends View 
{
    /**
     * This view's committed strokes; each instance has its own.
     */
    private Bitmap m_bitmap;
    /**
     * Draws into m_bitmap; touch_up commits each finished stroke through it.
     */
    private Canvas m_canvas;
    private Path m_path;
    private Paint m_bitmapPaint;
    private Paint m_paint;
    /**
     * Mirrors the paint colour; only setColor keeps the two in step.
     */
    private int   m_color = Color.RED;
    private DisplayMetrics m_metrics;
    
    /**
     * Static, so one instance's strokes set it for all instances; nothing in this class clears it.
     */
    static boolean m_pathDrawn = false;
   
    public Bitmap getDrawBitmap()
    {
    	return m_bitmap;
    }
    
    public Path getDrawPath()
    {
    	return m_path;
    }
    
    public Paint getPathPaint()
    {
    	return m_paint;
    }
    
    /**
     * Round joins and caps with width 12, matching the default _pointSize, so getPointSize agrees
     * with the paint until setPointSize is called.
     */
    public static Paint createPathPaint()  
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12f);
        
        return paint;
    }
    
    public int getColor()
    {
    	return m_color;
    }
    
    public void setColor(int color)
    {
    	m_color = color;
    	m_paint.setColor(color);
    }
    
    private float _pointSize = 12;
    
    public float getPointSize()
    {
    	return _pointSize;
    }
    
    public void setPointSize(float pointsize)
    {
    	_pointSize = pointsize;
    	m_paint.setStrokeWidth(pointsize);
    }
    
    public FingerDrawView(Context p_c) 
    {
        super(p_c);
        m_metrics = p_c.getResources().getDisplayMetrics();
        // Sized from the display metrics, not from the view; onSizeChanged does not resize it.
        m_bitmap = Bitmap.createBitmap(m_metrics.widthPixels, 
            m_metrics.heightPixels, Bitmap.Config.ARGB_8888);
        m_canvas = new Canvas(m_bitmap);
        m_path = new Path();
        m_bitmapPaint = new Paint(Paint.DITHER_FLAG);
        m_paint = createPathPaint();
    }
    public void onerase()
    {
    	// Clears committed strokes only; m_X and m_Y keep their values, so isDirty still reports
    	// true afterwards.
    	m_bitmap.eraseColor(Color.TRANSPARENT);
    	invalidate();
    }
    public Bitmap convertToBitmap()
    {
    	// The drawing cache reflects what onDraw paints: the committed bitmap plus any live path.
    	this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
           return this.getDrawingCache();
    }
    
    @Override
    protected void onSizeChanged(int p_w, int p_h, int p_oldw, int p_oldh) 
    {
        super.onSizeChanged(p_w, p_h, p_oldw, p_oldh);
    }
    
    @Override
    protected void onDraw(Canvas p_canvas) 
    {
        p_canvas.drawColor(Color.TRANSPARENT);    
        p_canvas.drawBitmap(m_bitmap, 0, 0, m_bitmapPaint);
        p_canvas.drawPath(m_path, m_paint);    
    }
   
    private float m_X, m_Y;
    /**
     * In pixels: a move shorter than 4 on both axes is ignored and does not update the last point.
     */
    private static final float TOUCH_TOLERANCE = 4;
     
    private void touch_start(float p_x, float p_y) 
    {
        m_path.reset();
        m_path.moveTo(p_x, p_y);
        m_X = p_x;
        m_Y = p_y;
    }
    
    private void touch_move(float p_x, float p_y) 
	{
        float dx = Math.abs(p_x - m_X);
        float dy = Math.abs(p_y - m_Y);
        // Example: last point (10,10); a move to (12,13) gives dx 2, dy 3 and is skipped; a move
        // to (16,10) gives dx 6 and is accepted.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
        {        	
            // Curves to the midpoint with the previous point as control, e.g. from (10,10) to
            // (16,10) it ends at (13,10), which smooths corners between samples.
            m_path.quadTo(m_X, m_Y, (p_x + m_X)/2, (p_y + m_Y)/2);
            m_X = p_x;
            m_Y = p_y;
            m_pathDrawn = true;            
        }
    }
    
    
    private void touch_up() 
    {
        // Ends the stroke at the last accepted point, commits it to the bitmap, then clears the
        // live path so onDraw does not draw it a second time.
        m_path.lineTo(m_X, m_Y);
        m_canvas.drawPath(m_path, m_paint);
        m_path.reset();
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent p_event) 
    {
        float x = p_event.getX();
        float y = p_event.getY();
        
        // getAction is unmasked, so second-finger pointer actions reach the default branch and are
        // ignored.
        switch (p_event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                
                break;
                
            case MotionEvent.ACTION_MOVE:
            	touch_move(x, y);
                
                invalidate();
                break;
                
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                
                break;
                
            default:
            	;
        }
        
        // Consumes every event; this is what keeps the later MOVE and UP events of a gesture
        // coming to this view.
        return true;
    }
    @Override
    public boolean isDirty()
    {
    	// True once any touch has moved the last point off the origin; a touch exactly at (0,0)
    	// still reads as clean.
    	return m_X!=0 || m_Y!=0;
    }
}
