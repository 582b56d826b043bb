/*
 * Parses the dashboard summary reply into meta, an optional access token and three order totals
 * (amount, weight, count) taken from data. Every total is kept as a raw string. The JSONObject
 * constructor prints and swallows build exceptions, so a partly parsed object can still reach
 * callers.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonDashboard extends JsonData {

	/**
	 * 公海统计
	 */
	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	
	public String accessToken;
	
	//出单总额
	public String totalPrice ;
	
	//出单重量
	public String totalWeight;
	
	//订单总数
	public String totalOrders;
	
	public JsonDashboard() {
		super();
	}

	public JsonDashboard(JSONObject json) {
		super();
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
			JSONObject childObj = json.getJSONObject("meta");
			if (childObj != null) {
				meta = new Meta(childObj);
			} else {
				// 为空时构造个object
				meta = new Meta();
				meta.code = 0;
				meta.desc = "meta为空";
			}
		}
		// accessToken sits at the top level next to meta, not inside data; without the key it
		// stays null.
		if (json.has("accessToken")) {
			this.accessToken = getJsonString(json, "accessToken");
		}

		// If data is absent, all three totals stay null even when meta reports a result.
		if (json.has("data")) {
			JSONObject childObj = json.getJSONObject("data");
			if (childObj != null) {
				this.totalPrice = getJsonString(childObj, "totalPrice");
				
				this.totalWeight = getJsonString(childObj, "totalWeight");
				
				this.totalOrders = getJsonString(childObj, "totalOrders");

			}
		}
		}

	}

}
