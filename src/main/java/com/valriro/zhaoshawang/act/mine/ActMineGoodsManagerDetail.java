/*
 * Shows the detail of one of the user's own goods quotes and lets the user reopen it for editing.
 * onCreate hides the main layout and requests the detail by goods ID with an encrypted query. The
 * response handler stores the parsed detail, sets the title and submit button from its status
 * through initView, and then fills the views through disposeMessage, which builds the attribute
 * grid and a row of colored tags. The stored detail and the status string are state that the
 * submit path reads later. dispossSubmit turns the detail into a category and, for editable
 * statuses, into a goods object that it puts in a static field of the publishing screen before it
 * opens the attribute screen.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valriro.zhaoshawang.act.sell.ActPublishFetchGoodsDetail;
import com.valriro.zhaoshawang.act.sell.ActPublishSetAttribute;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAttribute;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.AddGoods;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.bean.GoodsAttribute;
import com.valriro.zhaoshawang.http.json.JsonFetchMyGoodsDetail;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.FlowLayout;
import com.valriro.zhaoshawang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * [报价单管理详情]
 */
public class ActMineGoodsManagerDetail extends BaseActivity {

	@ViewInject(R.id.btn_custom_title_right)
	private Button titleRightBtn;// 标题右侧按钮

	@ViewInject(R.id.btn_mine_fetch_submit)
	private Button btn_mine_fetch_submit;

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;// 标题

	@ViewInject(R.id.rl_sell_detail)
	private RelativeLayout rl_sell_detail;

	@ViewInject(R.id.ll_mine_submit)
	private LinearLayout ll_mine_submit;// 提交

	@ViewInject(R.id.ll_mine_fetch_mygoods_reason)
	private LinearLayout ll_mine_fetch_mygoods_reason;// 上拉的原因提示

	@ViewInject(R.id.ll_mine_fetch_mygoods_reason_line)
	private LinearLayout ll_mine_fetch_mygoods_reason_line;// 上拉的原因 line

	@ViewInject(R.id.tv_mine_fetch_mygoods_reason)
	private TextView tv_mine_fetch_mygoods_reason;// 上拉的原因

	/**
	 * Container for the colored tags of the second attribute group; setOtherAttrData hides it when
	 * none of those attributes have a value.
	 */
	@ViewInject(R.id.ll_mine_other_attr_fetch)
	private LinearLayout ll_mine_other_attr_fetch;

	/**
	 * Divider that belongs to the tag container and is hidden together with it.
	 */
	@ViewInject(R.id.ll_mine_other_attr_fetch_line)
	private LinearLayout ll_mine_other_attr_fetch_line;

	private String goodsID;; //当前查看报价单的id

	/** 其他参数 */
	@ViewInject(R.id.fl_mine_other_attr_fetch_flow)
	private FlowLayout fl_mine_other_attr_fetch_flow;

	/** 状态 0=>"审核中" | 1=>"通过" | 2=>"未通过" | 3=>"已下架" */
	private String status = "0";

	/**
	 * xUtils binds these view IDs to this handler after ViewUtils.inject runs; IDs without a case
	 * here fall through to default and do nothing.
	 */
	@OnClick({ R.id.btn_custom_title_back, R.id.btn_custom_title_right, R.id.nocase_2131493216, R.id.btn_mine_fetch_submit })
	public void mOnClick(View mView) {

		switch (mView.getId()) {
		case R.id.btn_mine_fetch_submit:

			// Submitting needs the goods ID from the launching intent; with an empty ID the tap is
			// ignored.
			if (!F.isEmpty(goodsID)) {
				dispossSubmit();
			}

			break;
		case R.id.btn_custom_title_back:

			finish();
			break;

		default:

			break;
		}
	}

	private Timer timer;

