package com.SolleTo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * ImageView that loads through Volley's ImageLoader, waits until the view has a size, and can show
 * the result squared.
 */
public class NetworkImageViewBackup extends ImageView {
    /** The URL of the network image to load */
    private String mUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int mDefaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int mErrorImageId;

    /** Local copy of the ImageLoader. */
    private ImageLoader mImageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer mImageContainer;

    /** Whether the last URL was set through the squaring variant, so the layout pass squares too. */
    private boolean mSquared;

    public NetworkImageViewBackup(Context context) {
        this(context, null);
    }

    public NetworkImageViewBackup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageViewBackup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Scales so the longer edge equals DesiredSize, keeping aspect ratio. E.g. 800x400 with 640
     * gives rate 0.8 and 640x320. Smaller images are scaled up. If the longer edge already
     * matches, the input bitmap itself is returned.
     */
    public static Bitmap image(Bitmap bitmapOrg,int DesiredSize) 
    {
        

    	int height =bitmapOrg.getHeight();
    	int width= bitmapOrg.getWidth();
    	

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
                       
        
        int biggerSize=0;
        
        // For a square bitmap either edge gives the same result.
        if(width >= height){
        	biggerSize=width;
        }
        else{
        	biggerSize=height;
        }
        
        float rateOfScale=0;
        if(biggerSize != DesiredSize)
        {
        	
        	if(width >= height){
            	  rateOfScale =(float) DesiredSize/width;
            }
            else{
            	rateOfScale =(float) DesiredSize/height;
            }
        	
        	 matrix.preScale(rateOfScale,rateOfScale);
             // The filter flag smooths the scaled pixels.
             bitmapOrg=Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        }
        
       
        
        return bitmapOrg;
    }
    /**
     * Scales the longer edge to DesiredScale, then centers non-square results on a transparent
     * DesiredScale square. E.g. 800x400 at 640 becomes 640x320, drawn at y 160 in a 640x640
     * bitmap.
     */
    public static Bitmap squareImage(Bitmap bitmapOrg,int DesiredScale)
    {    
    	 // WIDTH AND HEIGHT OF THE IMAGE
              
    	int height =bitmapOrg.getHeight();
    	int width= bitmapOrg.getWidth();
    	Bitmap finalBitmap;
    	// Square input already fills the square after scaling, so no padding pass is needed.
    	if(width != height)
    	{
        finalBitmap=image(bitmapOrg,DesiredScale);
         finalBitmap=makeBigSquareBitmap(finalBitmap,DesiredScale);
        
    	}else{
    		finalBitmap=image(bitmapOrg,DesiredScale);
    	}
        
        return finalBitmap;
    }
    
