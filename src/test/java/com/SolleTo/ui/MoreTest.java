/*
 * Robolectric tests of the More panel (clear all, drawing, text, about), plus the helpers
 * EditToolsTest also uses. start() prepares the server and preferences, builds the activity and
 * idles. Every gesture goes through touch(), which idles the main looper afterwards so posted taps
 * and layout settle. tap() aims at a view's window centre, and top(), middle(), bottom() and
 * more() resolve a bar button and tap it. addSticker() feeds a generated bitmap through the
 * activity's AddStampTap event, and bitmap()/count() inspect the result.
 */
package com.SolleTo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.activity.TutorialPage;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.SolleTo.sticker.FingerDrawView;
import com.SolleTo.sticker.StickerImageView;
import com.SolleTo.sticker.StickerType;
import com.taltalia.app.android.R;

import host.ApiServer;
import host.CameraStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E11: More (clear all, draw, text, about); its helpers serve EditToolsTest too. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp")
public class MoreTest {

    /**
     * Index 2 of the seven-colour rows. The draw test and the text test both pick it.
     */
    static final int GREEN = -12684544; // the third of the seven colours

    /** The editor on a phone-sized screen, past its first start (no tutorial). */
    static ActivityCamera start() {
        // Started before each activity; addSticker builds its URLs from ApiServer.IMG.
        ApiServer.start();
        // Marks the first start as done, so the editor opens without the tutorial.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
        ActivityCamera a = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Runs layout so views have sizes and window positions before tap() measures them.
        idle();
        return a;
    }

    /** Runs the main looper 350 ms on: layout, and a tap's confirmation (double-tap timeout). */
    static void idle() {
        // 350 ms covers the double-tap timeout, so a single tap is confirmed before the test reads
        // the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    /** A finger sent to v: down at the first point, moving through the others, up at the last. */
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Needs at least one x,y pair; an odd trailing value is ignored.
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            // Clamping makes the extra last step reuse the final point. Two points give DOWN p0,
            // MOVE p1, UP p1, and one point gives DOWN then UP at the same place.
            int k = Math.min(i, n - 1) * 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are spaced 20 ms apart from one down time, so they read as a single gesture.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, xy[k], xy[k + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** A tap on target's centre, sent to the window: whatever lies on top there gets it. */
    static void tap(View target) {
        int[] t = new int[2];
        target.getLocationInWindow(t);
        // Sent to the root view, so any overlay covering the target receives the tap instead, as a
        // real finger would.
        touch(target.getRootView(), t[0] + target.getWidth() / 2f, t[1] + target.getHeight() / 2f);
    }

    static void top(ActivityCamera a, int id) {
        tap(a.topBar.findViewById(id));
    }

    /** The buttons of a middle bar row (R.id.hScrollViewContianer or ...2). */
    static List<ButtonCustom> row(ActivityCamera a, int id) {
        ViewGroup g = (ViewGroup) a.middleBar.findViewById(id);
        List<ButtonCustom> r = new ArrayList<ButtonCustom>();
        // Only ButtonCustom children count, so other views in the row do not shift the indexes
        // middle() uses.
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ButtonCustom) {
                r.add((ButtonCustom) g.getChildAt(i));
            }
        }
        return r;
    }

    static void middle(ActivityCamera a, int id, int i) {
        tap(row(a, id).get(i));
    }

    /** More as a user opens it: a long press on Filter shows the hidden More button; tap it. */
    static void more(ActivityCamera a) {
        // The fourth bottom button (Filter) reveals the hidden panel on a long press; its first
        // child is More.
        a.bottomBar.getButtonList().get(3).performLongClick();
        idle();
        tap(a.bottomBar.hiddenPanel.getChildAt(0));
    }

