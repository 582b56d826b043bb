/*
 * Parses a list response whose top-level 'data' is an array into datas, one Data per element,
 * along with the 'meta' status object. build reads meta first, then hands the response, the key
 * 'data', Data.class and datas to getJsonArray. Data's constructor copies each element's strings
 * and status, then backfills modified_time from create_time. JsonFetchWtbListForSearch extends
 * this class and replaces build for a differently shaped response.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;
import com.valriro.zhaoshawang.F;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchWtbList extends JsonData {

	private static final long serialVersionUID = 1L;

	/**
	 * Initialised here and filled in place, so it is empty rather than null when 'data' is absent;
	 * the search subclass fills this same list.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();

	public Meta meta;

	public JsonFetchWtbList() {
	}

	public JsonFetchWtbList(JSONObject object) {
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

			if (object.has("data")) {
				if (object != null) {
					this.getJsonArray(object, "data", Data.class, datas);
				}
			}
		}
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String industry_id;
		public String name;
		public String branch;
		public String craft;
		public String weight;
		public String purpose;
		public String arrival_place;
		public String create_time;
		public String ingredient;

		public String modified_time;
		
		/**
		 * Not read from JSON, so it starts false for every parsed element.
		 */
		public boolean isChecked;

		public int status;

		/**
		 * Declares Exception, so a failing read stops the element partway and the exception
		 * propagates to the caller of this constructor instead of being swallowed.
		 */
		public Data(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			industry_id = getJsonString(json, "industry_id");
			name = getJsonString(json, "name");
			branch = getJsonString(json, "branch");
			craft = getJsonString(json, "craft");
			weight = getJsonString(json, "weight");
			purpose = getJsonString(json, "purpose");
			arrival_place = getJsonString(json, "arrival_place");
			create_time = getJsonString(json, "create_time");
			ingredient = getJsonString(json, "ingredient");
			modified_time = getJsonString(json, "modified_time");
			status = getJsonInt(json, "status");
			
			// Fall back to the creation time when no modification time is given
			if (F.isEmpty(modified_time)) {
				modified_time=create_time;
			}
		}
	}
}
