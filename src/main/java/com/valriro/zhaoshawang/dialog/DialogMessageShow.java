/*
 * Shows a message dialog whose content comes from the dialog_message_show layout. Every
 * constructor calls init(), which calls the overridden create(), so the view is built while the
 * dialog is being constructed, not when it is first shown.
 */
package com.valriro.zhaoshawang.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.valriro.zhaoshawang.R;

public class DialogMessageShow extends Dialog{
	
	public DialogMessageShow(Context context) {
		this(context, R.style.Dialog_Normal);
		init();
	}

	public DialogMessageShow(Context context, int nTheme)
	{		
		super(context, nTheme);
		init();
	}

	protected DialogMessageShow(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}		
	
	protected void init(){	
		create();
	}
	
	@Override
	@SuppressLint("Override")
	public void create()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View layView = layoutInflater.inflate(R.layout.dialog_message_show, null);		
		setContentView(layView);
		
		// Binds the annotated view fields of this dialog from the inflated layout, so it has to
		// run after inflation.
		ViewUtils.inject(this, layView);
		// A touch outside the dialog window dismisses it.
		setCanceledOnTouchOutside(true);
		
	}
	
}