    /** A 100 px white picture with a red square at 20..60: the drawer's sticker event adds it. */
    static ImageView addSticker(ActivityCamera a) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Columns and rows 20..59, a 40 px square and 1600 red pixels.
        for (int x = 20; x < 60; x++) {
            for (int y = 20; y < 60; y++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        String url = ApiServer.IMG + "sticker/1.png";
        // The JSON carries id, icon and picture as the drawer's event does, and the bitmap travels
        // on the event itself.
        QEventWithParameters e = new QEventWithParameters(a, QEventType.AddStampTap,
                new JSONObject().put("id", 1).put("icon", url).put("picture", url));
        e.setBitmap(b);
        a.receiveEvent(e);
        idle();
        // Returns the model's last object, which is the sticker this event just added.
        return (ImageView) a.objectModel().lastObject();
    }

    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static int count(Bitmap b, int colour) {
        int n = 0;
        // Scans every pixel with exact colour equality.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void clearAllRemovesEverySticker() throws Exception {
        ActivityCamera a = start();
        View s1 = addSticker(a), s2 = addSticker(a);
        more(a);
        // More's row: 0 clear all, 1 draw, 2 text, 3 about.
        assertEquals(4, row(a, R.id.hScrollViewContianer).size());
        middle(a, R.id.hScrollViewContianer, 0);
        assertNull(a.objectModel().lastObject());
        assertNull(s1.getParent());
        assertNull(s2.getParent());
    }

    @Test
    public void aCancelledTouchOnTheBarLeavesItsTrackerToWhoeverTakesItNext() {
        ActivityCamera a = start();
        more(a);
        View bar = a.middleBar.findViewById(R.id.hScrollView);
        long t = SystemClock.uptimeMillis();
        // A DOWN then CANCEL ends the bar's gesture without an UP.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // A separate tracker gets a steady drag of 10 px per 10 ms, about 1000 px/s.
        android.view.VelocityTracker other = android.view.VelocityTracker.obtain();
        for (int i = 0; i < 4; i++) {
            other.addMovement(MotionEvent.obtain(t, t + 20 + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10 * i, 0, 0));
        }
        // The next DOWN on the bar must not reset or reuse that other tracker, so its x velocity
        // stays positive.
        bar.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        other.computeCurrentVelocity(1000);
        assertTrue(other.getXVelocity() > 0);
    }

    @Test
    public void drawWithColourAndSliderUndoAndOkMakesAFullSizeSticker() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 1);
        FingerDrawView draw = (FingerDrawView) a.objectModel().lastObject();
        // The draw row shows seven colour buttons.
        assertEquals(7, row(a, R.id.hScrollViewContianer).size());
        middle(a, R.id.hScrollViewContianer, 2);
        assertEquals(GREEN, draw.getColor());
        View slider = a.middleBar.findViewById(R.id.seekBarLong);
        // Dragging the slider to 60 % of its width gives a positive progress. The brush size is
        // twice that value.
        touch(slider, 5, 10, slider.getWidth() * 0.6f, 10);
        int progress = ((SeekBarCustom) slider).getProgress();
        assertTrue(progress > 0);
        assertEquals(2f * progress, draw.getPointSize(), 0);

        touch(draw, 40, 40, 120, 80, 200, 60);
        // Undo replaces the drawing view with a blank one that keeps the chosen colour and size.
        top(a, R.id.btnUndo);
        FingerDrawView blank = (FingerDrawView) a.objectModel().lastObject();
        assertNotSame(draw, blank);
        assertFalse(blank.isDirty());
        assertEquals(GREEN, blank.getColor());
        assertEquals(2f * progress, blank.getPointSize(), 0);

