/*
 * Parses a response that carries one string "content". "meta" becomes a Meta, a top-level
 * accessToken is kept when present, and "content" is read from the "data" object. The JSON
 * constructor prints any failure from build, so later fields stay null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonSearchBean extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String content;
	public String accessToken;

	public JsonSearchBean() {

	}

	public JsonSearchBean(JSONObject json) {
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

			if (json.has("accessToken")) {
				accessToken = getJsonString(json, "accessToken");
			}

			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				if (data != null) {
					content = getJsonString(data, "content");
				}
			}
		}
	}
}
