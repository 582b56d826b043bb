/*
 * Shows a single-choice list of values for one product attribute and hands the chosen value back
 * to the calling screen. onCreate checks boolean extras to pick the attribute. It then either
 * splits a fixed comma-separated string or fetches such a string over Volley in dataLoadFromNet.
 * Both paths end in disposeMessage, which installs an AdaListSelect that highlights the row equal
 * to the "hasSelectKey" extra. Tapping a row updates the adapter key, redraws the list, and
 * disposeResult returns the value under "name" with RESULT_OK before finishing.
 */
package com.valriro.zhaoshawang.act.sell;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchBranch;
import com.valriro.zhaoshawang.http.json.JsonFetchCraft;
import com.valriro.zhaoshawang.http.json.JsonFetchGloss;
import com.valriro.zhaoshawang.http.json.JsonFetchPurpose;
import com.valriro.zhaoshawang.http.json.JsonFetchRatio;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;


/**
 * 选择商品属性值
 */
public class ActSelectFetchCraft extends BaseActivity {

	{ TAG_REQUEST = "ActSelectFetchCraft"; }
	/**
	 * Starts as "400" and is replaced by the "industryID" extra only on the craft path; it is sent
	 * only with the fetchCraft.php request.
	 */
	private String industryID = "400";
	/**
	 * Value already chosen on the calling screen, passed through F.getString with "未指定" as the
	 * second argument; disposeMessage copies it into the adapter so the matching row starts
	 * highlighted.
	 */
	private String keyHas = "";
	@ViewInject(R.id.lv_sell_publish_craft)
	private ListView lv_sell_publish_craft;
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@Override
	public String getUMengNameForAnalyzePage(){
		return "设置属性";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注意，requestWindowFeature()方法要在setContentView()前被调用
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		setContentView(R.layout.act_sell_publish_fetch_craft);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		// Injection must come before title.setText, because title is only assigned by
		// ViewUtils.inject.
		ViewUtils.inject(this);
		title.setText("设置属性");
		keyHas = F.getString(getIntent().getStringExtra("hasSelectKey"),"未指定");
		
		// Flags are tested in this order and only the first true one is used, so an intent with
		// both "purpose" and "gloss" shows purpose. If no flag is set, the list stays empty under
		// the title "设置属性".
		if(getIntent().getBooleanExtra("craft",false)){//工艺
			title.setText("线纱工艺");
			
			industryID = getIntent().getStringExtra("industryID");
			dataLoadFromNet("fetchCraft.php");
		}else if(getIntent().getBooleanExtra("purpose",false)){//用途
			title.setText("用途");
			dataLoadFromNet("fetchPurpose.php");
		}else if(getIntent().getBooleanExtra("uster",false)){//乌斯特
			title.setText("乌斯特指标");
			// Fixed lists need no network and already begin with "未指定", matching what the fetch
			// handlers prepend to server lists.
			disposeMessage("未指定,5%,25%,50%,75%,95%".split(","));
		}else if(getIntent().getBooleanExtra("gloss",false)){//色泽度
			title.setText("色泽度");
			dataLoadFromNet("fetchGloss.php");
		}else if(getIntent().getBooleanExtra("fiberlevel",false)){//等级
			title.setText("等级");
			disposeMessage("未指定,AAA,AA,A,B,C,D".split(","));
		}else if(getIntent().getBooleanExtra("section",false)){//截面
			title.setText("截面");
			disposeMessage("未指定,异型,中空,扁平,圆,三角".split(","));
		}else if(getIntent().getBooleanExtra("functions",false)){//功能
			title.setText("功能");
			disposeMessage("未指定,除臭,抑菌,吸湿,夜光,阻燃,有色,抗起球,抗静电".split(","));
		}else if(getIntent().getBooleanExtra("fastness",false)){//网络牢度
			title.setText("网络牢度");
			disposeMessage("未指定,无网,轻网,中网,重网,低弹,高弹".split(","));
		}else if(getIntent().getBooleanExtra("commonBranch",false)){ //常规支数
			title.setText("支数");	
			dataLoadFromNet("fetchCommonBranch.php");
		}else if(getIntent().getBooleanExtra("fiberBranch",false)){//纤维规格
			title.setText("规格");	
			dataLoadFromNet("fetchFiberBranch.php");
		}else if(getIntent().getBooleanExtra("ratio",false)){//配比
			title.setText("配比");	
			dataLoadFromNet("fetchRatio.php");
		}
	}
	
