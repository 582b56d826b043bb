/*
 * Collects a yarn listing's attributes before the goods-detail step of publishing, choosing one of
 * four layouts from the category passed in the "category" extra, or a fallback layout when none is
 * passed. The values are copied into the draft held in the static field
 * ActPublishFetchGoodsDetail.mAddGoods, which this screen creates if absent, fills on the
 * next-step button and clears in onDestroy. Short lists are picked in PopWheelSelect wheels;
 * craft, purpose and gloss come back from ActSelectFetchCraft through onActivityResult. In update
 * mode, initView copies the draft back into the fields so earlier values can be edited.
 */
package com.valriro.zhaoshawang.act.sell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.widget.PopWheelSelect;
import com.mdx.mobile.widget.PopWheelSelect.OnPopSelectListener;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.AddGoods;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 4种分类类型： 1、天然纤维；2、混纺纱；3、化纤长丝；4、化纤短丝；
 */
public class ActPublishSetAttribute extends BaseActivity{
	/**
	 * Returns a fixed page name to the base class; it is the same text set on the title bar in
	 * onCreate.
	 */
	@Override
	public String getUMengNameForAnalyzePage() {
		return "设置属性";
	}

	/**
	 * Root layout handed to every PopWheelSelect built in mOnClick, together with this activity.
	 */
	@ViewInject(R.id.rl_conversion_all)
	private RelativeLayout rl_conversion_all;
	/**
	 * Required by all three next-step methods and stored as the draft's branch field.
	 */
	@ViewInject(R.id.et_sell_publish_branch)
	private EditText et_sell_publish_branch;
	/**
	 * Filled once in onCreate with the parent category name and the category name, and only when a
	 * category was passed.
	 */
	@ViewInject(R.id.tv_sell_publish_industry)
	private TextView tv_sell_publish_industry;// 已选分类
	@ViewInject(R.id.tv_sell_publish_select_craft)
	private TextView tv_sell_publish_select_craft;// 工艺
	@ViewInject(R.id.et_sell_publish_color)
	private EditText et_sell_publish_color;// 颜色
	@ViewInject(R.id.tv_sell_publish_select_purpose)
	private TextView tv_sell_publish_select_purpose;// 用途
	@ViewInject(R.id.tv_sell_publish_select_uster)
	private TextView tv_sell_publish_select_uster;// 乌斯特
	@ViewInject(R.id.tv_sell_publish_select_gloss)
	private TextView tv_sell_publish_select_gloss;// 光泽
	@ViewInject(R.id.tv_sell_publish_select_fiberlevel)
	private TextView tv_sell_publish_select_fiberlevel;// 纤维等级
	@ViewInject(R.id.tv_sell_publish_select_section)
	private TextView tv_sell_publish_select_section;// 截面
	@ViewInject(R.id.tv_sell_publish_select_functions)
	private TextView tv_sell_publish_select_functions;// 功能
	@ViewInject(R.id.tv_sell_publish_select_fastness)
	private TextView tv_sell_publish_select_fastness;// 网络牢度
	@ViewInject(R.id.tv_sell_publish_branch)
	private TextView tv_sell_publish_branch; // 支数
	@ViewInject(R.id.et_sell_publish_qiangli)
	private EditText et_sell_publish_qiangli;// 强力
	@ViewInject(R.id.et_sell_publish_nianli)
	private EditText et_sell_publish_nianli;// 粘力
	@ViewInject(R.id.et_sell_publish_tiaogan)
	private EditText et_sell_publish_tiaogan;// 条干
	@ViewInject(R.id.et_sell_publish_mianjie)
	private EditText et_sell_publish_mianjie;// 棉结
	@ViewInject(R.id.et_sell_publish_maoyu)
	private EditText et_sell_publish_maoyu;// 毛羽
	@ViewInject(R.id.et_sell_publish_batchnumber)
	private EditText et_sell_publish_batchnumber;// 批号
	@ViewInject(R.id.et_sell_publish_ratio)
	private EditText et_sell_publish_ratio;//配比
	@ViewInject(R.id.et_sell_publish_ingredient)
	private EditText et_sell_publish_ingredient;// 原料
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	/**
	 * Starts collapsed in onCreate and is shown or hidden by the tv_sell_publish_attr_other
	 * toggle.
	 */
	@ViewInject(R.id.ll_sell_publish_other_attr_hide)
	private LinearLayout ll_sell_publish_other_attr_hide;				//其他属性隐藏布局
	@ViewInject(R.id.ll_sell_publish_ingredient)
	private LinearLayout ll_sell_publish_ingredient;					//原料
	@ViewInject(R.id.ll_sell_publish_ratio)
	private LinearLayout ll_sell_publish_ratio;							//配比
	@ViewInject(R.id.ll_sell_publish_color)
	private LinearLayout ll_sell_publish_color;							//颜色
	@ViewInject(R.id.ll_sell_publish_functions)
	private LinearLayout ll_sell_publish_functions;						//功能
	@ViewInject(R.id.ll_sell_publish_fastness)
	private LinearLayout ll_sell_publish_fastness;						//网络牢度
	@ViewInject(R.id.ll_sell_publish_gloss)
	private LinearLayout ll_sell_publish_gloss;							//光泽
	@ViewInject(R.id.ll_sell_publish_fiberlevel)
	private LinearLayout ll_sell_publish_fiberlevel;					//纤维等级
	@ViewInject(R.id.ll_sell_publish_section)
	private LinearLayout ll_sell_publish_section;						//截面
	/**
	 * Shows the expand or collapse text, and its selected state follows the visibility of the
	 * hidden section.
	 */
	@ViewInject(R.id.tv_sell_publish_attr_other)
	private TextView tv_sell_publish_attr_other;						//添加其他属性
	
	
	/**
	 * Null when the intent has no CategoreForSell extra. In that case categoryType stays 0, the
	 * fallback layout is used and the next-step button does nothing.
	 */
	private CategoreForSell mCategoreForSell;

