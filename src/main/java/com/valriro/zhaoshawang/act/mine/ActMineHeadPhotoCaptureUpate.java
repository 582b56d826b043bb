/*
 * Lets the user pick a head photo from the camera or the gallery, has CropHelper crop it to a 1:1
 * square and uploads the cropped file as a multipart POST. If the server accepts it, the caller
 * gets the local Uri and the returned url with RESULT_OK. The flow runs mOnClick, then
 * startActivityForResult, then onActivityResult, which hands off to CropHelper.handleResult, then
 * the CropHandler callbacks, then updatePhotoToServer, then successResult. The shared mCropParams
 * must be configured before each intent is built, because CropHelper reads the same object back
 * through getCropParams. Every failure path finishes without setting a result.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActMineHeadPhotoCaptureUpate extends BaseActivity implements
		CropHandler {

	public static final String TAG = "ActMineHeadPhotoCaptureUpate";

	@ViewInject(R.id.ll_all_layout)
	private RelativeLayout ll_all_layout;
	@ViewInject(R.id.tv_update_loading)
	private TextView mTvPro;

	@ViewInject(R.id.ll_buy_confirm_offer)
	private LinearLayout ll_buy_confirm_offer;

	@ViewInject(R.id.tv_phote_album)
	private TextView tv_phote_album;
	@ViewInject(R.id.tv_photo_capture)
	private TextView tv_photo_capture;
	@ViewInject(R.id.tv_phote_cancle)
	private TextView tv_phote_cancle;
	@ViewInject(R.id.img_img)
	private ImageView img;

	/**
	 * Created once in onCreate and changed on every option tap. The compress flag decides whether
	 * onPhotoCropped or onCompressed starts the upload.
	 */
	private CropParams mCropParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_capture_update);
		ViewUtils.inject(this);

		mCropParams = new CropParams(this);

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtil.showText(this, "无法缓存文件");
			finish();
		}

		// The panel starts hidden. The posted runnable then shows it and slides it from one full
		// panel height below (fromY 1.0 of its own size) to its place over 200 ms.
		ll_buy_confirm_offer.setVisibility(View.GONE);

		// slide the option panel up from below
		final TranslateAnimation ctrlAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ctrlAnimation.setDuration(200);
		ll_buy_confirm_offer.postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_buy_confirm_offer.setVisibility(View.VISIBLE);
				ll_buy_confirm_offer.startAnimation(ctrlAnimation);
			}
		}, 20);

	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "头像照片上传";
	}

	@OnClick({ R.id.view_other_area, R.id.tv_phote_cancle,
			R.id.tv_photo_capture, R.id.tv_phote_album })
	public void mOnClick(View v) {
		switch (v.getId()) {
		// A tap outside the panel or on cancel closes the screen with no result.
		case R.id.view_other_area:
		case R.id.tv_phote_cancle:
			finish();
			break;
		case R.id.tv_photo_capture:
			// The camera path result comes back under CropHelper.REQUEST_CAMERA. With compress
			// false, the cropped file is delivered through onPhotoCropped.
			mCropParams.enable = true;// set need to crop image
			mCropParams.compress = false;// don't compress, onPhotoCropped(Uri
											// uri)
			mCropParams.aspectX = 1;
			mCropParams.aspectY = 1;
			mCropParams.crop = "true";
			Intent intent = CropHelper.buildCameraIntent(mCropParams);
			startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
			break;
		case R.id.tv_phote_album:
			mCropParams.enable = true;
			mCropParams.compress = false;
			mCropParams.aspectX = 1;
			mCropParams.aspectY = 1;
			mCropParams.crop = "true";
			Intent intent1 = CropHelper.buildGalleryIntent(mCropParams);
			// The gallery path uses CropHelper.REQUEST_CROP, because the gallery intent is built
			// with the crop settings already applied.
			startActivityForResult(intent1, CropHelper.REQUEST_CROP);
			break;

		}
	}

	public void showLoading() {
		// Hides the whole option layout so that only the upload progress shows while the request
		// runs.
		ll_all_layout.setVisibility(View.GONE);
		showProgress("照片上传中...", false);
	}

	private String imageName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is routed through CropHelper, which calls back into this activity's
		// CropHandler methods, including handleIntent for any follow-up step.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		if (requestCode == 1) {
			CustomLog.error(TAG, "");
		}
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d(TAG, "Crop Uri in path: " + uri.getPath());
		// Both click paths set compress to false, so the upload starts here. If compress were
		// true, onCompressed would upload instead, so a photo is sent only once.
		if (!mCropParams.compress) {
			updatePhotoToServer(uri);
		}
	}

	@Override
	public void onCompressed(Uri uri) {
		updatePhotoToServer(uri);
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "照片取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailed(String message) {
		Toast.makeText(this, "错误 " + message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// CropHelper launches its follow-up intents through here, so their results also return to
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	public void successResult(Uri uri, String url) {
		// An empty url from the server counts as a failure. The screen closes without RESULT_OK,
		// so the caller sees a cancel.
		if (F.isEmpty(url)) {
			ToastUtil.showText(this, "未获取资源定位");
			finish();
			return;
		}
		Intent result = new Intent();
		// The caller receives both the local cropped Uri and the server url as extras.
		result.putExtra("uri", uri);
		result.putExtra("url", url);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	/**
	 * Sends userID and accessToken in the URL query and userID again in the body, plus the file as
	 * avatarImg. The file is read from uri.getPath(), so the Uri must point to a local file path.
	 */
	public void updatePhotoToServer(final Uri uri) {
		final String fuc = "updateAvatar.php";
		if (!F.isEmpty(fuc)) {
			showLoading();
			// The dialog may be null, so each callback checks it before updating the text.
			final LoadingDialog dialog = (LoadingDialog) getLoadingDialog();
			Uri.Builder buider = Uri.parse("https://www.yarn-market.example/webservice/".concat(fuc))
					.buildUpon();
			buider.appendQueryParameter("userID", F.getUserID(this));
			buider.appendQueryParameter("accessToken", F.getAccessToken(this));

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userID", F.getUserID(this));
			params.addBodyParameter("userID", F.getUserID(this));
			String mimeType = android.webkit.MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension("jpg");
			params.addBodyParameter("avatarImg", new File(uri.getPath()),
					mimeType);

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, buider.toString(), params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							CustomLog.debug("updatePhotoToServer", "conn...");
							if (dialog != null)
								dialog.setText("开始上传，服务器连接中...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Upload progress is shown as current/total bytes. For example, 40960
							// of 204800 reads as [40960/204800].
							if (isUploading) {
								CustomLog.debug("updatePhotoToServer",
										"upload: " + current + "/" + total);
								if (dialog != null)
									dialog.setText(String.format("照片上传中[%s/%s]...",
											current, total));
							} else {

								CustomLog.debug("updatePhotoToServer",
										"reply: " + current + "/" + total);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Progress stops before parsing. The server's desc is shown as a toast
							// whatever the code is. Only code 200 leads to successResult, and any
							// other code or a JSON parse error just finishes.
							stopProgress();
							CustomLog.debug("updatePhotoToServer",
									"onSuccess...reply: " + responseInfo.result);
							try {
								JsonUpdatePhoto mJsonUpdatePhoto = new JsonUpdatePhoto(
										new JSONObject(responseInfo.result));
								ToastUtil.showText(ActMineHeadPhotoCaptureUpate.this,
										mJsonUpdatePhoto.meta.desc);
								if (mJsonUpdatePhoto.meta.code == 200) {
									successResult(uri, mJsonUpdatePhoto.url);
								} else {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								finish();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure shows the exception code and message, then closes
							// the screen without a result.
							stopProgress();
							CustomLog.debug("updatePhotoToServer",
									"onFailure...reply: "
											+ error.getExceptionCode() + ":"
											+ msg);
							ToastUtil.showText(ActMineHeadPhotoCaptureUpate.this,
									error.getExceptionCode() + ":" + msg);
							finish();
						}
					});
		}
	}
}