	/**
	 * The method argument is a script name appended to the web service base path. The response
	 * listener compares the same name, ignoring case, to choose the JSON wrapper, so a name
	 * outside the handled set loads but shows nothing. An empty name returns before the progress
	 * indicator appears.
	 */
	public void dataLoadFromNet(final String method){
		if(F.isEmpty(method)){
			return;
		}
		// Paired with stopProgress in both the success and error listeners, so the indicator
		// closes either way.
		showProgress();
		Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat(method)).buildUpon();
		// Only the craft endpoint is filtered by industry; the others are requested without
		// parameters.
		if(method.equalsIgnoreCase("fetchCraft.php")){
			builder.appendQueryParameter("industryID", industryID);
		}
		CustomLog.debug(method, builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CustomLog.debug(method, response.toString());
						stopProgress();
						// Every branch follows the same steps: ignore any meta code other than
						// 200, stop on an empty value with the list left blank, prepend "未指定,"
						// when the text lacks it, then split on commas. For example, "a,b" becomes
						// "未指定,a,b" and gives three rows. The check is a substring test, so an
						// item that merely contains "未指定" also suppresses the prefix.
						if(method.equalsIgnoreCase("fetchCraft.php")){
							JsonFetchCraft repData = new JsonFetchCraft(response);
							if(repData.meta.code == 200){
								String craft = repData.craft;
								if(F.isEmpty(craft)){
									return;
								}
								if(!craft.contains("未指定")){
									craft = "未指定,"+craft;
								}
								disposeMessage(craft.split(","));
							}
						}else if(method.equalsIgnoreCase("fetchPurpose.php")){
							JsonFetchPurpose repData = new JsonFetchPurpose(response);
							if(repData.meta.code == 200){
								String purpose = repData.purpose;
								if(F.isEmpty(purpose)){
									return;
								}
								if(!purpose.contains("未指定")){
									purpose = "未指定,"+purpose;
								}
								disposeMessage(purpose.split(","));
							}
						}else if(method.equalsIgnoreCase("fetchGloss.php")){
							JsonFetchGloss repData = new JsonFetchGloss(response);
							if(repData.meta.code == 200){
								String gloss = repData.gloss;
								if(F.isEmpty(gloss)){
									return;
								}
								if(!gloss.contains("未指定")){
									gloss = "未指定,"+gloss;
								}
								disposeMessage(gloss.split(","));
							}
						}else if(method.equalsIgnoreCase("fetchCommonBranch.php")
								|| method.equalsIgnoreCase("fetchFiberBranch.php")){
							JsonFetchBranch repData = new JsonFetchBranch(response);
							if(repData.meta.code == 200){
								String branch = repData.branch;
								if(F.isEmpty(branch)){
									return;
								}
								if(!branch.contains("未指定")){
									branch = "未指定,"+branch;
								}
								disposeMessage(branch.split(","));
							}
						}else if(method.equalsIgnoreCase("fetchRatio.php")){
							JsonFetchRatio repData = new JsonFetchRatio(response);
							if(repData.meta.code == 200){
								String ratio = repData.ratio;
								if(F.isEmpty(ratio)){
									return;
								}
								if(!ratio.contains("未指定")){
									ratio = "未指定,"+ratio;
								}
								disposeMessage(ratio.split(","));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActSelectFetchCraft.this, error.getMessage());
					}
				});

		// Sets a 5000 ms timeout per attempt and keeps Volley's default retry count and backoff
		// multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagging with TAG_REQUEST, set in the instance initializer, lets this screen's requests
		// be found by tag in the shared queue.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(
				jsonObjRequest);
	}

	/**
	 * Each call builds a new adapter over a fixed-size list backed by the array, replacing
	 * whatever list was shown before.
	 */
	public void disposeMessage(String[] strs){
		List<String> lists = Arrays.asList(strs);
		AdaListSelect ada = new AdaListSelect(this,lists);
		ada.key = keyHas;
		lv_sell_publish_craft.setAdapter(ada);
	}

	/**
	 * Closing by the back button sets no result, so the caller receives RESULT_CANCELED and no
	 * "name".
	 */
	@OnClick({ R.id.btn_custom_title_back })
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back: {
			finish();
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Renders each value as a row whose text uses a color state list, so the selected flag set in
	 * getView changes its color. The row whose value equals key also shows its icon.
	 */
	public class AdaListSelect extends MAdapter<String>{
		ColorStateList csl;
		public AdaListSelect(Context pContext, List<String> pList) {
			super(pContext, pList);
			csl =  pContext.getResources().getColorStateList(R.color.selector_txt_black_orange);
		}
		/**
		 * Empty until disposeMessage sets it, so no row is highlighted before that.
		 */
		String key = "";
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String attr = get(position);
			ViewHodler viewHodler;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_pop_listview_select,null);
				viewHodler = new ViewHodler();
				ViewUtils.inject(viewHodler, convertView);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler)convertView.getTag();
			}
			// The holder is reused across positions, so the row's current value is stored on every
			// bind for the click handler to read.
			viewHodler.setData(position,attr);
			viewHodler.tv_item_name.setText(attr);
			viewHodler.tv_item_name.setTextColor(csl);
			// Exact string equality: a key of "AA" highlights only "AA", not "AAA".
			if(key.equals(attr)){
				viewHodler.tv_item_name.setSelected(true);
				viewHodler.tv_item_name_icon.setVisibility(View.VISIBLE);
			}else{
				viewHodler.tv_item_name.setSelected(false);
				viewHodler.tv_item_name_icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		class ViewHodler{
			int hposi;
			String hKey = "";
			@ViewInject(R.id.tv_item_name)
			TextView tv_item_name;
			@ViewInject(R.id.tv_item_name_icon)
			TextView tv_item_name_icon;
			@ViewInject(R.id.ll_item_name_all)
			LinearLayout ll_item_name_all;
			void setData(int posi,String key){
				hposi = posi;
				hKey = key;
			}
			@OnClick({R.id.ll_item_name_all})
			public void mOnClick(View view) {
				// The outer adapter's key is updated and the list redrawn before disposeResult
				// finishes the activity with this value.
				key = hKey;
				notifyDataSetChanged();
				disposeResult(key);
			}
		}
	}

	/**
	 * An empty name sets no result and leaves the screen open.
	 */
	public void disposeResult(String name){
		if (!F.isEmpty(name)) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
