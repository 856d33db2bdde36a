/*
 * Serves as the image loader's memory cache, keyed by URL, with each entry weighed by its bitmap's
 * bytes.
 */
package com.SolleTo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Bitmap cache for Volley's ImageLoader, sized to an eighth of the app's memory class.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache(Context context) {
		// The memory class is in megabytes, so a 64 MB class gives 64 * 1024 * 1024 / 8 =
		// 8,388,608 bytes.
		super(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counting bytes here matches the byte budget set in the constructor.
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
