/*
 * Shows one score-history entry: its title, its creation time, and a signed point value coloured
 * by direction.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.json.JsonInitScoreData;

public class ItemMineScoreDetail extends LinearLayout {
	
	@ViewInject(R.id.item_mine_score_time)
	private TextView item_mine_score_time;
	@ViewInject(R.id.item_mine_score_content)
	private TextView item_mine_score_content;
	@ViewInject(R.id.item_mine_score_point)
	private TextView item_mine_score_point;
	  
	public ItemMineScoreDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ItemMineScoreDetail(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context c) {
		View view = inflate(c, R.layout.item_mine_score_detail, this);
		ViewUtils.inject(this, view);
	}
	
	/**
	 * Prefixes the score string as given with a sign and picks a colour: orange for gains, gray
	 * for losses. For example, "5" becomes "+5" or "-5".
	 */
	public void setScoreState(TextView tvScore, boolean isAdd, String score){
		if(isAdd){
			tvScore.setTextColor(Color.parseColor("#FF9900"));
			tvScore.setText(String.format("+%s", score));
		}else{
			tvScore.setTextColor(Color.parseColor("#888888"));
			tvScore.setText(String.format("-%s", score));
		}
	}
	
	public void setScoreData(JsonInitScoreData.Data data){
		item_mine_score_content.setText(data.title);
		item_mine_score_time.setText(data.created);
		// Only action_name "dec" in any case counts as a loss. "inc" and every other value are
		// shown as a gain.
		if(data.action_name.equalsIgnoreCase("dec")){
			setScoreState(item_mine_score_point, false, data.points);//减分
		}else if(data.action_name.equalsIgnoreCase("inc")){
			setScoreState(item_mine_score_point, true, data.points);//加分
		}else{
			setScoreState(item_mine_score_point, true, data.points);//加分
		}
	}
}
