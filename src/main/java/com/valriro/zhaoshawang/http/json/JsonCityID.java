/*
 * Turns a server JSON reply into a meta status plus an ID and parentID read from its data object.
 * The JSONObject constructor prints and swallows any build exception, so a bad reply yields an
 * object with null fields instead of an error.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonCityID extends JsonData {

	private static final long serialVersionUID = 1L;

	public Meta meta;

	public String ID;
	
	public String parentID;
	
	public JsonCityID() {
		super();
	}

	public JsonCityID(JSONObject json) {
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
			// Without a meta key, meta stays null, so callers must check it before reading its
			// code.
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
			// ID and parentID come from the nested data object, not the top level.
			if (json.has("data")) {
				JSONObject childObj = json.getJSONObject("data");
				if (childObj != null) {
					this.ID = getJsonString(childObj, "ID");
				
					this.parentID = getJsonString(childObj, "parentID");

				}
			}
		}
	}

}
