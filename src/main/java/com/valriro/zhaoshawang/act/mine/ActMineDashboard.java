/*
 * Shows the user's supply or purchase dashboard. The isTradesDashboard or isWtbDashboard intent
 * extra chooses the visible section, the title and the service name that getDashboardFromNet
 * calls. The request sends userID and accessToken in the query, plus a data parameter that holds
 * "userID=<id>" encrypted with the access token. On a 200 reply it fills in total price, weight
 * and order count. Tiles in each section open related screens, and before the accepted or
 * delegated goods screens are opened the static isPurchase flag is set to false or true.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonDashboard;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 描述：我的供货 / 我的采购 仪表盘
 */
public class ActMineDashboard extends BaseActivity {
    { TAG_REQUEST = "ActMineDashboard"; }

    @ViewInject(R.id.tv_custom_title_name)
    private TextView title;

    @ViewInject(R.id.tv_mine_dash_price)
    private TextView tv_mine_dash_price;
    @ViewInject(R.id.tv_mine_dash_weight)
    private TextView tv_mine_dash_weight;
    @ViewInject(R.id.tv_mine_dash_orders)
    private TextView tv_mine_dash_orders;

    @ViewInject(R.id.ll_mine_dash_goods)
    private LinearLayout ll_mine_dash_goods;
    @ViewInject(R.id.ll_mine_dash_wtb)
    private LinearLayout ll_mine_dash_wtb;

    /**
     * Because the field is static, it is shared outside this activity and keeps its value after
     * the activity closes. It is written just before ActMineGoodsAccepted (false) or
     * ActMineGoodsDelegate (true) is started, and nothing here resets it.
     */
    public static boolean isPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_dash_board);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_custom_valriro);
        ViewUtils.inject(this);

        // Both sections start hidden, so if neither extra is true the screen stays empty and no
        // request is sent.
        ll_mine_dash_goods.setVisibility(View.GONE); //我的供货
        ll_mine_dash_wtb.setVisibility(View.GONE); //我的采购

        // isTradesDashboard is checked first, so when both extras are true only the supply section
        // loads.
        if (getIntent().getBooleanExtra("isTradesDashboard", false)) {// 我的供货
            title.setText("我的供货");
            uMengName = "我的供货";
            ll_mine_dash_goods.setVisibility(View.VISIBLE);
            // The encryption inside getDashboardFromNet can throw. The exception is only printed,
            // and the figures keep whatever the layout shows.
            try {
                getDashboardFromNet("tradesDashboard.php");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (getIntent().getBooleanExtra("isWtbDashboard", false)) {// 我的采购
            title.setText("我的采购");
            uMengName = "我的采购";
            ll_mine_dash_wtb.setVisibility(View.VISIBLE);
            try {
                getDashboardFromNet("wtbDashboard.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getUMengNameForAnalyzePage() {
        // Returns one fixed page name for both modes, whatever uMengName was set to in onCreate.
        return "我的供货采购";
    }

    @OnClick({R.id.ll_mine_dash_goods_manager_price,
            R.id.ll_mine_dash_goods_mine_price, R.id.ll_mine_dash_goods_beg})
    public void mOnClickForGoods(View view) {
        switch (view.getId()) {
            case R.id.ll_mine_dash_goods_manager_price:
                startActivity(new Intent(this, ActMineGoodsManager.class));
                break;
            case R.id.ll_mine_dash_goods_mine_price:
                startActivity(new Intent(this, ActMineGoodsPrice.class));
                break;
            case R.id.ll_mine_dash_goods_beg:// 我接受的求购
                isPurchase = false;
                startActivity(new Intent(this, ActMineGoodsAccepted.class));
                break;
        }
    }

    @OnClick({R.id.ll_mine_dash_wtb_order, R.id.ll_mine_dash_wtb_manager})
    public void mOnClickForWtb(View view) {
        switch (view.getId()) {
            case R.id.ll_mine_dash_wtb_order:
                isPurchase = true;
                startActivity(new Intent(this, ActMineGoodsDelegate.class));
                break;
            case R.id.ll_mine_dash_wtb_manager:
                startActivity(new Intent(this, ActMineGoodsWtb.class));
                break;
        }
    }

    @OnClick({R.id.btn_custom_title_back})
    public void mTitleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_custom_title_back:
                finish();
                break;
        }
    }

    /**
     * method is the service file name appended to the base URL, for example tradesDashboard.php,
     * and it also serves as the log tag in both the request and the reply logging.
     */
    public void getDashboardFromNet(final String method) throws Exception {
        // data 为用 accessToken 加密的 "userID=..."
        String undes = String.format("userID=%s", F.getUserID(this));
        // Encrypted with the same access token that is sent in the query. For user 42, for
        // example, the plaintext is "userID=42".
        String indes = new DesUtil().encryptByAccessToken(undes,
                F.getAccessToken(this));

        Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/"
                + method).buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        // 日志中不输出accessToken
        CustomLog.debug(method, builder.toString());
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));
        builder.appendQueryParameter("data", indes);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();
                        JsonDashboard repData = new JsonDashboard(response);
                        CustomLog.debug(method, response.toString());
                        // A non-200 reply leaves the figures unchanged and shows no message; only
                        // network errors produce a toast.
                        if (repData.meta.code == 200) {
                            tv_mine_dash_price.setText(F.getString(repData.totalPrice, "0"));
                            // Weight and order count share one TextView with their labels,
                            // separated by a newline, for example "成交量(吨)" followed by "12.5" on
                            // the next line.
                            tv_mine_dash_weight.setText(String.format("成交量(吨)\n%s", F.getString(repData.totalWeight, "0")));
                            tv_mine_dash_orders.setText(String.format("成交单数(笔)\n%s", F.getString(repData.totalOrders, "0")));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                ToastUtil.showText(ActMineDashboard.this, error.getMessage());
            }
        });
        // 设置超时时间
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        // 设置Tag标签
        jsonObjRequest.setTag(TAG_REQUEST);
        // The request is tagged with TAG_REQUEST like the other screens' requests, so it can be
        // cancelled with them as one group.
        SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
    }
}
