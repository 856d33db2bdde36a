/*
 * Robolectric tests for the editor's filter row, its filter dialog, and the roll menu that brings
 * a gallery picture in as a sticker or a background. Gallery is a content provider registered
 * under the media authority that answers every query and open with one PNG written by
 * galleryHolds, so an ACTION_PICK result URI resolves to a known image. Tests read the GPUImage
 * filter through reflection on private fields, and pass picker and crop results back by hand
 * through the activity shadow. The qualifiers fix a 320 dp wide mdpi screen, which the sizes
 * checked here assume.
 */
package com.SolleTo.activity;

import static com.SolleTo.activity.CaptureTest.start;
import static com.SolleTo.activity.CaptureTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import eu.janmuller.android.simplecropimage.CropImage;

import host.ApiServer;
import host.CameraStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.DesertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageMultipleInputFilter;
import jp.co.cyberagent.android.gpuimage.GreyFilter;
import jp.co.cyberagent.android.gpuimage.IrisFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** E5 filters and the filter dialog; E6 roll: a sticker or a background from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w320dp-h570dp-mdpi")
public class FilterRollTest {

    /** The gallery: answers every content://media URI with one picture file. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared static that every query and open reads regardless of URI; galleryHolds must set
         * it before the editor resolves a picked URI.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // A single DATA row holding the file path, so code that resolves the URI by querying
            // DATA gets the picture file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is asked for, and the URI is ignored.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    @Before
    public void setUp() {
        ApiServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
    }

    /** Puts a picture of that size in the gallery: red, with a blue left half. */
    private static void galleryHolds(int width, int height) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Left half blue, right half red; tests check one pixel on each side to tell how the
        // picture was cropped or padded.
        new Canvas(picture).drawRect(0, 0, width / 2, height, blue);
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // PNG at quality 100 is lossless, so the pixel colours survive exactly.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * getDeclaredField only sees fields declared on c itself, so c must be the declaring class,
     * not a subclass.
     */
    private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The filter on the camera's GPUImage (the renderer stand-in). */
    private static Object cameraFilter(ActivityCamera a) throws ReflectiveOperationException {
        // mGPUImage is private to ActivityCamera and mFilter to GPUImage, hence two reflective
        // hops.
        return field(field(a, ActivityCamera.class, "mGPUImage"), GPUImage.class, "mFilter");
    }

    private static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    @Test
    public void filterButtonShowsTenThumbnailsAndAPickSetsTheFilterOnCameraAndStickers() throws Exception {
        ActivityCamera a = start();
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        a.objectModel().append(red);
        View sticker = a.objectModel().lastObject();
        tap(a.bottomBar.getButtonList().get(3));
        ViewGroup row = (ViewGroup) a.middleBar.findViewById(R.id.hScrollViewContianer);
        StringBuilder titles = new StringBuilder();
        // Stepping by two reads the even children, the titles; the odd children after them are the
        // thumbnails that get tapped.
        for (int i = 0; i < row.getChildCount(); i += 2)
            titles.append(((TextView) row.getChildAt(i)).getText()).append(' ');
        assertEquals("Normal 70s Brick Grey Iris London Tiffany Tech Vetician Washed ", titles.toString());
        // Child 3 is the thumbnail paired with the second title, giving a DesertFilter; the
        // existing sticker's bitmap is replaced once its filtering finishes.
        tap(row.getChildAt(3));
        assertTrue(cameraFilter(a) instanceof DesertFilter);
        TestSupport.waitUntil(() -> shown(sticker) != red);
        tap(row.getChildAt(5));
        Object brick = cameraFilter(a);
        // Child 17 pairs with title 8, Vetician: a new filter object replaces the Brick one, and
        // its third input map equals the Vetician map resource.
        pick(row, 17);
        assertNotSame(brick, cameraFilter(a));
        assertTrue(map(cameraFilter(a), "mBitmap3").sameAs(decode(R.drawable.filter_map_vetician)));
        // Child 13 pairs with title 6, Tiffany: an IrisFilter whose first map equals the Tiffany
        // resource.
        pick(row, 13);
        assertTrue(cameraFilter(a) instanceof IrisFilter);
        assertTrue(map(cameraFilter(a), "mBitmap").sameAs(decode(R.drawable.filter_map_tiffany)));
    }

    /** Scrolls the filter row to the thumbnail, as a swipe does, and taps it. */
    private static void pick(ViewGroup row, int child) {
        ((View) row.getParent()).scrollTo(row.getChildAt(child).getLeft(), 0);
        // Tapped only after scrolling, so the thumbnail sits inside the scroll view's visible
        // area.
        tap(row.getChildAt(child));
    }

