/*
 * Parses the reply to a favorite (收藏) request into meta and the total favorite count taken from
 * data. Exceptions from build are printed and swallowed by the JSONObject constructor, which
 * leaves unset fields null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonCollectResult extends JsonData {

	/**
	 * 收藏
	 */
	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	
	//收藏总数
	public String fav_num ;

	public JsonCollectResult() {
		super();
	}

	public JsonCollectResult(JSONObject json) {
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
				// fav_num is kept as a string, so callers must parse it before doing arithmetic.
				this.fav_num = getJsonString(childObj, "fav_num");

			}
		}
		}

	}

}
