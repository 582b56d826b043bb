/*
 * Shows one purchase request fetched from the server by its ID, and lets the user make an offer on
 * it, call its trader, share it and toggle whether it is saved as a favourite. onCreate reads the
 * "WtbID" extra and calls dataLoadDetailFromNet. Its success callback stores the parsed detail in
 * mJsonFetchWtbDetail and passes it to disposeMessage, which fills the views. The call, share and
 * trader actions all read that stored detail and do nothing until it has arrived. Actions that
 * need a logged-in user save their intent in mLoginRequestCode before login, and
 * LoginBroadcastReceiver runs that action when the login broadcast arrives.
 */
package com.valriro.zhaoshawang.act.buy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.GoodsAttribute;
import com.valriro.zhaoshawang.http.json.JsonCollectResult;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbDetail;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 求购信息详情
 * 
 */
public class ActPurchaseDetail extends BaseActivity {
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.btn_buy_submit)
	private Button btn_buy_submit;

	@ViewInject(R.id.item_pur_name)
	private TextView item_pur_name;
	@ViewInject(R.id.item_pur_craft)
	private TextView item_pur_craft;
	@ViewInject(R.id.item_pur_purpose)
	private TextView item_pur_purpose;
	@ViewInject(R.id.tv_purchase_weight)
	private TextView tv_purchase_weight;

	@ViewInject(R.id.rl_progress_level)
	private RelativeLayout rl_progress_level;
	@ViewInject(R.id.ll_buy_purchase_progress)
	private LinearLayout ll_buy_purchase_progress;
	@ViewInject(R.id.view_buy_process)
	private View view_buy_process;

	@ViewInject(R.id.tv_sell_level)
	private TextView tv_sell_level;

	// 旧版本详情属性展示
	@ViewInject(R.id.ll_buy_attr_old)
	private LinearLayout ll_buy_attr_old;

	@ViewInject(R.id.tv_buy_status)
	private TextView tv_buy_status;
	@ViewInject(R.id.tv_buy_name_mobile)
	private TextView tv_buy_name_mobile;
	@ViewInject(R.id.tv_buy_name_mobile_two)
	private TextView tv_buy_name_mobile_two;
	@ViewInject(R.id.tv_buy_arrival_place)
	private TextView tv_buy_arrival_place;
	@ViewInject(R.id.tv_buy_create_time)
	private TextView tv_buy_create_time;
	@ViewInject(R.id.rl_buy_detail)
	private RelativeLayout rl_buy_detail;
	@ViewInject(R.id.tv_buy_proto_one)
	private TextView tv_buy_proto_one;
	@ViewInject(R.id.tv_buy_proto_two)
	private TextView tv_buy_proto_two;

	@ViewInject(R.id.mgv_mine_attr)
	private MyGridView mgv_mine_attr;

	@ViewInject(R.id.btn_custom_title_right)
	private TextView titleRightBtn;// 右上角按钮
	@ViewInject(R.id.btn_custom_title_right_left)
	private TextView titleRightLeft;// 左边收藏按钮
	@ViewInject(R.id.tv_sell_fetch_person_view)
	private TextView tv_sell_fetch_person_view;// 浏览次数

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.tv_buy_phone)
	private TextView tv_buy_phone;

	private final int mPageCount = 10;
	private int mPage;

	/**
	 * Null until the first detail request returns code 200; every handler that reads trader or
	 * share data checks it first.
	 */
	private JsonFetchWtbDetail mJsonFetchWtbDetail;
	/**
	 * Taken from the "WtbID" intent extra; when it is empty, no detail, favourite or offer request
	 * is ever made.
	 */
	private String mWtbID;

	/**
	 * Kept in a field so the confirm listener, created in the same call, can dismiss the dialog it
	 * belongs to.
	 */
	private Dialog phoneDialog;

	@ViewInject(R.id.sv_buy_detail)
	private ScrollView sv_buy_detail;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it must stay registered while a login
	 * started from this screen is in progress.
	 */
	private LoginBroadcastReceiver mLoginBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title layout is not applied.
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_buy_purchase_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro_two);
		// Binds every @ViewInject field and the @OnClick handler; all view fields are null before
		// this line.
		ViewUtils.inject(this);

		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.share2x);
		ll_buy_attr_old.setVisibility(View.GONE);
		titleRightLeft.setVisibility(View.VISIBLE);

		title.setText("采购详情");
		uMengName = title.getText().toString();

		mWtbID = getIntent().getStringExtra("WtbID");

		try {
			// The body stays hidden until a successful response shows it, so a failed load leaves
			// only the title bar visible.
			rl_buy_detail.setVisibility(View.GONE);
			// Encryption of the query inside this call can throw; catching it here leaves an empty
			// screen instead of a crash.
			dataLoadDetailFromNet(mWtbID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 注册登录成功后的广播事件
		mLoginBroadcastReceiver = new LoginBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginActionBroadcast");
		registerReceiver(mLoginBroadcastReceiver, filter);

	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "采购详情";
	}

	@OnClick({ R.id.btn_buy_submit, // 提交采购
			R.id.tv_buy_trade, // 专线交易员
			R.id.tv_buy_phone, // 专线电话
			R.id.btn_custom_title_back, R.id.btn_custom_title_right,
			R.id.btn_custom_title_right_left })
	public void mOnClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_buy_submit:
			// When F.toLoginMust returns true, the offer screen is not opened now. The SELL code
			// is saved so the login receiver opens ActConfirmOffer once login succeeds.
			if (!F.isEmpty(mWtbID)) {
				if (F.toLoginMust(ActPurchaseDetail.this, F.getUserID(ActPurchaseDetail.this))) {
					mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_SELL;
					break;
				}

				intent = new Intent(ActPurchaseDetail.this,
						ActConfirmOffer.class);
				intent.putExtra("WtbID", mWtbID);
				// The result comes back through onActivityResult, which shows the success dialog
				// on RESULT_OK.
				startActivityForResult(intent, Common.RESQUEST_CODE_BUY_CONFIRM_PRICE);
			}
			break;
		case R.id.tv_buy_trade: // 联系交易员
			// Both name and mobile are needed because both appear in the dialog text. For a trader
			// "A" with number "100", it reads the call prompt with "A" in quotes, then a newline
			// and 100.
			if (mJsonFetchWtbDetail != null
					&& mJsonFetchWtbDetail.trade != null
					&& !F.isEmpty(mJsonFetchWtbDetail.trade.name)
					&& !F.isEmpty(mJsonFetchWtbDetail.trade.mobile)) {

				phoneDialog = DialogManager.getToastShowSureDialog(
						ActPurchaseDetail.this,
						String.format("开始拨打\"%s\"的电话\n%s",
								mJsonFetchWtbDetail.trade.name,
								mJsonFetchWtbDetail.trade.mobile),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the mobile from the stored detail when the user confirms,
								// not when the dialog was built.
								F.beginCallPhone(ActPurchaseDetail.this,
										mJsonFetchWtbDetail.trade.mobile);
								phoneDialog.dismiss();
							}
						});
				phoneDialog.show();
			}

			break;
		case R.id.tv_buy_phone: // 专线电话
			if (mJsonFetchWtbDetail != null
					&& mJsonFetchWtbDetail.trade != null
					&& !F.isEmpty(mJsonFetchWtbDetail.trade.mobile)) {
				// Dials straight away without a confirm dialog, unlike tv_buy_trade, and needs
				// only the mobile, not the name.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mJsonFetchWtbDetail.trade.mobile));
				startActivity(intent);
			}
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;
		// 分享
		case R.id.btn_custom_title_right:
			beginUmengSocialShare();
			break;
		// 收藏
		case R.id.btn_custom_title_right_left:

			// The selected state of the button reflects the favourite state, so the request sends
			// the opposite of it. The button itself only changes after the server confirms.
			if (F.toLoginMust(ActPurchaseDetail.this,
					F.getUserID(ActPurchaseDetail.this))) {
				mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_COLLECT;
			} else {
				if (titleRightLeft.isSelected()) {
					setIsCollectFromNet(false);
				} else {
					setIsCollectFromNet(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only called from the detail success callback, with a response whose meta code is 200.
	 */
	public void disposeMessage(JsonFetchWtbDetail json) {
		// Any nonzero is_collected counts as favourited.
		if (json.is_collected == 0) {// 没有收藏
			titleRightLeft.setSelected(false);
		} else {
			titleRightLeft.setSelected(true);
		}
		item_pur_name.setText(String.format("%s-%s %s %s", json.parentName,
				json.name, json.craft, json.branch));

		title.setText(String.format("采购%s", json.name));
		item_pur_craft.setText(String.format("工艺：%s", json.craft));
		item_pur_purpose.setText(String.format("用途：%s", json.purpose));
		tv_purchase_weight.setText(json.weight);

		tv_buy_status.setText("报价中");

		if (json.trade != null) {
			String htmlStrComple = String.format("%s   %s", json.trade.name,
					json.trade.mobile);
			tv_buy_name_mobile.setText("专属交易员");
			tv_buy_name_mobile_two.setText(htmlStrComple);
		}

		tv_buy_arrival_place.setText(json.arrival_place);
		tv_buy_create_time.setText(json.create_time);

		tv_sell_fetch_person_view.setText(String.format("查看 %s次",
				json.view_num));
		// Uses status as the level of the label's background drawable, so a level-aware background
		// can change with the status.
		tv_sell_level.getBackground().setLevel(json.status);

		// Status ranges map to labels: values up to 2 (including 0 or negatives) show "quoting", 3
		// shows "trading", 4 shows "done", and 5 or more show "unknown".
		if (json.status <= 2) {
			tv_sell_level.setText("正在报价");
			tv_sell_level.setTextColor(Color.parseColor("#60b4ff"));

		} else if (json.status <= 3) {
			tv_sell_level.setText("正在交易");
			tv_sell_level.setTextColor(Color.parseColor("#ffac30"));
		} else if (json.status <= 4) {
			tv_sell_level.setText("交易完成");
			tv_sell_level.setTextColor(Color.parseColor("#ff6e6e"));
		} else {
			tv_sell_level.setText("未知交易");
			tv_sell_level.setTextColor(Color.parseColor("#ffac30"));
		}

		// Statuses of 5 or more hide the progress row; lower statuses leave it as laid out.
		if (json.status >= 5) {
			// 非交易中，交易信息隐藏
			rl_progress_level.setVisibility(View.GONE);
		}

		// Only status 1 or 2 keep the submit button usable. For example, status 0 still shows the
		// "quoting" label but disables the button.
		if (!(json.status == 1 || json.status == 2)) {
			btn_buy_submit.setBackgroundResource(R.drawable.blue_shape_button_false_bg);
			btn_buy_submit.setClickable(false);
		}

		// A null list hides the attribute grid; otherwise the grid shows one cell per attribute,
		// in the order getDetailAttr built them.
		List<GoodsAttribute> attrs = getDetailAttr(json);
		if (attrs == null) {
			mgv_mine_attr.setVisibility(View.GONE);
		} else {
			mgv_mine_attr
					.setAdapter(new AdaGridViewGoodsAttribute(this, attrs));
		}

		// industry_tag picks the two spec lines. Tag 2 shows branch with ratio. Tag 3 shows branch
		// under a spec label with gloss. Tag 1 and any other value show branch with ingredient.
		// Html.fromHtml draws each label dark grey and each value light grey.
		switch (json.industry_tag) {
		case 1:
			tv_buy_proto_one.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">支数：</font>"
							+ "<font color=\"#999999\">%s</font>", json.branch)));
			tv_buy_proto_two.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">原料成分：</font>"
							+ "<font color=\"#999999\">%s</font>",
					json.ingredient)));
			break;
		case 2:
			tv_buy_proto_one.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">支数：</font>"
							+ "<font color=\"#999999\">%s</font>", json.branch)));
			tv_buy_proto_two.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">配比：</font>"
							+ "<font color=\"#999999\">%s</font>", json.ratio)));
			break;
		case 3:
			tv_buy_proto_one.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">规格：</font>"
							+ "<font color=\"#999999\">%s</font>", json.branch)));
			tv_buy_proto_two.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">色泽度：</font>"
							+ "<font color=\"#999999\">%s</font>", json.gloss)));
			break;
		default:
			tv_buy_proto_one.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">支数：</font>"
							+ "<font color=\"#999999\">%s</font>", json.branch)));
			tv_buy_proto_two.setText(Html.fromHtml(String.format(
					"<font color=\"#333333\">原料成分：</font>"
							+ "<font color=\"#999999\">%s</font>",
					json.ingredient)));
			break;
		}

	}

	/**
	 * 设置收藏
	 */
	public void setIsCollectFromNet(final boolean isColl) {

		// Without an ID, nothing happens and no progress indicator is shown.
		if (!F.isEmpty(mWtbID)) {
			showProgress();

			String url = "https://www.yarn-trade.example/webservice/".concat("collectWtb.php");
			Uri.Builder builder = Uri.parse(url).buildUpon();
			// userID and accessToken travel in the query string, while the POST body carries
			// userID, wtbID and type.
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			CustomLog.debug("collectWtb.php", url);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("wtbID", mWtbID);
			// type "1" asks the server to add the favourite, and "0" asks it to remove it.
			if (isColl) {
				params.put("type", "1");
			} else {
				params.put("type", "0");
			}
			NormalPostRequest jsonRequest = new NormalPostRequest(
					builder.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							stopProgress();
							JsonCollectResult repData = new JsonCollectResult(
									response);
							CustomLog.debug("collectWtb.php",
									response.toString());
							// The server's message is shown for any response. The button selection
							// changes only on code 200, so a refused toggle keeps the old state.
							ToastUtil.showText(ActPurchaseDetail.this,
									repData.meta.desc);
							if (repData.meta.code == 200) {
								titleRightLeft.setSelected(isColl);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActPurchaseDetail.this,
									error.getMessage());
						}
					}, params);

			// 5000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
			// 5000 ms.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1.0f));
			// Sharing TAG_REQUEST with the detail request lets the queue cancel both together by
			// tag.
			jsonRequest.setTag(TAG_REQUEST);
			CustomLog.debug("collectWtb.php".concat("[post]"), url);
			CustomLog.debug("collectWtb.php", params.toString());
			SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
		}
	}

	/*
	 * 更新界面数据
	 */
	public void dataLoadDetailFromNet(String id) throws Exception {

		if (!F.isEmpty(id)) {

			showProgress();

			// The IDs are sent encrypted with the access token in the "data" parameter. For
			// example, user 7 and ID 42 give "userID=7&WtbID=42" before encryption.
			String undes = String.format("userID=%s&WtbID=%s",
					F.getUserID(this), id);

			String indes = new DesUtil().encryptByAccessToken(undes,
					F.getAccessToken(this));

			String url = "https://www.yarn-trade.example/webservice/".concat("fetchWtbDetail.php");

			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			builder.appendQueryParameter("data", indes);
			CustomLog.debug("fetchWtbDetail.php", url);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();

							JsonFetchWtbDetail repData = new JsonFetchWtbDetail(
									response);
							CustomLog.debug("fetchWtbDetail.php",
									response.toString());
							// A response with any other code stops the progress indicator without
							// a message and leaves the body hidden.
							if (repData.meta.code == 200) {
								rl_buy_detail.setVisibility(View.VISIBLE);
								// Stored before disposeMessage runs, so the click handlers can use
								// the detail from this point on.
								mJsonFetchWtbDetail = repData;
								disposeMessage(mJsonFetchWtbDetail);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActPurchaseDetail.this,
									error.getMessage());
						}
					});
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1.0f));
			jsonObjRequest.setTag(TAG_REQUEST);
			SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
		}
	}

	/**
	 * 获取详情的所有属性
	 * 
	 */
	public List<GoodsAttribute> getDetailAttr(JsonFetchWtbDetail mJson) {
		// Attributes are added in a fixed order. Purpose is always first, even when blank. Every
		// other field is skipped when F.isEmptyBySpecialChar reports it empty.
		List<GoodsAttribute> lists = new ArrayList<GoodsAttribute>(); // 属性集合

		// 用途
		GoodsAttribute purpose = new GoodsAttribute("用途", mJson.purpose);
		lists.add(purpose);

		// 原料成分
		if (!F.isEmptyBySpecialChar(mJson.ingredient)) {
			GoodsAttribute ingredient = new GoodsAttribute("原料成分",
					mJson.ingredient);
			lists.add(ingredient);
		}

		// 配比
		if (!F.isEmptyBySpecialChar(mJson.ratio)) {
			GoodsAttribute ratio = new GoodsAttribute("配比", mJson.ratio);
			lists.add(ratio);
		}
		// 颜色
		if (!F.isEmptyBySpecialChar(mJson.color)) {
			GoodsAttribute color = new GoodsAttribute("颜色", mJson.color);
			lists.add(color);
		}
		// 色泽度
		if (!F.isEmptyBySpecialChar(mJson.gloss)) {
			GoodsAttribute gloss = new GoodsAttribute("色泽度", mJson.gloss);
			lists.add(gloss);
		}
		// 等级
		if (!F.isEmptyBySpecialChar(mJson.fiberlevel)) {
			GoodsAttribute fiberlevel = new GoodsAttribute("等级", mJson.fiberlevel);
			lists.add(fiberlevel);
		}

		// 截面
		if (!F.isEmptyBySpecialChar(mJson.section)) {
			GoodsAttribute section = new GoodsAttribute("截面", mJson.section);
			lists.add(section);
		}
		// 功能
		if (!F.isEmptyBySpecialChar(mJson.functions)) {
			GoodsAttribute functions = new GoodsAttribute("功能", mJson.functions);
			lists.add(functions);
		}
		// 网络牢度
		if (!F.isEmptyBySpecialChar(mJson.fastness)) {
			GoodsAttribute fastness = new GoodsAttribute("网络牢度",
					mJson.fastness);
			lists.add(fastness);
		}

		// 备注
		if (!F.isEmptyBySpecialChar(mJson.remark)) {
			GoodsAttribute remark = new GoodsAttribute("备注", mJson.remark);
			lists.add(remark);
		}

		if (lists.size() == 0) {
			lists = null;
		}
		return lists;
	}

	private int mLoginRequestCode = 0;

	/**
	 * Runs the action that was postponed for login, then clears it, so only the first login
	 * broadcast after a click acts on it.
	 */
	private class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("loginActionBroadcast")) {

				switch (mLoginRequestCode) {
				// Unlike the click path, this always adds the favourite rather than toggling it.
				// The button is selected before the server replies.
				case Common.RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_COLLECT:
					titleRightLeft.setSelected(true);
					setIsCollectFromNet(true);

					break;
				case Common.RESQUEST_CODE_BROADCAST_RECEVIE_WTBDETAIL_SELL:
					Intent intentA = new Intent(ActPurchaseDetail.this,
							ActConfirmOffer.class);
					intentA.putExtra("WtbID", mWtbID);
					startActivityForResult(intentA, Common.RESQUEST_CODE_BUY_CONFIRM_PRICE);
					break;
				default:
					break;
				}

				// Reset so a later, unrelated login broadcast does not repeat the postponed
				// action.
				mLoginRequestCode = 0;

			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first passed to the share API so its own callbacks get results, and only
		// then checked for this screen's codes.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Common.RESQUEST_CODE_BUY_CONFIRM_PRICE:
			if (resultCode == RESULT_OK) {
				DialogManager.getToastShowDialog(this,
						F.getToastShowDialogMsg("报价成功"), null).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the progress bar width to a percentage of the screen width minus 61 dp. For example, a
	 * 1080 px screen at density 3 loses about 183 px, leaving 897 px; a process of 40 gives a
	 * width of 358 px.
	 */
	public void setLinearProgress(int process) {
		int width = getResources().getDisplayMetrics().widthPixels
				- PxUtil.dip2px(ActPurchaseDetail.this, 61);
		CustomLog.debug("ActPurchaseDetail-setLinearProgress",
				"" + width);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_buy_process
				.getLayoutParams();
		// Dividing by 100.0 keeps the fraction. Integer division would turn 40 / 100 into 0 and
		// give a width of zero.
		params.width = (int) (width * (process / 100.0));
		view_buy_process.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate; leaving the receiver registered after destroy
		// would leak this activity.
		unregisterReceiver(mLoginBroadcastReceiver);
		// Broadcasts only for a detail that loaded and is not favourited, sending the ID with
		// isFetchWtb true so listeners can update their favourites.
		if (!titleRightLeft.isSelected() && rl_buy_detail.getVisibility() == View.VISIBLE) {
			Intent intent = new Intent();  
			intent.setAction("broadcast_receiver_collection_action"); 
			intent.putExtra("isFetchWtb", true);  
			intent.putExtra("WtbID", mWtbID); 
			sendBroadcast(intent);  
		}
	}

	/**
	 * Does nothing before the detail has loaded.
	 */
	public void beginUmengSocialShare() {
		if (mJsonFetchWtbDetail != null) {

			// The share text is name, craft and branch, followed by the wanted quantity label and
			// the weight. The link is built from the detail's id.
			String text = String.format("%s %s %s 求购量%s",
					mJsonFetchWtbDetail.name, mJsonFetchWtbDetail.craft,
					mJsonFetchWtbDetail.branch, mJsonFetchWtbDetail.weight);
			String url = String
					.format("%swtbdetail_%s.html", "http://www.yarn-trade.example/",
							mJsonFetchWtbDetail.id);

			CustomLog.debug("beginUmengSocialShare", text+"--"+url);

			UMImage image = new UMImage(this,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_share_wtb));
			// The share screen receives the title, text and link as extras, plus a true
			// "ActPurchaseDetail" flag that marks this screen as the sender.
			Intent intent = new Intent(ActPurchaseDetail.this,
					ActUmengShare.class);
			intent.putExtra("ActPurchaseDetail", true);
			intent.putExtra("title", "我分享了一条采购信息");
			intent.putExtra("text", text);
			intent.putExtra("targetUrl", url);
			startActivity(intent);
		}

	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ActPurchaseDetail.this, platform + " 分享成功啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ActPurchaseDetail.this, platform + " 分享失败啦" + t.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
}
