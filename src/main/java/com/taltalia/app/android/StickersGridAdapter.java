/*
 * Base grid adapter that loads sticker entries page by page with Volley and shows each as a
 * network image. Subclasses supply the endpoint and query parameters; loadMoreData builds the URL
 * from them plus the current paging token and queues a GET, and parseJson appends the returned
 * entries and stores the next token. getView asks for the next page as the user nears the end, and
 * mLoadingData keeps at most one request in flight.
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

abstract class StickersGridAdapter extends BaseAdapter {

    final private Context mContext;
    final private RequestQueue mRequestQueue;
    final private ImageLoader mImageLoader;
    /**
     * Cached on the first getUrl call, so getBaseUrl is consulted once per adapter.
     */
    private String mBaseURL;
    /**
     * Token from the last response's paging.next; null before the first load and when no further
     * page is known.
     */
    private String mNextPageToken = null;

    protected static class StickerEntry {
        long id;
        String action;
        String URL;
    }

    /**
     * Grows only by appending pages; entries are never removed.
     */
    protected List<StickerEntry> mStickers = new ArrayList<StickerEntry>();
    /**
     * Set while a request is queued and cleared in both the response and error listeners.
     */
    private boolean mLoadingData = false;

    StickersGridAdapter(Context context) {
        mContext = context;
        mRequestQueue = NetworkUtils.getRequestQueue(mContext);
        mImageLoader = NetworkUtils.getImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mStickers.size();
    }

    @Override
    public Object getItem(int position) {
        return mStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mStickers.get(position).id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        NetworkImageView v;
        // Recycled views are reused; new ones fill the grid cell with no padding.
        if (convertView == null) {
            v = new SquareNetworkImageView(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setPadding(0, 0, 0, 0);
        } else {
            v = (NetworkImageView) convertView;
        }

        final StickerEntry entry = mStickers.get(pos);
        v.setImageUrl(entry.URL, mImageLoader);

        // Fetch the next page when nearing the end of the loaded items
        if (pos > mStickers.size() - 6 && mNextPageToken != null) {
            loadMoreData();
        }

        return v;
    }

    protected abstract String getBaseUrl();

    protected abstract Map<String,String> getParams();

    /**
     * Builds the base URL plus a query made of the subclass params and paging=<token> when a next
     * page is known; with neither, the bare base URL is returned. Keys and values are UTF-8
     * form-encoded and each pair is followed by '&'.
     */
    private String getUrl() {
        if (mBaseURL == null) {
            mBaseURL = getBaseUrl();
        }
        Map<String,String> params = getParams();
        if (mNextPageToken != null) {
            if (params == null) {
                params = new HashMap<String, String>(1);
            }
            params.put("paging", mNextPageToken);
        }
        if (params == null) {
            return mBaseURL;
        }
        final StringBuilder encodedURL = new StringBuilder(mBaseURL);
        encodedURL.append('?');
        try {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                encodedURL.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedURL.append('=');
                encodedURL.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedURL.append('&');
            }
            return encodedURL.toString();
        } catch (UnsupportedEncodingException dontcare) {
            return mBaseURL;
        }
    }

    public void loadMoreData() {
        // Drops the call while a page is loading, so scroll-triggered calls from getView don't
        // stack requests.
        if (mLoadingData) return;
        mLoadingData = true;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                getUrl(), null, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonRoot) {
                mLoadingData = false;
                parseJson(jsonRoot);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError volleyError) {
                mLoadingData = false;
                // Clearing the flag lets the next getView near the end retry with the same token.
                Log.d("Featured", "error: " + volleyError);
            }
        });

        mRequestQueue.add(request);
    }

    protected void parseJson(JSONObject jsonRoot) {
        try {
            JSONObject data = jsonRoot.getJSONObject("data");

            // A missing paging object or next key means there is no further page, which stops
            // getView from requesting more.
            try {
                JSONObject paging = data.getJSONObject("paging");
                if (paging != null) {
                    mNextPageToken = paging.getString("next");
                } else {
                    mNextPageToken = null;
                }
            } catch (JSONException noNext) {
                mNextPageToken = null;
            }

            // Each sticker needs id, action and icon; a missing one aborts the whole page through
            // the outer catch, appending nothing though the new token is already stored.
            JSONArray stickers = data.getJSONArray("stickers");
            List<StickerEntry> entries = new ArrayList<StickerEntry>(stickers.length());
            final int N = stickers.length();
            for (int i = 0; i < N; i++) {
                JSONObject obj = stickers.getJSONObject(i);
                StickerEntry ent = new StickerEntry();
                ent.id = obj.getLong("id");
                ent.action = obj.getString("action");
                ent.URL = obj.getString("icon");

                entries.add(ent);
            }

            // An empty page is ignored unless nothing is loaded yet. The first load therefore
            // always notifies, which the home fragments rely on to attach this adapter.
            if (entries.size() > 0 || mStickers.size() == 0) {
                mStickers.addAll(entries);
                notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
