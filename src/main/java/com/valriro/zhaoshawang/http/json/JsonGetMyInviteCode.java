/*
 * Parses a response into meta, a top-level 'accessToken' string, and the 'code' string and
 * 'is_invited' int of the 'data' object. build reads them in that order, and the JSONObject
 * constructor prints and drops any exception. A failure on 'data' leaves code null and is_invited
 * 0, while earlier fields keep their values.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonGetMyInviteCode extends JsonData{

	private static final long serialVersionUID = 1L;

	public String code;
	public int is_invited;
	public String accessToken;

	public Meta meta;

	public JsonGetMyInviteCode() {
	}

	public JsonGetMyInviteCode(JSONObject object) {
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
				accessToken = getJsonString(object, "accessToken");
			}
			
			if (object.has("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data != null)
				{
					code = getJsonString(data, "code");
					is_invited = getJsonInt(data, "is_invited");
				}
			}
		}
	}
}
