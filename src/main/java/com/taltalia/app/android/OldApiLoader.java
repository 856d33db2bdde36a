/*
 * Loads one JSON result from the older action-based API and keeps it across the loader's start,
 * stop and reset calls. A forced load cancels any in-flight request, optionally fetches an access
 * key through AuthHelper, then queues an OldApiRequest whose callbacks feed deliverResult. The
 * cached result is handed back on each start, and a new request is made when content changed or
 * nothing is cached, which includes after a failure, since failures are stored as null.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltalia.app.android.auth.AuthHelper;

import java.util.Map;

import org.json.JSONObject;

public class OldApiLoader extends Loader<JSONObject> {

    private final RequestQueue mRequestQueue;
    private OldApiRequest mRequest = null;
    private final int mMethod;
    private final String mAction;
    /**
     * Must not be null: OldApiRequest.newRequest copies it and the key callback writes into it; as
     * it is the caller's own map, the "AccessKey" entry stays in it and is overwritten on each
     * later load.
     */
    private final Map<String, String> mParams;
    private JSONObject mResult;
    private final boolean mNeedAccessKey;

    public OldApiLoader(Context context,
                        int method, String action, Map<String, String> params,
                        final boolean needAccessKey) {
        super(context);
        mRequestQueue = NetworkUtils.getRequestQueue(context);
        mMethod = method;
        mAction = action;
        mParams = params;
        mNeedAccessKey = needAccessKey;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Drops any running request first so only one is tracked and a stale response cannot
        // overwrite the new one.
        cancelRequest();
        // Prepare to load!
        if (mNeedAccessKey) {
            // If access key is needed, we fetch access key first (it's possibly async), and then
            // call the API itself.
            AuthHelper authHelper = new AuthHelper(getContext());
            authHelper.getAccessKey(new AuthHelper.OnAccessKeyRetrievedListener() {
                @Override
                public void gotAccessKey(final String key) {
                    // The key may arrive after the loader was reset; starting a request then would
                    // load for nobody.
                    if (!isReset()) {
                        if (key != null) {
                            // We have the access key! Let's go!
                            mParams.put("AccessKey", key);
                        }
                        // Reminder: realLoad() is init all the requests; the response
                        // might come as soon as the realLoad method returns.
                        // Thus, we can't put anything after this!
                        realLoad();
                    }
                }
            });
        } else {
            realLoad();
        }
    }

    private void realLoad() {
        mRequest = OldApiRequest.newRequest(mMethod, mAction, mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                mRequest = null;
                if (!isAbandoned()) deliverResult(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                mRequest = null;
                // A failure is cached as null, so the next onStartLoading finds no result and
                // loads again.
                if (!isAbandoned()) deliverResult(null); // Deliver null as failed result
            }
        });
        mRequestQueue.add(mRequest);
    }

    private void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    @Override
    public void deliverResult(JSONObject data) {
        if (isReset()) return;
        mResult = data;
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }

    @Override
    protected void onStartLoading() {
        // A result kept from before a stop is handed back at once; a null cache skips this and
        // goes on to forceLoad.
        if (mResult != null) deliverResult(mResult);
        if (takeContentChanged() || mResult == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelRequest();
    }
}
