/*
 * Parses the shared raw-material pick-up (共用原料代拿) listing into meta and a list of trade records
 * taken from the top-level data key. Each record carries the source goods, the trade number,
 * requester, supplier and final deal figures. Text and amounts are copied as strings, while status
 * and ispaohuo are read as ints. The JSONObject constructor prints and swallows build exceptions.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchCommonDelegate extends JsonData {

	/**
	 * 共用原料代拿
	 */
	private static final long serialVersionUID = 1L;

	public Meta meta;
	
	/**
	 * Starts empty, so it can be iterated even when the reply has no data key.
	 */
	public ArrayList<Data> datas = new ArrayList<Data>();
	
	public JsonFetchCommonDelegate() {
		super();
	}

	public JsonFetchCommonDelegate(JSONObject json) {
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
					getJsonArray(json, "data", Data.class, datas);

				}				
			}
		}
	}
	
	/**
	 * One pick-up trade record; the JSONObject constructor reads each field by its own key and
	 * throws if a read fails, so the whole element is dropped.
	 */
	public static class Data implements Serializable{
		private static final long serialVersionUID = 1L;
		
		
		/**
		 * id names the source goods, so two records can share it; tradeID tells the trades apart.
		 */
		public String id;//源商品id 
		// 交易单号
		public String tradeID;
		//行业id
		public String industry_id; 
		//行业       
		public String name; 
		//支 
		public String branch;
		//工艺 
		public String craft;    
		//价格
		public String price;
		//重量       
		public String weight; 
		//用途       
		public String purpose;  
		//仓库 
		public String warehouse; 
		//出单采购商名   
		public String traderName;
		//出单采购商手机  
		public String traderMobile;
		//请货采购商名  
		public String requestCompanyName;
		//请货采购商ID  
		public String requestCompanyID; 
		//拍货原因说明   
		public String reason; 
		//成交单价（元） 
		public String finalPrice; 
		//成交重量（吨）  
		public String finalWeight; 
		//供货商名  
		public String supplyCompanyName; 
		//当前状态      
		public int status;  
		//是否为泡货        
		public int ispaohuo;   
		
		/**
		 * Amounts stay strings, so a caller working out a deal total must parse them first, e.g.
		 * finalPrice "18000" and finalWeight "2.5" give 45000.
		 */
		public Data(JSONObject json)throws Exception {
			super();
			id = getJsonString(json, "id");
			tradeID = getJsonString(json, "tradeID");
			industry_id = getJsonString(json, "industry_id");
			name = getJsonString(json, "name");
			branch = getJsonString(json, "branch");
			craft = getJsonString(json, "craft");
			price = getJsonString(json, "price");
			weight = getJsonString(json, "weight");
			purpose = getJsonString(json, "purpose");
			warehouse = getJsonString(json, "warehouse");
			traderName = getJsonString(json, "traderName");
			traderMobile = getJsonString(json,"traderMobile");
			requestCompanyName = getJsonString(json,"requestCompanyName");
			requestCompanyID = getJsonString(json, "requestCompanyID");
			reason = getJsonString(json, "reason");
			finalPrice = getJsonString(json, "finalPrice");
			finalWeight = getJsonString(json, "finalWeight");
			supplyCompanyName = getJsonString(json, "supplyCompanyName");
			// status and ispaohuo are read as ints, and no meanings for their values are defined
			// here, so callers compare raw numbers.
			status = getJsonInt(json, "status");
			ispaohuo = getJsonInt(json, "ispaohuo");

		}
		
	}

}
