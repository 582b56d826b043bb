/*
 * City picker: onCreate fetches the list from fetchCityCategory.php, and disposeMessage writes
 * each index letter followed by one inflated row per city. Each row gets a ViewHolder bound by
 * xUtils. Its click either returns the city's id and name or, with needArea, starts ActAreaSelect,
 * whose result onActivityResult passes straight back.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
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
import com.valriro.zhaoshawang.http.json.JsonFetchCityCategory;
import com.valriro.zhaoshawang.http.json.JsonFetchCityCategory.Children;
import com.valriro.zhaoshawang.http.json.JsonFetchCityCategory.CityIndex;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 选择城市: the cities under their index letters; a tapped city is handed back, or with needArea goes on to
 * ActAreaSelect, whose choice is handed back
 */
public class ActCitySelect extends BaseActivity {
	@ViewInject(R.id.ll_login_city_addview)private LinearLayout ll_login_city_addview;
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	private LayoutInflater inflater;
	{ TAG_REQUEST = "ActCitySelect"; }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_city_select);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		// Injection runs after setFeatureInt because the title view lives in the custom title
		// layout.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		title.setText("选择城市");
		dataLoadFromNet();
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "选择城市";
	}
	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view){
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 256 matches the code used to start ActAreaSelect; its result is passed on unchanged and
		// this screen closes. A cancelled pick leaves the list open.
		if (requestCode == 256 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	public void disposeMessage(JsonFetchCityCategory json){
		// Cleared first so a second response does not add the cities twice.
		ll_login_city_addview.removeAllViews();
		for (CityIndex cityIndex : json.cityData.cityIndexs) {
			TextView index = new TextView(this);
			index.setText(cityIndex.index);
			ll_login_city_addview.addView(index);
			for (Children children : cityIndex.childrens) {
				// Inflated without a parent, so the row's layout_ attributes from the XML are
				// dropped and the container's defaults apply.
				View view = inflater.inflate(R.layout.item_login_area_select, null);
				ViewHolder holder = new ViewHolder(children);
				// Binds the text view and its click to this holder, so each row's click knows its
				// own city.
				ViewUtils.inject(holder, view);
				holder.tv_login_area.setText(children.name);
				ll_login_city_addview.addView(view);
			}
		}
	}
	/**
	 * 请求城市列表
	 */
	public void dataLoadFromNet(){
		showProgress();
		String url = "fetchCityCategory.php";
		Uri.Builder builder = Uri.parse(F.mHttpUrl.concat(url)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		CustomLog.debug(url, builder.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest
				(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						CustomLog.debug("fetchCityCategory.php", response.toString());
						JsonFetchCityCategory repData = new JsonFetchCityCategory(response);
						// Only code 200 with city data fills the list; otherwise the server's desc
						// is shown.
						if(repData.meta.code==200 && repData.cityData!=null){
							disposeMessage(repData);
						}else{
							ToastUtil.showText(ActCitySelect.this, repData.meta.desc);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActCitySelect.this, error.getMessage());
					}
				});
		// 5000 ms timeout with Volley's default retry count and backoff multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	public class ViewHolder{
		@ViewInject(R.id.tv_login_area)
		TextView tv_login_area;
		Children children;
		public ViewHolder(Children children){
			this.children = children;
		}
		@OnClick({R.id.tv_login_area})
		public void mOnClick(View view){
			// Without needArea the city itself is the result, in extras id and name.
			if (!getIntent().getBooleanExtra("needArea", false)) {
				setResult(RESULT_OK, new Intent().putExtra("id", children.id).putExtra("name", children.name));
				finish();
				return;
			}
			Intent intent = new Intent(ActCitySelect.this, ActAreaSelect.class);
			intent.putExtra("cityID", children.id);
			startActivityForResult(intent, 256);
		}
	}
}
