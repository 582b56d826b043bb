/*
 * Binds message-list rows. getView inflates item_mine_msg_list once per new row, injects its views
 * into a ViewHolder with xUtils and keeps the holder in the row's tag, then setDataForView fills
 * title, time and content for the current Data. The numeric linkType drives three things: whether
 * phone numbers in the content become links, which of three icons sits left of the title, and
 * whether the detail icon is shown. A tap on any of the four row views goes through the holder's
 * onClick to ActMineMsg.openMsgDetail with the holder's current linkType and linkID.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.http.json.JsonMineMsgList.Data;

import java.util.List;

public class AdaMineMsgList extends MAdapter<Data> {

	private Context mcontext;
	private List<Data> datas;

	public AdaMineMsgList(Context context, List<Data> list) {
		super(context, list);
		this.mcontext = context;
		this.datas = list;
	}

	/**
	 * The holder built for a new row starts with the first Data it shows, but each bind replaces
	 * it, so a recycled row reports the item it currently displays.
	 */
	@Override
	public View getView(int index, View contentview, ViewGroup parent) {
		Data data = get(index);
		ViewHolder holder;
		if (contentview == null) {
			contentview = getLayoutInflater().inflate(
					R.layout.item_mine_msg_list, null);
			holder = new ViewHolder(data);
			ViewUtils.inject(holder, contentview);
			contentview.setTag(holder);
		} else {
			holder = (ViewHolder) contentview.getTag();
		}
		setDataForView(holder, data);
		return contentview;
	}

	@SuppressWarnings("deprecation")
	private void setDataForView(ViewHolder holder, Data data) {
		// This must be refreshed on each bind because the holder outlives the item it was created
		// for, and onClick reads this field.
		holder.data = data;
		holder.tv_mine_name.setText(data.title);
		holder.tv_mine_time.setText(data.time);
		// The mask is set on every bind, before the text that it links, because a recycled TextView
		// keeps the previous row's auto-link setting.
		if (data.linkType == 1) {
			// linkType 1 clears the mask so the content shows as plain text; any other type, such
			// as 12, makes phone numbers tappable.
			if (holder.tv_mine_content != null) {
				holder.tv_mine_content.setAutoLinkMask(0);
			}
		} else {
			if (holder.tv_mine_content != null) {
				holder.tv_mine_content.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			}
		}
		holder.tv_mine_content.setText(data.app_content);
		// The title's left drawable is replaced on every bind, so a recycled row never keeps the
		// previous row's icon.
		setLinkType(holder.tv_mine_name, holder.iv_mine_detail_icon,
				data.linkType);
	}

	// 设置消息类型
	public void setLinkType(TextView tv, ImageView iv_mine_detail_icon,
			int linkType) {
		// There are three icon bands: below 11, including zero and negative values, uses the
		// member icon; 11 to 50 inclusive uses the check icon; above 50 uses the transaction icon.
		// For example, 50 gets the check icon and 51 gets the transaction icon.
		if (linkType < 11) {
			Drawable nav_up = mcontext.getResources().getDrawable(
					R.drawable.message_member2x);
			// setCompoundDrawables draws only a drawable that has bounds, so each branch sizes it
			// to its minimum width and height first.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		} else if (linkType >= 11 && linkType <= 50) {
			Drawable nav_up = mcontext.getResources().getDrawable(
					R.drawable.message_check2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		} else {
			Drawable nav_up = mcontext.getResources().getDrawable(
					R.drawable.message_transaction2x);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);
		}

		// Only the listed types show the detail icon. For example, 13 shows it and 16 or 53 hide
		// it. INVISIBLE keeps the icon's space, so rows line up either way.
		if (linkType == 13 || linkType == 14 || linkType == 15
				|| linkType == 17 || linkType == 18 || linkType == 51
				|| linkType == 52 || linkType == 54 || linkType == 56
				|| linkType == 57 || linkType == 58 || linkType == 60
				|| linkType == 61 || linkType == 63 || linkType == 64
				) {
			iv_mine_detail_icon.setVisibility(View.VISIBLE);
		} else {
			iv_mine_detail_icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ViewUtils.inject fills these fields from the inflated row and binds onClick to the four
	 * listed ids.
	 */
	private class ViewHolder {
		@ViewInject(R.id.iv_mine_detail_icon)
		ImageView iv_mine_detail_icon;

		@ViewInject(R.id.tv_mine_name)
		TextView tv_mine_name;

		@ViewInject(R.id.tv_mine_time)
		TextView tv_mine_time;

		@ViewInject(R.id.tv_mine_content)
		TextView tv_mine_content;

		Data data;

		public ViewHolder(Data data) {
			this.data = data;
		}

		@OnClick({ R.id.iv_mine_detail_icon, R.id.tv_mine_time,
				R.id.tv_mine_name, R.id.tv_mine_content })
		public void onClick(View view) {
			// All four ids lead to the same detail call, using the data last set by
			// setDataForView.
			switch (view.getId()) {
			case R.id.iv_mine_detail_icon:
				ActMineMsg.openMsgDetail(mcontext, data.linkType, data.linkID);
				break;
			case R.id.tv_mine_time:
				ActMineMsg.openMsgDetail(mcontext, data.linkType, data.linkID);
				break;
			case R.id.tv_mine_name:
				ActMineMsg.openMsgDetail(mcontext, data.linkType, data.linkID);
				break;
			case R.id.tv_mine_content:
				ActMineMsg.openMsgDetail(mcontext, data.linkType, data.linkID);
				break;
			}
		}
	}

}
