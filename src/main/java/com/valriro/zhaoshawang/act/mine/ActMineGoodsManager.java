/*
 * Shows the user's goods as a paged, pull-to-refresh list filtered by a status tab, and lets the
 * user tick rows and POST the ticked IDs to one of two batch endpoints. Paging follows the same
 * path as the purchase-order screen: PageRun stores mPage and calls dataLoadFromNet, whose
 * callback appends an AdaMineGoodsManagerList page or shows the empty-state adapter. Edit mode is
 * held as the visibility of ll_mine_select: the right title button toggles it, and isShowCheckBox
 * flips a flag on every row. A pull refresh, a successful batch action and an addGoodsSuccess
 * intent all leave edit mode on status "1" before reloading. Tick and checkbox state live on the
 * row Data objects of the current adapter, so they are lost whenever the list is reloaded.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaMineGoodsManagerList;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMyGoodsList;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActMineGoodsManager extends BaseActivity{

	@ViewInject(R.id.tv_custom_title_name) private TextView title;
	@ViewInject(R.id.btn_custom_title_right) private Button btn_custom_title_right;
	@ViewInject(R.id.prv_pull_reload) private PullReloadView prv;
	@ViewInject(R.id.ll_mine_select) private LinearLayout ll_mine_select;
	@ViewInject(R.id.ckb_ischeck) private CheckBox ckb_ischeck;
	@ViewInject(R.id.page_list) private PageListView mlist;
	
	private int mPage;
	/**
	 * Most recent list request. A tab change cancels only this request, not by tag, so a pending
	 * batch POST sharing TAG_REQUEST still completes.
	 */
	private JsonObjectRequest mListRequest; // 正在加载的列表页
	{ TAG_REQUEST = "ActMineGoodsManager"; }
	/**
	 * Status sent with each list request and checked by every handler that leaves edit mode; the
	 * tab handler sets "0" to "3".
	 */
	private String status = "0";
	private final int mPageCount = 10;
	/**
	 * Confirmation dialogs, built on first use, reused for later clicks and dismissed in
	 * onDestroy.
	 */
	private Dialog mDialogOutof, mDialogUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("报价单管理");
		btn_custom_title_right.setText("编辑");
		ll_mine_select.setVisibility(View.GONE);
		btn_custom_title_right.setBackgroundDrawable(null);
		mlist.setLoadData(new PageListView.PageRun() {
					@Override
			public void run(int page) {
				mPage = page;
				try {
					dataLoadFromNet(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// On status "1", edit mode is left before reloading, because the checkbox flags sit on the
		// rows that the reload replaces.
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (status.equals("1")) {
					btn_custom_title_right.setText("编辑");
					isShowCheckBox(false);
					ll_mine_select.setVisibility(View.GONE);
				}
				mlist.reload();
			}
		});
		mlist.setLoadView(new FootLoadingShow(this));
		mlist.start(1);
		showProgress();
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "报价单管理";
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
	 * Uses the visibility of ll_mine_select as the edit-mode flag: when it is visible the button
	 * returns to "编辑" and the checkboxes hide; otherwise the button reads "取消" and the checkboxes
	 * show.
	 */
	@OnClick(R.id.btn_custom_title_right)
	public void mTitleRightClick (View v) {
		int visibile = ll_mine_select.getVisibility();
		if (visibile == View.VISIBLE) {
			btn_custom_title_right.setText("编辑");
			isShowCheckBox(false);
			ll_mine_select.setVisibility(View.GONE);
		} else {
			btn_custom_title_right.setText("取消");
			isShowCheckBox(true);
			ll_mine_select.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick({R.id.btn_mine_submit_update, R.id.btn_mine_submit_down})
	public void mSubmitClick (View v) {
		switch (v.getId()) {
		case R.id.btn_mine_submit_update:
			// The selection is read here only to show a toast when nothing is ticked; the dialog
			// reads it again on confirm.
			final String ids = getTradeID();
			if (F.isEmpty(ids)) {
				ToastUtil.showText(this, "请选择相关数据!");
				return;
			}

			// The dialog is built once; its click listener sends the batch request and then
			// dismisses the dialog.
			if (mDialogUpdate == null) {
				mDialogUpdate = DialogManager.getToastShowSureDialog(this, "您确定更新所选报价？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the dialog is reused, so read the current selection
						postMessageFromNet("batchUpdate.php", getTradeID());
						DialogManager.dismissDialog(ActMineGoodsManager.this, mDialogUpdate);
					}
				});
			}
			
			mDialogUpdate.show();
			break;
		case R.id.btn_mine_submit_down:
			final String ids2 = getTradeID();
			if (F.isEmpty(ids2)) {
				ToastUtil.showText(this, "请选择相关数据!");
				return;
			}
			
			if (mDialogOutof == null) {
				mDialogOutof = DialogManager.getToastShowSureDialog(this, "您确定执行下架操作？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the dialog is reused, so read the current selection
						postMessageFromNet("outOfStock.php", getTradeID());
						DialogManager.dismissDialog(ActMineGoodsManager.this, mDialogOutof);
					}
				});
			}
			
			mDialogOutof.show();
			break;
		}
	}
	
	/**
	 * Joins the IDs of ticked rows with commas and drops the trailing comma, e.g. ticked rows 12
	 * and 15 give "12,15". It returns null when nothing is ticked, or when the list holds another
	 * adapter, such as the empty-state one.
	 */
	public String getTradeID () {
		StringBuffer sb = new StringBuffer();
		ListAdapter ada = mlist.getListAdapter();
		if (ada instanceof AdaMineGoodsManagerList) {
			AdaMineGoodsManagerList adas = (AdaMineGoodsManagerList) ada;
			for (int i = 0; i < adas.getCount(); i ++) {
				JsonFetchMyGoodsList.Data data = adas.getItem(i);
				if (data.isChecked)
					sb.append(data.id).append(",");
			}
			
			if (sb.toString().length() == 0)
				return null;
			return sb.deleteCharAt(sb.length() - 1).toString();
		}
		return null;
	}
	
	/**
	 * Select-all: copies the box state onto every loaded row and redraws. It does nothing while
	 * the empty-state adapter is shown.
	 */
	@OnCompoundButtonCheckedChange(R.id.ckb_ischeck)
	public void onCheckedChanged(CompoundButton c, boolean flag) {
		ListAdapter ada = mlist.getListAdapter();
		if (ada instanceof AdaMineGoodsManagerList) {
			AdaMineGoodsManagerList adas = (AdaMineGoodsManagerList) ada;
			for (int i = 0; i < adas.getCount(); i ++) {
				JsonFetchMyGoodsList.Data data = adas.getItem(i);
				data.isChecked = flag;
			}
			adas.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the checkbox-visibility flag on every loaded row and redraws; rows loaded later are not
	 * touched by this call.
	 */
	public void isShowCheckBox (boolean flag) {
		ListAdapter ada = mlist.getListAdapter();
		if (ada instanceof AdaMineGoodsManagerList) {
			AdaMineGoodsManagerList adas = (AdaMineGoodsManagerList) ada;
			for (int i = 0; i < adas.getCount(); i ++) {
				JsonFetchMyGoodsList.Data data = adas.getItem(i);
				data.isShowCheckbox = flag;
			}
			adas.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every branch hides the right title button. For status "1" the button is shown again only
	 * after a non-empty page loads.
	 */
	@OnRadioGroupCheckedChange(R.id.rg_mine_status)
	public void onCheckedChanged(RadioGroup group, int checkedId){
		switch(checkedId){
		case R.id.rb_mine_0_status:
			status = "0";
			btn_custom_title_right.setVisibility(View.GONE);
			ll_mine_select.setVisibility(View.GONE);
			break;
		case R.id.rb_mine_1_status:
			status = "1";
			btn_custom_title_right.setText("编辑");
			btn_custom_title_right.setVisibility(View.GONE);
			break;
		case R.id.rb_mine_2_status:
			status = "2";
			btn_custom_title_right.setVisibility(View.GONE);
			ll_mine_select.setVisibility(View.GONE);
			break;
		case R.id.rb_mine_3_status:
			status = "3";
			btn_custom_title_right.setVisibility(View.GONE);
			ll_mine_select.setVisibility(View.GONE);
			break;
		}
		if (mListRequest != null)
			mListRequest.cancel(); // 上一个状态的页不再显示
		showProgress();
		mlist.reload();
	}
	
	public void dataLoadFromNet(int page) throws Exception{
		final String method = "fetchMyGoods.php";
		// Same encrypted payload as the purchase-order list: the user ID, the page and the status,
		// encrypted with the access token.
		String undes = String.format("userID=%s&page=%s&status=%s", F.getUserID(this), page + "", F.getString(status, "0"));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug(method, undes);
		Uri.Builder builder = Uri.parse("https://www.market.example/webservice/" + method).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		
		// the full URL carries the access token, so only the endpoint is logged
		CustomLog.debug(method, "https://www.market.example/webservice/" + method);
		
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, 
				new Response.Listener<JSONObject>() {
						@Override
			               public void onResponse(JSONObject response) {
			            	   stopProgress();
			            	   prv.refreshComplete();
			            	   JsonFetchMyGoodsList repData = new JsonFetchMyGoodsList(response);
			            	   CustomLog.debug(method, response.toString());
						// A 200 with an empty page 1 shows the empty-state adapter; a non-200
						// changes the list only on page 1.
						if (repData.meta.code == 200) {
							if (mPage == 1 && repData.datas.size() == 0)
								setEmptyMessage();
							else {
								// The edit button appears only on status "1", and only once that
								// status has returned rows.
								if (status.equals("1"))
									btn_custom_title_right.setVisibility(View.VISIBLE);
								mlist.addData(new AdaMineGoodsManagerList(ActMineGoodsManager.this, repData.datas, status));
								if (repData.datas.size() < mPageCount)
									mlist.endPage();
							}
						} else {
							if (mPage == 1)
								setEmptyMessage();
						}
			               }
					}, new Response.ErrorListener() {
						@Override
			        		public void onErrorResponse(VolleyError error) {
							stopProgress();
							prv.refreshComplete();
							mlist.endPage();
							if (mPage == 1)
								setEmptyMessage();
							ToastUtil.showText(ActMineGoodsManager.this, error.getMessage());
			        		}
			    	});
			// 5000 ms timeout with Volley's default retry count and backoff multiplier.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
		            5000,
		            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjRequest.setTag(TAG_REQUEST);
		// Kept so the tab handler can cancel this request when the status changes.
		mListRequest = jsonObjRequest;
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
	/**
	 * Sends the comma-joined IDs for the given endpoint. It returns without a request when
	 * tradesID is empty, e.g. when null comes back from getTradeID after the list has been
	 * replaced.
	 */
	public void postMessageFromNet (final String method, final String tradesID) {
		if (F.isEmpty(tradesID))
			return;
		
		showProgress();
		// If the select-all box was checked, unchecking it fires onCheckedChanged and clears every
		// row's tick. The IDs were already read into tradesID, so the request is unaffected.
		ckb_ischeck.setChecked(false);
		Uri.Builder builder = Uri.parse("https://www.market.example/webservice/" + method).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		// the full URL carries the access token, so only the endpoint is logged
		CustomLog.debug(method, "https://www.market.example/webservice/" + method);
		
		// userID and tradesID are passed to NormalPostRequest as its parameter map, while the URL
		// carries userID and accessToken as query parameters.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		params.put("tradesID", tradesID);
		
		Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(), new Response.Listener<JSONObject>() {
						@Override
			               public void onResponse(JSONObject response) {
			            	   stopProgress();
			            	   JsonResult repData = new JsonResult(response);
			            	   CustomLog.debug(method, response.toString());
			            	   // The server's desc is shown on every response; only a 200 leaves
			            	   // edit mode and reloads the list.
			            	   ToastUtil.showText(ActMineGoodsManager.this, repData.meta.desc);
			            	   if (repData.meta.code == 200) {
			            		   if (status.equals("1")) {
			            			   btn_custom_title_right.setText("编辑");
			            			   isShowCheckBox(false);
			            			   ll_mine_select.setVisibility(View.GONE);
			            		   }
			            		   mlist.reload();
			            	   }
			               }
					}, new Response.ErrorListener() {
						@Override
			        		public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMineGoodsManager.this, error.getMessage());
			        		}
			    	}, params);
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(method + "[post]", "https://www.market.example/webservice/" + method);
		CustomLog.debug(method, params.toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}
	
	public void setEmptyMessage() {
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(this, R.drawable.empty_ada_image2x, "暂无相关信息！"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the reusable dialogs, which may still be open when the screen is destroyed.
		DialogManager.dismissDialog(this, mDialogOutof);
		DialogManager.dismissDialog(this, mDialogUpdate);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent with addGoodsSuccess set to true triggers a reload; other intents leave
		// the list as it is.
		if (intent != null && intent.getBooleanExtra("addGoodsSuccess", false)) {
			if (status.equals("1")) {
				btn_custom_title_right.setText("编辑");
			   isShowCheckBox(false);
			   ll_mine_select.setVisibility(View.GONE);
			}
			mlist.reload();
		}
	}
}
