/*
 * Shows short toasts, either of plain text or for a Volley error. A no-connection error or a
 * timeout gets a fixed message asking the user to check the network or reporting a server timeout.
 * Any other error shows its own message.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ToastUtil {
	
	public static void showText(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();;
	}
	
	public static void showText(Context context,VolleyError error){
		if(error instanceof NoConnectionError){
			Toast.makeText(context, "无连接,请检查网络！", Toast.LENGTH_SHORT).show();
		}else if(error instanceof TimeoutError){
			Toast.makeText(context, "服务器连接超时！", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(context,error.getMessage(), Toast.LENGTH_SHORT).show();;
		}
	}

}
