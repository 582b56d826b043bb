/*
 * Holds app settings and account fields as typed key-value pairs in one private SharedPreferences
 * file, which the constructor opens. Each property is a setter and getter pair over a fixed key.
 * Each getter supplies its own default for when the key has never been written.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "valriro" preferences file. Each setter uses commit(), so it blocks the caller until
 * written, and the value can be read back at once.
 */
public class SettingManager {	
	
	/**
	 * Package-private, so other classes in this package can read the same preferences directly.
	 */
	SharedPreferences spf;
	
	public SettingManager(Context context){
		 spf = context.getSharedPreferences("valriro", Context.MODE_PRIVATE);   
		 
	}
	
	public void setFault (String faultInfo){
		spf.edit().putString("faultInfo", faultInfo).commit();
	}
	
	
	public String getFault(){
		// When no fault is stored, this returns a fixed text meaning "no fault" rather than an
		// empty string.
		return spf.getString("faultInfo", "无故障");
	}

	public void setDid (String did){
		spf.edit().putString("did", did).commit();
	}
	
	
	public String getDid(){
		return spf.getString("did", "");
	}
	
	public void setIP(String ip){
		spf.edit().putString("ip", ip).commit();
	}
	
	
	public String getIP(){
		return spf.getString("ip", "");
	}
	
	
	public void setPasscode(String passcode){
		spf.edit().putString("passcode", passcode).commit();
	}
	
	public String getPasscode(){
		return spf.getString("passcode", "");
	}
	
	public void setMac(String mac){
		spf.edit().putString("mac", mac).commit();
	}
	
	
	public String getMac(){
		return spf.getString("mac", "");
	}
	
	public void setUserName(String name){
		spf.edit().putString("username", name).commit();
	}
	
	public String getUserName(){
		return spf.getString("username", "");
	}
	
	public void setUserID(String name){
		spf.edit().putString("userID", name).commit();;
	}
	
	public String getUserID(){
		// An unset ID reads as "0", unlike most string getters here, which default to empty.
		return spf.getString("userID", "0");
	}
	
	public void setDeviceID(String deviceID){
		spf.edit().putString("deviceID", deviceID).commit();
	}
	
	public String getDeviceID(){
		return spf.getString("deviceID", "");
	}
	
	public void setAccessToken(String token){
		spf.edit().putString("accessToken", token).commit();
	}
	
	public String getAccessToken(){
		// Unlike most getters, an unset token returns a fixed non-empty default, so an emptiness
		// check will not detect that it is missing.
		return spf.getString("accessToken", "YOUR_ACCESS_TOKEN");
	}
	
	public void setPassword(String psw){
		spf.edit().putString("password", psw).commit();
	}
	
	public String getPassword(){
		return spf.getString("password", "");
	}
	
	public void setFirstBootForMainMine(boolean isFirst){
		// The stored key is "isFirstBootToMainMineForApp", which differs from the method names;
		// both methods must keep using this same key.
		spf.edit().putBoolean("isFirstBootToMainMineForApp", isFirst).commit();
	}
	
	public boolean getFirstBootForMainMineBoot(){
		// Defaults to true, so the flag reads as first boot until something stores false.
		return spf.getBoolean("isFirstBootToMainMineForApp", true);
	}
	
	public void setFirstBootForMainPage(boolean isFirst){
		spf.edit().putBoolean("isFirstBootToMainPageForApp", isFirst).commit();
	}
	
	public boolean getFirstBootForMainPage(){
		// Defaults to true until false is stored, like the other first-time flags.
		return spf.getBoolean("isFirstBootToMainPageForApp", true);
	}
	
	public void setFirstSubscriptionList(boolean isFirst){
		spf.edit().putBoolean("isFirstSubscriptionListForApp", isFirst).commit();
	}
	
	public boolean getFirstSubscriptionList(){
		// Defaults to true until false is stored, like the other first-time flags.
		return spf.getBoolean("isFirstSubscriptionListForApp", true);
	}
	
	public void setWifiPwd(String pwd){
		spf.edit().putString("WifiPwd", pwd).commit();
	}
	public String getWifiPwd(){
		return spf.getString("WifiPwd", "");
	}
	
	public void setMessageUnread(boolean flag){
		spf.edit().putBoolean("hasMessageUnread", flag).commit();
	}
	
	public boolean getMessageUnread(){
		// Defaults to false, so there is no unread marker until true is stored.
		return spf.getBoolean("hasMessageUnread", false);
	}

}
