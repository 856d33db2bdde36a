/*
 * Robolectric tests of capture and what follows, on a 320x570 dp screen with the shadowed camera
 * and the API server. Capture turns the picture into a square background and swaps the bars. The
 * timer counts down and can be cancelled or held by a pause. Flash and camera switch change the
 * live camera. Next saves a 320-pixel composite that can be shared or replaced by recapturing.
 * Taps go through the root view as real touches, so a hidden or covered view is not hit.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;
import host.CameraStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * E4 capture, timer, flash, camera switch; E12 next (compose, save), share, recapture. On a long
 * screen (height/width >= 1.75) the collapsed drawer leaves the middle bar's buttons free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w320dp-h570dp-mdpi")
public class CaptureTest {

    @Before
    public void setUp() {
        ApiServer.start();
        // The tutorial was seen: it does not open over the editor.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
    }

    @After
    public void tearDown() {
        // Clears the picture file that some tests set, so it does not carry into later tests.
        System.clearProperty("taltalia.camera.picture");
    }

    static ActivityCamera start() {
        // visible() attaches the window, so views have sizes and positions that tap can aim at.
        return Robolectric.buildActivity(ActivityCamera.class).setup().visible().get();
    }

    static void idle(long ms) {
        // Runs the main-looper tasks due within ms and advances its clock, so countdowns and
        // delays can be stepped through without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on the middle of the view, through the window. */
    static void tap(View v) {
        // Idling before and after lets posted layout work and the work the tap itself posts run.
        idle(50);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates; for example, a 100x40 view at (10,500)
        // is tapped at (60,520).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        // A DOWN at time 0 and an UP at 10 ms with no movement counts as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** The timer button's label: the top bar's labels follow its ten buttons, the timer's is the 7th. */
    private static String timerLabel(ActivityCamera a) {
        // The ten buttons take indexes 0 to 9 and the labels start at 10, so the 7th label is 10 +
        // 6 = 16.
        return ((TextView) a.topBar.getChildAt(16)).getText().toString();
    }

    private static Camera.Parameters camera(ActivityCamera a) {
        // Reads the current parameters of the camera the editor holds now.
        return a.camera().mCameraInstance.getParameters();
    }

    @Test
    public void captureMakesThePictureTheSquareBackgroundAndSwitchesTheBars() {
        ActivityCamera a = start();
        tap(a.bottomBar.btnCamera);
        Bitmap bg = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bgView)).getDrawable()).getBitmap();
        // the stand-in's 640x480 picture cut to its top-left square
        assertEquals(480, bg.getWidth());
        assertEquals(480, bg.getHeight());
        // Pixel (320,240) lies inside the 480 square; near allows for colour shifts from filtering
        // and compression.
        assertTrue(near(Color.rgb(255, 200, 0), bg.getPixel(320, 240)));
        assertTrue(a.findViewById(R.id.btnRecapture).isShown());
        assertTrue(a.bottomBar.btnNext.isShown());
        assertTrue(a.middleBar.isShown());
    }

    @Test
    public void captureWithNoFilterKeepsThePicturesPixels() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(10, 20, Color.RED);
        picture.setPixel(299, 299, Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("taltalia.camera.picture", file.getPath());
        ActivityCamera a = start();
        tap(a.bottomBar.btnCamera);
        // The picture is 400x300, so its square is the top-left 300x300. sameAs needs every pixel
        // equal, so the red and green marks at (10,20) and (299,299) must survive unchanged.
        assertTrue(a.backgroundImage().sameAs(Bitmap.createBitmap(picture, 0, 0, 300, 300)));
    }

    @Test
    public void timedCaptureCountsDownOnTheCaptureButtonThenCaptures() {
        ActivityCamera a = start();
        // One tap moves the timer from Off to 5 seconds.
        tap(a.findViewById(R.id.btnTimer));
        tap(a.bottomBar.btnCamera);
        assertTrue(a.countDownOverLayout.isShown());
        // Right after the capture tap the cancel button reads 4, then 3, 2 and 1 at one-second
        // steps. No picture exists until the last second has passed.
        for (String count : new String[] {"4", "3", "2", "1"}) {
            assertEquals(count, a.cancelCaptureButton.getText().toString());
            assertNull(a.backgroundImage());
            idle(1000);
        }
        assertNotNull(a.backgroundImage());
        assertFalse(a.countDownOverLayout.isShown());
        // A finished timed capture sets the timer back to Off.
        assertEquals("Off", timerLabel(a));
    }

    @Test
    public void timerCyclesOffFiveTenFifteenOff() {
        ActivityCamera a = start();
        StringBuilder labels = new StringBuilder(timerLabel(a));
        for (int i = 0; i < 4; i++) {
            tap(a.findViewById(R.id.btnTimer));
            labels.append(' ').append(timerLabel(a));
        }
        // Four taps walk Off, 5, 10, 15 and wrap back to Off.
        assertEquals("Off 5 10 15 Off", labels.toString());
    }

    @Test
    public void pressingTheCaptureButtonDuringTheCountCancelsIt() {
        ActivityCamera a = start();
        tap(a.findViewById(R.id.btnTimer));
        tap(a.bottomBar.btnCamera);
        idle(1000);
        tap(a.cancelCaptureButton);
        assertFalse(a.countDownOverLayout.isShown());
        // Cancelling keeps the chosen timer, unlike a finished count, which resets it to Off.
        assertEquals("5", timerLabel(a));
        // Six seconds is past the full five-second count, so any capture still pending would have
        // happened by now.
        idle(6000);
        assertNull(a.backgroundImage());
    }

    @Test
    public void aCountCancelledAndStartedAgainCountsOnceASecondAndCapturesOnce() {
        ActivityCamera a = start();
        tap(a.findViewById(R.id.btnTimer));
        tap(a.bottomBar.btnCamera);
        // Cancelling half a second in checks that the cancelled count's ticks do not carry into
        // the new one, which must still step once a second and capture once.
        idle(500);
        tap(a.cancelCaptureButton);
        tap(a.bottomBar.btnCamera);
        for (String count : new String[] {"4", "3", "2", "1"}) {
            assertEquals(count, a.cancelCaptureButton.getText().toString());
            idle(1000);
        }
        assertEquals(480, a.backgroundImage().getWidth()); // a capture, not the 320-px composite
    }

    @Test
    public void leavingDuringTheCountHoldsItAndComingBackFinishesIt() {
        ActivityController<ActivityCamera> editor = Robolectric.buildActivity(ActivityCamera.class).setup().visible();
        ActivityCamera a = editor.get();
        tap(a.findViewById(R.id.btnTimer));
        tap(a.bottomBar.btnCamera);
        // Pausing holds the count: six seconds idle while paused takes no picture, and the rest of
        // the count finishes within five seconds of resuming.
        editor.pause();
        idle(6000);
        assertNull(a.backgroundImage());
        editor.resume();
        idle(5000);
        assertNotNull(a.backgroundImage());
    }

    @Test
    public void aPictureThatCannotBeSavedLeavesTheCameraLive() throws Exception {
        // a file where the pictures' folder should be: no picture can be written into it
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "MyCameraApp")).close();
        // With a file in place of the pictures' folder the save fails, and the editor must stay on
        // the live camera with no background.
        ActivityCamera a = start();
        tap(a.bottomBar.btnCamera);
        assertNull(a.backgroundImage());
    }

    @Test
    public void flashTurnsTheBackCamerasFlashOnAndOffAndSwapsItsIcon() {
        ActivityCamera a = start();
        View flash = a.findViewById(R.id.btnFlashlight);
        tap(flash);
        // The first tap sets FLASH_MODE_ON and the lit icon; the second sets FLASH_MODE_OFF and
        // the plain icon.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(a).getFlashMode());
        assertEquals(R.drawable.topbarflashlighton_btn, shadowOf(flash.getBackground()).getCreatedFromResId());
        tap(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(a).getFlashMode());
        assertEquals(R.drawable.topbarflashlight_btn, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void flashOnABackCameraWithoutAFlashChangesNothing() {
        ActivityCamera a = start();
        Camera.Parameters p = camera(a);
        ((org.robolectric.shadows.ShadowCamera.ShadowParameters) Shadow.extract(p)).setSupportedFlashModes();
        // Clearing the supported flash modes and writing them back leaves a camera with no flash,
        // so a tap must leave the mode null and the icon plain.
        a.camera().mCameraInstance.setParameters(p);
        View flash = a.findViewById(R.id.btnFlashlight);
        tap(flash);
        assertNull(camera(a).getFlashMode());
        assertEquals(R.drawable.topbarflashlight_btn, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void cameraSwitchMovesToTheOtherCameraAndBack() {
        ActivityCamera a = start();
        Camera back = a.camera().mCameraInstance;
        tap(a.findViewById(R.id.btnCameraSwitch));
        // A switch from direction 0 gives direction 1, with a newly opened camera object that is
        // already previewing.
        assertEquals(1, a.camera().cameraDirection());
        assertNotSame(back, a.camera().mCameraInstance);
        assertTrue(((CameraStandIn) Shadow.extract(a.camera().mCameraInstance)).isPreviewing());
        tap(a.findViewById(R.id.btnCameraSwitch));
        assertEquals(0, a.camera().cameraDirection());
    }

    /** Captures, adds a red sticker and presses Next; answers the saved file. */
    static File next(ActivityCamera a) {
        tap(a.bottomBar.btnCamera);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        a.objectModel().append(red);
        // Resetting the scanner shadow clears earlier paths, so the first path seen after Next is
        // this save.
        ShadowMediaScannerConnection.reset();
        tap(a.bottomBar.btnNext);
        // Waits until a path is reported to the media scanner, which marks the save as finished.
        TestSupport.waitUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        return new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    }

    private static boolean near(int expected, int actual) {
        // Each channel may differ by less than 20; for example, rgb(70,130,180) accepts
        // rgb(89,111,161) but not rgb(90,130,180).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 20
                && Math.abs(Color.green(expected) - Color.green(actual)) < 20
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 20;
    }

    @Test
    public void nextSavesTheBackgroundStickersAndWatermarkAsOneSquareJpeg() {
        ActivityCamera a = start();
        File saved = next(a);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Wikimagic"), saved.getParentFile());
        Bitmap composite = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, composite.getWidth());
        assertEquals(320, composite.getHeight());
        assertTrue(near(Color.rgb(70, 130, 180), composite.getPixel(20, 20))); // background
        assertTrue(near(Color.RED, composite.getPixel(160, 160))); // sticker
        // The watermark halves the background colour: (70,130,180) / 2 = (35,65,90).
        assertTrue(near(Color.rgb(35, 65, 90), composite.getPixel(316, 316))); // half-black watermark
        assertTrue(a.bottomBar.btnCamera.isShown()); // recapture
        assertTrue(a.middleBar.isShown()); // share
    }

    @Test
    public void shareSendsTheSavedPicture() {
        ActivityCamera a = start();
        File saved = next(a);
        ViewGroup row = (ViewGroup) a.middleBar.findViewById(R.id.hScrollViewContianer);
        // The share button is the second child of the middle bar's row.
        tap(row.getChildAt(1));
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The sent stream must be the file URI of the saved picture.
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void recaptureReturnsToTheLiveCamera() {
        ActivityCamera a = start();
        next(a);
        tap(a.bottomBar.btnCamera);
        // Recapture clears the background view and brings back the top bar's flash button.
        assertNull(((ImageView) a.findViewById(R.id.bgView)).getDrawable());
        assertTrue(a.findViewById(R.id.btnFlashlight).isShown());
        tap(a.bottomBar.btnCamera);
        assertEquals(480, a.backgroundImage().getWidth()); // a new picture, not the 320-px composite
    }
}
