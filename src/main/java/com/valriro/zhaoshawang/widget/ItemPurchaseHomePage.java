/*
 * A purchase-request row with several bindings. setData fills the text only. setFetchWtbData adds
 * row and offer-button clicks. initHomeViewData restyles the row for the home page from a
 * Recommend record. setCollectFetchWtbData adds the favorites edit mode: a checkbox, a long-press
 * delete dialog and a dialog for leaving edit mode. Each binding stores the request id in mWtbID,
 * which the detail navigation and the delete dialog read later, and each ends by setting the offer
 * button's look and clickability from the status.
 */
package com.valriro.zhaoshawang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.act.mine.ActMineCollection;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
import com.valriro.zhaoshawang.http.json.JsonInitHomeViewData;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

public class ItemPurchaseHomePage extends LinearLayout {

	@ViewInject(R.id.ll_item_puchase)
	private LinearLayout ll_item_puchase;
	@ViewInject(R.id.rl_item_puchase)
	private RelativeLayout rl_item_puchase;
	@ViewInject(R.id.tv_pur_offer_time)
	private TextView tv_pur_offer_time;
	@ViewInject(R.id.item_pur_name)
	private TextView item_pur_name;
	@ViewInject(R.id.item_pur_need)
	private TextView item_pur_need;
	@ViewInject(R.id.item_pur_address)
	private TextView item_pur_address;
	@ViewInject(R.id.tv_pur_offer_price_statu)
	private TextView tv_pur_offer_price_statu;
	@ViewInject(R.id.btn_pur_offer_price)
	private Button btn_pur_offer_price;
	@ViewInject(R.id.tv_pur_line)
	private View tv_pur_line;
	@ViewInject(R.id.ckb_ischeck)
	private CheckBox ckb_ischeck;
	@ViewInject(R.id.ll_item_purchase_content)
	private LinearLayout ll_item_purchase_content;
	
	/**
	 * Id of the bound request. When it is empty, gotoWtbDetail shows a toast instead of opening
	 * the detail screen.
	 */
	private String mWtbID;

	
	
	
	public ItemPurchaseHomePage(Context context) {
		super(context);
		init(context);
	}

