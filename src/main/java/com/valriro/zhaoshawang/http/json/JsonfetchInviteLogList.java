/*
 * Parses the invite log response. "meta" becomes a Meta, and the top-level "data" array is read
 * into datas as Data rows. Each row keeps the invited mobile number, the invite status and the
 * points as strings. The JSON constructor prints any failure from build, leaving meta and datas as
 * they stood when it occurred.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的-邀请记录
 */
public class JsonfetchInviteLogList extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	/**
	 * Non-null after construction: the list starts empty and is passed to getJsonArray, which
	 * cannot replace this field.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();

	public JsonfetchInviteLogList() {

	}
	public JsonfetchInviteLogList(JSONObject json) {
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
		public String mobile; // 手机
		public String status; // 邀请状态
		public String point; // 积分

		public Data(JSONObject json) throws Exception {
			this.mobile = getJsonString(json, "mobile");
			this.status = getJsonString(json, "status");
			this.point = getJsonString(json, "point");
		}
	}
}
