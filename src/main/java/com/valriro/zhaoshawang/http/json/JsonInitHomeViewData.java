/*
 * Parses the home-screen response. The top-level "meta" object becomes a Meta status, and the
 * "data" object supplies a long SKU count, an int ad flag and two lists of nested rows. The JSON
 * constructor calls build and only prints any exception, so a failure part way leaves earlier
 * fields set and later ones at their defaults. Both lists start empty and are handed to
 * getJsonArray to fill, so they are non-null after construction even when "data" is absent.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonInitHomeViewData extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public long skuNum;
	public int isAdON;
	public ArrayList<Recommend> recommendWTB = new ArrayList<Recommend>();
	public ArrayList<Ad> ads = new ArrayList<Ad>();

	public JsonInitHomeViewData() {

	}

	public JsonInitHomeViewData(JSONObject json) {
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
					skuNum = getJsonLong(data, "skuNum");
					isAdON = getJsonInt(data, "isAdON");
					getJsonArray(data, "recommendWTB", Recommend.class,
							recommendWTB);
					// Unlike recommendWTB, the ads list is read only when the key exists, so a
					// response without "ads" leaves it empty instead of reaching getJsonArray with
					// a missing key.
					if (data.has("ads")) {
						getJsonArray(data, "ads", Ad.class, ads);
					}
				}
			}

		}
	}

	public static class Ad implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String title;
		public String imgURL;
		public String linkURL;

		public Ad(JSONObject json) throws Exception {
			this.id = getJsonString(json, "id");
			this.title = getJsonString(json, "title");
			this.imgURL = getJsonString(json, "imgURL");
			this.linkURL = getJsonString(json, "linkURL");
		}
	}

	public static class Recommend implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String branch;
		public String craft;
		public String weight;
		public String arrival_place;
		public String modified_time;
		public int status;

		/**
		 * Status is read as an int, while every other field, weight included, stays a string.
		 */
		public Recommend(JSONObject json) throws Exception {
			this.id = getJsonString(json, "id");
			this.name = getJsonString(json, "name");
			this.branch = getJsonString(json, "branch");
			this.craft = getJsonString(json, "craft");
			this.weight = getJsonString(json, "weight");
			this.arrival_place = getJsonString(json, "arrival_place");
			this.modified_time = getJsonString(json,"modified_time");
			this.status = getJsonInt(json, "status");
		}
	}
}
