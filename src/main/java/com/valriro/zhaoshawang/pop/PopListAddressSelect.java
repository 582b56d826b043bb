/*
 * Drives a drop-down popup with five location-scope rows: current city, nationwide, custom place,
 * this city and this province. setShowSelected highlights one row. A row tap reports its index and
 * label to the listener, records the label in keyHasSelect and closes the popup. The dismiss
 * listener then passes keyHasSelect back. The custom row only reports its tap and leaves the popup
 * open; the host later supplies the chosen city through setSelectCity.
 */
package com.valriro.zhaoshawang.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

import java.util.List;

public class PopListAddressSelect {

    // pop列表相关属性
    private Context context;
    /**
     * Anchor view; show() drops the popup down below it.
     */
    private View view;
    private View popview;
    private PopupWindow popwindow;
    /**
     * Each row has a left and a right view. Rows 0 and 2 show their right text at all times and
     * only toggle its selected state, while rows 1, 3 and 4 hide their right view unless selected.
     */
    @ViewInject(R.id.tv_pop_addr_local_left)
    private TextView tv_pop_addr_local_left;
    @ViewInject(R.id.tv_pop_addr_local_right)
    private TextView tv_pop_addr_local_right;
    @ViewInject(R.id.ll_pop_addr_all_left)
    private TextView ll_pop_addr_all_left;
    @ViewInject(R.id.ll_pop_addr_all_right)
    private TextView ll_pop_addr_all_right;
    @ViewInject(R.id.ll_pop_addr_custom_left)
    private TextView ll_pop_addr_custom_left;
    @ViewInject(R.id.ll_pop_addr_custom_right)
    private TextView ll_pop_addr_custom_right;
    @ViewInject(R.id.ll_pop_addr_city_left)
    private TextView ll_pop_addr_city_left;
    @ViewInject(R.id.ll_pop_addr_city_right)
    private TextView ll_pop_addr_city_right;
    @ViewInject(R.id.ll_pop_province_all_left)
    private TextView ll_pop_province_all_left;
    @ViewInject(R.id.ll_pop_province_all_right)
    private TextView ll_pop_province_all_right;

    public PopListAddressSelect(Context context, View v) {
        this.context = context;
        view = v;
        popview = LayoutInflater.from(this.context).inflate(R.layout.pop_address_select, null);
        // Must run before setShowSelected below, which touches the injected views.
        ViewUtils.inject(this, popview);

        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        // 设置PopWindow是否能响应点击事件
        popwindow.setTouchable(true);
        // 设置PopupWindow是否能响应外部点击事件
        popwindow.setOutsideTouchable(true);
        // 设置popWindow是否获取焦点，决定能否响应返回键,必须设置背景才会有效
        popwindow.setFocusable(true);

        // Passes whatever keyHasSelect holds at dismissal, which is "" if no row was tapped and
        // setSelectCity was never called.
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popDismiss(keyHasSelect);
                }
            }
        });

        // Row 1, nationwide, is highlighted from the start, although keyHasSelect stays "" until a
        // tap.
        setShowSelected(1);
    }

    public void setOnPopSelectListener(OnPopSelectListener mListener) {
        mOnPopSelectListener = mListener;
    }

    private OnPopSelectListener mOnPopSelectListener;

    /**
     * popSelect gets the row index 0 to 4 and a label; popDismiss gets the last recorded
     * selection.
     */
    public interface OnPopSelectListener {
        void popSelect(int position, String value);

        void popDismiss(String keyHasSelect);
    }

    public void setType(int type) {

    }


    public void setPopValue(String type) {

    }


    public OnPopSelectListener getOnPopSelectListener() {
        return mOnPopSelectListener;
    }


    public void setCategoryValue(List<String> datas) {
    }


    /**
     * 0 当前位置
     * 1 全国范围
     * 2 指定位置
     * 3 只看本市
     * 4 只看本省
     */
    public void setShowSelected(int index) {


        tv_pop_addr_local_left.setSelected(false);
        tv_pop_addr_local_right.setSelected(false);

        ll_pop_addr_all_left.setSelected(false);
        ll_pop_addr_all_right.setVisibility(View.INVISIBLE);

        ll_pop_addr_custom_left.setSelected(false);
        ll_pop_addr_custom_right.setSelected(false);

        ll_pop_addr_city_left.setSelected(false);
        ll_pop_addr_city_right.setVisibility(View.INVISIBLE);

        ll_pop_province_all_left.setSelected(false);
        ll_pop_province_all_right.setVisibility(View.INVISIBLE);

        switch (index) {
            case 0:
                tv_pop_addr_local_left.setSelected(true);
                tv_pop_addr_local_right.setSelected(true);
                break;
            case 1:
                ll_pop_addr_all_left.setSelected(true);
                ll_pop_addr_all_right.setVisibility(View.VISIBLE);
                break;
            case 2:
                ll_pop_addr_custom_left.setSelected(true);
                ll_pop_addr_custom_right.setSelected(true);
                break;
            case 3:
                ll_pop_addr_city_left.setSelected(true);
                ll_pop_addr_city_right.setVisibility(View.VISIBLE);
                break;
            case 4:
                ll_pop_province_all_left.setSelected(true);
                ll_pop_province_all_right.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * The listener is called before keyHasSelect is updated, so code inside popSelect still sees
     * the previous value; the hide() that follows delivers the new one through popDismiss.
     */
    @OnClick({R.id.ll_pop_addr_local, R.id.ll_pop_addr_all, R.id.ll_pop_addr_custom, R.id.ll_pop_addr_city, R.id.ll_pop_addr_province})
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pop_addr_local:
                setShowSelected(0);
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(0, F.getString(F.mCity, "当前位置"));
                }
                keyHasSelect = F.getString(F.mCity, "当前位置");
                hide();
                break;
            case R.id.ll_pop_addr_all:
                setShowSelected(1);
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(1, "全国范围");
                }
                keyHasSelect = "全国范围";

                hide();

                break;
            // The custom row does not change the highlight, does not set keyHasSelect and does not
            // close the popup; it only tells the listener.
            case R.id.ll_pop_addr_custom:
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(2, "指定位置");
                }
                break;
            case R.id.ll_pop_addr_city:
                setShowSelected(3);
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(3, "只看本市");
                }
                keyHasSelect = "只看本市";
                hide();
                break;
            case R.id.ll_pop_addr_province:
                setShowSelected(4);
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(4, "只看本省");
                }
                keyHasSelect = "只看本省";
                hide();
                break;
        }
    }

    /**
     * Last chosen scope label, read by the dismiss listener; it is public, so outside code can
     * also change it.
     */
    public String keyHasSelect = "";

    /**
     * Records the city and shows it on the custom row, but neither highlights that row nor closes
     * the popup.
     */
    public void setSelectCity(String city) {
        keyHasSelect = city;
        ll_pop_addr_custom_right.setText(city);
    }

    public void setLocalCity(String city) {
        tv_pop_addr_local_right.setText(F.getString(city, "定位中..."));
    }

    /**
     * The current-city label is refreshed on every show, so a location that arrived while the
     * popup was hidden is shown.
     */
    public void show() {
        // 刷新显示当前定位城市
        tv_pop_addr_local_right.setText(F.getString(F.mCity, "定位中..."));
        popwindow.showAsDropDown(view);
    }

    public void hide() {
        popwindow.dismiss();
    }

    public boolean isShow() {
        return popwindow.isShowing();
    }

}