	/** 分类类型；1；2；3；4  */
	private int categoryType = 0;
	/**
	 * The steps must run in this order: read the category, request the custom title feature, set
	 * the layout, set the title layout, inject the views, then fill them. Injection needs the
	 * chosen layout inflated, and initView needs both categoryType and the injected views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 功能：设置布局文件，分类由选分类页面传递过来
		Serializable serializableExtra = getIntent().getSerializableExtra("category");
		// The instanceof check also rejects a missing extra, because null is never an instance of
		// any type.
		if(serializableExtra instanceof CategoreForSell){
			mCategoreForSell = (CategoreForSell) serializableExtra;
			// The draft is created only when absent, so values from an earlier step survive. The
			// industry id is overwritten on every entry that carries a category.
			if(ActPublishFetchGoodsDetail.mAddGoods == null)
				ActPublishFetchGoodsDetail.mAddGoods = new AddGoods();
			// 设置行业id
			ActPublishFetchGoodsDetail.mAddGoods.industry_id = mCategoreForSell.id;
			
			// 获取分类类型 
			categoryType = getCategoryType(mCategoreForSell.parentId, mCategoreForSell.parentName);
		}
		
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below the switch.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Each category type has its own layout. For example, categoryType 4 inflates the chemical
		// short-fibre layout, while 0 (no category) falls through to the generic layout.
		switch (categoryType) {
		case 1:	 //1、天然纤维；
			setContentView(R.layout.act_sell_publish_set_attr_cotton);
			break;
		case 2: //2、混纺纱；
			setContentView(R.layout.act_sell_publish_set_attr_mixture);
			break;
		case 3: //3、各种化纤长丝；
			setContentView(R.layout.act_sell_publish_set_attr_chemical_long);
			break;
		case 4: //4、各种化纤短丝；
			setContentView(R.layout.act_sell_publish_set_attr_chemical_short);
			break;
		default:
			setContentView(R.layout.act_sell_publish_set_attr);
			break;
		}
		
		// Sets the custom title layout after the content view. The title view and its back button
		// come from this layout and are injected in the next step.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.title_custom_valriro);
		// Binds the @ViewInject fields and the @OnClick handler to views in the layouts just set.
		ViewUtils.inject(this);
		
		// The optional attributes stay hidden until the user taps the expand text.
		ll_sell_publish_other_attr_hide.setVisibility(View.GONE);
		title.setText("设置属性");
		//显示分类信息
		if(mCategoreForSell != null){
			// For a parentName of A and a name of B, the label reads "已选择品类： A B".
			tv_sell_publish_industry.setText(String.format("已选择品类： %s %s", mCategoreForSell.parentName,mCategoreForSell.name));
		}
		
		// Runs last, because it writes into the injected views and reads the draft that was set up
		// above.
		initView();
	}
	
	/**
	 * 根据品类id和分类名称获取分类类型 
	 * @param categoryId
	 * @param categoryName
	 * @return 分类类型； 1；2；3；4
	 */
	private int getCategoryType(String categoryId, String categoryName){
		// Chooses the type from the parent id first and the parent name second, with 1 as the
		// default. Both arguments are dereferenced, so they must be non-null.
		int categoryType = 1;
		
		// Examples: parent "12" whose name contains 短 gives 4, and parent "12" without it gives 3.
		// Parent "15" gives 2 and any other id gives 1. The id comparison ignores case.
		if(categoryId.equalsIgnoreCase("12")){			//化学纤维
			if(categoryName.contains("短"))
				categoryType = 4;
			else
				categoryType = 3;
		}else if(categoryId.equalsIgnoreCase("15")){	//混纺纱
			categoryType = 2;
		}else{											//天然纤维
			categoryType = 1;
		}
		
		return categoryType;
	}
	
