/*
 * Implements an on-screen image sticker whose bitmap, type, editable flag and touch flag live in a
 * StickerAttritubes holder, with edits done through MBimageProcess. Rotating or flipping replaces
 * the displayed bitmap and then records it as the original, so later filters start from the edited
 * image. Filtering reads the stored original and posts the result to the UI thread without
 * changing that original. A confirmed single tap selects the sticker in the editor's object model,
 * and touch handling decides whether events stay with this view or reach the views behind it.
 */
package com.SolleTo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.image.MBimageProcess;
import com.taltalia.app.android.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class StickerImageView extends ImageView implements AttritubeInterface {

	/**
	 * Editor activity used for selection, toolbar switching and UI-thread posting; only the
	 * two-argument constructor sets it.
	 */
	private ActivityCamera _editor;

	@Override
	public void rotateImage(int rotation) {
		// Reads the displayed bitmap, so the drawable must be a BitmapDrawable; storing the result
		// as the original makes later filters apply to the rotated image.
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
	
	public StickerImageView(Context context) {
		super(context);
		m_attributes.setType(StickerType.Image);
		// Field initializers run before this body, so mGestureListener and m_attributes are
		// already set even though they are declared further down.
		mGestureDetector = new GestureDetector(context, mGestureListener);
		this.setEditable(true);
	}
	
    public StickerImageView(Context context, ActivityCamera editor) {
        this(context);
        _editor = editor;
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
		// Calls into _editor, so a sticker built with the one-argument constructor must have its
		// editor set before it is tapped.
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			showBorder(true);
			_editor.objectModel().setSelectedItem(StickerImageView.this);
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

	public void showBorder(boolean YesOrNo) {
		if (YesOrNo) {
			setBackgroundResource(R.drawable.border);
		} else {
			// Resource id 0 removes the background, which hides the selection border.
			setBackgroundResource(0);
		}
	}

	@Override
	public void setOriginalImage(Bitmap oriImage) {
		// The bitmap is recorded before it is displayed, so the filter source and the view show
		// the same image.
		m_attributes.setOriginalImage(oriImage);
		setImageBitmap(oriImage);
	}

	@Override
	public Bitmap originalImage() {
		return m_attributes.originalImage();
	}
	
	@Override
	public void imageByFilteringImage(final GPUImageFilter filter) {
		Bitmap oriBitmap = m_attributes.originalImage();
		Bitmap bitmap;
		if (oriBitmap != null) {
			bitmap = MBimageProcess.imageByFilteringImage(filter, oriBitmap);
		} else {
			// With no original recorded yet, the displayed bitmap is passed through
			// MBimageProcess.image with 640 before filtering.
			bitmap = MBimageProcess.imageByFilteringImage(filter, MBimageProcess.image(((BitmapDrawable) getDrawable()).getBitmap(), 640));
		}
		final Bitmap bitmap1 = bitmap;
		// Filtering may run off the UI thread, so the bitmap is handed to the view only inside
		// runOnUiThread.
		_editor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap1 != null) {
					StickerImageView.super.setImageBitmap(bitmap1);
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
		
		// With touches disabled the method returns false, and the whole gesture goes to the views
		// behind this one.
		if (touchEnabled()) {
			boolean handledg = mGestureDetector.onTouchEvent(ev);
			
			// The selected sticker passes touches its gesture detector did not consume
			if (handledg || editor().objectModel().selectedItem() != this) {
				handled = true;
			}
		}
		
		return handled;
	}

    private StickerAttritubes m_attributes = new StickerAttritubes();
	@Override
	public void setOriginalImage() {
        // Records the displayed bitmap as the original; rotate and flip call this right after
        // replacing the image.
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

}
