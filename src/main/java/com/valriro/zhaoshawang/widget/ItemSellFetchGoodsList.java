/*
 * Renders one goods entry in a list, in either a plain listing or a collection list that has an
 * edit mode. Every binding entry point first runs setData, which fills the text views and stores
 * the entry's id in goodsID. The click handlers and the delete dialog read that id later. In the
 * collection variant, the checkbox's visibility is the edit-mode flag that every handler checks.
 * Row taps in edit mode toggle selection, which is written back into the data object and reported
 * to the owning activity.
 */
package com.valriro.zhaoshawang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.valriro.zhaoshawang.act.mine.ActMineCollection;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsDetail;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.utils.ToastUtil;

/**
 * <h1>现货列表 For 供货方角度</h1>
 * 
 */
public class ItemSellFetchGoodsList extends LinearLayout {

	/**
	 * Id of the most recently bound entry, used by gotoGoodsDetail and by delete. It is null until
	 * setData runs, so a tap before binding only shows the empty-id toast.
	 */
	private String goodsID;
	@ViewInject(R.id.ckb_ischeck)
	private CheckBox ckb_ischeck;
	@ViewInject(R.id.tv_sell_pur_time)
	private TextView tv_sell_pur_time;
	@ViewInject(R.id.btn_sell_need_purchase)
	private Button btn_sell_need_purchase;
	@ViewInject(R.id.item_pur_name)
	private TextView item_pur_name;
	@ViewInject(R.id.item_pur_need)
	private TextView item_pur_need;
	@ViewInject(R.id.item_pur_address)
	private TextView item_pur_address;
	@ViewInject(R.id.ll_item_sell_goods)
	private LinearLayout ll_item_sell_goods;
	@ViewInject(R.id.rl_item_puchase)
	private RelativeLayout rl_item_puchase;

	public ItemSellFetchGoodsList(Context context) {
		super(context);
		init(context);
	}

	public ItemSellFetchGoodsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Passing this as the root attaches the layout to this view. ViewUtils.inject must follow,
		// or every @ViewInject field stays null.
		View view = inflate(context, R.layout.item_sell_fetchgoods_list, this);
		ViewUtils.inject(this, view);
		
