/*
 * Shows the stickers of accounts the user follows in a three-column grid. Unlike the other home
 * grids, the adapter cannot exist until AuthHelper supplies an access key. onActivityCreated only
 * sets up the grid and asks for the key; gotAccessKey then builds the adapter with that key,
 * attaches it on the first data change and starts loading. Tapping a cell opens
 * StickerInfoActivity with the item's id.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taltalia.app.android.auth.AuthHelper;
import com.linkomnia.support.GridFragment;

import java.util.HashMap;
import java.util.Map;

public class HomeFollowingFragment extends GridFragment implements AuthHelper.OnAccessKeyRetrievedListener {

    private StickersGridAdapter mListAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GridView gridView = getGridView();
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StickerInfoActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        // This fragment is the listener, so the setup continues in gotAccessKey.
        new AuthHelper(getActivity()).getAccessKey(this);
    }

    @Override
    public void gotAccessKey(String accessKey) {
        // Logs only whether a key exists, never the key itself.
        Log.w("Following", "access key: " + (accessKey != null ? "present" : "null"));
        if (accessKey == null) {
            // With no key, no adapter is created, so the grid stays without an adapter.
            invalidAccessKey();
        } else {
            mListAdapter = new Adapter(getActivity(), accessKey);
            // One-shot observer: sets the adapter on the first data change if none is set, then
            // removes itself.
            mListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (HomeFollowingFragment.this.getListAdapter() == null) {
                        HomeFollowingFragment.this.setListAdapter(mListAdapter);
                    }
                    mListAdapter.unregisterDataSetObserver(this);
                }
            });
            mListAdapter.loadMoreData();
        }
    }

    private void invalidAccessKey() {

    }

    private static class Adapter extends StickersGridAdapter {

        private final String mAccessKey;

        Adapter(Context context, String accessKey) {
            super(context);
            mAccessKey = accessKey;
        }

        @Override
        protected String getBaseUrl() {
            return "https://api.stickers.example/v2/YOUR_APP_ID/user/me/follows/stickers";
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String,String> result = new HashMap<String, String>(1);
            // The key captured at construction is supplied under "access-key".
            result.put("access-key", mAccessKey);
            return result;
        }
    }
}
