/*
 * Edits one field of the signed-in user's account (username, company name, main business or
 * address), chosen by which boolean extra the launching intent carries. initData reads the current
 * value from the shared ActMainMine.mJsonInitUserInfo object and shows only the matching input.
 * The save button checks the same extras in the same order and posts the new value to the matching
 * endpoint through postSaveAccountInfo. On a 200 reply the value is written back into that shared
 * object and the screen closes. In address mode the area id and city label come from ActCitySelect
 * through onActivityResult before saving.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户信息修改
 * 
 */
public class ActMineAccountEdit extends BaseActivity {

    @ViewInject(R.id.tv_custom_title_name)
    private
    TextView title;
    @ViewInject(R.id.ll_mine_account_edit_name)
    private
    LinearLayout ll_mine_account_edit_name;
    @ViewInject(R.id.ll_mine_account_edit_company)
    private
    LinearLayout ll_mine_account_edit_company;
    @ViewInject(R.id.ll_mine_account_edit_address)
    private
    LinearLayout ll_mine_account_edit_address;
    @ViewInject(R.id.tv_mine_account_toast)
    private
    TextView tv_mine_account_toast;
    @ViewInject(R.id.et_mine_account_edit_name)
    private
    EditText et_mine_account_edit_name;
    @ViewInject(R.id.et_mine_account_edit_company)
    private
    EditText et_mine_account_edit_company;
    @ViewInject(R.id.tv_mine_account_edit_address)
    private
    TextView tv_mine_account_edit_address;
    @ViewInject(R.id.et_mine_account_edit_major)
    private
    EditText et_mine_account_edit_major;
    @ViewInject(R.id.et_mine_account_edit_address)
    private
    EditText et_mine_account_edit_address;
    /**
     * Area id sent with an address update; it is seeded from the shared user info in initData and
     * replaced when a city is picked, and it stays null in the other three modes.
     */
    private String area_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 请求定制Title
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 设置主显示界面
        setContentView(R.layout.act_mine_account_edit);
        // 设置自定义Title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_custom_valriro);
        // 该类中的一些注解的实现实例
        ViewUtils.inject(this);

        // 给头部填写内容
        title.setText("账户编辑");

