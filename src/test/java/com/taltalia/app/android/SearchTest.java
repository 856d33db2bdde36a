/*
 * Tests SearchActivity, which shows matching stickers in a grid held by the fragment tagged
 * "search". One search starts from a tag link in a sticker's message and another from an
 * ACTION_SEARCH intent. Each test checks the query shown in the SearchView and the grid's ids in
 * order, and the first then opens a result in sticker info. It reuses StickerInfoTest's helpers to
 * open and read that screen.
 */
package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.linkomnia.support.GridFragment;

import host.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        ApiServer.start().reset();
        TestSupport.newProcess();
    }

    /** Starts search with the intent, and waits for the results grid. */
    private static SearchActivity search(Intent intent) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        TestSupport.waitUntil(() -> grid(a).getAdapter() != null);
        return a;
    }

    private static GridView grid(SearchActivity a) {
        return ((GridFragment) a.getSupportFragmentManager().findFragmentByTag("search")).getGridView();
    }

    private static SearchView searchBox(View v) {
        // Searches the view tree depth-first and returns the first SearchView found, or null when
        // there is none.
        if (v instanceof SearchView) return (SearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView found = searchBox(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void assertResults(SearchActivity a, String query, long... ids) {
        assertEquals(query, searchBox(a.getWindow().getDecorView()).getQuery().toString());
        GridView grid = grid(a);
        // The count must match exactly and each position must hold the given id, so order matters.
        assertEquals(ids.length, grid.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) assertEquals(ids[i], grid.getAdapter().getItemId(i));
    }

    @Test
    public void tagLinkInAMessageOpensSearchAndATapOpensInfo() {
        TextView message = (TextView) StickerInfoTest.open(5).findViewById(R.id.message);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Sticker 5's message has two tag links; index 1 is its #beach tag.
        links[1].onClick(message);
        Intent view = shadowOf((Activity) message.getContext()).getNextStartedActivity();
        // The link's intent must resolve through the package manager to SearchActivity.
        assertEquals(SearchActivity.class.getName(), view.resolveActivity(message.getContext().getPackageManager()).getClassName());
        SearchActivity a = search(view);
        // Stickers tagged or saying "beach", most used first.
        assertResults(a, "#beach", 5, 23, 37, 38);

        GridView grid = grid(a);
        // A null view is passed. The click at position 1, id 23, must open info for the
        // surfing-dog sticker.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals("Surfing dog #dog #summer #beach",
                StickerInfoTest.text(StickerInfoTest.show(info), R.id.message));
    }

    @Test
    public void actionSearchShowsTheMatchingStickers() {
        // The search box sends it to the searchable activity by name.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza")
                .setClassName("com.taltalia.app.android", SearchActivity.class.getName());
        assertResults(search(intent), "pizza", 4, 31);
    }
}
