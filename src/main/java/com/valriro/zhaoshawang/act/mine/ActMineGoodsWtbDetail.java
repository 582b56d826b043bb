/*
 * Shows the detail of one of the user's purchase requests. It loads the request from the server by
 * id and lays the screen out according to the request's status code. onCreate reads status and
 * wtbID from the launching Intent and, when an id is present, calls dataLoadFromNet, which queues
 * an encrypted GET on the shared Volley queue. The success callback replaces status with the
 * server's value, lets initView hide or show sections for that status, and then fills the fields.
 * Statuses "1"/"2" and "6" list the quoting companies, "3" builds an editable certificate grid and
 * "4" a read-only one. Photos returned to onActivityResult go into the editable grid, so that grid
 * must already exist.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAccepte;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAccepteEdit;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.ImageBean;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonWtbDetail;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我求购的商品详情
 */
public class ActMineGoodsWtbDetail extends BaseActivity{
	{ TAG_REQUEST = "ActMineGoodsWtbDetail"; }
	
	/** 详情参数
	 * 求购id*/
	private String wtbID;
	/**报价状态*/
	private String status="0";
	/**详情信息*/
	private JsonFetchCommonWtbDetail mJsonFetchMyWtbDetail;
	
	/**标题*/
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	/**商品名称和规格*/
	@ViewInject(R.id.tv_mine_name)
	private TextView tv_mine_name;
	/**求购量*/
	@ViewInject(R.id.tv_mine_purpose)
	private TextView tv_mine_purpose;
	/**到货地*/
	@ViewInject(R.id.tv_mine_address)
	private TextView tv_mine_address;
	
	/**成交价*/
	@ViewInject(R.id.tv_mine_final_price)
	private TextView tv_mine_final_price;
	/**成交重量*/
	@ViewInject(R.id.tv_mine_final_weight)
	private TextView tv_mine_final_weight;
	
	/**求购单编号*/
	@ViewInject(R.id.tv_mine_goods_delegate_sn)
	private TextView tv_mine_goods_delegate_sn;
	/**求购单编号标题*/
	@ViewInject(R.id.tv_mine_goods_delegate_sn_title)
	private TextView tv_mine_goods_delegate_sn_title;
	/**选中报价公司*/
	@ViewInject(R.id.tv_mine_company)
	private TextView tv_mine_company;
	/**拿货报价公司*/
	@ViewInject(R.id.tv_mine_company_price)
	private TextView tv_mine_company_price;
	/**拿货公司*/
	@ViewInject(R.id.tv_mine_company_title)
	private TextView tv_mine_company_title;
	/**交易员*/
	@ViewInject(R.id.tv_mine_trader)
	private TextView tv_mine_trader;
	/**时间*/
	@ViewInject(R.id.tv_mine_time)
	private TextView tv_mine_time;
	/**取消原因*/
	@ViewInject(R.id.tv_mine_reason)
	private TextView tv_mine_reason;

	/**商品信息*/
	@ViewInject(R.id.ll_mine_goods_prices)
	private LinearLayout ll_mine_goods_prices;
	
	/**报价公司*/
	@ViewInject(R.id.ll_mine_offerCompany)
	private LinearLayout ll_mine_offerCompany;
	
	/**报价公司*/
	@ViewInject(R.id.ll_mine_offerCompany_add)
	private LinearLayout ll_mine_offerCompany_add;
	/**报价公司*/
	@ViewInject(R.id.tv_mine_offerCompany_title)
	private TextView tv_mine_offerCompany_title;
	/** 报价时间*/
	@ViewInject(R.id.ll_mine_time)
	private LinearLayout ll_mine_time;
	/** 取消原因*/
	@ViewInject(R.id.ll_mine_reason)
	private LinearLayout ll_mine_reason;
	/** 拿货根数/拿货公司/拿货价*/
	@ViewInject(R.id.ll_mine_company_price)
	private LinearLayout ll_mine_company_price;
	/** 供应商的title*/
	@ViewInject(R.id.ll_mine_company_title)
	private LinearLayout ll_mine_company_title;
	/**交易完成*/
	@ViewInject(R.id.ll_mine_deal)
	private LinearLayout ll_mine_deal;
	
	/**交易凭证*/
	@ViewInject(R.id.mgv_mine_attr)
	private MyGridView mgv_mine_attr;
	
