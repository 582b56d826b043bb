/*
 * Supplies a list with exactly one row, used as a placeholder when a search finds nothing. The
 * constructors set an optional message, an icon resource and a text-only flag. getView applies
 * those to a freshly inflated layout and leaves the layout's own text or image where a value is
 * absent.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

/**
 * 
 * @category 自定义搜索结果为空时的页面
 * 
 * 
 */
public class AdaEmptyMessage extends BaseAdapter {

	private LayoutInflater inflater;
	private String minfo;
	/**
	 * -1 marks "no icon given", so getView keeps whatever image the layout defines.
	 */
	private int logoRes = -1;
	private boolean onlyText;
	public AdaEmptyMessage(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	public AdaEmptyMessage(Context context,String info){
		this(context);
		minfo = info;
	}
	
	public AdaEmptyMessage(Context context,int res,String info){
		this(context);
		logoRes = res;
		minfo = info;
	}
	public AdaEmptyMessage(Context context,String info,boolean onlyText){
		this(context);
		minfo = info;
		this.onlyText = onlyText;
	}
	
	@Override
	public int getCount() {
		// Always one row, so the placeholder shows whatever data exists elsewhere.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new view on every call and ignores convertView; with a single row this costs
		// little.
		View view = inflater.inflate(R.layout.item_search_ada_empty_view, null);
		TextView tv =  (TextView) view.findViewById(R.id.tv_ada_info);
		if(!F.isEmpty(minfo)){
			tv.setText(minfo);
		}
		ImageView iv  = (ImageView) view.findViewById(R.id.iv_ada_logo);
		if(logoRes != -1){
			iv.setImageResource(logoRes);
		}
		// INVISIBLE rather than GONE, so the icon's space stays and the text keeps its place.
		if(onlyText){
			iv.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
