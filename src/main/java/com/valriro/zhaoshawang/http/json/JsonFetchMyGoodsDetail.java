/*
 * Parses the detail of a single goods item into flat public fields: top-level meta and
 * accessToken, then every attribute from the data object. String attributes come from
 * getJsonString, and the counters and flags come from getJsonInt, which keeps those seven as
 * primitive ints that stay 0 when build does not reach them. The JSONObject constructor runs build
 * and prints and swallows any exception, so fields read before a failure keep their values and
 * later ones stay null or 0.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchMyGoodsDetail extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String accessToken;
	public String id;
	public String ingredient; // 成分
	public String remark;
	public String qiangli; // 强力
	public String nianli; // 黏力
	public String tiaogan; // 条干
	public String mianjie; // 棉节
	public String maoyu; // 毛羽
	public String batchnumber; // 批次
	public String industry_id;
	public String member_id;
	public String sn;
	public String branch; // 部系
	public String craft; // 工艺
	public String purpose; // 用途
	public String price; // 价格
	public String price_int;
	public String warehouse;
	public String reason; // 产品原因
	public String submit_time;
	/**
	 * Read with getJsonInt as an int, unlike clicked, which is kept as a String.
	 */
	public int status;
	public String clicked; // 点击量
	public String uster;
	public int industry_tag;
	public int view_num;
	public String ratio; // 规格
	public String color; // 颜色
	public String gloss; // 光泽
	public String fiberlevel; // 皮棉等级
	public String section; // 截面
	public int ispaohuo;
	public String functions; // 功能
	public String fastness; // 坚牢度
	public String area_id;
	public String unit; // 单位
	public String name; // 名称
	public String amount;
	public String amount_int;
	public int fav_num; // 被收藏数量
	public int is_collected;
	public String create_time;
	public String update_time;
	public String company_name;
	public String linkman_mobile;
	public String company_linkman;
	public String parentName;
	public String company_major;
	public int isspun; // 是否代纺 1代纺， 0不代纺

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMyGoodsDetail() {
		super();
	}

	public JsonFetchMyGoodsDetail(JSONObject json) {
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
			// A meta value that is not an object makes getJSONObject throw, so build stops here
			// before accessToken and data are read.
			JSONObject metaObj = json.getJSONObject("meta");
			if (metaObj != null) {
				this.meta = new Meta(metaObj);
			} else {
				meta = new Meta();
				meta.code = 0;
				meta.desc = "meta为空";
			}
		}
		// accessToken sits beside meta at the top level, not inside data, and the field keeps its
		// previous value, null on a new instance, when the key is absent.
		if (json.has("accessToken")) {
			this.accessToken = getJsonString(json, "accessToken");
		}
		if (json.has("data")) {
			JSONObject dataOBj = json.getJSONObject("data");
			if (dataOBj == null)
				return;
			// Every string attribute is read before any int, so if a string read throws part way,
			// the remaining strings stay null and all seven int fields remain 0.
			id = getJsonString(dataOBj, "id");
			ingredient = getJsonString(dataOBj, "ingredient");
			remark = getJsonString(dataOBj, "remark");
			qiangli = getJsonString(dataOBj, "qiangli");
			nianli = getJsonString(dataOBj, "nianli");
			tiaogan = getJsonString(dataOBj, "tiaogan");
			mianjie = getJsonString(dataOBj, "mianjie");
			maoyu = getJsonString(dataOBj, "maoyu");
			batchnumber = getJsonString(dataOBj, "batchnumber");
			industry_id = getJsonString(dataOBj, "industry_id");
			member_id = getJsonString(dataOBj, "member_id");
			sn = getJsonString(dataOBj, "sn");
			branch = getJsonString(dataOBj, "branch");
			craft = getJsonString(dataOBj, "craft");
			purpose = getJsonString(dataOBj, "purpose");
			price = getJsonString(dataOBj, "price");
			price_int = getJsonString(dataOBj, "price_int");
			warehouse = getJsonString(dataOBj, "warehouse");
			reason = getJsonString(dataOBj, "reason");
			submit_time = getJsonString(dataOBj, "submit_time");
			clicked = getJsonString(dataOBj, "clicked");
			uster = getJsonString(dataOBj, "uster");
			ratio = getJsonString(dataOBj, "ratio");
			color = getJsonString(dataOBj, "color");
			gloss = getJsonString(dataOBj, "gloss");
			fiberlevel = getJsonString(dataOBj, "fiberlevel");
			section = getJsonString(dataOBj, "section");
			functions = getJsonString(dataOBj, "functions");
			fastness = getJsonString(dataOBj, "fastness");
			area_id = getJsonString(dataOBj, "area_id");
			unit = getJsonString(dataOBj, "unit");
			name = getJsonString(dataOBj, "name");
			amount = getJsonString(dataOBj, "amount");
			amount_int = getJsonString(dataOBj, "amount_int");
			create_time = getJsonString(dataOBj, "create_time");
			update_time = getJsonString(dataOBj, "update_time");
			company_name = getJsonString(dataOBj, "company_name");
			linkman_mobile = getJsonString(dataOBj, "linkman_mobile");
			company_linkman = getJsonString(dataOBj, "company_linkman");
			parentName = getJsonString(dataOBj, "parentName");
			company_major = getJsonString(dataOBj, "company_major");
			// status, industry_tag, view_num, ispaohuo, fav_num, is_collected and isspun are the
			// int fields; a failure on one of them leaves those after it at 0.
			status = getJsonInt(dataOBj, "status");
			industry_tag = getJsonInt(dataOBj, "industry_tag");
			view_num = getJsonInt(dataOBj, "view_num");
			ispaohuo = getJsonInt(dataOBj, "ispaohuo");
			fav_num = getJsonInt(dataOBj, "fav_num");
			is_collected = getJsonInt(dataOBj, "is_collected");
			isspun = getJsonInt(dataOBj, "isspun");
		}

	}
}
