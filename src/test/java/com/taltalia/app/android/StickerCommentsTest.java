/*
 * Tests StickerCommentsActivity: the comment list for sticker 5, the counts shown above it, and
 * posting a new comment. open() builds the screen from an Intent and waits for the list adapter.
 * posts() counts requests whose path is exactly POST, and the tests use it to tell whether a
 * comment was sent. Login comes from TestSupport.logIn, and the server's stored comments are read
 * back through commentMessages.
 */
package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerCommentsTest {

    /**
     * Compared with equals, so only a request with exactly this path counts as a post.
     */
    private static final String POST = "/v2/hksi/sticker/5/comments";

    private ApiServer mServer;

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mServer.reset();
        TestSupport.newProcess();
    }

    /** Starts the comments screen with the Intent sticker info builds, and waits for the list. */
    private static StickerCommentsActivity open(Intent intent) {
        StickerCommentsActivity comments = Robolectric.buildActivity(StickerCommentsActivity.class, intent)
                .setup().visible().get();
        TestSupport.waitUntil(() -> list(comments).getAdapter() != null);
        return comments;
    }

    private static ListView list(StickerCommentsActivity a) {
        return (ListView) a.findViewById(R.id.comment_list);
    }

    private static String message(ListView list, int i) {
        // Builds a fresh row through the adapter with no convert view, so rows that are not on
        // screen can be read too.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.message)).getText().toString();
    }

    private long posts() {
        return mServer.requests().stream().filter(POST::equals).count();
    }

    @Test
    public void listsCommentsAndPostsANewOne() {
        TestSupport.logIn(ApiServer.BOB, ApiServer.BOB_KEY);
        StickerInfoActivity info = StickerInfoTest.open(5);
        // The comments screen is reached through sticker info's comment button, using the Intent
        // that screen starts.
        info.findViewById(R.id.commentButton).performClick();
        StickerCommentsActivity a = open(shadowOf(info).getNextStartedActivity());
        // Once loaded, the like count is shown as a sentence, and the comment and use counts match
        // those on sticker info.
        TestSupport.waitUntil(() -> StickerInfoTest.text(a, R.id.like_count).equals("7 people liked this"));
        assertEquals("3", StickerInfoTest.text(a, R.id.commentButton));
        assertEquals("30", StickerInfoTest.text(a, R.id.usedButton));
        ListView list = list(a);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Take me to the #beach!", message(list, 0));

        TextView field = (TextView) a.findViewById(R.id.comment_field);
        View send = a.findViewById(R.id.send_button);
        send.performClick(); // the empty field sends nothing
        field.setText("Wish I was there");
        send.performClick();
        // The new comment is appended after the three loaded ones, at index 3, and the field is
        // emptied.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Wish I was there", message(list, 3));
        assertEquals("", field.getText().toString());
        assertEquals("Wish I was there", mServer.commentMessages(5).get(3));
        assertEquals(1, posts());
    }

    @Test
    public void loggedOutPressShowsNotLoggedInAndSendsNothing() {
        Account bob = TestSupport.logIn(ApiServer.BOB, ApiServer.BOB_KEY);
        StickerCommentsActivity a = open(new Intent().putExtra("id", 5L));
        // Logged out from the start the button is disabled; here the user logs out with the screen open.
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(bob);
        ((TextView) a.findViewById(R.id.comment_field)).setText("Hello");
        // The account is gone, so the press must end in a toast and no request.
        a.findViewById(R.id.send_button).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not post comment: not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts());
    }

    @Test
    public void aFailedAnswerReenablesTheFieldAndTheButton() {
        // The server rejects this key, so the post is sent and fails.
        TestSupport.logIn("Mallory", "not-a-key");
        StickerCommentsActivity a = open(new Intent().putExtra("id", 5L));
        TextView field = (TextView) a.findViewById(R.id.comment_field);
        View send = a.findViewById(R.id.send_button);
        field.setText("Hello");
        send.performClick();
        // Right after the press both the field and the button are disabled; only the failed answer
        // enables them again.
        assertFalse(field.isEnabled() || send.isEnabled());
        TestSupport.waitUntil(() -> field.isEnabled() && send.isEnabled());
        assertEquals("Could not post comment: invalid access key", ShadowToast.getTextOfLatestToast());
        // The server still holds only the three original comments.
        assertEquals(3, mServer.commentMessages(5).size());
    }

    @Test
    public void aCommentPostedAfterTheListFailedToLoadIsShown() {
        TestSupport.logIn(ApiServer.BOB, ApiServer.BOB_KEY);
        // The server cannot be reached while the screen opens, so the list does not load.
        System.setProperty("taltalia.server", "http://127.0.0.1:1");
        StickerCommentsActivity a = Robolectric.buildActivity(StickerCommentsActivity.class,
                new Intent().putExtra("id", 5L)).setup().visible().get();
        // The content still becomes visible after the failed load, but the list has no adapter.
        TestSupport.waitUntil(() -> a.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertNull(list(a).getAdapter());
        // Reachable again when the user posts.
        ApiServer.start();
        TestSupport.newProcess();
        ((TextView) a.findViewById(R.id.comment_field)).setText("Back online");
        a.findViewById(R.id.send_button).performClick();
        // The list then holds only the posted comment, one row, while the server stores it after
        // the three existing ones, at index 3.
        TestSupport.waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 1);
        assertEquals("Back online", message(list(a), 0));
        assertEquals("Back online", mServer.commentMessages(5).get(3));
    }
}
