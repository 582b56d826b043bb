/*
 * Shows the user's invite code on a "recommend friends" screen and fetches it from the server each
 * time the screen resumes. Button taps go to binding, invite records, sharing or closing the
 * screen. getMyInviteCode puts the code in tv_mine_invite_score and stores is_invited from the
 * same response. mOnClick reads both, so the bind and share buttons only act after a successful
 * response has arrived. Sharing normally goes through ActUmengShare by intent;
 * beginUmengSocialShare drives the Umeng share board directly, with umShareListener reporting the
 * outcome.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonGetMyInviteCode;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.NoUnderlineSpan;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 我的邀请
 */
public class ActMineInviteMain extends BaseActivity
{
	{ TAG_REQUEST = "ActMineInviteMain"; }
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.tv_phone_server)
	private TextView tv_phone_server;
	
	/**
	 * Holds the invite code, not a score. Both share paths treat non-empty text here as the sign
	 * that the code has loaded.
	 */
	@ViewInject(R.id.tv_mine_invite_score)
	private TextView tv_mine_invite_score;
	
	/**
	 * Invite state supplied by the server. It stays 0 until a response with code 200 arrives; 1
	 * lets the user open the bind screen and 2 means a code was already entered. Any other value
	 * falls through to the "please wait" toast in mOnClick.
	 */
	private int is_invited = 0;
	
	/**
	 * onResult and onError toast the platform name; a cancelled share shows nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener()
	{
		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			Toast.makeText(ActMineInviteMain.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			Toast.makeText(ActMineInviteMain.this, platform + " 分享失败啦" + t.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_invite_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		
		// The progress indicator is shown only here, once. Later requests from onResume run
		// without it, and stopProgress is called in both response paths.
		showProgress();
		title.setText("推荐好友");
		
		/* 客服电话去除下划线 */
		NoUnderlineSpan.setViewForText(tv_phone_server);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		try
		{
			// Runs on every resume, not just the first, so returning from the bind screen re-reads
			// is_invited and the code. An exception while building the request is printed and the
			// screen keeps its current state.
			getMyInviteCode();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public String getUMengNameForAnalyzePage()
	{
		return "推荐好友";
	}
	
	/**
	 * 获取我的邀请码
	 */
	public void getMyInviteCode() throws Exception
	{
		// The plain query string, e.g. "userID=42&device_id=abc", is passed through
		// encryptByAccessToken with the user's access token. The result is sent as the data
		// parameter, next to the same values in clear.
		String undes = String.format("userID=%s&device_id=%s", F.getUserID(this), F.getDeviceID(this));
		
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		
		Uri.Builder builder = Uri.parse("https://www.tradeapp.example/webservice/".concat("getMyInviteCode.php")).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("device_id", F.getDeviceID(this));
		builder.appendQueryParameter("data", indes);
		
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				stopProgress();
				
				JsonGetMyInviteCode repData = new JsonGetMyInviteCode(response);
				CustomLog.debug("getMyInviteCode.php", response.toString());
				// On any other meta code, both the view and is_invited stay unchanged, so the
				// buttons behave as they did before the request.
				if (repData.meta.code == 200)
				{
					tv_mine_invite_score.setText(F.getString(repData.code));
					is_invited = repData.is_invited;
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				stopProgress();
				ToastUtil.showText(ActMineInviteMain.this, error.getMessage());
			}
		});
		
		// Volley waits 5000 ms, then retries once with a backoff multiplier of 1.0. An unreachable
		// server therefore costs about 10 s before the error listener runs.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The tag marks this screen's requests in the shared queue so they can be found by
		// TAG_REQUEST.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
	/**
	 * 点击事件
	 */
	@OnClick(
	{ R.id.btn_custom_title_back, R.id.btn_mine_invite_share, R.id.btn_mine_invite_bind, R.id.tv_mine_invite_record })
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_mine_invite_bind:
			if (is_invited == 1)
			{
				Intent intent = new Intent(this, ActMineInviteBind.class);
				startActivity(intent);
			}
			else if (is_invited == 2)
			{
				ToastUtil.showText(this, "该用户/设备已填写过推荐码，不可以进行重复操作~");
			}
			else
			{
				ToastUtil.showText(this, "接口请求中，请稍后...");
			}
			break;
		
		case R.id.tv_mine_invite_record:
			Intent intent = new Intent(this, ActMineInviteRecord.class);
			startActivity(intent);
			break;
		
		case R.id.btn_mine_invite_share:
			// Without a loaded code the tap does nothing. Otherwise the code becomes the code
			// parameter of the registration link sent as targetUrl, and the boolean extra keyed by
			// this class name tells ActUmengShare where the share came from.
			if (!F.isEmpty(tv_mine_invite_score.getText().toString()))
			{
				String text = String.format("%s", "赶快来优品汇积分商城，数码电器、母婴玩具……免费好礼等你兑回家！");
				String url = String.format("%sregisteByinvited.php?code=%s", "http://www.tradeapp.example/", tv_mine_invite_score.getText().toString());
				Intent intentShare = new Intent(this, ActUmengShare.class);
				intentShare.putExtra("ActMineInviteMain", true);
				intentShare.putExtra("title", "优品汇送您50积分，好友喊你一起来优品汇！");
				intentShare.putExtra("text", text);
				intentShare.putExtra("targetUrl", url);
				startActivity(intentShare);
			}
			break;
		
		case R.id.btn_custom_title_back:
			this.finish();
			break;
		}
	}
	
	public void beginUmengSocialShare()
	{
		// Uses the same guard and the same link as the share button, but opens the Umeng share
		// board here instead of starting ActUmengShare.
		if (!F.isEmpty(tv_mine_invite_score.getText().toString()))
		{
			final String text = String.format("%s", "赶快来优品汇积分商城，数码电器、母婴玩具……免费好礼等你兑回家！");
			final String url = String.format("%sregisteByinvited.php?code=%s", "http://www.tradeapp.example/", tv_mine_invite_score.getText().toString());
			CustomLog.debug("beginUmengSocialShare", text+"--"+url);
			
			final UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_mine_invite));
			
			new ShareAction(this).setDisplayList(F.UMENG_SOCIALIZE_DISPLAYLIST_WITHOUT_QQ).setShareboardclickCallback(new ShareBoardlistener()
			{
				
				@Override
				public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media)
				{
					// 分享文本、链接、图片
					if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE)
					{
						ShareAction shareAction = new  ShareAction(ActMineInviteMain.this).setPlatform(share_media).withText(text).withTitle(text).withTargetUrl(url).withMedia(image);
						shareAction.setCallback(umShareListener).share();
					}
					else
					{
						ShareAction shareAction = new  ShareAction(ActMineInviteMain.this).setPlatform(share_media).withText(text).withTitle("优品汇送您50积分，好友喊你一起来优品汇！").withTargetUrl(url).withMedia(image);
						shareAction.setCallback(umShareListener).share();
					}
				}
			}).open();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards every activity result to the share SDK so that platform apps returning through
		// an activity result can complete the share callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
