/*
 * Binds rows for the user's price quotes, reusing the goods-manage row layout and relabelling its
 * fields. Each row gets a fixed quote icon, the requested weight and arrival place, and the user's
 * own offer in the price slot. Rows are recycled through an injected holder. A tap on the info
 * area opens the price detail screen with the record's id and the adapter's status.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsPriceDetail;
import com.valriro.zhaoshawang.http.json.JsonFetchMyPriceList.Data;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.List;

public class AdaMineGoodsPriceList extends MAdapter<Data> {

	private List<Data> datas;
	private String status;
	private Context mcontext;

	public AdaMineGoodsPriceList(Context context, List<Data> list,String status) {
		super(context, list);
		this.mcontext = context;
		this.datas = list;
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Data data = get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.item_mine_goods_manage_list, null);
			vh = new ViewHolder(data);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		setDataForView(vh, data);

		return convertView;
	}

	private void setDataForView(ViewHolder vh, Data data) {

		vh.data = data;
		// Status "2" clears the price's selected state and leaves the reason row as the layout has
		// it. Every other status selects the price and hides the reason row.
		if(status.equals("2")){
			vh.tv_mine_unit_price.setSelected(false);
		}else{
			vh.tv_mine_unit_price.setSelected(true);
			vh.ll_mine_reason.setVisibility(View.GONE);
		}
		
		// The checkbox is shown and ticked from the record, but this adapter's onClick never
		// toggles it, so its state changes only through the record.
		if(data.isShowCheckbox){
			vh.ckb_ischeck.setVisibility(View.VISIBLE);
		}else {
			vh.ckb_ischeck.setVisibility(View.GONE);
		}
		//设置求购logo
		setNameLogo(vh.tv_mine_name);
		
		vh.ckb_ischeck.setChecked(data.isChecked);
		vh.tv_mine_name.setText(String.format("%s  %s  %s", F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
		vh.tv_mine_purpose.setText(String.format("求购量  %s", F.getString(data.weight)));
		vh.tv_mine_address.setText(String.format("到货地  %s", F.getString(data.arrivalPlace)));
		// Fills the shared layout's price slot with the user's offer and overwrites its label with
		// "我的报价" (my quote) on each bind.
		vh.tv_mine_unit_price.setText(data.MyOrderPrice);
		vh.tv_mine_unit_name.setText("我的报价");

		String reason = "<font color=\"#666666\">驳回原因       </font><font color=\"#ff0000\">%s</font>";
		vh.tv_mine_reason.setText(Html.fromHtml(String.format(reason,
				F.getString(data.reason))));
				
	}

	/**
	 * Gives the drawable its minimum size as bounds before handing it to setCompoundDrawables,
	 * which uses the bounds already set.
	 */
	public void setNameLogo(TextView tv){
		
		Drawable nav_up=mcontext.getResources().getDrawable(R.drawable.mine_price_icon2x);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		tv.setCompoundDrawables(nav_up, null, null, null);
		

	}
	private class ViewHolder {
		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;
		@ViewInject(R.id.tv_mine_address)
		TextView tv_mine_address;
		@ViewInject(R.id.tv_mine_purpose)
		TextView tv_mine_purpose;
		@ViewInject(R.id.tv_mine_reason)
		TextView tv_mine_reason;
		@ViewInject(R.id.tv_mine_unit_name)
		TextView tv_mine_unit_name;
		@ViewInject(R.id.tv_mine_unit_price)
		TextView tv_mine_unit_price;
		@ViewInject(R.id.ll_mine_info)
		LinearLayout ll_mine_info;
		@ViewInject(R.id.ll_mine_reason)
		LinearLayout ll_mine_reason;
		@ViewInject(R.id.ckb_ischeck)
		CheckBox ckb_ischeck;
		Data data;

		public ViewHolder(Data data) {
			this.data = data;
		}

		/**
		 * A click always opens the detail screen, even while the checkbox is visible; an empty id
		 * shows a toast instead.
		 */
		@OnClick({ R.id.ll_mine_info })
		public void onClick(View view) {

			if (F.isEmpty(data.id)) {
				ToastUtil.showText(mcontext, "ID为空");
				return;
			}
			Intent intent = new Intent(mcontext, ActMineGoodsPriceDetail.class);
			// The detail screen receives the adapter's status and the record id under "priceID".
			intent.putExtra("status", status);
			intent.putExtra("priceID", data.id);
			mcontext.startActivity(intent);
		}

	}
}
