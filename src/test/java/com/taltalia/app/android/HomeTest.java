/*
 * Checks the home screen that MainActivity builds: a three-tab pager, each tab holding a sticker
 * grid, and the left drawer list with its profile row. Each test builds a visible activity against
 * the reset ApiServer. grid() switches the pager to a tab and fetches that tab's GridFragment by
 * its tag; the tests then wait for adapters and images that load asynchronously. Login state is
 * set with TestSupport.logIn before the activity starts.
 */
package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.linkomnia.support.GridFragment;

import host.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ApiServer mServer;

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mServer.reset();
        TestSupport.newProcess();
    }

    private MainActivity startHome() {
        // visible() attaches the window so the grids and list lay out child views, which the
        // getChildAt checks depend on.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static GridView grid(MainActivity home, int page) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        // The tag has the android:switcher:<pager id>:<position> form that FragmentPagerAdapter
        // gives its fragments.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return ((GridFragment) f).getGridView();
    }

    @Test
    public void homeShowsThreeTabsAndTheDrawer() {
        MainActivity home = startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertEquals("Following", pager.getAdapter().getPageTitle(2));

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        ListAdapter rows = drawer.getAdapter();
        // Eleven rows: the profile row at 0, the headers Browse at 1 and Explore at 6, and eight
        // items in the remaining positions, each checked against the arrays below.
        assertEquals(11, rows.getCount());
        assertTrue(rows.getView(0, null, drawer).findViewById(R.id.profile_image) != null);
        assertEquals("Browse", text(rows.getView(1, null, drawer)));
        assertEquals("Explore", text(rows.getView(6, null, drawer)));
        String[] items = {"Sticker", "Create Sticker", "Sticker2be", "Bucket", "Photo Remix", "Notifications", "Find Friends", "QR Code"};
        // positions[i] is where items[i] must appear, so the two arrays must stay the same length.
        int[] positions = {2, 3, 4, 5, 7, 8, 9, 10};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], text(rows.getView(positions[i], null, drawer)));
        }
    }

    private static String text(View row) {
        // Every non-profile row keeps its label in android.R.id.text1.
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void featuredGridFillsPagesAndOpensStickerInfo() {
        MainActivity home = startHome();
        final GridView grid = grid(home, 0);
        // The first page of 12 is all on screen, so the grid asks for the next one, which is the last.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
        // Item ids run from 16 at position 0; position 12, the first sticker of the second page,
        // has id 4.
        assertEquals(16, grid.getAdapter().getItemId(0));
        assertEquals(4, grid.getAdapter().getItemId(12));
        assertTrue(mServer.requests().stream().anyMatch(r -> r.contains("featured-stickers") && r.contains("paging=p12")));
        // The cells themselves are NetworkImageViews, and the first one must get its image.
        TestSupport.waitUntil(() -> ((NetworkImageView) grid.getChildAt(0)).getDrawable() != null);

        // Clicking position 1 must start StickerInfoActivity with that cell's id, 15, as the
        // extra; the default of 0 would mean the extra was missing.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(15, info.getLongExtra(StickerInfoActivity.EXTRA_STICKER_ID, 0));
    }

    @Test
    public void popularGridFillsFromHotStickers() {
        MainActivity home = startHome();
        final GridView grid = grid(home, 1);
        // Only at least 12 is required here, and the first two ids must be 3 and then 1.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 12);
        assertEquals(3, grid.getAdapter().getItemId(0));
        assertEquals(1, grid.getAdapter().getItemId(1));
    }

    @Test
    public void followingGridFillsForALoggedInUser() {
        TestSupport.logIn("Alice", ApiServer.ALICE_KEY);
        MainActivity home = startHome();
        final GridView grid = grid(home, 2);
        // A logged-in user's following grid fills to exactly 22 stickers.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 22);
    }

    @Test
    public void followingGridStaysEmptyWhenLoggedOut() {
        MainActivity home = startHome();
        GridView grid = grid(home, 2);
        // The featured grid getting an adapter shows loading has run. By then the following grid
        // must still have none, and no follows request may have been made.
        TestSupport.waitUntil(() -> grid(home, 0).getAdapter() != null);
        assertNull(grid.getAdapter());
        assertTrue(mServer.requests().stream().noneMatch(r -> r.contains("follows")));
    }

    @Test
    public void drawerProfileRowShowsTheLoggedInUser() {
        TestSupport.logIn("Alice", ApiServer.ALICE_KEY);
        MainActivity home = startHome();
        // Child 0 of the drawer list is the profile row; its logged-in view becomes visible only
        // after a wait.
        View row = ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0);
        TestSupport.waitUntil(() -> row.findViewById(R.id.logged_in).getVisibility() == View.VISIBLE);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.not_logged_in).getVisibility());
        final NetworkImageView picture = (NetworkImageView) row.findViewById(R.id.profile_image);
        // The profile picture must load as well.
        TestSupport.waitUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void drawerProfileRowShowsNotLoggedInWhenLoggedOut() {
        MainActivity home = startHome();
        View row = ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0);
        // Logged out, the not-logged-in view shows and the logged-in view stays gone.
        TestSupport.waitUntil(() -> row.findViewById(R.id.not_logged_in).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.logged_in).getVisibility());
    }
}
