/*
 * Holds the app's shared constants, the cached session, and small static helpers. getUserID and
 * getAccessToken cache their values in static fields, read them from SettingManager when the cache
 * is empty, and log the user out when storage has nothing. toLoginOut resets the session to a
 * guest state in which the user ID is "0", which the login-check helpers treat as not logged in.
 * The remaining helpers normalize strings from the server and start common intents.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.mine.ActImageBrowser;
import com.valriro.zhaoshawang.utils.AddAliasTask;
import com.valriro.zhaoshawang.utils.CommonUtil;
import com.valriro.zhaoshawang.utils.ExitManager;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class F {
	/**
	 * Base for service calls; endpoint names such as "version.php" are appended to it.
	 */
	public static final String mHttpUrl = "https://www.trade.example/webservice/";
	public static final String mHttpUri = "https://www.trade.example/";
	public static final SHARE_MEDIA[] UMENG_SOCIALIZE_DISPLAYLIST = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ };
	public static final SHARE_MEDIA[] UMENG_SOCIALIZE_DISPLAYLIST_WITHOUT_QQ = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE};
	/**
	 * Session cache. Empty means load from storage on the next get, and "0" marks a guest after
	 * logout.
	 */
	public static String mUserID;
	public static String mAccessToken;
	public static String mLatitude="31.722715";
	public static String mLongitude="119.967986";
	public static String mCity="";
	public static String mCityID="114";
	public static String mCityParentID="10";
	/**
	 * Written by BaseActivity when user info is refreshed.
	 */
	public static String status_company_info = "0";
	public static final String INTENT_GOTO_MAIN_PAGE="intent_go_to_main_page";
	public static void AddAliasTask(Context context)
	{
		String userID=F.getUserID(context);
		// Guests ("0") and a missing user get no push alias; a null here means getUserID has
		// already logged out.
		if(userID != null && !userID.equals("0"))
		{
			new AddAliasTask(PushAgent.getInstance(context),userID,"userID").execute();
		}
	}
	public static boolean isEmpty(String info) {
		if (info == null || info.length() == 0) {
			return true;
		}
		return false;
	}
	public static boolean isEmptyBySpecialChar(String info) {
		// The value "0" and the placeholder text 未指定 also count as empty.
		if (info == null || info.length() == 0 || info.equals("0") || info.equals("未指定")) {
			return true;
		}
		return false;
	}
	
	public static String getString(String info) {
		// Also treats the literal text "null" in any case as missing; for example,
		// getString("NULL") returns "".
		if (info == null || info.length() == 0 || info.equalsIgnoreCase("null")) {
			return "";
		}
		return info;
	}

	public static String getString(String info, String failCode) {
		if (info == null || info.length() == 0 || info.equalsIgnoreCase("null")) {
			return failCode;
		}
		return info;
	}

	public static String getNotAppointString(String info) {
		if (info == null || info.length() == 0) {
			return "";
		}
		return info;
	}

	public static String getNotAppointEmptyString(String info) {
		if (info == null || info.length() == 0 || info.equals("未指定")) {
			return "";
		}
		return info;
	}
	public static String getToastShowDialogMsg(String text) {
		// Appends a fixed follow-up sentence and the service line to the caller's text.
		return String.format("%s，稍后我们的交易员会联系您！\n服务热线：400-000-0000", text);
	}
	
	public static String getSecureToken(String accessToken) {
		if (isEmpty(accessToken)) {
			return "";
		}
		// Example: a 20-character token yields characters 4 to 11 (8 characters); any token
		// shorter than 12 yields "".
		if (accessToken.length() < 12) {
			return "";
		}
		String secureToken = accessToken.substring(4, 12);
		return secureToken;
	}

	public static String getUserID(Context context) {
		// Storage is read only when the cache is empty. If storage is empty too, the user sees a
		// toast, the session is reset and null is returned, so callers must handle null.
		if (isEmpty(mUserID)) {
			String userID=new SettingManager(context).getUserID();
			if (F.isEmpty(userID)) {
				ToastUtil.showText(context, "登录信息失效");
				toLoginOut(context);
				return null;
			} else {
				mUserID = userID;
			}
		}
		return mUserID;
	}
	public static String getDeviceID(Context context)
	{
		// Generated once and saved, so the same ID is returned on later launches.
		String deviceID=new SettingManager(context).getDeviceID();
		if(F.isEmpty(deviceID))
		{
			deviceID=CommonUtil.getDeviceID(context);
			new SettingManager(context).setDeviceID(deviceID);
		}
		return deviceID;
	}
	public static void setMessageUnread(Context context,boolean flag)
	{
		new SettingManager(context).setMessageUnread(flag);
	}
	public static boolean getMessageUnread(Context context)
	{
		return new SettingManager(context).getMessageUnread();
	}
	public static String getAccessToken(Context context) {
		if (isEmpty(mAccessToken)) {
			String accessToken=new SettingManager(context).getAccessToken();
			if (F.isEmpty(accessToken)) {
				ToastUtil.showText(context, "登录信息失效");
				toLoginOut(context);
				return null;
			} else {
				mAccessToken = accessToken;
			}
		}
		return mAccessToken;
	}

	public static void toLoginOut(Context context) {
		SettingManager sm = new SettingManager(context);
		// "0" rather than null, so getUserID then returns "0" from the cache without reading
		// storage. The token is nulled, so the next getAccessToken reads the stored guest value.
		mUserID = "0";
		mAccessToken=null;
		sm.setPassword("");
		sm.setAccessToken("GUEST_ACCESS_TOKEN_PLACEHOLDER");
		sm.setUserID("0");
		ExitManager.getInstance().loginOut(context);
	}

	public static boolean toLoginMust(Context context, String userID) {
		// Returns true after opening the login screen so the caller can stop its own action. The
		// overload below does the same through startActivityForResult with the caller's request
		// code.
		if (F.isEmpty(userID) || userID.equals("0")) {
			Intent intent = new Intent(context,ActLogin.class);
			context.startActivity(intent);
			return true;
		}
		return false;
	}
	public static boolean toLoginMust(Activity mact, String userID,int code) {
		if (F.isEmpty(userID) || userID.equals("0")) {
			Intent intent = new Intent(mact,ActLogin.class);
			mact.startActivityForResult(intent,code);
			return true;
		}
		return false;
	}
	public static void startActivity(Context context, Intent intent) {
		// Null means no stored user: the intent is dropped and the session reset to guest.
		if (getUserID(context) == null) {
			toLoginOut(context);
		} else {
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}
	
	public static void startLinkUrl(Context context,String info)
	{
		if(!F.isEmpty(info))
		{
			Intent intent = new Intent();        
	        // ACTION_VIEW lets the system pick an app for the URI, such as a browser for http
	        // links.
	        intent.setAction("android.intent.action.VIEW");    
	        Uri content_url = Uri.parse(info);   
	        intent.setData(content_url);  
	         context.startActivity(intent);
		}
	}
	public static String getURLEncoder(String text)
	{
		String encode=null;
		try {
			// Returns null only when the encoding exception is caught.
			encode = URLEncoder.encode(text,"utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode;
	}
	public static void beginCallPhone(Context context,String phone)
	{
		// ACTION_CALL dials at once instead of opening the dialer, which requires the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
		context.startActivity(intent);
	}
	public static void hideSoftkeyboard(Activity mact,View mView)
	{
		InputMethodManager imm = (InputMethodManager)mact.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm != null) {
	imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	    }
	}
	public static void goToImageBrower(Context context,int position,ArrayList<String> urls)
	{
		Intent intent=new Intent(context,ActImageBrowser.class);
		// The extra keys "position" and "pictures" are what ActImageBrowser receives.
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("pictures", urls);
		context.startActivity(intent);
	}
}
