/*
 * Parses a small JSON response whose "data" object carries one "gloss" string. build reads an
 * optional "meta" into meta and that string into gloss. The JSONObject constructor prints and
 * drops any exception, so a malformed response leaves the unread fields null.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import org.json.JSONObject;

public class JsonFetchGloss extends JsonData {
	private static final long serialVersionUID = 1L;
	public Meta meta;
	public String gloss;
	
	public JsonFetchGloss(){
		
	}
	
	public JsonFetchGloss(JSONObject jsonObj){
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
					gloss = this.getJsonString(data, "gloss");
				}
			}
		}
	}

}
