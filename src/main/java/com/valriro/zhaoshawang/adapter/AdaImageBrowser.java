/*
 * Supplies a ViewPager with one NetworkImageView per page, added to the container at full size.
 * Each view loads its URL through the shared image loader. instantiateItem returns the view
 * itself, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.valriro.zhaoshawang.http.SingleImageLoader;

import java.util.ArrayList;

/**
 * Pages of network pictures. With more than one picture the pages repeat without end, page p
 * showing picture p % size, so the browser can be swiped round in both directions.
 */
public class AdaImageBrowser extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;

	public AdaImageBrowser(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// An empty list gives zero pages and a single URL gives one page. Swiping back from page 0
		// is never possible, so browsing in both directions needs the pager to start at a high
		// page.
		return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView img = new NetworkImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Example: with 3 URLs, page 7 shows urls.get(1).
		img.setImageUrl(urls.get(position % urls.size()), SingleImageLoader.getImageLoader(context));
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
