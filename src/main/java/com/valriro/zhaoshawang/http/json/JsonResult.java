/*
 * Parses only the "meta" part of a response into a Meta; nothing from "data" is read. The JSON
 * constructor prints any exception from build rather than throwing it, so meta stays null when
 * "meta" is absent or unreadable.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonResult extends JsonData {
	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	public String userID;

	public JsonResult() {

	}

	public JsonResult(JSONObject json) {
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
		}
	}
}
