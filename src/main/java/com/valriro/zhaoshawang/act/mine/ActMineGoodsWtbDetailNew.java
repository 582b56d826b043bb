/*
 * Loads and shows the details of one purchase request from the server. onCreate reads status and
 * wtbID from the Intent, hides the price section and calls dataLoadFromNet, which sends an
 * encrypted Volley GET. On a 200 response, the server's status replaces the Intent's, initView
 * sets the title, and the response is kept in mJsonFetchMyWtbDetail. The summary fields, totals
 * and one row per supplier are then filled in. The history, update and goods-info click handlers
 * all read the kept response, so they do nothing until a load has succeeded.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAccepteEdit;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMyWtbDetail;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActMineGoodsWtbDetailNew extends BaseActivity {

    @ViewInject(R.id.ll_mine_time)
    private LinearLayout ll_mine_time;
    @ViewInject(R.id.tv_mine_trader)
    private TextView tv_mine_trader;
    @ViewInject(R.id.tv_mine_time)
    private TextView tv_mine_time;


    { TAG_REQUEST = ActMineGoodsWtbDetailNew.class.getSimpleName(); }
    /**
     * status is replaced first by the Intent extra in onCreate, then by the server's value in the
     * response handler.
     */
    private String wtbID, status = "0";

    @ViewInject(R.id.tv_custom_title_name)
    private TextView title;
    @ViewInject(R.id.tv_mine_name)
    private TextView tv_mine_name;
    @ViewInject(R.id.tv_mine_address)
    private TextView tv_mine_address;
    @ViewInject(R.id.tv_mine_goods_delegate_sn)
    private TextView tv_mine_goods_delegate_sn;
    @ViewInject(R.id.tv_mine_purpose)
    private TextView tv_mine_purpose;
    @ViewInject(R.id.ll_mine_wtb_add_trader_company)
    private LinearLayout ll_mine_wtb_add_trader_company;
    @ViewInject(R.id.tv_mine_goods_delegate_sn_title)
    private TextView tv_mine_goods_delegate_sn_title;
    /**
     * Stays null until a 200 response passes initView. The click handlers check it before reading
     * id.
     */
    private JsonFetchMyWtbDetail mJsonFetchMyWtbDetail;
    /**
     * Created in onCreate, before dataLoadFromNet can add supplier rows that need it.
     */
    private LayoutInflater inflater;

    @ViewInject(R.id.tv_mine_final_weight)
    private TextView tv_mine_final_weight;
    @ViewInject(R.id.tv_mine_final_price)
    private TextView tv_mine_final_price;
    @ViewInject(R.id.ll_mine_goods_prices)
    private LinearLayout ll_mine_goods_prices;

    private AdaGridViewGoodsAccepteEdit mAdaGridViewGoodsAccepteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_goods_wtb_detail_new);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
        inflater = LayoutInflater.from(this);
        ViewUtils.inject(this);
        title.setText("交易");
        // The price section stays hidden until a successful response makes it visible, so empty
        // totals are never shown while loading or after a failure.
        ll_mine_goods_prices.setVisibility(View.GONE);
        status = getIntent().getStringExtra("status");
        wtbID = getIntent().getStringExtra("wtbID");
        // Without wtbID no request is sent, and the screen keeps the title "交易" with the prices
        // hidden.
        if (!(F.isEmpty(wtbID))) {
            // Exceptions raised while building or queueing the request are only printed. The
            // screen then stays in its initial state.
            try {
                dataLoadFromNet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one inflated row per supplier to the container, with separator lines only between rows,
     * so n suppliers give n rows and n−1 lines. Existing children are not removed, so a second
     * call adds duplicate rows. suppliers must not be null.
     */
    public void setTradersSuppliers(final ArrayList<JsonFetchMyWtbDetail.Suppliers> suppliers) {
        for (int i = 0; i < suppliers.size(); i++) {
            View view = inflater.inflate(R.layout.item_mine_goods_web_new_suppliers, null);
            SupplyViewHolder viewHolder = new SupplyViewHolder();
            ViewUtils.inject(viewHolder, view);
            viewHolder.tv_mywtb_supply_company_name.setText(suppliers.get(i).companyName);
            viewHolder.tv_mywtb_supply_price.setText(suppliers.get(i).offerPrice);
            // transStatus 0 with dealdocNum 0, transStatus 0 with documents, -1 and 1 each show a
            // grey waiting or reviewing message. Any other value shows orange weight and price.
            // For example, transStatus 2 with finalWeight "5" and finalPrice "100" shows "x 5
            // 100".
            if (suppliers.get(i).transStatus == 0 && suppliers.get(i).dealdocNum == 0) {
                viewHolder.tv_mywtb_supply_weight.setTextColor(Color.parseColor("#999999"));
                viewHolder.tv_mywtb_supply_weight.setText("等待上传交易凭证");
            } else if (suppliers.get(i).transStatus == 0 && suppliers.get(i).dealdocNum != 0) {
                viewHolder.tv_mywtb_supply_weight.setTextColor(Color.parseColor("#999999"));
                viewHolder.tv_mywtb_supply_weight.setText("等待审核交易凭证");
            } else if (suppliers.get(i).transStatus == -1) {
                viewHolder.tv_mywtb_supply_weight.setTextColor(Color.parseColor("#999999"));
                viewHolder.tv_mywtb_supply_weight.setText("等待审核交易凭证");
            } else if (suppliers.get(i).transStatus == 1) {
                viewHolder.tv_mywtb_supply_weight.setTextColor(Color.parseColor("#999999"));
                viewHolder.tv_mywtb_supply_weight.setText("正在审核交易凭证");
            } else {
                viewHolder.tv_mywtb_supply_weight.setTextColor(Color.parseColor("#ff9900"));
                viewHolder.tv_mywtb_supply_weight.setText(String.format("x %s        %s", suppliers.get(i).finalWeight, suppliers.get(i).finalPrice));
            }

            ll_mine_wtb_add_trader_company.addView(view);
            // For three suppliers, lines are added after rows 0 and 1 but not after row 2.
            if (i < suppliers.size() - 1) {
                final View lineView = inflater.inflate(R.layout.item_actual_comment_line, null);
                ll_mine_wtb_add_trader_company.addView(lineView);
            }

        }
    }

    /**
     * Its fields are filled by ViewUtils.inject(viewHolder, view) from each newly inflated
     * supplier row.
     */
    private class SupplyViewHolder {
        @ViewInject(R.id.tv_mywtb_supply_company_name)
        TextView tv_mywtb_supply_company_name;
        @ViewInject(R.id.tv_mywtb_supply_price)
        TextView tv_mywtb_supply_price;
        @ViewInject(R.id.tv_mywtb_supply_weight)
        TextView tv_mywtb_supply_weight;
    }

    /**
     * 采购信息详情
     */
    @Override
    public String getUMengNameForAnalyzePage() {
        return "采购信息详情";
    }


    //1-2正在报价 3正在交易 4交易完成 6交易取消
    public boolean initView() {
        if (F.isEmpty(status)) {
            ToastUtil.showText(this, "服务器的status为空！");
            return false;
        } else if (status.equals("0") || status.equals("-1")) {
            // title stays unchanged
        } else if (status.equals("1") || status.equals("2")) {
            title.setText("正在报价");
        } else if (status.equals("3")) {
            title.setText("正在交易");
        } else if (status.equals("4")) {
            title.setText("交易完成");
        } else if (status.equals("6")) {
            title.setText("交易取消");
        }

        return true;
    }

    @OnClick({R.id.btn_custom_title_back, R.id.tv_mine_wtb_history, R.id.btn_mine_wtb_update, R.id.rl_mine_goods_info})
    public void mTitleClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mine_goods_info:
                // This target reads the key "WtbID" with a capital W, while the other screens get
                // "wtbID". Each key must match what its target activity reads.
                if (mJsonFetchMyWtbDetail != null) {
                    if (!(F.isEmpty(mJsonFetchMyWtbDetail.id))) {
                        Intent intent = new Intent(this, ActPurchaseDetail.class);
                        intent.putExtra("WtbID", mJsonFetchMyWtbDetail.id);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_mine_wtb_history:
                if (mJsonFetchMyWtbDetail == null) {
                    break;
                }
                Intent intent2 = new Intent(this, ActMineGoodsWtbPriceHistory.class);
                // Passes the id from the server response, not the wtbID extra this screen
                // received.
                intent2.putExtra("wtbID", mJsonFetchMyWtbDetail.id);
                startActivity(intent2);
                break;
            case R.id.btn_mine_wtb_update:
                if (mJsonFetchMyWtbDetail == null) {
                    break;
                }
                Intent intent1 = new Intent(this, ActMineGoodsWtbUpdateDelegate.class);
                intent1.putExtra("wtbID", mJsonFetchMyWtbDetail.id);
                startActivity(intent1);
                break;
            case R.id.btn_custom_title_back:
                finish();
                break;
        }
    }

    /**
     * The plain parameters are encrypted with the access token and sent as "data", while userID
     * and accessToken also go in the query in plain form. The response listener runs on the main
     * thread, so it may update views directly.
     */
    public void dataLoadFromNet() throws Exception {
        showProgress();

        String method = "fetchMyWtbDetail.php";
        // status here is still the Intent's value, because the server's status only arrives in the
        // response.
        String undes = String.format("userID=%s&status=%s&wtbID=%s", F.getUserID(this), F.getString(status, "0"), F.getString(wtbID));
        String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
        CustomLog.debug(method, undes);


        Uri.Builder builder = Uri.parse("https://www.trade-app.example/webservice/" + method).buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));
        builder.appendQueryParameter("data", indes);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                builder.toString(),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Progress stops before the response code is checked, so the indicator
                        // also goes away for non-200 replies.
                        stopProgress();
                        final JsonFetchMyWtbDetail repData = new JsonFetchMyWtbDetail(response);
                        CustomLog.debug("dataLoadFromNet", response.toString());
                        // Any other meta code is silently ignored: no toast appears and the price
                        // section stays hidden.
                        if (repData.meta.code == 200) {
                            // The title then reflects the server's current status rather than the
                            // one passed in by the caller.
                            status = repData.status + "";
                            if (initView()) {
                                ll_mine_goods_prices.setVisibility(View.VISIBLE);
                                // Storing the response here is what enables the history, update
                                // and goods-info clicks.
                                mJsonFetchMyWtbDetail = repData;
                                tv_mine_name.setText(String.format("%s  %s  %s", F.getString(repData.name), F.getString(repData.craft), F.getString(repData.branch)));
                                tv_mine_purpose.setText(String.format("求购量  %s", F.getString(repData.weight)));
                                tv_mine_address.setText(String.format("到货地  %s", F.getString(repData.arrivalPlace)));
                                tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));
                                tv_mine_trader.setText(String.format("%s  %s", F.getString(repData.traderName), F.getString(repData.traderMobile)));
                                tv_mine_time.setText(repData.createTime);

                                tv_mine_final_weight.setText(repData.finalWeightSum);
                                tv_mine_final_price.setText(repData.finalPriceSum);

                                // A total that is empty or "--" is shown as a grey "--". Any other
                                // value keeps the view's default colour.
                                if (F.isEmpty(repData.finalWeightSum) || repData.finalWeightSum.equalsIgnoreCase("--")) {
                                    tv_mine_final_weight.setTextColor(Color.parseColor("#999999"));
                                    tv_mine_final_weight.setText("--");
                                }
                                if (F.isEmpty(repData.finalPriceSum) || repData.finalPriceSum.equalsIgnoreCase("--")) {
                                    tv_mine_final_price.setTextColor(Color.parseColor("#999999"));
                                    tv_mine_final_price.setText("--");
                                }
                                // Rows are appended to whatever the container already holds.
                                setTradersSuppliers(repData.suppliers);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopProgress();
                        // The toast shows the Volley error's message text.
                        ToastUtil.showText(ActMineGoodsWtbDetailNew.this, error.getMessage()
                        );
                    }
                }
        );
        // The timeout is 5000 ms, with Volley's default retry count and a backoff multiplier of
        // 1.0, so each retry keeps the same 5-second timeout.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // The tag lets every request from this screen be cancelled together through the queue's
        // cancelAll(TAG_REQUEST).
        jsonObjRequest.setTag(TAG_REQUEST);
        SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
    }


    /**
     * Puts one of two drawables, chosen by isShow, on the left of tv. setCompoundDrawables draws
     * nothing unless bounds are set, so each drawable is given its minimum width and height first.
     */
    public void setPaohuo(boolean isShow, TextView tv) {
        if (isShow) {
            Drawable nav_up = this.getResources().getDrawable(R.drawable.pao2x);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv.setCompoundDrawables(nav_up, null, null, null);
        } else {
            Drawable nav_up = this.getResources().getDrawable(R.drawable.xian2x);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv.setCompoundDrawables(nav_up, null, null, null);
        }
    }

}
