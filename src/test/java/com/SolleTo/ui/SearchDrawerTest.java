/*
 * Drives the camera editor's keyword search, category tag cloud and sticker drawer through
 * Robolectric against the local ApiServer, checking both what the views show and which requests
 * the server saw. startEditor builds a new editor for every test and keeps its search field and
 * drawer grid. The helpers send raw touch events straight to views, type and submit a keyword, and
 * read the drawer's top only after idling the main looper. Results arrive asynchronously, so most
 * steps wait on the grid adapter's item count.
 */
package com.SolleTo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.sticker.StickerNetworkImageView;
import com.SolleTo.utils.JSONClass;
import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;
import host.CameraStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E8 and E9: the search field, the category strip and tag cloud, and the sticker drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class SearchDrawerTest {

    /**
     * startEditor reassigns all four before every test, so nothing carries over from one test to
     * the next.
     */
    private ApiServer server;
    private ActivityCamera editor;
    private EditText field;
    private GridView grid;

    @Before
    public void startEditor() {
        // Runs before anything else in the setup, so the server, preferences and editor below all
        // start from the state TestSupport.newProcess leaves.
        TestSupport.newProcess();
        server = ApiServer.start();
        server.reset();
        // commit writes synchronously, so the flag is already stored when the activity is built on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
        // setup() takes the activity through its creation lifecycle, so its views exist when the
        // next two lines look them up.
        editor = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        field = editor._googleSearchUI.searchField;
        grid = editor.drawer.findViewById(R.id.drawer_gridview);
    }

    /**
     * Sends one MotionEvent straight to v, bypassing the window, with down time and event time
     * both set to now and no meta state; a tap is a DOWN call followed by an UP call.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Moves from fromY to toY in four equal steps between DOWN and UP; from 90 to 30 the MOVE
     * events land at 75, 60, 45 and 30.
     */
    private static void drag(View v, float x, float fromY, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4);
        }
        touch(v, MotionEvent.ACTION_UP, x, toY);
    }

    /**
     * Only a key-down Enter is dispatched. The wait then needs the adapter to hold exactly found
     * items, so any other count does not satisfy it.
     */
    private void search(String keyword, int found) {
        field.requestFocus();
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == found);
    }

    /**
     * Idles 300 ms of main-looper time first so that posted drawer movements have run; every
     * drawer position compared in these tests is read through this.
     */
    private int drawerTop() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return editor.drawer.getTop();
    }

    /**
     * The canvas position is the top margin of moveView: 0 at rest, negative once it has moved up.
     */
    private int moveViewTop() {
        return ((FrameLayout.LayoutParams) editor.moveView.getLayoutParams()).topMargin;
    }

    @Test
    public void searchButtonMovesTheCanvasUpAndATypedKeywordFillsTheDrawer() {
        // Presses each bottom-bar button whose event is QEventType.Close, with a DOWN and an UP at
        // (1, 1); that press must lift the canvas and focus the search field.
        for (ButtonCustom b : editor.bottomBar.getButtonList()) {
            if (b.getEvent() == QEventType.Close) {
                touch(b, MotionEvent.ACTION_DOWN, 1, 1);
                touch(b, MotionEvent.ACTION_UP, 1, 1);
            }
        }
        assertTrue(moveViewTop() < 0);
        assertTrue(field.hasFocus());
        // The move-down button undoes the lift: the margin goes back to 0 and the mask is hidden.
        editor.findViewById(R.id.movedown_btn).performClick();
        assertEquals(0, moveViewTop());
        assertEquals(View.GONE, editor.movedown_mask.getVisibility());

        search("pizza", 2);
        assertTrue(server.requests().contains("/v2/genie/search/pizza"));
    }

    @Test
    public void categoryStripFillsTheTagCloudAndATagSearchesItsKeyword() {
        // The cloud's first child holds the tag buttons. They appear only after the categories
        // load, hence the wait for four.
        ViewGroup tags = (ViewGroup) editor._googleSearchUI.cloud.getChildAt(0);
        TestSupport.waitUntil(() -> tags.getChildCount() == 4);
        assertEquals("Animals", editor._googleSearchUI.selector.defaultButton.getText().toString());
        // Tag labels carry a leading '#', but tapping a tag puts the bare keyword in the field.
        assertEquals("#cat", ((Button) tags.getChildAt(0)).getText().toString());

        // Tapping the second tag both fills the field and starts the search, which yields five
        // stickers.
        View dog = tags.getChildAt(1);
        touch(dog, MotionEvent.ACTION_DOWN, 5, 5);
        touch(dog, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("dog", field.getText().toString());
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 5);
    }

    @Test
    public void drawerOpensClosesSnapsAndAsksForTheNextPage() {
        // down is the resting top. One pull-bar click opens the drawer to a smaller top, and a
        // second click returns it exactly to down.
        int down = drawerTop();
        View pullBar = editor.drawer.findViewById(R.id.stickerpanelpullbar);
        pullBar.performClick();
        int up = drawerTop();
        assertTrue(up < down);
        pullBar.performClick();
        assertEquals(down, drawerTop());

        // A result set of ApiServer.PAGE stickers leaves the drawer at a middle top, strictly
        // between open and closed.
        search("fun", ApiServer.PAGE);
        int middle = drawerTop();
        assertTrue(up < middle && middle < down);
        // Drags up from y 10 by three quarters of the distance from middle to open, and the drawer
        // must still snap fully open; with middle 400 pixels below up, the drag ends at y -290.
        drag(editor.drawer, 5, 10, 10 - (middle - up) * 3 / 4);
        assertEquals(up, drawerTop());

        // An upward swipe in the full grid asks for the next page, requested with paging=p12,
        // which brings the grid to 14 stickers.
        drag(grid, 20, 90, 30);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 14);
        assertTrue(server.requests().contains("/v2/genie/search/fun?paging=p12"));
    }

    @Test
    public void aPageFromTheWebViewsThreadReachesTheGridOnTheUiThread() throws Exception {
        search("pizza", 2);
        // Delivers a page of two items from a thread other than the main one, as the web view's
        // callback arrives.
        Thread web = new Thread(() -> {
            try {
                // The array uses single quotes, which the org.json parser accepts.
                editor.drawer.webViewFinishLoadingCallBack(new org.json.JSONArray("[{'thumb-URL':'a'},{'thumb-URL':'b'}]"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        web.start();
        web.join();
        // The count is still 2 after the thread ends, so the callback does not change the adapter
        // on its own thread; only once the main looper runs does the count reach 2 + 2 = 4.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        search("fun", ApiServer.PAGE);
        // The first swipe loads the second page, giving 14 items. The second swipe finds no
        // further page, so only two requests for this keyword exist and the count stays 14.
        drag(grid, 20, 90, 30);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 14);
        drag(grid, 20, 90, 30);
        // Called only to idle the main looper, giving any third request time to be sent before the
        // count is checked.
        drawerTop();
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("/v2/genie/search/fun")).count());
        assertEquals(14, grid.getAdapter().getCount());
    }

    @Test
    public void aTappedStickerLandsWithItsCornersClearedAndItsUseReported() throws Exception {
        search("pizza", 2);
        // Waits until both cells are laid out and the first cell's image has loaded as a bitmap,
        // so the tap below acts on a loaded sticker.
        TestSupport.waitUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.stickerItem)).getDrawable() instanceof BitmapDrawable);
        ButtonCustom item = grid.getChildAt(0).findViewById(R.id.buttonItem);
        touch(item, MotionEvent.ACTION_DOWN, 5, 5);
        touch(item, MotionEvent.ACTION_UP, 5, 5);

        // The tap adds the sticker as the object model's last object.
        StickerNetworkImageView sticker = (StickerNetworkImageView) editor.objectModel().lastObject();
        Bitmap shown = ((BitmapDrawable) sticker.getDrawable()).getBitmap();
        // >>> 24 keeps the alpha byte of the ARGB pixel: the corners must be fully transparent (0)
        // and the centre fully opaque (255).
        assertEquals(0, shown.getPixel(0, 0) >>> 24);
        assertEquals(0, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1) >>> 24);
        assertEquals(255, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) >>> 24);

        // The id comes from the JSON attached to the tapped button. The wait needs the sticker to
        // be editable and the server to have recorded exactly this one use.
        long id = ((JSONObject) item.getAttrObject()).getLong("id");
        TestSupport.waitUntil(() -> sticker.isEditable() && server.usedStickers().equals(Arrays.asList(id)));
        // The full image must be square, must also have a transparent corner, and must have been
        // fetched by the sticker's full-size path.
        assertEquals(sticker.originalImage().getWidth(), sticker.originalImage().getHeight());
        assertEquals(0, sticker.originalImage().getPixel(0, 0) >>> 24);
        assertTrue(server.requests().contains("/img/sticker/" + id + "_full.png"));
    }

    @Test
    public void aKeywordWithSpacesReachesTheWebSearchAsSpaces() {
        // No focus request and no wait: the web view's URL is already set when dispatchKeyEvent
        // returns, with the space form-encoded as '+'.
        field.setText("ice cream");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shadowOf(editor._googleSearchUI._webView).getLastLoadedUrl().endsWith("&q=ice+cream"));
    }

    @Test
    public void choosingCategoriesAgainStartsNoFurtherRequestThreads() {
        ViewGroup tags = (ViewGroup) editor._googleSearchUI.cloud.getChildAt(0);
        TestSupport.waitUntil(() -> tags.getChildCount() == 4);
        Button animals = editor._googleSearchUI.selector.defaultButton;
        // The dispatcher count is taken just before the second click, after the first click has
        // had its chance to create the request queue; the three later clicks must add no threads.
        long threads = 0;
        for (int i = 0; i < 4; i++) {
            TestSupport.waitUntil(() -> tags.getChildCount() == 4);
            if (i == 1) threads = TestSupport.volleyDispatchers();
            animals.performClick();
        }
        TestSupport.waitUntil(() -> tags.getChildCount() == 4);
        assertEquals(threads, TestSupport.volleyDispatchers());
    }


    @Test
    public void pagesShareOneRequestQueueAndAPageWithoutPagingIsTheLast() {
        // Counted before any search. Two pages later the count must not have grown, which shows
        // the pages reused one queue.
        long dispatchers = TestSupport.volleyDispatchers();
        search("fun", ApiServer.PAGE);
        drag(grid, 20, 90, 30);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 14);
        assertEquals(dispatchers, TestSupport.volleyDispatchers());

        // An answer without stickers adds an empty page.
        editor.drawer.json = new JSONClass(editor, "http://api.app.example/v2/hksi/sticker/0");
        editor.drawer.json.jsonRequest();
        // A non-null stickers array shows the answer has been handled; the grid must still hold
        // 14.
        TestSupport.waitUntil(() -> editor.drawer.json.getStickersArray() != null);
        assertEquals(14, grid.getAdapter().getCount());

        // The new stickers come as one page: their data has no "paging".
        editor.drawer.json = new JSONClass(editor, "http://api.stickers.example/v2/genie/stats/new-stickers");
        editor.drawer.json.jsonRequest();
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 14 + ApiServer.NEW_STICKERS);
        // This data has no paging, so this swipe must start no request and the new-stickers
        // endpoint is asked exactly once.
        drag(grid, 20, 90, 30);
        drawerTop();
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/v2/genie/stats/new-stickers")).count());
    }
}
