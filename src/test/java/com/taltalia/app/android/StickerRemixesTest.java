package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.android.volley.toolbox.NetworkImageView;
import com.linkomnia.support.GridFragment;

import host.ApiServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerRemixesTest {

    private ApiServer mServer;

    @Before
    public void setUp() {
        // start() makes one server per class loader and points the http settings at it; reset()
        // reloads the data and clears the request log that remixRequests() reads.
        mServer = ApiServer.start();
        mServer.reset();
        // Drops the cached user and Volley's queue and image loader, which were bound to the
        // previous test's context and looper.
        TestSupport.newProcess();
    }

    /** Starts the remixes screen and waits for its counts and its grid's first page. */
    private static GridView open(Intent intent) {
        StickerRemixesActivity a = Robolectric.buildActivity(StickerRemixesActivity.class, intent).setup().visible().get();
        GridView grid = ((GridFragment) a.getSupportFragmentManager().findFragmentById(R.id.grid)).getGridView();
        // The grid is polled rather than read right after setup; the grid's context is the
        // activity, which callers rely on.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.isShown());
        return grid;
    }

    private long remixRequests() {
        // Each path is logged with its query, so each page request counts once however its paging
        // token reads.
        return mServer.requests().stream().filter(r -> r.startsWith("/v2/hksi/sticker/1/remixes")).count();
    }

    @Test
    public void remixButtonShowsTheCountsAndThePagedRemixes() {
        TestSupport.logIn(ApiServer.ALICE, ApiServer.ALICE_KEY);
        StickerInfoActivity info = StickerInfoTest.open(1);
        info.findViewById(R.id.usedButton).performClick();
        GridView grid = open(shadowOf(info).getNextStartedActivity());
        StickerRemixesActivity a = (StickerRemixesActivity) grid.getContext();
        assertEquals("2", StickerInfoTest.text(a, R.id.commentButton));
        assertEquals("48", StickerInfoTest.text(a, R.id.usedButton));
        assertEquals("12", StickerInfoTest.text(a, R.id.likeButton));
        // Sticker 1 has eight remixes, newest first, six a page: the grid on screen asks for the second.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 8);
        // Item ids are the remix sticker ids; 36 first and 29 last shows both pages arrived in
        // order.
        assertEquals(36, grid.getAdapter().getItemId(0));
        assertEquals(29, grid.getAdapter().getItemId(7));
        TestSupport.waitUntil(() -> ((NetworkImageView) grid.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void pagingStopsWhenTheAnswerHasNoNextToken() {
        GridView grid = open(new Intent().putExtra("id", 1L));
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 8);
        // Showing the last cells again asks for nothing: the second page had no next token.
        AtomicInteger pending = new AtomicInteger();
        for (int i = 0; i < 8; i++) grid.getAdapter().getView(i, null, grid);
        // The filter always returns false, so nothing is cancelled; the call only visits the
        // queued requests to count the remix ones.
        NetworkUtils.getRequestQueue(grid.getContext()).cancelAll(r -> {
            if (r.getUrl().contains("/remixes")) pending.incrementAndGet();
            return false;
        });
        assertEquals(0, pending.get());
        // With six a page and eight remixes, the first answer gives next "p6" and the second,
        // covering 6 to 8, gives none: two requests in all.
        assertEquals(2, remixRequests());
    }
}
