/*
 * Holds the status block shared by the responses: an int code, a description and an optional
 * timestamp. The no-arg constructor keeps code at 200, and the responses overwrite it with 0 and a
 * message when they build a Meta by hand.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class Meta extends JsonData {
	private static final long serialVersionUID = 1L;
	public int code = 200;
	public String desc;
	public String timestamp;

	public Meta() {

	}

	public Meta(JSONObject jsonObject) {
		try {
			// desc is read before code, so if reading code throws, code keeps 200 while desc is
			// already set; the exception is printed, not rethrown.
			this.desc = this.getJsonString(jsonObject, "desc");
			this.code = this.getJsonInt(jsonObject, "code");
			if(jsonObject.has("timestamp")) {
				this.timestamp = this.getJsonString(jsonObject, "timestamp");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty, so Meta is filled only through its JSON constructor, not through build.
	 */
	@Override
	public void build(JSONObject json) throws Exception {

	}

}
