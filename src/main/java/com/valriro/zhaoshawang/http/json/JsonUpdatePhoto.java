/*
 * Parses a photo response. "meta" becomes a Meta, a top-level accessToken is kept when present,
 * and the "data" object supplies an image URL and ID. The JSON constructor prints any failure from
 * build.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonUpdatePhoto extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String accessToken;
	public String url;
	public String id;

	public JsonUpdatePhoto() {

	}

	public JsonUpdatePhoto(JSONObject json) {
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
					// The JSON keys differ from the field names: "imageUrl" fills url and
					// "imageID" fills id.
					url = getJsonString(data, "imageUrl");
					id = getJsonString(data, "imageID");
				}
			}

		}
	}
}
