/*
 * Robolectric tests of the community home's left drawer. One checks that the create row starts the
 * editor; the other checks that the profile row, with no account signed in, asks the account
 * manager to add an account of the app's type. Each test starts the local ApiServer and a fresh
 * process before building MainActivity.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.taltalia.app.android.MainActivity;
import com.taltalia.app.android.R;
import com.taltalia.app.android.TestSupport;

import host.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

/** C5 and C4's tap: the community home's drawer joins the editor and the accounts. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    private MainActivity home;
    private ListView drawer;

    @Before
    public void setUp() {
        ApiServer.start();
        TestSupport.newProcess();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (ListView) home.findViewById(R.id.left_drawer);
    }

    @Test
    public void createStickerOpensTheEditor() {
        // Row 3 is passed as both position and id, with a null view.
        drawer.performItemClick(null, 3, 3);
        assertEquals(ActivityCamera.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutProfileRowAsksToAddATaltaliaAccount() {
        drawer.performItemClick(null, 0, 0);
        // Robolectric keeps an add-account request made with an activity as pending, unanswered.
        Object pending = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
        // The pending request's accountType shows which kind of account the row asked to add.
        assertEquals("com.taltalia", ReflectionHelpers.getField(pending, "accountType"));
    }
}
