/*
 * Shared constants: intent action strings and integer request codes, grouped in hexadecimal blocks
 * by feature. Senders and receivers match each other only by these exact values, so a changed
 * string or code has to change at every use.
 */
package com.valriro.zhaoshawang.utils;

public class Common {
	/**
	 * An action string must be identical in the sending and the registering code, or the broadcast
	 * is not delivered.
	 */
	public static final String BROADCAST_RECEIVER_COLLECTION_ACTION = "broadcast_receiver_collection_action";

	public static final String LOGIN_ACTION = "loginActionBroadcast";
	
	public static final String LOCATION = "location";
	public static final String LOCATION_ACTION = "locationValriRoAction";
	
	/**
	 * Codes are grouped by high byte: 0x01 for city and area picks, 0x02 and 0x03 for buy and sell
	 * confirmations, 0x04 and 0x05 for publish-supply pickers, 0x06 and 0x07 for photo and goods
	 * editing, and 0x08 for broadcast codes.
	 */
	public static final int RESQUEST_CODE_CITY_SELECT = 0x0100;//城市选择
	public static final int RESQUEST_CODE_AREA_SELECT = 0x0101;//区域选择
	
	public static final int RESQUEST_CODE_BUY_CONFIRM_PRICE = 0x0200;//买家回收 确认报价
	public static final int RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS = 0x0300;//卖家确认取货
	public static final int RESQUEST_CODE_MINE_GOODS_UPDATE_WTB = 0x0700;//我的回收 货物 求购编辑
	public static final int RESQUEST_CODE_UPDATE_PHOTO_CAPTURE = 0x0600;//编辑上传 照片 拍照
	
	public static final int RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY = 0x0500;//发布供应 选择类别品种
	/**
	 * These codes are hexadecimal, so 0x0409 is followed by 0x0410 with the values 0x040A to
	 * 0x040F left unused. Every code in this class is distinct.
	 */
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_CRAFT = 0x0401;//工艺
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_PURPOSE = 0x0402;//用途
	
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_USTER = 0x0403;//乌斯特
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_GLOSS = 0x0404;//毛羽
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_FIBERLEVEL = 0x0405;//纤维单强
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_SECTION = 0x0406;//棉包断裂长度
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_FUNCTIONS = 0x0407;//功能
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_FASTNESS = 0x0408;//色牢
	
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_COMMONBRANCH = 0x0409;//常规分支
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_FIBERBRANCH = 0x0410;//纤维分支
	
	public static final int RESQUEST_CODE_SELL_PUBLISH_FETCH_RATIO = 0x0411;//官回、国储棉比例
	
	
	
	
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_PERSON_CENTER = 0x0800;
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_MESSAGE = 0x0801;
	/**
	 * BUY is 0x0803 and SELL is 0x0802, which is not declaration order, so comparisons must use
	 * the names and not assumed numbers.
	 */
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_BUY = 0x0803;
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_SELL = 0x0802;
	
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_COLLECT = 0x0804;//商品详情 广播
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_BUY = 0x0805;
	

	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_COLLECT = 0x0806;//回收详情 广播
	public static final int RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_SELL = 0x0807;
	
	
}
