/*
 * Parses a response whose top-level "data" array holds id and value pairs, which are read into
 * datas as Data rows. As in the other responses, "meta" becomes a Meta. The JSON constructor
 * prints any failure from build rather than throwing it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonfetchTaskPoint extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public ArrayList<Data> datas = new ArrayList<Data>();

	public JsonfetchTaskPoint() {

	}
	public JsonfetchTaskPoint(JSONObject json) {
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

				if (json != null) {
					getJsonArray(json, "data", Data.class, datas);
				}
			}

		}
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id; // 编号
		public String value; // 值

		
		/**
		 * Both id and value are kept as strings; no conversion to numbers happens here.
		 */
		public Data(JSONObject json) throws Exception {
			this.id = getJsonString(json, "id");
			this.value = getJsonString(json, "value");
		}
	}
}
