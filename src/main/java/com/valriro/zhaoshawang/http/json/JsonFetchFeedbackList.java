/*
 * Parses a feedback list response. build reads an optional "meta" into meta and passes the "data"
 * array, the Data class and the datas list to getJsonArray. Each Data holds a date, some content
 * and an int type.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchFeedbackList extends JsonData {

	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	public ArrayList<Data> datas = new ArrayList<Data>();	//反馈列表
	
	public JsonFetchFeedbackList(){
		
	}
	
	public JsonFetchFeedbackList(JSONObject jsonObj){
		// Exceptions from build are printed and dropped, so datas may be empty with no error
		// reaching the caller.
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
			
			if(jsonObj.has("data") && jsonObj != null){
				this.getJsonArray(jsonObj, "data", Data.class, datas);
			}
		}
		
	}
	
	
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String date;
		public String content;
		public int type;
		/**
		 * Declares throws Exception, so a failing field read is not caught here. Type is read with
		 * getJsonInt; the other fields are strings.
		 */
		public Data(JSONObject jsonObj) throws Exception{
			date= JsonFetchFeedbackList.getJsonString(jsonObj, "date");
			content= JsonFetchFeedbackList.getJsonString(jsonObj, "content");
			type= JsonFetchFeedbackList.getJsonInt(jsonObj, "type");
		}
		
	}
	


}
