/*
 * Shows a purchase confirmation panel that slides up from the bottom, takes an optional remark,
 * and posts it with the trade ID from the launching intent to delegateNegotiation.php. Every way
 * out of the screen (the two close controls, the back key, a successful post) goes through goBack.
 * goBack plays the slide-out animation and finishes the activity 200 ms later through mhandle.
 * Only a response with meta code 200 sets RESULT_OK before closing. Any other response, or a
 * network error, only shows a toast and leaves the panel open.
 */
package com.valriro.zhaoshawang.act.sell;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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
 (类型)    (方法)	功能：
 boolean)	onKeyDown(int keyCode, KeyEvent event)	用户按下了返回键
 */
public class ActConfirmBuy extends BaseActivity {

	@ViewInject(R.id.rl_buy_confirm)
	private RelativeLayout rl_buy_confirm;

	@ViewInject(R.id.sl_buy_confirm_offer)
	private ScrollView sl_buy_confirm_offer;

	@ViewInject(R.id.et_sell_content)
	private EditText et_sell_content;

	@ViewInject(R.id.iv_buy_close)
	private View iv_buy_close;

	private String tradeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sell_confirm_buy);

		// When F.toLoginMust returns true the activity finishes at once, before ViewUtils.inject
		// runs, so none of the injected views are set up.
		if(F.toLoginMust(this, F.getUserID(this))){
			finish();
		}else{
			ViewUtils.inject(this);
			// The panel starts GONE so it does not flash in its final place before the slide-in;
			// the posted runnable shows it 20 ms later, after onCreate has returned.
			sl_buy_confirm_offer.setVisibility(View.GONE);

			// The Y offset runs from 1.0 to 0.0 of the view's own height, so the panel enters from
			// one full height below its resting place.
			final TranslateAnimation ctrlAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF,  0.0f,
					Animation.RELATIVE_TO_SELF,  1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			ctrlAnimation.setDuration(200);

			sl_buy_confirm_offer.postDelayed(new Runnable() {
				public void run() {
					sl_buy_confirm_offer.setVisibility(View.VISIBLE);
					sl_buy_confirm_offer.startAnimation(ctrlAnimation);
				}
			}, 20);

			iv_buy_close.setVisibility(View.GONE);
			iv_buy_close.setVisibility(View.VISIBLE);
			iv_buy_close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		}
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "确认采购";
	}

	@OnClick({R.id.iv_buy_close, R.id.tv_buy_close,R.id.btn_buy_need_offer})
	public void mOnClick(View view) {
		switch (view.getId()) {
			case R.id.iv_buy_close:
			case R.id.tv_buy_close:
				goBack();
				break;
			case R.id.btn_buy_need_offer:
				confirmPurchaseFromNet();
				break;
		}
	}

	/**
	 * On message 0 the root is made INVISIBLE and the activity finishes; the 200 ms delay from
	 * goBack lets push_left_out play first.
	 */
	private Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				rl_buy_confirm.setVisibility(View.INVISIBLE);
				finish();
			}
		};
	};

	/**
	 * Shared exit path for the close icon, the close text, the back key and selectResult.
	 */
	public void goBack() {
		rl_buy_confirm.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
		mhandle.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Consuming the back key and returning true stops the default finish, so the exit
		// animation always runs; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return result;
	}

	public void confirmPurchaseFromNet() {
		// The trade ID is read from the intent on every tap; when F.isEmpty returns true for it,
		// nothing happens: no progress, no request, no toast.
		tradeID = getIntent().getStringExtra("tradeID");

		if(!F.isEmpty(tradeID)){
			showProgress();

			String NAME = "delegateNegotiation.php";

			// userID and accessToken travel in the query string, while userID, tradeID and the
			// remark go in the POST body.
			Uri.Builder uriBuilder = Uri.parse("https://www.trade-portal.example/webservice/".concat(NAME)).buildUpon();
			uriBuilder.appendQueryParameter("userID", F.getUserID(this));
			uriBuilder.appendQueryParameter("accessToken", F.getAccessToken(this));
			// the built URL carries the access token, so only the base address is logged
			CustomLog.debug(NAME, "https://www.trade-portal.example/webservice/".concat(NAME));

			final Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("tradeID", tradeID);
			params.put("remark", et_sell_content.getText().toString());

			Request<JSONObject> jsonRequest = new NormalPostRequest(
					uriBuilder.toString(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					stopProgress();

					JsonResult repData = new JsonResult(response);
					CustomLog.debug(NAME, response.toString());

					// The server's meta.desc is shown whatever the code; only 200 goes on to
					// selectResult.
					ToastUtil.showText(ActConfirmBuy.this, repData.meta.desc);
					if (repData.meta.code == 200) {
						selectResult();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The progress indicator is stopped on both the success and the error path.
					stopProgress();
					ToastUtil.showText(ActConfirmBuy.this, error.getMessage());
				}
			}, params);

			// 设置超时等待时间,从请求到得到返回
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			jsonRequest.setTag(TAG_REQUEST);
			CustomLog.debug(NAME + "[post]", "https://www.trade-portal.example/webservice/" + NAME);
			CustomLog.debug(NAME, params.toString());

			SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
		}
	}

	/**
	 * Sets RESULT_OK with an empty intent before goBack, so the caller gets the result once the
	 * 200 ms close finishes.
	 */
	public void selectResult() {
		Intent intent = new Intent();

		setResult(RESULT_OK, intent);
		goBack();
	}


}
