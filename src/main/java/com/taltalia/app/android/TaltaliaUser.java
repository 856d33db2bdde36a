/*
 * Represents the signed-in user as one process-wide instance that keeps the application context
 * and the last fetched profile. currentUser returns that instance after storing a context on first
 * use. getLoginStatus turns AuthHelper's access key into a logged-in or logged-out callback.
 * getInfo answers from the cached profile or, when the cache is empty or a refresh is forced,
 * fetches user/me with the key and caches its data object.
 */
package com.taltalia.app.android;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltalia.app.android.auth.AuthHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaltaliaUser {

    private Context mContext;
    /**
     * Profile data object from the last successful user/me reply; only a later successful fetch
     * replaces it.
     */
    private JSONObject mCachedInfo;

    private TaltaliaUser() {

    }

    public static TaltaliaUser currentUser(Context context) {
        TaltaliaUser user = SingletonHolder.INSTANCE;
        user.gotContext(context);
        return user;
    }

    private void gotContext(Context context) {
        // Only the first context is kept, converted to the application context so that no activity
        // is retained; later calls ignore theirs.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public void getLoginStatus(final OnLoginStatusListener listener) {
        AuthHelper helper = new AuthHelper(mContext);
        helper.getAccessKey(new AuthHelper.OnAccessKeyRetrievedListener() {
            @Override
            public void gotAccessKey(String accessKey) {
                if (accessKey != null) {
                    listener.onLoggedIn(accessKey);
                } else {
                    listener.onNotLoggedIn();
                }
            }
        });
    }

    public void getInfo(OnInfoReceivedListener listener) {
        getInfo(false, listener);
    }

    public void getInfo(boolean forceRefresh, final OnInfoReceivedListener listener) {
        // Calls made before the cache is filled each start their own key lookup and request.
        if (forceRefresh || mCachedInfo == null) {
            AuthHelper helper = new AuthHelper(mContext);
            helper.getAccessKey(new AuthHelper.OnAccessKeyRetrievedListener() {
                @Override
                public void gotAccessKey(String accessKey) {
                    if (accessKey != null) {
                        HashMap<String,String> params = new HashMap<String, String>(1);
                        params.put("access-key", accessKey);
                        NewApiRequest req = NewApiRequest.newRequest(
                                Request.Method.GET,
                                "user/me",
                                params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        JSONObject data = null;
                                        try {
                                            data = response.getJSONObject("data");
                                            mCachedInfo = data;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // A reply without a data object reports null and leaves
                                        // the cache as it was.
                                        listener.onInfoReceived(data);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network and server errors report null, just as a missing
                                        // key does, so callers cannot tell the causes apart.
                                        listener.onInfoReceived(null);
                                    }
                                }
                        );
                        NetworkUtils.getRequestQueue(mContext).add(req);
                    } else {
                        listener.onInfoReceived(null);
                    }
                }
            });
        } else {
            // On this path the listener runs before getInfo returns, unlike the fetch path.
            listener.onInfoReceived(mCachedInfo);
        }
    }

    public interface OnInfoReceivedListener {
        void onInfoReceived(JSONObject info);
    }

    public interface OnLoginStatusListener {
        void onLoggedIn(String accessKey);
        void onNotLoggedIn();
    }

    /**
     * Holder class: INSTANCE is created when this class is first touched, on the first currentUser
     * call, and class initialization makes that happen once.
     */
    private static class SingletonHolder {
        public static final TaltaliaUser INSTANCE = new TaltaliaUser();
    }
}
