/*
 * Shows one sticker's counters and a three-column grid of its remixes. onCreate reads the sticker
 * id from the launching intent, starts a loader that fetches the sticker record and fills the
 * comment, remix and like buttons, and adds a grid fragment that receives the same intent extras.
 * The like button keeps its state as a LikeButtonInfo in its view tag, which updateLikeButton
 * reads to pick the count and icon, so the tag must be set before that method runs. While the
 * loader is fetching, the progress view replaces the content view.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.Request;
import com.linkomnia.support.GridFragment;

import java.util.Map;

import org.json.JSONObject;

public class StickerRemixesActivity extends ActionBarActivity {
    public static final String EXTRA_STICKER_ID = "id";

    private static final int LOADER_STICKER_INFO = 0;

    private long mStickerID;

    private View mProgressView;
    private View mContentView;
    private Button mCommentButton;
    private Button mRemixButton;
    private Button mLikeButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_remixes);
        setupActionBar();

        // A missing extra yields 0, which is then used as the id in the request path.
        mStickerID = getIntent().getLongExtra(EXTRA_STICKER_ID, 0);

        mProgressView = findViewById(R.id.progress);
        mContentView = findViewById(R.id.content);
        mCommentButton = (Button) findViewById(R.id.commentButton);
        mRemixButton = (Button) findViewById(R.id.usedButton);
        mLikeButton = (Button) findViewById(R.id.likeButton);

        // The extras are passed as loader args, but onCreateLoader builds its URL from mStickerID,
        // so the field must be set before this call.
        getSupportLoaderManager().initLoader(LOADER_STICKER_INFO, getIntent().getExtras(),
                new StickerInfoLoader());

        Fragment f = new Fragment();
        // The fragment reads EXTRA_STICKER_ID from these arguments in onActivityCreated, so the
        // same extras must be passed here.
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.grid, f).commit();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Like button state kept in the button's tag: action says whether the sticker is liked or
     * voted on, count is the number shown, and isPost is true when the user has not yet liked or
     * voted or is not logged in.
     */
    private static class LikeButtonInfo {
        enum Action { LIKE, VOTE };
        Action action;
        long count;
        boolean isPost;
    }

    /**
     * isPost true selects the plain icon and false the highlighted one; for example a logged-in
     * user who already liked the sticker sees ic_like_on next to like_count.
     */
    private void updateLikeButton() {
        LikeButtonInfo info = (LikeButtonInfo) mLikeButton.getTag();
        mLikeButton.setText(Long.toString(info.count));

        int likeButtonIcon;
        if (info.action == LikeButtonInfo.Action.LIKE) {
            if (info.isPost) likeButtonIcon = R.drawable.ic_like;
            else likeButtonIcon = R.drawable.ic_like_on;
        } else {
            if (info.isPost) likeButtonIcon = R.drawable.ic_vote;
            else likeButtonIcon = R.drawable.ic_vote_on;
        }
        mLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeButtonIcon, 0, 0, 0);
    }


    private class StickerInfoLoader implements LoaderManager.LoaderCallbacks<JSONObject> {
        @Override public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            mProgressView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            // For example id 42 gives the relative path "sticker/42".
            String url = "sticker/" + Long.toString(mStickerID);
            return new NewApiLoader(StickerRemixesActivity.this,
                    Request.Method.GET, url, null, true);
        }

        @Override public void onLoadFinished(Loader<JSONObject> jsonObjectLoader, JSONObject jsonObject) {
            mProgressView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);

            try {
                JSONObject data = jsonObject.getJSONObject("data");
                mCommentButton.setText(Long.toString(data.getLong("comment_count")));
                mRemixButton.setText(Long.toString(data.getLong("used_count")));

                // Login is inferred from the presence of the liked key, in both the LIKE and VOTE
                // cases, and guests get all three buttons disabled.
                boolean isLoggedIn = data.has("liked");
                mLikeButton.setEnabled(isLoggedIn);
                mRemixButton.setEnabled(isLoggedIn);
                mCommentButton.setEnabled(isLoggedIn);

                LikeButtonInfo likeButtonInfo = new LikeButtonInfo();
                // Any action other than LIKE is treated as VOTE, which reads vote_count and voted
                // instead.
                if ("LIKE".equals(data.getString("action"))) {
                    likeButtonInfo.count = data.getLong("like_count");
                    likeButtonInfo.action = LikeButtonInfo.Action.LIKE;
                    // The short-circuit skips reading liked when the key is absent, where
                    // getBoolean would throw.
                    likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("liked");
                } else {
                    likeButtonInfo.count = data.getLong("vote_count");
                    likeButtonInfo.action = LikeButtonInfo.Action.VOTE;
                    likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("voted");
                }
                mLikeButton.setTag(likeButtonInfo);
                updateLikeButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override public void onLoaderReset(Loader<JSONObject> objectLoader) {

        }
    }


    public static class Fragment extends GridFragment {
        private long mStickerID;
        Adapter mListAdapter;

        @Override public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            GridView gridView = getGridView();
            gridView.setNumColumns(3);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            mStickerID = getArguments().getLong(EXTRA_STICKER_ID);
            mListAdapter = new Adapter(getActivity(), mStickerID);
            // The observer sets the list adapter on the first data change only and then
            // unregisters itself, so the grid is attached once the first page arrives and later
            // pages just refresh it.
            mListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    if (getListAdapter() == null) {
                        setListAdapter(mListAdapter);
                    }
                    mListAdapter.unregisterDataSetObserver(this);
                }
            });
            mListAdapter.loadMoreData();
        }

        static class Adapter extends RemixesGridAdapter {
            private final long mStickerID;

            Adapter(Context context, long stickerID) {
                super(context);
                mStickerID = stickerID;
            }

            @Override protected String getBaseUrl() {
                // The sticker id goes into the path, and getParams returns null, so no extra query
                // parameters are supplied.
                return "http://api.stickerapp.example/v2/hksi/sticker/" + Long.toString(mStickerID) + "/remixes";
            }

            @Override protected Map<String, String> getParams() {
                return null;
            }
        }
    }
}
