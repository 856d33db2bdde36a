/*
 * Shows featured stickers in a three-column grid, backed by a StickersGridAdapter subclass that
 * points at the featured-stickers feed. The adapter starts loading right away and is attached to
 * the grid only when its data first changes; tapping a cell opens StickerInfoActivity for that
 * item's id.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.linkomnia.support.GridFragment;

import java.util.Map;

public class HomeFeaturedFragment extends GridFragment {

    private StickersGridAdapter mListAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GridView gridView = getGridView();
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        mListAdapter = new Adapter(getActivity());
        // One-shot observer: on the first data change it attaches the adapter unless one is
        // already set, then unregisters itself so later loads do nothing here.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (HomeFeaturedFragment.this.getListAdapter() == null) {
                    HomeFeaturedFragment.this.setListAdapter(mListAdapter);
                }
                mListAdapter.unregisterDataSetObserver(this);
            }
        });
        mListAdapter.loadMoreData();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StickerInfoActivity.class);
                // The adapter's item id, a long, is passed under the key "id".
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
    }

    private static class Adapter extends StickersGridAdapter {
        Adapter(Context context) {
            super(context);
        }

        @Override
        protected String getBaseUrl() {
            return "http://api.stickers.example/v2/YOUR_APP_ID/stats/featured-stickers";
        }

        @Override
        protected Map<String, String> getParams() {
            return null;
        }
    }
}
