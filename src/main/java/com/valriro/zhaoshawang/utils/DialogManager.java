/*
 * Builds the app's dialogs: a confirm/cancel dialog and a single-button message dialog from two
 * layouts, plus a loading dialog. Each factory inflates its layout, sets text only when F.isEmpty
 * reports it non-empty, wires the buttons and removes the title bar. It returns the dialog without
 * showing it. Callers then pass it to showDialog and later to dismissDialog.
 */
package com.valriro.zhaoshawang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.dialog.LoadingDialog;

public class DialogManager {

	public static Dialog getToastShowSureDialog(Activity ctx, String msg,
			View.OnClickListener onClickListener){
		// The anonymous subclass only forwards dismiss, so it behaves like a plain Dialog styled
		// with dialog_orderDetail.
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_sure_msg_show, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.dia_is_msg);

		if (!F.isEmpty(msg)) {
			// A newline is appended to the shown message. An empty or null msg keeps the layout's
			// own text.
			tv_msg.setText(msg.concat("\n"));
		}

		TextView cancel_btn = (TextView) v.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) v.findViewById(R.id.dia_sure);

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// A supplied listener replaces any dismissal on confirm and must close the dialog itself.
		// With no listener, confirm does nothing while cancel still dismisses.
		if (onClickListener != null)
			confi_btn.setOnClickListener(onClickListener);
		// requestWindowFeature has to run before setContentView, or Android throws, so this order
		// must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.setContentView(v);
		return dialog;
	}
	
	
	/**
	 * Same confirm dialog, but cancel runs canclelistener instead of dismissing. Passing null
	 * leaves cancel without any action, so the listener must dismiss when it should.
	 */
	public static Dialog getToastShowSureDialog(Activity ctx,String msg,View.OnClickListener canclelistener,
			View.OnClickListener onClickListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_sure_msg_show, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.dia_is_msg);

		if (!F.isEmpty(msg)) {
			tv_msg.setText(msg.concat("\n"));
		}

		TextView cancel_btn = (TextView) v.findViewById(R.id.dia_cancle);
		TextView confi_btn = (TextView) v.findViewById(R.id.dia_sure);

		cancel_btn.setOnClickListener(canclelistener);
		if (onClickListener != null)
			confi_btn.setOnClickListener(onClickListener);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.setContentView(v);
		return dialog;
	}
	
	
	/**
	 * The message dialog ignores Back and outside touches, so its button is the only way out. By
	 * default the button dismisses; a supplied listener takes over and must dismiss itself.
	 */
	public static Dialog getToastShowDialog(Activity ctx,String msg,
			View.OnClickListener onClickListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_message_show, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_dia_message);
		if (!F.isEmpty(msg))
			tv_msg.setText(msg);

		Button confi_btn = (Button) v.findViewById(R.id.btn_dialog_msg_submit);
		if (onClickListener != null)
			confi_btn.setOnClickListener(onClickListener);
		else
			confi_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		return dialog;
	}
	
	

	/**
	 * Adds an optional title and button label; empty values keep the layout's defaults.
	 */
	public static Dialog getToastShowDialog(Activity ctx,String title, String msg,String btnmsg,
			View.OnClickListener onClickListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_message_show, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_dia_message);
		if (!F.isEmpty(msg))
			tv_msg.setText(msg);
		
		TextView tv_title = (TextView) v.findViewById(R.id.tv_dia_title);
		if (!F.isEmpty(title))
			tv_title.setText(title);

		Button confi_btn = (Button) v.findViewById(R.id.btn_dialog_msg_submit);
		if(!F.isEmpty(btnmsg)){
		    confi_btn.setText(btnmsg);
		}
		
		if (onClickListener != null)
			confi_btn.setOnClickListener(onClickListener);
		else
			confi_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		return dialog;
	}
	
	
	
	
	/**
	 * Same layout and button handling as the single-message dialog, but Back or an outside touch
	 * also closes it.
	 */
	public static Dialog getToastShowDialogDismissAuto(Activity ctx,String msg,
			View.OnClickListener onClickListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_orderDetail) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		View v = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_message_show, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_dia_message);
		if (!F.isEmpty(msg))
			tv_msg.setText(msg);

		Button confi_btn = (Button) v.findViewById(R.id.btn_dialog_msg_submit);
		if (onClickListener != null)
			confi_btn.setOnClickListener(onClickListener);
		else
			confi_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		return dialog;
	}
	
	
	/**
	 * Loading dialog that an outside touch closes.
	 */
	public static Dialog getLoadingDialog(Context context) {
		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setCanceledOnTouchOutside(true);
		return loadingDialog;
	}

	/**
	 * The title replaces the loading text only when it is non-empty.
	 */
	public static Dialog getLoadingDialog(Context context,String title) {
		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setCanceledOnTouchOutside(true);
		if(!F.isEmpty(title))
			loadingDialog.setText(title);
		return loadingDialog;
	}
	
	/**
	 * Shows the dialog only when it exists, is not already showing and the activity is not
	 * finishing, because showing on a finishing activity can throw
	 * WindowManager.BadTokenException. ctx must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public static void showDialog(Context ctx,Dialog dialog){
		if(dialog != null && !dialog.isShowing() && ctx != null && !((Activity)ctx).isFinishing())
			dialog.show();
	}
	public static void dismissDialog(Activity ctx,Dialog dialog){
		// Dismissing only while the dialog is shown keeps repeated calls harmless; a finishing
		// activity still dismisses, so its window does not outlive it.
		if(dialog != null && dialog.isShowing() && ctx != null)
			dialog.dismiss();
	}
}
