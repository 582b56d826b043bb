/*
 * Binds purchase-request records (Data) into rows of item_mine_goods_wtb_list, where one status
 * string fixed at construction picks how every row is laid out and where its taps lead. getView
 * inflates or reuses a row and keeps a ViewHolder in its tag. setDataForView first hides two
 * sections, then shows, hides and fills views for the matching status. The holder's onClick reads
 * the same status and the holder's current Data to pick a detail, edit or delegate screen, always
 * passing the record id as "wtbID"; some of these start for a result and need the context to be an
 * Activity. getFinalCompanies joins company names for display.
 */
package com.valriro.zhaoshawang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetailBendi;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetailNew;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbUpdateDelegate;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonWtb.CompanyName;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonWtb.Data;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row shares the status given to the constructor, so all rows of one adapter go through the
 * same layout branch and the same click routing.
 */
public class AdaMineGoodsWtbList extends MAdapter<Data> {
	/**
	 * Compared with "0" to "6" in setDataForView and onClick. A null value throws
	 * NullPointerException on the first bind. Any other value leaves only the two sections hidden
	 * at the start of setDataForView, and the text views keep whatever they already held.
	 */
	private String status;
	/**
	 * Used to build intents, load resources and show toasts; the for-result paths cast context,
	 * not this field, to Activity.
	 */
	private Context mcontext;
	private List<Data> datas = new ArrayList<Data>();

