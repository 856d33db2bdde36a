/*
 * Horizontal scroll view that lets its single child be dragged up to 50 px past either end and
 * springs it back when the finger lifts. Touches get this handling only once inflation has found a
 * child. A release within 15 px of the touch-down is reported to the MiddleBar in
 * middleBarDelegate, and a longer drag becomes a timer-driven fling. The normal rectangle records
 * the child's resting bounds when an edge drag begins, and whether it is empty tells ACTION_UP if
 * a spring-back is needed.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.SolleTo.kernel.ParamDefineClass;

public class HScrollViewElastic extends HorizontalScrollView{  
		  
	private View inner;// 子视图  
	private int deltaX;  
	private float x;// 子视图当前x坐标  
	private float downX;  
	private Rect normal = new Rect();// 矩形(这里只是个辅助样的矩形)
	/**
	 * Maximum distance, in pixels, the child may be pulled past an edge.
	 */
	private int overScrollLength = 50;
	private VelocityTracker vTracker;
	public Object middleBarDelegate;
  
    public HScrollViewElastic(Context context) {    
            super(context);    
    }    
  
    public HScrollViewElastic(Context context, AttributeSet attrs) {    
            super(context, attrs);    
    }    
    
    @Override    
    protected void onFinishInflate() {    
        // Only inflation from XML calls this, so a view built in code keeps inner null and falls
        // back to default scrolling.
        if (getChildCount() > 0) {    
            inner = getChildAt(0);    
        }    
    }
    
    @Override    
    public boolean onTouchEvent(MotionEvent ev) {    
        if (inner == null) {    
            return super.onTouchEvent(ev);    
        } else {    
            commOnTouchEvent(ev);    
        }    
        // Returning true keeps the rest of the gesture coming to this view.
        return true;    
    }    
  
    public void commOnTouchEvent(MotionEvent ev) {    
        int action = ev.getAction();    
        switch (action) {    
            case MotionEvent.ACTION_DOWN: {
            x = ev.getX();
            downX = ev.getX();
            
            if (vTracker == null) {     
	                vTracker = VelocityTracker.obtain();     
	            } else {     
	                vTracker.clear();     
	            }     
	            vTracker.addMovement(ev);
                
                break;    
            }    
            case MotionEvent.ACTION_MOVE: {    
                float preX = x;    
                float nowX = ev.getX();    
                // Positive when the finger moves left: moving from x 300 to 280 gives deltaX 20
                // and scrolls 20 px right.
                deltaX = (int) (preX - nowX);  
               
                scrollBy(deltaX, 0);
                
                x = nowX;
                
                vTracker.addMovement(ev);     
	            // Units of 1000 give velocity in pixels per second. A MOVE without a prior DOWN
	            // finds vTracker null.
	            vTracker.computeCurrentVelocity(1000);    
  
                if (isNeedMove()) {    
                    // Resting bounds are captured only once per edge drag; animation() clears
                    // them.
                    if (normal.isEmpty()) {    
                        // 保存正常的位置    
                        normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());    
                    }
                    
                    // Clamps the child's offset to overScrollLength. A left edge of 40 with deltaX
                    // -20 would reach 60, so the child is laid at 50; the right branch likewise
                    // stops at -50.
                    if((inner.getLeft() - deltaX) > overScrollLength)
                    	inner.layout(overScrollLength, inner.getTop(), overScrollLength + normal.width(), inner.getBottom());
                    //Right limit
                    else if(inner.getRight() - deltaX < normal.width() - overScrollLength)
                    	inner.layout(-overScrollLength, inner.getTop(), normal.width() - overScrollLength, inner.getBottom());
                    else
                    	inner.layout(inner.getLeft() - deltaX, inner.getTop(), inner.getRight() - deltaX, inner.getBottom());// 移动布局    
                }    
                break;    
            }    
            case MotionEvent.ACTION_UP: {    
                // 手指松开.  
                // 开启移动动画  
                if (isNeedAnimation()) {   
                	animation();    
                }
                
                // The cast runs on every release, so middleBarDelegate must hold a MiddleBar.
                MiddleBar middleBar = (MiddleBar) middleBarDelegate;
                
                // Less than 15 px of travel from touch-down counts as a tap. A longer drag flings
                // with the last computed velocity.
                if(Math.abs(ev.getX() - downX) < 15){
                	middleBar.scrollViewUpCallBack();
                }else{
                	
                	performFling(vTracker.getXVelocity());
                }
                
                	
                break;    
            }    
            case MotionEvent.ACTION_CANCEL:
                // The tracker is released, so the next gesture needs an ACTION_DOWN to obtain a
                // new one.
                vTracker.recycle();
                vTracker = null;
                break;
        }    
    }
  
    /**    
     * 开启动画移动   
     */    
    public void animation() {    
        // 开启移动动画    
        TranslateAnimation ta = new TranslateAnimation(inner.getLeft(), normal.left, 0, 0);    
        // After starting the 300 ms slide, the child is laid back at its resting bounds. Clearing
        // normal makes isNeedAnimation false until the next edge drag.
        ta.setDuration (300);    
        inner.startAnimation(ta);    
        // 设置回到正常的布局位置   
        inner.layout(normal.left, normal.top, normal.right, normal.bottom);    
  
        normal.setEmpty();    
    }  
    
    private void performFling( float velocityX )     
    {
        float v = velocityX;
        
        // Ticks every 20 ms for 2 s. Each tick scrolls by v*0.1*remaining/4000, which shrinks
        // linearly: v = -1000 px/s scrolls 50 px right at the start and about 25 px halfway
        // through.
        new CountDownTimer(2000,20){
        boolean flag = true;
	    public void onTick(long millisUntilFinished) { 
	        
	        // Crossing either end snaps the view there and clears flag, so the remaining ticks do
	        // nothing.
	        if( getScrollX() - v*0.1f*millisUntilFinished/4000 < 0 && flag){
	        	scrollTo(0,0);
	        	flag = false;
	        }
	        else if(getScrollX() - v*0.1f*millisUntilFinished/4000 > inner.getMeasuredWidth() - ParamDefineClass.screenWidth && flag){
	        	scrollTo(inner.getMeasuredWidth(),0);
	        	flag = false;
	        }
	        else if(flag){
	        	scrollBy((int) (-v*0.1f*millisUntilFinished/4000),0);
	        }
	    	}
	    	public void onFinish() {}    
	    }.start();
    }  
  
    public boolean isNeedAnimation() {    
        return !normal.isEmpty();  
    }    
  
    /**    
     * 是否需要移动布局    
     * inner.getMeasuredWidth():获取内部视图的宽度    
     * getWidth():获取本布局的宽度    
     */    
    public boolean isNeedMove() {    
        // The edges are scrollX 0 and offset; for example, a 1500 px child in a 1080 px view gives
        // offset 420.
        int offset = inner.getMeasuredWidth() - getWidth();
        int scrollX = getScrollX();    
        // 0是最左端，后面那个是最右端    
        return (scrollX == 0|| scrollX == offset);    
    }    
}
