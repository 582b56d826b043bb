/*
 * Parses a reply that carries a single branch value (支) inside data, together with meta. The
 * JSONObject constructor prints and swallows build errors.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchBranch extends JsonData {

	/**
	 *支\重量
	 */
	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	
	public String branch;

	public JsonFetchBranch() {
		super();
	}

	public JsonFetchBranch(JSONObject json) {
		super();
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
			JSONObject childObj = json.getJSONObject("meta");
			if (childObj != null) {
				meta = new Meta(childObj);
			} else {
				// 为空时构造个object
				meta = new Meta();
				meta.code = 0;
				meta.desc = "meta为空";
			}
		}
		if (json.has("data")) {
			JSONObject childObj = json.getJSONObject("data");
			if (childObj != null) {
				// branch stays the string the server sent; if data is absent it remains null.
				this.branch = getJsonString(childObj, "branch");
			}
		}
		}

	}

}
