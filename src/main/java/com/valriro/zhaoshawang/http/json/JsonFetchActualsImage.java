/*
 * Parses an image list reply into meta and a list of records (id, image link, remark). Unlike the
 * object-shaped replies, the list comes straight from the top-level data key of the root JSON.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchActualsImage extends JsonData {

	private static final long serialVersionUID = 1L;

	public Meta meta;
	
	/**
	 * Starts empty, so callers can iterate it even when the reply has no data key.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();
	
	
	public JsonFetchActualsImage() {
		super();
	}

	public JsonFetchActualsImage(JSONObject json) {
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
		
			if (json.has("data")) {
				if (json != null) {
					// Read by key from the root object, so data must hold the list itself rather
					// than an object wrapping it.
					getJsonArray(json, "data", Data.class, datas);

				}				
			}
		}
	}
	
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id; 

		//图片链接
		public String imgURL;

		//描述
		public String remark;
		
		/**
		 * Copies id, imgURL and remark as strings; the link is not checked here.
		 */
		public Data(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			imgURL = getJsonString(json, "imgURL");
			remark = getJsonString(json, "remark");
		}
	}

}
