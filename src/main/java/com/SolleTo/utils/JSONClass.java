/*
 * Loads sticker pages from a paged JSON endpoint for the camera screen and sends two kinds of
 * usage reports. An instance keeps the next page URL and a last-page flag. updatePageStampObjects
 * calls jsonRequest, whose reply goes through parseJson, which advances the URL and returns the
 * page's stickers; that array, or an empty one on error, goes to the activity's drawer. The
 * context must be an ActivityCamera, because both callbacks cast it. The two static methods fire
 * POST requests whose replies are ignored.
 */
package com.SolleTo.utils;

import android.content.Context;

import com.SolleTo.activity.ActivityCamera;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taltalia.app.android.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONClass {

    Context context;
    String mainURL;
    /**
     * URL that the next jsonRequest fetches; parseJson rebuilds it from the base URL and the
     * server's paging token.
     */
    String mNextPageURL;
    boolean mIsLastPage; // a general (not fool proof logic) is to check if there is "next" key inside

    /**
     * Stickers of the last page that came back, or null before any reply; an error reply leaves it
     * unchanged.
     */
    JSONArray stickersArray;

    public JSONClass(Context context, String initialURL) {
        this.context = context;
        mainURL = initialURL;
        mNextPageURL = initialURL; // at the beginning these two value should be same
        mIsLastPage = false;
    }

    public JSONClass(Context context) {
        this.context = context;
        mIsLastPage = false;
    }

    public JSONArray getStickersArray() {

        return stickersArray;
    }

    public void jsonRequest() {
        RequestQueue queue = NetworkUtils.getRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, mNextPageURL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responses) {
                        // The parsed page is both stored for getStickersArray and passed straight
                        // to the drawer.
                        stickersArray = parseJson(responses);
                        ((ActivityCamera)context).drawer.jsonFinishLoadingCallBack(stickersArray);

                        return;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An empty page ends the drawer's wait, so a later scroll asks again.
                        ((ActivityCamera)context).drawer.jsonFinishLoadingCallBack(new JSONArray());
                        return;
                    }
                });

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    private JSONArray parseJson(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject paging = data.optJSONObject("paging");

            // With a next token such as "abc", the following request goes to the base URL plus
            // ?paging=abc. Without one, the flag stops further requests and the URL is left as it
            // was.
            if (paging != null && paging.has("next")) {
                mNextPageURL = mainURL + "?paging=" + paging.getString("next");
            } else {
                mIsLastPage = true;
            }



            // The paging URL has already moved on at this point, so a page that lacks stickers
            // still advances paging.
            return data.getJSONArray("stickers");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A page that cannot be read adds nothing, and a later scroll asks again.
        return new JSONArray();
    }

    public void updatePageStampObjects() {
        // Once the last page has been parsed, calls are ignored.
        if (!mIsLastPage) {
            jsonRequest();
        }
    }


    public static void submitUserSelectdResult(Context context , JSONObject userchoice , int width , int height) {
        String stringURL = "http://api.stickers.example/v2/genie/submit-search-result";

        try {
            // For a 1080x1920 screen this adds device "Android screen size 1080x1920"; if put
            // fails, the report is still sent without it.
            userchoice.put("device", "Android screen size " + width + "x" + height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = NetworkUtils.getRequestQueue(context);

        JSONArray jsonSticker = new JSONArray();
        jsonSticker.put(userchoice);

        // The choice is sent as a one-element JSON array with no listeners, so the reply and any
        // error are dropped.
        MyJsonArrayRequest jsObjRequest = new MyJsonArrayRequest
                (Request.Method.POST, stringURL, jsonSticker, null, null);

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);

    }

    public static void submitUsedSticker(Context context, JSONObject sticker) {

        String stringURL = "http://api.stickers.example/v2/genie/sticker/ /used";

        final String ID;
        try {
            // The single space in the URL template is replaced by the id, so id 42 gives
            // .../sticker/42/used; a sticker without a numeric id throws here and nothing is sent.
            ID = String.valueOf(sticker.getLong("id"));
            RequestQueue queue = NetworkUtils.getRequestQueue(context);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, stringURL.replace(" ", ID), null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject object) {
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) { }
                    });

            // Add the request to the RequestQueue.
            queue.add(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
