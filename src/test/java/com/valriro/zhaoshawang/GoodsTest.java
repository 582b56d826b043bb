/*
 * End-to-end tests of the goods flows. Each drives real activities against Backend and checks both
 * the screens and the records the backend stored. Browsing is observed through goods(), which
 * waits for the PageListView to receive a new adapter and reads the MAdapter's list. Category
 * picks run through ActPublishChoiceCategory and come back via receiveResult, while buying and
 * publishing go from the detail or home screen through the confirm and publish screens. Where a
 * test needs a state that no screen produces, such as a goods status, Backend.store().staff sets
 * the record field directly.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mdx.mobile.adapter.MAdapter;
import com.mdx.mobile.widget.PageListView;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.mine.ActImageBrowser;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManager;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManagerDetail;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.act.sell.ActConfirmBuy;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsDetail;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsList;
import com.valriro.zhaoshawang.act.sell.ActPublishChoiceCategory;
import com.valriro.zhaoshawang.act.sell.ActPublishFetchGoodsDetail;
import com.valriro.zhaoshawang.act.sell.ActPublishPriceSheet;
import com.valriro.zhaoshawang.act.sell.ActPublishSetAttribute;
import com.valriro.zhaoshawang.act.sell.ActSelectFetchCraft;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods — browse, detail (pictures, fields, comments, collect, share), buy, publish and edit a price sheet. */
public class GoodsTest extends AppTestBase {

	@Test
	public void browseAppliesCategoryAttributeAddressAndSortFilters() {
		// F.mCityID is a shared static that the list reads. Goods outside this city are expected
		// to stay out of the unfiltered results checked below.
		F.mCityID = "114"; // located in 常州
		ActHomePage home = launch(ActHomePage.class, null);
		home.findViewById(R.id.ll_home_gonhuo).performClick();
		ActFetchGoodsList list = follow(home, ActFetchGoodsList.class);
		List<JsonFetchGoodsList.Data> all = goods(list, null);
		// The first load holds between one and ten goods, with 3001 listed before 3002 and 3009
		// absent.
		assertTrue(all.size() > 0 && all.size() <= 10);
		assertTrue(ids(all).indexOf("3001") < ids(all).indexOf("3002"));
		assertFalse(ids(all).contains("3009"));

		chooseCategory(list, "纯棉", "精梳棉纱");
		List<JsonFetchGoodsList.Data> cotton = goods(list, null);
		assertTrue(ids(cotton).contains("3001"));
		// Choosing a leaf category reveals the child filter bar, whose tab labels are checked in
		// their shown order.
		assertEquals(Arrays.asList("工艺", "支数", "用途"), texts(list.findViewById(R.id.ll_buy_filter_child)));
		for (JsonFetchGoodsList.Data g : cotton) {
			assertEquals("精梳棉纱", g.name);
		}
		// the 工艺 pop offers the crafts of the category chosen, also after the category changes
		chooseCategory(list, "化纤", "涤纶DTY");
		PopupWindow pop = open(list.findViewById(R.id.tv_filter_child_one));
		GridView grid = pop.getContentView().findViewById(R.id.gv_pop_gview);
		assertEquals(Arrays.asList("不限", "DTY", "FDY", "POY", "环锭纺", "涡流纺"), listTexts(grid));
		// The grid row is built fresh from the pop's adapter and clicked. goods() then waits until
		// the list receives a new adapter from the reload that the click starts.
		List<JsonFetchGoodsList.Data> dty = goods(list, () -> inList(grid, "DTY").performClick());
		assertEquals("DTY", ((TextView) list.findViewById(R.id.tv_filter_child_one)).getText().toString());
		assertTrue(ids(dty).contains("3003"));
		for (JsonFetchGoodsList.Data g : dty) {
			assertEquals("DTY", g.craft);
		}

		// a filter nothing matches shows the "no goods" message
		list.findViewById(R.id.tv_filter_address).performClick();
		// The city row of the address pop is tapped. goods() waits for the reload.
		View city = latestPopup().getContentView().findViewById(R.id.ll_pop_addr_city);
		// When nothing matches, the list gets the empty-message adapter rather than an MAdapter,
		// and goods() turns that into an empty list.
		assertTrue(goods(list, city::performClick).isEmpty());
		assertEquals("AdaEmptyMessageForSearch", pageList(list).getListAdapter().getClass().getSimpleName());

		// Choosing 全部 with no leaf hides the child filter bar again.
		chooseCategory(list, "全部", null);
		assertEquals(View.GONE, list.findViewById(R.id.ll_buy_filter_child).getVisibility());
		List<JsonFetchGoodsList.Data> local = goods(list, null);
		assertTrue(ids(local).containsAll(Arrays.asList("3001", "3005")));
		assertFalse(ids(local).contains("3003"));
		list.findViewById(R.id.tv_filter_sort).performClick();
		View lowFirst = inList(latestPopup().getContentView().findViewById(R.id.lv_pop_listview), "价格从低到高");
		// The row text found by inList has no listener of its own, so tap climbs to the clickable
		// row.
		List<JsonFetchGoodsList.Data> sorted = goods(list, () -> tap(lowFirst));
		assertEquals(local.size(), sorted.size());
		// Neighbouring prices are compared as the numbers price() parses, so equal prices are
		// allowed.
		for (int i = 1; i < sorted.size(); i++) {
			assertTrue(price(sorted.get(i - 1)) <= price(sorted.get(i)));
		}
	}