	/**交易凭证 上传*/
	@ViewInject(R.id.ll_mine_deal_update)
	private LinearLayout ll_mine_deal_update;
	/**交易凭证 上传*/
	@ViewInject(R.id.mgv_mine_cerify_update)
	private MyGridView mgv_mine_cerify_update;
	/**交易凭证 编辑*/
	@ViewInject(R.id.tv_gridview_edit_delete)
	private TextView tv_gridview_edit_delete;
	
	/**
	 * Set in onCreate; addOfferCompanyView uses it to inflate one row per quoting company.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Adapter of the editable certificate grid. It stays null until updatePhotoGridView runs for
	 * status "3", and both the edit button and onActivityResult do nothing while it is null.
	 */
	private AdaGridViewGoodsAccepteEdit mAdaGridViewGoodsAccepteEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView and setFeatureInt after it for
		// the custom title layout to apply. ViewUtils.inject runs after both so the injected
		// fields, including title in the custom bar, find their views.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_wtb_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("正在报价");
		layoutInflater=LayoutInflater.from(this);
		
		// Both sections start hidden so nothing shows before the response arrives. The success
		// callback reveals the goods block, and addOfferCompanyView reveals the company block.
		ll_mine_goods_prices.setVisibility(View.GONE);
		ll_mine_offerCompany.setVisibility(View.GONE);
		
		// The Intent's status is only sent with the request, because the response replaces it
		// before initView runs. If wtbID is empty, no request is made and both sections stay
		// hidden.
		status=getIntent().getStringExtra("status");
		wtbID=getIntent().getStringExtra("wtbID");
		//有wtbID时才从服务器加载详情
		if(!F.isEmpty(wtbID)){
			// The certificate upload area stays hidden unless initView shows it for status "3".
			ll_mine_deal_update.setVisibility(View.GONE);
			// Exceptions thrown while building or queuing the request are only printed, and the
			// activity stays open.
			try {
				dataLoadFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}//oncreate
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "采购信息详情";
	}

