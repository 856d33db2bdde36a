/*
 * Builds Volley requests for a single web API endpoint that picks its operation from a
 * "PerformAction" parameter, and parses replies that report errors through "ErrorCode". newRequest
 * copies the caller's parameters and adds the action, then puts them in the query string for GET
 * or keeps them as the body for every other method. parseNetworkResponse turns an error code into
 * OldApiError and anything unparsable into ParseError, so the error listener sees both.
 */
package com.taltalia.app.android;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldApiRequest extends Request<JSONObject> {

    private static final String WEB_API_URL = "https://api.app.example/Web/WebAPI.php";

    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;

    public OldApiRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    public static OldApiRequest newRequest(int method, String action,
                                           Map<String, String> params,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        // Copied so adding "PerformAction" leaves the caller's map untouched; a caller key of that
        // same name is replaced by action.
        final Map<String, String> realParams = new HashMap<String, String>(params);
        realParams.put("PerformAction", action);
        final OldApiRequest result;
        // Unlike NewApiRequest, DELETE falls to the else branch here, so only GET puts parameters
        // in the URL.
        if (method == Method.GET) {
            String getUrl = encodeGetUrl(realParams);
            result = new OldApiRequest(method, getUrl, null, listener, errorListener);
        } else {
            result = new OldApiRequest(method, WEB_API_URL, realParams, listener, errorListener);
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
            // An empty body is not valid JSON here and ends as a ParseError.
            final JSONObject obj = new JSONObject(jsonString);
            // The key must be present: a reply without "ErrorCode" throws and becomes a
            // ParseError, while an empty code marks success.
            final String errCode = obj.getString("ErrorCode");
            if (!TextUtils.isEmpty(errCode)) {
                // For {"ErrorCode":"E5","ErrorDescription":"Bad"} the result is OldApiError "[E5]
                // Bad"; a missing description makes it a ParseError instead.
                final String errDesc = obj.getString("ErrorDescription");
                result = Response.error(new OldApiError(errCode, errDesc));
            } else {
                result = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (final UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (final JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * Each pair becomes key=value followed by '&', in HashMap order, so {"PerformAction":"List"}
     * gives WEB_API_URL + "?PerformAction=List&".
     */
    private static String encodeGetUrl(final Map<String, String> params) {
        StringBuilder encodedUrl = new StringBuilder();
        encodedUrl.append(WEB_API_URL);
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
        Log.d("OldApiRequest", "getParams: " + mParams.keySet().toString());
        return mParams;
    }
}
