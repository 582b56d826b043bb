/*
 * Parses the user profile response into flat public fields. "meta" becomes a Meta, a top-level
 * "accessToken" is kept when present, and sixteen string fields are copied from the "data" object.
 * Every profile value, including id, status, score and type, is kept as a string, so callers
 * convert as needed. The JSON constructor runs build and only prints a failure, so the fields
 * after a failing read stay null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonInitUserInfo extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String accessToken;
	public String id; // 用户id
	public String username; // 用户名
	public String status;
	public String mobile; // 联系电话
	public String profile_picture;
	public String score;
	public String company_id;
	public String company_name;
	public String fav_trade;// 我关注的行业
	public String fav_wtb;
	public String anno_num;
	public String type;// 用户类型
	public String major;// 我的专业
	public String area_id;
	public String city;// 市
	public String address;// 具体地址

	public JsonInitUserInfo() {

	}

	public JsonInitUserInfo(JSONObject json) {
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
			// An absent key leaves accessToken null; it is read from the top level, beside "data".
			if (json.has("accessToken")) {
				accessToken = getJsonString(json, "accessToken");
			}
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					// Reads run in field order; if one throws, the rest are skipped and stay null.
					id = getJsonString(data, "id");
					username = getJsonString(data, "username");
					status = getJsonString(data, "status");
					mobile = getJsonString(data, "mobile");
					profile_picture = getJsonString(data, "profile_picture");
					score = getJsonString(data, "score");
					company_id = getJsonString(data, "company_id");
					company_name = getJsonString(data, "company_name");
					fav_trade = getJsonString(data, "fav_trade");
					fav_wtb = getJsonString(data, "fav_wtb");
					anno_num = getJsonString(data, "anno_num");
					type = getJsonString(data, "type");
					major = getJsonString(data, "major");
					area_id = getJsonString(data, "area_id");
					city = getJsonString(data, "city");
					address = getJsonString(data, "address");
				}
			}
		}
	}
}
