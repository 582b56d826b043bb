/*
 * Parses a small JSON response whose "data" object carries one "craft" string. build reads an
 * optional "meta" into meta and that string into craft. The JSONObject constructor prints and
 * drops any exception, so a malformed response leaves the unread fields null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchCraft extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String craft;
	
	public JsonFetchCraft(){
		
	}
	
	public JsonFetchCraft(JSONObject jsonObj){
		try{
			build(jsonObj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public void build(JSONObject jsonObj) throws Exception {
		if(jsonObj != null){
			if(jsonObj.has("meta")){
				JSONObject metaJsonObj = jsonObj.getJSONObject("meta");
				if(metaJsonObj != null){
					meta = new Meta(metaJsonObj);
				}else{
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			
			if(jsonObj.has("data")){
				JSONObject data = jsonObj.getJSONObject("data");
				if(data != null){
					craft = this.getJsonString(data, "craft");
				}
			}
		}
	}

	

}
