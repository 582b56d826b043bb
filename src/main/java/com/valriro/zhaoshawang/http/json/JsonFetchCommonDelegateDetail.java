/*
 * Parses one JSON response holding a single delegated trade record. build reads an optional "meta"
 * object into meta and an optional "data" object into flat string and int fields, plus a list of
 * certificate entries. The JSONObject constructor runs build and drops any exception, so a failed
 * parse keeps the fields set before the failure and leaves the rest at their defaults.
 * TradingCertificate is the element class handed to getJsonArray for the "tradingCertificates"
 * array. getJsonString, getJsonInt and getJsonArray are static helpers inherited from JsonData.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchCommonDelegateDetail extends JsonData {

	private static final long serialVersionUID = 1L;
	
	public Meta meta;
	public String id;			//item ID
	public String tradeID;			//交易ID
	public String tradesID;			//交易列表ID
	public String industry_id;			//行业ID
	public String name;			//品名
	public String branch;			//支数
	public String craft;			//工艺
	public String price;			//价格
	public String unit;			//单位
	public String weight;			//重量
	public String purpose;			//用途
	public String warehouse;			//仓库
	public String traderName;		//业务员名称
	public String traderMobile;			//业务员电话
	public String requestCompanyName;			//委托方公司名称
	public String requestCompanyID;			//委托方公司ID
	public String reason;			//申请理由
	public String supplyCompany;			//成交方公司
	public int ispaohuo;
	public int status;				//0：待处理 1：待支付 2：进行中 3：已完成 4：已取消
	public String delegateSN;
	public String finalWeight;
	public String finalPrice;
	public String createTime;
	public String createdTime;	
	public String wtbSN;			//委托编号
	/**
	 * Created together with the object, so it is not null even when the response has no
	 * certificate array. build passes this same list to getJsonArray and never assigns a new one.
	 */
	public ArrayList<TradingCertificate> tradingCertificates = new ArrayList<TradingCertificate>();		
	
	/**
	 * Leaves every field at its default; build can be called on the object later.
	 */
	public JsonFetchCommonDelegateDetail(){
		
	}
	
	public JsonFetchCommonDelegateDetail(JSONObject jsonObj){
		// build can throw, for example org.json's JSONException when "meta" or "data" is not an
		// object. Any such exception is printed and dropped here, so the caller gets a partly
		// filled object and no error.
		try{
			build(jsonObj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void build(JSONObject jsonObj) throws Exception {
		if(jsonObj != null){
			// Without a "meta" key, meta stays null, so callers that read meta.code must allow for
			// that.
			if(jsonObj.has("meta")){
				JSONObject metaJsonObj = jsonObj.getJSONObject("meta");
				if(metaJsonObj != null){
					meta = new Meta(metaJsonObj);
				}else{
					// The fallback Meta gets code 0 and a fixed description, so the caller still
					// receives a filled meta object.
					meta = new Meta();
					meta.code = 0;
					meta.desc = "meta为空";
				}
			}
			if(jsonObj.has("data")){
				JSONObject dataJSON = jsonObj.getJSONObject("data");
				if(dataJSON != null){
					id = this.getJsonString(dataJSON, "id");
					tradeID = this.getJsonString(dataJSON, "tradeID");
					tradesID = this.getJsonString(dataJSON, "tradesID");
					industry_id = this.getJsonString(dataJSON, "industry_id");
					name = this.getJsonString(dataJSON, "name");
					branch = this.getJsonString(dataJSON, "branch");
					craft = this.getJsonString(dataJSON, "craft");
					price = this.getJsonString(dataJSON, "price");
					unit = this.getJsonString(dataJSON, "unit");
					weight = this.getJsonString(dataJSON, "weight");
					purpose = this.getJsonString(dataJSON, "purpose");
					warehouse = this.getJsonString(dataJSON, "warehouse");
					traderName = this.getJsonString(dataJSON, "traderName");
					traderMobile = this.getJsonString(dataJSON, "traderMobile");
					requestCompanyName = this.getJsonString(dataJSON, "requestCompanyName");
					requestCompanyID = this.getJsonString(dataJSON, "requestCompanyID");
					reason = this.getJsonString(dataJSON, "reason");
					// status and ispaohuo are read with getJsonInt into int fields. status follows
					// the code list in the comment on its field.
					status = this.getJsonInt(dataJSON, "status");
					ispaohuo = this.getJsonInt(dataJSON, "ispaohuo");
					delegateSN = this.getJsonString(dataJSON, "delegateSN");
					finalWeight = this.getJsonString(dataJSON, "finalWeight");
					finalPrice = this.getJsonString(dataJSON, "finalPrice");
					createTime = this.getJsonString(dataJSON, "createTime");
					createdTime = this.getJsonString(dataJSON, "createdTime");
					wtbSN = this.getJsonString(dataJSON, "wtbSN");
					supplyCompany = this.getJsonString(dataJSON, "supplyCompany");
					// The array is read only when the key is present; without it the list stays
					// empty.
					if(dataJSON.has("tradingCertificates")){
						this.getJsonArray(dataJSON, "tradingCertificates", TradingCertificate.class, tradingCertificates);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * One certificate entry. A JSONException from either read is printed and dropped. If imgURL
	 * fails, remark is never read and both stay null.
	 */
	public static class TradingCertificate implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String imgURL;
		public String remark;
		public TradingCertificate(JSONObject jsonObj){
			try {
				imgURL= JsonFetchCommonDelegateDetail.getJsonString(jsonObj, "imgURL");
				remark = JsonFetchCommonDelegateDetail.getJsonString(jsonObj, "remark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	

}
