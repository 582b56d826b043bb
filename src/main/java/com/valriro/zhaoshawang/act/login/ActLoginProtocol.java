/*
 * Shows the service terms: it reads the bundled asset protocol_zwt.html as UTF-8 and loads it into
 * a WebView under the custom title bar.
 */
package com.valriro.zhaoshawang.act.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class ActLoginProtocol extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	@ViewInject(R.id.wv_login_protocol)private WebView wv_login_protocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.act_login_protocol);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.title_custom_valriro);
		ViewUtils.inject(this); 
		title.setText("服务条款");
		// The charset is given in the MIME type because the encoding argument is null.
		wv_login_protocol.loadData(getFromAssets("protocol_zwt.html"), "text/html;charset=UTF-8", null);
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "服务条款";
	}
	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		}
	}
	/**
	 * Returns the whole asset as a UTF-8 string, or an empty string if opening or reading throws,
	 * which leaves the WebView blank.
	 */
	public String getFromAssets(String fileName){   
        String result = "";   
        try {   
            InputStream in = getResources().getAssets().open(fileName);   
            //获取文件的字节数   
            int lenght = in.available();   
            //创建byte数组   
            byte[] buffer = new byte[lenght];   
            //将文件中的数据读到byte数组中   
            in.read(buffer);   
            result = EncodingUtils.getString(buffer, "UTF-8");   
        } catch (Exception e) {   
            // The exception is only logged; the caller still gets the empty result.
            e.printStackTrace();   
        }   
        return result;   
    }   
}
