/*
 * Parses a response into meta, a top-level 'accessToken' string and the 'userID' string from the
 * 'data' object. build reads them in that order, and the JSONObject constructor prints and drops
 * any exception. A bad 'data' therefore leaves meta and accessToken set while userID stays null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFindPasswordSms extends JsonData{

	private static final long serialVersionUID = 1L;

	public String userID;
	public String accessToken;

	public Meta meta;

	public JsonFindPasswordSms() {
	}

	public JsonFindPasswordSms(JSONObject object) {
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
			if (object.has("accessToken")) {
				accessToken = this.getJsonString(object, "accessToken");
			}
			if (object.has("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data != null)
				{
					userID = getJsonString(data, "userID");
				}
			}
		}
	}
}
