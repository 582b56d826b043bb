/*
 * Personal-center home screen. Each time it resumes, it fetches the user's profile from
 * initUserInfo.php, fills the name, mobile, company, score and favourite counts, loads the avatar,
 * and sets the message button's icon from the unread flag. A successful response is kept both in
 * the instance field and in the static mJsonInitUserInfo. The static copy is cleared in onDestroy,
 * and the account entries refuse to navigate while it is null. Other click targets open related
 * screens, some with boolean extras choosing the mode, and a first-run guide overlay stays until
 * dismissed.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonInitUserInfo;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.NoUnderlineSpan;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

/****
 * 个人中心主界面
 */
public class ActMainMine extends BaseActivity {
	{ TAG_REQUEST = "ActMainMine"; }
	@ViewInject(R.id.img_mine_head_account)
	private ImageView img_mine_head_account;
	@ViewInject(R.id.tv_mine_main_mobile)
	private TextView tv_mine_main_mobile;
	@ViewInject(R.id.tv_mine_main_username)
	private TextView tv_mine_main_username;
	@ViewInject(R.id.tv_mine_main_company)
	private TextView tv_mine_main_company;
	@ViewInject(R.id.tv_mine_main_score)
	private TextView tv_mine_main_score;
	@ViewInject(R.id.tv_mine_main_fav_trade)
	private TextView tv_mine_main_fav_trade;
	@ViewInject(R.id.tv_mine_main_fav_wtb)
	private TextView tv_mine_main_fav_wtb;
	@ViewInject(R.id.tv_phone_server)
	private TextView tv_phone_server;
	@ViewInject(R.id.ll_mine_teach_howdo)
	private LinearLayout ll_mine_teach_howdo;
	@ViewInject(R.id.btn_custom_title_right)
	private Button btn_custom_title_right;
	private ImageLoader mImageLoader;
	private ImageListener mImageListener;
	private JsonInitUserInfo mInitUserInfoJson;
	/**
	 * Static so other activities can read the last profile; null until the first 200 response and
	 * again after onDestroy.
	 */
	public static JsonInitUserInfo mJsonInitUserInfo; // 供其他类访问的帐号信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine_main_page);
		ViewUtils.inject(this);// 注解

		// Emptied so no layout placeholder text shows before the profile response arrives.
		tv_mine_main_username.setText("");
		tv_mine_main_mobile.setText("");
		tv_mine_main_company.setText("");

		// The indicator started here is stopped by the listeners of the request sent from
		// onResume, on success or error.
		showProgress();// 默认加载转圈圈
		SettingManager sm = new SettingManager(this);
		// The guide overlay shows while the first-boot flag is set; either iknow button clears it.
		if (sm.getFirstBootForMainMineBoot())
			ll_mine_teach_howdo.setVisibility(View.VISIBLE);
		else
			ll_mine_teach_howdo.setVisibility(View.GONE);

		mImageLoader = SingleImageLoader.getImageLoader(this);
		// Shows image_22x in the avatar view while loading and on failure.
		mImageListener = ImageLoader.getImageListener(img_mine_head_account,
				R.drawable.image_22x, R.drawable.image_22x);

		// 客服电话文本去掉下划线
		NoUnderlineSpan.setViewForText(tv_phone_server);

