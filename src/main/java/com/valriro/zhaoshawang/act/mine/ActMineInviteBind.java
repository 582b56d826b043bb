/*
 * Posts a referral code entered by the user, together with the user and device IDs, through a
 * tagged Volley request on the shared request queue. A success reply (code 200) opens a dialog
 * whose button closes the screen. Any other reply only shows the server's message and keeps the
 * screen open for another try.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.NoUnderlineSpan;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定邀请码
 */
public class ActMineInviteBind extends BaseActivity {

	@ViewInject(R.id.et_login_companyname)
	private EditText et_login_companyname;

	@ViewInject(R.id.tv_phone_server)
	private TextView tv_phone_server;

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	{ TAG_REQUEST = "ActMineInviteBind"; }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// set after it. Android rejects a feature request once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_invite_bind);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);

		title.setText("推荐好友");
		NoUnderlineSpan.setViewForText(tv_phone_server);

	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "推荐好友";
	}

	@OnClick({ R.id.btn_mine_invite_bind, R.id.btn_custom_title_back })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mine_invite_bind:
			// An empty code is rejected locally, so no request is sent.
			if (F.isEmpty(et_login_companyname.getText().toString())) {
				ToastUtil.showText(this, "请填写推荐码");
				return;
			}
			postBindInvideCode();
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;

		}
	}

	public void postBindInvideCode() {
		showProgress();
		String fuc = "bindInvideCode.php";
		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat(fuc)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		// logged before the access token is appended
		CustomLog.debug(fuc, builder.toString());
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));

		// Body fields: userID (also sent in the query), the entered code and the device ID.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		params.put("code", et_login_companyname.getText().toString());
		params.put("device_id", F.getDeviceID(this));

		Request<JSONObject> myRequest = new NormalPostRequest(builder
				.toString(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonResult repData = new JsonResult(response);
				CustomLog.debug("bindInvideCode.php", response.toString());

				// The server's desc is shown as a toast for every reply. Only code 200 leads to
				// the success dialog, whose button finishes the activity.
				ToastUtil.showText(ActMineInviteBind.this, repData.meta.desc);
				if (repData.meta.code == 200) {
					DialogManager
							.getToastShowDialog(ActMineInviteBind.this, "恭喜您，推荐码验证成功！\n小助手已将50积分放入您的积分账户。",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									}).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network or HTTP error the progress stops and Volley's message is shown. The
				// screen stays open.
				stopProgress();
				ToastUtil.showText(ActMineInviteBind.this,
						volleyError.getMessage());
			}
		}, params);

		// Volley's DefaultRetryPolicy adds timeout times multiplier on each retry. So the first
		// attempt waits 5000 ms and the single retry waits 5000 + 5000 × 1.0 = 10000 ms.
		myRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1,
				1.0f));

		// Tagging with TAG_REQUEST, which the instance initializer sets, lets requests from this
		// screen be cancelled by tag on the queue.
		myRequest.setTag(TAG_REQUEST);
		CustomLog.debug(fuc.concat("[post]"), "https://www.yarn-market.example/webservice/".concat(fuc));
		CustomLog.debug(fuc, params.toString());
		SingleRequestQueue.getRequestQueue(this).add(myRequest);
	}
}
