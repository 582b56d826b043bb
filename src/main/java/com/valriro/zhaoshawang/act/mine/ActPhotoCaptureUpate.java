/*
 * Lets the user take a photo with the camera or pick one from the gallery, uploads it to the
 * server, and returns the server's answer to the activity that opened this one. CropHelper builds
 * the camera or gallery intent from the shared mCropParams. When the result comes back,
 * handleResult passes it to this activity's CropHandler callbacks, and onCompressed starts
 * updatePhotoToServer. That method picks the endpoint and form fields from photoType, posts the
 * image as multipart data and parses the JSON reply. Only a reply with code 200 and a non-empty
 * url calls setResult; every other upload outcome just finishes.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.dialog.LoadingDialog;
import com.valriro.zhaoshawang.http.json.JsonUpdatePhoto;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.io.File;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPhotoCaptureUpate extends BaseActivity implements CropHandler 
{
    public static final String TAG = "ActPhotoCaptureUpate";
    @ViewInject(R.id.ll_all_layout)
    private RelativeLayout ll_all_layout;
    
    @ViewInject(R.id.img_img)
    private ImageView img;
    
    @ViewInject(R.id.tv_phote_album)
    private TextView tv_phote_album;
    
    @ViewInject(R.id.tv_photo_capture)
    private TextView tv_photo_capture;
    
    @ViewInject(R.id.tv_phote_cancle)
    private TextView tv_phote_cancle;
    
    @ViewInject(R.id.tv_update_loading)
    private TextView mTvPro;
    
    /**
     * Built once in onCreate and returned by getCropParams, so the enable and compress flags set
     * before each intent are the ones CropHelper reads when the result is handled.
     */
    private CropParams mCropParams;
    
    /**PID-采购ID or 代购ID*/
    private String photoPID;
    private String imageName;
    /**
     * 	//类型：1->采购，2->代购
     */
    private int  photoType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_capture_update);
        ViewUtils.inject(this);
        mCropParams = new CropParams(this);
        photoPID = getIntent().getStringExtra("photoPID");
        // Defaults to -1 when the extra is missing, so updatePhotoToServer finds no endpoint and
        // returns without uploading.
        photoType = getIntent().getIntExtra("photoType", -1);
        // Without mounted external storage the picked image can't be cached, so the screen shows a
        // toast and closes at once.
        if(!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            ToastUtil.showText(ActPhotoCaptureUpate.this,"无法缓存文件");
            finish();
        }

    }
    
    @Override
    public String getUMengNameForAnalyzePage()
    {
        return "照片上传";
    }
    
    @OnClick({R.id.view_other_area,R.id.tv_phote_cancle,R.id.tv_photo_capture,R.id.tv_phote_album})
    public void mOnClick(View view)
    {
        switch (view.getId())
        {
            // Tapping outside the sheet or on cancel closes without calling setResult, so the
            // caller gets RESULT_CANCELED.
            case R.id.view_other_area:
            case R.id.tv_phote_cancle:
                finish();
                break;
            case R.id.tv_photo_capture:
            	 // Both sources use the same flags, cropping off and compression on; onCompressed
            	 // is the only callback here that leads to an upload.
            	 mCropParams.enable = false;
                 mCropParams.compress = true;
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                // The request code lets handleResult tell a camera result from a gallery result
                // (REQUEST_PICK below).
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                
                break;
            case R.id.tv_phote_album:
            	mCropParams.enable = false;
                mCropParams.compress = true;
                Intent intent1 = CropHelper.buildGalleryIntent(mCropParams);
                startActivityForResult(intent1, CropHelper.REQUEST_PICK);
                
                break;

            default:
                break;
        }
    }
    
    /**显示加载对话框*/
    public void showLoading()
    {
		// The chooser is hidden for good, because every upload outcome ends by finishing the
		// activity.
		ll_all_layout.setVisibility(View.GONE);
		showProgress("照片上传中...", false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 拍照或相册选图之后回传
		CropHelper.handleResult(this, requestCode, resultCode, data);
		
        if(requestCode == 1)
        {
            CustomLog.error(TAG, "");
        }

    }

	@Override
	public CropParams getCropParams() {
		// Hands CropHelper the same instance the click handler configured.
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d(TAG, "Crop Uri in path: " + uri.getPath());
		boolean deleteOri = mCropParams.compress;
	}
	
	@Override
	public void onCompressed(Uri uri) {
		// The uri from this callback is uploaded, and the same uri is later handed back in the
		// result intent.
		updatePhotoToServer(uri);
	}

	@Override
	public void onCancel() {
		// The activity stays open after a cancel or failure, so the user can pick again.
		Toast.makeText(ActPhotoCaptureUpate.this, "照片取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailed(String message) {
		Toast.makeText(ActPhotoCaptureUpate.this, "错误 " + message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// Lets CropHelper start follow-up intents from this activity, so their results also arrive
		// in onActivityResult.
		startActivityForResult(intent, requestCode);
	}
	
	/** 成功查询上传结果
	 * 		1.设置Intent返回数据
	 * 		2.finish()
	 */
	public void successResult(Uri uri,String photoUrl,String photoID){
		// An empty url is treated as a failed upload: toast, then finish without a result.
		if(F.isEmpty(photoUrl)){
			ToastUtil.showText(this, "未获取资源定位");
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("uri", uri);//不跨进程调用，可以传个uri过去解析
		intent.putExtra("url", photoUrl);
		intent.putExtra("id", photoID);
		// photoPID is sent back so the caller can tell which record the photo belongs to.
		intent.putExtra("photoPID", photoPID);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Runs the whole upload: choose the endpoint, show progress, build the query and body, then
	 * POST. The async callbacks end the activity in every branch except an early return for an
	 * unknown photoType.
	 */
	public void updatePhotoToServer(final  Uri uri)
	{
		String funcName = "";
		 	//类型：1->采购，2->代购
		if(photoType ==1){
			funcName = "uploadWtbDealdoc.php";
		}else if(photoType==2){
			funcName = "uploadDelegateDealdoc.php";
		} 
		// An unknown photoType returns before showLoading, so the chooser stays visible and
		// nothing is sent.
		if(F.isEmpty(funcName))return;
		
		showLoading();
		// Fetched after showProgress so the dialog exists; the callbacks still check it for null
		// before updating its text.
		final LoadingDialog dialog = (LoadingDialog) getLoadingDialog();
      // 		userID  				用户ID
      //			dealdocImg 		图片文件
      //此处动态拼接上传链接
		final String url = "https://www.upload-service.example/webservice/" + funcName;
      
        // userID and accessToken go into the URL itself; builder.toString(), not url, is the
        // address that is posted to.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));
        RequestParams params = new RequestParams();
        // userID is also added as a query parameter through params and again as a body field.
        params.addQueryStringParameter("userID",F.getUserID(this));
        params.addBodyParameter("userID",F.getUserID(this));
        
        // Type 1 sends pid plus the wtbID intent extra; type 2 sends photoPID as delegateID.
        if(photoType ==1){
        			params.addBodyParameter("pid", photoPID);
                	params.addBodyParameter("wtbID", getIntent().getStringExtra("wtbID"));
		}else if(photoType==2){
		     		//代购id
		            params.addBodyParameter("delegateID", photoPID);
		} 
      
        String picSuffixStr="";
        String MIME="";
        // The suffix is fixed, so the MIME type is always the one for jpg, whatever the picked
        // file is.
        picSuffixStr = "jpg";
        MIME = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(picSuffixStr);
        // uri.getPath() is used as a file path, so this expects a file uri from the compress step.
        params.addBodyParameter("dealdocImg", new File(uri.getPath()), MIME);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                builder.toString(),
                params,
                new RequestCallBack<String>()
                {

                    @Override
                    public void onStart()
                    {
                        CustomLog.debug("updatePhotoToServer", "conn...");
                        if (dialog != null)
                        {
                            dialog.setText("开始上传，服务器连接中...");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading)
                    {
                        // isUploading is true while the body is sent; for example current 512 and
                        // total 2048 shows "[512/2048]" in the dialog.
                        if (isUploading)
                        {
                            CustomLog.debug("updatePhotoToServer", "upload: "
                                    + current + "/" + total);
                            if (dialog != null)
                            {
                                dialog.setText(String.format("照片上传中[%s/%s]...", current,
                                        total));
                            }
                        }
                        else
                        {
                            CustomLog.debug("updatePhotoToServer", "reply: "
                                    + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        // Stopped before parsing so the dialog is dismissed on every branch below.
                        stopProgress();
                        CustomLog.debug("updatePhotoToServer",
                                "onSuccess...reply: " + responseInfo.result);
                        try
                        {
                            JsonUpdatePhoto mJsonUpdatePhoto = new JsonUpdatePhoto(
                                    new JSONObject(responseInfo.result));
                            // The server's meta.desc is shown whether or not the code is 200.
                            ToastUtil.showText(ActPhotoCaptureUpate.this,
                                    mJsonUpdatePhoto.meta.desc);
                            // Only code 200 leads to successResult; any other code closes without
                            // a result.
                            if (mJsonUpdatePhoto.meta.code == 200)
                            {
                                 successResult(uri, mJsonUpdatePhoto.url, mJsonUpdatePhoto.id);
                            }
                            else
                            {
                            	finish();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // An unparsable reply closes without a result.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        stopProgress();
                        CustomLog.debug("updatePhotoToServer",
                                "onFailure...reply: " + error.getExceptionCode()
                                        + ":" + msg);
                        // The toast shows the xUtils exception code followed by the message.
                        ToastUtil.showText(ActPhotoCaptureUpate.this,
                                error.getExceptionCode() + ":" + msg);
                        finish();
                    }
                });
       
    }
    
}
