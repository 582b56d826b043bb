/*
 * Builds and shows a non-cancelable update prompt for ActMain through DialogManager and relabels
 * its two buttons. The first listener dismisses it and either closes the app or continues,
 * depending on isForceUpgrade. The second opens the download url with ACTION_VIEW.
 */
package com.valriro.zhaoshawang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valriro.zhaoshawang.ActMain;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

/**
 * Shows the new version's description as soon as it is built. "立即更新" opens the download
 * address; the other button skips to the home screen, or closes the app when the update is forced.
 */
public class UpdateManager {

	private ActMain mActMain;
	private boolean isForceUpgrade;
	private String url;
	private Dialog mDialog;

	public UpdateManager(boolean isForceUpgrade, Context context, int version, String desc, String url) {
		// The context must be an ActMain; any other context makes this cast throw.
		this.mActMain = (ActMain) context;
		this.isForceUpgrade = isForceUpgrade;
		this.url = url;
		// Creating the object is what displays the dialog; there is no separate show call.
		showUpdateDialog(desc);
	}

	private void showUpdateDialog(String desc) {
		mDialog = DialogManager.getToastShowSureDialog(mActMain, "发现新版本\n" + F.getString(desc),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						if (isForceUpgrade) {
							// A forced update gives no way past the prompt: declining closes the
							// app instead of going on to nextPage.
							mActMain.closeApp(null);
						} else {
							mActMain.nextPage(null);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mActMain.startActivity(intent);
					}
				});
		((TextView) mDialog.findViewById(R.id.dia_sure)).setText("立即更新");
		((TextView) mDialog.findViewById(R.id.dia_cancle)).setText(isForceUpgrade ? "退出" : "以后再说");
		// Neither back nor an outside touch dismisses the dialog, so one of its two buttons is the
		// only way out.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		DialogManager.showDialog(mActMain, mDialog);
	}
}
