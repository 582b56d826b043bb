/*
 * Activity whose behaviour comes entirely from the inherited Umeng WXCallbackActivity.
 */
package com.valriro.zhaoshawang.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
