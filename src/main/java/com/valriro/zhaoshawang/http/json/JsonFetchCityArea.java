/*
 * Parses the reply to a subscribed-area query: meta, an optional top-level access token, the
 * area's id and name from data, and its sub-areas. Sub-areas arrive as a JSON object keyed by
 * strings rather than as an array, so build walks its keys and turns each value into a Children
 * entry added to childrens.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchCityArea extends JsonData {

	/**
	 * 订阅地区>>查询
	 */
	private static final long serialVersionUID = 1L;

	public Meta meta;
	
	public String accessToken;
	
	public String id;
	
	public String name;
	
	public ArrayList<Children> childrens = new ArrayList<Children>();
	

	public JsonFetchCityArea() {
		super();
	}

	public JsonFetchCityArea(JSONObject json) {
		super();
		try {
			build(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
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
			if (json.has("accessToken")) {
				this.accessToken = getJsonString(json, "accessToken");
			}
			if (json.has("data")) {
				JSONObject childObj = json.getJSONObject("data");
				if (childObj != null) {

					this.id = getJsonString(childObj, "id");
					this.name = getJsonString(childObj, "name");

					// children looks like {"1": {"id":…, "name":…}, "2": {...}}; the keys are
					// dropped and only each value's id and name are kept, in the order keys()
					// yields them.
					if (childObj.has("children")) {
						JSONObject tempObj = childObj.getJSONObject("children");

						Iterator<String> iterator = tempObj.keys();

						while (iterator.hasNext()) {
							String index = iterator.next();
							if (tempObj.has(index)) {
								// getJSONObject throws when a value is not an object; the
								// exception leaves build and is swallowed by the constructor, so
								// childrens keeps only the entries added before it.
								JSONObject jsonObj = tempObj.getJSONObject(index);
								Children childrendObj = new Children(jsonObj);
								childrens.add(childrendObj);
							}
						}

					}
				}

			}
		}
	}

	public static class Children implements Serializable {

		private static final long serialVersionUID = 1L;

		public String id;

		public String name;
		
		/**
		 * Reads id and name as strings from one sub-area object.
		 */
		public Children(JSONObject jsonJSONObject) throws JSONException {
			this.id = getJsonString(jsonJSONObject, "id");
			this.name = getJsonString(jsonJSONObject, "name");
		}
	}

}
