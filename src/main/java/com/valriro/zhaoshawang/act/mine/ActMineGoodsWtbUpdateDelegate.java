package com.valriro.zhaoshawang.act.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbDealdoc;
import com.valriro.zhaoshawang.utils.BitmapImageUtil;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemMineGoodsWtbUpdateDelegate;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 显示需求单的投标单的上全部凭证图片文件
 */
public class ActMineGoodsWtbUpdateDelegate extends BaseActivity {
	{ TAG_REQUEST = "ActMineGoodsWtbUpdateDelegate"; }
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.ll_mine_wtb_add)
	private LinearLayout ll_mine_wtb_add;
	
	private LayoutInflater inflater;
	/**
	 * Built in onCreate from the shared queue and imageCache. Field initializers run at
	 * construction, so imageCache already exists by then.
	 */
	private ImageLoader imageLoader;
	/**
	 * Read only inside imageCache.getBitmap, so assigning it after the ImageLoader is built is in
	 * time.
	 */
	private BitmapImageUtil  mBitmapImageUtil;
	private String wtbID;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_wtb_update_delegate);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		
		inflater = LayoutInflater.from(this);		
		ViewUtils.inject(this);
		title.setText("上传交易凭证");
		
		imageLoader = new ImageLoader(SingleRequestQueue.getRequestQueue(this), imageCache);
		mBitmapImageUtil = new BitmapImageUtil();
		
		wtbID = getIntent().getStringExtra("wtbID");
		
		if(!F.isEmpty(wtbID)){
			try {
				dataLoadFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "上传交易凭证";
	}

	@OnClick({
		R.id.btn_custom_title_back
	})
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;

		}
	}
	
	/**
	 * 根据 wtbID 重新设置界面
	 */
	public void dataLoadFromNet() throws Exception {
		showProgress();
		String method = "fetchWtbDealDoc.php";
		String undes = String.format("userID=%s&wtbID=%s", 
				F.getUserID(this), F.getString(wtbID));
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		CustomLog.debug(method, undes);
		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, builder.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, 
				builder.toString(),
				null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonFetchWtbDealdoc repData = new JsonFetchWtbDealdoc(response);
						CustomLog.debug("dataLoadFromNet", response.toString());
						if (repData.meta.code == 200) {
							// setData runs only on meta code 200; other codes leave the container
							// unchanged.
							setData(repData.suppliers);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineGoodsWtbUpdateDelegate.this, error.getMessage());
					}
				});
		jsonObjRequest
				.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
						1,
						1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	/**
	 * 设置详情数据，显示到界面上
	 */
	public void setData(ArrayList<JsonFetchWtbDealdoc.Suppliers> suppliers) {
		if(suppliers.size()>0){
			ll_mine_wtb_add.setVisibility(View.VISIBLE);
		}
		for (JsonFetchWtbDealdoc.Suppliers sup : suppliers) {
			ItemMineGoodsWtbUpdateDelegate item = new ItemMineGoodsWtbUpdateDelegate(this);
			// Each item gets this activity, the request id, its supplier record and the shared
			// imageLoader, so all items draw through one cache.
			item.setViewData(this, wtbID, sup, imageLoader);
			ll_mine_wtb_add.addView(item);
		}
	}
	
	/**
	 * 把新加的图片显示到 指定的报价单中
	 */
	public void addNewPhoto(String priceID, String imageid, String url) {
		
		// Every child is cast to ItemMineGoodsWtbUpdateDelegate, so the container must hold only
		// those. The first item whose priceId matches ignoring case takes the photo; with no match
		// the photo is dropped.
		for (int i = 0; i < ll_mine_wtb_add.getChildCount(); i++) {
			ItemMineGoodsWtbUpdateDelegate item = 
					(ItemMineGoodsWtbUpdateDelegate) ll_mine_wtb_add.getChildAt(i);
			if(item.mSuppliers.priceId.equalsIgnoreCase(priceID)){
				item.addPhotoView(imageid, url);
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the capture request code is handled. A non-OK result, null data or null extras are
		// ignored.
		switch (requestCode) {
		case Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Uri uri = extras.getParcelable("uri");
						String url = extras.getString("url");
						String imageid = extras.getString("id");
						// Carries the priceId that addNewPhoto uses to pick the target item.
						String priceID = extras.getString("photoPID");
						
						addNewPhoto(priceID, imageid, url);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * With the default sizeOf each bitmap counts as 1, so this holds at most 20 bitmaps whatever
	 * their size.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20); 
	private ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public void putBitmap(String key, Bitmap value) {
			lruCache.put(key, value);
		}

		@SuppressLint("NewApi")
		@Override
		public Bitmap getBitmap(String key) {
			Bitmap bitmap;
			if(lruCache.get(key)== null && key.contains("file://")){
		        String uriKey = key.substring(key.indexOf("file://"));
				bitmap = mBitmapImageUtil.readBitmapAutoSize(Uri.parse(uriKey).getPath(), 150, 150);
				// A failed decode is not cached, so the next lookup tries the file again.
				if(bitmap!= null) {
					lruCache.put(key, bitmap);
					CustomLog.debug("ActMineGoodsWtbUpdateDelegate_Bitmap", 
							String.valueOf(bitmap.getByteCount()));
				}
			} else {
				// Remote URLs and cache hits come from here; a null return lets ImageLoader fetch
				// the image over the network.
				bitmap = lruCache.get(key);
			}
			return bitmap;
		}
	};
}