    /**
     * Joins the given bitmaps side by side into one wide bitmap.
     */
    public static Bitmap makeBigBitmap(Bitmap[] srcBmps){
        /**
         * initialize target bitmap
         */
        Bitmap wideBmp = Bitmap.createBitmap(
                srcBmps[0].getWidth()*srcBmps.length, //width
                srcBmps[0].getHeight(),//height
                srcBmps[0].getConfig());
        // The output takes its size and config from the first bitmap, and each bitmap is offset by
        // i times its own width, so all inputs should share one size. An empty array fails at
        // srcBmps[0].
        Canvas wideBmpCanvas = new Canvas(wideBmp);
         
        for(int i=0; i < srcBmps.length; i++){
            Rect src = new Rect(0,0,
                    srcBmps[i].getWidth(), //width
                    srcBmps[i].getHeight() //height
                    );
             
            // target
            Rect dest = new Rect(src);
            /**
             * offset to write to the proper place
             */
            dest.offset(srcBmps[i].getWidth()*i, 0);
             
            wideBmpCanvas.drawBitmap(srcBmps[i], src, dest, null);
        }
         
        return wideBmp;
    }
    /**
     * Centers srcBmps on a transparent desiredSize square. A source larger than the square gives
     * negative dx/dy, and its edges are cropped.
     */
    public static Bitmap makeBigSquareBitmap(Bitmap srcBmps,int desiredSize){
            
            int srcWd=srcBmps.getWidth();
            int srcHe=srcBmps.getHeight();
            
            
            Bitmap wideBmp = Bitmap.createBitmap(
            		desiredSize,
            		desiredSize,
            		Bitmap.Config.ARGB_8888);
               
           Canvas wideBmpCanvas = new Canvas(wideBmp);
             
            Rect src = new Rect(0,0,
                     srcWd, //width
                     srcHe //height
                      );  
        
            
            // Integer halves. E.g. square 640 and width 321 give dx 159 and a right edge of 480,
            // so dest stays exactly srcWd wide even for odd differences.
            int dx=(desiredSize-srcWd)/2;
            int dy=(desiredSize-srcHe)/2;
            
          
            // target, centered in the square
            Rect dest1 = new Rect(
            		
            		 dx, //width
            		 dy, //height
            		 (desiredSize + srcWd)/2, //width
            		 (desiredSize + srcHe)/2 //height
                         
                       );         
             
            wideBmpCanvas.drawBitmap(srcBmps,src,dest1,null);
      
               
        return wideBmp;
 
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link #setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link #setDefaultImageResId(int)} and
     * {@link #setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        mSquared = false;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }
    
    /**
     * Goes through the squaring variant below instead of showing the bitmap as received.
     */
    public void setImageUrl(String url, ImageLoader imageLoader,ImageListener imagelistener) {
        mUrl = url;
        mImageLoader = imageLoader;
        mSquared = true;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false,imagelistener);
    }
    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        // A view that wraps content both ways may measure 0x0, so loading must not wait for a size
        // then.
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            // onLayout calls this again once the size is known.
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setImageBitmap(null);
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // Clear the old URL's bitmap so it is not shown while the new one loads.
                setImageBitmap(null);
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A zero resource ID means none was set, so the current content stays.
                        if (mErrorImageId != 0) {
                            setImageResource(mErrorImageId);
                        }
                    }

                    @Override
                    public void onResponse(final ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        // Volley reports a not-yet-cached image as a response with a null bitmap;
                        // the default image shows until the real one arrives.
                        if (response.getBitmap() != null) {
                            setImageBitmap(response.getBitmap());
                        } else if (mDefaultImageId != 0) {
                            setImageResource(mDefaultImageId);
                        }
                    }
                });
        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }
    
    /**
     * Same flow as the method above; only onResponse differs, squaring the bitmap before display.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass,final ImageListener imagelistener) {
        int width = getWidth();
        int height = getHeight();
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setImageBitmap(null);
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                setImageBitmap(null);
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mErrorImageId != 0) {
                            setImageResource(mErrorImageId);
                        }
                    }

                    @Override
                    public void onResponse(final ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }
                                                
                        if (response.getBitmap() != null) {
                           
                        	Bitmap src=response.getBitmap();
                        	
                        	int srcWidth=src.getWidth();
                        	int srcHeight=src.getHeight();
                        	
                        	// square side: the longer edge, capped at 640
                        	int savedBiggerSize=0;
                        	// E.g. 1200x800 gives a 640 square, and 500x300 gives a 500 square
                        	// with the image centered. One edge over 640 is enough to apply the
                        	// cap.
                        	if((srcWidth > 640) || (srcHeight > 640))
                        	{
                        		savedBiggerSize=640;
                        	}
                        	else{
                        		
                        		if(srcWidth>=srcHeight)
                        		{
                        			savedBiggerSize=srcWidth;
                        		}
                        		else{
                        			
                        			savedBiggerSize=srcHeight;
                        		}
                        		
                        	}
                        	
                        	// Each response allocates new scaled and padded bitmaps.
                        	setImageBitmap(squareImage(src,savedBiggerSize));
                        } else if (mDefaultImageId != 0) {
                            setImageResource(mDefaultImageId);
                        }
                    }
                });
        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes true so that a cached hit is posted, not set, during layout.
        if (mSquared) {
            loadImageIfNecessary(true, null);
        } else {
            loadImageIfNecessary(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraw so drawable state changes show.
        invalidate();
    }

}
