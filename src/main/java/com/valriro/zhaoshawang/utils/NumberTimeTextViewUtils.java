/*
 * Animates a TextView counting up from zero to a target number, zero-padded to two digits more
 * than the target's width. startTimer posts a Runnable after 300 ms. Each run reads the current
 * number back from the view, adds a step sized to the target, writes the result and reposts itself
 * every 50 ms until the target is reached. The view's text is the only counter state.
 */
package com.valriro.zhaoshawang.utils;

import android.os.Handler;
import android.widget.TextView;

public class NumberTimeTextViewUtils {
	
	private TextView txt;	//设置的文本显示栏
	private int allLength;	//总位数长度，在美观文本位数，根据最大值位数，在头部补零。
	private Handler handler = new Handler();
	private long allNumber=16027;

	public NumberTimeTextViewUtils(TextView txt,long allNumber) {
		super();
		this.txt = txt;
		this.allNumber=allNumber;
		// Example: 16027 has 5 digits, so the width is 7 and the view starts as "0000000".
		allLength=String.valueOf(allNumber).length()+2; //在最大值位数上多留2位
		txt.setText(getZero(allLength));
	}
	
	private Runnable run = new Runnable() {
		
			@Override
			public void run() {
				
				String str;
				
				// Commas are stripped so the displayed text can be parsed back into a number.
				if(txt.getText().toString().indexOf(",")>=0){
					str=txt.getText().toString().replace(",", "");   //每次从控件获取最新数字
				}
				else{
					str=txt.getText().toString();
				}
				
				int s=Integer.parseInt(str); 
				int i;
				
				long trueS=allNumber;
				
				// The step grows with the target; for example, 16027 is above 9999, so each run
				// adds 1213.
				if(trueS > 99999)
					i=s+12131;
				else if(trueS > 9999)
					i=s+1213;
				else if(trueS > 999)
					i=s+102;
				else if(trueS > 99)
					i=s+11;
				else
					i=s+1;
				
				
				
				// From 90% of the target on, the target itself is shown: for 16027 the cut-off is
				// 16027 - 1602 = 14425.
				if(i<trueS-(trueS/10)){ //未到最大值的九成时显示当前累加值
					String strI =String.valueOf(i);
					txt.setText(String.format("%s%s",getZero(allLength-strI.length()),strI)); //位数大，居前补零
				}
				else{
					String stt =+trueS+"";
					txt.setText(String.format("%s%s",getZero(allLength-stt.length()),stt));
				}
				// The chain stops once the sum reaches the target.
				if(i<trueS)
					handler.postDelayed(run, 50);
			}
		};
	
	public String getZero(int count){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<count;i++){
			sb.append("0");
		}
		return sb.toString();
	}
		
	public void startTimer(){
		handler.removeCallbacks(run);
		handler.postDelayed(run, 300);
	}
}
