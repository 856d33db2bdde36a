/*
 * Robolectric tests for the Explore screen, reached by pressing the editor's Explore bottom-bar
 * button. Each test starts from a fresh process with the local ApiServer reset and the preferences
 * flag set. It then builds the editor, captures the activity-for-result request that the button
 * fires, and builds Explore from that request's intent. returnToEditor hands Explore's result back
 * to the editor through the same request, so assertions after it read the editor's state.
 * Channels, tiles and images arrive from the server asynchronously, which is why tests poll with
 * TestSupport.waitUntil.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.SolleTo.kernel.QEventType;
import com.SolleTo.sticker.StickerNetworkImageView;
import com.SolleTo.ui.ButtonCustom;
import com.SolleTo.ui.CategorySelector;
import com.SolleTo.ui.LoadingGhost;
import com.SolleTo.ui.PocketButton;
import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;
import host.CameraStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** E7: Explore, opened from the editor's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class ExploreTest {

    private ApiServer server;
    private ActivityCamera editor;
    /**
     * The request the editor made when the Explore button was pressed; its intent both builds
     * Explore and keys the result delivered back in returnToEditor.
     */
    private ShadowActivity.IntentForResult request;
    private Explore explore;
    private GridView grid;

    @Before
    public void openExplore() {
        TestSupport.newProcess();
        server = ApiServer.start();
        server.reset();
        // Written with commit rather than apply, so the flag is stored synchronously before the
        // editor is built in the next step.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putBoolean("HaveShownPrefs", true).commit();
        editor = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Walks every bottom-bar button and presses only the one whose event is Explore; a down
        // followed by an up at the same instant goes through the button's touch handling rather
        // than performClick.
        for (ButtonCustom b : editor.bottomBar.getButtonList()) {
            if (b.getEvent() == QEventType.Explore) {
                long t = SystemClock.uptimeMillis();
                b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        // Takes the started-for-result request off the shadow's queue; if no Explore button fired,
        // this is null and the next line fails.
        request = shadowOf(editor).getNextStartedActivityForResult();
        // visible() attaches the window so the grid lays out children, which the child-count waits
        // in the tests depend on.
        explore = Robolectric.buildActivity(Explore.class, request.intent).setup().visible().get();
        grid = explore.findViewById(R.id.explore_gridview);
    }

    private void returnToEditor() {
        // Explore must already have finished itself before its result code and data intent are
        // forwarded to the editor under the original request intent.
        assertTrue(explore.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(explore).getResultCode(),
                shadowOf(explore).getResultIntent());
    }

    @Test
    public void listsChannelsByOrderAndSearchesATilesKeyword() {
        // Waits for the first category's four tiles, which also means the channel list has
        // arrived.
        TestSupport.waitUntil(() -> grid.getChildCount() == 4);
        ViewGroup strip = (ViewGroup) ((CategorySelector) explore.findViewById(R.id.explore_selector)).getChildAt(0);
        List<String> channels = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            channels.add(((Button) strip.getChildAt(i)).getText().toString());
        }
        // Channel labels in strip order, with NEW first.
        assertEquals(Arrays.asList("NEW", "Seasons", "Animals", "Food", "Party"), channels);
        // The second tile; its title is the keyword that a tap sends back to the editor.
        PocketButton dog = (PocketButton) grid.getChildAt(1);
        assertEquals("dog", dog.title.getText().toString());

        // Tapping the tile's mask finishes Explore with the keyword; once it is delivered, the
        // editor fills its search field, its drawer fills with five results, and the server logs
        // the search path.
        dog.buttonMask.performClick();
        returnToEditor();
        assertEquals("dog", editor._googleSearchUI.searchField.getText().toString());
        GridView drawer = editor.drawer.findViewById(R.id.drawer_gridview);
        TestSupport.waitUntil(() -> drawer.getAdapter().getCount() == 5);
        assertTrue(server.requests().contains("/v2/genie/search/dog"));
    }

    @Test
    public void aTileIsSquareInACellTallerThanWide() {
        // A 120 px tile is given layout params 120 wide by 200 tall and laid out inside a 400 by
        // 400 cell; its height must equal its width of 120, not the 200 offered.
        PocketButton tile = new PocketButton(explore, "cat", "", 120);
        android.widget.FrameLayout cell = new android.widget.FrameLayout(explore);
        cell.addView(tile, new android.widget.FrameLayout.LayoutParams(120, 200));
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        cell.measure(spec, spec);
        cell.layout(0, 0, 400, 400);
        assertEquals(120, tile.getHeight());
    }

    @Test
    public void newShowsTheNewestStickersAndOneTappedLandsOnTheCanvas() {
        CategorySelector selector = explore.findViewById(R.id.explore_selector);
        TestSupport.waitUntil(() -> selector.specialButton != null && grid.getChildCount() == 4);
        selector.specialButton.performClick();
        // Waits until the NEW list holds ApiServer.NEW_STICKERS entries and the first visible cell
        // has a loaded BitmapDrawable, which a successful pick needs.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == ApiServer.NEW_STICKERS
                && grid.getChildAt(0) instanceof ImageView
                && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        grid.getAdapter().getView(0, null, grid).performClick(); // a cell whose image has not arrived
        // getView with no convert view builds a fresh cell, so clicking it must leave Explore
        // open.
        assertFalse(explore.isFinishing());
        // The laid-out first cell has its bitmap, so this click finishes Explore, and the editor
        // adds a network sticker to the canvas frame; the server then records that sticker as
        // used.
        grid.getChildAt(0).performClick();
        returnToEditor();
        View sticker = editor.objectModel().lastObject();
        assertTrue(sticker instanceof StickerNetworkImageView);
        assertSame(editor.gpuImageParentFrame, sticker.getParent());
        TestSupport.waitUntil(() -> server.usedStickers().equals(Arrays.asList(38L)));
    }

    @Test
    public void pickingCategoriesStartsNoNewThreads() {
        CategorySelector selector = explore.findViewById(R.id.explore_selector);
        TestSupport.waitUntil(() -> selector.specialButton != null && grid.getChildCount() == 4);
        // Snapshot taken after the initial load, so threads started at startup are excluded;
        // clicking every category must not add a Volley dispatcher.
        long threads = TestSupport.volleyDispatchers();
        ViewGroup strip = (ViewGroup) selector.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).performClick();
        }
        assertEquals(threads, TestSupport.volleyDispatchers());
    }

    @Test
    public void offlineCategoriesEndTheirLoadingWithAnEmptyGrid() {
        CategorySelector selector = explore.findViewById(R.id.explore_selector);
        TestSupport.waitUntil(() -> selector.specialButton != null && grid.getChildCount() == 4);
        // The server address and proxy port are changed first, and newProcess follows so the new
        // settings take effect for the requests below.
        System.setProperty("taltalia.server", "http://127.0.0.1:1"); // nothing listens there
        System.setProperty("http.proxyPort", "1");
        TestSupport.newProcess();
        try {
            // The NEW button and the third strip button are clicked in turn; each must hide the
            // grid at once, then show it again with no adapter once its request fails.
            for (View category : new View[] {selector.specialButton, ((ViewGroup) selector.getChildAt(0)).getChildAt(2)}) {
                category.performClick();
                assertEquals(View.INVISIBLE, grid.getVisibility());
                TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
                assertNull(grid.getAdapter());
            }
        } finally {
            // Runs even when an assertion fails, restarting the server and the process before the
            // next test.
            ApiServer.start();
            TestSupport.newProcess();
        }
    }

    @Test
    public void closeReturnsWithNothingChosen() {
        explore.findViewById(R.id.explore_close).performClick();
        // Close finishes with RESULT_OK but no data intent; after delivery, no sticker is added
        // and the search field stays empty.
        assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
        assertNull(shadowOf(explore).getResultIntent());
        returnToEditor();
        assertNull(editor.objectModel().lastObject());
        assertEquals("", editor._googleSearchUI.searchField.getText().toString());
    }

    @Test
    public void theLoadingGhostStopsTickingOnceRemoved() {
        ViewGroup content = explore.findViewById(R.id.explore_content);
        // The first category's request adds it, once the channels have arrived.
        TestSupport.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof LoadingGhost);
        // The ghost is the content's last child; its first child's first child is the strip whose
        // x position animates.
        View ghost = content.getChildAt(content.getChildCount() - 1);
        View strip = ((ViewGroup) ((ViewGroup) ghost).getChildAt(0)).getChildAt(0);
        float x = strip.getX();
        // Advancing the main looper by 200 ms must move the strip, showing that the animation runs
        // while the ghost is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(x, strip.getX(), 0f);
        content.removeView(ghost);
        // After removal, a 100 ms idle lets any frame already posted run; 500 ms more must then
        // leave x unchanged, so ticking stopped with the removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        x = strip.getX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(x, strip.getX(), 0f);
    }
}
