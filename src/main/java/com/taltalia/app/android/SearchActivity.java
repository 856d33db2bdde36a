/*
 * Shows search results for a query as a three-column grid of stickers. onCreate takes the query
 * from a search intent or from the "q" parameter of the intent's data URI, titles the screen with
 * it and hands it to a SearchFragment through its arguments. The fragment builds an adapter for
 * the search endpoint, attaches it to the grid only after the first data change, and opens
 * StickerInfoActivity with the tapped item's id.
 */
package com.taltalia.app.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.linkomnia.support.GridFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity {

    public static final String EXTRA_QUERY = "q";

    private String mQuery;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        } else {
            // Any other intent must carry a data URI; its "q" query parameter supplies the search
            // text.
            mQuery = intent.getData().getQueryParameter(EXTRA_QUERY);
        }
        Bundle args = new Bundle();
        // Passed as arguments rather than through a constructor, so the fragment reads it back
        // with getArguments.
        args.putString(EXTRA_QUERY, mQuery);

        setTitle(mQuery);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        // replace swaps whatever sits in the content view for the results fragment, tagged
        // "search".
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "search")
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Ties the search box to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // Prefills the box with the current query; false means it is shown but not submitted
        // again.
        searchView.setQuery(mQuery, false);

        return super.onCreateOptionsMenu(menu);
    }

    public static class SearchFragment extends GridFragment {

        StickersGridAdapter mListAdapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            GridView gridView = getGridView();
            gridView.setNumColumns(3);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            mListAdapter = new Adapter(getActivity(), getArguments().getString(EXTRA_QUERY));
            // The grid gets its adapter only on the first data change, then the observer removes
            // itself so later pages do not set it again.
            mListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (getListAdapter() == null) setListAdapter(mListAdapter);
                    mListAdapter.unregisterDataSetObserver(this);
                }
            });
            mListAdapter.loadMoreData();

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int pos, long id) {
                    Intent intent = new Intent(getActivity(), StickerInfoActivity.class);
                    // id is the id the adapter reports for the tapped position.
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        }

        private static class Adapter extends StickersGridAdapter {
            private final String mQuery;

            Adapter(final Context context, final String query) {
                super(context);
                mQuery = query;
            }

            @Override
            protected String getBaseUrl() {
                return "http://api.app.example/v2/hksi/search";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> result = new HashMap<String, String>(1);
                result.put("q", mQuery);
                return result;
            }

            @Override
            protected void parseJson(final JSONObject jsonRoot) {
                try {
                    JSONObject data = jsonRoot.getJSONObject("data");
                    JSONArray stickers = data.getJSONArray("results");

                    List<StickerEntry> entries = new ArrayList<StickerEntry>(stickers.length());
                    int N = stickers.length();
                    for (int i = 0; i < N; i++) {
                        JSONObject obj = stickers.getJSONObject(i);
                        StickerEntry ent = new StickerEntry();
                        ent.id = obj.getLong("id");
                        // Every search result is given the fixed action "LIKE".
                        ent.action = "LIKE";
                        ent.URL = obj.getString("picture");
                        entries.add(ent);
                    }
                    // An empty first result still calls notifyDataSetChanged, which fires the
                    // observer above and attaches the adapter, so an empty search still gets its
                    // adapter set; later empty pages change nothing.
                    if (entries.size() > 0 || mStickers.size() == 0) {
                        mStickers.addAll(entries);
                        notifyDataSetChanged();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
