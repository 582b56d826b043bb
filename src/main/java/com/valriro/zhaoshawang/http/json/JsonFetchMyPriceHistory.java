/*
 * Parses the price history of an offer as a list of OfferCompany rows from the top-level data
 * array, after reading meta. The JSONObject constructor runs build and prints and swallows any
 * exception.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchMyPriceHistory extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public ArrayList<OfferCompany> offerCompanys = new ArrayList<JsonFetchMyPriceHistory.OfferCompany>();

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMyPriceHistory() {
		super();
	}

	public JsonFetchMyPriceHistory(JSONObject json) {
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class OfferCompany implements Serializable {
		private static final long serialVersionUID = 1L;
		public String companyName;
		public String description;
		public String submitTime; // 提交时间
		public String price; // 报价
		public int isFinalSupplier; // 是否为最终供货商 0为否 1为是

		/**
		 * Unlike the other row classes, this constructor catches JSONException itself, so a row
		 * whose reads fail part way is still created, with the remaining fields left null or 0.
		 * For example, a failed submitTime read leaves submitTime, price and isFinalSupplier unset
		 * while companyName and description keep their values.
		 */
		public OfferCompany(JSONObject json) {
			try {
				companyName = getJsonString(json, "companyName");
				description = getJsonString(json, "description");
				submitTime = getJsonString(json, "submitTime");
				price = getJsonString(json, "price");
				isFinalSupplier = getJsonInt(json, "isFinalSupplier");
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
			getJsonArray(json, "data", OfferCompany.class, offerCompanys);
		}

	}

}
