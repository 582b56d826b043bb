/*
 * Shows the detail of one trade order, loaded from the server by the delegateID passed in the
 * intent. onCreate reads status and delegateID and, if delegateID is present, calls
 * dataLoadFromNet. That method encrypts the query with the access token and sends a Volley GET. A
 * successful reply replaces status, lets initView choose the title and which sections show, and
 * then fills the fields. The static ActMineDashboard.isPurchase flag picks the endpoint, the
 * labels, which reply fields are shown and whether an editable certificate grid appears. Status 3
 * shows a read-only photo grid; status 2 in purchase mode shows an editable grid whose last cell
 * is an add button, and photos returned in onActivityResult are inserted before it.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsDetail;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAccepte;
import com.valriro.zhaoshawang.adapter.AdaGridViewGoodsAccepteEdit;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.ImageBean;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonDelegateDetail;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我接受的求购详细信息
 *
 */
public class ActMineGoodsAcceptedDetail extends BaseActivity {
    { TAG_REQUEST = "ActMineGoodsAcceptedDetail"; }
    /**
     * Replaced in onCreate by the intent extra, which may be null, and later by the server's
     * status; only the server value drives the layout.
     */
    private String status="0";//支持协议不填等于0
    /**
     * Comes from the intent; if it is empty, no request is made. It is also handed to the edit
     * adapter as its detail id.
     */
    private String delegateID;
    /**
     * Stays null until a reply with code 200 passes initView, so the goods-info click does nothing
     * before then.
     */
    private JsonFetchCommonDelegateDetail mJsonFetchMyAcceptedDelegateDetail;
    /**
     * Created only for status 2 in purchase mode; the click and result handlers check it for null.
     */
    private AdaGridViewGoodsAccepteEdit mAdaGridViewGoodsAccepteEdit;
    @ViewInject(R.id.mgv_mine_attr)
    private MyGridView mgv_mine_attr;//货物缩略图
    @ViewInject(R.id.mgv_mine_cerify_update)
    private MyGridView mgv_mine_cerify_update;//交易凭证仅限求购

    @ViewInject(R.id.tv_custom_title_name)
    private TextView title;//状态
    @ViewInject(R.id.tv_mine_name)
    private TextView tv_mine_name;
    @ViewInject(R.id.tv_mine_purpose)
    private TextView tv_mine_purpose;
    @ViewInject(R.id.tv_mine_address)
    private TextView tv_mine_address;
    @ViewInject(R.id.tv_mine_company)
    private TextView tv_mine_company;
    @ViewInject(R.id.tv_mine_trader)
    private TextView tv_mine_trader;
    @ViewInject(R.id.tv_mine_reason)
    private TextView tv_mine_reason;
    @ViewInject(R.id.tv_mine_final_weight)
    private TextView tv_mine_final_weight;
    @ViewInject(R.id.tv_mine_final_price)
    private TextView tv_mine_final_price;
    @ViewInject(R.id.tv_mine_time)
    private TextView tv_mine_time;
    @ViewInject(R.id.tv_mine_goods_delegate_sn)
    private TextView tv_mine_goods_delegate_sn;
    @ViewInject(R.id.tv_mine_goods_delegate_sn_title)
    private TextView tv_mine_goods_delegate_sn_title;
    @ViewInject(R.id.tv_mine_final_weight_title)
    private TextView tv_mine_final_weight_title;
    @ViewInject(R.id.tv_mine_final_price_title)
    private TextView tv_mine_final_price_title;
    @ViewInject(R.id.tv_mine_company_title)
    private TextView tv_mine_company_title;
    @ViewInject(R.id.ll_mine_goods_prices)
    private LinearLayout ll_mine_goods_prices;
    @ViewInject(R.id.ll_mine_deal_update)
    private LinearLayout ll_mine_deal_update;
    @ViewInject(R.id.tv_gridview_edit_delete)
    private TextView tv_gridview_edit_delete;
    @ViewInject(R.id.ll_mine_reason)
    private LinearLayout ll_mine_reason;
    @ViewInject(R.id.ll_mine_deal)
    private LinearLayout ll_mine_deal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // called after it, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_goods_accepted_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
        // Injection has to follow setContentView so the annotated views exist; before it every
        // view field is null.
        ViewUtils.inject(this);

