/*
 * Parses the detail of one price offer: meta and accessToken from the top level, then the offer's
 * fields from the data object, with status as the only int. The JSONObject constructor runs build
 * and prints and swallows any exception, so fields read before the failure stay set.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchMyPriceDetail extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String accessToken;
	public String weight;
	public String MyOrderPrice;
	/**
	 * Filled from the key arrivalPlace, while arrival_place below is filled from the key
	 * arrival_place; they are separate fields read from separate keys.
	 */
	public String arrivalPlace;
	public String description;
	public String arrival_place;
	public String traderName;
	public String traderMobile;
	public String createdTime;
	public String id;
	public String wtbID;
	public String name;
	public String branch;
	public String craft;
	public String reason;
	public String warehouse;
	public int status; // 3:等待客户确认,5:等待对方客服确认,2:等待审核,6:暂定，7已下订单，4已卖出

	// *********************************************
	// 生成一个实例
	// *********************************************
	public JsonFetchMyPriceDetail() {
		super();
	}

	public JsonFetchMyPriceDetail(JSONObject json) {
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
		// accessToken is outside data; when the key is missing, the field keeps its previous
		// value, null on a new instance.
		if (json.has("accessToken")) {
			this.accessToken = getJsonString(json, "accessToken");
		}
		if (json.has("data")) {
			JSONObject dataOBj = json.getJSONObject("data");
			if (dataOBj == null)
				return;
			weight = getJsonString(dataOBj, "weight");
			arrival_place = getJsonString(dataOBj, "arrival_place");
			MyOrderPrice = getJsonString(dataOBj, "MyOrderPrice");
			description = getJsonString(dataOBj, "description");
			traderName = getJsonString(dataOBj, "traderName");
			traderMobile = getJsonString(dataOBj, "traderMobile");
			createdTime = getJsonString(dataOBj, "createdTime");
			id = getJsonString(dataOBj, "id");
			wtbID = getJsonString(dataOBj, "wtbID");
			name = getJsonString(dataOBj, "name");
			branch = getJsonString(dataOBj, "branch");
			craft = getJsonString(dataOBj, "craft");			
			arrivalPlace = getJsonString(dataOBj, "arrivalPlace");
			reason = getJsonString(dataOBj, "reason");
			warehouse = getJsonString(dataOBj, "warehouse");
			// Read last, so any earlier failure leaves it at 0, which matches none of the listed
			// status codes.
			status = getJsonInt(dataOBj, "status");

		}

	}

}
