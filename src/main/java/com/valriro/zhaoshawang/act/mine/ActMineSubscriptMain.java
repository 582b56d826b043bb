/*
 * Shows the categories the user subscribes to, fetched from the network when the screen opens.
 * Both the list panel and the empty panel start hidden until the response decides which to show; a
 * 200 code keeps the response in mJsonFetchMySubscriptions and builds one ItemMineSubscriptMain
 * row per category. The title's right button opens the category editor with that stored response,
 * and the other button opens the recommendation screen. Both use request code 100, and an OK
 * result from either triggers a fresh fetch that rebuilds the rows.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMySubscriptions;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemMineSubscriptMain;

import org.json.JSONObject;

/**
 * 我的订阅
 * 
 * @Description: 展示已订阅的品类
 * 
 */
public class ActMineSubscriptMain extends BaseActivity {

	{ TAG_REQUEST = "ActMineSubscriptMain"; }

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.btn_custom_title_right)
	private Button btn_custom_title_right;

	@ViewInject(R.id.sv_mine_sub_content)
	private ScrollView sv_mine_sub_content;

	@ViewInject(R.id.ll_mine_subscript_content)
	private LinearLayout ll_mine_subscript_content;

	@ViewInject(R.id.ll_mine_sub_empty)
	private LinearLayout ll_mine_sub_empty;

	/**
	 * Last response with code 200; null until one arrives, and kept unchanged when a later fetch
	 * fails or returns another code.
	 */
	private JsonFetchMySubscriptions mJsonFetchMySubscriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_subscript_main);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("我的订阅");
		btn_custom_title_right.setText("管理品类");
		// A background resource of 0 clears the button's background, leaving only its text.
		btn_custom_title_right.setBackgroundResource(0);
		// Both panels stay hidden until the first response picks one through setEmptyMessage.
		sv_mine_sub_content.setVisibility(View.GONE);
		ll_mine_sub_empty.setVisibility(View.GONE);

		try {
			dataLoadFromNet();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "我的订阅";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_custom_title_right,
			R.id.btn_mine_subscript_guanzhu })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.btn_custom_title_right: {
			Intent intent = new Intent(ActMineSubscriptMain.this,
					ActMineSubscriptEditCategory.class);
			// Passes the last stored response, which is null if no fetch has succeeded yet.
			intent.putExtra("mySubscriptions", mJsonFetchMySubscriptions);
			// The same request code 100 is used for both buttons, so onActivityResult reloads
			// after either screen returns OK.
			startActivityForResult(intent, 100);
		}
			break;
		case R.id.btn_mine_subscript_guanzhu: {
			Intent intent = new Intent(ActMineSubscriptMain.this,
					ActMineSubscriptRecommend.class);
			startActivityForResult(intent, 100);
		}
			break;

		default:
			break;
		}
	}

	public void dataLoadFromNet() throws Exception {
		// Progress is shown on every call, including reloads after onActivityResult, and each
		// response handler stops it.
		showProgress();
		// Only the user id goes into the encrypted payload; the server works out the subscriptions
		// from it.
		String undes = String.format("userID=%s", F.getUserID(this));
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		Uri.Builder builder = Uri.parse(
				"https://www.shop.example/webservice/".concat("fetchMySubscriptions.php"))
				.buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		// the access token is kept out of the logged address
		String logUrl = builder.toString();
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug("fetchMySubscriptions.php", logUrl);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						CustomLog.debug("fetchMySubscriptions.php",
								response.toString());
						JsonFetchMySubscriptions repData = new JsonFetchMySubscriptions(
								response);
						// Any code other than 200 shows the empty panel and hides the manage
						// button, but the previously stored response is kept.
						if (repData.meta.code == 200) {
							mJsonFetchMySubscriptions = repData;
							initData(repData);
						} else {
							setEmptyMessage(true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a toast; panel visibility is left as it was,
						// so on the first load both panels stay hidden.
						stopProgress();
						ToastUtil.showText(ActMineSubscriptMain.this,
								error.getMessage());
					}
				});

		// 5-second timeout with one retry at the same timeout.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(ActMineSubscriptMain.this).add(
				jsonObjRequest);
	}

	private void initData(JsonFetchMySubscriptions repData) {
		// An empty subscription list is shown the same way as a non-200 response.
		if (repData.datas.size() == 0) {
			setEmptyMessage(true);
		} else {
			setEmptyMessage(false);
			// 添加数据
			ll_mine_subscript_content.removeAllViews();
			ItemMineSubscriptMain item;
			for (JsonFetchMySubscriptions.Data data : repData.datas) {
				item = new ItemMineSubscriptMain(ActMineSubscriptMain.this);
				// 设置数据
				item.setData(data);
				// 加入列表
				ll_mine_subscript_content.addView(item);
			}
			// 隐藏最后一行
			if (ll_mine_subscript_content.getChildCount() > 0) {
				// The cast holds because after removeAllViews the container holds only the rows
				// added by the loop above.
				item = (ItemMineSubscriptMain) ll_mine_subscript_content
						.getChildAt(ll_mine_subscript_content.getChildCount() -1);
				item.hideLine();
			}
		}
	}

	/**
	 * true shows the empty panel and hides the manage button; false shows the list and the button.
	 */
	private void setEmptyMessage(boolean flag) {
		if (flag) {
			sv_mine_sub_content.setVisibility(View.GONE);
			ll_mine_sub_empty.setVisibility(View.VISIBLE);

			btn_custom_title_right.setVisibility(View.GONE);
		} else {
			sv_mine_sub_content.setVisibility(View.VISIBLE);
			ll_mine_sub_empty.setVisibility(View.GONE);

			btn_custom_title_right.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code 100 with RESULT_OK; a cancelled return leaves the current
		// rows as they are.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			try {
				dataLoadFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
