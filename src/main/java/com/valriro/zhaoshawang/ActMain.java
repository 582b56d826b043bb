/*
 * Runs the launch screen. It asks the server for the current app version and then either hands
 * that version to UpdateManager or moves on to the next screen. beginTime is recorded before the
 * request so that nextPageDelay can keep the screen up for at least one second. The request is
 * tagged "ActMain", so BaseActivity.onDestroy cancels it if this screen closes first. Once an
 * update has begun, isBeginUpate lets onRestart move on when the user comes back.
 */
package com.valriro.zhaoshawang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonVersion;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ExitManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.utils.UpdateManager;

import org.json.JSONObject;

public class ActMain extends BaseActivity {
	{ TAG_REQUEST = "ActMain"; }
	/**
	 * Set only in needUpdate; it makes onRestart forward to nextPage when the user returns to this
	 * screen.
	 */
	private boolean isBeginUpate;
	/**
	 * Time the version check started; nextPageDelay measures elapsed time against it.
	 */
	private long beginTime;
	/**
	 * Every message sent here carries what=1, whatever its payload, and leads to nextPage;
	 * onDestroy removes pending what=1 messages so nothing starts after the screen is gone.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			nextPage(null);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// When the app's task already has a root (for example, a relaunch from the launcher), this
		// copy just closes and no version check is made.
		if (!isTaskRoot()) {
			finish();
		} else {
			beginTime=System.currentTimeMillis();
			beginVersionFromNet();
		}
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "启动页";
	}
	public void beginVersionFromNet() {
			// Sends type=1 and the installed versionCode; getVersionCode reports -1 if the package
			// lookup fails.
			Uri.Builder builder = Uri.parse(F.mHttpUrl + "version.php").buildUpon();
			builder.appendQueryParameter("type", "1");
			builder.appendQueryParameter("version", getVersionCode()+"");
			CustomLog.debug("version.php", builder.toString());
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
					builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonVersion versionInfo = new JsonVersion(response);
							CustomLog.debug("version.php", response.toString());
							// Any non-200 code still leads on to the next screen after showing the
							// server's description, so a server failure never blocks the launch.
							if (versionInfo.meta.code == 200) {
								if(isUpdate(versionInfo.version))
								{
									needUpdate(versionInfo);
								}else
								{
									nextPageDelay();
								}
							} else {
								ToastUtil.showText(ActMain.this, versionInfo.meta.desc);
								nextPageDelay();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMain.this, error.getMessage());
							nextPageDelay();
						}
					});
			// 5 s timeout, one retry, multiplier 1.0: Volley grows the timeout to 10 s for the
			// retry, so errors arrive after at most about 15 s.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));  
			jsonObjRequest.setTag(TAG_REQUEST);
			SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	public void needUpdate(JsonVersion versionInfo)
	{
		// The UpdateManager instance is not kept; creating it is all this method does with it.
		new UpdateManager(versionInfo.isForceUpgrade, ActMain.this, 
				versionInfo.version,versionInfo.desc,versionInfo.URL);
		isBeginUpate=true;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isBeginUpate)
		{
			nextPage(null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myHandler.removeMessages(1);
	}
    protected boolean isUpdate(int version)
    {
    	boolean isUpdate=false;
    	
    	// Starts at 1, so if the lookup fails, any server version above 1 counts as newer.
    	int appVersion=1;
		try {
			appVersion = this.getPackageManager().getPackageInfo(
					"com.valriro.zhaoshawang", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CustomLog.debug("isUpdate", appVersion+"");
    	// Strictly greater: server 12 against installed 11 gives true, and server 11 against 11
    	// gives false.
    	if(version>appVersion)
    	{
    		isUpdate=true;
    	}
    	
    	return isUpdate;
    }
	public int getVersionCode() {
		int appVersion=-1;
		try {
			appVersion = this.getPackageManager().getPackageInfo(
					"com.valriro.zhaoshawang", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}
	public void nextPageDelay()
	{
		// Example: a response after 300 ms waits 700 ms more; one after 1500 ms forwards at once.
		long middle_time=System.currentTimeMillis()-beginTime;
		if(middle_time<=1000)
		{
			myHandler.sendEmptyMessageDelayed(1, 1000 - middle_time);
		}else
		{
			myHandler.sendEmptyMessage(1);
		}
	}
	public void nextPage(View view)
	{
		if(!F.isEmpty(""))
		{
			Intent intent=new Intent(this,ActLogin.class);
			startActivity(intent);
		}else
		{
			Intent intent=new Intent(this,ActHomePage.class);
			startActivity(intent);
		}
		// Closing this screen keeps Back from returning to it.
		finish();
	}
	@SuppressWarnings("deprecation")
	public void closeApp(Object object)
	{
		// Analytics are told the process is ending before ExitManager closes the activities.
		MobclickAgent.onKillProcess(this);
		ExitManager.getInstance().exit();
	}
}
