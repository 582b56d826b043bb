// Stand-in for Umeng social's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity),
// not served by any registry. Only WeChat starts it, and there is no WeChat here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