        // Stays blank until the reply's status sets a title in initView.
        title.setText("");
        // Hidden until a successful load makes it visible again, so an empty page shows no price
        // block.
        ll_mine_goods_prices.setVisibility(View.GONE);

        // If the extra is missing, status becomes null here; the request still uses it, but the
        // reply overwrites it before initView runs.
        status = getIntent().getStringExtra("status");
        delegateID = getIntent().getStringExtra("delegateID");
        // Without a delegateID the page stays blank with no request and no message.
        if (!F.isEmpty(delegateID)){
            // Only the synchronous work, such as building and encrypting the query, can throw
            // here; network failures arrive later in the ErrorListener.
            try {
                dataLoadFromNet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getUMengNameForAnalyzePage() {
        return "我收到的求购详情";
    }

    /**
     * One handler serves the back button, the edit/cancel toggle and the goods-info row.
     */
    @OnClick({R.id.btn_custom_title_back,R.id.tv_gridview_edit_delete,R.id.rl_mine_goods_info})
    public void mTitleClick(View v){
        switch (v.getId()) {
            case R.id.rl_mine_goods_info://进入物品详情中去
                if (mJsonFetchMyAcceptedDelegateDetail != null){
                    // Purchase mode links to tradesID and the other mode to tradeID; both are
                    // passed to the goods page as "goodsID".
                    if (ActMineDashboard.isPurchase){
                        // No navigation happens when the chosen id is empty.
                        if (!F.isEmpty(mJsonFetchMyAcceptedDelegateDetail.tradesID)) {
                            Intent intent = new Intent(ActMineGoodsAcceptedDetail.this, ActFetchGoodsDetail.class);
                            intent.putExtra("goodsID", mJsonFetchMyAcceptedDelegateDetail.tradesID);
                            ActMineGoodsAcceptedDetail.this.startActivity(intent);
                        }
                    }else {
                        if (!F.isEmpty(mJsonFetchMyAcceptedDelegateDetail.tradeID)) {
                            Intent intent = new Intent(ActMineGoodsAcceptedDetail.this, ActFetchGoodsDetail.class);
                            intent.putExtra("goodsID", mJsonFetchMyAcceptedDelegateDetail.tradeID);
                            ActMineGoodsAcceptedDetail.this.startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.tv_gridview_edit_delete:

                // The toggle only acts once the editable grid exists, that is for status 2 in
                // purchase mode.
                if (mAdaGridViewGoodsAccepteEdit != null){
                    // A count of 1 means the grid holds only the add-button cell, so delete mode
                    // is forced off and the label reset. The adapter is not refreshed in this
                    // branch.
                    if (mAdaGridViewGoodsAccepteEdit != null && mAdaGridViewGoodsAccepteEdit.getCount() == 1) {
                        tv_gridview_edit_delete.setSelected(false);
                        tv_gridview_edit_delete.setText("编辑");
                        mAdaGridViewGoodsAccepteEdit.isShowDel = false;
                        break;
                    }
                    //更换状态
                    if(tv_gridview_edit_delete.isSelected()){
                        tv_gridview_edit_delete.setSelected(false);
                        tv_gridview_edit_delete.setText("编辑");
                        if (mAdaGridViewGoodsAccepteEdit != null) {
                            mAdaGridViewGoodsAccepteEdit.isShowDel = false;
                            // A refresh is needed so every cell redraws with or without its delete
                            // mark.
                            mAdaGridViewGoodsAccepteEdit.notifyDataSetChanged();
                        }
                    }else {
                        tv_gridview_edit_delete.setSelected(true);
                        tv_gridview_edit_delete.setText("取消");
                        if (mAdaGridViewGoodsAccepteEdit != null){
                            mAdaGridViewGoodsAccepteEdit.isShowDel = true;
                            mAdaGridViewGoodsAccepteEdit.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case R.id.btn_custom_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows a toast when status is empty; the caller then fills nothing. Any
     * non-empty status returns true, even an unknown one, which leaves the title and sections as
     * they are.
     */
    public boolean initView() {
        if (F.isEmpty(status)){
            ToastUtil.showText(this, "服务器的status为空！");
        }else {
            // The certificate-upload section starts hidden, and only status 2 in purchase mode
            // shows it again.
            ll_mine_deal_update.setVisibility(View.GONE);
            //支持4个状态，0：审核中；1：洽谈中；2：交易中；3：交易完成；4：交易取消，
            if (status.equals("0")){//正在审核
                title.setText("正在审核");
                ll_mine_reason.setVisibility(View.GONE);
                ll_mine_deal.setVisibility(View.GONE);
            }else if (status.equals("1")){//正在洽谈
                title.setText("正在洽谈");
                ll_mine_reason.setVisibility(View.GONE);
                ll_mine_deal.setVisibility(View.GONE);
            }else if (status.equals("2")){//正在交易
                title.setText("正在交易");
                ll_mine_deal.setVisibility(View.GONE);
                ll_mine_reason.setVisibility(View.GONE);

                if (ActMineDashboard.isPurchase) {//仅限求购
                    ll_mine_deal_update.setVisibility(View.VISIBLE);
                }
            }else if (status.equals("3")){//交易完成
                title.setText("交易完成");
                ll_mine_reason.setVisibility(View.GONE);
            }else if (status.equals("4")){//交易取消，显示原因
                title.setText("交易取消");
                ll_mine_deal.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    //初始化网络数据请求，刚开始进来只显示这个，然后就显示其他界面
    public void dataLoadFromNet() throws Exception {
        // Every path through the listeners below calls stopProgress, on success, on a non-200 code
        // and on error.
        showProgress();

        // The sales endpoint is the default, and purchase mode switches to the other one.
        String actionName = "fetchAcceptDelegateDetail.php";
        if (ActMineDashboard.isPurchase){
            actionName = "fetchMyDelegateDetail.php";
        }
        // The plain query, for example "userID=7&status=2&delegateID=15", goes through
        // encryptByAccessToken with the user's access token and is sent as the "data" parameter.
        String undes = String.format("userID=%s&status=%s&delegateID=%s",
                F.getUserID(this),
                F.getString(status,"0"),
                F.getString(delegateID));
        String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
        // Logs the unencrypted parameters under the action name.
        CustomLog.debug(actionName, undes);

        // userID and accessToken are also sent as plain query parameters next to the encrypted
        // data.
        Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat(actionName)).buildUpon();
        builder.appendQueryParameter("userID", F.getUserID(this));
        builder.appendQueryParameter("accessToken", F.getAccessToken(this));
        builder.appendQueryParameter("data", indes);
        //日志中隐藏accessToken
        CustomLog.debug(actionName, builder.toString().replace(
                "accessToken=" + Uri.encode(F.getAccessToken(this)), "accessToken=***"));
        // A GET with a null body, so all input travels in the URL built above.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();

                        JsonFetchCommonDelegateDetail repData = new JsonFetchCommonDelegateDetail(response);
                        CustomLog.debug("dataLoadFromNet", response.toString());
                        // Only code 200 is handled. Other codes stop the progress indicator and
                        // leave the page blank with no message.
                        if (repData.meta.code == 200) {
                            // The numeric status from the reply becomes the string that initView
                            // and the grid checks below compare, for example 3 becomes "3".
                            status = String.valueOf(repData.status);

                            if (initView()) {
                                ll_mine_goods_prices.setVisibility(View.VISIBLE);
                                // Kept so the goods-info click can read tradesID or tradeID later.
                                mJsonFetchMyAcceptedDelegateDetail = repData;
                                //是否泡活，设置对象
                                if (repData.ispaohuo == 1){
                                    setPaohuo(true,tv_mine_name);
                                }else {//0
                                    setPaohuo(false,tv_mine_name);
                                }
                                // Name, craft and branch are joined with two spaces between each.
                                tv_mine_name.setText(String.format("%s  %s  %s",
                                        F.getString(repData.name),
                                        F.getString(repData.craft),
                                        F.getString(repData.branch)));
                                tv_mine_purpose.setText(String.format("用途   %s  %s",
                                        F.getString(repData.purpose),
                                        F.getString(repData.weight)));
                                // Despite its name, this view shows the price and the warehouse.
                                tv_mine_address.setText(String.format("%s  %s",
                                        F.getString(repData.price),
                                        F.getString(repData.warehouse)));


                                // Purchase mode relabels the number field and shows wtbSN;
                                // otherwise the layout's own title stays and delegateSN is shown.
                                if (ActMineDashboard.isPurchase){
                                    tv_mine_goods_delegate_sn_title.setText("采购单号");
                                    tv_mine_goods_delegate_sn.setText(F.getString(repData.wtbSN));
                                }else {//有标题了
                                    tv_mine_goods_delegate_sn.setText(F.getString(repData.delegateSN));
                                }

                                if (ActMineDashboard.isPurchase){
                                    tv_mine_company_title.setText("供货单位");
                                    tv_mine_company.setText(F.getString(repData.supplyCompany));
                                }else {//有标题了
                                    tv_mine_company.setText(F.getString(repData.requestCompanyName));
                                }

                                //专属交易员
                                String htmlStr="<font color=\"#666666\">专属交易员</font><br><font color=\"#333333\">%s&nbsp;&nbsp;&nbsp;&nbsp;%s</font>";
                                // Name and mobile are formatted directly, so a null value appears
                                // as the text "null" inside the HTML shown below.
                                String htmlStrComple = String.format(htmlStr,
                                       repData.traderName ,
                                        repData.traderMobile);
                                tv_mine_trader.setText(Html.fromHtml(htmlStrComple));
                                tv_mine_reason.setText(F.getString(repData.reason));

                                if (ActMineDashboard.isPurchase){
                                    tv_mine_final_weight_title.setText("采购数量");
                                    tv_mine_final_price_title.setText("采购金额");
                                }else {//有标题了
                                    tv_mine_final_weight_title.setText("销售数量");
                                    tv_mine_final_price_title.setText("销售金额");
                                }
                                tv_mine_final_weight.setText(F.getString(repData.finalWeight));
                                tv_mine_final_price.setText(F.getString(repData.finalPrice));

                                // The two modes read differently named time fields from the reply:
                                // createTime or createdTime.
                                if (ActMineDashboard.isPurchase){
                                    tv_mine_time.setText(F.getString(repData.createTime));
                                }else {//有标题了
                                    tv_mine_time.setText(F.getString(repData.createdTime));
                                }


                                //交易完成时显示交易凭证
                                List<ImageBean> lists = null;
                                // A completed trade shows its certificates read-only in both
                                // modes.
                                if(status.equals("3")){
                                    lists = new ArrayList<>();
                                    for (JsonFetchCommonDelegateDetail.TradingCertificate trade:repData.tradingCertificates){
                                        lists.add(new ImageBean(trade.imgURL,trade.remark));
                                    }
                                    dispossGridViewMsg(lists);
                                }

                                //求购且正在交易时显示可编辑的交易凭证
                                if (!ActMineDashboard.isPurchase){
                                    return;
                                }
                                // Status 2 builds the editable grid from the existing
                                // certificates, which may be none; the add button is appended
                                // inside updatePhotoGridView.
                                if (status.equals("2")){
                                    lists = new ArrayList<>();
                                    for (JsonFetchCommonDelegateDetail.TradingCertificate trade:repData.tradingCertificates){
                                        lists.add(new ImageBean(trade.imgURL,trade.remark));
                                    }

                                    updatePhotoGridView(lists);
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                ToastUtil.showText(ActMineGoodsAcceptedDetail.this, error.getMessage());
            }
        });
        // Uses a 5000 ms timeout per attempt, with Volley's default retry count and backoff.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag groups this activity's requests so they can be cancelled together by
        // TAG_REQUEST.
        jsonObjRequest.setTag(TAG_REQUEST);
        // Adds the request to the shared app-wide queue.
        SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
    }
    //设置是否泡活的图标
    public void setPaohuo(boolean isShow,TextView tv){
        // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is given
        // its intrinsic size first.
        if (isShow){
            Drawable nav_up = getResources().getDrawable(R.drawable.pao2x);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv.setCompoundDrawables(nav_up, null, null, null);
        }else {
            Drawable nav_up = getResources().getDrawable(R.drawable.xian2x);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv.setCompoundDrawables(nav_up, null, null, null);
        }
    }
    //显示相片墙
    public void dispossGridViewMsg(List<ImageBean> lists){
        if (lists == null){//仅作测试用
            lists = new ArrayList<>() ;
            lists.add(new ImageBean("http://img.izhuti.cn/public/picture/20140506012/1381542263200.jpg","1"));
            lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/ef5521c3-c46f-4e50-b314-699c2c7b143b","2"));
            lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/524b2002-a9b8-4144-b5b9-76514dbdf8ad","3"));
            lists.add(new ImageBean("http://203.0.113.10/zhongchou/download/ae5412a4-a984-4828-867d-5c2eaf27a175","4"));
        }
        // The URLs are collected in grid order, so a tapped position maps to the same index in the
        // image browser.
        final ArrayList<String> arrs = new ArrayList<>();
        for (ImageBean bean : lists) {
            arrs.add(bean.url);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Splits the screen width minus 50dp into four columns. For example, if 50dp converts to
        // 150px on a 1080px screen, each cell is (1080 - 150) / 4 = 232px.
        int widthPx = (screenWidth - PxUtil.dip2pxType(this,50)) / 4;
        mgv_mine_attr.setAdapter(new AdaGridViewGoodsAccepte(this,lists, SingleImageLoader.getImageLoader(this),widthPx));
        mgv_mine_attr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter apt= parent.getAdapter();
                if (apt instanceof AdaGridViewGoodsAccepte) {
                    AdaGridViewGoodsAccepte accepte = (AdaGridViewGoodsAccepte) apt;
                }
                // Opens the image browser at the tapped position over all URLs in the grid.
                F.goToImageBrower(ActMineGoodsAcceptedDetail.this,position,arrs);
            }
        });
    }

    //状态为2的时候显示编辑框
    public void updatePhotoGridView(List<ImageBean> adds) {
        // Copies the entries into a new list so that appending the add-button bean leaves the
        // caller's list unchanged.
        List<ImageBean> lists = new ArrayList<>();
        if(adds.size() != 0){
            lists.addAll(adds);
        }
        //默认添加最后一个按钮
        lists.add(new ImageBean(true));

        // Uses the same four-column width as the read-only grid, so cells in both grids are the
        // same size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int widthPx = (screenWidth - PxUtil.dip2pxType(this,50)) / 4;
        // Replaces any earlier edit adapter; the toggle and the photo-result handler act on
        // whichever adapter this field holds.
        mAdaGridViewGoodsAccepteEdit = new AdaGridViewGoodsAccepteEdit(this, lists,widthPx);
        //需要上传的参数为type=2,detailsID
        mAdaGridViewGoodsAccepteEdit.setDetailId(2, delegateID);
        // Binding here makes the certificate grid visible with the photos and the trailing add
        // cell.
        mgv_mine_cerify_update.setAdapter(mAdaGridViewGoodsAccepteEdit);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Handles a photo returned from capture or upload; any other request code is ignored.
            case Common.RESQUEST_CODE_UPDATE_PHOTO_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // A canceled result or missing data adds nothing.
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The result carries both a local uri and a url under the "uri" and "url"
                        // keys, and both are stored on the new bean.
                        Uri uri = extras.getParcelable("uri");
                        String url = extras.getString("url");
                        if (mAdaGridViewGoodsAccepteEdit != null){
                            ImageBean bean = new ImageBean();
                            bean.uri = uri;
                            bean.url = url;
                            // The new photo is inserted at count - 1 so that the add button stays
                            // the last cell. For example, with two photos and the button, the
                            // count is 3 and the photo goes in at index 2.
                            int allcount = mAdaGridViewGoodsAccepteEdit.getCount();
                            // The guard skips the insert when the adapter holds no cells at all,
                            // because count - 1 would then be -1.
                            if (allcount >= 1){
                                mAdaGridViewGoodsAccepteEdit.add(allcount - 1, bean);
                            }
                        }
                    }
                }
                break;
            default:
        }
    }
}
