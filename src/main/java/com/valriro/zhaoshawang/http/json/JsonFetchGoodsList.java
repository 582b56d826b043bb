/*
 * Parses a goods list response. build reads an optional "meta" into meta and passes the "data"
 * array, the Data class and the datas list to getJsonArray. Each Data is one flat listing read by
 * its constructor, which declares throws Exception and does not catch. Data also carries an
 * isChecked flag that is not read from JSON.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchGoodsList extends JsonData {

	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	/**
	 * Created with the object; it stays empty when "data" is missing or build fails before
	 * reaching it.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();
	
	public JsonFetchGoodsList(){
		
	}
	
	public JsonFetchGoodsList(JSONObject jsonObj){
		// Exceptions from build are printed and dropped, so the caller gets a partly filled object
		// and no error.
		try{
			build(jsonObj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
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
			
			// The array is read only when "data" is present; otherwise datas keeps whatever it
			// already holds.
			if(jsonObj.has("data") && jsonObj != null){
				this.getJsonArray(jsonObj, "data", Data.class, datas);
			}
		}
	}
	
	public static class Data implements Serializable{

		private static final long serialVersionUID = 1L;
		
		/**
		 * Not part of the response. It starts false on every parsed entry, and no code shown here
		 * changes it.
		 */
		public boolean isChecked = false;
		
		public String id;
		public String industry_id;
		public String name; 
		public String branch;
		public String craft;
		public String price;
		public String amount;
		public String purpose;
		public String create_time;
		public String modified_time;
		public String warehouse;
		public int industry_tag;
		public int status;//0 待处理 1已发布 2已删除 3未通过
		public int ispaohuo; //1 泡货 0 不泡货
		public int is_collected;// is_collected 当前登陆人否收藏此商品 0 否 1 是
	
		public int view_num; // view_num 浏览数量
		public int fav_num; // fav_num 点赞 
		public int is_actuals; // is_actuals 是否实盘价格 0否 1是
		/**
		 * Strings are read first, then the ints through getJsonInt. An exception from any read
		 * leaves the entry unfinished and passes out of this constructor.
		 */
		public Data(JSONObject jsonObj) throws Exception{
			id = JsonFetchGoodsList.getJsonString(jsonObj, "id");
			industry_id = JsonFetchGoodsList.getJsonString(jsonObj, "industry_id");
			 name = JsonFetchGoodsList.getJsonString(jsonObj, "name");
			 branch = JsonFetchGoodsList.getJsonString(jsonObj, "branch");
			 craft = JsonFetchGoodsList.getJsonString(jsonObj, "craft");
			 price = JsonFetchGoodsList.getJsonString(jsonObj, "price");
			 amount = JsonFetchGoodsList.getJsonString(jsonObj, "amount");
			 purpose =JsonFetchGoodsList.getJsonString(jsonObj, "purpose");
			 create_time = JsonFetchGoodsList.getJsonString(jsonObj, "create_time");
			 modified_time = JsonFetchGoodsList.getJsonString(jsonObj, "modified_time");
			 warehouse = JsonFetchGoodsList.getJsonString(jsonObj, "warehouse");
			 industry_tag = JsonFetchGoodsList.getJsonInt(jsonObj, "industry_tag");
			 status = JsonFetchGoodsList.getJsonInt(jsonObj, "status");
			 ispaohuo = JsonFetchGoodsList.getJsonInt(jsonObj, "ispaohuo");
			 is_collected = JsonFetchGoodsList.getJsonInt(jsonObj, "is_collected");
			 
			 view_num = JsonFetchGoodsList.getJsonInt(jsonObj, "view_num");
			 fav_num = JsonFetchGoodsList.getJsonInt(jsonObj, "fav_num");
			 is_actuals = JsonFetchGoodsList.getJsonInt(jsonObj, "is_actuals");
			
		}
		
	}
	

}
