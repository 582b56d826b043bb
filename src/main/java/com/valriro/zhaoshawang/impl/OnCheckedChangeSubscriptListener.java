/*
 * Callback contract that hands over a compound button together with its new checked state.
 */
package com.valriro.zhaoshawang.impl;

import android.widget.CompoundButton;

public interface OnCheckedChangeSubscriptListener {
	public void onCheckedChangedSubscript(CompoundButton buttonView, boolean isChecked);
}
