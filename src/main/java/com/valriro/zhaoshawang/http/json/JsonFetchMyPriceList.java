/*
 * Parses a list of price offers: meta first, then the top-level data array into Data rows. Each
 * row copies its offer fields and carries two display flags that no JSON key sets. The JSONObject
 * constructor runs build and prints and swallows any exception.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchMyPriceList extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	/**
	 * Created at declaration, so it is empty rather than null when data is absent or parsing fails
	 * before the array is read.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMyPriceList() {
		super();
	}

	public JsonFetchMyPriceList(JSONObject json) {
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
		 * Both flags start false for every parsed row; parsing never sets them.
		 */
		public boolean isChecked = false; // 是否被选中
		public boolean isShowCheckbox = false; // 选择框是否显示
		public String id;
		public String wtbID;
		public String name;
		public String branch;
		public String craft; // 工艺
		/**
		 * Held as a String; nothing here converts it to a number, so formatting or arithmetic
		 * happens elsewhere.
		 */
		public String MyOrderPrice;
		public String weight;
		public String arrivalPlace; // 到货地
		public String reason; // 产品原因：断货，正常，补单，催单
		public int status; // 3:等待客户确认,5:等待对方客服确认,2:等待审核,6:暂定，7已下订单，4已卖出
		public int ispaohuo; // 是否标记为跑货，0:不是，1:是

		public Data(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			wtbID = getJsonString(json, "wtbID");
			name = getJsonString(json, "name");
			branch = getJsonString(json, "branch");
			craft = getJsonString(json, "craft");
			MyOrderPrice = getJsonString(json, "MyOrderPrice");
			weight = getJsonString(json, "weight");
			arrivalPlace = getJsonString(json, "arrivalPlace");
			reason = getJsonString(json, "reason");
			// Both int fields are read after all the strings, so a string read that throws leaves
			// them at 0.
			status = getJsonInt(json, "status");
			ispaohuo = getJsonInt(json, "ispaohuo");
		}
	}

}
