/*
 * Parses a detail response into public fields. It reads 'meta' into meta, a top-level
 * 'accessToken' string, and the scalar fields of the 'data' object, with an optional nested
 * 'trade' object read into a Trade. The steps run in that order inside build, and the JSONObject
 * constructor prints and drops any exception, so a failure partway keeps whatever was already
 * assigned. Trade's constructor declares JSONException, which propagates out of build rather than
 * being caught inside it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchWtbDetail extends JsonData {

	private static final long serialVersionUID = 1L;

	public String id;
	public String industry_id;
	public String name;
	public String parentName;
	public String purpose;
	public String remark;
	public String arrival_place;
	public String create_time;
	public String craft;
	public String weight;
	public String branch;
	public String ingredient;
	public String ratio;
	public String gloss;

	public String fiberlevel;
	public String color;
	public String section;
	public String functions;
	public String fastness;

	public int industry_tag;

	public int status;
	public int view_num;
	public int fav_num;
	public int is_collected;

	public Meta meta;
	public String accessToken;
	public Trade trade;

	public JsonFetchWtbDetail() {
	}

	public JsonFetchWtbDetail(JSONObject object) {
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

			// accessToken sits beside meta and data at the top level, not inside 'data', and stays
			// null when the key is absent.
			if (object.has("accessToken")) {
				accessToken = getJsonString(object, "accessToken");
			}

			if (object.has("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data != null) {
					id = getJsonString(data, "id");
					industry_id = getJsonString(data, "industry_id");
					name = getJsonString(data, "name");
					parentName = getJsonString(data, "parentName");
					purpose = getJsonString(data, "purpose");
					remark = getJsonString(data, "remark");
					arrival_place = getJsonString(data, "arrival_place");
					create_time = getJsonString(data, "create_time");
					craft = getJsonString(data, "craft");
					weight = getJsonString(data, "weight");
					branch = getJsonString(data, "branch");
					ingredient = getJsonString(data, "ingredient");
					ratio = getJsonString(data, "ratio");
					gloss = getJsonString(data, "gloss");

					status = getJsonInt(data, "status");
					view_num = getJsonInt(data, "view_num");
					fav_num = getJsonInt(data, "fav_num");
					is_collected = getJsonInt(data, "is_collected");

					industry_tag = getJsonInt(data, "industry_tag");

					color = getJsonString(data, "color");
					fiberlevel = getJsonString(data, "fiberlevel");
					section = getJsonString(data, "section");
					functions = getJsonString(data, "functions");
					fastness = getJsonString(data, "fastness");

					// trade is read last and only when the key exists, so it stays null without
					// one. Because getJSONObject throws when 'trade' is not an object, such a
					// response ends build only after every other data field has been set.
					if (data.has("trade")) {
						trade = new Trade(data.getJSONObject("trade"));
					}
				}
			}
		}
	}

	public static class Trade implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String name;
		public String mobile;
		public String QQ;

		/**
		 * Unlike the nested readers in the other response classes, this constructor does not catch
		 * JSONException. The exception reaches build's caller, which for the JSONObject
		 * constructor means it is printed and trade stays null.
		 */
		public Trade(JSONObject object) throws JSONException {
			this.id = getJsonString(object, "id");
			this.name = getJsonString(object, "name");
			this.mobile = getJsonString(object, "mobile");
			this.QQ = getJsonString(object, "QQ");
		}
	}
}