		/**
		 * 按启动参数直接跳转订阅主界面
		 * */
		if (getIntent().getBooleanExtra("ActMineSubscriptMain", false)) {
			Intent intent = new Intent(this, ActMineSubscriptMain.class);
			F.startActivity(this, intent);
		}

	}
	
	public String getUMengNameForAnalyzePage() {
		return "个人中心";
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Runs on every resume, so the figures refresh after returning from screens such as
			// settings or favourites.
			getUserInfoFromNet();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置头像
		if (mInitUserInfoJson != null)
			mImageLoader.get(mInitUserInfoJson.profile_picture, mImageListener);

		//右上角按钮是否是红色，显示代办消息
		if(F.getMessageUnread(ActMainMine.this)){
			btn_custom_title_right.setBackgroundResource(R.drawable.personal_icon_message_s);
		}else{
			btn_custom_title_right.setBackgroundResource(R.drawable.personal_icon_message_n);
		}
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_custom_title_right, R.id.ll_mine_subscription_account, R.id.act_mine_img_iknow, R.id.act_mine_img2_iknow,
		R.id.tv_mine_dash_account, R.id.ll_mine_main_score, R.id.ll_mine_main_fav_trade, R.id.nocase_2131493120, R.id.tv_mine_setting,
		R.id.tv_mine_dash_friend, R.id.img_mine_head_account, R.id.ll_mine_main_fav_wtb, R.id.tv_mine_dash_wtb, R.id.tv_mine_dash_trade })
	public void mOnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
			
		case R.id.btn_custom_title_right:// 跳转代办消息
			intent = new Intent(this, ActMineMsg.class);
			F.startActivity(this, intent);
			break;

		// Either dismiss button hides the guide and stores the flag as false, so the guide does
		// not show on later launches.
		case R.id.act_mine_img_iknow:
		case R.id.act_mine_img2_iknow:
			ll_mine_teach_howdo.setVisibility(View.GONE);
			SettingManager sm = new SettingManager(this);
			sm.setFirstBootForMainMine(false);
			break;

		case R.id.img_mine_head_account:
		case R.id.tv_mine_dash_account:
			// 头部用户头像
			// 跳转账号信息界面
			if (mJsonInitUserInfo == null) {
				ToastUtil.showText(this, "用户信息为空");
				break;
			}
			intent = new Intent(this, ActMineAccountInfo.class);
			F.startActivity(this, intent);
			break;

		case R.id.ll_mine_main_score:
			// 跳转积分广场界面
			intent = new Intent(this, ActMineScoreGather.class);
			F.startActivity(this, intent);
			break;

		case R.id.ll_mine_main_fav_trade:
			// 跳转交易
			// 跳转收藏交易界面
			intent = new Intent(this, ActMineCollection.class);
			// One collection screen serves both lists; true selects goods here, and false selects
			// want-to-buy below.
			intent.putExtra("isCollectGoods", true);
			F.startActivity(this, intent);
			break;

		case R.id.ll_mine_main_fav_wtb:
			// 跳转我要买
			// 跳转收藏我要买界面
			intent = new Intent(this, ActMineCollection.class);
			intent.putExtra("isCollectGoods", false);
			F.startActivity(this, intent);
			break;

		case R.id.tv_mine_dash_trade:
			// 跳转卖
			// 跳转销售看板界面
			intent = new Intent(this, ActMineDashboard.class);
			// Each dashboard entry sets a different boolean extra: isTradesDashboard for selling,
			// isWtbDashboard for buying.
			intent.putExtra("isTradesDashboard", true);
			F.startActivity(this, intent);
			break;

		case R.id.tv_mine_dash_wtb:
			// 跳转买
			// 跳转采购看板界面
			intent = new Intent(this, ActMineDashboard.class);
			intent.putExtra("isWtbDashboard", true);
			F.startActivity(this, intent);
			break;

		case R.id.ll_mine_subscription_account:
			// 跳转订阅管理界面
			intent = new Intent(this, ActMineSubscriptMain.class);
			F.startActivity(this, intent);
			break;

		case R.id.tv_mine_dash_friend:
			// 跳转邀请好友界面
			intent = new Intent(this, ActMineInviteMain.class);
			F.startActivity(this, intent);
			break;

		case R.id.tv_mine_setting:
			// 跳转设置界面
			intent = new Intent(this, ActMineSetting.class);
			F.startActivity(this, intent);
			break;

		default:
			break;
		}
	}

	/***
	 * 获取信息
	 * 
	 * @throws Exception
	 */
	public void getUserInfoFromNet() throws Exception {
		String method = "initUserInfo.php";
		// Only userID is encrypted, keyed by the access token, and sent as data alongside the
		// plain userID and accessToken.
		String undes = String.format("userID=%s", F.getUserID(this));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		Builder builder = Uri.parse("https://www.shop-service.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Method.GET, builder.toString(), null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonInitUserInfo repData = new JsonInitUserInfo(
								response);
						CustomLog.debug("initUserInfo.php", response.toString());

						// 服务端数据回来返回200
						if (repData.meta.code == 200) {
							mInitUserInfoJson = repData;
							mJsonInitUserInfo = repData;
							// Shares the company status through a static field on F.
							F.status_company_info = repData.status;
							tv_mine_main_username.setText(F.getString(repData.username));
							tv_mine_main_mobile.setText(F.getString(repData.mobile));
							tv_mine_main_company.setText(F.getString(repData.company_name));
							// Score and favourite counts pass through F.getString, then %s, so
							// they show as text.
							tv_mine_main_score.setText(String.format("%s",
									F.getString(repData.score)));
							tv_mine_main_fav_trade.setText(String.format("%s",
									F.getString(repData.fav_trade)));
							tv_mine_main_fav_wtb.setText(String.format("%s",
									F.getString(repData.fav_wtb)));
							// 设置头像
							mImageLoader.get(repData.profile_picture,
									mImageListener);
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMainMine.this, error.getMessage());
					}
				});
		// 5000 ms timeout with one retry; with multiplier 1.0 the retry's timeout is 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
	/**
	 * Switches the message button to the highlighted icon without waiting for onResume.
	 */
	public void setMessageUnread(){
		btn_custom_title_right.setBackgroundResource(R.drawable.personal_icon_message_s);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared profile so other screens see null once this one is destroyed.
		mJsonInitUserInfo = null;
	}
}
