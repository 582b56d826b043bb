/*
 * Parses a goods list response: meta first, then the top-level data array, whose elements become
 * Data rows through getJsonArray. Each Data copies the listing attributes and also carries two
 * display flags that no JSON key sets. The JSONObject constructor runs build and prints and
 * swallows any exception.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchMyGoodsList extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	/**
	 * Created at declaration so it is never null; an absent data key leaves it empty.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMyGoodsList() {
		super();
	}

	public JsonFetchMyGoodsList(JSONObject json) {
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

		/**
		 * Both flags start false for every parsed row and are never set during parsing; only code
		 * outside this class changes them.
		 */
		public boolean isChecked = false; // 是否被选中
		public boolean isShowCheckbox = false; // 选择框是否显示
		public String id;
		public String industry_id;
		public String industry_tag; // 标签 标签，0:无 1:急钱 2:急单 3:现货
		public String name;
		public String branch;
		public String craft; // 工艺
		public String price;
		public String weight;
		public String purpose; // 用途
		public String arrival_place; // 到货地
		public String create_time;
		public String reason; // 产品原因：断货，正常，补单，催单
		public int status; // 0:下架，1:上架，2:等待审核，3:等待客服审核，4已卖出
		public int ispaohuo; // 是否标记为跑货，0:不是，1:是

		public Data(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			industry_id = getJsonString(json, "industry_id");
			// Kept as a String even though the listed tag values are numbers, so a comparison must
			// use the string form, for example "2" rather than 2.
			industry_tag = getJsonString(json, "industry_tag");
			name = getJsonString(json, "name");
			branch = getJsonString(json, "branch");
			craft = getJsonString(json, "craft");
			price = getJsonString(json, "price");
			weight = getJsonString(json, "weight");
			purpose = getJsonString(json, "purpose");
			arrival_place = getJsonString(json, "arrival_place");
			create_time = getJsonString(json, "create_time");
			reason = getJsonString(json, "reason");
			// status and ispaohuo are the only int fields and are read last, so a failed string
			// read leaves both at 0.
			status = getJsonInt(json, "status");
			ispaohuo = getJsonInt(json, "ispaohuo");
		}
	}

}
