/*
 * Shows one goods listing, loaded by the ID from the launching intent, and lets the user share it,
 * collect or uncollect it, and start a purchase. onCreate hides the detail layout and sends an
 * encrypted GET. A 200 reply is kept in mJsonFetchGoodsDetail and handed to disposeMessage, which
 * fills the views; only for listings flagged is_actuals does it fire three more requests, for
 * measured fields, images and comments. Collecting and buying need a logged-in user: when
 * F.toLoginMust reports that login is still needed, the action is stored in mLoginRequestCode and
 * replayed by LoginBroadcastReceiver when the login broadcast arrives. On destroy, a broadcast
 * reports a listing that ended up uncollected.
 */
package com.valriro.zhaoshawang.act.sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAttribute;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.GoodsAttribute;
import com.valriro.zhaoshawang.http.json.JsonCollectResult;
import com.valriro.zhaoshawang.http.json.JsonFetchActualsComments;
import com.valriro.zhaoshawang.http.json.JsonFetchActualsFields;
import com.valriro.zhaoshawang.http.json.JsonFetchActualsImage;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsDetail;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.CircleImageView;
import com.valriro.zhaoshawang.widget.FlowLayout;
import com.valriro.zhaoshawang.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActFetchGoodsDetail extends BaseActivity
{
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.btn_custom_title_right)
	private TextView titleRightBtn;

	@ViewInject(R.id.btn_custom_title_right_left)
	private TextView titleRightLeft;

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;

	private final int mPageCount = 10;

	private int mPage = 1;

	private boolean isFristTime = true;

	private LayoutInflater inflater;

	private String goodsID;

	@ViewInject(R.id.item_pur_name_logo)
	private TextView item_pur_name_logo;

	@ViewInject(R.id.item_pur_name)
	private TextView item_pur_name;

	@ViewInject(R.id.tv_buy_name_mobile)
	private TextView tv_buy_name_mobile;

	@ViewInject(R.id.tv_buy_name_mobile_two)
	private TextView tv_buy_name_mobile_two;

	@ViewInject(R.id.tv_sell_fetch_amount)
	private TextView tv_sell_fetch_amount;

	@ViewInject(R.id.tv_sell_fetch_amount_all)
	private TextView tv_sell_fetch_amount_all;

	@ViewInject(R.id.tv_sell_fetch_price)
	private TextView tv_sell_fetch_price;

	@ViewInject(R.id.tv_sell_fetch_craft)
	private TextView tv_sell_fetch_craft;

	@ViewInject(R.id.tv_sell_fetch_purpose)
	private TextView tv_sell_fetch_purpose;

	@ViewInject(R.id.tv_sell_fetch_warehouse)
	private TextView tv_sell_fetch_warehouse;

	@ViewInject(R.id.tv_sell_fetch_submit_time)
	private TextView tv_sell_fetch_submit_time;

	@ViewInject(R.id.tv_sell_fetch_person_view)
	private TextView tv_sell_fetch_person_view;

	@ViewInject(R.id.mgv_mine_attr)
	private MyGridView mgv_mine_attr;

	@ViewInject(R.id.rl_sell_detail)
	private RelativeLayout rl_sell_detail;

	@ViewInject(R.id.ll_sell_trader_names)
	private LinearLayout ll_sell_trader_names;

	@ViewInject(R.id.ll_sell_fetch_actuals_fields)
	private LinearLayout ll_sell_fetch_actuals_fields;

	@ViewInject(R.id.ll_sell_fetch_actuals_image)
	private LinearLayout ll_sell_fetch_actuals_image;

	@ViewInject(R.id.ll_sell_fetch_actual_images)
	private LinearLayout ll_sell_fetch_actual_images;

	@ViewInject(R.id.ll_sell_fetch_actuals_comments)
	private LinearLayout ll_sell_fetch_actuals_comments;

	@ViewInject(R.id.ll_mine_other_attr)
	private LinearLayout ll_mine_other_attr;

	@ViewInject(R.id.fl_mine_other_attr_fetch_flow)
	private FlowLayout fl_mine_other_attr_fetch_flow;

	@ViewInject(R.id.tv_sell_tiaoganCV)
	private TextView tv_sell_tiaoganCV;

	@ViewInject(R.id.tv_sell_uster)
	private TextView tv_sell_uster;

	@ViewInject(R.id.tv_sell_AFniandu)
	private TextView tv_sell_AFniandu;

	@ViewInject(R.id.tv_sell_xijie)
	private TextView tv_sell_xijie;

	@ViewInject(R.id.tv_sell_cujie)
	private TextView tv_sell_cujie;

	@ViewInject(R.id.tv_sell_mianjie)
	private TextView tv_sell_mianjie;

	@ViewInject(R.id.tv_sell_qiangli)
	private TextView tv_sell_qiangli;

	@ViewInject(R.id.tv_actuals_comments_number)
	private TextView tv_actuals_comments_number;

	@ViewInject(R.id.ll_actuals_comments_add)
	private LinearLayout ll_actuals_comments_add;

	/**
	 * Pending action to replay after login: 0 means none, otherwise one of the two GOODSDETAIL
	 * request codes from Common, set in mOnClick. The receiver reads it once and resets it to 0,
	 * so a later login broadcast with nothing pending does nothing.
	 */
	private int mLoginRequestCode = 0;

	private LoginBroadcastReceiver mLoginBroadcastReceiver;

	/**
	 * Last successful detail reply, null until the first 200 response, so sharing does nothing
	 * before then. setOtherAttrData reads this field instead of taking a parameter, so it must be
	 * assigned before disposeMessage runs.
	 */
	private JsonFetchGoodsDetail mJsonFetchGoodsDetail;

	/**
	 * Share image picked in beginUmengSocialShare from the listing's paohuo flag.
	 */
	private UMImage image;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // Activity标题变成 可指定的
		setContentView(R.layout.act_sell_fetch_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro_two); // Activity标题变成 可指定的

		inflater = LayoutInflater.from(this);
		// Injection looks up the annotated views in both the content and the title layouts, so it
		// must come after both are set; every ViewInject field is null before this line.
		ViewUtils.inject(ActFetchGoodsDetail.this);

		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.share2x);
		titleRightLeft.setVisibility(View.VISIBLE);
		titleRightLeft
				.setBackgroundResource(R.drawable.selector_fetchwtb_detail_collection_title);
		title.setText("供货详情");

		// goodsID is null when the extra is absent. Every network method checks it with F.isEmpty
		// and returns without a request, which leaves the detail layout hidden.
		goodsID = getIntent().getStringExtra("goodsID");

		try
		{
			// The detail layout stays hidden until a 200 reply arrives, and onDestroy uses this
			// visibility to tell whether any detail was ever shown.
			rl_sell_detail.setVisibility(View.GONE);
			dataLoadDetailFromNet(goodsID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Registered here and unregistered in onDestroy; it acts only when mOnClick has stored a
		// pending request code.
		mLoginBroadcastReceiver = new LoginBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginActionBroadcast");
		registerReceiver(mLoginBroadcastReceiver, filter);
	}

	@Override
	public String getUMengNameForAnalyzePage()
	{
		return "供货详情";
	}

	@OnClick(
	{ R.id.btn_custom_title_back, R.id.btn_custom_title_right,
			R.id.btn_sell_submit, R.id.btn_custom_title_right_left })
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_custom_title_back:
			ActFetchGoodsDetail.this.finish();
			break;
		case R.id.btn_custom_title_right:
			beginUmengSocialShare();
			break;
		case R.id.btn_custom_title_right_left:
			// When F.toLoginMust returns true, the collect is deferred: the request code is
			// remembered, and the receiver later marks the item collected and sends the collect
			// request.
			if (F.toLoginMust(ActFetchGoodsDetail.this, F.getUserID(this)))
			{
				mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_COLLECT;
				return;
			}
			// The selected state mirrors is_collected from the server, so selected means collected
			// and a tap asks to remove it. The state only flips in the collect reply, on code 200.
			if (titleRightLeft.isSelected())
			{
				// 点击删除
				setIsCollectFromNet(false);
			}
			else
			{
				setIsCollectFromNet(true);
			}
			break;

		case R.id.btn_sell_submit:
			// Buying needs a goods ID; without one the tap is ignored before any login check.
			if (F.isEmpty(goodsID))
			{
				return;
			}
			if (F.toLoginMust(ActFetchGoodsDetail.this, F.getUserID(this)))
			{
				mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_BUY;
				return;
			}
			Intent mIntent = new Intent(ActFetchGoodsDetail.this,
					ActConfirmBuy.class);
			mIntent.putExtra("tradeID", goodsID);
			// The confirm screen's result comes back in onActivityResult under this request code,
			// where RESULT_OK shows the submitted dialog.
			startActivityForResult(mIntent, Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS);

			break;
		}
	}

	// 获取详情
	public void dataLoadDetailFromNet(String mGoodsID) throws Exception
	{
		// Without an ID nothing is requested and the progress indicator is never shown.
		if (F.isEmpty(mGoodsID))
		{
			return;
		}
		showProgress();
		// The user and goods IDs are encrypted with the access token into the data parameter;
		// userID is also sent in plain text, together with the token itself, as query parameters.
		String args = String.format("userID=%s&goodsID=%s",
				F.getUserID(ActFetchGoodsDetail.this), mGoodsID);
		DesUtil desutil = new DesUtil();
		String data = desutil.encryptByAccessToken(args,
				F.getAccessToken(ActFetchGoodsDetail.this));

		Uri.Builder builder = Uri
				.parse("https://www.yarnmarket.example/webservice/" + "fetchGoodsDetail.php").buildUpon();
		builder.appendQueryParameter("userID",
				F.getUserID(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("data", data);
		CustomLog.debug("fetchGoodsDetail.php",
				"https://www.yarnmarket.example/webservice/" + "fetchGoodsDetail.php");
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						stopProgress();
						JsonFetchGoodsDetail repData = new JsonFetchGoodsDetail(
								response);
						CustomLog.debug("fetchGoodsDetail.php",
								response.toString());
						// Any other meta code is dropped silently: progress stops, but nothing is
						// stored and the detail layout stays hidden.
						if (repData.meta.code == 200)
						{
							rl_sell_detail.setVisibility(View.VISIBLE);
							mJsonFetchGoodsDetail = repData;
							disposeMessage(mJsonFetchGoodsDetail);
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Network failures and timeouts end here, and the toast shows the text of
						// the Volley error.
						stopProgress();
						ToastUtil.showText(ActFetchGoodsDetail.this,
								error.getMessage());
					}
				});
		// The first attempt waits 5000 ms; one retry follows, and its timeout grows by 5000 × 1.0
		// to 10000 ms. The other requests on this screen use the same policy.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// All requests from this screen carry the same BaseActivity tag, TAG_REQUEST, so they can
		// be handled as one group in the shared queue.
		jsonObjRequest.setTag(TAG_REQUEST);
		// 将请求加入全局队列中
		SingleRequestQueue.getRequestQueue(ActFetchGoodsDetail.this).add(
				jsonObjRequest);
	}

	// 消息处理
	public void disposeMessage(JsonFetchGoodsDetail mJson)
	{
		// An ispaohuo of exactly 1 picks the pao2x icon; every other value, 0 included, picks
		// xian2x.
		if (mJson.ispaohuo == 1)
		{
			setPaohuo(true, item_pur_name_logo);
		}
		else
		{
			setPaohuo(false, item_pur_name_logo);
		}
		// Joins parent name, name, craft and branch, for example A, B, C and D give "A-B C D". The
		// title bar then switches from the fixed caption to the goods name.
		item_pur_name.setText(String.format("%s-%s %s %s", mJson.parentName,
				mJson.name, mJson.craft, mJson.branch));
		title.setText(mJson.name);
		tv_sell_fetch_amount.setText(mJson.amount);
		tv_sell_fetch_amount_all.setText(mJson.amount);
		tv_sell_fetch_price.setText(String.format("%s", mJson.price));
		tv_sell_fetch_craft.setText(String.format("工艺：%s", mJson.craft));
		tv_sell_fetch_purpose.setText(String.format("用途：%s", mJson.purpose));
		tv_sell_fetch_warehouse.setText(mJson.warehouse);
		tv_sell_fetch_submit_time.setText(mJson.submit_time);
		tv_sell_fetch_person_view.setText(String.format("查看 %s次",
				mJson.view_num));
		// An is_actuals of 1 swaps the trader-name block for the three measured sections and loads
		// them. Any other value hides those sections and sends no extra request.
		if (mJson.is_actuals == 1 && tv_sell_fetch_person_view != null)
		{
			setActual(true, tv_sell_fetch_person_view);
			ll_sell_trader_names.setVisibility(View.GONE);
			ll_sell_fetch_actuals_fields.setVisibility(View.VISIBLE);
			ll_sell_fetch_actuals_image.setVisibility(View.VISIBLE);
			ll_sell_fetch_actuals_comments.setVisibility(View.VISIBLE);

			// The three requests go onto the shared queue one after another and fill separate
			// views, so their replies may arrive in any order. An exception while building one of
			// them, for example in encryption, skips the ones after it.
			try
			{
				fetchActualsFieldsFromNet();
				fetchActualsImageFromNet();
				fetchActualsCommentsFromNet();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			setActual(false, tv_sell_fetch_person_view);
			ll_sell_trader_names.setVisibility(View.VISIBLE);
			ll_sell_fetch_actuals_fields.setVisibility(View.GONE);
			ll_sell_fetch_actuals_image.setVisibility(View.GONE);
			ll_sell_fetch_actuals_comments.setVisibility(View.GONE);
		}

		tv_buy_name_mobile.setText(mJson.company_linkman);
		tv_buy_name_mobile_two.setText(mJson.company_name);

		// Only 0 counts as not collected; any other value selects the collect button.
		if (mJson.is_collected == 0)
		{
			titleRightLeft.setSelected(false);
		}
		else
		{
			titleRightLeft.setSelected(true);
		}
		List<GoodsAttribute> attrs = getDetailAttr(mJson);

		// getDetailAttr returns null instead of an empty list when no attribute has a value, and
		// the grid is then hidden.
		if (attrs == null)
		{
			mgv_mine_attr.setVisibility(View.GONE);
		}
		else
		{
			mgv_mine_attr.setAdapter(new AdaGridViewGoodsAttribute(this, attrs));
		}
		setOtherAttrData();
	}

	// 设置跑货
	public void setPaohuo(boolean mpaohuo, TextView tv)
	{
		if (mpaohuo)
		{
			Drawable nav_up = getResources().getDrawable(R.drawable.pao2x);
			// / 这一步必须要做,否则不会显示.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());

			// The icon goes to the left of the text, and passing null for the other three slots
			// removes any drawables that were there.
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
		else
		{
			Drawable nav_up = getResources().getDrawable(R.drawable.xian2x);
			// / 这一步必须要做,否则不会显示.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
	}

	// 设置实做
	public void setActual(boolean mactual, TextView tv)
	{
		if (mactual)
		{
			Drawable nav_up = getResources().getDrawable(
					R.drawable.detail_icon_approve);
			// / 这一步必须要做,否则不会显示.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
		else
		{
			// Listings that are not measured get all compound drawables cleared, which removes an
			// approve icon left by an earlier call.
			tv.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Sends a POST with type 1 to collect or 0 to uncollect. miscollect is final because the
	 * response listener reads it, setting the button state only after the server confirms with
	 * code 200.
	 */
	public void setIsCollectFromNet(final boolean miscollect)
	{
		if (F.isEmpty(goodsID))
		{
			return;
		}

		showProgress();

		// Unlike the GET requests, nothing here is encrypted: userID and accessToken go in the
		// query string, and userID, goodsID and type go in the params map passed to
		// NormalPostRequest.
		Uri.Builder builder = Uri.parse(
				"https://www.yarnmarket.example/webservice/" + "collectGoods.php").buildUpon();
		builder.appendQueryParameter("userID",
				F.getUserID(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActFetchGoodsDetail.this));
		CustomLog.debug("collectGoods.php",
				"https://www.yarnmarket.example/webservice/" + "collectGoods.php");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(ActFetchGoodsDetail.this));
		params.put("goodsID", goodsID);
		if (miscollect)
		{
			params.put("type", "1");
		}
		else
		{
			params.put("type", "0");
		}

		Request<JSONObject> jsonRequest = new NormalPostRequest(
				builder.toString(), new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						stopProgress();
						JsonCollectResult repData = new JsonCollectResult(
								response);
						CustomLog.debug("collectGoods.php", response.toString());
						// The server's desc text is shown for every reply, success or not, before
						// the code is checked.
						ToastUtil.showText(ActFetchGoodsDetail.this,
								repData.meta.desc);
						if (repData.meta.code == 200)
						{
							titleRightLeft.setSelected(miscollect);
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						stopProgress();
						ToastUtil.showText(ActFetchGoodsDetail.this,
								error.getMessage());
					}
				}, params);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug("collectGoods.php" + "[post]", "https://www.yarnmarket.example/webservice/"
				+ "collectGoods.php");
		CustomLog.debug("collectGoods.php", params.toString());
		// 将请求加入全局队列中
		SingleRequestQueue.getRequestQueue(ActFetchGoodsDetail.this).add(
				jsonRequest);

	}

	// 设置实做图片
	public void setActualImages(JsonFetchActualsImage repData)
	{
		ImageLoader imageLoader = SingleImageLoader
				.getImageLoader(ActFetchGoodsDetail.this);
		// Old thumbnails are removed first, so a repeated reply replaces the strip instead of
		// adding to it.
		ll_sell_fetch_actual_images.removeAllViews();
		// imgUrls is final and shared by every click listener, so each thumbnail opens the image
		// browser over the whole list.
		final ArrayList<String> imgUrls = new ArrayList<String>();
		for (JsonFetchActualsImage.Data data : repData.datas)
		{
			imgUrls.add(data.imgURL);
		}

		for (int i = 0; i < imgUrls.size(); i++)
		{
			String url = imgUrls.get(i);
			NetworkImageView nImgView = new NetworkImageView(this);
			// Each thumbnail is 90 dp wide, fills the strip's height and has a 10 dp gap on its
			// right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					PxUtil.dip2px(ActFetchGoodsDetail.this, 90.0f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.rightMargin = PxUtil.dip2px(ActFetchGoodsDetail.this,
					10.0f);
			nImgView.setLayoutParams(layoutParams);
			nImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			nImgView.setBackgroundResource(R.drawable.image_load2x);
			// The index is stored as a string tag and parsed back on click; for the third image
			// the tag is "2", so the browser opens at position 2 of imgUrls.
			nImgView.setTag(i + "");
			nImgView.setImageUrl(url, imageLoader);
			nImgView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					F.goToImageBrower(ActFetchGoodsDetail.this,
							Integer.parseInt(v.getTag().toString()), imgUrls);
				}
			});
			ll_sell_fetch_actual_images.addView(nImgView);
		}
	}

	// 获取实做评论
	public void fetchActualsCommentsFromNet() throws Exception
	{
		if (F.isEmpty(goodsID))
		{
			return;
		}
		// mPage stays 1 throughout this class, so only the first page of comments is ever
		// requested.
		String args = String.format("userID=%s&tradesID=%s&page=%s",
				F.getUserID(ActFetchGoodsDetail.this), goodsID, mPage);
		DesUtil desutil = new DesUtil();
		String data = desutil.encryptByAccessToken(args,
				F.getAccessToken(ActFetchGoodsDetail.this));

		Uri.Builder builder = Uri.parse(
				"https://www.yarnmarket.example/webservice/" + "fetchActualsComments.php").buildUpon();
		builder.appendQueryParameter("userID",
				F.getUserID(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("data", data);
		CustomLog.debug("fetchActualsComments.php",
				"https://www.yarnmarket.example/webservice/" + "fetchActualsComments.php");
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						stopProgress();
						JsonFetchActualsComments repData = new JsonFetchActualsComments(
								response);
						CustomLog.debug("fetchActualsComments.php",
								response.toString());
						if (repData.meta.code == 200)
						{
							// The count is datas.size() of this single reply; for example, three
							// comments give 交易员评价(3).
							tv_actuals_comments_number.setText(String.format(
									"交易员评价(%s)", repData.datas.size()));
							setActualComments(repData);
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						stopProgress();
						ToastUtil.showText(ActFetchGoodsDetail.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		// 将请求加入全局队列中
		SingleRequestQueue.getRequestQueue(ActFetchGoodsDetail.this).add(
				jsonObjRequest);
	}

	// 设置实做评论
	public void setActualComments(JsonFetchActualsComments comment)
	{
		ImageLoader mImageLoader = SingleImageLoader
				.getImageLoader(ActFetchGoodsDetail.this);
		// Rows are added without clearing ll_actuals_comments_add, unlike the image strip, and
		// each comment row is followed by a divider row.
		for (JsonFetchActualsComments.Data data : comment.datas)
		{
			View view = inflater.inflate(
					R.layout.item_sell_fetch_actual_comments, null);
			CommentViewHolder cvh = new CommentViewHolder();
			// Injection binds the row's views into the holder and wires the row's rl_layout click
			// to monclick. The holder is then kept as the row's tag, so it stays reachable for as
			// long as the row does.
			ViewUtils.inject(cvh, view);
			cvh.mobile = data.mobile;
			cvh.trader_name.setText(data.trader_name);
			cvh.time.setText(data.time);
			cvh.comment.setText(data.comment);
			// image_22x is shown while the avatar loads and also when loading fails.
			ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(
					cvh.avatar, R.drawable.image_22x, R.drawable.image_22x);
			mImageLoader.get(data.avatar, mImageListener);
			view.setTag(cvh);
			ll_actuals_comments_add.addView(view);
			ll_actuals_comments_add.addView(inflater.inflate(
					R.layout.item_actual_comment_line, null));
		}
	}

	// 获取实做图片
	public void fetchActualsImageFromNet() throws Exception
	{
		// Called only from disposeMessage for is_actuals listings; a 200 reply rebuilds the
		// thumbnail strip.
		if (F.isEmpty(goodsID))
		{
			return;
		}
		// The image and field requests send the goods ID as tradesID without a page number; only
		// the comments request adds page.
		String args = String.format("userID=%s&tradesID=%s",
				F.getUserID(ActFetchGoodsDetail.this), goodsID);
		DesUtil desutil = new DesUtil();
		String data = desutil.encryptByAccessToken(args,
				F.getAccessToken(ActFetchGoodsDetail.this));

		Uri.Builder builder = Uri.parse(
				"https://www.yarnmarket.example/webservice/" + "fetchActualsImage.php").buildUpon();
		builder.appendQueryParameter("userID",
				F.getUserID(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("data", data);
		CustomLog.debug("fetchActualsImage.php",
				"https://www.yarnmarket.example/webservice/" + "fetchActualsImage.php");
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						stopProgress();
						JsonFetchActualsImage repData = new JsonFetchActualsImage(
								response);
						CustomLog.debug("fetchActualsImage.php",
								response.toString());
						if (repData.meta.code == 200)
						{
							setActualImages(repData);
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						stopProgress();
						ToastUtil.showText(ActFetchGoodsDetail.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		// 将请求加入全局队列中
		SingleRequestQueue.getRequestQueue(ActFetchGoodsDetail.this).add(
				jsonObjRequest);
	}

	// 获取实做tiaoganCV指标
	public void fetchActualsFieldsFromNet() throws Exception
	{
		// Loads the measured quality values for the actuals section; called only from
		// disposeMessage for is_actuals listings.
		if (F.isEmpty(goodsID))
		{
			return;
		}
		String args = String.format("userID=%s&tradesID=%s",
				F.getUserID(ActFetchGoodsDetail.this), goodsID);
		DesUtil desutil = new DesUtil();
		String data = desutil.encryptByAccessToken(args,
				F.getAccessToken(ActFetchGoodsDetail.this));

		Uri.Builder builder = Uri.parse(
				"https://www.yarnmarket.example/webservice/" + "fetchActualsFields.php").buildUpon();
		builder.appendQueryParameter("userID",
				F.getUserID(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActFetchGoodsDetail.this));
		builder.appendQueryParameter("data", data);
		CustomLog.debug("fetchActualsFields.php",
				"https://www.yarnmarket.example/webservice/" + "fetchActualsFields.php");
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						stopProgress();
						JsonFetchActualsFields repData = new JsonFetchActualsFields(
								response);
						CustomLog.debug("fetchActualsFields.php",
								response.toString());
						if (repData.meta.code == 200)
						{
							// Each measured value is shown as the raw string from the reply, with
							// no formatting or unit added.
							tv_sell_tiaoganCV.setText(repData.tiaoganCV);
							tv_sell_uster.setText(repData.uster);
							tv_sell_AFniandu.setText(repData.AFniandu);
							tv_sell_xijie.setText(repData.xijie);
							tv_sell_cujie.setText(repData.cujie);
							tv_sell_mianjie.setText(repData.mianjie);
							tv_sell_qiangli.setText(repData.qiangli);
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						stopProgress();
						ToastUtil.showText(ActFetchGoodsDetail.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		// 将请求加入全局队列中
		SingleRequestQueue.getRequestQueue(ActFetchGoodsDetail.this).add(
				jsonObjRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the share SDK first, so results from the share flow reach it, even
		// though the switch below only handles the purchase confirmation.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS:
			if (resultCode == RESULT_OK)
			{
				DialogManager.getToastShowDialog(ActFetchGoodsDetail.this,
						F.getToastShowDialogMsg("申请已提交"), null).show();
			}
			break;
		}
	}

	// 设置其他指标数据
	public void setOtherAttrData()
	{
		// Chips are added to the flow layout without clearing it first, so each call adds one more
		// set.
		List<GoodsAttribute> attrsOther = getDetailOtherAttr(mJsonFetchGoodsDetail);

		if (attrsOther != null)
		{
			ll_mine_other_attr.setVisibility(View.VISIBLE);

			List<String> names = new ArrayList<String>();
			for (GoodsAttribute item : attrsOther)
			{
				// Each chip's text is key followed directly by name, with no separator between
				// them.
				names.add(item.key.concat(item.name));
			}

			// One LayoutParams object is shared by all chips, so every chip gets the same 8 dp
			// right margin and 10 dp top margin.
			FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			// 设置边距
			btpParams.rightMargin = PxUtil
					.dip2px(ActFetchGoodsDetail.this, 8.0f);
			btpParams.topMargin = PxUtil.dip2px(ActFetchGoodsDetail.this, 10.0f);
			ColorStateList csl = getResources()
					.getColorStateList(R.color.color_666666_r);
			fl_mine_other_attr_fetch_flow.setGravity(Gravity.LEFT);
			for (int i = 0; i < names.size(); i++)
			{

				TextView textview = new TextView(ActFetchGoodsDetail.this);
				textview.setText(names.get(i));
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				textview.setTextColor(csl);
				textview.setGravity(Gravity.CENTER);
				textview.setBackgroundResource(R.drawable.common_shape_button_oval_bg);
				// mutate gives this view its own copy of the drawable state, so setting the fill
				// colour on one chip does not recolour the other chips built from the same
				// resource.
				GradientDrawable myGrad = (GradientDrawable) textview
						.getBackground().mutate();
				// Fill colours cycle by chip position through getAttrColors.
				myGrad.setColor(Color.parseColor(getAttrColors(i)));
				textview.setLayoutParams(btpParams);
				textview.setPadding(
						PxUtil.dip2px(ActFetchGoodsDetail.this, 10),
						PxUtil.dip2px(ActFetchGoodsDetail.this, 0),
						PxUtil.dip2px(ActFetchGoodsDetail.this, 10),
						PxUtil.dip2px(ActFetchGoodsDetail.this, 0));
				fl_mine_other_attr_fetch_flow.addView(textview);
			}
		}
		else
		{
			ll_mine_other_attr.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one comment row's views and the commenter's mobile number; one is made per row in
	 * setActualComments and kept as that row's tag.
	 */
	private class CommentViewHolder
	{

		@ViewInject(R.id.img_avatar_head_account)
		CircleImageView avatar;

		@ViewInject(R.id.tv_trader_name)
		TextView trader_name;

		@ViewInject(R.id.tv_time)
		TextView time;

		@ViewInject(R.id.tv_comment)
		TextView comment;

		String mobile;

		@OnClick(R.id.rl_layout)
		void monclick(View view)
		{
			if (F.isEmpty(mobile))
			{
				return;
			}
			// ACTION_CALL places the call directly instead of opening the dialer, and Android
			// allows it only when the app holds the call-phone permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mobile));
			startActivity(intent);
		}

	}

	/**
	 * Receiver for the login broadcast: it replays whichever action mOnClick deferred, then clears
	 * the pending code.
	 */
	private class LoginBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("loginActionBroadcast"))
			{
				switch (mLoginRequestCode)
				{
				case Common.RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_COLLECT:
					// The button is selected at once, before any reply; a reply with code 200 then
					// sets it to the same value.
					titleRightLeft.setSelected(true);
					setIsCollectFromNet(true);
					break;
				case Common.RESQUEST_CODE_BROADCAST_RECEVIE_GOODSDETAIL_BUY:
					Intent intentAct = new Intent(ActFetchGoodsDetail.this,
							ActConfirmBuy.class);
					intentAct.putExtra("tradeID", goodsID);

					startActivityForResult(intentAct, Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS);
					break;
				}
				// Reset on every login broadcast, whether or not an action was pending.
				mLoginRequestCode = 0;
			}
		}

	}

	private UMShareListener umShareListener = new UMShareListener()
	{
		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			Toast.makeText(ActFetchGoodsDetail.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			Toast.makeText(ActFetchGoodsDetail.this,
					platform + " 分享失败啦" + t.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
		}
	};

	public void beginUmengSocialShare()
	{
		if (mJsonFetchGoodsDetail != null)
		{
			// For example, name A, craft B, branch C, amount 100 and price 20 give the text "A B C
			// 库存100 价格20".
			String text = String.format("%s %s %s 库存%s 价格%s",
					mJsonFetchGoodsDetail.name, mJsonFetchGoodsDetail.craft,
					mJsonFetchGoodsDetail.branch,
					mJsonFetchGoodsDetail.amount, mJsonFetchGoodsDetail.price);
			// The share link is the site root followed by detail_, the listing id and .html.
			String url = String.format("%sdetail_%s.html", "http://www.yarnmarket.example/",
					mJsonFetchGoodsDetail.id);
			CustomLog.debug("beginUmengSocialShare", text + "--" + url);

			image = new UMImage(ActFetchGoodsDetail.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_goods_xianhuo));
			if (mJsonFetchGoodsDetail.ispaohuo == 1)
			{
				image = new UMImage(ActFetchGoodsDetail.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_goods_paohuo));
			}

			Intent intent = new Intent(ActFetchGoodsDetail.this,
					ActUmengShare.class);
			intent.putExtra("ActFetchGoodsDetail", true);
			intent.putExtra("title", "我分享了一条现货信息");
			intent.putExtra("text", text);
			intent.putExtra("targetUrl", url);
			// The share screen gets the goods kind as a boolean flag, along with the title, text
			// and link.
			if (mJsonFetchGoodsDetail.ispaohuo == 1)
			{
				intent.putExtra("ispaohuo", true);
			}
			else
			{
				intent.putExtra("ispaohuo", false);
			}

			startActivity(intent);
		}

	}

	/**
	 * Collects the optional attributes in a fixed display order, skipping values that
	 * F.isEmptyBySpecialChar rejects. For example, if only purpose and color have values, the list
	 * has two entries, purpose first.
	 */
	public List<GoodsAttribute> getDetailAttr(JsonFetchGoodsDetail mJson)
	{
		List<GoodsAttribute> lists = new ArrayList<GoodsAttribute>();
		if (!F.isEmptyBySpecialChar(mJson.purpose))
		{
			lists.add(new GoodsAttribute("用途", mJson.purpose));
		}
		if (!F.isEmptyBySpecialChar(mJson.ingredient))
		{
			lists.add(new GoodsAttribute("原料成分", mJson.ingredient));
		}
		if (!F.isEmptyBySpecialChar(mJson.ratio))
		{
			lists.add(new GoodsAttribute("配比", mJson.ratio));
		}
		if (!F.isEmptyBySpecialChar(mJson.color))
		{
			lists.add(new GoodsAttribute("颜色", mJson.color));
		}
		if (!F.isEmptyBySpecialChar(mJson.gloss))
		{
			lists.add(new GoodsAttribute("色泽度", mJson.gloss));
		}
		if (!F.isEmptyBySpecialChar(mJson.fiberlevel))
		{
			lists.add(new GoodsAttribute("等级", mJson.fiberlevel));
		}
		if (!F.isEmptyBySpecialChar(mJson.section))
		{
			lists.add(new GoodsAttribute("截面", mJson.section));
		}
		if (!F.isEmptyBySpecialChar(mJson.functions))
		{
			lists.add(new GoodsAttribute("功能", mJson.functions));
		}
		if (!F.isEmptyBySpecialChar(mJson.fastness))
		{
			lists.add(new GoodsAttribute("网络牢度", mJson.fastness));
		}
		if (!F.isEmptyBySpecialChar(mJson.remark))
		{
			lists.add(new GoodsAttribute("备注", mJson.remark));
		}
		// An empty list becomes null, which disposeMessage uses to hide the grid.
		if (lists.size() == 0)
		{
			lists = null;
		}
		return lists;
	}

	// 获取其他指标
	public List<GoodsAttribute> getDetailOtherAttr(JsonFetchGoodsDetail mJson)
	{
		// Same pattern as getDetailAttr for the six other indicators; a null result makes
		// setOtherAttrData hide the whole section.
		List<GoodsAttribute> lists = new ArrayList<GoodsAttribute>();
		if (!F.isEmptyBySpecialChar(mJson.uster))
		{
			lists.add(new GoodsAttribute("乌斯特指标", mJson.uster));
		}
		if (!F.isEmptyBySpecialChar(mJson.qiangli))
		{
			lists.add(new GoodsAttribute("强力", mJson.qiangli));
		}
		if (!F.isEmptyBySpecialChar(mJson.nianli))
		{
			lists.add(new GoodsAttribute("捻度", mJson.nianli));
		}
		if (!F.isEmptyBySpecialChar(mJson.tiaogan))
		{
			lists.add(new GoodsAttribute("条干", mJson.tiaogan));
		}
		if (!F.isEmptyBySpecialChar(mJson.mianjie))
		{
			lists.add(new GoodsAttribute("棉结", mJson.mianjie));
		}
		if (!F.isEmptyBySpecialChar(mJson.maoyu))
		{
			lists.add(new GoodsAttribute("毛羽", mJson.maoyu));
		}
		if (lists.size() == 0)
		{
			lists = null;
		}
		return lists;
	}

	public String getAttrColors(int posi)
	{
		// Only positions above 6 are reduced: 7 becomes 1 and 12 becomes 0. Position 6 matches no
		// case and keeps the initial value, which is the same colour as case 0.
		if (posi > 6)
		{
			posi = posi % 6;
		}
		String color = "#1a097c25";
		switch (posi)
		{
		case 0:
			color = "#1a097c25";
			break;

		case 1:
			color = "#1aff9900";
			break;

		case 2:
			color = "#1a0075a9";
			break;

		case 3:
			color = "#1a1e00ff";
			break;

		case 4:
			color = "#1aff0000";
			break;

		case 5:
			color = "#1aff6600";
			break;
		}
		return color;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mLoginBroadcastReceiver);
		// Sent only when a detail was actually shown and the collect button is not selected on
		// exit, so a listing left uncollected here is reported by its ID.
		if (!titleRightLeft.isSelected() && rl_sell_detail.getVisibility() == View.VISIBLE)
		{
			Intent intent = new Intent();
			// 设置BroadcastReceiver 要监听的 action “broadcast_receiver_collection_action”
			intent.setAction("broadcast_receiver_collection_action");
			// 标志：这是供货界面传来的广播
			intent.putExtra("isFetchGoods", true);
			// 供货id
			intent.putExtra("goodsID", goodsID);
			sendBroadcast(intent);
		}

	}

}
