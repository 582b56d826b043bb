/*
 * Parses a response whose top-level 'data' is an array of suppliers, each carrying its own array
 * of trading certificates, into suppliers. build reads 'meta' first and then hands the whole
 * response to getJsonArray with the 'data' key. Each Suppliers constructor in turn fills its
 * tradingCertificates list the same way, from the element's 'tradingCertificates' array. Parse
 * failures are printed and dropped at both levels.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchWtbDealdoc extends JsonData{

	private static final long serialVersionUID = 1L;
	public ArrayList<Suppliers> suppliers = new ArrayList<Suppliers>();

	public Meta meta;

	public JsonFetchWtbDealdoc() {
	}

	public JsonFetchWtbDealdoc(JSONObject object) {
		try {
			build(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void build(JSONObject object) throws Exception {
		if (object != null) {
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
				// The array is read straight from the response object under 'data', not from
				// inside a nested 'data' object as the detail responses do.
				this.getJsonArray(object, "data",
						Suppliers.class, suppliers);
			}
		}
	}
	
	
	public static class Suppliers implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public ArrayList<TradingCertificate> tradingCertificates = new ArrayList<TradingCertificate>();
		
		public String companyName;
		public String priceId;
		public int transStatus;
		public int dealdocNum;
		public int status;
		
		/**
		 * All exceptions are caught here. Reads happen in order, so a failure at 'status' also
		 * skips the certificate array, leaving that supplier's list empty.
		 */
		public Suppliers(JSONObject object)
		{
			try {
				companyName = getJsonString(object, "companyName");
				priceId = getJsonString(object, "priceId");
				transStatus = getJsonInt(object, "transStatus");
				dealdocNum = getJsonInt(object, "dealdocNum");
				status = getJsonInt(object, "status");
				
				// getJsonArray is called from a static nested class, so it is a static helper of
				// JsonData; tradingCertificates stays empty, not null, when the key is absent.
				if (object.has("tradingCertificates")) {
					getJsonArray(object, "tradingCertificates",
							TradingCertificate.class, tradingCertificates);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	

	public static class TradingCertificate implements Serializable
	{
	
		private static final long serialVersionUID = 1L;

		public String id;
		public String imgURL;
		public String remark;
		
		/**
		 * Creates an instance with id, imgURL and remark all null, without needing any JSON.
		 */
		public TradingCertificate()
		{
			
		}
		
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
