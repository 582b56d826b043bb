/*
 * Shows the user's point balance, points about to expire, and a list of point records, and is the
 * entry point to the points shop. initScoreDataFromNet runs on every resume and stores the shop
 * countdown in mcountDown. The spend button reads mcountDown to either show the days left or call
 * fetchPointShopFromNet, which gets a login URL and opens ActMineScoreShop. onCreate puts a
 * listener in ActMineScoreShop's static creditsListener so the shop's share, login, copy and
 * refresh events come back into this activity. Every request sends "userID=<id>" encrypted with
 * the access token, and all requests carry this screen's request tag.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.CreditActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchPointRule;
import com.valriro.zhaoshawang.http.json.JsonInitScoreData;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemMineScoreDetail;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ActMineScoreGather extends BaseActivity{

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.tv_mine_dash_price)
	private TextView tv_mine_dash_price;
	
	@ViewInject(R.id.tv_mine_dash_price2)
	private TextView tv_mine_dash_price2;
	
	@ViewInject(R.id.ll_mine_score_add)
	private LinearLayout ll_mine_score_add;

	{ TAG_REQUEST = "ActMineScoreGather"; }
	
	/**
	 * -1 means no successful load yet, and spend clicks are ignored until then. A value above 0
	 * shows the days remaining, and 0 or below opens the shop.
	 */
	private int mcountDown = -1;
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "我的积分";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_score_gather);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("我的积分");
		// Cleared by stopProgress in either listener of the request started from onResume.
		showProgress();

		// Stored in a static field, so each new instance of this screen replaces it.
		// onLocalRefresh writes into the views of the instance that set it.
		ActMineScoreShop.creditsListener = new CreditActivity.CreditsListener() {
			@Override
			public void onShareClick(Activity act,
									 WebView webView, String shareUrl, String shareThumbnail, String shareTitle,
									 String shareSubtitle) {
				//设置图标、标题、副标题
				String title = String.format("【织云坊积分商城】%s[%s]", F.getString(shareTitle), F.getString(shareSubtitle, "......"));
				beginUmengSocialShare(act,title, F.getString(shareThumbnail), F.getString(shareUrl));
			}

			@Override
			public void onLoginClick(WebView webView, String currentUrl) {
				// Both buttons have null listeners, so either one only closes the dialog.
				new AlertDialog.Builder(webView.getContext())
						.setTitle("跳转登录")
						.setMessage("跳转到登录页面？")
						.setPositiveButton("是",
								null)
						.setNegativeButton("否",
								null)
						.show();

			}

			@Override
			public void onCopyCode(WebView webView, String code) {

				new AlertDialog.Builder(webView.getContext())
						.setTitle("复制券码")
						.setMessage("已复制，券码为："+code)
						.setPositiveButton("是",
								null)
						.setNegativeButton("否",
								null)
						.show();
			}

			@Override
			public void onLocalRefresh(WebView mWebView, String credits) {
				// The shop's credit string replaces the balance text directly, until the next
				// onResume reload overwrites it.
				tv_mine_dash_price.setText(credits);
			}
		};


		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance and list are refreshed after returning from the
		// shop, earning or detail screens.
		try {
			initScoreDataFromNet();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({R.id.tv_mine_score_earn,R.id.tv_mine_score_cost,R.id.ll_mine_score_more,R.id.tv_mine_score_protocol})
	public void mOnClick(View v){
		switch (v.getId()) {
		case R.id.tv_mine_score_earn:
			startActivity(new Intent(this,ActMineScoreEarn.class));
			break;
		case R.id.tv_mine_score_cost:
			// Ignores clicks until the first successful load has set mcountDown.
			if(mcountDown != -1){
				if(mcountDown > 0){
					// With countdown 3 the auto-dismissing dialog reads "距离开放积分商城还有3天".
					DialogManager.getToastShowDialogDismissAuto(this,String.format("距离开放积分商城还有%s天",mcountDown),null).show();
				}else{
					try {
						// The endpoint file name is appended to the webservice base URL inside
						// fetchPointShopFromNet.
						fetchPointShopFromNet("duibaLogin.php");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.ll_mine_score_more:
			startActivity(new Intent(this,ActMineScoreDetailList.class));
			break;
		case R.id.tv_mine_score_protocol:
			startActivity(new Intent(this,ActMineScoreProtocol.class));
			break;
		}
	}
	
	@OnClick(R.id.btn_custom_title_back)
	public void mTitleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		}
	}
	
	public void initScoreDataFromNet() throws Exception {
		String undes = String.format("userID=%s", F.getUserID(this));
		// 加密（密钥为accessToken）
		DesUtil des = new DesUtil();
		String indes = des.encryptByAccessToken(undes, F.getAccessToken(this));
		// 封装请求
		final String interfaceName = "initScoreData.php";
		String interfaceUrl = "https://www.textile-mall.example/webservice/" + interfaceName;
		Uri.Builder builder = Uri.parse(interfaceUrl).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(interfaceName,interfaceUrl);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Progress is stopped before the code check, so a non-200 reply leaves the
						// screen unchanged but not blocked.
						stopProgress();
						final JsonInitScoreData repData = new JsonInitScoreData(response);
						CustomLog.debug(interfaceName, response.toString());
						if (repData.meta.code == HttpURLConnection.HTTP_OK) {
							tv_mine_dash_price.setText(repData.point);
							tv_mine_dash_price2.setText(String.format("即将过期%s积分",repData.overdue));
							// The expiring-points line is hidden when overdue is empty or "0";
							// with "50" it shows "即将过期50积分".
							if (F.isEmpty(repData.overdue) || repData.overdue.equals("0")) {
								tv_mine_dash_price2.setVisibility(View.GONE);
							} else {
								tv_mine_dash_price2.setVisibility(View.VISIBLE);
							}
							mcountDown = repData.countdown;

							// Clearing first matters because this runs on every resume; without
							// it, the record rows would be added again each time.
							ll_mine_score_add.removeAllViews();

							ItemMineScoreDetail item = null;
							// Each record gets its own ItemMineScoreDetail view, in the order the
							// server returns them.
							for (JsonInitScoreData.Data data : repData.datas) {
								item = new ItemMineScoreDetail(ActMineScoreGather.this);
								item.setScoreData(data);
								ll_mine_score_add.addView(item);
							}

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineScoreGather.this, error.getMessage());
					}
				});
		// One retry at the same 5000 ms timeout, because the backoff multiplier is 1.0.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1, 1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(ActMineScoreGather.this).add(
				jsonObjRequest);

	}

	/**
	 * method is the endpoint file name. This request shows its own progress, which both listeners
	 * stop.
	 */
	public void fetchPointShopFromNet(final String method) throws Exception {
		showProgress();

		String undes = String.format("userID=%s", F.getUserID(this));
		// 加密（密钥为accessToken）
		DesUtil des = new DesUtil();
		String indes = des.encryptByAccessToken(undes, F.getAccessToken(this));
		// 封装请求
		String interfaceUrl = "https://www.textile-mall.example/webservice/" + method;
		Uri.Builder builder = Uri.parse(interfaceUrl).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method,interfaceUrl);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						final JsonFetchPointRule repData = new JsonFetchPointRule(response);
						CustomLog.debug(method, response.toString());
						// Only a 200 reply opens the shop; otherwise the click ends silently after
						// progress stops.
						if (repData.meta.code == HttpURLConnection.HTTP_OK) {

							//跳转到积分商城
							Intent it = new Intent(ActMineScoreGather.this,ActMineScoreShop.class);
							// These extras configure the shop screen: the spend flag, the
							// navigation and title colours, and the login URL returned by the
							// server as the page to load.
							it.putExtra("spendScore",true);
							it.putExtra("navColor","#ff9900");
							it.putExtra("titleColor","#ffffff");
							it.putExtra("url",repData.loginUrl);
							startActivity(it);

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineScoreGather.this, error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1, 1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(ActMineScoreGather.this).add(
				jsonObjRequest);

	}

	/**
	 * 友盟分享
	 *
	 * @param title
	 *            标题
	 * @param imgUrl
	 *            图片
	 * @param linkUrl
	 *            链接
	 */
	public void beginUmengSocialShare(Activity act, String title, String imgUrl, String linkUrl) {
		CustomLog.debug("beginUmengSocialShare", title + "--" + imgUrl + "--"
				+ linkUrl);
		Intent it = new Intent(this, ActUmengShare.class);
		// The boolean extra named after this screen tells ActUmengShare where the share came from.
		// The fixed invitation is the title, and the built shop title is the text.
		it.putExtra("ActMineScoreGather", true);
		it.putExtra("title","这里有超多礼品可以免费兑换！我在【织云坊】等你哟！");
		it.putExtra("text", title);
		it.putExtra("targetUrl", linkUrl);
		it.putExtra("imageUrl", imgUrl);
		startActivity(it);
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ActMineScoreGather.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ActMineScoreGather.this, platform + " 分享失败啦"+t.getMessage(), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};
}
