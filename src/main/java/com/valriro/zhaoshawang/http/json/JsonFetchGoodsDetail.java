/*
 * Parses one JSON response describing a single goods listing. build reads an optional "meta" into
 * meta and an optional top-level "accessToken" string. It then reads the "data" object into many
 * string fields followed by a block of int counters and flags. The JSONObject constructor runs
 * build and drops any exception, so a failure midway keeps the earlier fields set and leaves later
 * ones at their defaults. Every read goes through getJsonString or getJsonInt inherited from
 * JsonData, and nothing is nested, so the result is one flat record.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchGoodsDetail extends JsonData {

	private static final long serialVersionUID = 1L;

	public Meta meta;
	/**
	 * Read from the top level of the response, beside "meta", not from "data".
	 */
	public String accessToken;
	public String id;
	public String ingredient;
	public String remark;
	public String qiangli;
	public String nianli;
	public String tiaogan;
	public String mianjie;
	public String maoyu;
	public String batchnumber;
	public String unit;
	public String industry_id;
	public String member_id;
	public String sn;
	public String branch;
	public String craft;
	public String purpose;
	public String price;
	public String warehouse;
	public String reason;
	public String submit_time;
	public String clicked;
	public String uster;
	public String ratio;
	public String color;
	public String gloss;
	public String fiberlevel;
	public String section;
	public String functions;
	public String fastness;
	public String name;
	public String amount;
	public String create_time;
	public String update_time;
	public String company_name;
	public String linkman_mobile; // linkman_mobile 电话
	public String company_linkman; // company_linkman 联系人
	public String parentName; // parentName 行业名称
	public String company_major; // company_major 主营
	/**
	 * If build fails before the int block, each of these stays 0. That reads the same as an
	 * explicit 0 in the yes/no flags below.
	 */
	public int status;
	public int industry_tag; // industry_tag 行业
	public int view_num; // view_num 浏览数量
	public int ispaohuo; // ispaohuo 0否1是
	public int fav_num; // fav_num 点赞
	public int collect_num; // collect_num 收藏
	public int is_collected; // is_collected 当前登陆人否收藏此商品 0 否 1 是
	public int is_actuals; // is_actuals 是否实盘价格 0否 1是

	/**
	 * Leaves every field at its default; build can be called on the object later.
	 */
	public JsonFetchGoodsDetail() {

	}

	public JsonFetchGoodsDetail(JSONObject jsonObj) {
		// Exceptions from build are printed and dropped, so callers must not treat a non-null
		// object as a complete parse.
		try {
			build(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {
			// Without a "meta" key, meta stays null. The fallback with code 0 applies only on the
			// null branch.
			if (jsonObj.has("meta")) {
				JSONObject metaJsonObj = jsonObj.getJSONObject("meta");
				if (metaJsonObj != null) {
					meta = new Meta(metaJsonObj);
				} else {
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			// Read only when the key is present. If it is absent, the field keeps whatever it held
			// before, which is null on a fresh object.
			if (jsonObj.has("accessToken")) {
				accessToken = this.getJsonString(jsonObj, "accessToken");
			}
			if (jsonObj.has("data")) {
				// In org.json, getJSONObject throws JSONException when "data" is not an object.
				// That ends build before any field below is read.
				JSONObject detailJSON = jsonObj.getJSONObject("data");
				if (detailJSON != null) {

					// Fields are read in the order written, so an exception on one leaves every
					// later field unset, including all the ints.
					id = getJsonString(detailJSON, "id");
					ingredient = this.getJsonString(detailJSON, "ingredient");
					remark = this.getJsonString(detailJSON, "remark");
					qiangli = this.getJsonString(detailJSON, "qiangli");
					nianli = this.getJsonString(detailJSON, "nianli");
					tiaogan = this.getJsonString(detailJSON, "tiaogan");
					mianjie = this.getJsonString(detailJSON, "mianjie");
					maoyu = this.getJsonString(detailJSON, "maoyu");
					batchnumber = this.getJsonString(detailJSON, "batchnumber");
					unit = this.getJsonString(detailJSON, "unit");
					industry_id = this.getJsonString(detailJSON, "industry_id");
					member_id = this.getJsonString(detailJSON, "member_id");
					sn = this.getJsonString(detailJSON, "sn");
					branch = this.getJsonString(detailJSON, "branch");
					craft = this.getJsonString(detailJSON, "craft");

					purpose = this.getJsonString(detailJSON, "purpose");
					price = this.getJsonString(detailJSON, "price");
					warehouse = this.getJsonString(detailJSON, "warehouse");
					reason = this.getJsonString(detailJSON, "reason");
					submit_time = this.getJsonString(detailJSON, "submit_time");
					clicked = this.getJsonString(detailJSON, "clicked");
					uster = this.getJsonString(detailJSON, "uster");
					ratio = this.getJsonString(detailJSON, "ratio");
					color = this.getJsonString(detailJSON, "color");
					gloss = this.getJsonString(detailJSON, "gloss");
					fiberlevel = this.getJsonString(detailJSON, "fiberlevel");
					section = this.getJsonString(detailJSON, "section");
					functions = this.getJsonString(detailJSON, "functions");
					fastness = this.getJsonString(detailJSON, "fastness");

					name = this.getJsonString(detailJSON, "name");
					amount = this.getJsonString(detailJSON, "amount");
					create_time = this.getJsonString(detailJSON, "create_time");
					update_time = this.getJsonString(detailJSON, "update_time");

					company_name = this.getJsonString(detailJSON,
							"company_name");
					linkman_mobile = this.getJsonString(detailJSON,
							"linkman_mobile");
					company_linkman = this.getJsonString(detailJSON,
							"company_linkman");
					parentName = this.getJsonString(detailJSON, "parentName");
					company_major = this.getJsonString(detailJSON,
							"company_major");

					// Each flag and counter is read as an int. Per the field comments, ispaohuo,
					// is_collected and is_actuals use 0 for no and 1 for yes.
					status = this.getJsonInt(detailJSON, "status");
					industry_tag = this.getJsonInt(detailJSON, "industry_tag");
					view_num = this.getJsonInt(detailJSON, "view_num");
					ispaohuo = this.getJsonInt(detailJSON, "ispaohuo");
					fav_num = this.getJsonInt(detailJSON, "fav_num");
					collect_num = this.getJsonInt(detailJSON,
							"collect_num");
					is_collected = this.getJsonInt(detailJSON, "is_collected");
					is_actuals = this.getJsonInt(detailJSON, "is_actuals");
				}
			}
		}
	}

}
