/*
 * Shows a share panel for title, text, targetUrl and an image taken from the intent. Which image
 * is used depends on the boolean extra naming the calling screen. The panel slides up over a
 * background mask, and each button starts a Umeng ShareAction with umShareListener. A share
 * result, error or cancel, a tap on the mask and the back key all call goBack. goBack plays the
 * exit animation and finishes 200 ms later through mhandle. onActivityResult passes results to
 * UMShareAPI, so the listener hears back from the platform apps.
 */
package com.valriro.zhaoshawang.act.search;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

/**
 * 分享专区
 */
public class ActUmengShare extends BaseActivity
{
    @ViewInject(R.id.rl_share_all)
    private RelativeLayout rl_share_all;
    
    @ViewInject(R.id.ll_share_content)
    private LinearLayout ll_share_content;
    
    @ViewInject(R.id.vw_share_qq)
    private View vw_share_qq;
    
    @ViewInject(R.id.tv_share_qq)
    private TextView tv_share_qq;
    
    @ViewInject(R.id.vw_share_bg)
    private View vw_share_bg;
    
    /**
     * Read straight from the intent extras, so any of them can be null if the caller left it out.
     */
    private String title,text,targetUrl;
    private UMImage mUMImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_umeng_share_zone);
        ViewUtils.inject(this);
        
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");
        targetUrl = getIntent().getStringExtra("targetUrl");
        // The panel is hidden first, then shown after 20 ms, so it doesn't appear at rest before
        // it slides up one own height over 200 ms.
        ll_share_content.setVisibility(View.GONE);
        
        final TranslateAnimation ctrlAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        ctrlAnimation.setDuration(200);
        ll_share_content.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                ll_share_content.setVisibility(View.VISIBLE);
                ll_share_content.startAnimation(ctrlAnimation);
                
            }
        }, 20);
        
        showShadowBG(true);
        // The caller flags are tested in order and the first true one wins; the invite screen also
        // hides the QQ button and its divider.
        if(getIntent().getBooleanExtra("ActMineInviteMain", false)){
            tv_share_qq.setVisibility(View.GONE);
            vw_share_qq.setVisibility(View.GONE);
            mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_mine_invite));
        }else if(getIntent().getBooleanExtra("ActPurchaseDetail", false)){
            mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_wtb));
        }else if(getIntent().getBooleanExtra("ActFetchGoodsDetail", false)){
            // ispaohuo picks between the two goods drawables.
            if(getIntent().getBooleanExtra("ispaohuo", false)){
                mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_goods_paohuo));
            }else{
                mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_goods_xianhuo));
            }
        }else if(getIntent().getBooleanExtra("ActMineScoreGather", false)){
            // A non-empty imageUrl is shared as a remote image; otherwise the wtb drawable is
            // used, the same fallback as the default branch.
            String imgUrl = getIntent().getStringExtra("imageUrl");
            if(F.isEmpty(imgUrl)){
                mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_wtb));
            }else{
                mUMImage = new UMImage(this,imgUrl);
            }
        } else{
            String imgUrl = getIntent().getStringExtra("imageUrl");
            if(F.isEmpty(imgUrl)){
                mUMImage = new UMImage(this,BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_wtb));
            }else{
                mUMImage = new UMImage(this,imgUrl);
            }
        }
    }
    
    @Override
    public String getUMengNameForAnalyzePage()
    {
        return "分享专区";
    }
    
    /**
     * Message 0 is the only one handled: it hides the whole layout and finishes.
     */
    private Handler mhandle = new Handler()
    {
        
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                rl_share_all.setVisibility(View.INVISIBLE);
                finish();
            }
        };
    };
    
    public void goBack()
    {
        // 设置退出动画
        Animation ctrlAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        rl_share_all.startAnimation(ctrlAnimation);
        // The 200 ms delay lets the exit animation play before the handler finishes the activity.
        mhandle.sendEmptyMessageDelayed(0, 200);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Only the back key is consumed, turning it into the animated exit; other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack();
            
            ret = true;
        }
        return ret;
    }
    
    /** 显示或隐藏背景遮罩 */
    public void showShadowBG(boolean isShow)
    {
        if (isShow)
        {
            // Whichever branch runs, the mask ends VISIBLE and animates in, or ends GONE and
            // animates out.
            vw_share_bg.setVisibility(View.GONE);
            vw_share_bg.setVisibility(View.VISIBLE);
            Animation ctrlAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
            vw_share_bg.startAnimation(ctrlAnimation);
            
        }
        else
        {
            vw_share_bg.setVisibility(View.VISIBLE);
            vw_share_bg.setVisibility(View.GONE);
            Animation ctrlAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            vw_share_bg.startAnimation(ctrlAnimation);
        }
    }
    
    /**第三方分享结果回调*/
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            
            // The platform enum value is printed in the toast, and the panel closes after it.
            Toast.makeText(ActUmengShare.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            goBack();
        }
        
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            
            Toast.makeText(ActUmengShare.this,platform + " 分享失败啦"+t.getMessage(), Toast.LENGTH_SHORT).show();
            goBack();
        }
        
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            
            // A cancelled share closes the panel without a toast.
            goBack();
        }
    };
    
    /**
    * 分享按钮点击
    */
    @OnClick({R.id.vw_share_bg,R.id.tv_share_wx,R.id.tv_share_wx_circle,R.id.tv_share_qq})
    private void mOnClick(View view)
    {
        switch (view.getId())
        {
            // A tap on the mask closes the panel, the same as the back key.
            case R.id.vw_share_bg:
                goBack();
                break;
            case R.id.tv_share_wx:
                //会话
                new ShareAction(ActUmengShare.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(mUMImage).withTitle(title).withText(text).withTargetUrl(targetUrl).share();
                break;
            case R.id.tv_share_wx_circle:
                //朋友圈
                new ShareAction(ActUmengShare.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(mUMImage).withTitle(text).withText(text).withTargetUrl(targetUrl).share();
                break;
            case R.id.tv_share_qq:
                //qq
                new ShareAction(ActUmengShare.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText(text).withMedia(mUMImage).withTitle(title).withTargetUrl(targetUrl).share();
                
                break;
                
            default:
                break;
        }
    }
    
    /** 接收回调结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Without this, results from the platform apps never reach umShareListener, and the panel
        // stays open after sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
