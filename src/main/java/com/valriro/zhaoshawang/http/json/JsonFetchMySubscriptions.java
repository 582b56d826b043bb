/*
 * Parses the subscription list: after meta, each element of the top-level data array becomes a
 * Data holding a category, a new-items flag and its own nested list of ChildData read from the
 * industryids array. The JSONObject constructor runs build and prints and swallows any exception.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchMySubscriptions extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public ArrayList<Data> datas = new ArrayList<Data>();

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMySubscriptions() {
		super();
	}

	public JsonFetchMySubscriptions(JSONObject json) {
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		if (json == null)
			return;
		if (json.has("meta")) {
			JSONObject metaObj = json.getJSONObject("meta");
			if (metaObj != null) {
				this.meta = new Meta(metaObj);
			} else {
				meta = new Meta();
				meta.code = 0;
				meta.desc = "meta为空";
			}
		}
		if (json.has("data")) {
			getJsonArray(json, "data", Data.class, datas);

		}

	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String categoryid;
		public String name;
		/**
		 * An int flag read with getJsonInt; it stays 0 when parsing stops before it.
		 */
		public int hasNewWTB;
		public String industryidName;
		/**
		 * Created at declaration, so it is ready for getJsonArray to add into and is never null.
		 */
		public ArrayList<ChildData> childdatas = new ArrayList<JsonFetchMySubscriptions.ChildData>();

		public Data(JSONObject json) throws Exception {
			categoryid = getJsonString(json, "categoryid");
			name = getJsonString(json, "name");
			hasNewWTB = getJsonInt(json, "hasNewWTB");
			industryidName = getJsonString(json, "industryidName");
			// Read without a has check, unlike the child keys in the category tree, so a Data
			// element without industryids depends on how getJsonArray treats a missing key.
			getJsonArray(json, "industryids", ChildData.class, childdatas);
		}
	}

	public static class ChildData implements Serializable {
		private static final long serialVersionUID = 1L;

		public String industryid;
		public String name;

		public ChildData(JSONObject json) throws Exception {
			industryid = getJsonString(json, "industryid");
			name = getJsonString(json, "name");

		}
	}

}
