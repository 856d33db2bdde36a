/*
 * Robolectric tests of stickers on the editor canvas: adding through the drawer event, selecting
 * by tap, Top, Delete, dragging, pinching and turning, the five-sticker cap, flood fill on icons,
 * filtering, and a squared image load. Stickers enter through add, which sends an AddStampTap
 * event carrying a preset icon bitmap and then idles so the view is attached. send builds
 * multi-pointer MotionEvents and keeps downTime from the last ACTION_DOWN so every event of one
 * gesture shares it; tap and turn compose gestures from send. Most taps land at the screen-width
 * midpoint, where the tests expect an added sticker to be hit.
 */
package com.SolleTo.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.image.MBimageProcess;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.android.volley.toolbox.ImageLoader;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;
import host.CameraStandIn;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E10: stickers on the canvas (select, Top, Delete, deselect, drag, pinch, rotate, at most five). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class StickerHandlingTest {

    private static final String WEB = ApiServer.IMG + "web/7.png";

    private ApiServer server;
    private ActivityCamera editor;
    /**
     * Set on each ACTION_DOWN and reused by every later event until the next down.
     */
    private long downTime;

    @Before
    public void startEditor() {
        server = ApiServer.start();
        server.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
        editor = Robolectric.buildActivity(ActivityCamera.class).setup().get();
    }

    /** A disc on a white ground, as a drawer icon looks. */
    private static Bitmap icon() {
        // A 64 px white square with a red disc of radius 24 at the centre; the white ground is
        // what flood fill clears.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        new Canvas(b).drawCircle(32, 32, 24, p);
        return b;
    }

    /** The event a drawer tap sends; the same URL for icon and picture, so nothing is fetched. */
    private View add(String json) throws Exception {
        QEventWithParameters e = new QEventWithParameters(editor, QEventType.AddStampTap, new JSONObject(json));
        e.setBitmap(icon());
        editor.receiveEvent(e);
        // 50 ms of main-looper time lets the work the event posts add the view before lastObject
        // is read.
        idle(50);
        return editor.objectModel().lastObject();
    }

    private View addWithId(int id) throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's lenient parser accepts.
        return add("{id:" + id + ", icon:'" + WEB + "', picture:'" + WEB + "'}");
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch event on the canvas with one pointer per (x, y) pair. */
    private void send(int action, float... xy) {
        send(editor.gpuImageParentFrame, action, xy);
    }

    /** A touch event on v with one pointer per (x, y) pair. */
    private void send(View v, int action, float... xy) {
        // The pointer count is half the coordinate count; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Only a down resets downTime, so move, pointer-down and up events carry the gesture's
        // start time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Precision 1 on both axes and the touchscreen source, with all other flags zero.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void tap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
        // Idling 400 ms after the up lets work the tap posts to the main looper run before
        // assertions.
        idle(400);
    }

    private static void press(View button) {
        // A down and an up at the same instant at (1, 1) in the button's own coordinates.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private String urlShown() {
        for (int i = 0; i < editor.gpuImageParentFrame.getChildCount(); i++) {
            // An exact class match picks the plain TextView that shows the selected sticker's URL,
            // skipping subclasses; null is returned when there is none.
            if (editor.gpuImageParentFrame.getChildAt(i).getClass() == TextView.class) {
                return ((TextView) editor.gpuImageParentFrame.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aTapSelectsTopBringsToFrontDeleteRemovesAndATapOnTheCanvasDeselects() throws Exception {
        int mid = editor.screenWidth / 2;
        // Added with thumb-URL and orig-URL keys instead of id, icon and picture; selecting it
        // shows its URL and submits one result to the server.
        View web = add("{'thumb-URL':'" + WEB + "', 'orig-URL':'" + WEB + "'}");
        tap(mid, mid);
        assertSame(web, editor.objectModel().selectedItem());
        assertNotNull(web.getBackground());
        assertTrue(editor.rightBar.btnTop.isShown() && editor.rightBar.btnDelete.isShown());
        assertEquals(WEB, urlShown());
        TestSupport.waitUntil(() -> server.submittedResults().size() == 1);

        // A tap at (10, 10) misses the sticker, so it clears the selection, the highlight and the
        // URL text, and the top bar returns.
        tap(10, 10);
        assertNull(editor.objectModel().selectedItem());
        assertNull(web.getBackground());
        assertTrue(editor.topBar.isShown());
        assertEquals("", urlShown());

        // Reselects web before other is added; Top must then put web above other in the frame's
        // child order, and Delete removes web, leaving other last.
        tap(mid, mid);
        View other = addWithId(3);
        press(editor.rightBar.btnTop);
        assertTrue(editor.gpuImageParentFrame.indexOfChild(web) > editor.gpuImageParentFrame.indexOfChild(other));
        press(editor.rightBar.btnDelete);
        assertNull(web.getParent());
        assertSame(other, editor.objectModel().lastObject());
        assertTrue(editor.topBar.isShown());
    }

    @Test
    public void dragPinchAndTurnMoveScaleAndRotateTheSelectedSticker() throws Exception {
        int mid = editor.screenWidth / 2;
        View sticker = addWithId(1);
        // Position before the drag; a drag of +40, +20 must move the sticker by exactly that.
        float x = sticker.getX(), y = sticker.getY();
        tap(mid, mid);

        send(MotionEvent.ACTION_DOWN, mid, mid);
        // Four moves in steps of (10, 5) end at (+40, +20) from the down point.
        for (int i = 1; i <= 4; i++) {
            send(MotionEvent.ACTION_MOVE, mid + 10 * i, mid + 5 * i);
        }
        send(MotionEvent.ACTION_UP, mid + 40, mid + 20);
        assertEquals(x + 40, sticker.getX(), 0.5);
        assertEquals(y + 20, sticker.getY(), 0.5);

        // Two fingers turn a quarter counter-clockwise about a fixed point while spreading apart.
        send(MotionEvent.ACTION_DOWN, mid - 50, mid);
        // The second pointer, index 1, goes down 100 px to the right of the first, on a horizontal
        // line through mid.
        send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, mid - 50, mid, mid + 50, mid);
        for (int i = 1; i <= 10; i++) {
            // At step i the pointers sit at angle 9i degrees and radius 50 + 10i, mirrored about
            // (mid, mid); at step 10, a = 90 degrees and r = 150, so they end vertical and 300 px
            // apart, three times the start.
            double a = Math.PI / 2 * i / 10, r = 50 + 10 * i;
            float dx = (float) (r * Math.cos(a)), dy = (float) (r * Math.sin(a));
            send(MotionEvent.ACTION_MOVE, mid - dx, mid + dy, mid + dx, mid - dy);
        }
        send(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, mid, mid + 150, mid, mid - 150);
        send(MotionEvent.ACTION_UP, mid, mid + 150);
        // A counter-clockwise turn on screen is a negative View rotation; the threefold spread
        // gives a scale above 1.5, equal on both axes, and x stays where the drag left it.
        assertEquals(-90, sticker.getRotation(), 0.5);
        assertTrue(sticker.getScaleX() > 1.5);
        assertEquals(sticker.getScaleX(), sticker.getScaleY(), 0);
        assertEquals(x + 40, sticker.getX(), 0.5);
    }

    /** Two fingers on v turn deg counter-clockwise about (c, c) while spreading from 100 to 100 + 2 * grow px. */
    private void turn(View v, float c, double deg, float grow) {
        // i runs from -1 to 12: -1 is the first finger's down, 0 the second's down, 1 to 10 the
        // moves, 11 the second's up and 12 the first's up; step clamps to 0..10, so the ends reuse
        // the start and final positions.
        for (int i = -1; i <= 12; i++) {
            int step = Math.max(0, Math.min(i, 10));
            // With grow 100, the radius goes from 50 to 150, so the fingers spread from 100 to 300
            // px apart.
            double a = Math.toRadians(deg) * step / 10, r = 50 + grow * step / 10;
            float dx = (float) (r * Math.cos(a)), dy = (float) (r * Math.sin(a));
            if (i == -1 || i == 12) {
                send(v, i == -1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, c - dx, c + dy);
            } else {
                send(v, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                        : i == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                        : MotionEvent.ACTION_MOVE, c - dx, c + dy, c + dx, c - dy);
            }
        }
    }

    @Test
    public void aSecondStickerTurnsAndScalesFromItsOwnAngleAndSize() throws Exception {
        int mid = editor.screenWidth / 2;
        View first = addWithId(1);
        tap(mid, mid);
        turn(editor.gpuImageParentFrame, mid, 90, 100);
        assertEquals(-90, first.getRotation(), 0.5);
        float scale = first.getScaleX();
        assertTrue(scale > 1.5);

        View second = addWithId(2);
        tap(mid, mid);
        assertSame(second, editor.objectModel().selectedItem());
        // A 30 degree turn with the spread going from 100 to 220 px; the second sticker starts
        // from its own 0 degrees and scale 1, so it ends at -30 with a scale above 1 but below the
        // first's.
        turn(editor.gpuImageParentFrame, mid, 30, 60);
        assertEquals(-30, second.getRotation(), 0.5);
        assertTrue(second.getScaleX() > 1 && second.getScaleX() < scale);

        // a GestureView turns the selected sticker from its own angle too
        editor.objectModel().setSelectedItem(first);
        // An anonymous GestureView bound to the same object model; a 30 degree turn with no spread
        // adds to first's -90, giving -120.
        turn(new com.SolleTo.ui.GestureView(editor) {{ setObjectModel(editor.objectModel()); }}, mid, 30, 0);
        assertEquals(-120, first.getRotation(), 0.5);
    }

    @Test
    public void theSixthStickerIsNotAdded() throws Exception {
        // Six adds in a row; the sixth must be refused, leaving five sticker views in the frame.
        for (int i = 1; i <= 6; i++) {
            addWithId(i);
        }
        int stickers = 0;
        for (int i = 0; i < editor.gpuImageParentFrame.getChildCount(); i++) {
            stickers += editor.gpuImageParentFrame.getChildAt(i) instanceof StickerNetworkImageView ? 1 : 0;
        }
        assertEquals(5, stickers);
    }

    @Test
    public void floodFillOnATransparentPixelChangesNothing() {
        // Loads OpenCV's native library before floodFill runs.
        OpenCVLoader.initDebug();
        Bitmap clear = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        clear.setPixel(8, 8, Color.BLUE);
        // The seed (2, 2) is transparent, so floodFill returns the very same bitmap object.
        assertSame(clear, MBimageProcess.floodFill(clear, new Point(2, 2), 12.0));
    }

    @Test
    public void floodFillOnAUniformColourClearsJustThatRegion() {
        OpenCVLoader.initDebug();
        // Seeding on the white ground with tolerance 12 clears the white connected to it, far
        // corners included, while the red disc stays red at its centre and at y 10, just inside
        // its top edge at y 8.
        Bitmap filled = MBimageProcess.floodFill(icon(), new Point(2, 2), 12.0);
        assertEquals(Color.TRANSPARENT, filled.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, filled.getPixel(63, 63));
        assertEquals(Color.RED, filled.getPixel(32, 32));
        assertEquals(Color.RED, filled.getPixel(32, 10));
    }

    @Test
    public void removingAStickerBeforeTheSelectedOneKeepsTheSelection() throws Exception {
        View first = addWithId(1), second = addWithId(2);
        editor.objectModel().setSelectedItem(second);
        // Removing a view that comes before the selected one must leave the selection on the same
        // view.
        editor.objectModel().remove(first);
        assertSame(second, editor.objectModel().selectedItem());
    }

    @Test
    public void aStickerWhosePictureIsItsIconFiltersFromItsOwnImage() throws Exception {
        View sticker = addWithId(1);
        Bitmap before = bitmap(sticker);
        ((AttritubeInterface) sticker).imageByFilteringImage(new GPUImageFilter());
        // A 50 ms idle lets the filtered result reach the view; with the identity filter, it is a
        // new bitmap object with identical pixels.
        idle(50);
        assertNotSame(before, bitmap(sticker));
        assertTrue(before.sameAs(bitmap(sticker)));
    }

    @Test
    public void aFilterReachesEveryStickerWhileTopMovesOne() throws Exception {
        // reading fires once slow's originalImage is entered during filtering; moved holds that
        // read until Top has run, so filtering and reordering overlap.
        final CountDownLatch reading = new CountDownLatch(1), moved = new CountDownLatch(1);
        StickerImageView slow = new StickerImageView(editor, editor) {
            @Override
            public Bitmap originalImage() {
                reading.countDown();
                try {
                    moved.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.originalImage();
            }
        };
        slow.setImageBitmap(icon());
        editor.objectModel().append(slow);
        final View last = addWithId(1);
        final Bitmap before = bitmap(last);
        // slow is selected, and Top is sent while its filter read is blocked; Top must still move
        // slow to the end of the model.
        editor.objectModel().setSelectedItem(slow);
        editor.objectModel().imageByFilteringImage(new GPUImageFilter());
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        editor.receiveEvent(new QEvent(QEventType.TopStamp));
        idle(50);
        assertSame(slow, editor.objectModel().lastObject());
        moved.countDown();
        // Releasing the read lets filtering go on; last must still receive a new bitmap, so the
        // pass reaches every sticker despite the reorder.
        TestSupport.waitUntil(() -> bitmap(last) != before);
    }

    @Test
    public void aSquaringLoadSetBeforeLayoutShowsTheImageSquared() {
        final Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // The cache always returns a 300 by 100 bitmap, so the loader answers from its cache
        // instead of fetching.
        ImageLoader loader = new ImageLoader(NetworkUtils.getRequestQueue(editor), new ImageLoader.ImageCache() {
            public Bitmap getBitmap(String url) {
                return wide;
            }

            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
        NetworkImageViewBackup view = new NetworkImageViewBackup(editor);
        // The URL and loader are set while the view has no size and no parent; adding it at 50 by
        // 50 lays it out afterwards.
        view.setImageUrl(WEB, loader, ImageLoader.getImageListener(view, 0, 0));
        editor.gpuImageParentFrame.addView(view, 50, 50);
        idle(50);
        // The 300 by 100 image is shown squared to 300 by 300, matching its longer side.
        assertEquals(300, bitmap(view).getWidth());
        assertEquals(300, bitmap(view).getHeight());
    }
}