	/**
	 * Adjusts section visibility for the current status and reports whether the caller should go
	 * on to fill the fields. It returns false only for an empty status, after showing a toast.
	 * "0", "-1" and unknown codes leave the layout as it is but still return true. It touches
	 * injected views, so it must run after ViewUtils.inject.
	 */
	public boolean initView() {
		boolean isValid=false;
		if(F.isEmpty(status)){
			ToastUtil.showText(this, "服务器的status为空！");
		}else{
			if(status.equals("0")||status.equals("-1")){
				isValid=true;
			}else if (status.equals("1")||status.equals("2")) {//	正在报价
				title.setText("正在报价");
				ll_mine_company_title.setVisibility(View.GONE);
				ll_mine_company_price.setVisibility(View.GONE);
				ll_mine_reason.setVisibility(View.GONE);
				ll_mine_deal.setVisibility(View.GONE);
				ll_mine_time.setVisibility(View.GONE);
				ll_mine_deal_update.setVisibility(View.GONE);
				
				isValid=true;
			}else if(status.equals("3")){//	正在交易
				title.setText("正在交易");
				ll_mine_reason.setVisibility(View.GONE);
				ll_mine_deal.setVisibility(View.GONE);
				ll_mine_offerCompany.setVisibility(View.GONE);//报价公司
				ll_mine_deal_update.setVisibility(View.VISIBLE);//交易凭证
				isValid=true;
			}else if(status.equals("4")){//	    交易完成
				title.setText("交易完成");
				ll_mine_company_price.setVisibility(View.GONE);//拿货价
				ll_mine_deal.setVisibility(View.GONE);//交易完成
				ll_mine_deal_update.setVisibility(View.GONE);//交易凭证
				ll_mine_offerCompany.setVisibility(View.GONE);//报价公司
				ll_mine_reason.setVisibility(View.GONE);//取消原因
				
				ll_mine_deal.setVisibility(View.VISIBLE);
				isValid=true;
			}else if(status.equals("6")){
				// For "6" the reason and time rows stay visible, while the supplier rows are
				// hidden.
				title.setText("交易取消");//交易取消
				ll_mine_company_title.setVisibility(View.GONE);//拿货公司
				ll_mine_company_price.setVisibility(View.GONE);//拿货价
				ll_mine_deal.setVisibility(View.GONE);
				ll_mine_deal_update.setVisibility(View.GONE);//交易凭证
			
				isValid=true;
			}else {
				//其他状态不调整界面
				isValid=true;
			}
		}
		return isValid;
	}
	/**
	 * A single handler serves three views, wired by xUtils through the annotation.
	 */
	@OnClick(value = { R.id.rl_mine_goods_info,
			R.id.btn_custom_title_back,R.id.tv_gridview_edit_delete})
	public void mTitleClick(View v) {
		switch (v.getId()) {
		/**前往商品信息*/
		case R.id.rl_mine_goods_info:
			// Navigation works only after a successful load has stored the detail with a non-empty
			// id. The id goes to the next screen under the extra key "WtbID".
			if(mJsonFetchMyWtbDetail!=null&&!F.isEmpty(mJsonFetchMyWtbDetail.id)){
				Intent mIntent=new Intent(ActMineGoodsWtbDetail.this,ActPurchaseDetail.class);
				mIntent.putExtra("WtbID", mJsonFetchMyWtbDetail.id);
				startActivity(mIntent);
			}
			break;
		case R.id.tv_gridview_edit_delete:
			if(mAdaGridViewGoodsAccepteEdit!=null){
				// Toggles delete mode on the editable grid. With a count of 1, for example right
				// after updatePhotoGridView with no certificates, when its list holds only the
				// ImageBean(true) entry, delete mode is forced off and the label reset without
				// refreshing the grid. Otherwise the button's selected state records the mode:
				// selected means delete marks are shown and the label reads "取消".
				if (mAdaGridViewGoodsAccepteEdit!=null&&mAdaGridViewGoodsAccepteEdit.getCount()==1) {
					tv_gridview_edit_delete.setSelected(false);
					tv_gridview_edit_delete.setText("编辑");
					mAdaGridViewGoodsAccepteEdit.isShowDel=false;
				}else {
					if (tv_gridview_edit_delete.isSelected()) {
						tv_gridview_edit_delete.setSelected(false);
						tv_gridview_edit_delete.setText("编辑");
						if(mAdaGridViewGoodsAccepteEdit!=null){
							mAdaGridViewGoodsAccepteEdit.isShowDel=false;
							mAdaGridViewGoodsAccepteEdit.notifyDataSetChanged();
						}
					}else {
						tv_gridview_edit_delete.setSelected(true);
						tv_gridview_edit_delete.setText("取消");
						if(mAdaGridViewGoodsAccepteEdit!=null){
							mAdaGridViewGoodsAccepteEdit.isShowDel=true;
							mAdaGridViewGoodsAccepteEdit.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		case R.id.btn_custom_title_back:
			// 左上角返回按钮
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 从服务器获取信息
	 */
	public void dataLoadFromNet() throws Exception {
		// Both the success and the error callback stop this progress indicator.
		showProgress();
		// 组织数据
		String method = "fetchMyWtbDetail.php";
		// The plain query, for example "userID=7&status=3&wtbID=12" with illustrative values, is
		// encrypted with the access token and sent as data. userID and accessToken are also sent
		// unencrypted as separate parameters.
		String undes = String.format("userID=%s&status=%s&wtbID=%s",
				F.getUserID(this),F.getString(status,"0"),F.getString(wtbID));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		// 组织请求参数
		CustomLog.debug(method, undes);
		// appendQueryParameter percent-encodes each value, so the encrypted text can carry
		// characters that are not valid in a URL.
		Uri.Builder builder = Uri.parse(
				"https://www.service.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, builder.toString());
		//开始请求
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						// Any response is parsed first, but only meta.code 200 goes further. Other
						// codes end after stopProgress, with no message to the user.
						JsonFetchCommonWtbDetail repData=new JsonFetchCommonWtbDetail(response);
						CustomLog.debug("dataLoadFromNet", response.toString());
						if (repData.meta.code==200) {
							// The server's status, turned into a string by concatenating it with
							// "", drives initView and the branches below.
							status=repData.status+"";
							// Fields are filled only when initView returns true. The detail stored
							// here is what the goods-info click needs.
							if (initView()) {
								ll_mine_goods_prices.setVisibility(View.VISIBLE);
								mJsonFetchMyWtbDetail=repData;
								tv_mine_name.setText(String.format("%s  %s  %s", F.getString(repData.name),F.getString(repData.craft),F.getString(repData.branch)));
								tv_mine_purpose.setText(String.format("求购量  %s", F.getString(repData.weight)));
								tv_mine_address.setText(String.format("到货地  %s", F.getString(repData.arrivalPlace)));//到货地
								if (status.equals("2")||status.equals("1")) {//	正在报价
									tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));//求购编号
									tv_mine_trader.setText(String.format("%s  %s", F.getString(repData.traderName),F.getString(repData.traderMobile)));//交易员
									// Each call appends new rows to ll_mine_offerCompany_add and
									// does not remove earlier ones.
									addOfferCompanyView(repData.offerCompanys);//报价公司
								}else if(status.equals("3")){//	正在交易
									tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));
									tv_mine_trader.setText(String.format("%s  %s", F.getString(repData.traderName),F.getString(repData.traderMobile)));
									tv_mine_company.setText(repData.finalCompany);//供应商
									tv_mine_company_price.setText(repData.finalCompanyPrice);//根数，单价
									
									tv_mine_time.setText(repData.createTime);
									//交易凭证
									List<ImageBean> lists=new ArrayList<ImageBean>();
									for (JsonFetchCommonWtbDetail.TradingCertificate trade : repData.tradingCertificates) {
										lists.add(new ImageBean(trade.imgURL, trade.remark));
									}
									
									updatePhotoGridView(lists);
								}else if (status.equals("4")) {//	    交易完成
									tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));//求购编号
									tv_mine_company.setText(repData.finalCompany);
									tv_mine_trader.setText(String.format("%s  %s", F.getString(repData.traderName),F.getString(repData.traderMobile)));
									tv_mine_time.setText(F.getString(repData.createdTime));
									//成交价 成交重量
									tv_mine_final_weight.setText(F.getString(repData.finalWeight));
									tv_mine_final_price.setText(F.getString(repData.finalPrice));
									//交易凭证
									List<ImageBean> lists=new ArrayList<ImageBean>();
									for (JsonFetchCommonWtbDetail.TradingCertificate trade : repData.tradingCertificates) {
										lists.add(new ImageBean(trade.imgURL, trade.remark));
									}
									// Read-only grid for a completed deal. A non-null list,
									// possibly empty, is always passed here, so the fallback
									// inside dispossGridViewMsg is not taken on this path.
									dispossGridViewMsg(lists);
								}else if (status.equals("6")) {
									//交易已取消
									tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));
									tv_mine_trader.setText(String.format("%s  %s", F.getString(repData.traderName),F.getString(repData.traderMobile)));
									tv_mine_reason.setText(F.getString(repData.reason));
									tv_mine_time.setText(F.getString(repData.createdTime));
									
									//报价公司
									addOfferCompanyView(repData.offerCompanys);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reached for network failures, for timeouts after the retries, and for
						// responses Volley cannot parse as JSON; the VolleyError message is shown
						// as a toast.
						stopProgress();
						ToastUtil.showText(ActMineGoodsWtbDetail.this,
								error.getMessage());
					}
				});
		// The first attempt times out after 5000 ms, and later attempts follow Volley's default
		// retry count and backoff multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets the queue cancel every request carrying TAG_REQUEST in one call.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	/**
	 * 设置跑货/现货图标
	 * @param b
	 * @param tv
	 */
	public void setPaohuo(boolean b, TextView tv) {
		// setCompoundDrawables draws with the bounds exactly as given, so each branch sets the
		// bounds to the drawable's minimum size first. The flag picks which of the two left-side
		// icons is shown.
		if (b) {// 跑货
			Drawable drawable = getResources().getDrawable(R.drawable.pao2x);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(
					0,
					0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv.setCompoundDrawables(
					drawable,
					null,
					null,
					null);
		} else {// 现货
			Drawable drawable = getResources().getDrawable(R.drawable.xian2x);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(
					0,
					0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv.setCompoundDrawables(
					drawable,
					null,
					null,
					null);
		}
	}
	/**
	 * 显示交易凭证的gridview
	 * lists为null时 使用调试用的示例图片
	 */
	public void dispossGridViewMsg(List<ImageBean> lists){
		if (lists==null) {
			lists=new ArrayList<ImageBean>();
			lists.add(new ImageBean("http://img.izhuti.cn/public/picture/20140506012/1381542263200.jpg","1"));
			lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/ef5521c3-c46f-4e50-b314-699c2c7b143b","2"));
			lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/524b2002-a9b8-4144-b5b9-76514dbdf8ad","3"));
			lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/ae5412a4-a984-4828-867d-5c2eaf27a175","4"));
		}
		// The urls are collected in list order, so a grid position maps to the same index in the
		// image browser.
		final ArrayList<String> arrs=new ArrayList<String>();
		for (ImageBean mImageBean : lists) {
			arrs.add(mImageBean.url);
		}
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// gridView 边距
		int padding = 50;
		// 每项图片的宽度
		int columnWidth = (screenWidth - PxUtil.dip2pxType(this, padding)) / 4; // 每行四列
		AdaGridViewGoodsAccepte mGoodsAccepte = new AdaGridViewGoodsAccepte(
				ActMineGoodsWtbDetail.this, lists,SingleImageLoader.getImageLoader(ActMineGoodsWtbDetail.this)
				, columnWidth);
		mgv_mine_attr.setAdapter(mGoodsAccepte);
		mgv_mine_attr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter apt = parent.getAdapter();
				if (apt instanceof AdaGridViewGoodsAccepte) {
					AdaGridViewGoodsAccepte mAdapter = (AdaGridViewGoodsAccepte) apt;
				}
				// Opens the image browser at the tapped position with the full url list captured
				// above.
				F.goToImageBrower(ActMineGoodsWtbDetail.this, position,
						arrs);
			}
		});
	}
	/**
	 * 动态加载交易凭证gridView
	 */
	public void updatePhotoGridView(List<ImageBean> adds) {
		// Builds a new list with the certificates first and one ImageBean(true) entry always last,
		// so the editable grid never has fewer than one item. onActivityResult relies on this by
		// inserting before the last index.
		List<ImageBean> lists=new ArrayList<ImageBean>();
		if (adds.size()!=0) {
			lists.addAll(adds);
		}
		lists.add(new ImageBean(true));
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// gridView 边距
		int padding = 50;
		// 每项图片的宽度
		int columnWidth = (screenWidth - PxUtil.dip2pxType(this, padding)) / 4; // 每行四列
		mAdaGridViewGoodsAccepteEdit=new AdaGridViewGoodsAccepteEdit(
				this, lists, columnWidth);
		//交易凭证的
		mAdaGridViewGoodsAccepteEdit.setDetailId(1, wtbID);
		mgv_mine_cerify_update.setAdapter(mAdaGridViewGoodsAccepteEdit);
	}
	
	/**
	 * Reveals the company block. An empty list shows only the title row, with no company rows.
	 * Otherwise one inflated row per company is appended in list order. A null list would throw on
	 * size().
	 */
	public void addOfferCompanyView(ArrayList<JsonFetchCommonWtbDetail.OfferCompany> offerCompanys){
		ll_mine_offerCompany.setVisibility(View.VISIBLE);
		if (offerCompanys.size()==0) {//一个都没报价
			tv_mine_offerCompany_title.setVisibility(View.VISIBLE);
			ll_mine_offerCompany_add.setVisibility(View.GONE);//没有人报价
		}else {
			tv_mine_offerCompany_title.setVisibility(View.GONE);
			ll_mine_offerCompany_add.setVisibility(View.VISIBLE);
			for (JsonFetchCommonWtbDetail.OfferCompany offerCompany : offerCompanys) {
				ViewHolder viewHolder=new ViewHolder();
				View view=layoutInflater.inflate(R.layout.item_mine_goods_offercompany, null);
				ViewUtils.inject(viewHolder, view);
				viewHolder.tv_mine_name.setText(F.getString(offerCompany.companyName));
				viewHolder.tv_mine_description.setText(F.getString(offerCompany.description));
				viewHolder.tv_mine_submitTime.setText(F.getString(offerCompany.submitTime));
				viewHolder.tv_mine_price.setText(F.getString(offerCompany.price));
				
				ll_mine_offerCompany_add.addView(view);
			}
		}
	}
	/**
	 * Holds the four text views of one company row. ViewUtils.inject fills it from each inflated
	 * row, so every row gets its own instance.
	 */
	private class ViewHolder{
		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;
		@ViewInject(R.id.tv_mine_description)
		TextView tv_mine_description;
		@ViewInject(R.id.tv_mine_submitTime)
		TextView tv_mine_submitTime;
		@ViewInject(R.id.tv_mine_price)
		TextView tv_mine_price;
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		// Handles the photo-capture result, which carries the extras "uri" and "url". Cancelled
		// results, results without data and results arriving before the editable grid exists are
		// ignored.
		case Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE:
			/*返回值*/
			if (resultCode == RESULT_OK&&data!=null) {
				Bundle extras = data.getExtras();
				if (null != extras) {
					Uri photoUri = extras.getParcelable("uri");
					String phoUrl=extras.getString("url");
					if (mAdaGridViewGoodsAccepteEdit!=null) {
						ImageBean mImageBean=new ImageBean();
						mImageBean.uri=photoUri;
						mImageBean.url=phoUrl;
						// The photo is inserted just before the last item so the ImageBean(true)
						// entry stays at the end. For example, a count of 3 (two certificates plus
						// the entry) inserts at index 2.
						int allcount=mAdaGridViewGoodsAccepteEdit.getCount();
						if (allcount>=1) {
							mAdaGridViewGoodsAccepteEdit.add(allcount-1, mImageBean);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
