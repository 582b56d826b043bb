/*
 * Parses the points response. "meta" becomes a Meta, a top-level "accessToken" is kept when
 * present, and the "data" object gives the point balance, an overdue value, an int countdown and a
 * "details" array of Data rows. The JSON constructor runs build and prints, rather than rethrows,
 * any failure, so fields read before it keep their values. The array key here is "details", not
 * "data"; JsonfetchPointLogList reuses Data for its own list.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonInitScoreData extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String point;
	public String overdue;
	public String accessToken;
	public ArrayList<Data> datas = new ArrayList<Data>();
	public int countdown;

	public JsonInitScoreData() {

	}

	public JsonInitScoreData(JSONObject json) {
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
			// accessToken sits beside "meta" and "data" at the top level, not inside "data".
			if (json.has("accessToken")) {
				accessToken = getJsonString(json, "accessToken");
			}
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					point = getJsonString(data, "point");
					overdue = getJsonString(data, "overdue");
					countdown = getJsonInt(data, "countdown");
					getJsonArray(data, "details", Data.class, datas);
				}
			}

		}
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String title;
		public String action_name;
		public String points;
		public String created;

		/**
		 * points and created stay strings; no numeric or date parsing happens here.
		 */
		public Data(JSONObject json) throws JSONException {
			this.id = getJsonString(json, "id");
			this.title = getJsonString(json, "title");
			this.action_name = getJsonString(json, "action_name");
			this.points = getJsonString(json, "points");
			this.created = getJsonString(json, "created");
		}
	}
}