	private boolean isFristTime = true; // 第一次加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_fetch_mygoods_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		// Injection has to follow setContentView so the @ViewInject fields find their views; every
		// later view access depends on it.
		ViewUtils.inject(this);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.share2x);
		title.setText("");
		goodsID = getIntent().getStringExtra("goodsID"); // 获取销售子列表传递而来的id
		// This status only covers the time before the response arrives; the response handler
		// overwrites it with the server's value.
		status = getIntent().getStringExtra("status"); // 获取销售子列表传递而来的状态[审核中，已通过]

		try {

			//刚開始加载时将主要内容布局隐藏，以刷新后的数据加载情况为主
			rl_sell_detail.setVisibility(View.GONE);
			// The rejection-reason block starts hidden and is only shown by disposeMessage for
			// status 2.
			ll_mine_fetch_mygoods_reason.setVisibility(View.GONE);
			ll_mine_fetch_mygoods_reason_line.setVisibility(View.GONE);

			// 报价单详情
			dataLoadDetailFromNet(goodsID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "报价单管理详情";
	}

	/**
	 * 根据status 进行 title + submit 的显示
	 * 
	 * @return
	 */
	public boolean initView() {
		// Returns false only when status is empty, and then shows a toast; any other value lets
		// the caller show the detail.
		boolean isRightNum = true; // 服务器的数据是否符合标准

		if (F.isEmpty(status)) {
			isRightNum = false;
			ToastUtil.showText(ActMineGoodsManagerDetail.this, "服务器的status为空！");
		} else {

			// Values outside 0 to 3 match no branch, so the title stays at the empty text set in
			// onCreate and the button keeps its layout text.
			if (status.equals("0")) {
				title.setText("审核中");
				btn_mine_fetch_submit.setText("修改供货信息");
			} else if (status.equals("1")) {
				title.setText("已通过");
				btn_mine_fetch_submit.setText("修改报价信息");
			} else if (status.equals("2")) {
				title.setText("未通过");
				// A rejected quote (status 2) gets no submit area, so the edit path cannot be
				// reached from this screen for it.
				ll_mine_submit.setVisibility(View.GONE);
			} else if (status.equals("3")) {
				title.setText("已下架");
				btn_mine_fetch_submit.setText("重新编辑报价信息");
			}

		}

		return isRightNum;
	}

	/**************************************** 网络 **********************************************************/

	/**
	 * fetchMyGoods 报价单管理详情
	 */
	public void dataLoadDetailFromNet(String goodsID) throws Exception {

		// With an empty goods ID nothing is requested, no progress is shown, and the detail layout
		// stays hidden.
		if (!F.isEmpty(goodsID)) {
			showProgress();

			// The user ID and goods ID are joined into one query-style string, for example
			// "userID=5&goodsID=12", and the whole string is encrypted with the access token as
			// key.
			String undes = String.format("userID=%s&goodsID=%s", F.getUserID(this), goodsID);
			String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));

			Uri.Builder builderForNet = Uri.parse("https://www.shop.example/webservice/" + "fetchMyGoodsDetail.php").buildUpon();

			// The encrypted string goes in "data", while userID and accessToken are also sent in
			// plain form next to it.
			builderForNet.appendQueryParameter("userID", F.getUserID(this)); // 全网参数
			builderForNet.appendQueryParameter("accessToken", F.getAccessToken(this)); // 全网参数
			builderForNet.appendQueryParameter("data", indes); // 全网参数

			// 日志中只输出路径，不输出 accessToken
			CustomLog.debug("fetchMyGoodsDetail.php", builderForNet.build().getPath());

			// Volley calls both listeners on the main thread, so they can change views directly.
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builderForNet.toString(), null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					stopProgress();

					final JsonFetchMyGoodsDetail repData = new JsonFetchMyGoodsDetail(response);

					CustomLog.debug("fetchMyGoodsDetail.php", response.toString());

					// Only a meta code of 200 is processed; any other code just stops the progress
					// indicator and leaves the detail layout hidden.
					if (repData.meta.code == 200) { // 数据
						// The server's status replaces the one from the intent, so title, button
						// and submit rules follow the server's value.
						status = repData.status + "";
						
						// The status string is built from the response value and is never empty,
						// so initView returns true on this path.
						if(initView()){
							
							rl_sell_detail.setVisibility(View.VISIBLE); //初始化更改title之后再显示报价单详情
							
							// The field has to be set before disposeMessage runs, because
							// setOtherAttrData and dispossSubmit read the field and not the
							// parameter.
							mJsonFetchMyGoodsDetail = repData;
							disposeMessage(mJsonFetchMyGoodsDetail);
							
						}
						
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					stopProgress();

					ToastUtil.showText(ActMineGoodsManagerDetail.this, error.getMessage());
				}
			});

			// Timeout of 5000 ms, one retry, and a backoff multiplier of 1.0, so the retry waits
			// with the same 5000 ms timeout.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
			jsonObjRequest.setTag(TAG_REQUEST);

			// The request is tagged with TAG_REQUEST and queued on the shared request queue.
			SingleRequestQueue.getRequestQueue(ActMineGoodsManagerDetail.this).add(jsonObjRequest);
		}

	}

	/**
	 * 处理报价单详情信息
	 * 
	 * @param mJson
	 */
	public void disposeMessage(JsonFetchMyGoodsDetail mJson) {

		CustomLog.debug("disposeMessage", "JsonFetchMyGoodsDetail");

		// Stores the status again so that later reads of the field agree with the detail being
		// shown.
		status = mJson.status + "";

		// Status 1 has no case, so it keeps the share button and the favorite count visible; 0, 2
		// and 3 hide both.
		switch (mJson.status) {
		case 0:
			tv_sell_fetch_view_num.setVisibility(View.GONE);// 收藏的人 在 0 审核中 不显示

			titleRightBtn.setVisibility(View.GONE);// 0 审核中 去掉右上角的分享按钮
			break;
		case 2:
			titleRightBtn.setVisibility(View.GONE);
			tv_sell_fetch_view_num.setVisibility(View.GONE);
			ll_mine_submit.setVisibility(View.GONE); // 在未通过的时候提交按钮不显示

			ll_mine_fetch_mygoods_reason.setVisibility(View.VISIBLE); // STATUS 2
			ll_mine_fetch_mygoods_reason_line.setVisibility(View.VISIBLE); // STATUS 2
			tv_mine_fetch_mygoods_reason.setText(mJson.reason);// STATUS 2

			break;
		case 3:
			titleRightBtn.setVisibility(View.GONE);
			tv_sell_fetch_view_num.setVisibility(View.GONE);
			// For status 3 this replaces the button text that initView set just before, so this
			// text is the one shown.
			btn_mine_fetch_submit.setText("编辑重新发布");
			break;
		default:
			break;
		}

		// An ispaohuo of 1 selects one leading icon on the name text; every other value selects
		// the other icon.
		if (mJson.ispaohuo == 1) {
			setPaohuo(true, item_pur_name);
		} else {
			setPaohuo(false, item_pur_name);
		}

		// The header line joins parent name and name with a dash, then craft and branch with
		// spaces, for example "A-B C D".
		item_pur_name.setText(String.format("%s-%s %s %s", mJson.parentName, mJson.name, mJson.craft, mJson.branch));
		tv_sell_fetch_amount.setText(mJson.amount);
		tv_sell_fetch_price.setText(String.format("%s", mJson.price));
		tv_sell_fetch_view_num.setText(String.format("%s人收藏", mJson.fav_num));
		tv_sell_fetch_person_view.setText(String.format("查看 %s次", mJson.view_num));

		tv_sell_fetch_warehouse.setText(mJson.warehouse);
		tv_sell_fetch_submit_time.setText(mJson.submit_time);

		// The grid is hidden together with its title and divider only when no attribute list comes
		// back.
		List<GoodsAttribute> attrs = getDetailAttr(mJson);
		if (attrs == null) {
			mgv_mine_attr.setVisibility(View.GONE);
			mgv_mine_attr_line.setVisibility(View.GONE);
			mgv_mine_attr_title.setVisibility(View.GONE);
		} else {
			mgv_mine_attr.setAdapter(new AdaGridViewGoodsAttribute(ActMineGoodsManagerDetail.this, attrs));
		}
		// Fills the second attribute group from the stored detail field.
		setOtherAttrData();
	}

	/**
	 * 根据数据是否有拨货 进行 title 最前方对应显示的判断
	 * 
	 * @param isShow
	 * @param tv
	 */
	public void setPaohuo(boolean isShow, TextView tv) {
		if (isShow) {
			Drawable nav_up = getResources().getDrawable(R.drawable.pao2x);
			// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
			// to the minimum size first; without this the icon would be drawn with zero size.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		} else {
			Drawable nav_up = getResources().getDrawable(R.drawable.xian2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
	}

	// 报价单详情数据
	private JsonFetchMyGoodsDetail mJsonFetchMyGoodsDetail;

	// 其他参数
	@ViewInject(R.id.item_pur_name)
	private TextView item_pur_name;
	
	@ViewInject(R.id.tv_sell_fetch_amount)
	private TextView tv_sell_fetch_amount;

	@ViewInject(R.id.tv_sell_fetch_price)
	private TextView tv_sell_fetch_price;
	
	@ViewInject(R.id.tv_sell_fetch_view_num)
	private TextView tv_sell_fetch_view_num;
	
	@ViewInject(R.id.tv_sell_fetch_person_view)
	private TextView tv_sell_fetch_person_view;

	@ViewInject(R.id.tv_sell_fetch_warehouse)
	private TextView tv_sell_fetch_warehouse;


	@ViewInject(R.id.tv_sell_fetch_submit_time)
	private TextView tv_sell_fetch_submit_time;


	@ViewInject(R.id.mgv_mine_attr)
	private MyGridView mgv_mine_attr;

	@ViewInject(R.id.mgv_mine_attr_line)
	private LinearLayout mgv_mine_attr_line;

	@ViewInject(R.id.mgv_mine_attr_title)
	private TextView mgv_mine_attr_title;

	
	/**
	 * 通过JSONObject 构建 List列表参数
	 * 
	 * @param mJson
	 * @return
	 */
	public List<GoodsAttribute> getDetailAttr(JsonFetchMyGoodsDetail mJson) {
		// Entries are added in a fixed order, which is the order in which they appear in the grid;
		// the purpose entry always comes first and uses a fallback value when purpose is empty.
		List<GoodsAttribute> lists = new ArrayList<GoodsAttribute>();

		lists.add(new GoodsAttribute("用途", F.getString(mJson.purpose, "未指定")));

		// Each remaining attribute is added only when F.isEmptyBySpecialChar reports a value, so
		// the list holds only the attributes that were filled in.
		if (!F.isEmptyBySpecialChar(mJson.ingredient)) {
			lists.add(new GoodsAttribute("原料成分", mJson.ingredient));
		}

		if (!F.isEmptyBySpecialChar(mJson.ratio)) {
			lists.add(new GoodsAttribute("配比", mJson.ratio));
		}

		if (!F.isEmptyBySpecialChar(mJson.color)) {
			lists.add(new GoodsAttribute("颜色", mJson.color));
		}

		if (!F.isEmptyBySpecialChar(mJson.gloss)) {
			lists.add(new GoodsAttribute("色泽度", mJson.gloss));
		}

		if (!F.isEmptyBySpecialChar(mJson.fiberlevel)) {
			lists.add(new GoodsAttribute("等级", mJson.fiberlevel));
		}

		if (!F.isEmptyBySpecialChar(mJson.section)) {
			lists.add(new GoodsAttribute("截面", mJson.section));
		}

		if (!F.isEmptyBySpecialChar(mJson.functions)) {
			lists.add(new GoodsAttribute("功能", mJson.functions));
		}

		if (!F.isEmptyBySpecialChar(mJson.fastness)) {
			lists.add(new GoodsAttribute("网络牢度", mJson.fastness));
		}

		if (!F.isEmptyBySpecialChar(mJson.remark)) {
			lists.add(new GoodsAttribute("备注", mJson.remark));
		}

		if (lists.size() == 0) {
			lists = null;
		}

		return lists;
	}

	/**
	 * 其他参数
	 * 
	 * @param mJson
	 * @return
	 */
	public List<GoodsAttribute> getDetailOtherAttr(JsonFetchMyGoodsDetail mJson) {
		// Same pattern as getDetailAttr but with no entry that is always added, so this list can
		// be empty.
		List<GoodsAttribute> lists = new ArrayList<GoodsAttribute>();

		if (!F.isEmptyBySpecialChar(mJson.uster)) {
			lists.add(new GoodsAttribute("乌斯特指标", mJson.uster));
		}

		if (!F.isEmptyBySpecialChar(mJson.qiangli)) {
			lists.add(new GoodsAttribute("强力", mJson.qiangli));
		}

		if (!F.isEmptyBySpecialChar(mJson.nianli)) {
			lists.add(new GoodsAttribute("捻度", mJson.nianli));
		}

		if (!F.isEmptyBySpecialChar(mJson.tiaogan)) {
			lists.add(new GoodsAttribute("条干", mJson.tiaogan));
		}

		if (!F.isEmptyBySpecialChar(mJson.mianjie)) {
			lists.add(new GoodsAttribute("棉结", mJson.mianjie));
		}

		if (!F.isEmptyBySpecialChar(mJson.maoyu)) {
			lists.add(new GoodsAttribute("毛羽", mJson.maoyu));
		}

		// An empty list is returned as null, which tells setOtherAttrData to hide the whole tag
		// section.
		if (lists.size() == 0) {
			lists = null;
		}

		return lists;
	}

	/**
	 * 根据位置来确定背景颜色
	 * 
	 * @return
	 */
	public String getAttrColors(int posi) {
		// Each color has "1a" as the alpha byte in front of an RGB value, as the comment below
		// says.
		String color = "#1a097c25";

		// Only indices above 6 are wrapped, so 6 itself reaches the default case and gets the same
		// color as 0, while 7 becomes 7 % 6 = 1.
		if (posi > 6) {
			posi = posi % 6;
		}

		switch (posi) {
		case 0:
			color = "#1a097c25"; // 其中1a代表着百分之十的透明度，#后面的就是普通的相应的颜色的色值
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

		default:
			color = "#1a097c25";
			break;
		}

		return color;
	}

	/**
	 * 其他数据参数的加载及显隐
	 */
	public void setOtherAttrData() {
		// Reads the stored detail field, so this must run after the response handler has assigned
		// it.
		List<GoodsAttribute> attrsOther = getDetailOtherAttr(mJsonFetchMyGoodsDetail);

		if (attrsOther != null) {
			ll_mine_other_attr_fetch.setVisibility(View.VISIBLE);

			List<String> names = new ArrayList<String>();

			for (GoodsAttribute item : attrsOther) {
				// The label and the value are joined with nothing between them, so key "A" with
				// value "20" shows as "A20".
				names.add(item.key.concat(item.name));
			}

			// One LayoutParams object with 8dp right and 10dp top margins is shared by every tag
			// that the loop below creates.
			FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btpParams.rightMargin = PxUtil.dip2px(ActMineGoodsManagerDetail.this, 8);
			btpParams.topMargin = PxUtil.dip2px(ActMineGoodsManagerDetail.this, 10);

			ColorStateList csl = getResources().getColorStateList(R.color.color_666666_r);

			fl_mine_other_attr_fetch_flow.setGravity(Gravity.LEFT);

			for (int i = 0; i < names.size(); i++) {
				TextView textview = new TextView(ActMineGoodsManagerDetail.this);
				textview.setText(names.get(i));
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textview.setTextColor(csl);
				textview.setGravity(Gravity.CENTER);
				textview.setBackgroundResource(R.drawable.common_shape_button_oval_bg);

				// mutate gives this tag its own copy of the background state, so setting its color
				// does not change other views that use the same shape resource.
				GradientDrawable myGrad = (GradientDrawable) textview.getBackground().mutate();
				myGrad.setColor(Color.parseColor(getAttrColors(i)));

				// The tag index picks the background through getAttrColors, so tag 0 and tag 6
				// share a color while tag 7 takes the color of tag 1.
				textview.setLayoutParams(btpParams);
				textview.setPadding(PxUtil.dip2px(ActMineGoodsManagerDetail.this, 10), PxUtil.dip2px(ActMineGoodsManagerDetail.this, 0), PxUtil.dip2px(ActMineGoodsManagerDetail.this, 10), PxUtil.dip2px(ActMineGoodsManagerDetail.this, 0));
				fl_mine_other_attr_fetch_flow.addView(textview);
			}
		} else {

			ll_mine_other_attr_fetch.setVisibility(View.GONE);
			ll_mine_other_attr_fetch_line.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the confirm request code is handled; a RESULT_OK for it shows a dialog saying the
		// application was submitted, and every other result is ignored.
		switch (requestCode) {
		case Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS:

			if (resultCode == Activity.RESULT_OK) {
				Dialog dialog = DialogManager.getToastShowDialog(ActMineGoodsManagerDetail.this, F.getToastShowDialogMsg("申请已提交"), null);
				dialog.show();
			}
			break;
		default:

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Reads the detail stored by the response handler, so it relies on the detail having loaded
	 * before the submit button is tapped.
	 */
	public void dispossSubmit() {
		Intent intent = new Intent(ActMineGoodsManagerDetail.this, ActPublishSetAttribute.class);
		intent.putExtra("fromActMineGoodsManagerDetail", true); // 从 ActMineGoodsManagerDetail 传递类目
		CategoreForSell cate = null;

		// industry_tag 1, 2 or 3 selects the category code and the parent name; any other tag
		// leaves cate null, and then no screen is opened.
		if (mJsonFetchMyGoodsDetail.industry_tag == 1) {

			cate = new CategoreForSell("10", mJsonFetchMyGoodsDetail.parentName, mJsonFetchMyGoodsDetail.industry_id, mJsonFetchMyGoodsDetail.name);

		} else if (mJsonFetchMyGoodsDetail.industry_tag == 2) {

			// For tag 2 the parent name comes from isspun, 0 or 1; any other isspun value also
			// leaves cate null.
			if (mJsonFetchMyGoodsDetail.isspun == 0) {
				cate = new CategoreForSell("12", "短纤", mJsonFetchMyGoodsDetail.industry_id, mJsonFetchMyGoodsDetail.name);
			} else if (mJsonFetchMyGoodsDetail.isspun == 1) {
				cate = new CategoreForSell("12", "长丝", mJsonFetchMyGoodsDetail.industry_id, mJsonFetchMyGoodsDetail.name);
			}

		} else if (mJsonFetchMyGoodsDetail.industry_tag == 3) {

			cate = new CategoreForSell("15", mJsonFetchMyGoodsDetail.parentName, mJsonFetchMyGoodsDetail.industry_id, mJsonFetchMyGoodsDetail.name);
		}

		if (cate != null) {

			// Statuses 0, 1 and 3 open the attribute screen in update mode; status 2 sends only
			// the category, without the update flag or a goods object.
			if (status.equals("0") || status.equals("1") || status.equals("3")) {

				/*************** 修改报价单信息 *****************/
				intent.putExtra("updateGoods", true); // [true 根据报价单进行重新设置类目->进行对报价单的修改 false 从头开始新增报价单]

				// Copies every detail field into the form object; price and weight take the
				// integer fields price_int and amount_int instead of the display strings.
				AddGoods goods = new AddGoods();

				goods.goodsID = F.getString(mJsonFetchMyGoodsDetail.id);
				goods.branch = F.getString(mJsonFetchMyGoodsDetail.branch);
				goods.craft = F.getString(mJsonFetchMyGoodsDetail.craft);
				goods.ingredient = F.getString(mJsonFetchMyGoodsDetail.ingredient);
				goods.gloss = F.getString(mJsonFetchMyGoodsDetail.gloss);
				goods.ratio = F.getString(mJsonFetchMyGoodsDetail.ratio);
				goods.price = F.getString(mJsonFetchMyGoodsDetail.price_int);
				goods.weight = F.getString(mJsonFetchMyGoodsDetail.amount_int);
				goods.unit = F.getString(mJsonFetchMyGoodsDetail.unit);
				goods.warehouseName = F.getString(mJsonFetchMyGoodsDetail.warehouse);
				// warehouseName holds the displayed warehouse text and warehouse holds area_id.
				goods.warehouse = F.getString(mJsonFetchMyGoodsDetail.area_id);
				goods.uster = F.getString(mJsonFetchMyGoodsDetail.uster);
				goods.qiangli = F.getString(mJsonFetchMyGoodsDetail.qiangli);
				goods.nianli = F.getString(mJsonFetchMyGoodsDetail.nianli);
				goods.tiaogan = F.getString(mJsonFetchMyGoodsDetail.tiaogan);
				goods.mianjie = F.getString(mJsonFetchMyGoodsDetail.mianjie);
				goods.maoyu = F.getString(mJsonFetchMyGoodsDetail.maoyu);
				goods.batchnumber = F.getString(mJsonFetchMyGoodsDetail.batchnumber);
				goods.remark = F.getString(mJsonFetchMyGoodsDetail.remark);

				goods.purpose = F.getString(mJsonFetchMyGoodsDetail.purpose);
				goods.color = F.getString(mJsonFetchMyGoodsDetail.color);
				goods.fiberlevel = F.getString(mJsonFetchMyGoodsDetail.fiberlevel);
				goods.section = F.getString(mJsonFetchMyGoodsDetail.section);
				goods.functions = F.getString(mJsonFetchMyGoodsDetail.functions);
				goods.fastness = F.getString(mJsonFetchMyGoodsDetail.fastness);

				// The goods object reaches the publishing screen through this static field, not
				// through the intent, so it stays set until that screen replaces or clears it.
				ActPublishFetchGoodsDetail.mAddGoods = goods;

			} else if (status.equals("2")) {
			}

			// The category goes in the intent for both the update case and the status 2 case.
			intent.putExtra("category", cate); // 传递类目信息
			startActivity(intent);
		}
	}

}
