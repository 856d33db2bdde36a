/*
 * Implements a sticker that gets its picture through Volley's NetworkImageView, with a
 * StickerAttritubes holder for its original bitmap, type and flags. The constructors read picture
 * and thumbnail URLs from a JSON object, and one of them also shows a flood-filled local bitmap
 * first. A counter in setImageBitmap gives the second non-null bitmap special treatment: it is
 * squared, at most 640 pixels per side, then stored as the original and marked editable. Selection
 * shows a border and reports this sticker's URL to the editor. Filters start from the stored
 * original and bypass the counter.
 */
package com.SolleTo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.image.MBimageProcess;
import com.SolleTo.utils.BitmapLruCache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

public class StickerNetworkImageView extends NetworkImageView implements AttritubeInterface {

	private Context _context;
	/**
	 * Taken by casting the context, so the context must be an ActivityCamera or the constructor
	 * throws ClassCastException.
	 */
	private ActivityCamera _editor;
    /**
     * Counts the non-null bitmaps that reach setImageBitmap; only the second one is squared and
     * stored as the original.
     */
    private int loadTimes = 0;
    private JSONObject _jsonObject;
    /**
     * Set only when the JSON has "orig-URL"; otherwise it stays null and showBorder(true) passes
     * null to the editor.
     */
    private String _urlShown = null;

	@Override
	public void rotateImage(int rotation) {
		Bitmap bitmapOrg = ((BitmapDrawable)getDrawable()).getBitmap();
		setImageBitmap(MBimageProcess.rotateImage(rotation, bitmapOrg));
		setOriginalImage();
	}
	@Override
	public void flipHorizontal() {
		flip(0);
	}

	@Override
	public void flipVertical() {
		flip(1);
	}

	@Override
	public void flip(int horizontalOrVertical) {
		Bitmap bitmapOrg = ((BitmapDrawable)getDrawable()).getBitmap();
		setImageBitmap(MBimageProcess.flip(horizontalOrVertical, bitmapOrg));
		setOriginalImage();
	}

	private GestureDetector mGestureDetector;
	
	public StickerNetworkImageView(Context context) {
		super(context, null);
        m_attributes.setType(StickerType.Image);
		mGestureDetector = new GestureDetector(context, mGestureListener);
        _context = context;
		_editor = (ActivityCamera)context;
	}
	