	public ItemPurchaseHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		View view = inflate(context, R.layout.item_purchase_homepage, this);
		ViewUtils.inject(this, view);
		// The checkbox starts hidden; only the collection binding can show it, and its visibility
		// then serves as the edit-mode flag.
		ckb_ischeck.setVisibility(View.GONE);
	}
	
	public void setData(final JsonFetchWtbList.Data data){
		mWtbID = data.id;
		tv_pur_offer_time.setText(data.modified_time);
		item_pur_name.setText(String.format("%s %s %s", data.name,data.craft,data.branch));
		// The label is rendered gray and the value orange through inline HTML font tags.
		item_pur_need.setText(Html.fromHtml(String.format("<font color=\"#999999\">求购量   </font><font color=\"#ff9900\">%s</font>", data.weight)));
		item_pur_address.setText(Html.fromHtml(String.format("<font color=\"#999999\">到货地   </font><font color=\"#ff9900\">%s</font>", data.arrival_place)));
		setPriceButtonClickable(data.status);
	}

	public void initHomeViewData(final JsonInitHomeViewData.Recommend data) {
		ll_item_purchase_content.setBackgroundResource(R.color.white);		
		ll_item_puchase.setPadding(0, PxUtil.dip2pxType(getContext(), 0), 0, 0);
		tv_pur_line.setBackgroundColor(Color.parseColor("#49cccccc"));
		ll_item_puchase.setBackgroundColor(Color.parseColor("#ffffff"));
		tv_pur_line.setVisibility(View.VISIBLE);
		
		mWtbID = data.id;
		tv_pur_offer_time.setText(data.modified_time);
		item_pur_name.setText(String.format("%s %s %s", data.name,data.craft,data.branch));
		item_pur_need.setText(Html.fromHtml(String.format("<font color=\"#999999\">求购量   </font><font color=\"#ff9900\">%s</font>", data.weight)));
		item_pur_address.setText(Html.fromHtml(String.format("<font color=\"#999999\">到货地   </font><font color=\"#ff9900\">%s</font>", data.arrival_place)));

		rl_item_puchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoWtbDetail();
			}
		});

		btn_pur_offer_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				beginOfferPrice();
			}
		});
		
		// Called after the listeners because setOnClickListener makes the button clickable again.
		// Running this last restores the disabled state for statuses other than 1 and 2.
		setPriceButtonClickable(data.status);
	}
	
	/**
	 * Statuses 1 and 2 both show "报价中" with a blue, clickable button; every other value gives a
	 * gray button that cannot be clicked. For example, status 3 shows "交易中" on a gray button, and
	 * status 7 shows "未知".
	 */
	public void setPriceButtonClickable(int status){
		if(status == 1 || status == 2){
			btn_pur_offer_price.setBackgroundResource(R.drawable.blue_shape_button_bg);
			btn_pur_offer_price.setClickable(true);
		}else{
			btn_pur_offer_price.setBackgroundResource(R.drawable.gray_shape_button_bg);
			btn_pur_offer_price.setClickable(false);
		}
		switch (status) {
		case 1:
			tv_pur_offer_price_statu.setText("报价中");
			break;
		case 2:
			tv_pur_offer_price_statu.setText("报价中");
			break;
		case 3:
			tv_pur_offer_price_statu.setText("交易中");
			break;
		case 4:
			tv_pur_offer_price_statu.setText("已完成");
			break;
		case 5:
			tv_pur_offer_price_statu.setText("审核不通过");
			break;
		case 0:
			tv_pur_offer_price_statu.setText("待审核");
			break;
		default:
			tv_pur_offer_price_statu.setText("未知");
			break;
		}
	}
	
	public void setFetchWtbData(final JsonFetchWtbList.Data data) {
		setData(data);
		rl_item_puchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoWtbDetail();
			}
		});
		btn_pur_offer_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				beginOfferPrice();
			}
		});
		// setData already applied the status, but the listener set just above re-enabled clicks.
		// This call disables them again for statuses other than 1 and 2.
		setPriceButtonClickable(data.status);
	}
	
	/**
	 * isShowCheckbox selects edit mode. All three handlers below check the checkbox visibility at
	 * tap time rather than this argument.
	 */
	public void setCollectFetchWtbData(final ActMineCollection actMC,final JsonFetchWtbList.Data data,boolean isShowCheckbox) {
		setData(data);
		if(isShowCheckbox){
			ckb_ischeck.setVisibility(View.VISIBLE);
		}else{
			ckb_ischeck.setVisibility(View.GONE);
		}
		// The checked state comes from the data object, so a reused row shows the right state.
		ckb_ischeck.setChecked(data.isChecked);
		ll_item_puchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode a tap toggles both the checkbox and data.isChecked, then asks the
				// activity to recount. Outside edit mode it opens the detail screen.
				if(ckb_ischeck.getVisibility() == View.VISIBLE){
					if(ckb_ischeck.isChecked()){
						ckb_ischeck.setChecked(false);
						data.isChecked = false;
					}else{
						ckb_ischeck.setChecked(true);
						data.isChecked = true;
					}
					actMC.getListCheckedNum();
				}else{
					gotoWtbDetail();
				}
			}
		});
		// Deletion is offered only outside edit mode, and that long press is consumed, so the
		// regular click listener does not also run. In edit mode it is left unconsumed.
		ll_item_puchase.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(ckb_ischeck.getVisibility() == View.GONE){					
					showCollectDelDialog(getContext(),actMC);
					return true;
				}
				return false;
			}
		});
		btn_pur_offer_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In edit mode the offer button first asks whether to leave edit mode rather than
				// opening the detail screen directly.
				if(ckb_ischeck.getVisibility() == View.VISIBLE){
					showCollectDelStateDialog(getContext(),actMC);
				}else{
					beginOfferPrice();
				}
			}
		});

		setPriceButtonClickable(data.status);
	}
	
	public void showCollectDelStateDialog(Context ctx,final ActMineCollection actMC){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_sure_msg_show, null);
		((TextView) v.findViewById(R.id.dia_is_msg)).setText("您正在编辑收藏信息，确定退出该状态?\n");
		TextView cancel_btn = (TextView) v.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) v.findViewById(R.id.dia_sure);
		
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confi_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves edit mode first, then opens the detail screen for this row's id.
				actMC.backToEditModel();
				beginOfferPrice();
				dialog.dismiss();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);// 触摸dialog之外取消dialog
		dialog.setCancelable(true);// 单击手机back键取消dialog
		dialog.setContentView(v);
		dialog.show();
	}
	
	public void showCollectDelDialog(Context ctx,final ActMineCollection actMC){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_sure_msg_show, null);
		((TextView) v.findViewById(R.id.dia_is_msg)).setText("您确定要删除这条求购收藏?\n");
		TextView cancel_btn = (TextView) v.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) v.findViewById(R.id.dia_sure);
		
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confi_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is asked to remove the entry only when an id is bound; the dialog
				// closes either way.
				if(!F.isEmpty(mWtbID)){
					actMC.removeListDataForWtb(mWtbID);
				}
				dialog.dismiss();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);// 触摸dialog之外取消dialog
		dialog.setCancelable(true);// 单击手机back键取消dialog
		dialog.setContentView(v);
		dialog.show();
	}

	public void gotoWtbDetail() {
		if(F.isEmpty(mWtbID)){
			ToastUtil.showText(getContext(), "求购详情ID为空");
		}else{
			Intent it = new Intent(getContext(), ActPurchaseDetail.class);
			it.putExtra("WtbID", mWtbID);
			getContext().startActivity(it);
		}
	}

	/**
	 * The offer action goes to the same detail screen as a row tap, so status gating happens only
	 * through the button's clickability.
	 */
	public void beginOfferPrice() {
		gotoWtbDetail();
	}
}
