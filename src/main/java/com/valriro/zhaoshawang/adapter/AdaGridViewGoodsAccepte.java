/*
 * Shows a list of image items as square NetworkImageView cells in a grid. The side length comes
 * from the constructor, and images are loaded through the shared Volley ImageLoader. An item with
 * an empty URL gets a placeholder background instead of a network load.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.ImageBean;

import java.util.List;

public class AdaGridViewGoodsAccepte  extends MAdapter<ImageBean>{

	private ImageLoader imageLoader;
	/**
	 * Cell side length in pixels, used for both width and height; the constructor always replaces
	 * the 80 default.
	 */
	private int widthPx = 80;
	
	public AdaGridViewGoodsAccepte(Context pContext, List<ImageBean> pList,
			ImageLoader imageLoader,int widthPx) {
		super(pContext, pList);
		this.imageLoader = imageLoader;
		this.widthPx = widthPx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageBean data = get(position);
		NetworkImageView img;
		if(convertView == null){
			img = (NetworkImageView) getLayoutInflater().inflate(R.layout.widget_image_trade_certificate,null);
			// AbsListView.LayoutParams are needed because the cell's parent is an adapter view; a
			// size of 80 gives an 80×80 px cell.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(widthPx, widthPx);
			img.setLayoutParams(lp);
			convertView = img;
		}else{
			img = (NetworkImageView)convertView;
		}
		// Without a loader, no image or placeholder is set, so the cell shows only what the
		// inflated layout provides.
		if(imageLoader != null){
			if(F.isEmpty(data.url)){
				img.setBackgroundResource(R.drawable.image_load2x);
			}else{
				// The tag records the position that requested this URL.
				img.setTag("img"+position);
				img.setImageUrl(data.url, imageLoader);
			}
		}
		return convertView;
	}
}
