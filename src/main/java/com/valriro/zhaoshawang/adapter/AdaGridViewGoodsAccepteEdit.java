package com.valriro.zhaoshawang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAcceptedDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetail;
import com.valriro.zhaoshawang.act.mine.ActPhotoCaptureUpate;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.ImageBean;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.BitmapImageUtil;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdaGridViewGoodsAccepteEdit extends MAdapter<ImageBean> {

	/**
	 * Counts entries, not bytes, because LruCache's default sizeOf returns 1, so at most 20
	 * bitmaps are kept.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
	private ImageLoader imageLoader;
	private Context context;
	private Dialog mDialog;
	private BitmapImageUtil mBitmapImageUtil;

	/**
	 * Plugs lruCache into Volley's ImageLoader, which asks getBitmap before any network request
	 * and hands downloaded bitmaps to putBitmap.
	 */
	private ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			lruCache.put(url, bitmap);
		}

		@Override
		@SuppressLint("NewApi")
		public Bitmap getBitmap(String url) {
			Bitmap bitmap;
			if (lruCache.get(url) == null && url.contains("file://")) {
				String uriStr = url.substring(url.indexOf("file://"));
				// Decodes at 150 by 150 instead of full size to keep thumbnails small. A null
				// result is not cached, so the next call reads the file again.
				bitmap = mBitmapImageUtil.readBitmapAutoSize(Uri.parse(uriStr).getPath(), 150, 150);
				if (bitmap != null) {
					lruCache.put(url, bitmap);
					CustomLog.debug("AdaGridViewGoodsAccepteEdit_Bitmap", bitmap.getByteCount() + "");
				}
			} else {
				// Non-file keys, and file keys already cached, are answered from lruCache alone. A
				// null here lets Volley fetch the url.
				bitmap = lruCache.get(url);
			}
			return bitmap;
		}
	};
	/**
	 * Side of each square cell in pixels; the constructor replaces the 80 with the grid width it
	 * is given.
	 */
	private int widthPx = 80;
	/**
	 * When true, non-add items show their delete label; it is read on each getView, so a change
	 * shows once rows are bound again.
	 */
	public boolean isShowDel = false;
	/**
	 * Stay -1 and null until setDetailId; both are sent with the capture intent and the delete
	 * request.
	 */
	private int photoType = -1;
	private String photoPID;

	public AdaGridViewGoodsAccepteEdit(Context context, List<ImageBean> data, int gridViewWidth) {
		super(context, data);
		imageLoader = new ImageLoader(SingleRequestQueue.getRequestQueue(context), imageCache);
		mBitmapImageUtil = new BitmapImageUtil();
		this.widthPx = gridViewWidth;
		this.context = context;
	}

	public void setDetailId(int photoType, String photoPID) {
		this.photoType = photoType;
		this.photoPID = photoPID;
	}

	private class ViewHolder {
		@ViewInject(R.id.niv_photo_img)
		NetworkImageView imageview;
		@ViewInject(R.id.niv_photo_img_add)
		ImageView addView;
		@ViewInject(R.id.tv_photo_delete)
		TextView textview;
		ImageBean mImageBean;
		int position;

		@OnClick({ R.id.niv_photo_img, R.id.tv_photo_delete, R.id.niv_photo_img_add })
		public void mOnClick(View view) {
			switch (view.getId()) {
			case R.id.niv_photo_img_add:
				// context is cast to Activity, and the capture result returns to it under
				// Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE.
				Intent intent = new Intent(context, ActPhotoCaptureUpate.class);
				intent.putExtra("photoType", photoType);
				intent.putExtra("photoPID", photoPID);
				((Activity) context).startActivityForResult(intent, Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE);
				break;
			case R.id.niv_photo_img:
				if (!mImageBean.isAddView) {
					// A photo opens the image browser only while its delete label is hidden, so in
					// delete mode tapping the picture does nothing. The browser gets a one-item
					// list starting at index 0.
					if (textview.getVisibility() != View.VISIBLE) {
						if (!F.isEmpty(mImageBean.url)) {
							ArrayList<String> arrs = new ArrayList<String>();
							arrs.add(mImageBean.url);
							F.goToImageBrower(context, 0, arrs);
						}
					}
				}
				break;
			case R.id.tv_photo_delete:
				// Add tiles are never deleted; other items go through the confirmation dialog
				// first.
				if (!mImageBean.isAddView) {
					deleteItem(mImageBean);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageBean mImageBean = get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_ada_gridview_goods_accepte_edit, null);

			// Forces every cell to a widthPx square; set only on inflate, since recycled views
			// keep their params.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthPx, widthPx);
			convertView.setLayoutParams(params);

			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mImageBean = mImageBean;
		viewHolder.position = position;

		if (imageLoader != null) {
			if (mImageBean.isAddView) {
				viewHolder.textview.setVisibility(View.GONE);
				viewHolder.imageview.setVisibility(View.GONE);

				viewHolder.addView.setVisibility(View.VISIBLE);
			} else {
				if (isShowDel) {
					viewHolder.textview.setVisibility(View.VISIBLE);
				} else {
					viewHolder.textview.setVisibility(View.GONE);
				}
				viewHolder.imageview.setVisibility(View.VISIBLE);

				viewHolder.addView.setVisibility(View.GONE);

				// A local uri takes precedence over the server url, so an item with both shows
				// from the uri.
				if (mImageBean.uri != null) {
					viewHolder.imageview.setTag("img_uri" + position);
					viewHolder.imageview.setImageUrl(mImageBean.uri.toString(), imageLoader);
				} else if (!F.isEmpty(mImageBean.url)) {
					viewHolder.imageview.setTag("img_url" + position);
					viewHolder.imageview.setImageUrl(mImageBean.url, imageLoader);
				}
			}
		}
		return convertView;
	}

	/**
	 * Only the confirm button sends the request. The try/catch lets the dialog be dismissed even
	 * if posting throws; context must be an Activity.
	 */
	public void deleteItem(final ImageBean mImageBean) {
		mDialog = DialogManager.getToastShowSureDialog((Activity) context, "您确定删除这张交易凭证？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							postDeletePhotoToService(mImageBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DialogManager.dismissDialog((Activity) context, mDialog);
					}
				});
		DialogManager.showDialog(context, mDialog);
	}

	public void postDeletePhotoToService(final ImageBean mImageBean) throws Exception {
		
		// Items without a server url have nothing to delete remotely; returning before
		// showProgress leaves no progress indicator running.
		if (mImageBean == null || F.isEmpty(mImageBean.url)) {
			return;
		}
		
		((BaseActivity) context).showProgress();

		// userID and accessToken go in the query string; userID again, dealDocUrl, type and pID go
		// in the POST body.
		Uri.Builder mUriBuilder = Uri.parse("https://www.shop.example/webservice/" + "deleteDealDoc.php").buildUpon();
		mUriBuilder.appendQueryParameter("userID", F.getUserID(context));
		mUriBuilder.appendQueryParameter("accessToken", F.getAccessToken(context));

		// the built URL carries the access token, so only the endpoint is logged
		CustomLog.debug("deleteDealDoc.php", "https://www.shop.example/webservice/" + "deleteDealDoc.php");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID",  F.getUserID(context));
		params.put("dealDocUrl", mImageBean.url);
		params.put("type", photoType + "");
		params.put("pID", photoPID);

		Request<JSONObject> jsonRequest = new NormalPostRequest(mUriBuilder.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				((BaseActivity) context).stopProgress();

				JsonResult repData = new JsonResult(response);
				CustomLog.debug("deleteDealDoc.php", response.toString());
				// The server's message is always shown, but the item leaves the adapter only on
				// code 200, so a refused delete keeps the grid as it was.
				ToastUtil.showText(context, repData.meta.desc);
				if (repData.meta.code == 200) {
					remove(mImageBean);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((BaseActivity) context).stopProgress();
				// Network failures and timeouts only stop the progress and show Volley's message;
				// the item stays.
				ToastUtil.showText(context, error.getMessage());
			}
		}, params);

		// First attempt times out after 5 s; the one retry's timeout grows by 5 s × 1.0 to 10 s.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

		// Tags the request with the owning screen's name so it can be cancelled through the queue
		// by that tag; other contexts leave it untagged.
		if (context instanceof ActMineGoodsAcceptedDetail) {
			jsonRequest.setTag("ActMineGoodsAcceptedDetail");
		} else if (context instanceof ActMineGoodsWtbDetail) {
			jsonRequest.setTag("ActMineGoodsWtbDetail");
		}

		CustomLog.debug("deleteDealDoc.php" + "[post]", "https://www.shop.example/webservice/" + "deleteDealDoc.php");
		CustomLog.debug("deleteDealDoc.php", params.toString());

		SingleRequestQueue.getRequestQueue(context).add(jsonRequest);
	}

	/**
	 * Inserts before the current last item so that item stays at the end: with 3 items the new
	 * bean goes to index 2, and with none to index 0.
	 */
	public void addLastOne(ImageBean imgBean) {
		int position = this.getCount() - 1;
		if (position < 0) {
			position = 0;
		}
		this.add(position, imgBean);
	}

	/**
	 * 将获得的图片路径转换成图片
	 * 
	 * @param uri
	 *            获得的图片地址
	 */
	private Bitmap convertUriToBitmap(final Uri uri) {
		Bitmap b = null;
		try {
			b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	private String getAbsolutePath(String url) {
		String newUrl = url.substring(url.indexOf("zhaoshawang"));
		File sdFile = new File(Environment.getExternalStorageDirectory(), newUrl);
		return sdFile.getAbsolutePath();
	}

}
