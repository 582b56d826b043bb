/*
 * Last step of entering goods. Fields come from the shared static draft mAddGoods, and the
 * warehouse is picked through ActCitySelect with needArea. Submit copies the fields back, checks
 * price, quantity and warehouse, and posts the whole draft. With extra updateGoods the post goes
 * to updateGoods.php with the draft's goodsID, otherwise to addGoods.php; on code 200 the screen
 * opens ActMineGoodsManager and closes.
 */
package com.valriro.zhaoshawang.act.sell;

import android.content.Intent;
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
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManager;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.AddGoods;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 填写货物详情: price, quantity, unit, warehouse and remark of the draft, then publish or update it
 */
public class ActPublishFetchGoodsDetail extends BaseActivity {
	/**
	 * Static, so it outlives this screen and keeps its values between visits. Fields this screen
	 * never sets, such as industry_id or color, are posted as they stand in it.
	 */
	public static AddGoods mAddGoods;

	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	@ViewInject(R.id.et_sell_publish_price)private EditText et_sell_publish_price;
	@ViewInject(R.id.et_sell_publish_weight)private EditText et_sell_publish_weight;
	@ViewInject(R.id.et_sell_publish_unit)private EditText et_sell_publish_unit;
	@ViewInject(R.id.tv_sell_publish_warehouse)private TextView tv_sell_publish_warehouse;
	@ViewInject(R.id.et_sell_publish_remark)private EditText et_sell_publish_remark;
	private boolean updateGoods;
	{ TAG_REQUEST = "ActPublishFetchGoodsDetail"; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_sell_publish_goods_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("填写货物详情");
		updateGoods = getIntent().getBooleanExtra("updateGoods", false);
		// A draft is made only when none exists, so one left from before is shown and reused.
		if (mAddGoods == null) {
			mAddGoods = new AddGoods();
		}
		et_sell_publish_price.setText(mAddGoods.price);
		et_sell_publish_weight.setText(mAddGoods.weight);
		et_sell_publish_unit.setText(mAddGoods.unit);
		tv_sell_publish_warehouse.setText(mAddGoods.warehouseName);
		et_sell_publish_remark.setText(mAddGoods.remark);
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "填写货物详情";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.tv_sell_publish_warehouse, R.id.btn_sell_publish_submit })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.tv_sell_publish_warehouse:
			// needArea makes the picker go on to an area; the chosen id and name arrive in
			// onActivityResult.
			startActivityForResult(new Intent(this, ActCitySelect.class).putExtra("needArea", true), Common.RESQUEST_CODE_CITY_SELECT);
			break;
		case R.id.btn_sell_publish_submit:
			// The text is copied into the draft before the checks, so it is kept even when a check
			// fails.
			mAddGoods.price = et_sell_publish_price.getText().toString();
			mAddGoods.weight = et_sell_publish_weight.getText().toString();
			mAddGoods.unit = et_sell_publish_unit.getText().toString();
			mAddGoods.remark = et_sell_publish_remark.getText().toString();
			// Checks run in order and only the first failing one is shown; unit and remark are not
			// checked.
			if (F.isEmpty(mAddGoods.price)) {
				ToastUtil.showText(this, "请填写价格");
			} else if (F.isEmpty(mAddGoods.weight)) {
				ToastUtil.showText(this, "请填写数量");
			} else if (F.isEmpty(mAddGoods.warehouse)) {
				ToastUtil.showText(this, "请选择仓库地址");
			} else {
				postGoodsToService();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with data changes the warehouse; the draft keeps it for the
		// post.
		if (requestCode == Common.RESQUEST_CODE_CITY_SELECT && resultCode == RESULT_OK && data != null) {
			mAddGoods.warehouse = data.getStringExtra("id");
			mAddGoods.warehouseName = data.getStringExtra("name");
			tv_sell_publish_warehouse.setText(mAddGoods.warehouseName);
		}
	}

	public void postGoodsToService() {
		showProgress();
		final String action = updateGoods ? "updateGoods.php" : "addGoods.php";
		String url = F.mHttpUrl.concat(action);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// The user id and token go in the query string, and the user id also goes among the form
		// parameters below.
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		// Only an update sends goodsID, which the draft must already hold.
		if (updateGoods) {
			params.put("goodsID", mAddGoods.goodsID);
		}
		params.put("industry_id", mAddGoods.industry_id);
		params.put("branch", mAddGoods.branch);
		params.put("craft", mAddGoods.craft);
		params.put("ingredient", mAddGoods.ingredient);
		params.put("gloss", mAddGoods.gloss);
		params.put("ratio", mAddGoods.ratio);
		params.put("price", mAddGoods.price);
		params.put("weight", mAddGoods.weight);
		params.put("unit", mAddGoods.unit);
		params.put("warehouse", mAddGoods.warehouse);
		params.put("uster", mAddGoods.uster);
		params.put("qiangli", mAddGoods.qiangli);
		params.put("nianli", mAddGoods.nianli);
		params.put("tiaogan", mAddGoods.tiaogan);
		params.put("mianjie", mAddGoods.mianjie);
		params.put("maoyu", mAddGoods.maoyu);
		params.put("batchnumber", mAddGoods.batchnumber);
		params.put("remark", mAddGoods.remark);
		params.put("purpose", mAddGoods.purpose);
		params.put("color", mAddGoods.color);
		params.put("fiberlevel", mAddGoods.fiberlevel);
		params.put("section", mAddGoods.section);
		params.put("functions", mAddGoods.functions);
		params.put("fastness", mAddGoods.fastness);
		Request<JSONObject> request = new NormalPostRequest(builder.toString(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonResult repData = new JsonResult(response);
				CustomLog.debug(action, response.toString());
				// The server's desc is shown on success and failure alike.
				ToastUtil.showText(ActPublishFetchGoodsDetail.this, repData.meta.desc);
				// On success the goods manager opens with addGoodsSuccess true and this screen
				// closes; the static draft is left as it is.
				if (repData.meta.code == 200) {
					Intent intent = new Intent(ActPublishFetchGoodsDetail.this, ActMineGoodsManager.class);
					intent.putExtra("addGoodsSuccess", true);
					startActivity(intent);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				ToastUtil.showText(ActPublishFetchGoodsDetail.this, error.getMessage());
			}
		}, params);
		// 5 s timeout with Volley's default retry count and backoff.
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(TAG_REQUEST);
		CustomLog.debug(action, params.toString());
		SingleRequestQueue.getRequestQueue(this).add(request);
	}
}