    public StickerNetworkImageView(Context context, Bitmap bitmap, JSONObject json) {
        this(context);
        _jsonObject = json;

        RequestQueue _requestQueue = NetworkUtils.getRequestQueue(_context);
        ImageLoader _imageLoader = new ImageLoader(_requestQueue, new BitmapLruCache(_context));
        try {
            int iwidth = bitmap.getWidth();
            int iheight = bitmap.getHeight();

            Bitmap imageErased;
            // Seeds MBimageProcess.floodFill near each of the four corners, two or three pixels
            // in, with 12.0 on every call; each call takes the previous call's result.
            imageErased = MBimageProcess.floodFill(bitmap, new Point(2.0, 2.0), 12.0);
            imageErased = MBimageProcess.floodFill(imageErased, new Point(iwidth - 3, 2.0), 12.0);
            imageErased = MBimageProcess.floodFill(imageErased, new Point(3.0, iheight - 3), 12.0);
            imageErased = MBimageProcess.floodFill(imageErased, new Point(iwidth - 3, iheight - 3), 12.0);
            // First counted bitmap, so it is shown unchanged.
            this.setImageBitmap(imageErased);

            String picturURL;
            String thumbURL;
            // Two JSON layouts are accepted: "orig-URL" with "thumb-URL", or "picture" with
            // "icon".
            if ( _jsonObject.has("orig-URL") ) {
                picturURL = _jsonObject.getString("orig-URL");
                _urlShown = new String(picturURL);
                thumbURL = _jsonObject.getString("thumb-URL");
            } else {
                picturURL = _jsonObject.getString("picture");
                thumbURL = _jsonObject.getString("icon");
            }

            // When picture and thumbnail share a URL, nothing is fetched and the local bitmap
            // stays as the original. Otherwise the fetched picture is expected to arrive as the
            // second counted bitmap.
            if (picturURL.equals(thumbURL)) {
                this.setEditable(true);
                // Stored directly in the holder rather than through setOriginalImage, so the load
                // counter stays at 1.
                m_attributes.setOriginalImage(imageErased);
            } else {
                this.setImageUrl(picturURL, _imageLoader);
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; on a missing key the sticker keeps whatever was already
            // set and no fetch starts.
            e.printStackTrace();
        }
    }

	public StickerNetworkImageView(Context context, JSONObject json) {
		this(context);
        _jsonObject = json;

		RequestQueue _requestQueue = NetworkUtils.getRequestQueue(_context);
		ImageLoader _imageLoader = new ImageLoader(_requestQueue, new BitmapLruCache(_context));
		try {
			// Only the thumbnail is fetched, and the sticker is marked not editable; the thumbnail
			// arrives as the first counted bitmap and is shown unchanged.
			String picturURL = _jsonObject.getString("thumb-URL");
			this.setImageUrl(picturURL, _imageLoader);

            this.setEditable(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public void setImageBitmap(final Bitmap src) {
        // Null bitmaps return before the counter moves, so they never take the slot of the second
        // load.
        if (src == null) {
            return;
        }

        this.loadTimes++;
        if (this.loadTimes == 1 || this.loadTimes > 2) {
            super.setImageBitmap(src);
        } else if (this.loadTimes == 2) {
            // Example: a 800x600 bitmap exceeds 640, so it is squared to 640 on a worker thread; a
            // 500x300 bitmap is squared to 500, its longer side, right away.
            int width = src.getWidth();
            int height = src.getHeight();
            final int max_width = 640;
            if (width > max_width || height > max_width) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap1 = MBimageProcess.squareImage(src, max_width);
                        _editor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // super.setImageBitmap skips the counter; the next call,
                                // setOriginalImage, goes through this override again, finds the
                                // counter at 3 and just displays bitmap1.
                                StickerNetworkImageView.super.setImageBitmap(bitmap1);
                                // src is recycled only after the view has switched to bitmap1, so
                                // the view no longer draws from src.
                                src.recycle();

                                setEditable(true);
                                setOriginalImage(bitmap1);
                            }
                        });
                    }
                }).start();
            } else {
                final Bitmap bitmap1 = MBimageProcess.squareImage(src, width >= height ? width : height);
                super.setImageBitmap(bitmap1);

                this.setEditable(true);
                // This call re-enters setImageBitmap with the counter at 3, which only displays
                // the image again.
                this.setOriginalImage(bitmap1);
            }
        }
    }

    private void loadPhotoInfo(long photoID) {
        RequestQueue queue = NetworkUtils.getRequestQueue(_context);

        // Builds a photo-info request for photoID; the response's "Level1PhotoURL" becomes the new
        // image URL.
        String photoLoadURL = "http://api.photo-sticker.example/Web/WebAPI.php?PerformAction=PhotoGetInfo" + "&PhotoID=" + photoID;
        // Request a JSON response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                photoLoadURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RequestQueue _requestQueue = NetworkUtils.getRequestQueue(_context);
                        ImageLoader _imageLoader;
                        try {
                            _imageLoader = new ImageLoader(_requestQueue, new BitmapLruCache(_context));
                            String imageUrl = response.getString("Level1PhotoURL");
                            // The fetched bitmap passes through setImageBitmap and moves the load
                            // counter like any other load.
                            setImageUrl(imageUrl, _imageLoader);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

	ActivityCamera editor() {
        return _editor;
    }

	public boolean isEditable() {
        return m_attributes.isEditable();
    }

    public void setEditable(boolean value) {
        m_attributes.setEditable(value);
    }
	
	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			showBorder(true);
			_editor.objectModel().setSelectedItem(StickerNetworkImageView.this);
			_editor.switchTopToolBar(false);
			return true;
		}
	};
	
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF newP = new PointF();
	float oldDist = 1f;

	public void showBorder(boolean YesOrNo){
		if (YesOrNo) {
			setBackgroundResource(R.drawable.border);
            // Tells the editor which URL to show for the selected sticker; deselecting clears it
            // with an empty string.
            _editor.showURL(_urlShown);
		} else {
			setBackgroundResource(0);
            _editor.showURL("");
		}
	}

	@Override
	public void setOriginalImage(Bitmap image) {
		m_attributes.setOriginalImage(image);
        setImageBitmap(image);
	}

	@Override
	public Bitmap originalImage() {
		return m_attributes.originalImage();
	}
	
	@Override
	public void imageByFilteringImage(final GPUImageFilter filter) {
		// Always filters the stored original, so filters replace one another instead of stacking.
		final Bitmap bitmap = MBimageProcess.imageByFilteringImage(filter, m_attributes.originalImage());
		_editor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					// Bypasses the load counter so a filtered preview is never treated as a
					// network load.
					StickerNetworkImageView.super.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	@Override
	public Bitmap image(int width) {
		return m_attributes.image(width);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		
		// Returning false when touches are disabled lets the gesture reach the views behind this
		// sticker.
		if (touchEnabled()) {
			boolean handledg = mGestureDetector.onTouchEvent(ev);
			
			// The selected sticker passes touches its gesture detector did not consume
			if (handledg || editor().objectModel().selectedItem() != this) {
				handled = true;
			}
		}
		
		return handled;
	}

    /**
     * Field initializers run before any constructor body, so this holder exists even though the
     * constructors use it first.
     */
    private StickerAttritubes m_attributes = new StickerAttritubes();
	@Override
	public void setOriginalImage() {
        // Rotate and flip call this after replacing the image, so the edited bitmap becomes the
        // filter source.
        m_attributes.setOriginalImage(((BitmapDrawable)getDrawable()).getBitmap());
    }
	
    public void setType(StickerType type) {
        m_attributes.setType(type);
    }

    public StickerType type() {
        return m_attributes.type();
    }
    
    public void setTouchEnabled(Boolean enabled) {
        m_attributes.setTouchEnabled(enabled);
    }
    
    public Boolean touchEnabled() {
        return m_attributes.touchEnabled();
    }

    /**
     * Listener that hands each non-null loaded bitmap to the view's counted setImageBitmap; errors
     * are ignored.
     */
    public static ImageLoader.ImageListener getImageListener(final StickerNetworkImageView view) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate, boolean shouldAnimate) {
                // When shouldAnimate is true this overload does nothing with the bitmap.
                if (response.getBitmap() != null && (!shouldAnimate)) {
                    view.setImageBitmap(response.getBitmap());
                }
            }
        };
    }

}
