/*
 * Opens the system image picker as soon as the activity is created. When a picture comes back, it
 * decodes that picture from its content URI into the galleryImage view.
 */
package com.SolleTo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.taltalia.app.android.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The plainest gallery: picks a picture from the device's gallery and shows it.
 */
public class ActivityGallery extends Activity {

	/**
	 * Request code checked in onActivityResult, so results of any other request are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			// try-with-resources closes the stream even when decoding throws; a read error is only
			// logged and leaves the view as it was.
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				((ImageView) findViewById(R.id.galleryImage)).setImageBitmap(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
