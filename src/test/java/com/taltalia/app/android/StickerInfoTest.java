/*
 * Tests StickerInfoActivity, the screen for a single sticker: its author, its message with tag
 * links, its counts and images, and the like button's round trip to the server. open() and show()
 * build the screen from the Intent the app's grids use, an "id" extra plus the activity's class
 * name, and wait until the content view is visible. text() and icon() read a view's label and the
 * drawable a button was made from. SearchTest and StickerCommentsTest reuse these helpers.
 */
package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.linkomnia.support.GridFragment;

import host.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerInfoTest {

    private ApiServer mServer;

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mServer.reset();
        TestSupport.newProcess();
    }

    /** Starts sticker info with the Intent the app's grids build, and waits for its content. */
    static StickerInfoActivity open(long id) {
        return show(new Intent().putExtra("id", id));
    }

    static StickerInfoActivity show(Intent intent) {
        // Setting the class name makes the same Intent work whether it is built here or captured
        // from another activity.
        intent.setClassName("com.taltalia.app.android", StickerInfoActivity.class.getName());
        StickerInfoActivity info = Robolectric.buildActivity(StickerInfoActivity.class, intent).setup().visible().get();
        // The content becomes visible only after the sticker has loaded, so callers get a filled
        // screen.
        TestSupport.waitUntil(() -> info.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return info;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Button b) {
        // getCompoundDrawables()[0] is the left drawable, and the shadow reports the resource it
        // was created from.
        return shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void tapInFeaturedShowsTheStickerAndLikeAddsALike() {
        TestSupport.logIn(ApiServer.ALICE, ApiServer.ALICE_KEY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = ((GridFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0")).getGridView();
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 12);
        // Featured is newest first: sticker 5 (Alice's, 7 likes, 3 comments, used 30) is 12th.
        assertEquals(5, grid.getAdapter().getItemId(11));
        // Clicking position 11, id 5, opens info through the Intent the home activity starts.
        grid.performItemClick(null, 11, 5);
        StickerInfoActivity info = show(shadowOf(home).getNextStartedActivity());

        assertEquals("Alice", text(info, R.id.profileName));
        assertTrue(text(info, R.id.timestamp).contains("2015"));
        TextView message = (TextView) info.findViewById(R.id.message);
        assertEquals("Summer beach vibes #summer #beach", message.getText().toString());
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Each of the two tags becomes a link; the first searches for #summer, with '#'
        // percent-encoded as %23.
        assertEquals(2, links.length);
        assertEquals("taltalia://hksi/search?q=%23summer", links[0].getURL());
        assertEquals("3", text(info, R.id.commentButton));
        assertEquals("30", text(info, R.id.usedButton));
        NetworkImageView sticker = (NetworkImageView) info.findViewById(R.id.sticker);
        NetworkImageView badge = (NetworkImageView) info.findViewById(R.id.profileBadge);
        TestSupport.waitUntil(() -> sticker.getDrawable() != null && badge.getDrawable() != null);

        Button like = (Button) info.findViewById(R.id.likeButton);
        assertEquals("7", like.getText().toString());
        assertEquals(R.drawable.ic_like, icon(like));
        like.performClick();
        // The wait needs the button enabled again as well as the new count of 8. The icon must
        // then be the on state, and the server must record Alice's like.
        TestSupport.waitUntil(() -> like.isEnabled() && like.getText().toString().equals("8"));
        assertEquals(R.drawable.ic_like_on, icon(like));
        assertEquals(8, mServer.likeCount(5));
        assertTrue(mServer.liked(5, ApiServer.ALICE_KEY));
    }

    @Test
    public void likeThenUnlikeGivesTheCountBack() {
        TestSupport.logIn(ApiServer.BOB, ApiServer.BOB_KEY);
        Button like = (Button) open(7).findViewById(R.id.likeButton);
        like.performClick();
        // Bob likes sticker 7, taking it from 4 to 5, then unlikes it back to 4, which leaves the
        // off icon and no like recorded.
        TestSupport.waitUntil(() -> like.isEnabled() && like.getText().toString().equals("5"));
        like.performClick();
        TestSupport.waitUntil(() -> like.isEnabled() && like.getText().toString().equals("4"));
        assertEquals(R.drawable.ic_like, icon(like));
        assertEquals(4, mServer.likeCount(7));
        assertFalse(mServer.liked(7, ApiServer.BOB_KEY));
    }

    @Test
    public void loggedOutTheThreeButtonsAreDisabled() {
        StickerInfoActivity info = open(5);
        // Logged out, the like count is still shown, but all three buttons stay disabled.
        assertEquals("7", text(info, R.id.likeButton));
        assertFalse(info.findViewById(R.id.likeButton).isEnabled());
        assertFalse(info.findViewById(R.id.usedButton).isEnabled());
        assertFalse(info.findViewById(R.id.commentButton).isEnabled());
    }

    @Test
    public void aFailedLoadShowsAnErrorAndNoHalfFilledContent() {
        TestSupport.logIn(ApiServer.BOB, ApiServer.BOB_KEY);
        Intent intent = new Intent().putExtra("id", 999L); // no such sticker: the server answers 404
        StickerInfoActivity info = Robolectric.buildActivity(StickerInfoActivity.class, intent).setup().visible().get();
        // The progress view going away marks the end of the failed load; the error toast then
        // shows and the content stays hidden.
        TestSupport.waitUntil(() -> info.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Could not load sticker", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.findViewById(R.id.content).getVisibility());
    }
}
