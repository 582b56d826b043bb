/*
 * Shows one supplier row of a purchase request: the company name, a status text derived from the
 * supplier's transStatus and dealdocNum, and a horizontal strip of trading-certificate thumbnails.
 * setViewData must run before any click, because it sets mBaseAct, mWtbID, mSuppliers and
 * isEditAble, which the add button, the thumbnail handlers and the delete request all read. Adding
 * a certificate starts a capture activity for a result, and addPhotoView puts a new thumbnail at
 * the front of the strip. Deleting goes through a confirm dialog and a Volley POST, then removes
 * the thumbnail by id on code 200. Each thumbnail view carries its PhotoViewHolder as its tag,
 * which the viewer and removal loops read back.
 */
package com.valriro.zhaoshawang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbUpdateDelegate;
import com.valriro.zhaoshawang.act.mine.ActPhotoCaptureUpate;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbDealdoc;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbDealdoc.Suppliers;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbDealdoc.TradingCertificate;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ItemMineGoodsWtbUpdateDelegate extends LinearLayout{
	
	private static final String TAG="ItemMineGoodsWtbUpdateDelegate";
	
	private Context mContext;
	private BaseActivity mBaseAct;
	private LayoutInflater inflater;
	@ViewInject(R.id.btn_single_mywtb_add)
	private Button btn_single_mywtb_add;
	private Dialog mDialog;
	private ImageLoader mImageLoader;
	public JsonFetchWtbDealdoc.Suppliers mSuppliers;
	private String mWtbID;
	/**
	 * Stays false until setViewData runs. When false, the delete marks on thumbnails are made
	 * invisible as they are created, and mAddPhotoClick does nothing.
	 */
	private boolean isEditAble=false;
	
	
	@ViewInject(R.id.tv_single_mywtb_status)
	private TextView tv_single_mywtb_status;
	@ViewInject(R.id.tv_single_mywtb_update_company)
	private TextView tv_single_mywtb_update_company;
	@ViewInject(R.id.ll_single_mywtb_phone_hscrollview)
	private HorizontalScrollView ll_single_mywtb_phone_hscrollview;
	@ViewInject(R.id.ll_single_mywtb_phone_add)
	private LinearLayout ll_single_mywtb_phone_add;
	
	
	

	public ItemMineGoodsWtbUpdateDelegate(Context context) {
		super(context);
		initView();
	}
	
	public ItemMineGoodsWtbUpdateDelegate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	
	private void initView(){
		mContext=getContext();
		inflater=LayoutInflater.from(getContext());
		
		setOrientation(HORIZONTAL);
		View v=View.inflate(mContext, R.layout.item_mine_goods_wtb_update_delegate, this);
		ViewUtils.inject(this, v);
	}
	
	
	public void setViewData(BaseActivity baseAct,String wtbID, Suppliers sup, ImageLoader imageLoader) {
		mImageLoader=imageLoader;
		mBaseAct=baseAct;
		mWtbID=wtbID;
		mSuppliers=sup;
		
		// Only transStatus 0 or -1 allows editing. Any other value also hides the add button.
		if(mSuppliers.transStatus==0||mSuppliers.transStatus==-1){
			isEditAble=true;
		}else{
			isEditAble=false;
			btn_single_mywtb_add.setVisibility(View.GONE);
		}
		
		tv_single_mywtb_update_company.setText(sup.companyName);
		
		// Picks the status text. transStatus 0 with no documents gives "等待上传". transStatus 0 with
		// documents, -1, or an unlisted value gives "等待审核". 1 gives "正在审核" and 2 gives "审核通过". For
		// example, transStatus 0 with dealdocNum 3 takes the second branch.
		if(sup.transStatus==0&&sup.dealdocNum==0){
			tv_single_mywtb_status.setText("等待上传");
		}else if(sup.transStatus==0&&sup.dealdocNum!=0){
			tv_single_mywtb_status.setText("等待审核");
		}else if(sup.transStatus==-1){
			tv_single_mywtb_status.setText("等待审核");
		}else if(sup.transStatus==1){
			tv_single_mywtb_status.setText("正在审核");
		}else if(sup.transStatus==2){
			tv_single_mywtb_status.setText("审核通过");
		}else{
			tv_single_mywtb_status.setText("等待审核");
		}
		
		// Appends one thumbnail per certificate after any children already in the strip.
		initPhotosShow(sup.tradingCertificates);
	}

	
	/**
	 * The result returns to mBaseAct's onActivityResult under RESQUEST_CODE_UPDATE_PHOTO_CAPTURE,
	 * not to this view. The extras carry photo type 1, the supplier's priceId and the request id.
	 */
	@OnClick(R.id.btn_single_mywtb_add)
	public void mAddPhotoClick(View v){
		if(isEditAble){
			Intent it=new Intent(mBaseAct, ActPhotoCaptureUpate.class);
			it.putExtra("photoType", 1);
			it.putExtra("photoPID", mSuppliers.priceId);
			it.putExtra("wtbID", mWtbID);
			mBaseAct.startActivityForResult(it, Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE);
			
		}
	}
	
	
	/**
	 * tradingCertificates must not be null, because the for-each dereferences it. Each entry
	 * becomes an 83dp square thumbnail.
	 */
	public void initPhotosShow(ArrayList<TradingCertificate> tradingCertificates){
		
		//添加图片列表
		for(TradingCertificate cer:tradingCertificates){
			PhotoViewHolder viewHolder=new PhotoViewHolder();

			View phoneView=inflater.inflate(R.layout.item_mine_goods_wtb_phone, null);
			LayoutParams lp=new LayoutParams(PxUtil.dip2px(mContext, 83), PxUtil.dip2px(mContext, 83));
			phoneView.setLayoutParams(lp);
			ViewUtils.inject(viewHolder, phoneView);
			viewHolder.mTradingCertificate=cer;
			// This string tag sits on the image view. The PhotoViewHolder tag sits on the outer
			// thumbnail view, and the lookups read that one.
			viewHolder.imgView.setTag("img_uri"+cer.id);
			viewHolder.imgView.setImageUrl(cer.imgURL,mImageLoader);
			if(!isEditAble){
				viewHolder.deleteView.setVisibility(View.INVISIBLE);
			}
			
			phoneView.setTag(viewHolder);
			ll_single_mywtb_phone_add.addView(phoneView);
		}
		
	}
	
	
	
	
	/**查看大图*/
	public void showViewPhotos(String picid){
		// Collects every thumbnail URL in strip order, plus the child index whose certificate id
		// matches picid ignoring case. If nothing matches, position stays 0. Example: ids [b, a,
		// c] with picid "A" give position 1.
		ArrayList<String> arrs=new ArrayList<String>();
		int position=0;
		for(int i=0;i<ll_single_mywtb_phone_add.getChildCount();i++){
			Object tag=ll_single_mywtb_phone_add.getChildAt(i).getTag();
			if(tag!=null){
				PhotoViewHolder holder=(ItemMineGoodsWtbUpdateDelegate.PhotoViewHolder) tag;
				if(holder.mTradingCertificate.id.equalsIgnoreCase(picid)){
					position=i;
				}
				arrs.add(holder.mTradingCertificate.imgURL);
			}
		}
		
		F.goToImageBrower(mBaseAct, position, arrs);
	}
	
	
	/**
	 * The certificate is built locally with an empty remark and is kept only in the holder;
	 * mSuppliers.tradingCertificates is not updated.
	 */
	public void addPhotoView(String imageid,String url){
		PhotoViewHolder viewHolder=new PhotoViewHolder();
		
		TradingCertificate tcf=new TradingCertificate();
		tcf.id=imageid;
		tcf.imgURL=url;
		tcf.remark="";
		
		View phoneView=inflater.inflate(R.layout.item_mine_goods_wtb_phone, null);
		LayoutParams lp=new LayoutParams(PxUtil.dip2px(mContext, 83), PxUtil.dip2px(mContext, 83));
		phoneView.setLayoutParams(lp);
		ViewUtils.inject(viewHolder, phoneView);
		viewHolder.mTradingCertificate=tcf;
		
		viewHolder.imgView.setTag("img_uri"+tcf.id);
		viewHolder.imgView.setImageUrl(tcf.imgURL,mImageLoader);
		if(!isEditAble){
			viewHolder.deleteView.setVisibility(View.INVISIBLE);
		}
		
		phoneView.setTag(viewHolder);
		// Inserting at index 0 puts the newest thumbnail first. Scrolling back to the left edge
		// keeps it in view.
		ll_single_mywtb_phone_add.addView(phoneView,0);
		
		ll_single_mywtb_phone_hscrollview.scrollTo(0, 0);
		
		
	}
	
	
	
	/**
	 * An inner class, so its click handler can call the outer deletePhoto and showViewPhotos. One
	 * instance is injected per thumbnail.
	 */
	class PhotoViewHolder{
		@ViewInject(R.id.niv_mine_goodswtb_photo)
		NetworkImageView imgView;
		@ViewInject(R.id.tv_mine_goodswtb_delete)
		TextView deleteView;
		TradingCertificate mTradingCertificate;
		
		@OnClick({R.id.tv_mine_goodswtb_delete,R.id.niv_mine_goodswtb_photo})
		public void delPhotoClick(View v){
			// One handler serves both views and dispatches on the clicked view's id.
			switch(v.getId()){
				case R.id.tv_mine_goodswtb_delete:
					deletePhoto(mTradingCertificate.id);
					break;
				case R.id.niv_mine_goodswtb_photo:
					showViewPhotos(mTradingCertificate.id);
					break;
			}
		}
	}
	

	/**删除交易凭证*/
	public void deletePhoto(final String picId){
		//弹出提示框
		mDialog= DialogManager.getToastShowSureDialog(mBaseAct, "您确定删除这张交易凭证？", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除
				try {
					// Any exception from building the request is printed and swallowed. The dialog
					// is dismissed either way, so an early return on empty ids just closes it.
					postDeletePhotoToService(mWtbID,picId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				DialogManager.dismissDialog(mBaseAct, mDialog);
			}
		});
		DialogManager.showDialog(mBaseAct, mDialog);
	}
	
	
	public void removeDeletePhotoView(String picID){
		// Removes only the first child whose certificate id matches ignoring case, then stops. If
		// nothing matches, the strip is unchanged.
		for(int i=0;i<ll_single_mywtb_phone_add.getChildCount();i++){
			PhotoViewHolder pvh=(PhotoViewHolder) ll_single_mywtb_phone_add.getChildAt(i).getTag();
			if(pvh.mTradingCertificate.id.equalsIgnoreCase(picID)){
				ll_single_mywtb_phone_add.removeViewAt(i);
				break;
			}
		}
	}
	
	
	
	/**删除交易凭证图片*/
	public void postDeletePhotoToService(String wtbId,final String picID) throws Exception{
		
		// Returns before showProgress, so skipping the request never leaves a progress indicator
		// showing.
		if(F.isEmpty(wtbId)||F.isEmpty(picID)){
			return;
		}
		mBaseAct.showProgress();
		
		String url = "https://www.service.example/webservice/" + "deleteDealDoc.php";
		// userID and accessToken go in the query string. userID goes in the POST body too, with
		// type "3", pID set to the request id, and imageID.
		Uri.Builder b = Uri.parse(url).buildUpon();
		b.appendQueryParameter("userID", F.getUserID(mContext));
		b.appendQueryParameter("accessToken", F.getAccessToken(mContext));
		
		CustomLog.debug("deleteDealDoc.php", url);
		
		
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(mContext));
		params.put("type", "3");
		params.put("pID", wtbId);
		params.put("imageID", picID);
		
		Request<JSONObject> jsonRequest = new NormalPostRequest(b.toString(), new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// Both listeners stop progress first. meta.desc is toasted whatever the code, but
				// the thumbnail is removed only on 200.
				mBaseAct.stopProgress();
				JsonResult repData = new JsonResult(response);

				CustomLog.debug("deleteDealDoc.php", response.toString());
				
				ToastUtil.showText(mBaseAct, repData.meta.desc);
				if (repData.meta.code == 200) {
					//删除这张图
					removeDeletePhotoView(picID);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mBaseAct.stopProgress();
				ToastUtil.showText(mBaseAct, error.getMessage());
			}
		}, params);
		

		// 5000 ms timeout with one retry. Volley grows the timeout by timeout × multiplier, so the
		// retry waits 5000 + 5000 × 1.0 = 10000 ms.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		
		// Only when the host is ActMineGoodsWtbUpdateDelegate does the request get that class's
		// simple name as its Volley tag, the key RequestQueue.cancelAll(tag) matches. Other hosts
		// send it untagged.
		if(mBaseAct instanceof ActMineGoodsWtbUpdateDelegate){
			jsonRequest.setTag(ActMineGoodsWtbUpdateDelegate.class.getSimpleName());
		}
		CustomLog.debug("deleteDealDoc.php" + "[post]", url);
		CustomLog.debug("deleteDealDoc.php", params.toString());
		SingleRequestQueue.getRequestQueue(mBaseAct).add(jsonRequest);
	}
	
	

	
	
}
