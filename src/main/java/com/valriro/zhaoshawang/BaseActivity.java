/*
 * Serves as the base for the app's activities. onCreate registers each one with ExitManager and
 * starts push, and resume/pause report paired page start and end events to Umeng analytics under
 * the subclass's page name. onDestroy dismisses the shared loading dialog and cancels every Volley
 * request tagged with TAG_REQUEST. When an activity restarts while MyApplication marks the app as
 * back from the background, it refreshes user info from the server. dispatchTouchEvent watches
 * every touch for a fast rightward swipe and calls the onSlideBack hook, which does nothing unless
 * a subclass overrides it.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonInitUserInfo;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ExitManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
	/**
	 * Subclasses replace this in an instance initializer. Base field initializers run first, so
	 * the subclass value is in place before onCreate and before any request is tagged.
	 */
	public String TAG_REQUEST = "BaseActivity";
	private Dialog loadingDialog;
	public String uMengName = "BaseActivity";

	/**
	 * Speeds are in pixels per second, from computeCurrentVelocity(1000).
	 */
	private static int YSPEED_MIN = 1000;
	private static int XSPEED_MIN = 1000;
	/**
	 * Distances are in raw pixels. These fields are static, so initSlideAttr changes them for
	 * every activity.
	 */
	private static int XDISTANCE_MIN = 50;
	private static int YDISTANCE_MIN = 100;
	
	private float xDown;
	private float xMove;

	private float yDown;
	private float yMove;

	private VelocityTracker mVelocityTracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once during super.onCreate, before the rest of the subclass's onCreate runs, so the
		// name must not depend on state that the subclass sets up later.
		uMengName = getUMengNameForAnalyzePage();
		ExitManager.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(uMengName);
		MobclickAgent.onResume(this);
	}

	protected void onRestart() {
		super.onRestart();
		CustomLog.debug("BaseActivity--onRestart", "onRestart--" + MyApplication.myApplicationInBack);
		if (MyApplication.myApplicationInBack)// refresh user info after returning from background
		{
			try {
				// refreshUserInfoFromNet can throw from the encryption step; catching it here
				// keeps a failure from breaking onRestart.
				refreshUserInfoFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(uMengName);
		MobclickAgent.onPause(this);
	}

	public abstract String getUMengNameForAnalyzePage();

	protected void onDestroy() {
		super.onDestroy();
		stopProgress();
		// Volley does not deliver callbacks for cancelled requests, so listeners that touch this
		// activity don't run after it is destroyed.
		SingleRequestQueue.getRequestQueue(this).cancelAll(TAG_REQUEST);
		ExitManager.getInstance().removeActivity(this);
	}

	public void stopProgress() {
		DialogManager.dismissDialog(this, loadingDialog);
	}

	public void showProgress() {
		// The dialog is built once and then reused, so the text and cancelable flag from the first
		// call stick; later calls with other text show the original dialog.
		if (null == loadingDialog) {
			loadingDialog = DialogManager.getLoadingDialog(this);
		}

		DialogManager.showDialog(this, loadingDialog);
	}

	public void showProgress(String text) {
		if (null == loadingDialog) {
			loadingDialog = DialogManager.getLoadingDialog(this, text);
		}

		DialogManager.showDialog(this, loadingDialog);
	}

	public void showProgress(String text, boolean cancleAble) {
		if (null == loadingDialog) {
			loadingDialog = DialogManager.getLoadingDialog(this, text);
			loadingDialog.setCancelable(cancleAble);
		}

		DialogManager.showDialog(this, loadingDialog);
	}

	public void refreshUserInfoFromNet() throws Exception {
		// The payload "userID=<id>" is encrypted with the access token as the key and sent as
		// data, next to the plain userID and token.
		String undes = String.format("userID=%s", F.getUserID(this));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		Uri.Builder builder = Uri.parse(F.mHttpUrl + "initUserInfo.php").buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		// the query carries the access token, so only the path is logged
		CustomLog.debug("initUserInfo.php", builder.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonInitUserInfo repData = new JsonInitUserInfo(response);
						CustomLog.debug("initUserInfo.php", response.toString());
						if (repData.meta.code == 200) {
							// Stores the server status in the shared F field, then clears the
							// background flag so later restarts skip the refresh until the flag is
							// set again.
							F.status_company_info = repData.status;
							MyApplication.myApplicationInBack = false;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						// The background flag stays set on error, so the next restart tries again.
						ToastUtil.showText(BaseActivity.this, error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public void initSlideAttr(Context mContext) {
		// Converts dp to pixels for the current screen; at density 2.0 that is 440 px across and
		// 160 px of vertical tolerance.
		XDISTANCE_MIN = PxUtil.dip2px(mContext, 220.0f);
		YDISTANCE_MIN = PxUtil.dip2px(mContext, 80.0f);
	}
	 /**
	  * Every event is fed to the velocity tracker and then passed to super, so gesture detection
	  * never consumes touches from child views.
	  */
	 public boolean dispatchTouchEvent(MotionEvent event) {
    	createVelocityTracker(event);
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			xDown = event.getRawX();
			yDown = event.getRawY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			// The tracker is released at ACTION_UP; the next event obtains a new one through
			// createVelocityTracker.
			recycleVelocityTracker();
		}
			break;
		case MotionEvent.ACTION_MOVE: 
			{
			xMove = event.getRawX();
			yMove = event.getRawY();
			int distanceX = (int) (xMove - xDown);
			int distanceY = (int) (yMove - yDown);
			int ySpeed = getScrollVelocity();
			int xSpeed = getScrollVelocityX();
			// Fires only for a rightward drag. For example, moving 300 px right (above the 220 dp
			// threshold) with no more than 100 px vertical drift, horizontal speed above 1000 px/s
			// and vertical speed below 1000 px/s calls onSlideBack.
			if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN
					&& distanceY > -YDISTANCE_MIN && ySpeed < YSPEED_MIN && xSpeed > XSPEED_MIN) {
				onSlideBack();
			}
		}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	public void onSlideBack(){};
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	 /**
	  * Obtained lazily, so it exists from the first event of a gesture until ACTION_UP.
	  */
	 private void createVelocityTracker(MotionEvent event) {
    	if (mVelocityTracker == null) {
    	mVelocityTracker = VelocityTracker.obtain();
    	}
    	mVelocityTracker.addMovement(event);
    	}
    
    	
    	private void recycleVelocityTracker() {
    	mVelocityTracker.recycle();
    	mVelocityTracker = null;
    	}
    
    	
    	private int getScrollVelocity() {
    	mVelocityTracker.computeCurrentVelocity(1000);
    	int velocity = (int) mVelocityTracker.getYVelocity();
    	// The absolute value drops direction; the rightward requirement comes only from the
    	// distanceX check.
    	return Math.abs(velocity);
    	
    	}
    	private int getScrollVelocityX() {
        	mVelocityTracker.computeCurrentVelocity(1000);
        	int velocity = (int) mVelocityTracker.getXVelocity();
        	return Math.abs(velocity);
        }
}
