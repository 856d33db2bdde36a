/*
 * Volley request that sends an optional JSON array as its body and parses the reply body as a JSON
 * array.
 */
package com.SolleTo.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class MyJsonArrayRequest extends JsonRequest<JSONArray> {

	public MyJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// A null array means no body is sent.
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
		
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONArray> result = null;
		try {
			// Bytes are decoded with the charset named in the response headers, and the cache
			// headers are kept; a bad charset or malformed JSON becomes a ParseError rather than a
			// thrown exception.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

}
