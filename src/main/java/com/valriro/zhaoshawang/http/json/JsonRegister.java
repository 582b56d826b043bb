/*
 * Parses the registration response. "meta" becomes a Meta, and the new user's ID is read as a
 * string from the "data" object. Unlike JsonLogin there is no accessToken field, and the JSON
 * constructor prints any failure instead of throwing it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonRegister extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String userID;

	public JsonRegister() {

	}

	public JsonRegister(JSONObject json) {
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {

		if (json != null) {
			if (json.has("meta")) {
				JSONObject metaJson = json.getJSONObject("meta");
				if (metaJson != null) {
					meta = new Meta(metaJson);
				} else {
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					userID = getJsonString(data, "userID");
				}
			}

		}
	}
}
