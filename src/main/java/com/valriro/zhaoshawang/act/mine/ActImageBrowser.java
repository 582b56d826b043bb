/*
 * Full-screen image pager opened with a list of picture URLs and a starting index, passed in the
 * intent extras "pictures" and "position". onCreate reads the extras and hides the counter for
 * zero or one image. It then attaches AdaImageBrowser and jumps to a page far from zero, so the
 * user can swipe both ways. A page listener keeps the "n/size" counter in step by reducing the
 * page number modulo the list size.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaImageBrowser;

import java.util.ArrayList;

/****
 * 图片浏览
 */
public class ActImageBrowser extends Activity {
	private ViewPager vp_image_brower;
	private AdaImageBrowser adapter;
	private int position;
	private ArrayList<String> imgUrls;
	private TextView tv_image_index;
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	public String uMengName = "照片浏览器";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_brower);
		ViewUtils.inject(this);
		initData();
		initView();
		setData();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(uMengName);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(uMengName);
		MobclickAgent.onPause(this);
	}

	private void initData() {
		position = this.getIntent().getIntExtra("position", 0);
		imgUrls = this.getIntent().getStringArrayListExtra("pictures");
	}

	private void initView() {
		vp_image_brower = (ViewPager) findViewById(R.id.vp_image_brower);
		tv_image_index = (TextView) findViewById(R.id.tv_image_index);

		// 只有一张图片的时候不显示图片序号
		if (null == imgUrls || imgUrls.size() <= 1) {
			tv_image_index.setVisibility(View.GONE);
		}
	}

	private void setData() {
		adapter = new AdaImageBrowser(ActImageBrowser.this, imgUrls);
		vp_image_brower.setAdapter(adapter);

		int size = imgUrls.size();
		// 从中间位置开始，便于左右循环滑动
		int initPosition = Integer.MAX_VALUE / 2 / size * size + position;

		// 顶部显示图片位置
		if (size > 1) {
			tv_image_index.setVisibility(View.VISIBLE);
			tv_image_index.setText((position + 1) + "/" + size);
		} else {
			tv_image_index.setVisibility(View.GONE);
		}
		vp_image_brower.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int p) {
				// Maps the large pager index back to the list index, shown 1-based.
				int index = p % size;
				tv_image_index.setText((index + 1) + "/" + size);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		vp_image_brower.setCurrentItem(initPosition);
	}

	@OnClick({ R.id.btn_back })
	private void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
