/*
 * Builds Volley requests against the v2 API base URL and turns their JSON bodies into results or
 * errors. newRequest decides where parameters go: GET and DELETE get them URL-encoded into the
 * query string, and other methods keep the map so getParams can hand it to Volley as the body.
 * Volley then calls parseNetworkResponse, and on success deliverResponse passes the object to the
 * listener given at construction.
 */
package com.taltalia.app.android;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewApiRequest extends Request<JSONObject> {

    /**
     * Every URL starts here; callers pass only the path after it, such as "search".
     */
    private static final String BASE_URL = "https://api.app.example/v2/hksi/";

    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;

    public NewApiRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Null for GET and DELETE requests, whose parameters already sit in the URL.
        mParams = params;
    }

    public static NewApiRequest newRequest(int method, String path,
                                           Map<String, String> params,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        final NewApiRequest result;
        // GET and DELETE carry their parameters in the URL; other methods send them as the body
        if (method != Method.GET && method != Method.DELETE) {
            String postUrl = BASE_URL + path;
            result = new NewApiRequest(method, postUrl, params, listener, errorListener);
        } else {
            // params must not be null here because encodeGetUrl iterates over it; NewApiLoader
            // always passes a map.
            String getUrl = encodeGetUrl(path, params);
            result = new NewApiRequest(method, getUrl, null, listener, errorListener);
        }
        return result;
    }

    @Override
    protected void deliverResponse(final JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
        Response<JSONObject> result;
        try {
            final String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = null;
            // An empty body skips parsing and succeeds with a null object, which NewApiLoader
            // stores just as it stores a failed load.
            if (jsonString.length() > 0) {
                obj = new JSONObject(jsonString);
                // If "error" value exists, then give error Response containing the value as cause
                try {
                    // getString throws when the key is absent, and the catch below treats that as
                    // success; an empty "error" string also counts as success, while
                    // {"error":"denied"} becomes a VolleyError with message "denied".
                    final String errorValue = obj.getString("error");
                    if (!TextUtils.isEmpty(errorValue)) {
                        return Response.error(new VolleyError(errorValue));
                    }
                } catch (JSONException ignored) {
                    // No "error" value; treat as success.
                }
            }
            result = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (final JSONException je) {
            // Malformed JSON ends as a ParseError, so it reaches the error listener rather than
            // the success one.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * Appends each pair as key=value followed by '&', in the map's iteration order, so {"q":"cat"}
     * gives BASE_URL + path + "?q=cat&"; an empty map leaves only the '?'.
     */
    private static String encodeGetUrl(final String path, final Map<String, String> params) {
        StringBuilder encodedUrl = new StringBuilder();
        encodedUrl.append(BASE_URL);
        encodedUrl.append(path);
        encodedUrl.append('?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedUrl.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedUrl.append('=');
                encodedUrl.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedUrl.append('&');
            }
            return encodedUrl.toString();
        } catch (final UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Only the parameter names are logged, as the values may hold the access key
        Log.d("NewApiRequest", "getParams: " + mParams.keySet().toString());
        return mParams;
    }
}