    /** One of a filter's extra inputs, the maps its shader samples. */
    private static Bitmap map(Object filter, String input) throws ReflectiveOperationException {
        // The input fields are declared on GPUImageMultipleInputFilter, so the lookup uses that
        // class whatever subclass the filter is.
        return (Bitmap) field(filter, GPUImageMultipleInputFilter.class, input);
    }

    private static Bitmap decode(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
    }

    @Test
    public void captureAfterAFilterPickShowsThePictureThroughTheFilter() {
        ActivityCamera a = start();
        tap(a.bottomBar.getButtonList().get(3));
        tap(((ViewGroup) a.middleBar.findViewById(R.id.hScrollViewContianer)).getChildAt(3));
        tap(a.bottomBar.btnCamera);
        // With a DesertFilter picked, the captured background must still be a live bitmap, 480
        // wide.
        assertFalse(a.backgroundImage().isRecycled());
        assertEquals(480, a.backgroundImage().getWidth());
    }

    @Test
    public void filterDialogListsTheFiltersAndAppliesTheChosenOne() throws Exception {
        ActivityCamera a = start();
        View button = a.findViewById(R.id.button_choose_filter);
        int[] at = new int[2], bar = new int[2];
        button.getLocationInWindow(at);
        a.topBar.getLocationInWindow(bar);
        // The button must be shown, with its top at or below the top bar's bottom edge in window
        // coordinates, so the bar does not cover it.
        assertTrue(button.isShown() && at[1] >= bar[1] + a.topBar.getHeight());
        tap(button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog lists twelve entries, and item 3 sets a GreyFilter on the camera.
        assertEquals(12, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(3);
        assertTrue(cameraFilter(a) instanceof GreyFilter);
    }

    @Test
    public void rollOffersStickerBackgroundAndHideWhichClosesIt() {
        ActivityCamera a = start();
        // Bottom-bar button 1 opens the roll popup; btnView is the entry that hides it again.
        tap(a.bottomBar.getButtonList().get(1));
        assertTrue(a.popupMenuView.isShown());
        assertEquals("Sticker", ((TextView) a.findViewById(R.id.btnSticker)).getText().toString());
        assertEquals("Background", ((TextView) a.findViewById(R.id.btnBackground)).getText().toString());
        tap(a.findViewById(R.id.btnView));
        assertFalse(a.popupMenuView.isShown());
    }

    @Test
    public void rollStickerAddsTheGalleryPictureSquaredAsASticker() throws IOException {
        // A 200 by 100 picture, twice as wide as it is tall.
        galleryHolds(200, 100);
        ActivityCamera a = start();
        tap(a.bottomBar.getButtonList().get(1));
        tap(a.findViewById(R.id.btnSticker));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with PICKED makes the editor load the picture through Gallery.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Bitmap sticker = shown(a.objectModel().lastObject());
        // The sticker is a 320 square: the 2:1 picture scaled to 320 by 160 and centred vertically
        // covers rows 80 to 240, so (160, 20) stays transparent while row 160 is blue at x 80 and
        // red at x 240.
        assertEquals(320, sticker.getWidth());
        assertEquals(320, sticker.getHeight());
        assertEquals(Color.BLUE, sticker.getPixel(80, 160));
        assertEquals(Color.RED, sticker.getPixel(240, 160));
        assertEquals(Color.TRANSPARENT, sticker.getPixel(160, 20));
    }

    @Test
    public void rollBackgroundCropsTheGalleryPictureSquareAndShowsIt() throws IOException {
        galleryHolds(400, 200);
        ActivityCamera a = start();
        tap(a.bottomBar.getButtonList().get(1));
        tap(a.findViewById(R.id.btnBackground));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        // The crop request appears asynchronously after the pick result, hence the wait.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // Only create() runs; the test relies on CropImage having set its result by then, and
        // forwards that result to the editor.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).create().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
        Bitmap bg = shown(a.findViewById(R.id.bgView));
        // Cropping the 400 by 200 picture square and centred keeps source columns 100 to 300, so
        // crop x 50 (source 150) is blue and crop x 150 (source 250) is red; the thresholds allow
        // for resampling.
        assertEquals(200, bg.getWidth());
        assertEquals(200, bg.getHeight());
        assertTrue(Color.blue(bg.getPixel(50, 100)) > 200);
        assertTrue(Color.red(bg.getPixel(150, 100)) > 200);
        assertTrue(a.findViewById(R.id.btnRecapture).isShown());
    }

    @Test
    public void aPictureLargerThan640IsScaledDownOnLoad() throws IOException {
        galleryHolds(1280, 960);
        ActivityCamera a = start();
        Bitmap loaded = a.imageBitmapFromIntent(new Intent().setData(PICKED));
        // 1280 by 960 halves to 640 wide, and the height scales by the same factor to 480.
        assertEquals(640, loaded.getWidth());
        assertEquals(480, loaded.getHeight());
    }
}
