/*
 * Parses the points detail response. "meta" becomes a Meta, and the top-level "data" array is read
 * into datas. The rows are built as JsonInitScoreData.Data, so each holds id, title, action_name,
 * points and created, the same shape as the "details" list in JsonInitScoreData. The JSON
 * constructor prints any failure from build instead of throwing it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的-积分明细
 */
public class JsonfetchPointLogList extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	/**
	 * Typed to JsonInitScoreData.Data to match the class passed to getJsonArray in build; the
	 * nested Data below is a different type.
	 */
	public ArrayList<JsonInitScoreData.Data> datas = new ArrayList<JsonInitScoreData.Data>();

	public JsonfetchPointLogList() {

	}
	public JsonfetchPointLogList(JSONObject json) {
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
					getJsonArray(json, "data", JsonInitScoreData.Data.class, datas);
				}
			}

		}
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id; // 消息id
		public String title; // 消息标题
		public String time; // 消息时间
		public String content; // 消息内容
		public String app_content; // app内消息
		public String linkID; // 链接id
		public int status; // 是否已读
		public int linkType; // 链接类型

		/**
		 * Reads a message-shaped row, keeping status and linkType as ints and the rest as strings.
		 */
		public Data(JSONObject json) throws Exception {
			this.id = getJsonString(json, "id");
			this.title = getJsonString(json, "title");
			this.time = getJsonString(json, "time");
			this.content = getJsonString(json, "content");
			this.app_content = getJsonString(json, "app_content");
			this.linkID = getJsonString(json, "linkID");
			this.status = getJsonInt(json, "status");
			this.linkType = getJsonInt(json, "linkType");
		}
	}
}
