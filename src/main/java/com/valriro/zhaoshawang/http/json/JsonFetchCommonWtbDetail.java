/*
 * Parses one JSON response holding a single wtb record together with its quoting companies and
 * trade certificates. build reads an optional "meta" into meta and an optional "data" into flat
 * fields. It then fills offerCompanys from the "offerCompany" array and tradingCertificates from
 * the "tradingCertificates" array, each only when its key exists. The JSONObject constructor drops
 * any exception from build, so a failure midway keeps the earlier fields set and leaves later ones
 * at their defaults. OfferCompany and TradingCertificate catch JSONException inside their own
 * constructors, so they never pass it outward.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchCommonWtbDetail extends JsonData {

	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	public String id;			//item ID
	public String tradeID;			//交易ID
	public String industry_id;			//行业ID
	public String name;			//品名
	public String branch;			//支数
	public String craft;			//工艺
	public String price;			//价格
	public String weight;			//重量
	public String purpose;			//用途
	public String warehouse;			//仓库
	public String traderName;		//业务员名称
	public String traderMobile;			//业务员电话
	public String requestCompanyName;			//委托方公司名称
	public String requestCompanyID;			//委托方公司ID
	public String reason;			//申请理由
	public String arrivalPlace;		//到货地
	public String finalCompany;			//最终成交公司
	public String finalCompanyPrice;			//最终成交价格
	public String finalWeight;
	public String finalPrice;
	public String delegateSN;
	public String supplyCompany;			//成交方公司
	public String createTime;
	public String createdTime;
	/**
	 * Both lists start empty and stay empty when their keys are missing from "data".
	 */
	public ArrayList<OfferCompany> offerCompanys = new ArrayList<OfferCompany>();
	public ArrayList<TradingCertificate> tradingCertificates = new ArrayList<TradingCertificate>();	
	public int ispaohuo;
	public int status;				//0：待处理 1：进行中 2：已成交 3：已过期
	public String wtbSN;			//委托编号

	
	public JsonFetchCommonWtbDetail(){
		
	}
	
	public JsonFetchCommonWtbDetail(JSONObject jsonObj){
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
			// Without a "meta" key, meta stays null; otherwise a fallback Meta with code 0 is used
			// only on the null branch below.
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
				// In org.json, getJSONObject throws JSONException when "data" is not an object.
				// That ends build before any field below is read.
				JSONObject detailJSON = jsonObj.getJSONObject("data");
				if(detailJSON != null){
					id = getJsonString(detailJSON, "id");
					tradeID = this.getJsonString(detailJSON, "tradeID");
					industry_id = this.getJsonString(detailJSON, "industry_id");
					name = this.getJsonString(detailJSON, "name");
					branch = this.getJsonString(detailJSON, "branch");
					craft = this.getJsonString(detailJSON, "craft");
					price = this.getJsonString(detailJSON, "price");
					weight = this.getJsonString(detailJSON, "weight");
					purpose = this.getJsonString(detailJSON, "purpose");
					warehouse = this.getJsonString(detailJSON, "warehouse");
					traderName = this.getJsonString(detailJSON, "traderName");
					traderMobile = this.getJsonString(detailJSON, "traderMobile");
					requestCompanyName = this.getJsonString(detailJSON, "requestCompanyName");
					requestCompanyID = this.getJsonString(detailJSON, "requestCompanyID");
					reason = this.getJsonString(detailJSON, "reason");
					arrivalPlace = this.getJsonString(detailJSON, "arrivalPlace");
					finalCompany = this.getJsonString(detailJSON, "finalCompany");
					finalCompanyPrice = this.getJsonString(detailJSON, "finalCompanyPrice");
					createTime = this.getJsonString(detailJSON, "createTime");
					// status and ispaohuo are read as ints. status follows the code list in the
					// comment on its field.
					status = this.getJsonInt(detailJSON, "status");
					ispaohuo = this.getJsonInt(detailJSON, "ispaohuo");
					delegateSN = this.getJsonString(detailJSON, "delegateSN");
					finalWeight = this.getJsonString(detailJSON, "finalWeight");
					finalPrice = this.getJsonString(detailJSON, "finalPrice");
					// createdTime is filled from the "createTime" key, the same key as createTime,
					// so both hold the same value. A "createdTime" key in the response is not
					// read.
					createdTime = getJsonString(detailJSON, "createTime");
					wtbSN = getJsonString(detailJSON, "wtbSN");
					supplyCompany = getJsonString(detailJSON, "supplyCompany");
					if (detailJSON.has("tradingCertificates")) {
						getJsonArray(detailJSON, "tradingCertificates",
								TradingCertificate.class, tradingCertificates);
					}
					
					// The JSON key is the singular "offerCompany" while the field is
					// offerCompanys. Renaming either side breaks the mapping.
					if (detailJSON.has("offerCompany")) {
						getJsonArray(detailJSON, "offerCompany",
								OfferCompany.class, offerCompanys);
					}
				}
			}
		}
		
	}
	
	/**
	 * One quoting company with four string fields. A JSONException is printed and dropped, and any
	 * field not yet read stays null.
	 */
	public static class OfferCompany implements Serializable {
		private static final long serialVersionUID = 1L;
		public String companyName;
		public String description;
		public String submitTime;
		public String price;
	
		public OfferCompany(JSONObject jsonObj){
			try {
				companyName=JsonFetchCommonWtbDetail.getJsonString(jsonObj, "companyName");
				description =JsonFetchCommonWtbDetail.getJsonString(jsonObj,"description");
				submitTime =JsonFetchCommonWtbDetail.getJsonString(jsonObj,"submitTime");
				price =JsonFetchCommonWtbDetail.getJsonString(jsonObj,"price");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
			
	/**
	 * Same shape as the delegate detail's certificate but a separate nested class, so entries of
	 * the two types cannot share one typed list.
	 */
	public static class TradingCertificate implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String imgURL;
		public String remark;
		public TradingCertificate(JSONObject jsonObj){
			try {
				imgURL=JsonFetchCommonWtbDetail.getJsonString(jsonObj, "imgURL");
				remark=JsonFetchCommonWtbDetail.getJsonString(jsonObj, "remark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	

}
