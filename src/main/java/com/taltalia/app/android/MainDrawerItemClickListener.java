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

    private final WeakReference<Activity> mActivityRef;

    public MainDrawerItemClickListener(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public void onProfileItemClick(Context context) {
        TaltaliaUser user = TaltaliaUser.currentUser(context);
        user.getLoginStatus(new TaltaliaUser.OnLoginStatusListener() {
            @Override
            public void onLoggedIn(String accessKey) {

            }

            @Override
            public void onNotLoggedIn() {
                Activity a = mActivityRef.get();
                if (a != null) {
                    AccountManager am = AccountManager.get(a);
                    am.addAccount(
                            "com.taltalia",     // account type
                            "com.taltalia.oldapi.accesskey",                      // tokenType
                            null,                     // requiredFeatures
                            null,                     // addAccountOptions
                            a,                        // activity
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
        Activity a = mActivityRef.get();
        if (a == null) {
            return;
        }

        switch (position) {
            case 0: // profile item
                onProfileItemClick(a);
                break;
            case 2:
                onStickerClick(a);
                break;
            case 3:
                onCreateStickerClick(a);
                break;
            case 4:
                onStickerToBeClick(a);
                break;
            case 5:
                onBucketClick(a);
                break;
            case 7:
                onRemixClick(a);
                break;
            case 8:
                onMessagesClick(a);
                break;
            case 9:
                onFindFriendsClick(a);
                break;
            case 10:
                onQRCodeClick(a);
                break;
        }
    }
}