        // Runs after ViewUtils.inject because it touches the injected views.
        initData();
    }

	/*
     * 友盟统计(non-Javadoc)
     * 
     * @see com.valriro.zhaoshawang.BaseActivity#getUMengNameForAnalyzePage()
     */
    @Override
    public String getUMengNameForAnalyzePage() {
        return "账户编辑";
    }

    // 初始化数据
    private void initData() {
        // Every optional input is hidden first so only the one matching the intent's extra becomes
        // visible; with no extra set all stay hidden and the title keeps "账户编辑".
        ll_mine_account_edit_name.setVisibility(View.GONE);
        ll_mine_account_edit_company.setVisibility(View.GONE);
        et_mine_account_edit_major.setVisibility(View.GONE);
        ll_mine_account_edit_address.setVisibility(View.GONE);

        // The extras are tested in a fixed order (username, company, major, address), so if
        // several were true only the first match is used; mOnClick repeats this order so the shown
        // field and the saved field agree.
        if (getIntent().getBooleanExtra("updateUsername", false)) {
            title.setText("用户名");
            ll_mine_account_edit_name.setVisibility(View.VISIBLE);
            // The hint text is hidden only in username mode.
            tv_mine_account_toast.setVisibility(View.GONE);

            et_mine_account_edit_name
                    .setText(ActMainMine.mJsonInitUserInfo.username);
        } else if (getIntent().getBooleanExtra("updateCompany", false)) {
            title.setText("公司名称");
            ll_mine_account_edit_company.setVisibility(View.VISIBLE);

            et_mine_account_edit_company
                    .setText(ActMainMine.mJsonInitUserInfo.company_name);
        } else if (getIntent().getBooleanExtra("updateMajor", false)) {
            title.setText("主营信息");
            et_mine_account_edit_major.setVisibility(View.VISIBLE);
    
            et_mine_account_edit_major.setText(ActMainMine.mJsonInitUserInfo.major);
        } else if (getIntent().getBooleanExtra("updateAddress", false)) {
            title.setText("公司地址");
            ll_mine_account_edit_address.setVisibility(View.VISIBLE);

            tv_mine_account_edit_address
                    .setText(ActMainMine.mJsonInitUserInfo.city);
            // Keeps the existing area id so saving without picking a new city still sends the
            // current one.
            area_id = ActMainMine.mJsonInitUserInfo.area_id;
            et_mine_account_edit_address.setText(ActMainMine.mJsonInitUserInfo.address);
        }
    }

    @OnClick({R.id.ll_mine_account_edit_address_select, R.id.btn_mine_account_edit_save, R.id.btn_custom_title_back})
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mine_account_edit_address_select:
                Intent iAddress = new Intent(this, ActCitySelect.class);
                iAddress.putExtra("needArea", true);
                // The picked city comes back to onActivityResult under this request code.
                startActivityForResult(iAddress, Common.RESQUEST_CODE_CITY_SELECT);
                break;
            case R.id.btn_mine_account_edit_save:
                if (getIntent().getBooleanExtra("updateUsername", false)) {
                    // Username and company name must be non-empty; major and address are posted
                    // with no local check, even when blank.
                    if (F.isEmpty(et_mine_account_edit_name.getText()
                            .toString())) {
                        ToastUtil.showText(this, "用户名不能为空");
                        return;
                    }

                    postSaveAccountInfo("updateUsername.php");
                } else if (getIntent().getBooleanExtra("updateCompany", false)) {
                    if (F.isEmpty(et_mine_account_edit_company.getText()
                            .toString())) {
                        ToastUtil.showText(this, "公司名称不能为空");
                        return;
                    }

                    postSaveAccountInfo("updateCompany.php");
                } else if (getIntent().getBooleanExtra("updateMajor", false)) {
                    postSaveAccountInfo("updateMajor.php");
                } else if (getIntent().getBooleanExtra("updateAddress", false)) {
                    postSaveAccountInfo("updateAddress.php");
                }
                // With none of the four extras set, pressing save does nothing.
                break;
            case R.id.btn_custom_title_back:
                finish();
                break;
        }
    }

    /**
     * 保存账户信息
     *
     * @param method
     */
    public void postSaveAccountInfo(final String method) {
        // An empty method returns before the progress indicator is shown, so no stopProgress is
        // needed on this path.
        if (F.isEmpty(method)) {
            return;
        }

        showProgress();
        // 创建URL
        Uri.Builder builder = Uri.parse("https://api.textile-market.example/webservice/" + method).buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));
        CustomLog.debug(method, "https://api.textile-market.example/webservice/" + method);

        // 准备Post参数
        Map<String, String> params = new HashMap<>();
        params.put("userID", F.getUserID(this));
        // The body key depends on the endpoint: nickname, companyName, major, or area_id plus
        // address; an unrecognised method name sends only userID.
        if (method.equals("updateUsername.php")) {
            params.put("nickname", et_mine_account_edit_name.getText()
                    .toString());
        } else if (method.equals("updateCompany.php")) {
            params.put("companyName", et_mine_account_edit_company.getText()
                    .toString());
        } else if (method.equals("updateMajor.php")) {
            params.put("major", et_mine_account_edit_major.getText().toString());
        } else if (method.equals("updateAddress.php")) {
            // The same F.getString(area_id) value is what gets stored locally on success, so the
            // sent and cached ids match.
            params.put("area_id", F.getString(area_id));
            params.put("address", et_mine_account_edit_address.getText().toString());
        }

        Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Stopped before parsing so the indicator clears whatever code the reply
                        // carries.
                        stopProgress();

                        final JsonResult repData = new JsonResult(jsonObject);
                        // 打印响应数据
                        CustomLog.debug(method, jsonObject.toString());
                        // The server's desc is shown on success and on failure alike.
                        ToastUtil.showText(ActMineAccountEdit.this,  repData.meta.desc);
                        // Only code 200 updates the shared user info and closes; any other code
                        // leaves the screen open for another try. The local copy is rebuilt from
                        // the input widgets, not from the reply, and ActMineAccountInfo picks it
                        // up in its onResume.
                        if (repData.meta.code == 200) {
                            // 更新初始化信息
                            if (method.equals("updateUsername.php")) {
                                ActMainMine.mJsonInitUserInfo.username = et_mine_account_edit_name
                                        .getText().toString();
                            } else if (method.equals("updateCompany.php")) {
                                ActMainMine.mJsonInitUserInfo.company_name = et_mine_account_edit_company
                                        .getText().toString();
                            } else if (method.equals("updateMajor.php")) {
                                ActMainMine.mJsonInitUserInfo.major = et_mine_account_edit_major
                                        .getText().toString();
                            } else if (method.equals("updateAddress.php")) {
                                // Area id and city label are stored together so the cached pair
                                // stays consistent; the label is the "parent-name" text built in
                                // onActivityResult.
                                ActMainMine.mJsonInitUserInfo.area_id = F.getString(area_id);
                                ActMainMine.mJsonInitUserInfo.city = tv_mine_account_edit_address.getText().toString();
                                ActMainMine.mJsonInitUserInfo.address = et_mine_account_edit_address.getText().toString();
                            }

                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or parse failures only stop the progress and show Volley's
                        // message; the shared user info is untouched and the screen stays open.
                        stopProgress();
                        ToastUtil.showText(ActMineAccountEdit.this, volleyError.getMessage());
                    }
                }, params);

        // 设置超时时间
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        jsonRequest.setTag(TAG_REQUEST);
        CustomLog.debug(method + "[post]", "https://api.textile-market.example/webservice/" + method);
        CustomLog.debug(method, params.toString());
        // The request runs asynchronously on the shared queue; the listeners above fire later,
        // after this method has returned.
        SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city-select request code is handled; other results are ignored.
        switch (requestCode) {
            case Common.RESQUEST_CODE_CITY_SELECT: // 城市选择
                if (resultCode == RESULT_OK && data != null) {
                    final Bundle b = data.getExtras();
                    if (b != null) {
                        final String id = b.getString("id");
                        final String name = b.getString("name");
                        final String parentName = b
                                .getString("parentName");

                        // Both id and name must be non-empty; otherwise area_id and the label keep
                        // their previous values.
                        if (!F.isEmpty(id) && !F.isEmpty(name)) {
                            // 记录id
                            area_id = id;

                            // 省 - 市
                            String city = name;
                            if (!F.isEmpty(parentName)) {
                                // Example: parentName "江苏" and name "苏州" give "江苏-苏州"; with an
                                // empty parent only "苏州" is shown.
                                city = String.format("%s-%s", parentName, name);
                            }
                            // 设置所在城市
                            tv_mine_account_edit_address.setText(city);
                        }
                    }
                }
                break;
        }

    }
}
