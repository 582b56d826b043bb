/*
 * Runs a two-step phone-number change: the user first proves they hold the current number by
 * entering an SMS code sent to it, then enters a new number, requests a code for it, and submits
 * both. stepType records the current step, and mOnClick uses it to decide what the shared
 * send-code and next/submit buttons do. initUI_stepOne and initUI_stepTwo switch which input row
 * is visible and set stepType. Every request goes through the shared Volley queue tagged with
 * TAG_REQUEST, and each response handler hides the progress indicator. One 60-second TimeCount
 * locks the send-code button between sends and is cancelled when a send fails or the screen enters
 * step two.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.MCountDownTimer;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActMineAccountUpdatePhone extends BaseActivity {
    { TAG_REQUEST = "ActMineAccountUpdatePhone"; }

    @ViewInject(R.id.tv_custom_title_name)
    private TextView title;
    @ViewInject(R.id.ll_login_verify_mobile)
    private LinearLayout ll_login_verify_mobile;
    @ViewInject(R.id.ll_login_verify_mobile_yuan)
    private LinearLayout ll_login_verify_mobile_yuan;

    @ViewInject(R.id.et_login_verify_mobile)
    private EditText et_login_verify_mobile;
    @ViewInject(R.id.et_login_verify_code)
    private EditText et_login_verify_code;

    @ViewInject(R.id.btn_login_verify)
    private Button btn_login_verify;
    @ViewInject(R.id.btn_login_verify_next)
    private Button btn_login_verify_next;

    @ViewInject(R.id.tv_login_verify_mobile_yuan)
    private TextView tv_login_verify_mobile_yuan;

    /**
     * The current number, taken from the "mobile" intent extra. It is displayed in step one and
     * sent for the step-one code, and can be null if the extra is absent, in which case the
     * send-code click rejects it as empty.
     */
    private String mobile;

    /**
     * A countdown shared by both steps. It is created once in onCreate, started after every
     * accepted send-code click, and cancelled on failed sends, on failed submits and on entry to
     * step two.
     */
    private TimeCount time;

    /**
     * 1 while the old number is being verified and 2 while the new one is being bound. Any other
     * value makes both buttons do nothing.
     */
    private int stepType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_account_updatephone);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_custom_valriro);
        ViewUtils.inject(this);

        mobile = getIntent().getStringExtra("mobile");

        title.setText("更新手机号");
        // 60000 ms in total with 1000 ms ticks gives a lock of about a minute whose label updates
        // every second.
        time = new TimeCount(60000, 1000);

        // The screen always opens at step one, and the title set just above is immediately
        // replaced by the step-one title.
        initUI_stepOne();
    }

    @Override
    public String getUMengNameForAnalyzePage() {
        return "更新手机号";
    }

    /**
     * Shows the read-only row with the old number and hides the new-number input. The code field
     * is not cleared here.
     */
    public void initUI_stepOne() {
        stepType = 1;
        title.setText("验证原手机");
        ll_login_verify_mobile.setVisibility(View.GONE);
        ll_login_verify_mobile_yuan.setVisibility(View.VISIBLE);
        tv_login_verify_mobile_yuan.setText(mobile);
        btn_login_verify_next.setText("下一步");
    }

    /**
     * Reached only after the server accepts the old number's code. Clearing the code field keeps
     * the old code from being submitted together with the new number, and the countdown started
     * for the old number is cancelled.
     */
    public void initUI_stepTwo() {
        stepType = 2;
        title.setText("绑定新手机");
        ll_login_verify_mobile_yuan.setVisibility(View.GONE);
        ll_login_verify_mobile.setVisibility(View.VISIBLE);
        btn_login_verify_next.setText("提交");
        et_login_verify_code.setText("");
        if (time != null) {
            time.cancelAllTime();
        }
    }

    @OnClick({R.id.btn_custom_title_back, R.id.btn_login_verify,
            R.id.btn_login_verify_next})
    public void mOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_custom_title_back:
                finish();
                break;
            case R.id.btn_login_verify:
                // The send-code button's meaning depends on the step: in step one it targets the
                // stored old number, in step two the number typed into the field.
                if (stepType == 1) {
                    if (F.isEmpty(mobile)) {
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                "原手机号不能为空");
                        return;
                    }
                    // type 0 asks the server to send a code to the old number. No code is read
                    // from the field.
                    beginVerifyRegisterFromNet(0, mobile);
                } else if (stepType == 2) {
                    if (F.isEmpty(et_login_verify_mobile.getText().toString())) {
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                "新手机号不能为空");
                        return;
                    }
                    // type 0 requests a code for the new number. This method is only ever called
                    // with 0, so the new code is checked only when the final submit happens.
                    beginVerifyNewRegisterFromNet(0, et_login_verify_mobile
                            .getText().toString());
                }
                // The countdown starts as soon as the request is queued, without waiting for the
                // reply, and the reply handlers cancel it on failure. An empty number returns
                // earlier, so in that case the timer never starts.
                if (time != null) {
                    time.start();
                }

                break;
            case R.id.btn_login_verify_next:
                // In step one the next button verifies the typed code, and in step two it submits
                // the number change.
                if (stepType == 1) {
                    if (F.isEmpty(et_login_verify_code.getText().toString())) {
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                "验证码不能为空");
                        return;
                    }
                    // type 1 sends the typed code for checking. Only a 200 reply moves the screen
                    // to step two.
                    beginVerifyRegisterFromNet(1, mobile);
                } else if (stepType == 2) {
                    // The new number is checked again here because the field can be edited or
                    // cleared after its code was requested.
                    if (F.isEmpty(et_login_verify_mobile.getText().toString())) {
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                "新手机号不能为空");
                        return;
                    }
                    if (F.isEmpty(et_login_verify_code.getText().toString())) {
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                "验证码不能为空");
                        return;
                    }
                    postUpdateMobile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submits the new number and its SMS code by POST. userID and accessToken go in the query
     * string, and userID, phone and smsCode go in the body. A 200 reply updates the shared user
     * info and closes the screen; any other reply or a network error cancels the countdown. The
     * server's desc text is shown as a toast for every reply that arrives.
     */
    public void postUpdateMobile() {
        showProgress();
        // 在URL中连缀userID和accessToken
        Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/"
                + "updatePhone.php").buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        // 日志中不输出accessToken
        CustomLog.debug("updatePhone.php", builder.toString());
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));

        // 添加POST参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", F.getUserID(this));
        params.put("phone", et_login_verify_mobile.getText().toString());
        params.put("smsCode", et_login_verify_code.getText().toString());

        Request<JSONObject> jsonRequest = new NormalPostRequest(
                builder.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();
                        JsonResult repData = new JsonResult(response);
                        CustomLog.debug("updatePhone.php", response.toString());
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                repData.meta.desc);
                        if (repData.meta.code == 200) {
                            // The shared user info gets the field's value as read when the reply
                            // arrives, not a copy taken when the request was sent.
                            ActMainMine.mJsonInitUserInfo.mobile = et_login_verify_mobile
                                    .getText().toString();
                            finish();
                        } else {
                            if (time != null) {
                                time.cancelAllTime();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgress();
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                error.getMessage());
                        if (time != null) {
                            time.cancelAllTime();
                        }
                    }
                }, params);

        // The timeout is 5000 ms with one retry, and the backoff multiplier of 1.0 keeps the retry
        // at 5000 ms as well.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        // The tag groups all of this screen's requests under TAG_REQUEST, so Volley can cancel
        // them as one set.
        jsonRequest.setTag(TAG_REQUEST);

        CustomLog.debug("updatePhone.php" + "[post]",
                "https://www.yarnmarket.example/webservice/" + "updatePhone.php");
        CustomLog.debug("updatePhone.php", params.toString());

        SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
    }

    /**
     * Calls the old-number SMS service by GET. type 0 requests a code for the given mobile, and
     * type 1 also sends the typed code as valideCode to verify it. The mobile parameter hides the
     * field of the same name. type is final so the callbacks can branch on it: a successful type 1
     * moves to step two, a failed type 0 cancels the countdown, and a failed type 1 leaves the
     * countdown running.
     */
    public void beginVerifyRegisterFromNet(final int type, String mobile) {
        showProgress();
        Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/"
                + "findPasswordSms.php").buildUpon();
        builder.appendQueryParameter("type", type + "");
        builder.appendQueryParameter("mobile", mobile);

        // The code is read from the field when the request is built, so later edits to the field
        // do not affect a request that has already been sent.
        if (type == 1) {
            builder.appendQueryParameter("valideCode", et_login_verify_code
                    .getText().toString());
        }
        CustomLog.debug("findPasswordSms.php", builder.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();
                        JsonResult repData = new JsonResult(response);
                        CustomLog.debug("findPasswordSms.php",
                                response.toString());
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                repData.meta.desc);
                        if (repData.meta.code == 200) {
                            if (type == 1) {
                                // 验证码审核完成
                                initUI_stepTwo();
                            }
                        } else {
                            if (type == 0 && time != null) {
                                time.cancelAllTime();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgress();
                        if (time != null) {
                            time.cancelAllTime();
                            ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                    error.getMessage());
                        }
                    }
                });
        // 设置超时时间
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        // 设置Tag标签
        jsonObjRequest.setTag(TAG_REQUEST);
        SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
    }

    // 验证码发送申请(新手机号)
    public void beginVerifyNewRegisterFromNet(final int type, String mobile) {
        // Has the same request shape as the old-number method but calls the new-number SMS
        // service. A success changes nothing on screen; the user then types the code and presses
        // submit. Any non-200 reply cancels the countdown.
        showProgress();
        Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/"
                + "sms.php").buildUpon();
        builder.appendQueryParameter("type", type + "");
        builder.appendQueryParameter("mobile", mobile);

        if (type == 1) {
            builder.appendQueryParameter("valideCode", et_login_verify_code
                    .getText().toString());
        }
        CustomLog.debug("sms.php", builder.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();
                        JsonResult repData = new JsonResult(response);
                        CustomLog.debug("sms.php", response.toString());
                        ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                repData.meta.desc);
                        if (repData.meta.code != 200 && time != null) {
                            time.cancelAllTime();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgress();
                        if (time != null) {
                            time.cancelAllTime();
                            ToastUtil.showText(ActMineAccountUpdatePhone.this,
                                    error.getMessage());
                        }
                    }
                });
        // 设置超时时间
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        // 设置Tag标签
        jsonObjRequest.setTag(TAG_REQUEST);
        SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
    }

    /**
     * The countdown behind the send-code button. Each tick sets the button to unclickable with a
     * gray background and shows the seconds left; on finish the orange background, the send-code
     * text and clickability come back.
     */
    class TimeCount extends MCountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if (btn_login_verify != null) {
                btn_login_verify.setText("发送验证码");
                btn_login_verify
                        .setBackgroundResource(R.drawable.orange_shape_button_bg);
                btn_login_verify.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (btn_login_verify != null) {
                btn_login_verify.setClickable(false);
                btn_login_verify.setBackgroundResource(R.drawable.gray_shape_button_bg);
                // Integer division truncates, so 45999 ms left shows 45 and the text reads
                // "45秒后重发".
                btn_login_verify.setText(millisUntilFinished / 1000 + "秒后重发");
            }
        }
    }
}
