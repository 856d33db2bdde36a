/*
 * Shows one tutorial page picked by the "current_page" argument, an image for pages 0 to 2. After
 * layout, pages 0 and 1 are centered vertically. On the last page (2) an added start button
 * finishes the hosting activity and is resized after layout. A terms button opens a WebView
 * overlay with a close button that removes the overlay again.
 */
package com.SolleTo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltalia.app.android.R;

public class TutorialFragment extends Fragment {
    int mCurrentPage;
    WebView termView;

	public TutorialFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments carrying "current_page", as TutorialFragmentAdapter.getItem provides;
		// otherwise getArguments() is null.
		mCurrentPage = getArguments().getInt("current_page");
	}
	     
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

	    final View v = inflater.inflate(R.layout.activity_tutorial_fragment, container, false);
	    final DisplayMetrics displaymetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int screenHeight = displaymetrics.heightPixels;
	    int screenWidth = displaymetrics.widthPixels;
	    
	    final ImageView tutorialImage = (ImageView) v.findViewById(R.id.image);
	    
	    int currentPic = R.drawable.tutorial1;
	    // Any page other than 0 to 2 keeps the default first image.
	    switch(mCurrentPage){
		    case 0:
		    	currentPic = R.drawable.tutorial1;
		    	break;
		    case 1:
		    	currentPic = R.drawable.tutorial2;
		    	break;
		    case 2:
		    	currentPic = R.drawable.tutorial3;
		    	break;
	    }
	    
	    tutorialImage.setImageResource(currentPic);
	    tutorialImage.setScaleType(ImageView.ScaleType.FIT_START);
	    tutorialImage.setAdjustViewBounds(true);
	    
	    final ImageButton enterButton = new ImageButton(getActivity());
	    float scale = getActivity().getResources().getDisplayMetrics().density;
	    final int width = (int) (100.0f * scale + 0.5f);
	    final int height = (int) (80.0f * scale + 0.5f);
	    if(mCurrentPage == 2){
	    	enterButton.setImageResource(R.drawable.tutorial3_start);
	    	enterButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	// setBackground exists only from API 16, so older versions keep the button's default
	    	// background.
	    	if(android.os.Build.VERSION.SDK_INT > 15){
	    		enterButton.setBackground(null);
	    	}
	    	enterButton.setPadding(0, 0, 0, 0);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
	    	lp.bottomMargin = (int) (30.0f*scale+0.5);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	((RelativeLayout)v).addView(enterButton, lp);
	    	enterButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Finishing the hosting activity closes the whole tutorial.
					Activity act = (Activity) v.getContext();
					act.finish();
				}
			});		    	
	    }
	    termView = new WebView(getActivity());
	    
	    // Sized to the full screen so the terms page covers the tutorial when shown.
	    RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(screenWidth, screenHeight);
	    termView.setLayoutParams(lp);
	    termView.setBackgroundColor(0xccffffff);
	    
	    if(mCurrentPage == 2){
		    Button termButton = new Button(getActivity());
		    termButton.setText("Term of Use");
		    termButton.setTextColor(Color.WHITE);
		    
		    termButton.setBackgroundColor(0x80000000);
		    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(140.0f*scale), (int)(40.0f*scale));
		    lp2.bottomMargin = (int)(170.0f*scale);
		    lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    ((RelativeLayout)v).addView(termButton, lp2);
		    termButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Adds the loaded page and a full-width close bar on top of the tutorial; the
					// close handler removes both views again.
					termView.loadUrl("http://www.photoapp.example/about/TermsOfUse/TermsOfUse.htm");
					((RelativeLayout)v).addView(termView);
					
					final Button closeButton = new Button(getActivity());
					closeButton.setBackgroundColor(0xff29b7b2);
					closeButton.setText("CLOSE");
					closeButton.setTextColor(Color.WHITE);
					RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(screenWidth, (int)(60.0f*scale));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					closeButton.setLayoutParams(lp);
					((RelativeLayout)v).addView(closeButton);
					
					closeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							((RelativeLayout)v).removeView(closeButton);
							((RelativeLayout)v).removeView(termView);
						}
					});
				}
			});
	    }
	    
	   
	    ViewTreeObserver viewTreeObserver = tutorialImage.getViewTreeObserver(); 
	    
	    // Runs after layout, when the image's real height is known.
	    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	      
	        @SuppressWarnings("deprecation")
	        @Override 
	        public void onGlobalLayout() { 
	            final int imageHeight = tutorialImage.getHeight(); 
	            if(mCurrentPage != 2){
		            // Pushes the image down to center it: a 1920px screen with a 1200px tall image
		            // gives top padding 360.
		            tutorialImage.setPadding(0, (screenHeight - imageHeight)/2, 0, 0);
	            }
	            if(mCurrentPage == 2){
	            	// scale the start button relative to a 320dp wide reference screen
	            	float imageScaledValue = screenWidth/scale/320.0f;
	            	int newWidth = (int) (width * imageScaledValue);
	            	int newHeight = (int) (height * imageScaledValue);
	            	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(newWidth, newHeight);
	            	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            	lp.bottomMargin = (int) ((30.0f*scale+0.5)*imageScaledValue);
	            	enterButton.setLayoutParams(lp);
	            }
	            // On API 15 and lower the listener stays registered and runs again on every layout
	            // pass.
	            if(android.os.Build.VERSION.SDK_INT > 15){
	            	tutorialImage.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
	            }
	        } 
	    });
	    
	    return v;
	}
}
