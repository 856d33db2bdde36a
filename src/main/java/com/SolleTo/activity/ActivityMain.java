/*
 * Sets up the main screen. Two buttons open the gallery and camera activities through one click
 * handler that switches on the view id. The display metrics are logged to standard output. The
 * seek bar slides down 200 pixels over one second, and an animation listener then pins it at that
 * offset by giving it new layout params. A network image view is loaded through a Volley
 * ImageLoader backed by a bitmap cache and added to the frame at a fixed spot.
 */
package com.SolleTo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.SolleTo.ui.DrawerView;
import com.SolleTo.ui.GridInfo;
import com.SolleTo.utils.BitmapLruCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import java.util.List;

public class ActivityMain extends Activity implements View.OnClickListener {

	public static int flag = -1 ;
	private Button btn ; 
	private List<GridInfo> list ;
	private FrameLayout frame;
	private GridView gridview;
	private DrawerView drawer ; 
	private SeekBar seekbar; 

	private int screenWidth ;
	private int screenHeight ;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both buttons share this activity as listener, so onClick must tell them apart by id.
		btn = (Button) findViewById(R.id.button_gallery);
		btn.setOnClickListener(this); 

		findViewById(R.id.button_camera).setOnClickListener(this) ; 

		frame = (FrameLayout) findViewById(R.id.mainFrameLayout);

        
		String outText = "";

		DisplayMetrics dm = new DisplayMetrics();    
		dm = getApplicationContext().getResources().getDisplayMetrics();   
		// Sizes come from the application's resources, in pixels, and are kept in fields.
		screenWidth = dm.widthPixels;    
		screenHeight = dm.heightPixels;    
		float density = dm.density;
		float xdpi = dm.xdpi;    
		float ydpi = dm.ydpi;    

		outText += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + dm.widthPixels + " * " + dm.heightPixels + "\n";    

		outText += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + screenWidth + "pixels\n";    

		outText += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + screenHeight + "pixels\n";    

		outText += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + density + "\n";     

		outText += "X \ufffd\ufffd :" + xdpi + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\n";    

		outText += "Y \ufffd\ufffd :" + ydpi + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\n";  

		// These values are only printed and feed nothing else on the screen.
		System.out.println(outText);

		seekbar = (SeekBar) findViewById(R.id.frequency_slider);

		// The current params are captured so the end callback can keep the bar's left margin and
		// size; the cast assumes the bar sits directly in a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seekbar.getLayoutParams();


		// X stays at zero relative to the bar itself, while Y moves from 0 to 200 absolute pixels,
		// that is, downward.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 200);    
		AnimationListenerEndCallback callback = new  AnimationListenerEndCallback(seekbar, lp);    
		translateAnimation.setAnimationListener(callback);    
		translateAnimation.setDuration(1000);    
		seekbar.startAnimation(translateAnimation); 
		
		NetworkImageView iv = new NetworkImageView(this);

  
      RequestQueue queue = NetworkUtils.getRequestQueue(this);
      // The loader wraps the shared request queue from NetworkUtils and caches decoded bitmaps in
      // a BitmapLruCache.
      ImageLoader imageLoader = new ImageLoader(queue,new BitmapLruCache(this)); 
     
      iv.setImageUrl("http://photos.example/2k/bj/2kbjjc4viyrcwgb94nhxydtksq6vfl0_1.png", imageLoader);
      
      // Gives a 150 by 150 pixel view whose top-left corner is 50 pixels from the frame's left and
      // top edges.
      iv.setLayoutParams(getLayoutParams(50, 50, 150, 150));
      
      frame.addView(iv);
	}

	@Override
	public void onClick(View v) {

		// Any id other than the two buttons falls to the default case and does nothing.
		switch (v.getId()) { 


		case R.id.button_gallery :
			startActivity(ActivityGallery.class);
			break ;

		case R.id.button_camera :
			startActivity(ActivityCamera.class);
			break ;

		default :
			break ;

		}
	}


	public void onClicked(View view){

	}

	/**
	 * Builds an explicit Intent for the given class, so the target must be an activity of this
	 * app.
	 */
	private void startActivity(Class<?> activityClass) {
	      startActivity(new Intent(this, activityClass));
	    }  
    /**
     * Places a child of a FrameLayout by its left and top margins only; right and bottom stay 0.
     * For example, (50, 50, 150, 150) gives a 150-pixel square at left 50, top 50.
     */
    private FrameLayout.LayoutParams getLayoutParams(int x, int y, int width, int height) {    
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);    
        lp.setMargins(x, y, 0, 0);    
        return lp;    
    }  
    
    /**
     * Turns the temporary visual slide into a real layout position once the animation finishes.
     */
    private class AnimationListenerEndCallback implements Animation.AnimationListener {    

        View view;    

        FrameLayout.LayoutParams lp;    

        public AnimationListenerEndCallback(View view, FrameLayout.LayoutParams lp)     
        {    
            this.view = view;    
            this.lp = lp;    
        }    

        @Override    
        public void onAnimationEnd(Animation animation) {    

            seekbar.clearAnimation(); // **重要**    
            // Width, height and left margin come from the captured params, but the top margin is
            // set to exactly 200, whatever it was before.
            FrameLayout.LayoutParams layout = getLayoutParams(lp.leftMargin, 200, lp.width, lp.height);    
            seekbar.setLayoutParams(layout);    
            seekbar.setVisibility(View.VISIBLE);    
        }    

        @Override    
        public void onAnimationRepeat(Animation animation) {    
        }    

        @Override    
        public void onAnimationStart(Animation animation) {    
            // The bar stays hidden during the slide and is shown again only in onAnimationEnd,
            // after it has been moved.
            seekbar.setVisibility(View.GONE);    
        }    

    }    
    

}
