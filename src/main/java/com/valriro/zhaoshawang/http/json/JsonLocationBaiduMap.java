/*
 * Pulls a status code and a city name out of a nested location response. It walks from result to
 * addressComponent to city, and checks each key with has before reading it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonLocationBaiduMap extends JsonData {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to -1 so that a response without a "status" key shows up as -1 rather than 0.
	 */
	public int status = -1;
	public String city;

	public JsonLocationBaiduMap() {

	}

	public JsonLocationBaiduMap(JSONObject json) {
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		if (json != null) {
			if (json.has("status")) {
				status = getJsonInt(json, "status");
			}
			if (json.has("result")) {
				JSONObject result = json.getJSONObject("result");
				if (result.has("addressComponent")) {
					JSONObject addressComponent = result
							.getJSONObject("addressComponent");
					if (addressComponent.has("city")) {
						city = getJsonString(addressComponent, "city");
					}
				}
			}
		}
	}

}
