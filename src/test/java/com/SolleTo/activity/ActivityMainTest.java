/*
 * Robolectric tests of the start screen and the gallery. The camera and gallery buttons must start
 * their activities, and recreating the start screen must add no network dispatcher threads. A
 * picked picture must be decoded and shown.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** E1: ActivityMain's camera and gallery buttons, and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void cameraButtonOpensTheEditorAndGalleryButtonTheGallery() {
        ApiServer.start();
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        a.findViewById(R.id.button_camera).performClick();
        assertEquals(ActivityCamera.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.button_gallery).performClick();
        assertEquals(ActivityGallery.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // created again, as on each rotation: it starts no new network threads
        long threads = TestSupport.volleyDispatchers();
        Robolectric.buildActivity(ActivityMain.class).setup();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(threads, TestSupport.volleyDispatchers());
    }

    @Test
    public void galleryShowsThePickedPicture() {
        ActivityGallery a = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // The gallery asks for a picture in onCreate, so its pick intent is already recorded here.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the PNG bytes under this URI lets openInputStream in onActivityResult read
        // them.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivering the result for the same pick intent gives onActivityResult the matching
        // request code.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.galleryImage)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // A width of 40 and a red centre pixel show that the view holds the registered picture,
        // decoded.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }
}
