/*
 * Shows one price quote record, fetched by the priceID passed in the launching intent, in a detail
 * layout that stays invisible until a successful response. The status from the intent is sent with
 * the request and then replaced by the status the server returns. initView retitles the screen
 * from that status and hides the reason row unless the quote was rejected. The parsed response is
 * kept so that tapping the goods block can open ActPurchaseDetail with its wtbID. Without a
 * priceID no request is made and the layout stays hidden.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMyPriceDetail;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

//我的报价详情 (审核中 通过 未通过状态)
public class ActMineGoodsPriceDetail extends BaseActivity {

	{ TAG_REQUEST = "ActMineGoodsPriceDetail"; }
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.ll_mine_goods_prices)
	private LinearLayout ll_mine_goods_prices;
	
	@ViewInject(R.id.tv_mine_name)
	private TextView tv_mine_name;
	@ViewInject(R.id.tv_mine_purpose)
	private TextView tv_mine_purpose;
	@ViewInject(R.id.tv_mine_address)
	private TextView tv_mine_address;
	@ViewInject(R.id.ll_mine_reason)
	private LinearLayout ll_mine_reason;
	@ViewInject(R.id.tv_mine_goods_price)
	private TextView tv_mine_goods_price;
	@ViewInject(R.id.tv_mine_description)
	private TextView tv_mine_description;
	@ViewInject(R.id.tv_mine_reason)
	private TextView tv_mine_reason;
	@ViewInject(R.id.tv_mine_trader)
	private TextView tv_mine_trader;
	@ViewInject(R.id.tv_mine_time)
	private TextView tv_mine_time;
	
	@ViewInject(R.id.rl_mine_goods_info)
	private RelativeLayout rl_mine_goods_info;
	
	/**
	 * The "0" default is overwritten in onCreate by the intent extra, which may be null, and later
	 * by the server's value.
	 */
	private String status = "0";
	private String priceID;
	
	/**
	 * Null until a response passes initView. The goods-block click checks it before opening the
	 * purchase detail.
	 */
	private JsonFetchMyPriceDetail mJsonFetchMyPriceDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_price_detail);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);

		ViewUtils.inject(this);
		
		title.setText("报价记录");
		// INVISIBLE rather than GONE keeps the layout's space while its fields are still empty.
		ll_mine_goods_prices.setVisibility(View.INVISIBLE);
		
		// Absent extras give null here. A null status is still sent because F.getString with a "0"
		// fallback is applied when building the query.
		status = getIntent().getStringExtra("status");
		priceID = getIntent().getStringExtra("priceID");
		// With an empty priceID nothing is fetched, and progress is never shown since
		// dataLoadFromNet is what shows it.
		if (!F.isEmpty(priceID))
			try {
				dataLoadFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	@Override
	public String getUMengNameForAnalyzePage(){
		return "报价记录";
	}
	
	/**
	 * Returns false, with a toast, when the server status is empty. "2" keeps the reason row
	 * visible. Any other unlisted value keeps the title set in onCreate.
	 */
	public boolean initView(){
		if (F.isEmpty(status)){
			ToastUtil.showText(this, "服务器的status为空！");
			return false;
		}
		if (status.equals("0")){
			title.setText("审核中");
			ll_mine_reason.setVisibility(View.GONE);
		}
		else if (status.equals("1")) {
			title.setText("审核通过");
			ll_mine_reason.setVisibility(View.GONE);
		}
		else if (status.equals("2")){
			title.setText("审核未通过");
		}
		return true;
	}
	
	@OnClick({R.id.btn_custom_title_back, R.id.rl_mine_goods_info})
	public void mTitleClick(View v){
		switch (v.getId()) {
		case R.id.rl_mine_goods_info:	//跳转到采购详情界面
			// Before a successful load, or when the response carries no wtbID, the tap does
			// nothing.
			if (mJsonFetchMyPriceDetail != null &&
				!F.isEmpty(mJsonFetchMyPriceDetail.wtbID)){
				Intent intent = new Intent(this, ActPurchaseDetail.class);
				intent.putExtra("WtbID", mJsonFetchMyPriceDetail.wtbID);
				startActivity(intent);
			}
			break;
		case R.id.btn_custom_title_back:      //返回
			finish();
			break;
		default:
			break;
		}
	}
	
	public void  dataLoadFromNet() throws Exception {
		// Progress is shown here, so each call is paired with stopProgress in one of the
		// listeners.
		showProgress();
		// Plain query, e.g. "userID=…&status=1&priceID=…", encrypted with the access token below.
		String undes = String.format("userID=%s&status=%s&priceID=%s", 
				F.getUserID(this),
				F.getString(status, "0"), 
				F.getString(priceID));
		
		DesUtil mDes = new DesUtil();	
		String indes = mDes.encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug("fetchMyPriceDetail.php", undes);
		
		Uri.Builder builder = Uri.parse(
				"https://www.service.example/webservice/".concat("fetchMyPriceDetail.php")).buildUpon();
		
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);

		JsonObjectRequest jsonObjRequest  = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonFetchMyPriceDetail data = new JsonFetchMyPriceDetail(
								response);
						CustomLog.debug("fetchMyPriceDetail.php", response.toString());

						// A non-200 code only stops progress, leaving the layout invisible and the
						// detail unset.
						if (data.meta.code == 200) {
							// The server's numeric status is turned into a string so initView and
							// the color check below compare text codes.
							status = String.valueOf(data.status);
							// Aborting here leaves the layout hidden and the detail unstored, so
							// the goods-block click stays inert.
							if (!initView()) return;
							mJsonFetchMyPriceDetail = data;
							ll_mine_goods_prices.setVisibility(View.VISIBLE);
							tv_mine_name.setText(String.format("%s  %s  %s", 
									F.getString(data.name), F.getString(data.craft), F.getString(data.branch)));
							tv_mine_purpose.setText(String.format("求购量  %s", F.getString(data.weight)));
							tv_mine_address.setText(String.format("到货地  %s", F.getString(data.warehouse)));
							
							// Rejected quotes ("2") show the price in gray, and all other statuses
							// in orange.
							if (status.equals("2")){
								tv_mine_goods_price.setTextColor(Color.parseColor("#333333"));
							}
							else{
								tv_mine_goods_price.setTextColor(Color.parseColor("#ff9900"));
							}
							tv_mine_goods_price.setText(String.format("%s元", F.getString(data.MyOrderPrice)));
							tv_mine_description.setText(F.getString(data.description));
							tv_mine_reason.setText(F.getString(data.reason));
							// Two-line HTML: a gray label, then name and mobile separated by four
							// non-breaking spaces. With String.format, a null name or mobile
							// prints as "null".
							String htmlStr = "<font color=\"#666666\">专属交易员</font><br><font color=\"#333333\">%s&nbsp;&nbsp;&nbsp;&nbsp;%s</font>";
							String htmlStrComple = String.format(htmlStr, data.traderName, data.traderMobile);
							tv_mine_trader.setText(Html.fromHtml(htmlStrComple));
							tv_mine_time.setText(data.createdTime);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures show Volley's message as a toast and leave the layout hidden.
						stopProgress();
						ToastUtil.showText(ActMineGoodsPriceDetail.this,
								error.getMessage());
					}
				});
		
		// 5000 ms timeout, one retry, backoff multiplier 1.0.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1,
				1.0F));
		// 给当前请求加上标签
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
}
