/*
 * Shows the user's saved items of one kind at a time, either supply goods or purchase requests, in
 * a paged list loaded from the web service, and lets the user remove them one at a time or in a
 * batch. The list asks for each page through its PageRun callback, which calls dataLoadFromNet
 * with the endpoint chosen by isCollectGoods. The response either adds a page adapter or replaces
 * the list with an empty-message adapter. Edit mode is shown through static isShowCheckbox flags
 * on the two adapter classes, so every instance shares them and onDestroy resets them. A broadcast
 * carrying an item id starts a single removal request, and a successful removal updates the rows
 * through removeListData.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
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
import com.valriro.zhaoshawang.adapter.AdaCollectFetchGoods;
import com.valriro.zhaoshawang.adapter.AdaCollectFetchWtb;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;
import com.valriro.zhaoshawang.widget.slidelistview.SlideListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 我的收藏
 */
public class ActMineCollection extends BaseActivity{

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.btn_custom_title_right)
	private Button btn_custom_title_right;

	@ViewInject(R.id.rg_mine_collect_goods)
	private RadioButton rg_mine_collect_goods;
	@ViewInject(R.id.rg_mine_collect_wtd)
	private RadioButton rg_mine_collect_wtd;

	@ViewInject(R.id.ll_mine_collection_select)
	private LinearLayout ll_mine_collection_select;//编辑状态布局
	@ViewInject(R.id.ckb_ischeck)
	private CheckBox ckb_ischeck;
	@ViewInject(R.id.tv_mine_collection_select)
	private TextView tv_mine_collection_select;
	@ViewInject(R.id.btn_mine_collection_select)
	private Button btn_mine_collection_select;

	@ViewInject(R.id.slide_list)
	private SlideListView mlist;// 收藏列表
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;// 下拉重新加载

	/**
	 * Created and registered in onCreate through beginRegisterBoard, and unregistered in
	 * onDestroy.
	 */
	private CollectBroadcastReceiver mCollectBroadcastReceiver;
	
	
	/**
	 * Page number last handed over by PageRun. Page 1 shows the progress dialog and lets an empty
	 * or failed response replace the list with the empty message.
	 */
	private int mPage;
	/**
	 * Latest list request, kept so a tab switch can cancel it before its response adds a page of
	 * the other kind.
	 */
	private JsonObjectRequest mListRequest; // 正在加载的列表页
	/**
	 * A page shorter than this ends paging. For example, 7 items on page 2 call endPage, so page 3
	 * is never requested.
	 */
	private final int mPageCount = 10;
	
	/**
	 * Chooses the list endpoint and which adapter class's static flag edit mode sets. Comes from
	 * the intent extra, defaults to true, and changes with the radio group.
	 */
	private boolean isCollectGoods = true; // 是否收藏的供货


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// run after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_collection);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_valriro);
		// Fills every @ViewInject field and binds the annotated handlers. Those fields are null
		// until this runs.
		ViewUtils.inject(this);

		title.setText("我的收藏");
		btn_custom_title_right.setVisibility(View.VISIBLE);
		btn_custom_title_right.setText("编辑");
		btn_custom_title_right.setBackgroundDrawable(null);

		isCollectGoods = getIntent().getBooleanExtra("isCollectGoods", true);
		if (isCollectGoods) { // 供货
			rg_mine_collect_goods.setChecked(true);
			title.setText("收藏的供货");
			uMengName = "收藏的供货";
		} else { // 采购
			rg_mine_collect_wtd.setChecked(true);
			title.setText("收藏的采购");
			uMengName = "收藏的采购";
		}
		
		// The screen starts outside edit mode, with the selection bar hidden.
		ll_mine_collection_select.setVisibility(View.GONE);
		
		prv.setScrollAble(false);
		initListView();
		
		// 注册广播
		beginRegisterBoard();
		
		// The delete button starts disabled and grey because nothing is checked yet.
		// getListCheckedNum enables it and turns it orange once an item is checked.
		btn_mine_collection_select.setClickable(false);
		GradientDrawable myGrad = (GradientDrawable) btn_mine_collection_select.getBackground();
        myGrad.setColor(Color.parseColor("#999999"));
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "我的收藏";
	}

	@OnClick({ R.id.btn_custom_title_right })
	public void mTitleRightClick(View view){
		int visibile = ll_mine_collection_select.getVisibility();
		if (visibile == View.VISIBLE) { // 显示，就进行隐藏；隐藏就进行显示
			btn_custom_title_right.setText("编辑");
			ll_mine_collection_select.setVisibility(View.GONE);
			if (isCollectGoods) {
				AdaCollectFetchGoods.isShowCheckbox = false;
			} else {
				AdaCollectFetchWtb.isShowCheckbox = false;
			}
			ckb_ischeck.setChecked(false);
		} else {
			btn_custom_title_right.setText("完成");
			ll_mine_collection_select.setVisibility(View.VISIBLE);
			if (isCollectGoods) {
				AdaCollectFetchGoods.isShowCheckbox = true;
			} else {
				AdaCollectFetchWtb.isShowCheckbox = true;
			}
			ckb_ischeck.setChecked(false);
		}
	}
	/**
	 * Leaves edit mode after a batch delete. The counter is written as 0 directly because the list
	 * is about to reload.
	 */
	public void backToEditModel(){		//返回编辑模式
		btn_custom_title_right.setText("编辑");
		ll_mine_collection_select.setVisibility(View.GONE);
		
		tv_mine_collection_select.setText(Html.fromHtml(String.format("<font color=\"" +
				"#999999\">已选择</font><font color=\"" +
				"#ff9900\">%s</font><font color=\"" +
				"#999999\">条供货信息</font>", "0")));
		
		if (isCollectGoods) {
			AdaCollectFetchGoods.isShowCheckbox = false;
		} else {
			AdaCollectFetchWtb.isShowCheckbox = false;
		}
		ckb_ischeck.setChecked(false);
	}
	
	// 开始注册广播接收者
	public void beginRegisterBoard() {
		mCollectBroadcastReceiver = new CollectBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Common.BROADCAST_RECEIVER_COLLECTION_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mCollectBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mCollectBroadcastReceiver, filter);
		}
	}
	/**
	 * One intent can carry both flags. Each id it holds starts its own removal request.
	 */
	private class CollectBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断有没有要更新收藏的
			String action = intent.getAction();
			if (action.equals(Common.BROADCAST_RECEIVER_COLLECTION_ACTION)) {
				// 收藏。取消收藏

				// 供货信息
				boolean isFetchGoods = intent.getBooleanExtra("isFetchGoods",false);
				if (isFetchGoods) {
					CustomLog.debug("isFetchGoods", String.valueOf(isFetchGoods));

					String goodsID = intent.getStringExtra("goodsID");
					// 供货的id
					if (!F.isEmpty(goodsID)) {
						// Sends the removal request first. The row is removed only after the
						// server answers with code 200.
						removeListDataForGoods(goodsID);
					}
				}

				// 求购商品
				boolean isFetchWtb = intent.getBooleanExtra("isFetchWtb", false);
				if (isFetchWtb) {
					CustomLog.debug("isFetchWtb", String.valueOf(isFetchWtb));

					String wtbID = intent.getStringExtra("WtbID");
					// 求购的id
					if (!F.isEmpty(wtbID)) {
						removeListDataForWtb(wtbID);
					}
				}
			}
		}
	}

	/**
	 * PageRun reads isCollectGoods each time it runs, so a reload after a tab switch requests the
	 * other endpoint.
	 */
	private void initListView() {
		mlist.setLoadData(new PageListView.PageRun() {  
			      
			    @Override  
			    public void run(int page) {  
			        mPage = page;  
			        try{  
			        	if (isCollectGoods) {
				            dataLoadFromNet("myCollectGoods.php",mPage); //供货
						} else {
							dataLoadFromNet("myCollectWtb.php",mPage); // 求购
						}
			        }catch(Exception e){ e.printStackTrace();}  
			    }  
			      
			});  
		// Pull-to-refresh restarts paging through mlist.reload.
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新布局
				mlist.reload();
			}
		});
		mlist.setLoadView(new FootLoadingShow(this));  
		// Starts paging at page 1, which triggers the first dataLoadFromNet.
		mlist.start(1);
	}



	/**
	 * Sends userID and accessToken in the query, and sends the encrypted form of
	 * "userID=…&page=…&industryID=" as data. For user 42 on page 2, the plain text is
	 * "userID=42&page=2&industryID=" before encryption. The declared Exception is caught inside
	 * PageRun.
	 */
	public void dataLoadFromNet(final String method,int pageStart)
			throws Exception {

		// The progress dialog appears only for the first page. PageRun sets mPage to the same
		// value it passes as pageStart.
		if (mPage == 1) {
			showProgress();
		}

		
		String undes = String.format("userID=%s&page=%s&industryID=%s", F.getUserID(this),String.valueOf(pageStart),"");
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		

		String url = "https://www.app.example/webservice/".concat(method);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken",F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);


		CustomLog.debug(method, url);
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog and the pull indicator are cleared on every response,
						// whatever its code.
						stopProgress();
						prv.refreshComplete();

						CustomLog.debug(method, response.toString());
						// 供货的
						if (method.equalsIgnoreCase("myCollectGoods.php")) {
							JsonFetchGoodsList repData = new JsonFetchGoodsList(response);
							if (repData.meta.code == 200) {
								
								// An empty first page shows the empty message. An empty later page
								// is still added, and because 0 is less than 10 it ends paging.
								if (mPage == 1 && repData.datas.size() == 0) {
									setEmptyMessage();
								} else {
									// Each page arrives as its own adapter, which the list
									// appends.
									mlist.addData(new AdaCollectFetchGoods(ActMineCollection.this,repData.datas));

									if (repData.datas.size() < mPageCount) {
										mlist.endPage();
									}
								}
							} else {
								// A non-200 code on a later page leaves the list as it is.
								if (mPage == 1) {
									setEmptyMessage();
								}
							}
						} else if (method.equalsIgnoreCase("myCollectWtb.php")) { // 求购的
							JsonFetchWtbList repData = new JsonFetchWtbList(response);
							if (repData.meta.code == 200) {
								if (mPage == 1 && repData.datas.size() == 0) {
									setEmptyMessage();
								} else {
									mlist.addData(new AdaCollectFetchWtb(ActMineCollection.this, repData.datas));

									if (repData.datas.size() < mPageCount) {
										mlist.endPage();
									}
								}
							} else {
								if (mPage == 1) {
									setEmptyMessage();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						// A failure on any page ends paging, so no further pages load until a
						// reload.
						if (mPage == 1) {
							setEmptyMessage();
						}
						prv.refreshComplete();
						mlist.endPage();
						ToastUtil.showText(ActMineCollection.this, error.getMessage());
					}
				});
		// Uses a 5-second timeout with one retry. The backoff multiplier of 1 gives the retry the
		// same 5 seconds.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1f));
		jsonObjRequest.setTag(TAG_REQUEST);
		mListRequest = jsonObjRequest;
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);

	}

	@OnClick({R.id.btn_mine_collection_select,R.id.btn_custom_title_back})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.btn_mine_collection_select: 
			this.removeBatchCollection();
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	@OnRadioGroupCheckedChange(R.id.rg_mine_collect_menu)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rg_mine_collect_goods: // 部分收藏的供货
			isCollectGoods = true;
			break;
		case R.id.rg_mine_collect_wtd: // 部分收藏的求购
			isCollectGoods = false;
			break;
		default:
			break;
		}
		if (mListRequest != null) {
			mListRequest.cancel(); // 另一类收藏的页不再显示
		}
		mlist.reload();
	}

	/**  
     * 取消单条供货收藏  
     */ 
	public void removeListDataForGoods(String goodsID)
	{
		if (!F.isEmpty(goodsID)) {
			showProgress();

			// 供货--收藏供货
			String url = "https://www.app.example/webservice/".concat("collectGoods.php");
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken",F.getAccessToken(this));


			CustomLog.debug("collectGoods.php", url);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("goodsID", goodsID);
			params.put("type", "0");
			
			
			Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonResult repData = new JsonResult(response);
							CustomLog.debug("collectGoods.php", response.toString());
							ToastUtil.showText(ActMineCollection.this, repData.meta.desc);
							if (repData.meta.code == 200) { // 取消收藏成功
								removeListData(goodsID);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMineCollection.this, error.getMessage());
						}
					}, params);

			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1f));
			jsonRequest.setTag(TAG_REQUEST);

			CustomLog.debug("collectGoods.php".concat("[post]"),"https://www.app.example/webservice/".concat("collectGoods.php"));
			CustomLog.debug("collectGoods.php", params.toString());

			SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
		}
	}
	
	
	
	/**  
     * 取消单条求购收藏  
     */  
	public void removeListDataForWtb(String mWtbID)
	{

		if (!F.isEmpty(mWtbID)) {
			showProgress();

			// 求购--收藏求购
			String url = "https://www.app.example/webservice/".concat("collectWtb.php");
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken",F.getAccessToken(this));


			CustomLog.debug("collectWtb.php", url);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("wtbID", mWtbID);
			params.put("type", "0");
			
			
			Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonResult repData = new JsonResult(response);
							CustomLog.debug("collectWtb.php", response.toString());
							ToastUtil.showText(ActMineCollection.this, repData.meta.desc);
							if (repData.meta.code == 200) { // 取消收藏成功
								removeListData(mWtbID);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMineCollection.this, error.getMessage());
						}
					}, params);

			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1f));
			jsonRequest.setTag(TAG_REQUEST);

			CustomLog.debug("collectWtb.php".concat("[post]"),"https://www.app.example/webservice/".concat("collectWtb.php"));
			CustomLog.debug("collectWtb.php", params.toString()); 

			SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
		}

	}
	
	/**  
	 * 批量删除选中的收藏  
	 */ 
	public void removeBatchCollection()
	{
		// 获取被选中的供货信息(供货和求购)
		if (getListCheckedNum() == 0) {
			ToastUtil.showText(this, "请您先选择要移除的项目!");
		} else {
			// 批量删除
			String goods_type = "-1";
			ListAdapter listAda = mlist.getListAdapter();
			StringBuffer sb = new StringBuffer();

			// Joins the checked ids with commas. For example, checked ids 12 and 15 give "12,15,",
			// and the trailing comma is then cut, leaving "12,15". goods_type is "2" for goods and
			// "1" for purchase requests.
			if (listAda instanceof AdaCollectFetchGoods) {
				goods_type = "2";
				final AdaCollectFetchGoods ada = (AdaCollectFetchGoods) listAda;
				for (int i = 0; i < ada.getCount(); i++) {
					JsonFetchGoodsList.Data data = ada.getItem(i);
					if (data.isChecked == true) {
						sb.append(data.id);
						sb.append(",");
					}
				}
			} else if (listAda instanceof AdaCollectFetchWtb) {
				goods_type = "1";
				final AdaCollectFetchWtb ada = (AdaCollectFetchWtb) listAda;
				for (int i = 0; i < ada.getCount(); i++) {
					JsonFetchWtbList.Data data = ada.getItem(i);
					if (data.isChecked == true) {
						sb.append(data.id);
						sb.append(",");
					}
				}
			}

			if (sb.toString().length() == 0) {
				ToastUtil.showText(this, "请您先选择要移除的项目!");
			} else {
				// goods_type stays "-1" when the adapter is neither kind, and then nothing is
				// sent.
				if (!goods_type.equals("-1")) {
					final String ids = sb.deleteCharAt(sb.length() - 1).toString();
					removeListDataForGoodsAndWtb(ids,goods_type); // 选择批量删除收藏的
				} 
			}
		}
	}
	
	/**  
     * 批量删除选中的(供货和求购)  
     */ 
	public void removeListDataForGoodsAndWtb(String goodsID, String goods_type)
	{
		if (!F.isEmpty(goodsID)) {
			showProgress();

			// 批量删除 批量收藏供货信息
			String url = "https://www.app.example/webservice/".concat("batchDeleteCollect.php");
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken",F.getAccessToken(this));


			CustomLog.debug("batchDeleteCollect.php", url);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("goodsID", goodsID);
			params.put("goods_type", goods_type);

			
			Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonResult repData = new JsonResult(response);
							CustomLog.debug("batchDeleteCollect.php", response.toString());
							ToastUtil.showText(ActMineCollection.this, repData.meta.desc);
							if (repData.meta.code == 200) {
								backToEditModel();
								mlist.reload(); // 批量删除供货收藏成功 刷新页面
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMineCollection.this, error.getMessage());
						}
					}, params);

			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1f));
			jsonRequest.setTag(TAG_REQUEST);

			CustomLog.debug("batchDeleteCollect.php".concat("[post]"),"https://www.app.example/webservice/".concat("batchDeleteCollect.php"));
			CustomLog.debug("batchDeleteCollect.php", params.toString()); 

			SingleRequestQueue.getRequestQueue(this).add(jsonRequest);		
		}

	}

	/**  
     * 从列表中移除指定的条目(供货和求购)  
     */ 
	public void removeListData(String id)
	{

		ListAdapter listAda = mlist.getListAdapter();

		if (listAda.getCount() == 0) {
			this.setEmptyMessage();
		} else if (listAda.getCount() <= 5) { // 不足5条的话，直接刷新就好了
			mlist.reload(); // 刷新页面
		} else {

			if (listAda instanceof AdaCollectFetchGoods) {
				final AdaCollectFetchGoods ada = (AdaCollectFetchGoods) listAda;
				for (int i = 0; i < ada.getCount(); i++) {
					JsonFetchGoodsList.Data data = ada.getItem(i);
					if (data.id.equalsIgnoreCase(id)) { // 取消供货收藏
						ada.remove(data);
						return; 
					}
				}
			} else if (listAda instanceof AdaCollectFetchWtb) {
				final AdaCollectFetchWtb ada = (AdaCollectFetchWtb) listAda;
				for (int i = 0; i < ada.getCount(); i++) {
					JsonFetchWtbList.Data data = ada.getItem(i);
					if (data.id.equalsIgnoreCase(id)) { // 取消求购收藏
						ada.remove(data);
						return; 
					}
				}
			}
		}
	}

	/**  
	 * 统计列表中选中的条数，并更新选择提示和删除按钮  
	 */ 
	public int getListCheckedNum()
	{
		int checkNum = 0;
		ListAdapter listAda = mlist.getListAdapter();
		if (listAda instanceof AdaCollectFetchGoods) {
			final AdaCollectFetchGoods ada = (AdaCollectFetchGoods) listAda;
			for (int i = 0; i < ada.getCount(); i++) {
				JsonFetchGoodsList.Data data = ada.getItem(i);
				if (data.isChecked == true)
					checkNum ++;
			}
		} else if (listAda instanceof AdaCollectFetchWtb) {
			final AdaCollectFetchWtb ada = (AdaCollectFetchWtb) listAda;
			for (int i = 0; i < ada.getCount(); i++) {
				JsonFetchWtbList.Data data = ada.getItem(i);
				if (data.isChecked == true)
					checkNum ++;
			}
		}

		tv_mine_collection_select.setText(Html.fromHtml(String.format("<font color=\"" +
				"#999999\">已选择</font><font color=\"" +
				"#ff9900\">%s</font><font color=\"" +
				"#999999\">条供货信息</font>", checkNum)));
		
		// The button is disabled and grey at zero checked rows. Otherwise it is clickable and
		// orange.
		if (checkNum == 0) {
			btn_mine_collection_select.setClickable(false);
			GradientDrawable myGrad = (GradientDrawable) btn_mine_collection_select.getBackground();
	        myGrad.setColor(Color.parseColor("#999999"));
		} else {
			btn_mine_collection_select.setClickable(true);
			GradientDrawable myGrad = (GradientDrawable) btn_mine_collection_select.getBackground();
	        myGrad.setColor(Color.parseColor("#ff9900"));
		}
		return checkNum;
	}

	/**  
     * 设置checkbox选中状态  
     */ 
	public void isShowCheckBox(boolean flag)
	{
		ListAdapter listAda = mlist.getListAdapter();
		if (listAda instanceof AdaCollectFetchGoods) {
			final AdaCollectFetchGoods ada = (AdaCollectFetchGoods) listAda;
			for (int i = 0; i < ada.getCount(); i++) {
				JsonFetchGoodsList.Data data = ada.getItem(i);
				data.isChecked = flag;
			}
			ada.notifyDataSetChanged();
		} else if (listAda instanceof AdaCollectFetchWtb) {
			final AdaCollectFetchWtb ada = (AdaCollectFetchWtb) listAda;
			for (int i = 0; i < ada.getCount(); i++) {
				JsonFetchWtbList.Data data = ada.getItem(i);
				data.isChecked = flag;
			}
			ada.notifyDataSetChanged();
		}
	}
	
	@OnCompoundButtonCheckedChange(R.id.ckb_ischeck)
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Select-all first marks every row, then recounts so the hint and the button follow.
		isShowCheckBox(isChecked);
		getListCheckedNum();		
	}

	public void setEmptyMessage() {
		// Paging ends before the adapter is swapped, so the list requests no further pages.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(ActMineCollection.this,R.drawable.empty_ada_image2x,"暂无相关信息！"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmation dialog appears only on RESULT_OK for these two request codes. Any other
		// request code is ignored.
		switch (requestCode) {
		case Common.RESQUEST_CODE_BUY_CONFIRM_PRICE:
			if (resultCode == RESULT_OK) {// 展示报价
				DialogManager.getToastShowDialog(ActMineCollection.this,F.getToastShowDialogMsg("报价成功"),null).show();
			}
			break;
		case Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS:
			if (resultCode == RESULT_OK) {// 经销商申请
				DialogManager.getToastShowDialog(ActMineCollection.this,F.getToastShowDialogMsg("申请已提交"),null).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flags are static and shared by every adapter instance. Resetting them here means the
		// next list starts outside edit mode.
		AdaCollectFetchGoods.isShowCheckbox = false;
		AdaCollectFetchWtb.isShowCheckbox = false;

		if (mCollectBroadcastReceiver != null) {
			unregisterReceiver(mCollectBroadcastReceiver);
		}
	}

}