	// 点击事件
	@OnClick({R.id.btn_custom_title_back,
			R.id.tv_sell_publish_select_craft,	// 选择工艺
			R.id.tv_sell_publish_select_purpose,// 选择用途
			R.id.tv_sell_publish_select_uster,	// 乌斯特
			R.id.tv_sell_publish_select_gloss,	// 光泽
			R.id.tv_sell_publish_select_fiberlevel,	// 纤维等级
			R.id.tv_sell_publish_select_section,	// 截面
			R.id.tv_sell_publish_select_functions,	// 功能
			R.id.tv_sell_publish_select_fastness,	// 网络牢度
			R.id.tv_sell_publish_attr_other,		//添加其他属性
			R.id.btn_sell_publish_next })			// 下一步
	public void mOnClick(View v) {
		// Handles only the view ids listed in the @OnClick annotation. Picker taps either start an
		// activity for a result or open a wheel popup.
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		
		case R.id.tv_sell_publish_select_craft:
			Intent intent = new Intent(this, ActSelectFetchCraft.class);
			// The current text is passed as hasSelectKey, so the picker receives the present
			// choice. Only the craft picker also gets industryID, the category's id, or none
			// when the screen was opened without a category.
			intent.putExtra("hasSelectKey", tv_sell_publish_select_craft.getText().toString());
			// Each picker launch sets one boolean extra named after the attribute, next to the
			// current text. The chosen value returns in onActivityResult under the request code
			// used here.
			intent.putExtra("craft", true);
			intent.putExtra("industryID", mCategoreForSell == null ? null : mCategoreForSell.id);

			// The reply is handled by the CRAFT case of onActivityResult, which updates the label
			// only for a non-empty name.
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_CRAFT);
			break;
		case R.id.tv_sell_publish_select_purpose:
			intent = new Intent(this, ActSelectFetchCraft.class);
			intent.putExtra("hasSelectKey", tv_sell_publish_select_purpose.getText().toString());
			intent.putExtra("purpose", true);
			
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_PURPOSE);
			break;
		case R.id.tv_sell_publish_select_uster:
			// The popup and its listener are built on the first tap and reused on later taps of
			// this field.
			if (popUster == null) {
				popUster = new PopWheelSelect(this, rl_conversion_all);
				popUster.setTitle("乌斯特指标");
				// Splitting on commas gives five entries, shown in the order written.
				List<String> values = Arrays.asList("5%,25%,50%,75%,95%".split(","));
				popUster.setItemValues(values);
				popUster.setOnPopSelectListener(new OnPopSelectListener() {

					@Override
					public void popSelect(int selIndex, String key) {
						// The chosen key replaces the label text. popCancle clears the label, so
						// cancelling also drops an earlier choice.
						tv_sell_publish_select_uster.setText(key);
					}

					@Override
					public void popDismiss(String key) {}

					@Override
					public void popCancle() {
						tv_sell_publish_select_uster.setText("");
					}
				});
			}

			// Shows the popup anchored on rl_conversion_all, both for a new popup and for one
			// built on an earlier tap.
			popUster.show();
			break;
		case R.id.tv_sell_publish_select_gloss:
			intent = new Intent(this, ActSelectFetchCraft.class);
			intent.putExtra("hasSelectKey", tv_sell_publish_select_gloss.getText().toString());
			intent.putExtra("gloss", true);
			
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_GLOSS);
			break;
		case R.id.tv_sell_publish_select_fiberlevel:
			if (popFiberlevel == null) {
				popFiberlevel = new PopWheelSelect(this, rl_conversion_all);
				popFiberlevel.setTitle("等级");
				// Six grade entries. The label receives the key string, not selIndex.
				List<String> values = Arrays.asList("AAA,AA,A,B,C,D".split(","));
				popFiberlevel.setItemValues(values);
				popFiberlevel
						.setOnPopSelectListener(new OnPopSelectListener() {

							@Override
							public void popSelect(int selIndex, String key) {
								tv_sell_publish_select_fiberlevel.setText(key);
							}

							@Override
							public void popDismiss(String key) {}

							@Override
							public void popCancle() {
								tv_sell_publish_select_fiberlevel.setText("");
							}
						});
			}

			popFiberlevel.show();
			break;
		case R.id.tv_sell_publish_select_section:{
			if (popSection == null) {
				popSection = new PopWheelSelect(this, rl_conversion_all);
				popSection.setTitle("截面");
				// Five section shapes, built lazily like the other wheels.
				List<String> values = Arrays.asList("异型,中空,扁平,圆,三角".split(","));
				popSection.setItemValues(values);
				popSection
						.setOnPopSelectListener(new OnPopSelectListener() {

							@Override
							public void popSelect(int selIndex, String key) {
								tv_sell_publish_select_section.setText(key);
							}

							@Override
							public void popDismiss(String key) {
							}

							@Override
							public void popCancle() {
								tv_sell_publish_select_section.setText("");
							}
						});
			}

			popSection.show();
			break;
		}
		case R.id.tv_sell_publish_select_functions:
			if (popFunctions == null) {
				popFunctions = new PopWheelSelect(this, rl_conversion_all);
				popFunctions.setTitle("功能");
				// Eight entries, but popSelect replaces the label text each time, so the field
				// holds one function at most.
				List<String> values = Arrays.asList("除臭,抑菌,吸湿,夜光,阻燃,有色,抗起球,抗静电".split(","));
				popFunctions.setItemValues(values);
				popFunctions
						.setOnPopSelectListener(new OnPopSelectListener() {

							@Override
							public void popSelect(int selIndex, String key) {
								tv_sell_publish_select_functions.setText(key);
							}

							@Override
							public void popDismiss(String key) {
							}

							@Override
							public void popCancle() {
								tv_sell_publish_select_functions.setText("");
							}
						});
			}

			popFunctions.show();
			break;
		case R.id.tv_sell_publish_select_fastness:
			if (popFastness == null) {
				popFastness = new PopWheelSelect(this, rl_conversion_all);
				popFastness.setTitle("网络牢度");
				// Six entries. Only the chemical long-filament path stores this field in the
				// draft.
				List<String> values = Arrays.asList("无网,轻网,中网,重网,低弹,高弹".split(","));
				popFastness.setItemValues(values);
				popFastness
						.setOnPopSelectListener(new OnPopSelectListener() {

							@Override
							public void popSelect(int selIndex, String key) {
								tv_sell_publish_select_fastness.setText(key);
							}

							@Override
							public void popDismiss(String key) {
							}

							@Override
							public void popCancle() {
								tv_sell_publish_select_fastness.setText("");
							}
						});
			}

			popFastness.show();
			break;
		case R.id.tv_sell_publish_attr_other:{
			// Toggles on the current visibility. When visible, the section is collapsed and the
			// label is unselected; otherwise it is expanded and the label is selected, so the
			// label text and the section state stay in step.
			if(ll_sell_publish_other_attr_hide.getVisibility() == View.VISIBLE){
				tv_sell_publish_attr_other.setSelected(false);
				tv_sell_publish_attr_other.setText("添加其他属性");
				
				ll_sell_publish_other_attr_hide.setVisibility(View.GONE);
			}else{
				tv_sell_publish_attr_other.setSelected(true);
				tv_sell_publish_attr_other.setText("收起其他属性");
				
				ll_sell_publish_other_attr_hide.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.btn_sell_publish_next:// 填写货物详情
			// Repeats the branching in getCategoryType on the category's parent id and name,
			// instead of reading categoryType. With no category, nothing happens and no message is
			// shown.
			if (mCategoreForSell != null){
				if(mCategoreForSell.parentId.equalsIgnoreCase("12")){			//化学纤维
					if(mCategoreForSell.parentName.contains("短"))
						beginNextPageChemical(true);
					else
						beginNextPageChemical(false);
				}else if(mCategoreForSell.parentId.equalsIgnoreCase("15")){		//混纺纱
					beginNextPageMixture();
				}else{															//天然纤维
					beginNextPageDefault(); 
				}
			}
			break;
		}
	}

	
	/**
	 * 跳转到下一个页面（填写货物详情） 
	 */
	public void beginNextPageMixture(){
		// 支数
		if (F.isEmpty(et_sell_publish_branch.getText().toString())) {
			// Checks run in order, and the first empty required field shows a toast and returns.
			// Fields written before that stay on the draft: with branch filled and craft empty,
			// branch is saved and craft is left unchanged.
			ToastUtil.showText(this, "纱线的支数不能为空");
			return;
		}else{
			ActPublishFetchGoodsDetail.mAddGoods.branch = et_sell_publish_branch.getText().toString();
		}
		
		// 工艺
		if (F.isEmpty(tv_sell_publish_select_craft.getText().toString())) {
			ToastUtil.showText(this, "纱线的工艺不能为空");
			return;
		}else{
			// Craft holds whatever text the label shows, which comes either from the picker result
			// or from initView in update mode.
			ActPublishFetchGoodsDetail.mAddGoods.craft = tv_sell_publish_select_craft.getText().toString();
		}

		// 配比
		if (F.isEmpty(et_sell_publish_ratio.getText().toString())) {
			ToastUtil.showText(this, "纱线的配比不能为空");
			return;
		}else {
			// Blended yarn requires a ratio, where the natural-fibre path requires an ingredient
			// instead.
			ActPublishFetchGoodsDetail.mAddGoods.ratio = et_sell_publish_ratio
					.getText().toString();
		}
		
		// The optional fields are copied without checks, so an empty field overwrites any earlier
		// value in the draft with an empty string.
		ActPublishFetchGoodsDetail.mAddGoods.purpose = tv_sell_publish_select_purpose.getText().toString();	//用途
		ActPublishFetchGoodsDetail.mAddGoods.uster = tv_sell_publish_select_uster.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.qiangli = et_sell_publish_qiangli.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.nianli = et_sell_publish_nianli.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.tiaogan = et_sell_publish_tiaogan.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.mianjie = et_sell_publish_mianjie.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.maoyu = et_sell_publish_maoyu.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.batchnumber = et_sell_publish_batchnumber.getText().toString();	
		
		// 跳转到下一个页面（填写货物详情）
		Intent intent = new Intent(this, ActPublishFetchGoodsDetail.class);
		// Passes on this screen's own updateGoods flag, defaulting to false, so the detail page
		// knows whether it is editing an existing listing.
		intent.putExtra("updateGoods", getIntent().getBooleanExtra("updateGoods",false));
		// This screen is not finished here. It stays on the back stack and keeps the draft alive
		// until it is destroyed.
		startActivity(intent);
	}
	
	/**
	 * 跳转到下一个页面（填写货物详情） 
	 * @param isShort 是否短纤
	 */
	public void beginNextPageChemical(boolean isShort){
		// 规格
		if (F.isEmpty(et_sell_publish_branch.getText().toString())) {
			// Same two checks as the other paths, but the toast calls the branch field a
			// specification. No third required field is checked.
			ToastUtil.showText(this, "纱线的规格不能为空");
			return;
		}else{
			ActPublishFetchGoodsDetail.mAddGoods.branch = et_sell_publish_branch.getText().toString();
		}
		
		// 工艺
		if (F.isEmpty(tv_sell_publish_select_craft.getText().toString())) {
			ToastUtil.showText(this, "纱线的工艺不能为空");
			return;
		}else{
			ActPublishFetchGoodsDetail.mAddGoods.craft = tv_sell_publish_select_craft.getText().toString();
		}
		
		// ===============================常用属性=============================================
		ActPublishFetchGoodsDetail.mAddGoods.color = et_sell_publish_color.getText().toString();
		// These seven common attributes are saved for both short and long chemical fibre.
		ActPublishFetchGoodsDetail.mAddGoods.purpose = tv_sell_publish_select_purpose.getText().toString();	//用途
		ActPublishFetchGoodsDetail.mAddGoods.uster = tv_sell_publish_select_uster.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.gloss = tv_sell_publish_select_gloss.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.fiberlevel = tv_sell_publish_select_fiberlevel.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.section = tv_sell_publish_select_section.getText().toString();
		ActPublishFetchGoodsDetail.mAddGoods.functions = tv_sell_publish_select_functions.getText().toString();
		
		// ===============================其他属性=============================================
		if(isShort){
			// Short fibre stores the six test values. Long filament stores fastness and the batch
			// number, and leaves the other five draft fields as they were.
			ActPublishFetchGoodsDetail.mAddGoods.qiangli = et_sell_publish_qiangli.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.nianli = et_sell_publish_nianli.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.tiaogan = et_sell_publish_tiaogan.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.mianjie = et_sell_publish_mianjie.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.maoyu = et_sell_publish_maoyu.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.batchnumber = et_sell_publish_batchnumber.getText().toString();	
		}else{
			// The long-filament branch writes fastness and batch number only.
			ActPublishFetchGoodsDetail.mAddGoods.fastness = tv_sell_publish_select_fastness.getText().toString();	
			ActPublishFetchGoodsDetail.mAddGoods.batchnumber = et_sell_publish_batchnumber.getText().toString();	
		}
		
		
		// 跳转到下一个页面（填写货物详情）
		Intent intent = new Intent(this, ActPublishFetchGoodsDetail.class);
		// Forwards the update flag in the same way as the other two next-step methods.
		intent.putExtra("updateGoods", getIntent().getBooleanExtra("updateGoods",false));
		startActivity(intent);
	}

	
	/**
	 * 跳转到下一个页面（填写货物详情） 
	 */
	public void beginNextPageDefault(){
		// 支数
		if (F.isEmpty(et_sell_publish_branch.getText().toString())) {
			// Used for every parent id other than "12" and "15". It requires branch, craft and
			// ingredient, in that order.
			ToastUtil.showText(this, "纱线的支数不能为空");
			return;
		}else{
			ActPublishFetchGoodsDetail.mAddGoods.branch = et_sell_publish_branch.getText().toString();
		}
		
		// 工艺
		if (F.isEmpty(tv_sell_publish_select_craft.getText().toString())) {
			ToastUtil.showText(this, "纱线的工艺不能为空");
			return;
		}else{
			ActPublishFetchGoodsDetail.mAddGoods.craft = tv_sell_publish_select_craft.getText().toString();
		}

		// 原料
		if (F.isEmpty(et_sell_publish_ingredient.getText().toString())) {
			ToastUtil.showText(this, "纱线的原料不能为空");
			return;
		}else{
			// The ingredient is stored only once both branch and craft have passed their checks.
			ActPublishFetchGoodsDetail.mAddGoods.ingredient = et_sell_publish_ingredient.getText().toString();
			
		}
		
		// Optional values follow the same unchecked copy as the blended path. Ratio is not touched
		// here.
		ActPublishFetchGoodsDetail.mAddGoods.purpose = tv_sell_publish_select_purpose.getText().toString();	//用途
		ActPublishFetchGoodsDetail.mAddGoods.uster = tv_sell_publish_select_uster.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.qiangli = et_sell_publish_qiangli.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.nianli = et_sell_publish_nianli.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.tiaogan = et_sell_publish_tiaogan.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.mianjie = et_sell_publish_mianjie.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.maoyu = et_sell_publish_maoyu.getText().toString();	
		ActPublishFetchGoodsDetail.mAddGoods.batchnumber = et_sell_publish_batchnumber.getText().toString();	
		
		// 跳转到下一个页面（填写货物详情）
		Intent intent = new Intent(this, ActPublishFetchGoodsDetail.class);
		intent.putExtra("updateGoods", getIntent().getBooleanExtra("updateGoods",false));
		startActivity(intent);
	}
	
	/**
	 * Fills the fields from the draft only when updateGoods is true. In that mode, onCreate has
	 * already made sure a draft exists whenever a category was passed.
	 */
	public void initView(){
		//处理更新货源的情况
		boolean isUpdate = this.getIntent().getBooleanExtra("updateGoods", false);
		// For a new listing the fields keep their layout defaults, and any draft values are
		// written only on the next step.
		if(!isUpdate)
			return;
		
		//分类类型；1；2；3；4
		switch (categoryType) {
		// Natural fibre restores the same fields that beginNextPageDefault saves: the three
		// required fields, purpose, uster and the six test values.
		case 1:
			// 支数
			et_sell_publish_branch.setText(ActPublishFetchGoodsDetail.mAddGoods.branch);
			// 工艺
			tv_sell_publish_select_craft.setText(ActPublishFetchGoodsDetail.mAddGoods.craft);
			// 原料
			et_sell_publish_ingredient.setText(ActPublishFetchGoodsDetail.mAddGoods.ingredient);
			// 用途
			tv_sell_publish_select_purpose.setText(ActPublishFetchGoodsDetail.mAddGoods.purpose);
			//乌斯特指标
			tv_sell_publish_select_uster.setText(ActPublishFetchGoodsDetail.mAddGoods.uster);
			//强力、粘力、条干、棉结、毛羽、批号
			et_sell_publish_qiangli.setText(ActPublishFetchGoodsDetail.mAddGoods.qiangli);	
			et_sell_publish_nianli.setText(ActPublishFetchGoodsDetail.mAddGoods.nianli);	
			et_sell_publish_tiaogan.setText(ActPublishFetchGoodsDetail.mAddGoods.tiaogan);	
			et_sell_publish_mianjie.setText(ActPublishFetchGoodsDetail.mAddGoods.mianjie);	
			et_sell_publish_maoyu.setText(ActPublishFetchGoodsDetail.mAddGoods.maoyu);	
			et_sell_publish_batchnumber.setText(ActPublishFetchGoodsDetail.mAddGoods.batchnumber);	
			break;
		// Blended yarn is the same as case 1, except that ratio replaces ingredient, matching
		// beginNextPageMixture.
		case 2:
			// 支数
			et_sell_publish_branch.setText(ActPublishFetchGoodsDetail.mAddGoods.branch);
			// 工艺
			tv_sell_publish_select_craft.setText(ActPublishFetchGoodsDetail.mAddGoods.craft);
			
			//配比
			et_sell_publish_ratio.setText(ActPublishFetchGoodsDetail.mAddGoods.ratio);
			//用途
			tv_sell_publish_select_purpose.setText(ActPublishFetchGoodsDetail.mAddGoods.purpose);
			//乌斯特指标
			tv_sell_publish_select_uster.setText(ActPublishFetchGoodsDetail.mAddGoods.uster);
			//强力、粘力、条干、棉结、毛羽、批号
			et_sell_publish_qiangli.setText(ActPublishFetchGoodsDetail.mAddGoods.qiangli);	
			et_sell_publish_nianli.setText(ActPublishFetchGoodsDetail.mAddGoods.nianli);	
			et_sell_publish_tiaogan.setText(ActPublishFetchGoodsDetail.mAddGoods.tiaogan);	
			et_sell_publish_mianjie.setText(ActPublishFetchGoodsDetail.mAddGoods.mianjie);	
			et_sell_publish_maoyu.setText(ActPublishFetchGoodsDetail.mAddGoods.maoyu);	
			et_sell_publish_batchnumber.setText(ActPublishFetchGoodsDetail.mAddGoods.batchnumber);	
			break;
		// Long filament restores the common attributes plus fastness and batch number, matching
		// the non-short branch of beginNextPageChemical.
		case 3:
			//纱丝规格
			et_sell_publish_branch.setText(ActPublishFetchGoodsDetail.mAddGoods.branch);
			//工艺
			tv_sell_publish_select_craft.setText(ActPublishFetchGoodsDetail.mAddGoods.craft);
			//常用属性
			//颜色、用途、乌斯特值、光泽、纤维等级、截面、功能
			et_sell_publish_color.setText(ActPublishFetchGoodsDetail.mAddGoods.color);	
			tv_sell_publish_select_purpose.setText(ActPublishFetchGoodsDetail.mAddGoods.purpose);	
			tv_sell_publish_select_uster.setText(ActPublishFetchGoodsDetail.mAddGoods.uster);	
			tv_sell_publish_select_gloss.setText(ActPublishFetchGoodsDetail.mAddGoods.gloss);	
			tv_sell_publish_select_fiberlevel.setText(ActPublishFetchGoodsDetail.mAddGoods.fiberlevel);	
			tv_sell_publish_select_section.setText(ActPublishFetchGoodsDetail.mAddGoods.section);	
			tv_sell_publish_select_functions.setText(ActPublishFetchGoodsDetail.mAddGoods.functions);	
			//其他属性
			//网络牢度、批号
			tv_sell_publish_select_fastness.setText(ActPublishFetchGoodsDetail.mAddGoods.fastness);	
			et_sell_publish_batchnumber.setText(ActPublishFetchGoodsDetail.mAddGoods.batchnumber);	
			break;
		// Short fibre restores the common attributes plus the six test values, matching the short
		// branch of beginNextPageChemical.
		case 4:
			//纱丝规格
			et_sell_publish_branch.setText(ActPublishFetchGoodsDetail.mAddGoods.branch);
			//工艺
			tv_sell_publish_select_craft.setText(ActPublishFetchGoodsDetail.mAddGoods.craft);
			//常用属性
			//颜色、用途、乌斯特值、光泽、纤维等级、截面、功能
			et_sell_publish_color.setText(ActPublishFetchGoodsDetail.mAddGoods.color);	
			tv_sell_publish_select_purpose.setText(ActPublishFetchGoodsDetail.mAddGoods.purpose);	
			tv_sell_publish_select_uster.setText(ActPublishFetchGoodsDetail.mAddGoods.uster);	
			tv_sell_publish_select_gloss.setText(ActPublishFetchGoodsDetail.mAddGoods.gloss);	
			tv_sell_publish_select_fiberlevel.setText(ActPublishFetchGoodsDetail.mAddGoods.fiberlevel);	
			tv_sell_publish_select_section.setText(ActPublishFetchGoodsDetail.mAddGoods.section);	
			tv_sell_publish_select_functions.setText(ActPublishFetchGoodsDetail.mAddGoods.functions);	
			//其他属性
			//强力、粘力、条干、棉结、毛羽、批号
			et_sell_publish_qiangli.setText(ActPublishFetchGoodsDetail.mAddGoods.qiangli);	
			et_sell_publish_nianli.setText(ActPublishFetchGoodsDetail.mAddGoods.nianli);	
			et_sell_publish_tiaogan.setText(ActPublishFetchGoodsDetail.mAddGoods.tiaogan);	
			et_sell_publish_mianjie.setText(ActPublishFetchGoodsDetail.mAddGoods.mianjie);	
			et_sell_publish_maoyu.setText(ActPublishFetchGoodsDetail.mAddGoods.maoyu);	
			et_sell_publish_batchnumber.setText(ActPublishFetchGoodsDetail.mAddGoods.batchnumber);	
			break;
		// Reached only when no category was passed, so nothing is restored.
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case follows the same pattern. Read the "name" extra and write it into one label
		// only when the result is OK, the intent and its extras exist, and the name is not empty.
		switch (requestCode) {
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_CRAFT:
			// A cancelled picker, or one returning no data, leaves the label as it was.
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					// An empty name is ignored, so the earlier choice is kept rather than cleared.
					// A wheel cancel, by contrast, clears its label.
					if(!F.isEmpty(name)){
						// The name goes through F.getNotAppointEmptyString before it is shown.
						tv_sell_publish_select_craft.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_PURPOSE:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_purpose.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_USTER:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_uster.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		// Gloss is the third attribute chosen in ActSelectFetchCraft, after craft and purpose.
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_GLOSS:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_gloss.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_FIBERLEVEL:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_fiberlevel.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_SECTION:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_section.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_FUNCTIONS:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_functions.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_FASTNESS:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null){
					String name = extras.getString("name");
					if(!F.isEmpty(name)){
						tv_sell_publish_select_fastness.setText(F.getNotAppointEmptyString(name));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**乌斯特指标*/
	private PopWheelSelect popUster;
	/**纤维等级*/
	private PopWheelSelect popFiberlevel;
	/**截面*/
	private PopWheelSelect popSection;
	/**功能*/
	private PopWheelSelect popFunctions;
	/**网络牢度*/
	private PopWheelSelect popFastness;
	
	/**
	 * Runs the base teardown first, then drops the shared draft.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, any screen reading ActPublishFetchGoodsDetail.mAddGoods sees null until
		// onCreate here builds a new draft on the next visit with a category.
		ActPublishFetchGoodsDetail.mAddGoods = null;
	}
	
}
