/*
 * Shows a slide-in panel where a logged-in user quotes a price on a purchase demand. onCreate
 * hides the panel, then 20 ms later slides it up from below, and slides the close icon in from the
 * side. The close icon, the close text and the Back key all call goBack, which plays a slide-out
 * animation and then finishes through mhandle 200 ms later. Submitting needs a non-empty price; it
 * posts userID, wtbID, price and remark to productPrice.php. A reply with code 200 sets RESULT_OK
 * and leaves through the same animated goBack.
 */
package com.valriro.zhaoshawang.act.buy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 采购需求-报价页
 * 
 */
public class ActConfirmOffer extends BaseActivity {
	@ViewInject(R.id.iv_buy_close)
	private View iv_buy_close;
	@ViewInject(R.id.et_buy_price)
	private TextView et_buy_price;
	@ViewInject(R.id.et_buy_need)
	private TextView et_buy_need;
	@ViewInject(R.id.ll_buy_confirm_offer)
	private LinearLayout ll_buy_confirm_offer;
	@ViewInject(R.id.rl_buy_confirm)
	private RelativeLayout rl_buy_confirm;

	{ TAG_REQUEST = "ActConfirmOffer"; }
	/**
	 * Read from the "WtbID" extra at submit time, with a capital W, unlike the "wtbID" extra read
	 * by ActBuyProduct.
	 */
	private String mWtbID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the login check, so views are inflated even when the page
		// closes at once.
		setContentView(R.layout.act_buy_confirm_offer);
		// 未登录则
		if (F.toLoginMust(this, F.getUserID(this))) {
			finish();
		} else {
			ViewUtils.inject(this);
			uMengName = "确认报价";
			// The Y offset runs from 1.0 of the panel's own height to 0 over 200 ms, so the panel
			// rises from below; hiding it first keeps it from flashing in place.
			ll_buy_confirm_offer.setVisibility(View.GONE);
			final TranslateAnimation ctrlAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			ctrlAnimation.setDuration(200);
			ll_buy_confirm_offer.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_buy_confirm_offer.setVisibility(View.VISIBLE);
					ll_buy_confirm_offer.startAnimation(ctrlAnimation);
				}
			}, 20);

			iv_buy_close.setVisibility(View.GONE);
			iv_buy_close.setVisibility(View.VISIBLE);
			// The close icon is made visible before push_left_in starts, so the animation has a
			// visible view to move.
			iv_buy_close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		}
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "确认报价";
	}

	@OnClick({ R.id.iv_buy_close, R.id.btn_buy_need_offer , R.id.tv_buy_close})
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.iv_buy_close:
		case R.id.tv_buy_close:
			goBack();
			break;
		case R.id.btn_buy_need_offer:
			// isErr returns true when something is wrong, so only a valid form reaches the network
			// call.
			if (!isErr()) {// false没错误
				confirmPriceFromNet();
			}
			break;
		}
	}

	public void goBack() {
		rl_buy_confirm.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		// Finishing waits 200 ms so the push_left_out animation can play; only message what 0 is
		// handled.
		mhandle.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Returning true consumes Back, so the default finish is skipped and goBack closes the
		// page after the animation; other keys return false.
		case KeyEvent.KEYCODE_BACK:// 捕捉返回键，不想让它销毁Activity
			result = true;
			goBack();
			break;
		}
		return result;
	}

	private Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The root is hidden just before finish, after the slide-out has run.
				rl_buy_confirm.setVisibility(View.INVISIBLE);
				finish();
			}
		}
	};

	/**
	 * 判断是否报错
	 */
	public boolean isErr() {
		boolean bl = false;
		// Only the price is required; an empty remark is sent as an empty string.
		if (F.isEmpty(et_buy_price.getText().toString())) {
			ToastUtil.showText(this, "报价金额不能为空");
			bl = true;
		}
		return bl;
	}

	public void confirmPriceFromNet() {
		mWtbID=getIntent().getStringExtra("WtbID");
		// With no ID extra, the submit tap does nothing: no progress, no toast and no request.
		if (!F.isEmpty(mWtbID)) {
			showProgress();
			final String action = "productPrice.php";
			String url = "https://www.yarntrade.example/webservice/".concat(action);
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			CustomLog.debug(action, url);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("wtbID", mWtbID);
			params.put("price", et_buy_price.getText().toString());
			params.put("remark", et_buy_need.getText().toString());
			Request<JSONObject> request = new NormalPostRequest(builder.toString(),new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonResult repData = new JsonResult(response);
							CustomLog.debug(action, response.toString());
							// meta.desc is toasted for every reply; only code 200 sets the result
							// and closes the page.
							ToastUtil.showText(ActConfirmOffer.this, repData.meta.desc);
							if (repData.meta.code == 200) {
								selectResult();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActConfirmOffer.this,error.getMessage());
						}
					}, params);
			// Each attempt times out after 5000 ms, using Volley's default retries and backoff.
			request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Tagging with TAG_REQUEST lets this activity's pending requests be cancelled
			// together.
			request.setTag(TAG_REQUEST);
			CustomLog.debug(action + "[post]", url);
			CustomLog.debug(action, params.toString());
			SingleRequestQueue.getRequestQueue(this).add(request);
		}
	}

	public void selectResult() {
		// An empty intent is returned; the caller learns only that the offer succeeded, through
		// RESULT_OK.
		Intent in = new Intent();
		setResult(RESULT_OK, in);
		goBack();
	}

}
