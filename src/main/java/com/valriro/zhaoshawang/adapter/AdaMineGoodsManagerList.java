/*
 * Binds rows for the user's goods list, using a per-adapter status string and a per-record
 * checkbox mode. Rows are recycled through a holder that is injected once per inflated view, and
 * setDataForView rewrites text, icon, checkbox and price styling on every call. Tapping a row
 * toggles that record's selection when its checkbox is showing. Otherwise it opens the goods
 * detail screen with the record's id and the status.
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
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManagerDetail;
import com.valriro.zhaoshawang.http.json.JsonFetchMyGoodsList.Data;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.List;

public class AdaMineGoodsManagerList extends MAdapter<Data> {

	private List<Data> datas;
	private String status;
	private Context mcontext;

	public AdaMineGoodsManagerList(Context context, List<Data> list,String status) {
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

		// Replaced on every bind because onClick reads this field, and the holder outlives any one
		// record.
		vh.data = data;
		// Only status "2" clears the price's selected state and leaves the reason row as the
		// layout has it. "1", "3" and any other value all select the price and hide the reason
		// row.
		if(status.equals("1")){
			vh.tv_mine_unit_price.setSelected(true);
			vh.ll_mine_reason.setVisibility(View.GONE);
		}else if(status.equals("2")){
			vh.tv_mine_unit_price.setSelected(false);
		}else if(status.equals("3")){
			vh.tv_mine_unit_price.setSelected(true);
			vh.ll_mine_reason.setVisibility(View.GONE);
		}else {
			vh.tv_mine_unit_price.setSelected(true);
			vh.ll_mine_reason.setVisibility(View.GONE);
		}
		// Visibility comes from the record, not the status, so rows in one list can differ.
		if(data.isShowCheckbox){
			vh.ckb_ischeck.setVisibility(View.VISIBLE);
		}else {
			vh.ckb_ischeck.setVisibility(View.GONE);
		}
		
		// Restored from the record on every bind so that a recycled checkbox does not keep the
		// previous row's tick.
		vh.ckb_ischeck.setChecked(data.isChecked);
		vh.tv_mine_name.setText(String.format("%s  %s  %s", F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
		vh.tv_mine_purpose.setText(String.format("%s  %s", F.getString(data.purpose),F.getString(data.weight)));
		vh.tv_mine_address.setText(data.arrival_place);
		vh.tv_mine_unit_price.setText(data.price);

		// Html.fromHtml renders the grey "驳回原因" (rejection reason) label and the red reason text
		// together in one TextView.
		String reason = "<font color=\"#666666\">驳回原因       </font><font color=\"#ff0000\">%s</font>";
		vh.tv_mine_reason.setText(Html.fromHtml(String.format(reason,
				F.getString(data.reason))));
				
		if(data.ispaohuo==1){
			setPaohuo(true,vh.tv_mine_name);
		}else{
			setPaohuo(false,vh.tv_mine_name);
		}
		
	}

	/**
	 * Uses pao2x as the left icon when isShow is true and xian2x otherwise. Each drawable gets its
	 * minimum size as bounds, which setCompoundDrawables relies on.
	 */
	public void setPaohuo(boolean isShow,TextView tv){
	
		
		if(isShow){
			Drawable nav_up=mcontext.getResources().getDrawable(R.drawable.pao2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}else{
			Drawable nav_up=mcontext.getResources().getDrawable(R.drawable.xian2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}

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

		@OnClick({ R.id.ll_mine_info })
		public void onClick(View view) {

			//如果此时为选择计价栏
			if(ckb_ischeck.getVisibility()==View.VISIBLE){
				
				//如果为选中状态，则设置为false
				if(ckb_ischeck.isChecked()){
					ckb_ischeck.setChecked(false);
					data.isChecked = false;
				}else {//设置为真
					ckb_ischeck.setChecked(true);
					data.isChecked = true;
				}
			}else {
				
				// Detail path: an empty id shows a toast and returns; otherwise the id goes out as
				// "goodsID" along with the status.
				if (F.isEmpty(data.id)) {
					ToastUtil.showText(mcontext, "ID为空");
					return;
				}
				Intent intent = new Intent(mcontext, ActMineGoodsManagerDetail.class);
				intent.putExtra("goodsID", data.id);
				intent.putExtra("status", status);
				mcontext.startActivity(intent);
			}
		}

	}
}
