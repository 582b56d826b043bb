/*
 * Shows the districts under a city and returns the user's choice to the caller through setResult;
 * the city id arrives as the "cityID" extra. onCreate injects the views and calls initData, which
 * starts dataLoadFromNet. A successful response is parsed into a JsonFetchCityArea and handed to
 * disposeMessage, which keeps it in mJsonFetchCityArea and inflates one row per child. A row's
 * ViewHolder, the city header and the no-children case each finish with an Intent carrying
 * "parentName", "name" and "id". parentName holds the city name only when a district is picked.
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
import com.valriro.zhaoshawang.http.json.JsonFetchCityArea;
import com.valriro.zhaoshawang.http.json.JsonFetchCityArea.Children;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

public class ActAreaSelect extends BaseActivity {
	@ViewInject(R.id.ll_login_area_addview)private LinearLayout ll_login_area_addview;
	@ViewInject(R.id.tv_login_area_city)private TextView tv_login_area_city;
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	private LayoutInflater inflater;
	private String cityID;
	/**
	 * Holds the last successful response and stays null until one arrives; the city header click
	 * does nothing while it is null.
	 */
	private JsonFetchCityArea mJsonFetchCityArea;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView and setFeatureInt after it, or
		// the custom title layout does not take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.act_login_area_select);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.title_custom_valriro);
		// The @ViewInject fields, the title included, are null until this call, so it must run
		// after both layouts are set.
		ViewUtils.inject(this); 
		inflater = LayoutInflater.from(this);
		title.setText("选择地区");
		
		uMengName = "区县选择页面";
		initData();
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "选择地区";
	}
	@OnClick({R.id.btn_custom_title_back,R.id.tv_login_area_city})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.tv_login_area_city:
			// Before the first successful response there is no city to return, so the tap is
			// ignored.
			if(mJsonFetchCityArea==null)
				break;
			Intent intent = new Intent();
			// An empty parentName means the whole city was chosen rather than a district under it.
			intent.putExtra("parentName","");
			intent.putExtra("name", mJsonFetchCityArea.name);
			intent.putExtra("id",mJsonFetchCityArea.id);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	private void initData(){
		cityID = getIntent().getStringExtra("cityID");
		// Without a cityID no request is sent and the list stays empty.
		if(!F.isEmpty(cityID)){
			dataLoadFromNet();
		}
	}
	/**
	 * In this class it is reached only from the success callback, after meta.code was 200. Each
	 * call replaces the stored response.
	 */
	public void disposeMessage(JsonFetchCityArea json){
		mJsonFetchCityArea = json;
		if(mJsonFetchCityArea!=null){
			tv_login_area_city.setText(mJsonFetchCityArea.name);
			if(mJsonFetchCityArea.childrens.size()!=0){
				// Clears earlier rows so that a repeated load does not add the same districts
				// twice.
				ll_login_area_addview.removeAllViews();
				for (Children children : mJsonFetchCityArea.childrens) {
					// With a null parent, the layout_* attributes on the row's root are ignored,
					// and addView gives the row default LinearLayout params.
					View view = inflater.inflate(R.layout.item_login_area_select, null);
					ViewHolder holder = new ViewHolder(children);
					// Binding the holder wires both the TextView and the click handler to this
					// row, so each row's handler sees its own Children.
					ViewUtils.inject(holder, view);
					holder.tv_login_area.setText(children.name);
					ll_login_area_addview.addView(view);
				}
			}else{
				// No districts below this city: return the city itself
				Intent intent = new Intent();
				intent.putExtra("parentName","");
				intent.putExtra("name", mJsonFetchCityArea.name);
				intent.putExtra("id",mJsonFetchCityArea.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	/**
	 * 请求数据
	 */
	public void dataLoadFromNet(){
		// The same guard as in initData, so a direct call with no cityID does nothing.
		if(!F.isEmpty(cityID)){
			showProgress();
			String url = "fetchCityArea.php";
			Uri uri = Uri.parse("https://www.service.example/webservice/".concat(url));
			Uri.Builder builder = uri.buildUpon();
			// The three parameters are appended URL-encoded, and the session values come from F.
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			builder.appendQueryParameter("cityID", cityID);
			CustomLog.debug(url , "cityID=" + cityID);
			JsonObjectRequest jsonObjRequest = new  JsonObjectRequest
					(Request.Method.GET,builder.toString(), null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							CustomLog.debug("fetchCityArea.php", response.toString());
							JsonFetchCityArea repData = new JsonFetchCityArea(response);
							// Any other code is dropped: the progress indicator stops, but nothing
							// is shown or returned.
							if(repData.meta.code==200){
								disposeMessage(repData);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActAreaSelect.this,error.getMessage());
						}
					});
			// Sets a 5000 ms initial timeout, with Volley's default retry count and backoff
			// multiplier.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The tag lets the queue match this request with RequestQueue.cancelAll(TAG_REQUEST).
			jsonObjRequest.setTag(TAG_REQUEST);
			SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
		}
	}
	/**
	 * A non-static inner class, because its click handler calls the activity's setResult and
	 * finish and reads mJsonFetchCityArea.
	 */
	public class ViewHolder{
		@ViewInject(R.id.tv_login_area)
		TextView tv_login_area;
		Children children;
		public ViewHolder(Children children){
			this.children = children;
		}
		@OnClick({R.id.tv_login_area})
		public void mOnClick(View view){
			if(children!=null){
				Intent intent = new Intent();
				// Unlike the city-header and no-children paths, parentName carries the city name
				// here.
				intent.putExtra("parentName",mJsonFetchCityArea.name);
				intent.putExtra("name", children.name);
				intent.putExtra("id",children.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
