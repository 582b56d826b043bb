/*
 * Drives a drop-down popup with up to four filter tabs over one grid of checkable options. The
 * host supplies a comma-separated option string per tab through setAllListDatas. showTab turns the
 * chosen tab's string into grid entries, with "不限" added in front when missing. Checking an entry,
 * or confirming a typed value plus unit, goes through setSelectedKey. That method writes the key
 * onto the tab's "alpha" label, passes it to the host activity and closes the popup. show() and
 * the dismiss listener switch the host's dimmed background on and off, and setPropertyType chooses
 * the tab captions and the unit for typed values.
 */
package com.valriro.zhaoshawang.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopGridViewSelect {

    // pop列表相关属性
    private Context context;
    /**
     * Anchor view; show() drops the popup down below it.
     */
    private View view;
    private View popview;
    private PopupWindow popwindow;

    // 内置控件
    private ListView mlist;
    @ViewInject(R.id.rl_pop_filter_child_one)
    private RelativeLayout rl_pop_filter_child_one;
    @ViewInject(R.id.tv_pop_filter_child_one)
    private TextView tv_pop_filter_child_one;
    /**
     * Each tab's "alpha" label holds that tab's current selection; showTab reads it back to decide
     * which grid entry starts checked, so clearing it also clears the remembered choice.
     */
    @ViewInject(R.id.tv_pop_filter_child_one_alpha)
    public TextView tv_pop_filter_child_one_alpha;
    @ViewInject(R.id.rl_pop_filter_child_two)
    private RelativeLayout rl_pop_filter_child_two;
    @ViewInject(R.id.tv_pop_filter_child_two)
    private TextView tv_pop_filter_child_two;
    @ViewInject(R.id.tv_pop_filter_child_two_alpha)
    public TextView tv_pop_filter_child_two_alpha;
    @ViewInject(R.id.rl_pop_filter_child_three)
    private RelativeLayout rl_pop_filter_child_three;
    @ViewInject(R.id.tv_pop_filter_child_three)
    private TextView tv_pop_filter_child_three;
    @ViewInject(R.id.tv_pop_filter_child_three_alpha)
    public TextView tv_pop_filter_child_three_alpha;
    @ViewInject(R.id.rl_pop_filter_child_four)
    private RelativeLayout rl_pop_filter_child_four;
    @ViewInject(R.id.tv_pop_filter_child_four)
    private TextView tv_pop_filter_child_four;
    @ViewInject(R.id.tv_pop_filter_child_four_alpha)
    public TextView tv_pop_filter_child_four_alpha;


    @ViewInject(R.id.gv_pop_gview)
    private GridView gv_pop_gview;

    // 自定义查询
    @ViewInject(R.id.ll_pop_custom_edit)
    private LinearLayout ll_pop_custom_edit;
    @ViewInject(R.id.et_pop_custom_edit)
    private EditText et_pop_custom_edit;
    @ViewInject(R.id.tv_pop_custom_edit_unit)
    private TextView tv_pop_custom_edit_unit;
    @ViewInject(R.id.tv_pop_custom_edit_btn)
    private TextView tv_pop_custom_edit_btn;

    /**
     * Host activity; only ActFetchGoodsList and ActSearchMainPage get dim and selection callbacks,
     * so any other activity is stored but never called.
     */
    private Activity mActivity;
    /**
     * Property type "0" has no fourth tab; mTabClick closes the popup instead of opening tab four
     * while this holds "0".
     */
    private String mPropertyType = "0";
    /**
     * Currently shown tab, 1 to 4; 0 means none yet, and setSelectedKey ignores keys in that
     * state.
     */
    private int mShowTab = 0;

    public void setActivityListener(Activity act){
        mActivity = act;
    }

    /**
     * Views are injected in the constructor, so this must run after construction, and type must be
     * non-null. It clears every tab's remembered selection. Type "0" leaves the fourth caption
     * untouched, and any value other than "0", "1" or "2" changes no label.
     */
    public void setPropertyType(String type) {
        mPropertyType = type;
        if (type.equals("0")) {
            tv_pop_filter_child_one_alpha.setText("");
            tv_pop_filter_child_one.setText("工艺");
            tv_pop_filter_child_two_alpha.setText("");
            tv_pop_filter_child_two.setText("支数");
            tv_pop_filter_child_three_alpha.setText("");
            tv_pop_filter_child_three.setText("用途");
            tv_pop_custom_edit_unit.setText("S");
        } else if (type.equals("1")) {
            tv_pop_filter_child_one_alpha.setText("");
            tv_pop_filter_child_one.setText("工艺");
            tv_pop_filter_child_two_alpha.setText("");
            tv_pop_filter_child_two.setText("规格");
            tv_pop_filter_child_three_alpha.setText("");
            tv_pop_filter_child_three.setText("用途");
            tv_pop_filter_child_four_alpha.setText("");
            tv_pop_filter_child_four.setText("色泽度");
            tv_pop_custom_edit_unit.setText("D");
        } else if (type.equals("2")) {
            tv_pop_filter_child_one_alpha.setText("");
            tv_pop_filter_child_one.setText("工艺");
            tv_pop_filter_child_two_alpha.setText("");
            tv_pop_filter_child_two.setText("支数");
            tv_pop_filter_child_three_alpha.setText("");
            tv_pop_filter_child_three.setText("用途");
            tv_pop_filter_child_four_alpha.setText("");
            tv_pop_filter_child_four.setText("配比");
            tv_pop_custom_edit_unit.setText("S");
        }
    }


    /**
     * Raw comma-separated option strings, one per tab, kept so tab clicks can rebuild the grid
     * later.
     */
    private String dataListOne;
    private String dataListTwo;
    private String dataListThree;
    private String dataListFour;

    public PopGridViewSelect(Context context, View v) {
        this.context = context;
        // When the context is not an Activity, mActivity stays null and no host callbacks happen.
        if(context instanceof Activity){
            setActivityListener((Activity)context);
        }
        view = v;
        popview = LayoutInflater.from(this.context).inflate(R.layout.pop_gridview_select, null);
        ViewUtils.inject(this,popview);
        mlist = (ListView) popview.findViewById(R.id.lv_pop_listview);

        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        // 设置PopWindow是否能响应点击事件
        popwindow.setTouchable(true);
        // 设置PopupWindow是否能响应外部点击事件
        popwindow.setOutsideTouchable(true);
        // 设置popWindow是否获取焦点，决定能否响应返回键,必须设置背景才会有效
        popwindow.setFocusable(true);

        // Runs on every dismissal, including the hide() that follows each selection: the listener
        // is told first, then the host removes its dimming.
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
				if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popDismiss();
                }
                if (mActivity != null) {
                    if (mActivity instanceof ActFetchGoodsList) {
                        ((ActFetchGoodsList) mActivity).setPopAlphaBackground(false);
                    } else if (mActivity instanceof ActSearchMainPage) {
                        ((ActSearchMainPage) mActivity).setPopAlphaBackground(false);
                    }
                }
            }
        });



        // Starts in the same selected state that afterTextChanged gives an empty input field.
        tv_pop_custom_edit_btn.setSelected(true);
        // 自定义支数
        et_pop_custom_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text for which F.isEmpty holds makes the confirm button selected and not
                // clickable; any other text makes it unselected and clickable.
                String edit = et_pop_custom_edit.getText().toString();
                if (F.isEmpty(edit)) {
                    tv_pop_custom_edit_btn.setSelected(true);
                    tv_pop_custom_edit_btn.setClickable(false);
                } else {
                    tv_pop_custom_edit_btn.setSelected(false);
                    tv_pop_custom_edit_btn.setClickable(true);
                }
            }
        });
    }

    public void setOnPopSelectListener(OnPopSelectListener mListener) {
        mOnPopSelectListener = mListener;
    }

    private OnPopSelectListener mOnPopSelectListener;

    /**
     * popSelect is only fired by taps in the category ListView; popDismiss fires on every
     * dismissal.
     */
    public interface OnPopSelectListener {
        void popSelect(int position, String value);

		void popDismiss();
    }

    public void setType(int type) {

    }


    public void setPopValue(String type){

    }


    public OnPopSelectListener getOnPopSelectListener() {
        return mOnPopSelectListener;
    }

    /**
     * Stores all four strings first, because showTab reads them. If the string for showtab passes
     * F.isEmpty, showTab returns early and nothing changes on screen.
     */
    public void setAllListDatas(int showtab,String datasOne, String datasTwo, String datasThree, String datasFour) {
        dataListOne = datasOne;
        dataListTwo = datasTwo;
        dataListThree = datasThree;
        dataListFour = datasFour;

        showTab(showtab);
    }

    /**
     * 根据显示属性显示　gridview
     *
     * @param datas
     */
    public void setGridViewData(String datas, String key) {

        // A tab with no remembered selection shows "不限" as checked. This matches setSelectedKey,
        // which stores "不限" as "", so an alpha label of "" maps back to the "不限" entry.
        if (F.isEmpty(key)) {
            key = "不限";
        }
        // A new adapter replaces the old one on each call, so the grid's checked state comes only
        // from key.
        mAdaPopGridView = new AdaPopGridView(context, this, getConvertList(datas), key);
        gv_pop_gview.setAdapter(mAdaPopGridView);
    }


    /**
     * 转换成集合　显示集合的列表
     *
     * @param keys
     * @return
     */
    public List<String> getConvertList(String keys) {
        // Returns null, not an empty list, for input that passes F.isEmpty.
        if (F.isEmpty(keys)) {
            return null;
        }
        String purpose = keys;
        // "不限" is added only when it appears nowhere in the string, a substring test. For example
        // "A,B" becomes ["不限","A","B"], while "B,不限" keeps its order and becomes ["B","不限"].
        if (!purpose.contains("不限")) {
            purpose = "不限," + purpose;
        }
        // String.split keeps empty entries in the middle but drops trailing ones: "A,,B" yields
        // "A", "", "B", while "A,B," yields only "A", "B".
        String[] strs = purpose.split(",");
        List<String> ss = new ArrayList<String>();
        for (String key : strs) {
            ss.add(key);
        }
        return ss;
    }

    /**
     * Fills the separate ListView, wrapping each string in a map under "Name" for SimpleAdapter; a
     * null list leaves the ListView untouched.
     */
    public void setCategoryValue(List<String> datas) {
        if (datas == null) {
            return;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String key : datas) {
            Map<String, String> keyValuePair = new HashMap<String, String>();
            keyValuePair.put("Name", key);
            list.add(keyValuePair);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.widget_pop_listview_tv_filter,
                new String[]{"Name"}, new int[]{R.id.tv_search_mainpage});
        mlist.setAdapter(adapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the name back from the same map the adapter was built with. The position
                // reported is the index into datas.
                String key = (String) ((Map<String, Object>) parent.getAdapter().getItem(position)).get("Name");
                if (mOnPopSelectListener != null) {
                    mOnPopSelectListener.popSelect(position, key);
                }
                hide();
            }
        });
    }

    /**
     * Single sink for grid checks and typed values. It records the key on the current tab, tells
     * the host (property type, tab, key) and closes the popup. key must be non-null.
     */
    public void setSelectedKey(String key) {
        if (mShowTab == 0) {
            return;
        }

        // "不限" is stored and reported as "", meaning no filter for this tab.
        if (key.equals("不限")) {
            key = "";
        }

        // If mShowTab is outside 1 to 4, for example after showTab(5), no label is written, but
        // the host is still told.
        switch (mShowTab) {
            case 1:
                tv_pop_filter_child_one_alpha.setText(key);
                break;
            case 2:
                tv_pop_filter_child_two_alpha.setText(key);
                break;
            case 3:
                tv_pop_filter_child_three_alpha.setText(key);
                break;
            case 4:
                tv_pop_filter_child_four_alpha.setText(key);
                break;
        }
        if (mActivity != null) {
            if (mActivity instanceof ActFetchGoodsList) {
                ((ActFetchGoodsList) mActivity).setPopGridViewSelected(mPropertyType, mShowTab, key);
            } else if (mActivity instanceof ActSearchMainPage) {
                ((ActSearchMainPage) mActivity).setPopGridViewSelected(mPropertyType, mShowTab, key);
            }
        }
        hide();
    }

    /**
     * Tapping the tab that is already open closes the popup instead of reloading it; the all-tab
     * area simply closes it.
     */
    @OnClick({R.id.ll_pop_filter_all_tab, R.id.rl_pop_filter_child_one, R.id.rl_pop_filter_child_two, R.id.rl_pop_filter_child_three, R.id.rl_pop_filter_child_four})
    public void mTabClick(View v) {
        switch (v.getId()) {

            case R.id.ll_pop_filter_all_tab:
                hide();
                break;
            case R.id.rl_pop_filter_child_one:
                if (mShowTab == 1) {
                    hide();
                    return;
                }
                showTab(1);

                break;
            case R.id.rl_pop_filter_child_two:
                if (mShowTab == 2) {
                    hide();
                    return;
                }
                showTab(2);

                break;
            case R.id.rl_pop_filter_child_three:
                if (mShowTab == 3) {
                    hide();
                    return;
                }
                showTab(3);
                break;
            case R.id.rl_pop_filter_child_four:
                if (mShowTab == 4) {
                    hide();
                    return;
                }
                // Under property type "0" the fourth tab has no caption, so tapping it only closes
                // the popup.
                if (mPropertyType.equals("0")) {
                    hide();
                    return;
                }
                showTab(4);
                break;
        }
    }


    /**
     * 自定义选择　作用在支数上，作用在支数上,
     *
     * @param v
     */
    @OnClick({R.id.tv_pop_custom_edit_btn})
    public void mCustomClick(View v) {
        // Appends the unit label to the typed text, for example "40" with unit "S" gives "40S",
        // and records it on the current tab through setSelectedKey.
        if (!F.isEmpty(et_pop_custom_edit.getText().toString())) {
            String key = String.format("%s%s", et_pop_custom_edit.getText().toString(), tv_pop_custom_edit_unit.getText().toString());
            setSelectedKey(key);
        }
    }


    /**
     * Loads the tab's options into the grid and then restyles the tab strip. When that tab's
     * string passes F.isEmpty, it returns before touching mShowTab or any tab styling.
     */
    public void showTab(int index) {
        if (index == 1) {
            if (F.isEmpty(dataListOne)) {
                return;
            }
            setGridViewData(dataListOne, tv_pop_filter_child_one_alpha.getText().toString());
        } else if (index == 2) {
            if (F.isEmpty(dataListTwo)) {
                return;
            }
            setGridViewData(dataListTwo, tv_pop_filter_child_two_alpha.getText().toString());
        } else if (index == 3) {
            if (F.isEmpty(dataListThree)) {
                return;
            }
            setGridViewData(dataListThree, tv_pop_filter_child_three_alpha.getText().toString());
        } else if (index == 4) {
            if (F.isEmpty(dataListFour)) {
                return;
            }
            setGridViewData(dataListFour, tv_pop_filter_child_four_alpha.getText().toString());
        }
        // Set only after the grid holds this tab's data, so setSelectedKey writes to the tab whose
        // options are shown.
        mShowTab = index;
        // Every tab is reset first, with no background and INVISIBLE labels that keep their layout
        // space, so only the one chosen below stands out.
        rl_pop_filter_child_one.setBackgroundResource(0);
        tv_pop_filter_child_one.setVisibility(View.INVISIBLE);
        tv_pop_filter_child_one_alpha.setVisibility(View.INVISIBLE);
        rl_pop_filter_child_two.setBackgroundResource(0);
        tv_pop_filter_child_two.setVisibility(View.INVISIBLE);
        tv_pop_filter_child_two_alpha.setVisibility(View.INVISIBLE);

        rl_pop_filter_child_three.setBackgroundResource(0);
        tv_pop_filter_child_three.setVisibility(View.INVISIBLE);
        tv_pop_filter_child_three_alpha.setVisibility(View.INVISIBLE);

        rl_pop_filter_child_four.setBackgroundResource(0);
        tv_pop_filter_child_four.setVisibility(View.INVISIBLE);
        tv_pop_filter_child_four_alpha.setVisibility(View.INVISIBLE);

        switch (index) {
            case 1:
                rl_pop_filter_child_one.setBackgroundResource(R.color.white);
                tv_pop_filter_child_one.setVisibility(View.VISIBLE);
                tv_pop_filter_child_one_alpha.setVisibility(View.VISIBLE);
                ll_pop_custom_edit.setVisibility(View.GONE);
                break;
            case 2:
                rl_pop_filter_child_two.setBackgroundResource(R.color.white);
                tv_pop_filter_child_two.setVisibility(View.VISIBLE);
                tv_pop_filter_child_two_alpha.setVisibility(View.VISIBLE);
                // The typed-value row is shown only on tab two and is hidden for tabs one, three
                // and four.
                ll_pop_custom_edit.setVisibility(View.VISIBLE);

                break;
            case 3:
                rl_pop_filter_child_three.setBackgroundResource(R.color.white);
                tv_pop_filter_child_three.setVisibility(View.VISIBLE);
                tv_pop_filter_child_three_alpha.setVisibility(View.VISIBLE);
                ll_pop_custom_edit.setVisibility(View.GONE);
                break;
            case 4:
                rl_pop_filter_child_four.setBackgroundResource(R.color.white);
                tv_pop_filter_child_four.setVisibility(View.VISIBLE);
                tv_pop_filter_child_four_alpha.setVisibility(View.VISIBLE);
                ll_pop_custom_edit.setVisibility(View.GONE);
                break;
        }
    }


    private AdaPopGridView mAdaPopGridView;

    /**
     * Grid adapter in which each cell is a CheckBox. key names the checked entry, matched
     * case-insensitively. The checked box is made non-clickable, so a choice can only change by
     * checking a different box.
     */
    public class AdaPopGridView extends MAdapter<String> implements CompoundButton.OnCheckedChangeListener {
        private String key;
        private PopGridViewSelect mPopGridViewSelect;

        public AdaPopGridView(Context context, PopGridViewSelect pop, List<String> list, String initKey) {
            super(context, list);
            mPopGridViewSelect = pop;
            key = initKey;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String attr = get(position);
            if (convertView == null) {
                // The inflated root is cast to CheckBox below, so that layout's root must be a
                // CheckBox.
                convertView = getLayoutInflater().inflate(
                        R.layout.widget_textview_pop_gridview_category, null);
            }
            CheckBox tv = (CheckBox) convertView;
            tv.setText(attr);
            // The listener is removed while binding so that setChecked on a recycled view does not
            // fire onCheckedChanged and cause a false selection.
            tv.setOnCheckedChangeListener(null);
            if (key.equalsIgnoreCase(attr)) {
                tv.setChecked(true);
                tv.setClickable(false);
            } else {
                tv.setChecked(false);
                tv.setClickable(true);
            }
            tv.setOnCheckedChangeListener(this);
            return convertView;
        }

        public void setKey(String key) {
            this.key = key;
            this.notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking events are ignored. setKey redraws the grid so only the new entry is
            // checked, then setSelectedKey records it and closes the popup.
            if (isChecked) {
                setKey(buttonView.getText().toString());
                mPopGridViewSelect.setSelectedKey(buttonView.getText().toString());
            }
        }
    }


    /**
     * Shows the popup below the anchor and then asks the host to dim its background; the dismiss
     * listener undoes this.
     */
    public void show() {
        popwindow.showAsDropDown(view);
        if (mActivity != null) {
            if (mActivity instanceof ActFetchGoodsList) {
                ((ActFetchGoodsList) mActivity).setPopAlphaBackground(true);
            } else if (mActivity instanceof ActSearchMainPage) {
                ((ActSearchMainPage) mActivity).setPopAlphaBackground(true);
            }
        }
    }

    /**
     * Dismissing triggers the OnDismissListener set in the constructor, so listener and host are
     * notified here too.
     */
    public void hide() {
        popwindow.dismiss();
    }

    public boolean isShow() {
        return popwindow.isShowing();
    }

}