	@Test
	public void detailShowsGoodsPicturesFieldsCommentsAndShares() {
		ActFetchGoodsDetail detail = detail("3001");
		List<String> shown = texts(detail.findViewById(R.id.rl_sell_detail));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("纯棉纱-精梳棉纱 紧密纺 32S", "23800元/吨", "工艺：紧密纺", "常州市武进区")));
		// The pictures, the comments and the CV value arrive in replies later than the detail
		// itself, so the test waits for all three together.
		idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.ll_sell_fetch_actual_images)).getChildCount() == 2
				&& ((ViewGroup) detail.findViewById(R.id.ll_actuals_comments_add)).getChildCount() == 4
				&& ((TextView) detail.findViewById(R.id.tv_sell_tiaoganCV)).getText().length() > 0);
		assertEquals("11.8", ((TextView) detail.findViewById(R.id.tv_sell_tiaoganCV)).getText().toString());
		assertEquals("交易员评价(2)", ((TextView) detail.findViewById(R.id.tv_actuals_comments_number)).getText().toString());
		// The first comment row shows its author, time and text in that order.
		assertEquals(Arrays.asList("陈晓东", "2024-05-10 10:00:00", "条干均匀，毛羽少，适合高档针织。"),
				texts(((ViewGroup) detail.findViewById(R.id.ll_actuals_comments_add)).getChildAt(0)));

		((ViewGroup) detail.findViewById(R.id.ll_sell_fetch_actual_images)).getChildAt(1).performClick();
		Intent browse = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActImageBrowser.class.getName(), browse.getComponent().getClassName());
		// The tapped picture's index (1, the second of two) and the full picture list go to the
		// browser.
		assertEquals(1, browse.getIntExtra("position", -1));
		assertEquals(2, browse.getStringArrayListExtra("pictures").size());

		detail.findViewById(R.id.btn_custom_title_right).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActUmengShare.class.getName(), share.getComponent().getClassName());
		// The share text and link are built from the goods' name, craft, count, stock and price,
		// and its id.
		assertEquals("精梳棉纱 紧密纺 32S 库存50吨 价格23800元/吨", share.getStringExtra("text"));
		assertEquals("http://www.yarnmarket.example/detail_3001.html", share.getStringExtra("targetUrl"));
	}

	@Test
	public void collectAsksAGuestToLogInThenCollectsAndUncollects() {
		ActFetchGoodsDetail detail = detail("3002");
		View collect = detail.findViewById(R.id.btn_custom_title_right_left);
		collect.performClick();
		// A guest's tap only opens ActLogin. Once a user has logged in, the collect request is
		// expected to go out by itself and show 收藏成功.
		assertEquals(ActLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		String user = loginAs(registerUser(2), "123456");
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collect.isSelected());
		assertTrue(favGoods(user).contains("3002"));

		collect.performClick();
		// Uncollecting is awaited through the button's selected state and then confirmed on the
		// user's stored favGoods.
		idleUntil(() -> !collect.isSelected());
		assertFalse(favGoods(user).contains("3002"));
	}

	@Test
	public void buyRecordsTheOrderForBuyerAndSupplierButNotOnOwnGoods() throws Exception {
		String seller = newUser(1);
		// The goods are added through the backend as the new supplier and then given status 1
		// directly, so that they can be bought.
		String goodsID = addGoods("industry_id=1102&branch=21S&craft=环锭纺&price=18800&weight=30&warehouse=1142");
		Backend.store().staff("goods", goodsID, Map.of("status", 1));

		// The seller is still the logged-in user, so the purchase is refused and no delegate
		// record is written.
		ActConfirmBuy own = confirmBuy(detail(goodsID));
		own.findViewById(R.id.btn_buy_need_offer).performClick();
		idleUntil(() -> "不能采购自己的供货".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(own.isFinishing());
		assertTrue(records("delegate", "goodsID", goodsID).isEmpty());

		// newUser replaces the session in F, so the detail below is opened as the buyer.
		String buyer = newUser(2);
		ActFetchGoodsDetail detail = detail(goodsID);
		ActConfirmBuy buy = confirmBuy(detail);
		((EditText) buy.findViewById(R.id.et_sell_content)).setText("月底前到货");
		buy.findViewById(R.id.btn_buy_need_offer).performClick();
		idleUntil(buy::isFinishing);
		// ActConfirmBuy's result is handed back to the detail screen by hand, which is expected to
		// show a dialog saying the request was submitted.
		shadowOf(detail).receiveResult(buy.getIntent(), shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("申请已提交"));
		// Exactly one delegate row links the buyer as requester and the seller as supplier, with
		// the typed remark.
		List<Map<String, Object>> orders = records("delegate", "goodsID", goodsID);
		assertEquals(1, orders.size());
		assertEquals(buyer, orders.get(0).get("requester"));
		assertEquals(seller, orders.get(0).get("supplier"));
		assertEquals("月底前到货", orders.get(0).get("remark"));
	}

	@Test
	public void publishPriceSheetFromHomeShowsInManagerAndList() {
		String seller = newUser(1);
		ActHomePage home = launch(ActHomePage.class, null);
		home.findViewById(R.id.rl_fabu_price_bill).performClick();
		// The price-sheet screen is skipped, because ActPublishChoiceCategory has also been
		// started. next() reaches it by dropping intents of other classes on the way.
		next(ActPublishPriceSheet.class);
		ActPublishChoiceCategory choice = next(ActPublishChoiceCategory.class);
		idleUntil(() -> ((AdapterView<?>) choice.findViewById(R.id.lv_sell_parent)).getAdapter() != null);
		((EditText) choice.findViewById(R.id.filter_edit)).setText("亚麻");
		// Typing in the filter field fills this separate search list, which holds only the
		// matching leaf category.
		AdapterView<?> hits = choice.findViewById(R.id.lv_sell_list_search);
		assertEquals(Arrays.asList("亚麻纱"), listTexts(hits));
		// performItemClick fires the list's item listener with a freshly built row view, as a real
		// tap would.
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, hits.getAdapter().getItemId(0));
		ActPublishSetAttribute attr = next(ActPublishSetAttribute.class);
		assertEquals("已选择品类： 麻纱 亚麻纱", ((TextView) attr.findViewById(R.id.tv_sell_publish_industry)).getText().toString());
		((EditText) attr.findViewById(R.id.et_sell_publish_branch)).setText("26S");
		((EditText) attr.findViewById(R.id.et_sell_publish_ingredient)).setText("100%亚麻");
		attr.findViewById(R.id.tv_sell_publish_select_craft).performClick();
		ActSelectFetchCraft craft = next(ActSelectFetchCraft.class);
		AdapterView<?> crafts = craft.findViewById(R.id.lv_sell_publish_craft);
		idleUntil(() -> crafts.getAdapter() != null);
		tap(inList(crafts, "气流纺"));
		// The craft picker's result is handed back to the attribute form by hand, so the chosen
		// craft is set before 下一步.
		shadowOf(attr).receiveResult(craft.getIntent(), shadowOf(craft).getResultCode(), shadowOf(craft).getResultIntent());
		attr.findViewById(R.id.btn_sell_publish_next).performClick();
		ActPublishFetchGoodsDetail fill = next(ActPublishFetchGoodsDetail.class);

		// no price, then no warehouse: each is told and nothing is sent
		fill.findViewById(R.id.btn_sell_publish_submit).performClick();
		assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
		((EditText) fill.findViewById(R.id.et_sell_publish_price)).setText("52000");
		((EditText) fill.findViewById(R.id.et_sell_publish_weight)).setText("8");
		fill.findViewById(R.id.btn_sell_publish_submit).performClick();
		assertEquals("请选择仓库地址", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.tv_sell_publish_warehouse).performClick();
		Intent pick = started(ActCitySelect.class);
		// The warehouse is given as a district id and name, the result the city picker would
		// return, instead of walking through the picker.
		shadowOf(fill).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "2011").putExtra("name", "萧山区"));
		((EditText) fill.findViewById(R.id.et_sell_publish_remark)).setText("出口品质");
		fill.findViewById(R.id.btn_sell_publish_submit).performClick();
		idleUntil(fill::isFinishing);
		assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());
		Map<String, Object> g = records("goods", "member_id", seller).get(0);
		// Every field that the chain of screens collected lands on the stored goods, including the
		// unit 吨 that the user never typed.
		assertEquals(Arrays.asList("1301", "26S", "气流纺", "100%亚麻", "52000", "8", "吨", "2011", "出口品质"), Arrays.asList(g.get("industry_id"), g.get("branch"),
				g.get("craft"), g.get("ingredient"), g.get("price"), g.get("weight"), g.get("unit"), g.get("area_id"), g.get("remark")));

		// After publishing, the app starts the goods manager with addGoodsSuccess set. The manager
		// is launched from that very intent.
		Intent toManager = started(ActMineGoodsManager.class);
		assertTrue(toManager.getBooleanExtra("addGoodsSuccess", false));
		ActMineGoodsManager manager = launch(ActMineGoodsManager.class, toManager);
		idleUntil(() -> listTexts(manager.findViewById(R.id.page_list)).contains("亚麻纱  气流纺  26S"));

		// back on the form beneath, 下一步 opens the filled-in details again
		attr.findViewById(R.id.btn_sell_publish_next).performClick();
		assertEquals("52000", ((TextView) next(ActPublishFetchGoodsDetail.class).findViewById(R.id.et_sell_publish_price)).getText().toString());

		String id = (String) g.get("id");
		// Status 1 makes the goods appear in the public list, where they come first. At the end of
		// the test the status is changed to 3.
		Backend.store().staff("goods", id, Map.of("status", 1));
		ActFetchGoodsList list = launch(ActFetchGoodsList.class, null);
		assertEquals(id, goods(list, null).get(0).id);
		Backend.store().staff("goods", id, Map.of("status", 3));
	}

	@Test
	public void longFilamentGoodsKeepTheBatchNumber() {
		String seller = newUser(1);
		// The attribute form is built with a category extra instead of going through the chooser.
		// Its controller is kept so that the form can be destroyed after submitting.
		ActivityController<ActPublishSetAttribute> form = Robolectric.buildActivity(ActPublishSetAttribute.class, new Intent(RuntimeEnvironment.getApplication(),
				ActPublishSetAttribute.class).putExtra("category", new CategoreForSell("12", "化纤长丝", "1211", "涤纶DTY"))).setup();
		ActPublishSetAttribute attr = form.get();
		((EditText) attr.findViewById(R.id.et_sell_publish_branch)).setText("150D/48F");
		attr.findViewById(R.id.tv_sell_publish_select_craft).performClick();
		shadowOf(attr).receiveResult(started(ActSelectFetchCraft.class), Activity.RESULT_OK, new Intent().putExtra("name", "DTY"));
		// The other-attributes toggle reveals the batch-number field.
		attr.findViewById(R.id.tv_sell_publish_attr_other).performClick();
		((EditText) attr.findViewById(R.id.et_sell_publish_batchnumber)).setText("B2406");
		attr.findViewById(R.id.btn_sell_publish_next).performClick();
		ActPublishFetchGoodsDetail fill = next(ActPublishFetchGoodsDetail.class);
		((EditText) fill.findViewById(R.id.et_sell_publish_price)).setText("9800");
		((EditText) fill.findViewById(R.id.et_sell_publish_weight)).setText("12");
		fill.findViewById(R.id.tv_sell_publish_warehouse).performClick();
		shadowOf(fill).receiveResult(started(ActCitySelect.class), Activity.RESULT_OK, new Intent().putExtra("id", "2011").putExtra("name", "萧山区"));
		fill.findViewById(R.id.btn_sell_publish_submit).performClick();
		idleUntil(fill::isFinishing);
		form.pause().stop().destroy(); // the form is left, and its draft with it
		Map<String, Object> g = records("goods", "member_id", seller).get(0);
		// The batch number typed on the first form reaches the stored goods, even though that form
		// was destroyed before this check.
		assertEquals(Arrays.asList("1211", "DTY", "B2406"), Arrays.asList(g.get("industry_id"), g.get("craft"), g.get("batchnumber")));
	}

	@Test
	public void craftPickerOpensOnTheFormWithoutACategory() {
		// The form is launched with no category extra at all, and the craft list must still load.
		ActPublishSetAttribute attr = launch(ActPublishSetAttribute.class, null);
		attr.findViewById(R.id.tv_sell_publish_select_craft).performClick();
		ActSelectFetchCraft craft = next(ActSelectFetchCraft.class);
		AdapterView<?> crafts = craft.findViewById(R.id.lv_sell_publish_craft);
		idleUntil(() -> crafts.getAdapter() != null);
		assertTrue(listTexts(crafts).contains("环锭纺"));
	}

	@Test
	public void editFromManagerDetailGoesThroughTheChainToUpdateGoods() throws Exception {
		String seller = newUser(1);
		// The form is URL-encoded, so %25 stands for % and the stored ingredient reads 100%棉.
		String goodsID = addGoods("industry_id=1101&branch=32S&craft=紧密纺&ingredient=100%25棉&price=23000&weight=20&warehouse=1141&remark=首批");
		ActivityController<ActMineGoodsManager> managing = Robolectric.buildActivity(ActMineGoodsManager.class).setup();
		ActMineGoodsManager manager = managing.get();
		// Manager rows read name, craft and count separated by two spaces.
		idleUntil(() -> listTexts(manager.findViewById(R.id.page_list)).contains("精梳棉纱  紧密纺  32S"));
		tap(inList(manager.findViewById(R.id.page_list), "精梳棉纱  紧密纺  32S"));
		ActMineGoodsManagerDetail mine = follow(manager, ActMineGoodsManagerDetail.class);
		idleUntil(() -> mine.findViewById(R.id.rl_sell_detail).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.btn_mine_fetch_submit).performClick();
		ActPublishSetAttribute attr = follow(mine, ActPublishSetAttribute.class);
		EditText branch = attr.findViewById(R.id.et_sell_publish_branch);
		assertEquals("32S", branch.getText().toString());
		assertEquals("100%棉", ((EditText) attr.findViewById(R.id.et_sell_publish_ingredient)).getText().toString());

		// the count is required: cleared, the form says so and goes no further
		branch.setText("");
		attr.findViewById(R.id.btn_sell_publish_next).performClick();
		assertEquals("纱线的支数不能为空", ShadowToast.getTextOfLatestToast());
		// While the count is empty, no next screen is started.
		assertNull(shadowOf(attr).getNextStartedActivity());
		branch.setText("40S");
		attr.findViewById(R.id.btn_sell_publish_next).performClick();
		ActPublishFetchGoodsDetail fill = follow(attr, ActPublishFetchGoodsDetail.class);
		EditText price = fill.findViewById(R.id.et_sell_publish_price);
		assertEquals("23000", price.getText().toString());
		// The stored warehouse id is shown by its district name, because the detail form is filled
		// from the stored goods.
		assertEquals("常州市天宁区", ((TextView) fill.findViewById(R.id.tv_sell_publish_warehouse)).getText().toString());
		price.setText("22500");
		fill.findViewById(R.id.btn_sell_publish_submit).performClick();
		idleUntil(fill::isFinishing);
		assertEquals("修改成功，等待审核", ShadowToast.getTextOfLatestToast());
		Map<String, Object> g = records("goods", "member_id", seller).get(0);
		assertEquals(goodsID, g.get("id"));
		// The same record is updated in place. The edited branch and price take their new values,
		// the warehouse and remark keep theirs, and status reads 0.
		assertEquals(Arrays.asList("40S", "22500", "1141", "首批", 0), Arrays.asList(g.get("branch"), g.get("price"), g.get("area_id"), g.get("remark"), g.get("status")));
		Intent back = shadowOf(fill).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("addGoodsSuccess", false));
		// The intent is delivered to the running manager through newIntent, which makes it reload
		// and show the edited count.
		managing.newIntent(back);
		idleUntil(() -> listTexts(manager.findViewById(R.id.page_list)).contains("精梳棉纱  紧密纺  40S"));
	}

	// ---- helpers ----

	private static ActFetchGoodsDetail detail(String goodsID) {
		ActFetchGoodsDetail d = launch(ActFetchGoodsDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ActFetchGoodsDetail.class).putExtra("goodsID", goodsID));
		// The detail layout becomes visible only after its data has loaded, so callers get a
		// screen that is already filled in.
		idleUntil(() -> d.findViewById(R.id.rl_sell_detail).getVisibility() == View.VISIBLE);
		return d;
	}

	private static ActConfirmBuy confirmBuy(ActFetchGoodsDetail detail) {
		detail.findViewById(R.id.btn_sell_submit).performClick();
		return follow(detail, ActConfirmBuy.class);
	}

	/**
	 * Picks a category on ActPublishChoiceCategory, opened from the list's category filter, and hands the pick back; first lets
	 * the options the previous pick asked for arrive, as a late one would stand for the new category's.
	 */
	private static void chooseCategory(ActFetchGoodsList list, String top, String leaf) {
		allReplied();
		list.findViewById(R.id.tv_filter_category).performClick();
		ActPublishChoiceCategory choice = follow(list, ActPublishChoiceCategory.class);
		AdapterView<?> parents = choice.findViewById(R.id.lv_sell_parent);
		idleUntil(() -> parents.getAdapter() != null && parents.getAdapter().getCount() > 1);
		inList(parents, top).performClick();
		if (leaf != null) {
			inList(choice.findViewById(R.id.lv_sell_child), leaf).performClick();
		}
		// A pick finishes the chooser at once. A null leaf means the top-level pick alone is
		// enough, as with 全部.
		assertTrue(choice.isFinishing());
		// The result is handed back inside goods(), so the wait covers the list reload that the
		// result starts.
		Runnable hand = () -> shadowOf(list).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		goods(list, hand);
	}

	/** Runs the action (or nothing) and returns the goods the list shows once its page has (re)loaded. */
	@SuppressWarnings("unchecked")
	private static List<JsonFetchGoodsList.Data> goods(ActFetchGoodsList list, Runnable action) {
		PageListView pl = pageList(list);
		// The current adapter is captured first, because a reload shows as a different adapter
		// object. With no action, any adapter counts, even one from an earlier load.
		ListAdapter before = pl.getListAdapter();
		if (action != null) {
			action.run();
			idleUntil(() -> pl.getListAdapter() != before);
		} else {
			idleUntil(() -> pl.getListAdapter() != null);
		}
		ListAdapter a = pl.getListAdapter();
		// Any other adapter, such as the empty-message one, counts as no goods. The MAdapter's
		// list is copied.
		return a instanceof MAdapter ? new ArrayList<>(((MAdapter<JsonFetchGoodsList.Data>) a).getList()) : new ArrayList<>();
	}

	private static PageListView pageList(Activity a) {
		return a.findViewById(R.id.page_list);
	}

	private static List<String> ids(List<JsonFetchGoodsList.Data> l) {
		List<String> out = new ArrayList<>();
		for (JsonFetchGoodsList.Data d : l) {
			out.add(d.id);
		}
		return out;
	}

	private static double price(JsonFetchGoodsList.Data d) {
		// Everything from the first character that is neither a digit nor a dot is cut off. For
		// example, 23800元/吨 becomes 23800.0.
		return Double.parseDouble(d.price.replaceAll("[^0-9.].*", ""));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the filter tab once the options its category asked for have arrived; returns the pop it shows. */
	private static PopupWindow open(View tab) {
		allReplied();
		tab.performClick();
		assertTrue(latestPopup().isShowing());
		return latestPopup();
	}

	/** The view showing exactly that text in the first row of the list (made by its adapter) that has it. */
	private static View inList(View listView, String text) {
		AdapterView<?> lv = (AdapterView<?>) listView;
		Adapter a = lv.getAdapter();
		// Each row is built fresh from the adapter with no convertView rather than taken from the
		// list on screen, so rows that are not shown are searched too.
		for (int i = 0; i < a.getCount(); i++) {
			View hit = withText(a.getView(i, null, (ViewGroup) lv), text);
			if (hit != null) {
				return hit;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static List<String> listTexts(View listView) {
		AdapterView<?> lv = (AdapterView<?>) listView;
		List<String> out = new ArrayList<>();
		Adapter a = lv.getAdapter();
		// A list that has no adapter yet gives an empty result instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.addAll(texts(a.getView(i, null, (ViewGroup) lv)));
		}
		return out;
	}

	/** Clicks the view, or the nearest view above it in its row that handles clicks. */
	private static void tap(View v) {
		// Climbs parent by parent until it reaches a view that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Launches the activity of that class the app started last-but-pending, passing over others the app started meanwhile (e.g. the home screen's subscription offer). */
	private static <T extends Activity> T next(Class<T> cls) {
		return launch(cls, started(cls));
	}

	private static Intent started(Class<? extends Activity> cls) {
		// Each call removes the intent it reads from the application's record. Intents of other
		// classes passed on the way are therefore gone for later lookups.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static View withText(View v, String text) {
		// Depth-first search: the view itself first, then each child in order. The first exact
		// match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = withText(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** The backend's records of a table whose field has that value, newest first. */
	private static List<Map<String, Object>> records(String table, String field, String value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : Backend.store().records(table)) {
			// Prepending reverses the store's order, so the last stored match comes first, and the
			// callers' get(0) relies on that.
			if (value.equals(r.get(field))) {
				out.add(0, r);
			}
		}
		return out;
	}

	private static List<?> favGoods(String user) {
		// Reads the favGoods field of the user's record as a list.
		return (List<?>) records("users", "id", user).get(0).get("favGoods");
	}

	/** Publishes goods for the logged-in user straight to the backend (test set-up); returns their id. */
	private static String addGoods(String form) throws Exception {
		post("addGoods", form);
		// The current user's first goods record in records' order is taken as the one post just
		// added.
		return (String) records("goods", "member_id", F.mUserID).get(0).get("id");
	}
}
