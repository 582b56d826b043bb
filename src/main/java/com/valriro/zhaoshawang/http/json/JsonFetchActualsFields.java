/*
 * Parses a reply holding measured quality readings for a goods item: meta plus a fixed set of
 * readings and a modified value, all copied as raw strings from the data object. Range or number
 * checks are left to callers.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchActualsFields extends JsonData {
 /** 真实数据
	 * 
	 */
	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	
	
	/**
	 * Each reading below is read from the data key with exactly the same spelling and case, so
	 * renaming a field does not change the key it reads.
	 */
	public String tiaoganCV;

	
	public String uster;

	
	public String AFniandu;

	
	public String xijie;

	
	public String cujie;
	
	public String mianjie;

	
	public String qiangli;

	
	public String modified;
	
	public JsonFetchActualsFields() {
		super();
	}
	/**
	 * Exceptions from build are printed and dropped; readings assigned before the failure stay set
	 * and the later ones remain null.
	 */
	public JsonFetchActualsFields(JSONObject json) {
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
		
			// With no data key every reading stays null while meta may still be set, so check meta
			// first.
			if (json.has("data")) {
				JSONObject childObj = json.getJSONObject("data");
				if (childObj != null) {
					this.tiaoganCV  = getJsonString(childObj, "tiaoganCV");

					this.uster = getJsonString(childObj, "uster");

					this.AFniandu = getJsonString(childObj, "AFniandu");

					this.xijie = getJsonString(childObj, "xijie");

					this.cujie = getJsonString(childObj, "cujie");
					this.mianjie = getJsonString(childObj, "mianjie");

					this.qiangli = getJsonString(childObj, "qiangli");

					this.modified = getJsonString(childObj, "modified");

				}				
			}
		}
	}
	
	

}
