/*
 * Shows one purchase request's details using only the values passed in the starting Intent, with
 * no network call. onCreate reads status and wtbID, lets initView set the title and hide views for
 * that status, then fills in the serial number, content, creation time and reason. The edit button
 * opens ActBuyProduct for a result. A RESULT_OK from it is passed straight back to this screen's
 * own caller, and this screen closes.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.ToastUtil;

public class ActMineGoodsWtbDetailBendi extends BaseActivity {

    { TAG_REQUEST = ActMineGoodsWtbDetailBendi.class.getSimpleName(); }
    /**
     * status starts as "0", but onCreate always overwrites it with the "status" extra, which is
     * null when the extra is absent.
     */
    private String wtbSN, wtbID, content, status = "0", reason, create_time;

    @ViewInject(R.id.tv_custom_title_name)
    private TextView title;
    @ViewInject(R.id.btn_wtb_edit)
    private Button btn_wtb_edit;
    @ViewInject(R.id.tv_mine_wtbsn)
    private TextView tv_mine_wtbsn;
    @ViewInject(R.id.tv_mine_content)
    private TextView tv_mine_content;
    @ViewInject(R.id.tv_mine_createtime)
    private TextView tv_mine_createtime;
    @ViewInject(R.id.tv_mine_reason)
    private TextView tv_mine_reason;
    @ViewInject(R.id.ll_mine_reason)
    private LinearLayout ll_mine_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView and filled in after it.
        // Requesting it after the content is set makes Android throw.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_goods_wtb_detail_bendi);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
        // This binds every @ViewInject field and the @OnClick handler. It must run after
        // setContentView and before any field such as title is used.
        ViewUtils.inject(this);
        title.setText("正在报价");
        status = getIntent().getStringExtra("status");
        wtbID = getIntent().getStringExtra("wtbID");
        // If either extra is missing, nothing is filled in and the screen keeps its layout
        // defaults and the default title.
        if (!(F.isEmpty(status)) && !(F.isEmpty(wtbID))) {
            // The empty-status case was already excluded above, so here initView always returns
            // true and the block always runs.
            if (initView()) {
                wtbSN = getIntent().getStringExtra("wtbSN");
                content = getIntent().getStringExtra("content");
                create_time = getIntent().getStringExtra("create_time");
                reason = getIntent().getStringExtra("reason");
                tv_mine_wtbsn.setText(F.getString(wtbSN));
                tv_mine_content.setText(F.getString(content));
                tv_mine_createtime.setText(F.getString(create_time));
                tv_mine_reason.setText(F.getString(reason));
            }
        }
    }

    /**
     * 采购信息详情
     */
    @Override
    public String getUMengNameForAnalyzePage() {
        return "采购信息详情";
    }

    //0等待审核 1-2正在报价 3正在交易 4交易完成 5交易未通过
    public boolean initView() {
        if (F.isEmpty(status)) {
            ToastUtil.showText(this, "服务器的status为空！");
            return false;
        } else if (status.equals("0")) {
            title.setText("等待审核");
            ll_mine_reason.setVisibility(View.GONE);
        } else if (status.equals("-1")) {

        } else if (status.equals("1") || status.equals("2")) {
            title.setText("正在报价");
        } else if (status.equals("3")) {
            title.setText("正在交易");
        } else if (status.equals("4")) {
            title.setText("交易完成");
        } else if (status.equals("5")) {
            title.setText("交易未通过");
            btn_wtb_edit.setVisibility(View.GONE);
        }

        return true;
    }

    @OnClick({R.id.btn_custom_title_back, R.id.btn_wtb_edit})
    public void mTitleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wtb_edit:
                Intent intent = new Intent(this, ActBuyProduct.class);
                intent.putExtra("content", content);
                intent.putExtra("wtbID", wtbID);
                // This request code is how onActivityResult recognises the return from
                // ActBuyProduct.
                startActivityForResult(intent, Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB);
                break;
            case R.id.btn_custom_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored, so this screen stays open.
        switch (requestCode) {
            case Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB:
                if (resultCode == RESULT_OK) {
                    // Passes the success one level further up before closing, so a completed edit
                    // also reaches the screen that opened this one.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

}
