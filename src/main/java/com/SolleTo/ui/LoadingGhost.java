/*
 * Plays a looping sprite animation: a centered mask frame of width by height pixels clips an image
 * strip frame times as wide, and a repeating posted task moves the strip left by one frame width
 * per tick. Each constructor ends in init, which builds the mask and strip and starts the loop, so
 * animation begins as soon as the view exists. setYellow swaps the strip drawable in place while
 * the loop keeps its current offset.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltalia.app.android.R;

public class LoadingGhost extends FrameLayout {

    /**
     * Frame size in raw pixels, not scaled for screen density; every strip frame must match it.
     */
    private int width = 148;
    private int height = 176;
    public boolean isYellow = false;
    /**
     * Number of frames in the strip.
     */
    private int frame = 23;
    /**
     * Seconds per full cycle; the tick delay is (1/23)*1000 = 43.48, truncated to 43 ms.
     */
    private long duration = 1;
    private ImageView image;
    private FrameLayout mask;



    public LoadingGhost(Context context) {
        super(context);
        init(null, 0);
    }

    public LoadingGhost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LoadingGhost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public LoadingGhost(Context context, boolean isYellow) {
        super(context);
        // Set before init so init picks the yellow strip the first time.
        this.isYellow = isYellow;
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mask = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        mask.setLayoutParams(lp);
        image = new ImageView(getContext());
        if(isYellow){
            image.setImageResource(R.drawable.loading_yellow);
        }else {
            image.setImageResource(R.drawable.loading);
        }
        // The strip is 148*23 = 3404 pixels wide, one frame per 148-pixel slot.
        image.setLayoutParams(new LayoutParams(width*frame,height));
        mask.addView(image);
        addView(mask);
        startAnimate();
    }


    private void startAnimate(){
        // Posted through the view, so it ticks only while attached: once the view leaves its
        // window, the next repost waits in the view's own queue until it is attached again.
        Runnable timeTask = new Runnable() {
            @Override
            public void run() {
                // The last frame sits at -(23-1)*148 = -3256; x steps 0, -148, and so on to -3256,
                // then the else branch wraps back to 0.
                if(image.getX()>-(frame-1)*width){
                    image.setX(image.getX()-width);
                }else {
                    image.setX(0);
                }
                postDelayed(this,(long)(((float)duration/frame)*1000));
            }
        };
        post(timeTask);
    }

    public void setYellow(boolean isYellow){
        this.isYellow = isYellow;
        if(isYellow){
            image.setImageResource(R.drawable.loading_yellow);
        }else {
            image.setImageResource(R.drawable.loading);
        }
    }


}
