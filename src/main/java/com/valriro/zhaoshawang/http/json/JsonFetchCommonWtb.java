/*
 * Parses a JSON response whose "data" key holds an array of records. build reads "meta" into meta,
 * then passes that array, the Data class and the datas list to getJsonArray. Each Data reads its
 * own flat fields and a nested "finalCompanies" array of CompanyName entries. Unlike the per-entry
 * classes in the detail responses, the Data and CompanyName constructors declare throws Exception
 * and do not catch, so a failing entry passes its exception on to the code that builds it.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchCommonWtb extends JsonData {

	private static final long serialVersionUID = 1L;
	
	public Meta meta;	
	/**
	 * Allocated with the object, so callers can iterate it even when "data" is absent or parsing
	 * stops before the array.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();
	
	public JsonFetchCommonWtb(){
		
	}
	
	public JsonFetchCommonWtb(JSONObject jsonObj){
		// Exceptions from build are printed and dropped here, so meta may be set while datas is
		// still empty.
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
			
			// The array is read only when "data" is present; otherwise datas keeps whatever it
			// already holds, which is empty on a fresh object.
			if(jsonObj.has("data") && jsonObj != null){
				this.getJsonArray(jsonObj, "data", Data.class, datas);
			}
		}
	}
	
	public static class Data implements Serializable{

		private static final long serialVersionUID = 1L;
		public String id;
		public String wtbSN;
		public String content;
		public String name;
		public String branch;
		public String craft;
		public String weight;
		public String arrival_place;
		public String create_time;
		public String traderName;
		public String traderMobile;
		public String finalCompany;//最终成交公司
		public String reason;//成交理由
		public String finalCompanyPrice;//最终成交价格
		public String finalCompanyWeight;//最终成交数量
		public ArrayList<CompanyName> finalCompanies = new ArrayList<CompanyName>();	
		
		public int status;//0：待处理 1：报价中 2：已成交 3：未成交
		public int offerCompanyNum;			//报价公司数量
		
		/**
		 * Reads one record. status and offerCompanyNum are ints read with getJsonInt; every other
		 * field is a string.
		 */
		public Data(JSONObject jsonObj) throws Exception{
			id =  JsonFetchCommonWtb.getJsonString(jsonObj, "id");
			wtbSN =  JsonFetchCommonWtb.getJsonString(jsonObj, "wtbSN");
			content =  JsonFetchCommonWtb.getJsonString(jsonObj, "content");
			name =  JsonFetchCommonWtb.getJsonString(jsonObj, "name");
			branch =  JsonFetchCommonWtb.getJsonString(jsonObj, "branch");
			craft =  JsonFetchCommonWtb.getJsonString(jsonObj, "craft");
			weight =  JsonFetchCommonWtb.getJsonString(jsonObj, "weight");
			arrival_place =  JsonFetchCommonWtb.getJsonString(jsonObj, "arrival_place");
			create_time =  JsonFetchCommonWtb.getJsonString(jsonObj, "create_time");
			traderName =  JsonFetchCommonWtb.getJsonString(jsonObj, "traderName");
			traderMobile =  JsonFetchCommonWtb.getJsonString(jsonObj, "traderMobile");
			finalCompany =  JsonFetchCommonWtb.getJsonString(jsonObj, "finalCompany");
			reason =  JsonFetchCommonWtb.getJsonString(jsonObj, "reason");
			finalCompanyPrice =  JsonFetchCommonWtb.getJsonString(jsonObj, "finalCompanyPrice");
			finalCompanyWeight =  JsonFetchCommonWtb.getJsonString(jsonObj, "finalCompanyWeight");
			status =  JsonFetchCommonWtb.getJsonInt(jsonObj, "status");
			offerCompanyNum =  JsonFetchCommonWtb.getJsonInt(jsonObj, "offerCompanyNum");
			
			// Called with no has() check first, unlike the certificate reads in the detail
			// classes. What a record without "finalCompanies" produces depends on getJsonArray.
			JsonFetchCommonWtb.getJsonArray(jsonObj, "finalCompanies",CompanyName.class, finalCompanies);
		}
		
		
	}
	
	
	public static class CompanyName implements Serializable{

		private static final long serialVersionUID = 1L;
		public String companyName;
		
		/**
		 * Holds one entry of a record's "finalCompanies" array. A failing read is not caught here.
		 */
		public CompanyName(JSONObject jsonObj) throws Exception{
			companyName =  JsonFetchCommonWtb.getJsonString(jsonObj, "companyName");
		}
		
		
	}
}
