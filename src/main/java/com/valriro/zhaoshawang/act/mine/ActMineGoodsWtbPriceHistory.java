/*
 * Shows the quote history for one purchase request, named by the "wtbID" intent extra, as a
 * vertical timeline. onCreate sets up the custom title, injects views and hides the list
 * container, then calls dataLoadFromNet only when wtbID is non-empty. dataLoadFromNet queues an
 * encrypted GET on the shared Volley queue. On a 200 meta code its listener passes the offer list
 * to setData, which inflates one row per offer into ll_mine_wtb_add.
 */
package com.valriro.zhaoshawang.act.mine;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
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
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMyPriceHistory;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 显示某些货品的历史报价记录
 */
public class ActMineGoodsWtbPriceHistory extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.ll_mine_wtb_add)
	private LinearLayout ll_mine_wtb_add;
	
	/**
	 * Assigned in onCreate before any request is sent, so it is ready when setData inflates rows.
	 */
	private LayoutInflater inflater;
	
	private String wtbID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, and setFeatureInt
		// must follow it, so these three calls keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_wtb_price_history);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		
		inflater = LayoutInflater.from(this);		
		// Fills the @ViewInject fields, so it must run before title and ll_mine_wtb_add are used
		// on the next lines.
		ViewUtils.inject(this);
		title.setText("历史报价记录");
		// The list stays hidden unless setData receives at least one offer.
		ll_mine_wtb_add.setVisibility(View.GONE);
		
		// getStringExtra returns null when the extra is absent; the request is made only when
		// F.isEmpty says the id is not empty.
		wtbID = getIntent().getStringExtra("wtbID");
		

		if(!F.isEmpty(wtbID)){
			try {
				dataLoadFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "历史报价记录";
	}

	@OnClick({
		R.id.btn_custom_title_back
	})
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;

		}
	}
	
	/**
	 * 根据 wtbID 从网络加载历史报价记录
	 */
	public void dataLoadFromNet() throws Exception {
		showProgress();
		String method = "fetchMyWtbPriceHistroy.php";
		// The userID and wtbID pair becomes the plaintext payload that DesUtil encrypts with the
		// access token; userID and accessToken are also sent as their own parameters.
		String undes = String.format("userID=%s&wtbID=%s", 
				F.getUserID(this), F.getString(wtbID));
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		CustomLog.debug(method, undes);
		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, builder.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, 
				builder.toString(),
				null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonFetchMyPriceHistory repData = new JsonFetchMyPriceHistory(response);
						CustomLog.debug("dataLoadFromNet", response.toString());
						// Any other meta code is dropped with no message; the progress indicator
						// is still stopped above.
						if (repData.meta.code == 200) {
							setData(repData.offerCompanys);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineGoodsWtbPriceHistory.this, error.getMessage());
					}
				});
		// The first attempt gets 5000 ms, then one retry whose timeout grows by 5000 × 1.0 to
		// 10000 ms.
		jsonObjRequest
				.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
						1,
						1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	/**
	 * 设置详情数据，显示到界面上
	 */
	public void setData(ArrayList<JsonFetchMyPriceHistory.OfferCompany> offerCompanys) {
		// Rows are appended to whatever the container already holds.
		if(offerCompanys.size()>0){
			ll_mine_wtb_add.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < offerCompanys.size(); i++) {
			View view = inflater.inflate(R.layout.item_mine_goods_wtb_price_history, null);
			ViewHolder vh = new ViewHolder();
			ViewUtils.inject(vh, view);
			// Timeline connectors: the first row hides its upper line, the last hides its lower
			// and bottom lines. With 3 offers, row 0 hides up, row 1 shows all, row 2 hides down
			// and bottom.
			if(i==0){
				vh.tv_mywtb_history_line_up.setVisibility(View.INVISIBLE);
			}
			if(i==offerCompanys.size()-1){
				vh.tv_mywtb_history_line_down.setVisibility(View.INVISIBLE);
				vh.tv_mywtb_history_line_buttom.setVisibility(View.INVISIBLE);
			}
			// A lone row is both first and last, so it would lose its down line; it is shown again
			// here, leaving only up and bottom hidden.
			if(i==0&&offerCompanys.size()==1){
				vh.tv_mywtb_history_line_down.setVisibility(View.VISIBLE);
			}
			vh.tv_mywtb_history_submittime.setText(offerCompanys.get(i).submitTime);
			vh.tv_mywtb_history_company_name.setText(offerCompanys.get(i).companyName);
			vh.tv_mywtb_history_price.setText(offerCompanys.get(i).price);
			// Only the value 1 counts as selected. Any other value gets grey text, while a
			// selected row keeps the layout's default color.
			if(offerCompanys.get(i).isFinalSupplier==1){//被选为最终供货商
				vh.tv_mywtb_history_status.setText("已被选为最终供货商");
			}else{
				vh.tv_mywtb_history_status.setTextColor(Color.parseColor("#999999"));
				vh.tv_mywtb_history_status.setText("未被选为最终供货商");
			}
			ll_mine_wtb_add.addView(view);
		}

	}
	
	/**
	 * One holder is filled per inflated row by ViewUtils.inject(vh, view) and is not reused.
	 */
	private class ViewHolder {
		@ViewInject(R.id.tv_mywtb_history_line_up)
		View tv_mywtb_history_line_up;
		@ViewInject(R.id.tv_mywtb_history_submittime)
		TextView tv_mywtb_history_submittime;
		@ViewInject(R.id.tv_mywtb_history_company_name)
		TextView tv_mywtb_history_company_name;
		@ViewInject(R.id.tv_mywtb_history_price)
		TextView tv_mywtb_history_price;
		@ViewInject(R.id.tv_mywtb_history_status)
		TextView tv_mywtb_history_status;
		@ViewInject(R.id.tv_mywtb_history_line_buttom)
		View tv_mywtb_history_line_buttom;
		@ViewInject(R.id.tv_mywtb_history_line_down)
		View tv_mywtb_history_line_down;
	}

}
