/*
 * Parses a response carrying the top-level 'meta' status object and a 'data' object with 'content'
 * and 'loginUrl' strings into public fields. build reads meta before data, and the JSONObject
 * constructor prints and drops any exception, so a malformed 'data' still leaves meta set.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchPointRule extends JsonData{

	private static final long serialVersionUID = 1L;
	public String content;
	public String loginUrl;

	public Meta meta;

	public JsonFetchPointRule() {
	}

	public JsonFetchPointRule(JSONObject object) {
		try {
			build(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject object) throws Exception {
		if (object != null) {
			if (object.has("meta")) {
				JSONObject metaJson = object.getJSONObject("meta");
				if (metaJson != null) {
					meta = new Meta(metaJson);
				} else {
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			if (object.has("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data != null)
				{
					content = getJsonString(data, "content");
					loginUrl = getJsonString(data, "loginUrl");
				}
			}
		}
	}
}
