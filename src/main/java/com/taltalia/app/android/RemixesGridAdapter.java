/*
 * Backs an endlessly scrolling grid of images fetched page by page from a JSON endpoint that
 * subclasses name through getBaseUrl and getParams. loadMoreData issues a GET for the next page,
 * parseJson appends the entries and notifies the grid, and getView asks for another page once the
 * grid draws one of the last five items while a next-page token is known. The mLoadingData flag
 * keeps at most one page request in flight, and mNextPageToken, read from each response, is sent
 * back as the "paging" parameter.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class RemixesGridAdapter extends BaseAdapter {

    protected List<RemixEntry> mRemixes = new ArrayList<RemixEntry>();
    private final ImageLoader mImageLoader;
    private final RequestQueue mRequestQueue;
    private final Context mContext;
    /**
     * Filled from getBaseUrl on first use and reused after that, so the subclass is asked only
     * once.
     */
    private String mBaseURL;

    /**
     * Null both before the first page and after a page without paging data; getView loads more
     * only while it is set, so the first page needs an explicit loadMoreData call.
     */
    private String mNextPageToken = null;
    private boolean mLoadingData = false;

    RemixesGridAdapter(final Context context) {
        mContext = context;
        mRequestQueue = NetworkUtils.getRequestQueue(context);
        mImageLoader = NetworkUtils.getImageLoader(context);
    }

    @Override
    public int getCount() {
        return mRemixes.size();
    }

    @Override
    public Object getItem(final int i) {
        return mRemixes.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return mRemixes.get(i).id;
    }

    @Override
    public View getView(final int pos, final View convertView, final ViewGroup parent) {
        final NetworkImageView view;
        if (convertView == null) {
            // New cells only; recycled ones keep their size, scale and padding and just get a new
            // URL below.
            view = new SquareNetworkImageView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setPadding(0, 0, 0, 0);
        } else {
            view = (NetworkImageView) convertView;
        }

        RemixEntry entry = mRemixes.get(pos);
        view.setImageUrl(entry.URL, mImageLoader);

        // With 30 entries, size - 6 is 24, so positions 25 to 29 ask for the next page; the
        // loading flag stops repeated calls from sending duplicate requests.
        if (pos > mRemixes.size() - 6 && mNextPageToken != null) {
            loadMoreData();
        }

        return view;
    }

    private String getUrl() {
        if (mBaseURL == null) mBaseURL = getBaseUrl();

        // Fetched on every call; the paging token is put into whatever map the subclass returns.
        Map<String, String> params = getParams();
        if (mNextPageToken != null) {
            if (params == null) {
                params = new HashMap<String, String>(1);
            }
            params.put("paging", mNextPageToken);
        }

        // With no subclass params and no token, the base URL goes out bare, without '?'.
        if (params == null) return mBaseURL;

        StringBuilder encodedURL = new StringBuilder(mBaseURL);
        encodedURL.append('?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedURL.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedURL.append('=');
                encodedURL.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedURL.append('&');
            }
            return encodedURL.toString();
        } catch (final UnsupportedEncodingException uee) {
            // Falls back to the base URL, dropping the query and the paging token.
            return mBaseURL;
        }
    }

    public void loadMoreData() {
        if (mLoadingData == false) {
            mLoadingData = true;
            String url = getUrl();
            mRequestQueue.add(new JsonObjectRequest(
                    Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject jsonRoot) {
                            mLoadingData = false;
                            parseJson(jsonRoot);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError volleyError) {
                            // Only the flag is reset; the page is asked for again when getView
                            // next reaches the tail with a token set.
                            mLoadingData = false;
                            Log.d("Remixes", "error: " + volleyError);
                        }
                    }));
        }
    }

    /**
     * Parses a page of results, stores the next page token and appends the entries.
     *
     * @param jsonRoot The JSON  result.
     */
    protected void parseJson(final JSONObject jsonRoot) {
        try {
            JSONObject data = jsonRoot.getJSONObject("data");
            try {
                JSONObject paging = data.getJSONObject("paging");
                if (paging != null) {
                    // A missing "paging" object or "next" key throws and lands in the catch below,
                    // which ends paging.
                    mNextPageToken = paging.getString("next");
                } else {
                    mNextPageToken = null;
                }
            } catch (JSONException e) {
                mNextPageToken = null;
            }
            JSONArray stickers = data.getJSONArray("remixes");

            List<RemixEntry> entries = new ArrayList<RemixEntry>(stickers.length());
            int N = stickers.length();
            for (int i = 0; i < N; i++) {
                JSONObject obj = stickers.getJSONObject(i);
                RemixEntry ent = new RemixEntry();
                ent.id = obj.getLong("id");
                ent.URL = obj.getString("icon");
                entries.add(ent);
            }
            // An empty page is dropped once entries exist, but an empty first page still calls
            // notifyDataSetChanged so observers learn that loading finished.
            if (entries.size() > 0 || mRemixes.size() == 0) {
                mRemixes.addAll(entries);
                notifyDataSetChanged();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract String getBaseUrl();

    protected abstract Map<String, String> getParams();

    protected static class RemixEntry {
        long id;
        String URL;
    }
}
