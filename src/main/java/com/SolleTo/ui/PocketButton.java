/*
 * A square tile view that stacks, from bottom to top, a stretched background, a placeholder image,
 * a network-loaded icon, a stretched mask, a one-line title and a transparent full-size Button.
 * init builds and adds these layers in that order, which fixes their drawing order. onMeasure then
 * sizes the icon and the title as fractions of the measured width on every pass. The four-argument
 * constructor sets the title, fetches an image loader and starts the icon load. loadImageFromURL
 * hides the placeholder once it is given a non-empty address.
 */
package com.SolleTo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

public class PocketButton extends FrameLayout {
    public NetworkImageView image;    
    private int size = 90;
    public TextView title;
    public Button buttonMask;
    private ImageLoader imageLoader;    
    private ImageView defaultImage;
    
    public PocketButton(Context context) {
        super(context);   
        init(null, 0);
    }

    public PocketButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PocketButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    /**
     * Runs init first so that title, buttonMask and image exist before they are used. The loader
     * is fetched before loadImageFromURL so that setImageUrl receives it. The hidden Button gets
     * the same text as the title.
     */
    public PocketButton(Context context, String titleText, String iconImageURL, int pocketButtonSize) {
        super(context);   
        init(null, 0);
        setText(titleText);
        buttonMask.setText(titleText);
        imageLoader = NetworkUtils.getImageLoader(context);
        loadImageFromURL(iconImageURL);
        setSize(pocketButtonSize);
    }

    
    @SuppressLint("NewApi") 
    private void init(AttributeSet attrs, int defStyle) {
        title = new TextView(getContext());
        image = new NetworkImageView(getContext());
        defaultImage = new ImageView(getContext());
        
        //background
        ImageView bg = new ImageView(getContext());
        bg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        bg.setImageResource(R.drawable.pocketbutton_background);
        bg.setScaleType(ScaleType.FIT_XY);
        
        //mask
        ImageView mask = new ImageView(getContext());
        mask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mask.setImageResource(R.drawable.pocketbutton_mask);
        mask.setScaleType(ScaleType.FIT_XY);

        //button mask
        buttonMask = new Button(getContext());
        // Text and background are both transparent, so the Button is invisible but still covers
        // the tile and receives touches as the topmost child.
        buttonMask.setTextColor(Color.TRANSPARENT);
        buttonMask.setBackgroundColor(Color.TRANSPARENT);
        buttonMask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));        
        
        //default
        defaultImage.setImageResource(R.drawable.ghost);
        defaultImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        defaultImage.setScaleType(ScaleType.FIT_CENTER);
        
        //title
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(0x80000000);
        title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        

        // addView order is the z-order: later children draw on top, so buttonMask, added last, is
        // the first to receive touches.
        addView(bg);
        addView(defaultImage);
        addView(image);
        addView(mask);
        addView(title);
        addView(buttonMask);
    }
    
    public void setSize(int size)
    {
        this.size = size;
    }
    
    public void setText(String text)
    {
        title.setText(text);
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Measured with the width's spec both ways, so the tile is square.
    	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);	
    	
    	//image
    	int width = this.getMeasuredWidth();
    	int height = this.getMeasuredHeight();
        int image_size = (int)(0.7894736842105263*width);
        int top_margin = (int)(0.10526315789473684*height);
        
        LayoutParams image_lp = new LayoutParams(image_size, image_size);        
        image_lp.leftMargin = (width - image_size)/2;
        image_lp.topMargin = top_margin;
        image.setLayoutParams(image_lp);
        image.setScaleType(ScaleType.FIT_CENTER);
        //end image        
     
        //title
        int title_padding = (int)(0.07894736842105263*width);
        int title_height = (int)(0.15789473684210525*width);
        int title_marginBottom = (int)(0.10526315789473684*width);
        LayoutParams title_lp = new LayoutParams(width, title_height);
        // The title is positioned from the top: this margin puts its bottom edge
        // title_marginBottom above the bottom of the tile.
        title_lp.topMargin = height - (title_height + title_marginBottom);
        title.setPadding(title_padding, 0, title_padding, 0);
        if (title_lp != null) {
        	title.setLayoutParams(title_lp);	
        }        
        //end title
    }
    
    public void loadImageFromURL(String URL)
    {
		// An empty string keeps the placeholder and starts no load; URL must be non-null because
		// equals is called on it.
		if(!URL.equals("")) {			
			defaultImage.setVisibility(View.GONE);
			image.setImageUrl(URL, imageLoader);
		}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Copies the width into this view's own layout height so the parent keeps the tile square
		// on its next layout. Editing the params object does not itself request a layout.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = params.width;
	}
}
