/*
 * Binds one list row per delegated-goods record, using a status string fixed at construction to
 * decide which row sections appear. getView recycles rows with the holder pattern: a new row is
 * inflated and its views injected once, then setDataForView rewrites every field on each call. The
 * holder is also the click target. It reads its current record and opens the detail screen with
 * that record's id and the adapter's status.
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
import com.valriro.zhaoshawang.act.mine.ActMineDashboard;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAcceptedDetail;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonDelegate.Data;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.List;

public class AdaMineGoodsDelegateList extends MAdapter<Data> {

	private List<Data> datas;
	private String status;
	private Context mcontext;

	/**
	 * Status is never reassigned, so every row in one adapter follows the same visibility branch.
	 */
	public AdaMineGoodsDelegateList(Context context, List<Data> list,String status) {
		super(context, list);
		this.mcontext = context;
		this.datas = list;
		this.status = status;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Data data = get(position);
		ViewHolder vh = null;
		// A null convertView means no row is available for reuse. The row is inflated, and
		// ViewUtils.inject fills the holder's annotated fields and registers its click handler.
		// Storing the holder as the tag lets a recycled row skip both steps.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.item_mine_goods_delegate_list, null);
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

		// A recycled row keeps the holder of the record it showed before, so the record is
		// replaced here; without this, a click would open the earlier record.
		vh.data = data;
		vh.ll_mine_final_weight.setVisibility(View.GONE);
		//已拒绝的状态下，托盘方的view隐藏
		if(status.equals("4")){
			vh.ll_mine_trader.setVisibility(View.GONE);
			vh.ll_mine_reason.setVisibility(View.VISIBLE);
		}else{
			vh.ll_mine_trader.setVisibility(View.VISIBLE);
			vh.ll_mine_reason.setVisibility(View.GONE);
		}
		
		if(status.equals("0")||status.equals("1")||status.equals("3")||status.equals("4")){
			vh.tv_mine_show_cerify.setVisibility(View.GONE);
			vh.ll_mine_goods_info.setVisibility(View.GONE);
		}
		// Overrides the branches above. For status "3", the trader row is first made visible and
		// is then hidden here. A "3" row therefore ends with the final-weight row visible and both
		// the trader and reason rows hidden.
		if(status.equals("3")){
			vh.ll_mine_final_weight.setVisibility(View.VISIBLE);
			vh.ll_mine_trader.setVisibility(View.GONE);
			vh.tv_buy_name_final_num.setText(F.getString(data.finalWeight));
			vh.tv_buy_name_final_price.setText(F.getString(data.finalPrice));
		}
		// Shows the goods-info block but hides the section inside it.
		if(status.equals("2")){
			vh.ll_mine_goods_info.setVisibility(View.VISIBLE);
			vh.rl_mine_goods_info.setVisibility(View.GONE);
		}
		// Runs after every branch, so the certify label is hidden for every status, including "2".
		vh.tv_mine_show_cerify.setVisibility(View.GONE);
		vh.tv_mine_purpose.setText(String.format("用途    %s  %s", F.getString(data.purpose),F.getString(data.weight)));
		vh.tv_mine_address.setText(String.format("%s  %s", F.getString(data.price),F.getString(data.warehouse)));
		vh.tv_mine_name.setText(String.format("%s  %s  %s", F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));

		// A static flag on the dashboard picks the counterpart. In purchase mode the supplier
		// company is shown with the title "交易商家"; otherwise the requesting company is shown and
		// the title text is not touched.
		if(ActMineDashboard.isPurchase){
			vh.tv_buy_name_company.setText(data.supplyCompanyName);
			vh.tv_buy_name_company_title.setText("交易商家");
		}else{
			vh.tv_buy_name_company.setText(data.requestCompanyName);
		}
		
		vh.tv_buy_name_mobile.setText(String.format("%s  %s", F.getString(data.traderName),F.getString(data.traderMobile)));
		vh.tv_buy_name_reason.setText(F.getString(data.reason));
		
		// Any value other than 1, including 0, takes the second icon.
		if(data.ispaohuo==1){
			setPaohuo(true,vh.tv_mine_name);
		}else{
			setPaohuo(false,vh.tv_mine_name);
		}
	}

	
	/**
	 * Sets one of two drawables as the left compound drawable. setBounds from the drawable's
	 * minimum size is needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
	 * uses whatever bounds the drawable already has.
	 */
	public void setPaohuo(boolean isShow,TextView tv){
		if(isShow){
			Drawable nav_up=mcontext.getResources().getDrawable(R.drawable.pao2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}else{
			Drawable nav_up=mcontext.getResources().getDrawable(R.drawable.personal_pur_2_icon2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}

	}
	
	private class ViewHolder {
		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;
		@ViewInject(R.id.tv_mine_address)
		TextView tv_mine_address;
		@ViewInject(R.id.tv_mine_show_cerify)
		TextView tv_mine_show_cerify;
		@ViewInject(R.id.tv_mine_purpose)
		TextView tv_mine_purpose;
		@ViewInject(R.id.tv_buy_name_company)
		TextView tv_buy_name_company;
		@ViewInject(R.id.tv_buy_name_mobile)
		TextView tv_buy_name_mobile;
		@ViewInject(R.id.tv_buy_name_reason)
		TextView tv_buy_name_reason;
		@ViewInject(R.id.tv_buy_name_final_num)
		TextView tv_buy_name_final_num;
		@ViewInject(R.id.tv_buy_name_final_price)
		TextView tv_buy_name_final_price;
		@ViewInject(R.id.tv_buy_name_company_title)
		TextView tv_buy_name_company_title;
		@ViewInject(R.id.ll_mine_reason)
		LinearLayout ll_mine_reason;
		@ViewInject(R.id.ll_mine_final_weight)
		LinearLayout ll_mine_final_weight;
		@ViewInject(R.id.ll_mine_trader)
		LinearLayout ll_mine_trader;
		@ViewInject(R.id.ll_mine_goods_info)
		LinearLayout ll_mine_goods_info;

		@ViewInject(R.id.rl_mine_goods_info)
		LinearLayout rl_mine_goods_info;

		Data data;

		public ViewHolder(Data data) {
			this.data = data;
		}

		/**
		 * Any of the four regions opens the detail screen. An empty id shows a toast and starts
		 * nothing; otherwise the id and status go out as the extras "delegateID" and "status".
		 */
		@OnClick({ R.id.ll_mine_info, R.id.ll_mine_name, R.id.ll_mine_trader,R.id.ll_mine_goods_info })
		public void onClick(View view) {

			if (F.isEmpty(data.id)) {
				ToastUtil.showText(mcontext, "ID为空");
				return;
			}
			Intent intent = new Intent(mcontext, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", data.id);
			intent.putExtra("status", status);
			mcontext.startActivity(intent);
		}

	}
}