	public AdaMineGoodsWtbList(Context context, List<Data> list,String status) {
		super(context, list);
		mcontext = context;
		 datas=list;
		 this.status = status;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		ViewHolder holder;
		Data data = get(position);
		if (contentview == null) {
			contentview = getLayoutInflater().inflate(
					R.layout.item_mine_goods_wtb_list, null);
			// The Data passed here only covers the first use; setDataForView replaces it on every
			// bind, so clicks act on the row's current record.
			holder = new ViewHolder(data);
			ViewUtils.inject(holder, contentview);
			contentview.setTag(holder);
		} else {
			holder = (ViewHolder) contentview.getTag();

		}

		// Runs for both fresh and reused rows, so what a branch sets overwrites what the row's
		// previous record left.
		setDataForView(holder,data);
		return contentview;
	}
	/**
	 * Each bind starts by hiding the sell-goods bar and the goods-info block, and the matching
	 * branch re-shows what it needs, so which views show depends only on status.
	 */
	private void setDataForView(ViewHolder holder,Data data){
		 
		 holder.data=data;
		 holder.ll_item_sell_goods.setVisibility(View.GONE);
		 holder.ll_mine_goods_info.setVisibility(View.GONE);
		
		 // Status "0" shows only the goods-info block, with order number, content and creation
		 // time; the content, trader, reason, company and edit parts are hidden.
		 if(status.equals("0")){
			 holder.ll_mine_wtb_content_ll.setVisibility(View.GONE);
			 holder. ll_mine_wtb_content.setVisibility(View.GONE);
			 holder.ll_mine_goods_info.setVisibility(View.VISIBLE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.ll_mine_company.setVisibility(View.GONE);
			 
			 holder.ll_mine_trader_info.setVisibility(View.GONE);
			 holder.ll_mine_trader.setVisibility(View.GONE);
			 holder.ll_mine_reason.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 // Label "purchase order number" and the number itself, both dark gray, rendered as
			 // styled text through Html.fromHtml; status "5" prints the number in a lighter
			 // #999999.
			 String snHtmlFormat="<font color=\"#333333\">采购单号             </font><font color=\"#333333\">%s</font>";
			 holder.tv_mine_name.setText(Html.fromHtml(String.format(snHtmlFormat,F.getString(data.wtbSN))));
			 holder.tv_mine_purpose.setText(F.getString(data.content));
			 holder.tv_mine_address.setText(F.getString(data.create_time));
		 }
		 else if(status.equals("1")||status.equals("2")){
			 // Statuses "1" and "2" share one layout: name, craft and branch joined by two spaces,
			 // then wanted quantity, arrival place and the count of quoting companies.
			 holder.ll_item_sell_goods.setVisibility(View.VISIBLE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 holder.ll_mine_trader_info.setVisibility(View.GONE);
			 holder.ll_mine_trader.setVisibility(View.GONE);
			 holder.ll_mine_reason.setVisibility(View.GONE);
			 holder.tv_mine_name.setText(String.format("%s  %s  %s",F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
			 holder.tv_mine_purpose.setText(String.format("求购量   %s",F.getString(data.weight)));
			 holder.tv_mine_address.setText(String.format("到货地   %s",F.getString(data.arrival_place)));
			 holder.tv_buy_name_company_title.setText("报价商家");
			 // offerCompanyNum + "" turns the count into text before F.getString, so a count of 3
			 // shows as "3  家".
			 holder.tv_buy_name_company.setText(String.format("%s  家", F.getString(data.offerCompanyNum+"")));
		 }else if(status.equals("3")){
			 holder.ll_item_sell_goods.setVisibility(View.VISIBLE);
			 holder.ll_buy_name_mobile.setVisibility(View.GONE);		
			 holder.ll_buy_name_price.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.ll_mine_company.setVisibility(View.GONE);
			 holder.ll_mine_reason.setVisibility(View.GONE);
			 holder.ll_item_sell_goods.setVisibility(View.GONE);
			 holder.ll_mine_goods_info.setVisibility(View.VISIBLE);
			 // The two buttons are relabelled "upload transaction receipt" and "view details"; for
			 // statuses "3" and "4" their taps open the delegate update screen and the newer
			 // detail screen.
			 holder.tv_item_edit_goods.setText("上传交易凭证");
			 holder.tv_item_sell_goods.setText("  查看详情     ");
			 holder.tv_mine_name.setText(String.format("%s  %s  %s",F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
			 holder.tv_mine_purpose.setText(String.format("求购量    %s",F.getString(data.weight)));
			 holder.tv_mine_address.setText(String.format("到货地    %s",F.getString(data.arrival_place)));
			 // Lists the final companies one per line, so names "A" and "B" show on two lines.
			 holder.tv_buy_name_mobile_info.setText(getFinalCompanies(data.finalCompanies));
			 holder.ll_buy_name_mobile.setVisibility(View.GONE);	
		 }else if(status.equals("4")){
			 // Status "4" ends with the same views hidden and shown as "3" and fills them the same
			 // way, differing only in the spacing inside the quantity and place labels.
			 holder.ll_buy_name_mobile.setVisibility(View.GONE);		
			 holder.ll_buy_name_price.setVisibility(View.GONE);
			 holder.ll_item_sell_goods.setVisibility(View.GONE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 holder.ll_mine_company.setVisibility(View.GONE);
			 holder.ll_mine_reason.setVisibility(View.GONE);
			 holder.ll_mine_goods_info.setVisibility(View.VISIBLE);
			 holder.tv_item_edit_goods.setText("上传交易凭证");
			 holder.tv_item_sell_goods.setText("  查看详情     ");
			 holder.tv_mine_name.setText(String.format("%s  %s  %s",F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
			 holder.tv_mine_purpose.setText(String.format("求购量     %s",F.getString(data.weight)));
			 holder.tv_mine_address.setText(String.format("到货地     %s",F.getString(data.arrival_place)));
			 holder.tv_buy_name_mobile_info.setText(getFinalCompanies(data.finalCompanies));

		 }else if(status.equals("5")){
			 // Status "5" shows order number, content, creation time and reason; ll_mine_reason is
			 // not hidden here, so the reason row stays as the layout sets it.
			 holder.ll_item_sell_goods.setVisibility(View.VISIBLE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 holder.ll_mine_company.setVisibility(View.GONE);
			 
			 holder.ll_mine_trader_info.setVisibility(View.GONE);
			 holder.ll_mine_trader.setVisibility(View.GONE);
			 String snHtmlFormat="<font color=\"#333333\">采购单号             </font><font color=\"#999999\">%s</font>";
			 holder.tv_mine_name.setText(Html.fromHtml(String.format(snHtmlFormat,F.getString(data.wtbSN))));
			 holder.tv_mine_purpose.setText(F.getString(data.content));
			 holder.tv_mine_address.setText(F.getString(data.create_time));
			 holder.tv_buy_name_reason.setText(F.getString(data.reason));
		 }else if(status.equals("6")){
			 // Status "6" shows name, craft, branch, quantity and place like "1" and "2", but
			 // hides the company row and retitles the reason row "cancellation reason".
			 holder.ll_item_sell_goods.setVisibility(View.VISIBLE);
			 holder.tv_mine_show_cerify.setVisibility(View.GONE);
			 holder.tv_mine_wtb_edit.setVisibility(View.GONE);
			 
			 holder.ll_mine_trader_info.setVisibility(View.GONE);
			 holder.ll_mine_trader.setVisibility(View.GONE);
			 holder.ll_mine_company.setVisibility(View.GONE);
			 holder.tv_mine_name.setText(String.format("%s  %s  %s",F.getString(data.name),F.getString(data.craft),F.getString(data.branch)));
			 holder.tv_mine_purpose.setText(String.format("求购量    %s",F.getString(data.weight)));
			 holder.tv_mine_address.setText(String.format("到货地    %s",F.getString(data.arrival_place)));
			 holder.tv_buy_name_reason_title.setText("取消原因");
			 holder.tv_buy_name_reason.setText(F.getString(data.reason));
			 
		 }
		
	}

	/**
	 * Non-static inner class, so its click handler reads the adapter's status, mcontext and
	 * context directly.
	 */
	private class ViewHolder {
		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;
		@ViewInject(R.id.tv_mine_purpose)
		TextView tv_mine_purpose;
		@ViewInject(R.id.tv_mine_address)
		TextView tv_mine_address;
		@ViewInject(R.id.tv_mine_show_cerify)
		TextView tv_mine_show_cerify;
		@ViewInject(R.id.tv_mine_wtb_edit)
		TextView tv_mine_wtb_edit;
		@ViewInject(R.id.ll_mine_trader_info)
		LinearLayout ll_mine_trader_info;
		@ViewInject(R.id.ll_mine_trader)
		LinearLayout ll_mine_trader;
		@ViewInject(R.id.ll_buy_name_mobile)
		LinearLayout ll_buy_name_mobile;
		@ViewInject(R.id.ll_buy_name_price)
		LinearLayout ll_buy_name_price;
		@ViewInject(R.id.ll_mine_reason)
		LinearLayout ll_mine_reason;	
		@ViewInject(R.id.tv_buy_name_mobile)
		TextView tv_buy_name_mobile;
		@ViewInject(R.id.tv_buy_name_price)
		TextView tv_buy_name_price;
		@ViewInject(R.id.ll_mine_company)
		LinearLayout ll_mine_company;
		@ViewInject(R.id.tv_buy_name_company)
		TextView tv_buy_name_company;
		@ViewInject(R.id.tv_buy_name_company_title)
		TextView tv_buy_name_company_title;
		@ViewInject(R.id.tv_item_edit_goods)
		TextView tv_item_edit_goods;
		@ViewInject(R.id.tv_item_sell_goods)
		TextView tv_item_sell_goods;
		@ViewInject(R.id.ll_item_sell_goods)
		LinearLayout ll_item_sell_goods;
		@ViewInject(R.id.ll_mine_goods_info)
		LinearLayout ll_mine_goods_info;
		@ViewInject(R.id.tv_buy_name_price_content)
		TextView tv_buy_name_price_content;
		@ViewInject(R.id.tv_buy_name_mobile_info)
		TextView tv_buy_name_mobile_info;
		@ViewInject(R.id.tv_buy_name_reason)
		TextView tv_buy_name_reason;
		@ViewInject(R.id.tv_buy_name_reason_title)
		TextView tv_buy_name_reason_title;
		@ViewInject(R.id.ll_mine_wtb_content_ll)
		LinearLayout ll_mine_wtb_content_ll;
		@ViewInject(R.id.ll_mine_wtb_content)
		LinearLayout ll_mine_wtb_content;
		/**
		 * Record currently bound to this row; setDataForView replaces it on every bind.
		 */
		Data data;	
		public ViewHolder(Data data){
			this.data=data;
		}
		
		/**
		 * ViewUtils.inject wires this one method to all five ids and the switch dispatches on the
		 * tapped view's id; ll_mine_wtb_content_head has no field here but still gets the
		 * listener.
		 */
		@OnClick({R.id.ll_item_sell_goods,R.id.ll_mine_wtb_content_head,R.id.ll_mine_wtb_content,R.id.tv_item_edit_goods,R.id.tv_item_sell_goods})
		public void onClick(View view){
			switch (view.getId()) {
			case R.id.ll_item_sell_goods:
				// Status "5" opens the local detail screen with the record's fields as extras and
				// without an id check. "4" opens the newer detail screen and every other status
				// the standard one; both stop with an "ID is empty" toast when F.isEmpty(data.id)
				// holds.
				if (status.equals("5")) {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailBendi.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", "5");
					intent.putExtra("wtbSN", F.getString(data.wtbSN));
					intent.putExtra("content", F.getString(data.content));
					intent.putExtra("create_time", F.getString(data.create_time));
					intent.putExtra("reason", F.getString(data.reason));
					mcontext.startActivity(intent);	
				} else if (status.equals("4")) {
					if (F.isEmpty(data.id)) {
						ToastUtil.showText(mcontext, "ID为空");
						return;
					}
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailNew.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);	
				}else{
					if (F.isEmpty(data.id)) {
						ToastUtil.showText(mcontext, "ID为空");
						return;
					}
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetail.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);	
				}
				
				break;
			case R.id.ll_mine_wtb_content_head:
			case R.id.ll_mine_wtb_content:
				// Status "0" opens its detail for a result through the adapter's context cast to
				// Activity. That context must be an Activity or the cast throws, and the result
				// returns with RESQUEST_CODE_MINE_GOODS_UPDATE_WTB.
				if (status.equals("0")) {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailBendi.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", "0");
					intent.putExtra("wtbSN", F.getString(data.wtbSN));
					intent.putExtra("content", F.getString(data.content));
					intent.putExtra("create_time", F.getString(data.create_time));
					((Activity)context).startActivityForResult(intent, Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB);
				} else if (status.equals("1") || status.equals("2")) {
					// Unlike the sell-goods bar, this path has no empty-id check, sends "3" as
					// well as "4" to the newer detail screen, and sends "0" to the local detail
					// screen for a result.
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetail.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);	
				}else if (status.equals("3")|| status.equals("4")) {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailNew.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);	
				}else if (status.equals("5")) {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailBendi.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", "5");
					intent.putExtra("wtbSN", F.getString(data.wtbSN));
					intent.putExtra("content", F.getString(data.content));
					intent.putExtra("create_time", F.getString(data.create_time));
					intent.putExtra("reason", F.getString(data.reason));
					mcontext.startActivity(intent);	
				}else if (status.equals("6")) {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetail.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);	
				}				
				
				break;
			case R.id.tv_item_edit_goods:
				// Only "0", "3" and "4" act on the edit button. For "0", ActBuyProduct opens with
				// the record's content and id, and its result comes back with the same request
				// code as the local detail screen.
				if (status.equals("0")) {				
					Intent intent=new Intent(context, ActBuyProduct.class);
					intent.putExtra("content", data.content);
					intent.putExtra("wtbID", data.id);
					((Activity) context).startActivityForResult(intent, Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB);
				} else if (status.equals("3") || status.equals("4")) {
					if (F.isEmpty(data.id)) {
						ToastUtil.showText(mcontext, "ID为空");
						return;
					}
					// The delegate update screen receives only the id, not the status.
					Intent intent = new Intent(mcontext, ActMineGoodsWtbUpdateDelegate.class);					
					intent.putExtra("wtbID", data.id);
					mcontext.startActivity(intent);
				} 
				break;
			case R.id.tv_item_sell_goods:
				// "3" and "4" open the newer detail screen with their status. Any other status
				// opens the local detail screen for a result with status fixed at "0", whatever
				// the adapter's status is, again casting context to Activity.
				if (status.equals("3") || status.equals("4")) {
					if (F.isEmpty(data.id)) {
						ToastUtil.showText(mcontext, "ID为空");
						return;
					}
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailNew.class);					
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", status);
					mcontext.startActivity(intent);					
				} else {
					Intent intent = new Intent(mcontext, ActMineGoodsWtbDetailBendi.class);
					intent.putExtra("wtbID", data.id);
					intent.putExtra("status", "0");
					intent.putExtra("wtbSN", F.getString(data.wtbSN));
					intent.putExtra("content", F.getString(data.content));
					intent.putExtra("create_time", F.getString(data.create_time));
					((Activity)context).startActivityForResult(intent, Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB);
				}
				break;
			}		
		}
	}
	
	/**
	 * Puts one of two drawables at the left of tv: pao2x when isShow is true, xian2x otherwise.
	 */
	public void setPaohuo(boolean isShow, TextView tv) {
		if (isShow) {
			Drawable nav_up = mcontext.getResources().getDrawable(
					R.drawable.pao2x);
			// setCompoundDrawables uses the drawable's bounds as they stand, and without bounds it
			// would draw at zero size, so each is sized to its minimum width and height first.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		} else {
			Drawable nav_up = mcontext.getResources().getDrawable(
					R.drawable.xian2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}
	}

	/**
	 * Joins each company's companyName with newline separators and no trailing newline. Names "A",
	 * "B", "C" give "A\nB\nC", a single name gives just that name, and an empty list gives "". A
	 * null list throws NullPointerException at size().
	 */
	public String getFinalCompanies(ArrayList<CompanyName> finalCompanies) {		
		if(finalCompanies.size()==0){
			return "";
		}else{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < finalCompanies.size(); i++) {
				sb.append(finalCompanies.get(i).companyName);
				if(i<finalCompanies.size()-1){
					sb.append("\n");
				}				
			}
			return sb.toString();
		}	
	}	
}
