/*
 * Turns taps on the main drawer into calls to one handler per row, using the same positions as
 * MainDrawerAdapter; the heading rows 1 and 6 match no case. The activity is held weakly and is
 * fetched first on each tap, so a click after the activity is gone is ignored. onItemClick is
 * final, so behavior for a row is changed by overriding its public handler method.
 */
package com.taltalia.app.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.SolleTo.activity.ActivityCamera;

import java.lang.ref.WeakReference;

public class MainDrawerItemClickListener
        implements AdapterView.OnItemClickListener {

    /**
     * Weak, so this listener does not keep the activity from being collected.
     */
    private final WeakReference<Activity> mActivityRef;

    public MainDrawerItemClickListener(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public void onProfileItemClick(Context context) {
        TaltaliaUser user = TaltaliaUser.currentUser(context);
        // A signed-in tap does nothing; a signed-out one starts adding an account.
        user.getLoginStatus(new TaltaliaUser.OnLoginStatusListener() {
            @Override
            public void onLoggedIn(String accessKey) {

            }

            @Override
            public void onNotLoggedIn() {
                // The activity is looked up again because it may have been destroyed while the
                // status was being fetched.
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    AccountManager am = AccountManager.get(activity);
                    // Passing the activity lets AccountManager launch the add-account screen
                    // itself; no callback is given, so the outcome is not observed here.
                    am.addAccount(
                            "com.taltalia",     // account type
                            "com.taltalia.oldapi.accesskey",                      // tokenType
                            null,                     // requiredFeatures
                            null,                     // addAccountOptions
                            activity,                        // activity
                            null,        // callback
                            null                      // handler
                    );
                }
            }
        });
    }

    public void onStickerClick(Context context) {

    }

    public void onCreateStickerClick(Context context) {
         Intent intent = new Intent(context, ActivityCamera.class);
         context.startActivity(intent);

    }

    public void onStickerToBeClick(Context context) {

    }

    public void onBucketClick(Context context) {

    }

    public void onRemixClick(Context context) {

    }

    public void onMessagesClick(Context context) {

    }

    public void onFindFriendsClick(Context context) {

    }

    public void onQRCodeClick(Context context) {

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        switch (position) {
            case 0: // profile item
                onProfileItemClick(activity);
                break;
            case 2:
                onStickerClick(activity);
                break;
            case 3:
                onCreateStickerClick(activity);
                break;
            case 4:
                onStickerToBeClick(activity);
                break;
            case 5:
                onBucketClick(activity);
                break;
            case 7:
                onRemixClick(activity);
                break;
            case 8:
                onMessagesClick(activity);
                break;
            case 9:
                onFindFriendsClick(activity);
                break;
            case 10:
                onQRCodeClick(activity);
                break;
        }
    }
}
