/*
 * Parses a version check response. "meta" becomes a Meta, and the "data" object supplies a
 * description, a URL, an int version and a forced-upgrade flag.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonVersion extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String desc;
	public String URL;
	public int version;
	public boolean isForceUpgrade;

	public JsonVersion() {

	}

	public JsonVersion(JSONObject json) {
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
					// The read order is desc, URL, the flag, then version; if a read throws, the
					// fields after it keep their defaults (null, false or 0).
					desc = getJsonString(data, "desc");
					URL = getJsonString(data, "URL");
					isForceUpgrade = getJsonBoolean(data, "isForceUpgrade");
					version = getJsonInt(data, "version");
				}
			}
		}
	}
}
