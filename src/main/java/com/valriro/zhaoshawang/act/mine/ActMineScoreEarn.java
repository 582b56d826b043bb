/*
 * Shows how many points each earning task is worth and sends task buttons to the screens where
 * each task is done. onCreate calls fetchTaskPointFromNet once. Its success listener writes each
 * returned value into the TextView whose task id it matches, "1" to "5". The value for task 5 is
 * also kept in score and passed to ActMineScoreUpdateDeal, so opening that screen before the
 * response arrives passes the default "1". Buttons 1 and 2 are always shown as completed, whatever
 * the server returns.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.sell.ActPublishPriceSheet;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonfetchTaskPoint;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ActMineScoreEarn extends BaseActivity{

	@ViewInject(R.id.tv_mine_score_1)
	private TextView tv_mine_score_1;
	
	@ViewInject(R.id.btn_mine_score_1)
	private Button btn_mine_score_1;
	
	@ViewInject(R.id.tv_mine_score_2)
	private TextView tv_mine_score_2;
	
	@ViewInject(R.id.btn_mine_score_2)
	private Button btn_mine_score_2;
	
	@ViewInject(R.id.tv_mine_score_3)
	private TextView tv_mine_score_3;
	
	@ViewInject(R.id.tv_mine_score_4)
	private TextView tv_mine_score_4;
	
	@ViewInject(R.id.tv_mine_score_5)
	private TextView tv_mine_score_5;
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	{ TAG_REQUEST = "ActMineScoreEarn"; }

	/**
	 * Default conversion value; it is replaced only when a successful response contains task id
	 * "5", and it is sent as the "score" extra.
	 */
	private String score = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_score_earn);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("做任务赚积分");
		
		// The request runs asynchronously, so exceptions caught here can only come from building
		// or encrypting it; they are printed and swallowed so the screen still opens with the
		// layout's default texts.
		try {
			fetchTaskPointFromNet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set unconditionally and never changed by the response, unlike the point values next to
		// them.
		btn_mine_score_1.setText("已完成");
		btn_mine_score_1.setSelected(true);
		btn_mine_score_2.setText("已完成");
		btn_mine_score_2.setSelected(true);
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "做任务赚积分";
	}
	
	/**
	 * Clicks on a registered id with no matching case fall through the switch and do nothing.
	 */
	@OnClick({R.id.btn_mine_score_3,R.id.btn_mine_score_5,R.id.btn_mine_score_4,R.id.nocase_2131493130})
	public void mOnClick(View v){
		switch (v.getId()) {
		// This path has no login check and forwards score as a string.
		case R.id.btn_mine_score_5:
			Intent it3 = new Intent(ActMineScoreEarn.this,ActMineScoreUpdateDeal.class);
			it3.putExtra("score",score);
			startActivity(it3);
			break;
		case R.id.btn_mine_score_4:
			// The target screen opens only when F.toLoginMust returns false for the current user
			// ID.
			if(!F.toLoginMust(ActMineScoreEarn.this, F.getUserID(ActMineScoreEarn.this))){
				Intent it2 = new Intent(this,ActBuyProduct.class);
				F.startActivity(this, it2);
			}
			break;
		case R.id.btn_mine_score_3:
			if(!F.toLoginMust(ActMineScoreEarn.this, F.getUserID(ActMineScoreEarn.this))){
				Intent it = new Intent(this,ActPublishPriceSheet.class);
				it.putExtra("goActPublishChoiceCategory", true);
				startActivity(it);
			}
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
	
	/**
	 * Sends the user ID in the query both in plain text and DES-encrypted with the access token as
	 * key, then fills the task labels when the reply arrives.
	 */
	public void fetchTaskPointFromNet() throws Exception{
		// Plaintext payload; for user ID 42 it is "userID=42" before encryption.
		String undes = String.format("userID=%s", F.getUserID(this));
		//加密（密钥为accessToken）
		DesUtil des = new DesUtil();
		String indes = des.encryptByAccessToken(undes, F.getAccessToken(this));
		//封装请求
		final String interfaceName = "fetchTaskPoint.php";
		CustomLog.debug(interfaceName, undes);
		String interfaceUrl = "https://www.textile-mall.example/webservice/" + interfaceName;
		Uri.Builder builder = Uri.parse(interfaceUrl).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(interfaceName,interfaceUrl);

		//执行请求
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Called first, so progress is cleared even when the reply is not OK or
						// holds no known task id.
						stopProgress();

						final JsonfetchTaskPoint repData = new JsonfetchTaskPoint(response);
						CustomLog.debug(interfaceName, response.toString());
						// Only meta.code 200 updates the labels; any other code is ignored without
						// a message.
						if (repData.meta.code == HttpURLConnection.HTTP_OK) {

							for (JsonfetchTaskPoint.Data data:repData.datas){
								// Ids are compared as strings; ids outside "1" to "5" are skipped,
								// and if an id repeats, its last entry wins. A value of "10" for
								// id "1" shows "+10积分".
								if(data.id.equals("1")){
									tv_mine_score_1.setText(String.format("+%s积分",data.value));
								}else if(data.id.equals("2")){
									tv_mine_score_2.setText(String.format("+%s积分",data.value));
								}else if(data.id.equals("3")){
									tv_mine_score_3.setText(String.format("+%s积分",data.value));
								}else if(data.id.equals("4")){
									tv_mine_score_4.setText(String.format("+%s积分",data.value));
								}else if(data.id.equals("5")){
									// Task 5 shows a rate rather than a bonus, for example value
									// "3" gives "200元流水=3积分".
									tv_mine_score_5.setText(String.format("200元流水=%s积分",data.value));
									score = data.value;
								}
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineScoreEarn.this, error.getMessage());
					}
				});
		// 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also gets 5000
		// ms, about 10 s at most in total.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1, 1.0F));
		// The TAG_REQUEST tag lets this screen's queued requests be cancelled together through the
		// shared queue.
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(ActMineScoreEarn.this).add(
				jsonObjRequest);


	}
	

}
