/*
 * Volley request that sends the map as a form-encoded POST body and decodes the reply bytes as
 * UTF-8 JSON. The object goes to the success listener; failures go to the error listener.
 */
package com.valriro.zhaoshawang.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POST of the given parameters whose answer is a JSON object, read as UTF-8.
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Map<String, String> mParams;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley builds the POST body from this map; a null map sends no body.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Any charset named in the response headers is ignored; the bytes are always read as
			// UTF-8.
			String json = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// Both encoding and JSON failures become a ParseError, which Volley passes to
			// errorListener instead of mListener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