        touch(blank, 40, 40, 120, 80, 200, 60);
        top(a, R.id.btnOK);
        ImageView sticker = (ImageView) a.objectModel().lastObject();
        assertNull(blank.getParent());
        // OK turns the strokes into a sticker as wide as the screen and detaches the draw view.
        assertEquals(a.screenWidth, sticker.getLayoutParams().width);
        assertTrue(count(bitmap(sticker), GREEN) > 0);
    }

    @Test
    public void eachDrawingKeepsItsOwnStrokesAndEraseClearsThem() {
        // Standalone views without the activity: the default stroke colour is red, and strokes
        // must stay in their own view's bitmap.
        FingerDrawView first = new FingerDrawView(RuntimeEnvironment.getApplication());
        touch(first, 40, 40, 120, 80, 200, 60);
        FingerDrawView second = new FingerDrawView(RuntimeEnvironment.getApplication());
        assertTrue(count(first.getDrawBitmap(), Color.RED) > 0);
        assertEquals(0, count(second.getDrawBitmap(), Color.RED));
        // onerase empties the bitmap, yet the view still draws afterwards.
        first.onerase();
        assertEquals(0, count(first.getDrawBitmap(), Color.RED));
        touch(first, 40, 40, 120, 80);
        assertTrue(count(first.getDrawBitmap(), Color.RED) > 0);
    }

    @Test
    public void cancelDropsTheDrawing() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 1);
        View draw = a.objectModel().lastObject();
        touch(draw, 40, 40, 120, 80);
        top(a, R.id.btnCancel);
        assertNull(a.objectModel().lastObject());
        assertNull(draw.getParent());
    }

    @Test
    public void okWithAnUntouchedDrawingAddsNothing() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 1);
        // OK on an untouched drawing adds nothing to the model.
        top(a, R.id.btnOK);
        assertNull(a.objectModel().lastObject());
    }

    @Test
    public void textCustomisedAndOkBecomesACentredSticker() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 2);
        EditText text = a.getEditText();
        // The text field sits on the image frame while text mode is open.
        assertSame(a.gpuImageParentFrame, text.getParent());
        Typeface impact = text.getTypeface();
        assertNotNull(impact);
        text.setText("Hello");
        // Customise shows five fonts in the first row and seven colours in the second.
        top(a, R.id.btnCustomise);
        assertEquals(5, row(a, R.id.hScrollViewContianer).size());
        assertEquals(7, row(a, R.id.hScrollViewContianer2).size());
        middle(a, R.id.hScrollViewContianer, 4);
        assertNotSame(impact, text.getTypeface());
        middle(a, R.id.hScrollViewContianer2, 2);
        assertEquals(GREEN, text.getCurrentTextColor());

        top(a, R.id.btnOK);
        StickerImageView sticker = (StickerImageView) a.objectModel().lastObject();
        assertEquals(StickerType.Text, sticker.type());
        // OK centres the text sticker horizontally: its left edge plus half its width lands within
        // 1 px of half the screen width.
        assertEquals(a.screenWidth / 2f, sticker.getX() + sticker.getLayoutParams().width / 2f, 1);
        assertTrue(count(bitmap(sticker), GREEN) > 0);
        assertNull(text.getParent());
    }

    @Test
    public void undoClearsTheTextAndAnEmptyTextMakesNoSticker() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 2);
        EditText text = a.getEditText();
        text.setText("Hello");
        // Sent straight to the activity as an Undo event; it empties the text.
        a.receiveEvent(new QEvent(QEventType.Undo));
        assertEquals("", text.getText().toString());
        // OK with empty text makes no sticker but still removes the text field.
        top(a, R.id.btnOK);
        assertNull(a.objectModel().lastObject());
        assertNull(text.getParent());
    }

    @Test
    public void cancelDropsTheText() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 2);
        EditText text = a.getEditText();
        text.setText("Hello");
        top(a, R.id.btnCancel);
        assertNull(a.objectModel().lastObject());
        assertNull(text.getParent());
    }

    @Test
    public void aboutOpensTheTutorial() {
        ActivityCamera a = start();
        more(a);
        middle(a, R.id.hScrollViewContianer, 3);
        // About (row index 3) starts TutorialPage, read from the shadow's next started intent.
        assertEquals(TutorialPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
