/*
 * Parses a comment listing reply into meta, the reported comment count and a list of comment
 * records taken from data.commentData. The datas list starts empty and is handed to getJsonArray
 * along with Data.class, whose JSONObject constructor reads each comment. Build exceptions are
 * printed and swallowed by the JSONObject constructor.
 */
package com.valriro.zhaoshawang.http.json;

import com.mdx.mobile.json.JsonData.JsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFetchActualsComments extends JsonData {

	private static final long serialVersionUID = 1L;

	public Meta meta;
	
    /**
     * Read separately from the comment array, so it is the server's figure and need not equal
     * datas.size().
     */
    public int commentNum;
	
	public ArrayList<Data> datas = new ArrayList<Data>();
	
	
	
	public JsonFetchActualsComments() {
		super();
	}

	public JsonFetchActualsComments(JSONObject json) {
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
			if(json.has("data")){
				JSONObject childObj = json.getJSONObject("data");
				if(json!=null){
					this.commentNum = getJsonInt(childObj, "commentNum");
					getJsonArray(childObj, "commentData", Data.class, datas);
				}
				
			}
		}
	}

	/**
	 * A single comment: trader id, avatar, trader name, login mobile, text and time, each kept as
	 * a string.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		//贸易商id
		public String trader_id; 

		//头像
		public String avatar;
				
		//贸易商名称
		public String trader_name;

		//登陆手机
		public String mobile;
		
		//评论内容
		public String comment;
		
		//评论时间
		public String time;
		
		
		/**
		 * Every field is read by key from one commentData element; time stays the raw server
		 * string and is not parsed as a date.
		 */
		public Data(JSONObject json) throws Exception {
			this.trader_id = getJsonString(json, "trader_id");
			this.avatar = getJsonString(json, "avatar");
			this.trader_name = getJsonString(json, "trader_name");
			this.mobile = getJsonString(json, "mobile");
			this.comment = getJsonString(json, "comment");
			this.time = getJsonString(json, "time");
		}
	}

}