		// Hidden by default, so the plain listing never shows selection boxes.
		ckb_ischeck.setVisibility(View.GONE);
	}
	/**
	 * <h1>通用数据绑定</h1>
	 * 
	 * @param data
	 * @return void
	 */
	public void setData(JsonFetchGoodsList.Data data) {
		goodsID = data.id;
		// Only the value 1 selects the pao icon; 0 or any other value selects the xian icon.
		if (data.ispaohuo == 1) {
			setPaohuo(true, item_pur_name, data.is_actuals);
		} else {
			setPaohuo(false, item_pur_name, data.is_actuals);
		}
		// Name, craft and branch are joined by single spaces, for example "A", "B", "C" gives "A B
		// C". A null field prints as "null".
		item_pur_name.setText(String.format("%s %s %s", data.name, data.craft,
				data.branch));
		tv_sell_pur_time.setText(data.modified_time);
		// The price is wrapped in an orange font tag and parsed by Html.fromHtml into styled text.
		item_pur_need.setText(Html.fromHtml(String.format(
				"<font color=\"#ff9900\">%s</font>", data.price)));
		// Size and fake bold are reapplied on every bind, so a reused row always ends up styled
		// the same.
		item_pur_need.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		item_pur_need.getPaint().setFakeBoldText(true);
		item_pur_address.setText(String.format("仓库地址   %s", data.warehouse));
	}

	public void setFetchGoodsData(JsonFetchGoodsList.Data data) {
		setData(data);
		
		// Disables clicks on the name view (setCollectFetchGoodsData re-enables them), so taps on
		// the name don't act as their own click target.
		item_pur_name.setClickable(false);
		//现货展示跳到现货详情		
		ll_item_sell_goods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGoodsDetail();
			}
		});
		//现货购买，跳到对应的购买详情
		btn_sell_need_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beginPurchase();
			}
		});
	}

	public void setCollectFetchGoodsData(final ActMineCollection actMC,
			final JsonFetchGoodsList.Data data, boolean isShowCheckbox) {

		setData(data);
		// Re-enabled here because a reused row may have been bound by setFetchGoodsData before.
		item_pur_name.setClickable(true);
		
		if (isShowCheckbox) {
			ckb_ischeck.setVisibility(View.VISIBLE);
			
		} else {
			ckb_ischeck.setVisibility(View.GONE);
		}
		// Restores selection from the data object, so a recycled row shows the state that belongs
		// to its entry.
		ckb_ischeck.setChecked(data.isChecked);

		//收藏列表 点击跳至现货详情
		ll_item_sell_goods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visible checkbox means edit mode: the tap flips selection instead of opening the
				// detail page.
				if (ckb_ischeck.getVisibility() == View.VISIBLE) {
					if (ckb_ischeck.isChecked()) {
						ckb_ischeck.setChecked(false);
						// Stored on the data so the selection survives rebinding; the activity
						// then recounts the checked entries.
						data.isChecked = false;
					} else {
						ckb_ischeck.setChecked(true);
						data.isChecked = true;
					}
					actMC.getListCheckedNum();
				} else {
					gotoGoodsDetail();
				}
			}

		});
		//收藏现货删除操作
		ll_item_sell_goods.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Delete is offered only outside edit mode, and that long press is consumed so the
				// click does not also open the detail page. In edit mode it is left unconsumed.
				if (ckb_ischeck.getVisibility() == View.GONE) {					
					showCollectDelDialog(getContext(),actMC);
					return true;
				}
				return false;
			}
		});
		
		//马上购买   点击跳到购买详情
		btn_sell_need_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode, buying first asks whether to leave edit mode.
				if (ckb_ischeck.getVisibility() == View.VISIBLE) {
					showCollectDelStateDialog(getContext(),actMC);
				}else{
					beginPurchase();
				}
			}
		});
	}
	public void showCollectDelStateDialog(Context ctx, final ActMineCollection actMC) {
		// Confirm calls backToEditModel, then beginPurchase, then dismisses. Cancel, a touch
		// outside or back only closes the dialog.
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_sure_msg_show, null);
		((TextView) view.findViewById(R.id.dia_is_msg)).setText("您正在编辑收藏信息，确定退出该状态?\n");
		TextView cancel_btn = (TextView) view.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) view.findViewById(R.id.dia_sure);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		confi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actMC.backToEditModel();
				beginPurchase();
				dialog.dismiss();
			}
		});
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * <h1>收藏现货列表长按删除弹出框</h1>
	 *
	 * @param ctx
	 * @param actMC
	 * void
	 */
	public void showCollectDelDialog(Context ctx, final ActMineCollection actMC) {
		// Long-press delete confirmation built from the same dialog layout; confirm removes this
		// entry from the activity's collection list.
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_sure_msg_show, null);
		((TextView) view.findViewById(R.id.dia_is_msg)).setText("您确定要删除这条供货收藏?\n");
		TextView cancel_btn = (TextView) view.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) view.findViewById(R.id.dia_sure);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除该收藏
				if (!F.isEmpty(goodsID)) {
					// Removal runs only for a non-empty id; otherwise confirm just closes the
					// dialog.
					actMC.removeListDataForGoods(goodsID);
				}
				dialog.dismiss();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.show();

	}
	
	public void beginPurchase(){
		// Purchase goes through the detail screen; no separate purchase flow is started here.
		gotoGoodsDetail();
	}

	/**
	 * <h1>跳转到现货详情</h1>
	 *
	 * @return void
	 */
	
	public void gotoGoodsDetail() {
		// A null or empty id shows a toast and starts nothing.
		if (F.isEmpty(goodsID)) {
			ToastUtil.showText(getContext(), "现货详情ID为空");
			return;
		}
		Intent intent = new Intent(getContext(), ActFetchGoodsDetail.class);
		// The detail activity receives the id under the extra key "goodsID".
		intent.putExtra("goodsID", goodsID);
		getContext().startActivity(intent);
	}
	
	/**
	 * <h1>设置泡货/现货标识图标</h1>
	 * @param isShow
	 * @param tv
	 * @param is_actuals void
	 */
	public void setPaohuo(boolean isShow, TextView tv,int is_actuals) {
		// The drawable is chosen by isShow: pao for true, xian for false. Each is_actuals branch
		// loads the same one for its case.
		Drawable nav_up;

		if (isShow) {
			if (is_actuals==0) {
				nav_up = getResources().getDrawable(R.drawable.pao2x);
				// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				// Sets only the left drawable and clears the others, so rebinding a reused row
				// swaps the icon.
				tv.setCompoundDrawables(nav_up, null, null, null);
			}else {
				nav_up = getResources().getDrawable(R.drawable.pao2x);
				// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				tv.setCompoundDrawables(nav_up, null, null, null);
			}

		} else {
			if (is_actuals==0) {
				nav_up = getResources().getDrawable(R.drawable.xian2x);
				// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				tv.setCompoundDrawables(nav_up, null, null, null);
			}else {
				nav_up = getResources().getDrawable(R.drawable.xian2x);
				// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				tv.setCompoundDrawables(nav_up, null, null, null);
			}
		}

	}

}
