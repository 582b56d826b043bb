/*
 * Lists feedback entries, showing only each entry's content text in one TextView per row.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.json.JsonFetchFeedbackList;

import java.util.List;

public class AdaMineFeedback extends MAdapter<JsonFetchFeedbackList.Data> {

	public AdaMineFeedback(Context context, List<JsonFetchFeedbackList.Data> data) {
		super(context, data);
	}

	private static class ViewHolder {
		@ViewInject(R.id.item_mine_feedback_content)
		TextView mTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JsonFetchFeedbackList.Data mData = get(position);

		ViewHolder mViewHolder;
		// A row is inflated and injected only when no recycled view is offered; otherwise the
		// holder stored in the tag is reused, so binding just resets the text.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_mine_feedback, null);
			mViewHolder = new ViewHolder();
			ViewUtils.inject(mViewHolder, convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTextView.setText(mData.content);

		return convertView;
	}

}
