/*
 * Robolectric tests of the editor's start with a shadowed camera and the local API server. They
 * check that the preview, bars, drawer and search field come up, and that a failing network check
 * shows its label. They check that a camera that cannot be opened leaves the editor usable without
 * a preview. They also check that the tutorial opens about a second after a first start but not
 * once it has been shown.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;
import host.CameraStandIn;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** E2: the editor's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class ActivityCameraTest {

    @Before
    public void setUp() {
        // Each test begins with the API server running, so the network check succeeds unless a
        // test points the queue elsewhere.
        ApiServer.start();
    }

    private static ActivityCamera start() {
        return Robolectric.buildActivity(ActivityCamera.class).setup().get();
    }

    /**
     * Looks only at the group's direct children for a TextView whose text equals the given text
     * exactly; nested views are not searched.
     */
    private static boolean shows(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startsWithPreviewBarsDrawerAndSearchField() {
        ActivityCamera a = start();
        assertTrue(((CameraStandIn) Shadow.extract(a.camera().mCameraInstance)).isPreviewing());
        assertTrue(a.topBar.isShown());
        assertTrue(a.bottomBar.isShown());
        assertTrue(a.drawer.isShown());
        assertTrue(a.findViewById(R.id.searchField).isShown());
    }

    @Test
    public void showsNoNetworkLabelWhenTheCheckFails() throws Exception {
        // The property is read only when the shared request queue is first built, so a new process
        // is started for it to take effect.
        System.setProperty("taltalia.server", "http://127.0.0.1:1"); // nothing listens there
        TestSupport.newProcess();
        try {
            ActivityCamera a = start();
            TestSupport.waitUntil(() -> shows(a.gpuImageParentFrame, "Network connection is not available"));
        } finally {
            // Restores the server and a fresh queue so later tests are not left pointing at the
            // failing address.
            ApiServer.start();
            TestSupport.newProcess();
        }
    }


    /** A camera that another app holds: opening it fails, as Camera.open does then. */
    @Implements(Camera.class)
    public static class BusyCamera extends CameraStandIn {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void startsWithoutAPreviewWhenTheCameraIsInUse() {
        ActivityController<ActivityCamera> editor = Robolectric.buildActivity(ActivityCamera.class).setup();
        ActivityCamera a = editor.get();
        // With no camera instance, the capture and flash events and a pause and resume must still
        // run without throwing, and no background picture may appear.
        assertNull(a.camera().mCameraInstance);
        assertTrue(a.bottomBar.isShown());
        a.receiveEvent(new QEvent(QEventType.Capture));
        a.receiveEvent(new QEvent(QEventType.FlashLight));
        editor.pause().resume();
        assertNull(a.backgroundImage());
    }

    @Test
    public void opensTheTutorialAboutASecondAfterTheFirstStart() {
        long started = System.currentTimeMillis();
        ActivityCamera a = start();
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The tutorial starts after a delay; 900 ms leaves some margin below the one second the
        // test name describes.
        assertTrue(System.currentTimeMillis() - started >= 900);
        assertEquals(TutorialPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shows(a.gpuImageParentFrame, "Network connection is not available"));
    }

    @Test
    public void opensNoTutorialOnceItWasShown() throws InterruptedException {
        // Creating TutorialPage writes HaveShownPrefs, which is what keeps the editor from opening
        // the tutorial again.
        Robolectric.buildActivity(TutorialPage.class).setup();
        ActivityCamera a = start();
        // Sleeping past the delay and then idling the main looper lets any pending tutorial start
        // run before the check.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
