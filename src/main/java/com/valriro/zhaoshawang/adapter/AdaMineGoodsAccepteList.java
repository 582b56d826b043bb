/*
 * Lists accepted-goods delegations for one status, fixed at construction and applied to every row.
 * From that status, setDataForView shows a reason block for "4", a final weight and price block
 * for "3", and the trader block otherwise. It then fills the shared texts and sets the name's left
 * icon through setPaohuo. Tapping the trader or weight block opens ActMineGoodsAcceptedDetail with
 * the row's id and the same status.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAcceptedDetail;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonDelegate;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.List;

public class AdaMineGoodsAccepteList extends MAdapter<JsonFetchCommonDelegate.Data> {

	private Context mcontext;
	private List<JsonFetchCommonDelegate.Data> datas;
	/**
	 * Compared with equals on every bind, so it must not be null.
	 */
	private String status;

	public AdaMineGoodsAccepteList(Context context, List<JsonFetchCommonDelegate.Data> list, String status) {
		super(context, list);
		this.mcontext = context;
		this.datas = list;
		this.status = status;
	}

	/**
	 * Non-static so onClick can reach mcontext and status from the adapter.
	 */
	private class ViewHolder {

		@ViewInject(R.id.tv_mine_purpose)
		TextView tv_mine_purpose;
		@ViewInject(R.id.tv_mine_address)
		TextView tv_mine_address;
		@ViewInject(R.id.tv_mine_show_cerify)
		TextView tv_mine_show_cerify;
		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;

		@ViewInject(R.id.tv_buy_name_num_title)
		TextView tv_buy_name_num_title;
		@ViewInject(R.id.tv_buy_name_num)
		TextView tv_buy_name_num;
		@ViewInject(R.id.tv_buy_name_price_title)
		TextView tv_buy_name_price_title;
		@ViewInject(R.id.tv_buy_name_price)
		TextView tv_buy_name_price;
		@ViewInject(R.id.tv_buy_name_company_title)
		TextView tv_buy_name_company_title;
		@ViewInject(R.id.tv_buy_name_company)
		TextView tv_buy_name_company;
		@ViewInject(R.id.tv_buy_name_mobile)
		TextView tv_buy_name_mobile;
		@ViewInject(R.id.tv_buy_name_reason)
		TextView tv_buy_name_reason;
		@ViewInject(R.id.ll_mine_trader)
		LinearLayout ll_mine_trader;
		@ViewInject(R.id.ll_mine_reason)
		LinearLayout ll_mine_reason;
		@ViewInject(R.id.ll_mine_weight)
		LinearLayout ll_mine_weight;
		JsonFetchCommonDelegate.Data data;

		/**
		 * This is only the item at inflate time; setDataForView replaces it on every bind, so
		 * clicks on a recycled row use the item now shown.
		 */
		public ViewHolder(JsonFetchCommonDelegate.Data data) {
			this.data = data;
		}

		@OnClick({ R.id.ll_mine_trader, R.id.ll_mine_weight })
		public void onClick(View view) {

			// An empty id shows a toast instead of opening the detail screen.
			if (F.isEmpty(data.id)) {
				ToastUtil.showText(mcontext, "ID为空");
				return;
			}

			Intent intent = new Intent(mcontext, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", data.id);
			intent.putExtra("status", status);
			mcontext.startActivity(intent);
			return;
		}

	}

	@Override
	public View getView(int index, View contentview, ViewGroup parent) {
		JsonFetchCommonDelegate.Data data = get(index);
		ViewHolder holder;
		if (contentview == null) {
			contentview = getLayoutInflater().inflate(R.layout.item_mine_goods_accepte_list, null);
			holder = new ViewHolder(data);
			ViewUtils.inject(holder, contentview);
			contentview.setTag(holder);
		} else {
			holder = (ViewHolder) contentview.getTag();
		}
		setDataForView(holder, data);

		return contentview;
	}

	private void setDataForView(final ViewHolder holder, JsonFetchCommonDelegate.Data data) {
		holder.data = data;

		// Visibility is reset on every bind because recycled rows keep their old state. For "3"
		// the else branch shows trader, the lines below hide weight, and the "3" block then hides
		// trader and shows weight, leaving only the weight block.
		if (status.equals("4")) {
			holder.ll_mine_trader.setVisibility(View.GONE);
			holder.ll_mine_reason.setVisibility(View.VISIBLE);
		} else {
			holder.ll_mine_trader.setVisibility(View.VISIBLE);
			holder.ll_mine_reason.setVisibility(View.GONE);
		}
		holder.ll_mine_weight.setVisibility(View.GONE);
		holder.tv_mine_show_cerify.setVisibility(View.GONE);
		if (status.equals("3")) {
			holder.ll_mine_trader.setVisibility(View.GONE);
			holder.ll_mine_weight.setVisibility(View.VISIBLE);
			// Since status is fixed for the whole adapter, either every row gets these titles or
			// none does.
			holder.tv_buy_name_num_title.setText("销售数量");
			holder.tv_buy_name_num.setText(F.getString(data.finalWeight));
			holder.tv_buy_name_price_title.setText("销售金额");
			holder.tv_buy_name_price.setText(F.getString(data.finalPrice));

		}

		holder.tv_mine_purpose.setText(String.format("用途   %s  %s", F.getString(data.purpose), F.getString(data.weight)));
		holder.tv_mine_address.setText(String.format("%s  %s", F.getString(data.price), F.getString(data.warehouse)));
		holder.tv_mine_name.setText(String.format("%s  %s  %s", F.getString(data.name), F.getString(data.craft), F.getString(data.branch)));
		holder.tv_buy_name_company.setText(data.requestCompanyName);
		holder.tv_buy_name_mobile.setText(String.format("%s  %s", F.getString(data.traderName), F.getString(data.traderMobile)));
		holder.tv_buy_name_reason.setText(F.getString(data.reason));
		// Only ispaohuo equal to 1 gets the pao2x icon; any other value, 0 included, gets the
		// default icon.
		if (data.ispaohuo == 1) {
			setPaohuo(true, holder.tv_mine_name);
		} else {
			setPaohuo(false, holder.tv_mine_name);
		}
	}

	public void setPaohuo(boolean isShow, TextView tv) {
		if (isShow) {
			Drawable nav_up = mcontext.getResources().getDrawable(R.drawable.pao2x);
			// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
			// minimum size first; without them the icon would not appear.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		} else {
			Drawable nav_up = mcontext.getResources().getDrawable(R.drawable.personal_pur_2_icon2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
	}
}
