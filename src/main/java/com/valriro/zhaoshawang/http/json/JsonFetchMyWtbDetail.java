/*
 * Parses a JSON response describing one entry, with its offers and suppliers, into public fields.
 * build reads the top-level 'meta' object into meta. It then copies scalar values out of the
 * 'data' object and fills the two lists from its 'offerCompany' and 'suppliers' arrays. The nested
 * OfferCompany and Suppliers classes each read one array element in their own constructor. The
 * JSONObject constructor runs build and swallows any exception, so callers get a partly filled
 * object rather than an error when parsing stops midway.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchMyWtbDetail extends JsonData{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String tradeID;
	public String industry_id;
	public String name;
	public String weight;
	public String purpose;
	public String branch;
	public String craft;
	public String price;
	public String warehouse;
	public String traderName;
	public String traderMobile;
	public String requestCompanyName;
	public String requestCompanyID;
	public String reason;
	public String arrivalPlace;
	public String finalPriceSum;
	public String finalWeightSum;
	public String finalCompany;
	/**
	 * Initialised here and handed to getJsonArray for filling rather than replaced, so it is empty
	 * rather than null when the response has no 'offerCompany' array; suppliers below works the
	 * same way.
	 */
	public ArrayList<OfferCompany> offerCompanys = new ArrayList<OfferCompany>();
	public ArrayList<Suppliers> suppliers = new ArrayList<Suppliers>();
	public int status;
	public String finalPrice;
	public String finalWeight;
	public String finalCompanyPrice;
	public String delegateSN;
	
	public String supplyCompany;
	
	public int ispaohuo;

	public Meta meta;

	public String wtbSN;
	
	public String createdTime;
	
	public String createTime;

	/**
	 * Leaves every field at its default (null, 0, empty lists) until build is called.
	 */
	public JsonFetchMyWtbDetail() {
	}

	/**
	 * Any exception from build is printed and dropped; fields assigned before the failing step
	 * keep their values, and later ones stay at their defaults.
	 */
	public JsonFetchMyWtbDetail(JSONObject object) {
		try {
			build(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject object) throws Exception {
		if (object != null) {
			// meta is read before 'data', so a response whose 'data' fails to parse still leaves
			// meta set for the caller.
			if (object.has("meta")) {
				JSONObject metaJson = object.getJSONObject("meta");
				if (metaJson != null) {
					meta = new Meta(metaJson);
				} else {
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			
			if (object.has("data")) {
				// org.json's getJSONObject throws when 'data' is not an object, which ends build
				// here with meta already assigned.
				JSONObject data = object.getJSONObject("data");
				if (data != null)
				{
					id = getJsonString(data, "id");
					tradeID = getJsonString(data, "tradeID");
					industry_id = getJsonString(data, "industry_id");
					name = getJsonString(data, "name");
					branch = getJsonString(data, "branch");
					craft = getJsonString(data, "craft");
					price = getJsonString(data, "price");
					weight = getJsonString(data, "weight");
					purpose = getJsonString(data, "purpose");
					warehouse = getJsonString(data, "warehouse");
					traderName = getJsonString(data, "traderName");
					traderMobile = getJsonString(data, "traderMobile");
					requestCompanyName = getJsonString(data, "requestCompanyName");
					requestCompanyID = getJsonString(data, "requestCompanyID");
					reason = getJsonString(data, "reason");
					arrivalPlace = getJsonString(data, "arrivalPlace");
					finalPriceSum = getJsonString(data, "finalPriceSum");
					finalWeightSum = getJsonString(data, "finalWeightSum");
					finalCompany = getJsonString(data, "finalCompany");
					finalCompanyPrice = getJsonString(data, "finalCompanyPrice");
					createTime = getJsonString(data, "createTime");
					status = getJsonInt(data, "status");
					ispaohuo = getJsonInt(data, "ispaohuo");
					delegateSN = getJsonString(data, "delegateSN");
					finalWeight = getJsonString(data, "finalWeight");
					finalPrice = getJsonString(data, "finalPrice");

					// createTime and createdTime are both read from the 'createTime' key, so after
					// build they hold the same value.
					createdTime = getJsonString(data, "createTime");
					wtbSN = getJsonString(data, "wtbSN");
					
					supplyCompany = getJsonString(data, "supplyCompany");

					// The JSON key is the singular 'offerCompany' while the field is
					// offerCompanys; the element class is passed together with the target list.
					if (data.has("offerCompany")) {
						this.getJsonArray(data, "offerCompany",
								OfferCompany.class, offerCompanys);
					}
					
					if (data.has("suppliers")) {
						this.getJsonArray(data, "suppliers",
								Suppliers.class, suppliers);
					}
					
				}
			}
		}
	}
	
	
	/**
	 * One element of the 'offerCompany' array. getJsonString and getJsonInt are called from this
	 * static nested class, so they are static helpers of JsonData. A JSONException is printed and
	 * leaves the failing field and every later one at null or 0.
	 */
	public static class OfferCompany implements Serializable
	{
	
		private static final long serialVersionUID = 1L;

		public String companyName;
		public String description;
		public String submitTime;
		public String price;
		public int isFinalSupplier;
		
		public OfferCompany(JSONObject object)
		{
			try {
				companyName = getJsonString(object, "companyName");
				description = getJsonString(object, "description");
				submitTime = getJsonString(object, "submitTime");
				price = getJsonString(object, "price");
				isFinalSupplier = getJsonInt(object, "isFinalSupplier");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	/**
	 * One element of the 'suppliers' array. Unlike OfferCompany it also catches any other
	 * Exception, so nothing escapes the constructor. Fields after a failing read keep their
	 * defaults; for example, a failure reading 'status' leaves status, dealdocNum and transStatus
	 * at 0.
	 */
	public static class Suppliers implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String companyName;
		public String finalPrice;
		public String finalWeight;
		public String offerPrice;
		public int status;
		
		
		/**
		 * 供应商提交的交易单的张数
		 */
		public int dealdocNum;
		
		public int transStatus;
		
		public Suppliers(JSONObject object)
		{
			try {
				companyName = getJsonString(object, "companyName");
				
				finalPrice = getJsonString(object, "finalPrice");
				finalWeight = getJsonString(object, "finalWeight");
				offerPrice = getJsonString(object, "offerPrice");
				status = getJsonInt(object, "status");
				dealdocNum = getJsonInt(object, "dealdocNum");
				transStatus = getJsonInt(object, "transStatus");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	

	/**
	 * Reads one certificate object in the order imgURL, remark, id, so a JSONException on remark
	 * leaves both remark and id null.
	 */
	public static class TradingCertificate implements Serializable
	{
	
		private static final long serialVersionUID = 1L;

		public String id;
		public String imgURL;
		public String remark;
		
		public TradingCertificate(JSONObject object)
		{
			try {
				imgURL = getJsonString(object, "imgURL");
				remark = getJsonString(object, "remark");
				id = getJsonString(object, "id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
