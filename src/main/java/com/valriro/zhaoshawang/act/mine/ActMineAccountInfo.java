/*
 * Shows the signed-in user's account details from the shared ActMainMine.mJsonInitUserInfo object
 * and sends each row to an editor. Fields are refreshed in onResume, so values saved by
 * ActMineAccountEdit, which writes to the same object before finishing, appear on return without
 * any result being passed back. The head photo is loaded once in onCreate and replaced from the
 * result of ActMineHeadPhotoCaptureUpate.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.utils.Common;

/**
 * 账户信息
 * 
 */
public class ActMineAccountInfo extends BaseActivity {

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.tv_mine_account_type)
	private TextView tv_mine_account_type;
	@ViewInject(R.id.tv_mine_account_name)
	private TextView tv_mine_account_name;
	@ViewInject(R.id.tv_mine_account_mobile)
	private TextView tv_mine_account_mobile;
	@ViewInject(R.id.tv_mine_account_company)
	private TextView tv_mine_account_company;
	@ViewInject(R.id.tv_mine_account_major)
	private TextView tv_mine_account_major;
	@ViewInject(R.id.tv_mine_account_address)
	private TextView tv_mine_account_address;
	@ViewInject(R.id.img_mine_head_account)
	private ImageView img_mine_head_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//请求定制Title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//设置主显示界面
		setContentView(R.layout.act_mine_account_infomation);
		//设置自定义Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		//该类中的一些注解的实现实例
        ViewUtils.inject(this);

		//给头部填写内容
		title.setText("账户信息");
		
		// image_22x is shown while loading and on error; when user info is null the load is
		// skipped and the view keeps its layout image.
		ImageLoader imgload = SingleImageLoader.getImageLoader(this);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				img_mine_head_account, R.drawable.image_22x,
				R.drawable.image_22x);
		if (ActMainMine.mJsonInitUserInfo != null) {
			imgload.get(ActMainMine.mJsonInitUserInfo.profile_picture, listener);
		}
	}

	/* 友盟统计
	 * (non-Javadoc)
	 * @see com.valriro.zhaoshawang.BaseActivity#getUMengNameForAnalyzePage()
	 */
	@Override
	public String getUMengNameForAnalyzePage() {
		return "账户信息";
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshing here rather than in onCreate picks up edits made on the screens opened below
		// once they finish.
		initData();
	}
	
	private void initData(){
		// When user info is null the text views keep whatever text the layout gives them.
		if (ActMainMine.mJsonInitUserInfo != null) {
			//根据用对象信息还原页面显示
			if (ActMainMine.mJsonInitUserInfo.type.equals("1")){
				tv_mine_account_type.setText("供应商");
			} else if (ActMainMine.mJsonInitUserInfo.type.equals("2")){
				tv_mine_account_type.setText("求购商");
			} else if (ActMainMine.mJsonInitUserInfo.type.equals("3")){
				tv_mine_account_type.setText("中间贸易商");
			} else {
				tv_mine_account_type.setText("未指定");
			}
			tv_mine_account_name.setText(ActMainMine.mJsonInitUserInfo.username);
			tv_mine_account_mobile.setText(ActMainMine.mJsonInitUserInfo.mobile);
			tv_mine_account_company.setText(ActMainMine.mJsonInitUserInfo.company_name);
			tv_mine_account_major.setText(ActMainMine.mJsonInitUserInfo.major);
			tv_mine_account_address.setText(ActMainMine.mJsonInitUserInfo.city);
		}	
	}
	
	@OnClick({R.id.ll_mine_head_account, R.id.ll_mine_account_username, R.id.ll_mine_account_mobile, R.id.ll_mine_account_companyname, R.id.ll_mine_account_major, R.id.ll_mine_account_address, R.id.btn_custom_title_back})
    public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mine_head_account:
		     Intent iHead = new Intent(ActMineAccountInfo.this, ActMineHeadPhotoCaptureUpate.class);
		     // The new photo comes back to onActivityResult under this request code.
		     startActivityForResult(iHead, Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE);
             break;
		 case R.id.ll_mine_account_username:
			 Intent iUsername = new Intent(ActMineAccountInfo.this, ActMineAccountEdit.class);
			 // Each editable field opens ActMineAccountEdit with one boolean extra naming the
			 // field; that screen reads the current value itself from the shared user info.
			 iUsername.putExtra("updateUsername", true);
			 startActivity(iUsername);
             break;     
		 case R.id.ll_mine_account_mobile:
			 Intent iMobile = new Intent(ActMineAccountInfo.this, ActMineAccountUpdatePhone.class);
			 // The phone number goes to a separate screen, which gets the current number as the
			 // "mobile" extra.
			 iMobile.putExtra("mobile", ActMainMine.mJsonInitUserInfo.mobile);
			 startActivity(iMobile);
             break;
		 case R.id.ll_mine_account_companyname:
			 Intent iCompanyname = new Intent(ActMineAccountInfo.this, ActMineAccountEdit.class);
			 iCompanyname.putExtra("updateCompany", true);
			 startActivity(iCompanyname);
             break;
		 case R.id.ll_mine_account_major:
             Intent iMajor = new Intent(ActMineAccountInfo.this, ActMineAccountEdit.class);  
             iMajor.putExtra("updateMajor", true);
             startActivity(iMajor);
             break;
		 case R.id.ll_mine_account_address:
			 Intent iAddress = new Intent(ActMineAccountInfo.this, ActMineAccountEdit.class);  
             iAddress.putExtra("updateAddress", true);
             startActivity(iAddress);
             break;
		 case R.id.btn_custom_title_back:
	         finish();
	         break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE: // 头像更新
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The uri and url are optional independently: the uri shows the new photo at
					// once, and the url, when present, is written into the shared user info so
					// later loads fetch the new picture.
					Uri uri = bundle.getParcelable("uri");
					String url = bundle.getString("url");
					
					if (uri != null) {
						img_mine_head_account.setImageURI(uri);
					}
					if (url != null && ActMainMine.mJsonInitUserInfo != null) {
						ActMainMine.mJsonInitUserInfo.profile_picture = url;
					}
				}
			}		
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
