/*
 * Exercises the purchase-request screens end to end: browsing and paging the public list,
 * filtering it, the detail with collect and share, publishing and editing, and offering on a
 * request. Requests are posted through ActBuyProduct and then passed by a staff update on
 * Backend.store(), so every test starts from known records. List checks read the data rows held by
 * AdaPurchaseList rather than the views, while screen checks find views by exact text. Results of
 * activities started for result are handed back by hand, because each screen is launched on its
 * own rather than through a back stack.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mdx.mobile.widget.PageListView;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.buy.ActConfirmOffer;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.act.buy.ActPurchaseList;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsPrice;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtb;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetail;
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.act.sell.ActPublishChoiceCategory;
import com.valriro.zhaoshawang.adapter.AdaPurchaseList;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase requests: browse, detail with collect and share, publish and edit, offer. */
public class PurchaseTest extends AppTestBase {

	@Test
	public void browsePagesRefreshesAndOpensSearch() {
		newUser(2);
		String first = postApproved("1102", "1144");
		ActPurchaseList act = launch(ActPurchaseList.class, null);
		PageListView list = act.findViewById(R.id.page_list);
		List<String> page1 = ids(rowsAfter(list, null));
		// The first page holds at most 10 rows, fewer when fewer requests are public; the newest
		// request comes first.
		assertEquals(Math.min(10, published()), page1.size());
		assertEquals(first, page1.get(0));

		String second = postApproved("1211", "2021");
		// A pull-down reload puts the request posted after the first page at the top.
		pullDown(act.findViewById(R.id.prv_pull_reload));
		assertEquals(second, ids(rowsAfter(list, list.getListAdapter())).get(0));

		// Scrolling to the last row asks for the next page.
		list.setSelection(rows(list).size() - 1);
		idleUntil(() -> {
			// Each poll advances the main looper by 20 ms, so delayed work such as the load-more
			// trigger can run.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return rows(list).size() > 10;
		});
		List<String> all = ids(rows(list));
		assertEquals(Math.min(20, published()), all.size());
		// Two pages give at most 20 rows, and no id may appear twice across the pages.
		assertEquals(all.size(), all.stream().distinct().count());

		act.findViewById(R.id.btn_custom_title_right).performClick();
		ActSearchMainPage search = follow(act, ActSearchMainPage.class);
		assertEquals("采购", ((TextView) search.findViewById(R.id.tv_search_type)).getText().toString());
	}

	@Test
	public void filtersNarrowByCategoryPlaceAndSort() {
		// The industry ids give three requests under prefix 11 and one outside it; one of the
		// three is then set to status 3 so the sort can exclude it.
		newUser(2);
		String wuxi = postApproved("1101", "1021"), shanghai = postApproved("1111", "6011"), other = postApproved("1501", "1021");
		String inTrade = postApproved("1103", "1022");
		Backend.store().staff("wtb", inTrade, Map.of("status", 3));
		ActPurchaseList act = launch(ActPurchaseList.class, null);
		PageListView list = act.findViewById(R.id.page_list);
		rowsAfter(list, null);

		// category: 全部 of the first parent (纯棉, id 11) on ActPublishChoiceCategory
		act.findViewById(R.id.tv_filter_category).performClick();
		ActPublishChoiceCategory choose = follow(act, ActPublishChoiceCategory.class);
		ListView child = choose.findViewById(R.id.lv_sell_child);
		idleUntil(() -> child.getAdapter() != null);
		// Row 0 of the child list is the "全部" entry of the first parent.
		child.getAdapter().getView(0, null, child).performClick();
		ListAdapter old = list.getListAdapter();
		handBack(choose, act);
		List<String> ids = ids(rowsAfter(list, old));
		assertTrue(ids.containsAll(List.of(wuxi, shanghai, inTrade)) && !ids.contains(other));
		for (JsonFetchWtbList.Data d : rows(list)) {
			assertTrue(d.industry_id.startsWith("11"));
		}
		assertEquals("纯棉", text(act, R.id.tv_filter_category));

		// sort: 只看可报价 keeps requests still taking offers (status 1, 2)
		act.findViewById(R.id.tv_filter_sort).performClick();
		// Reads the popup opened by the sort tap; item 1 is the entry that keeps only requests
		// still taking offers.
		ListView sorts = popup().findViewById(R.id.lv_pop_listview);
		old = list.getListAdapter();
		sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.ll_item_name_all).performClick();
		ids = ids(rowsAfter(list, old));
		assertTrue(ids.containsAll(List.of(wuxi, shanghai)) && !ids.contains(inTrade));
		for (JsonFetchWtbList.Data d : rows(list)) {
			assertTrue(d.status == 1 || d.status == 2);
		}
		assertEquals("只看可报价", text(act, R.id.tv_filter_sort));

		// place: only this province (F.mCityParentID, 江苏省)
		act.findViewById(R.id.tv_filter_address).performClick();
		old = list.getListAdapter();
		popup().findViewById(R.id.ll_pop_addr_province).performClick();
		ids = ids(rowsAfter(list, old));
		assertTrue(ids.contains(wuxi) && !ids.contains(shanghai));
		assertEquals("只看本省", text(act, R.id.tv_filter_address));

		// place: another city, picked on ActCitySelect
		old = list.getListAdapter();
		pickCity(act, "无锡市");
		assertTrue(ids(rowsAfter(list, old)).contains(wuxi));
		for (JsonFetchWtbList.Data d : rows(list)) {
			assertTrue(d.arrival_place.startsWith("无锡市"));
		}
		assertEquals("无锡市", text(act, R.id.tv_filter_address));

		// a city without such requests
		ListAdapter before = list.getListAdapter();
		pickCity(act, "郑州市");
		// The wait is by adapter identity alone, since the empty result shows a placeholder row
		// rather than AdaPurchaseList.
		idleUntil(() -> list.getListAdapter() != before);
		assertEquals(List.of("抱歉，没有找到相符的纱线信息！"), texts(list.getListAdapter().getView(0, null, list)));
	}

	@Test
	public void detailShowsRequestCollectsAfterLoginAndShares() {
		newUser(2);
		// The extra pair adds a ratio field, which the detail must show both in its text and in
		// the attribute grid.
		String wtb = postApproved("1502", "1032", "ratio", "60/40");
		String mobile = registerUser(1);
		// Logged out, so the collect tap must go through the login screen first.
		F.toLoginOut(app());
		ActPurchaseDetail act = launch(ActPurchaseDetail.class, new Intent(app(), ActPurchaseDetail.class).putExtra("WtbID", wtb));
		idleUntil(() -> act.findViewById(R.id.rl_buy_detail).getVisibility() == View.VISIBLE);
		assertEquals("采购CVC纱", text(act, R.id.tv_custom_title_name));
		assertEquals("涤棉混纺-CVC纱 环锭纺 32S", text(act, R.id.item_pur_name));
		assertEquals("正在报价", text(act, R.id.tv_sell_level));
		assertEquals("配比：60/40", text(act, R.id.tv_buy_proto_two));
		AdapterView<?> grid = act.findViewById(R.id.mgv_mine_attr);
		// Grid row 1 is built afresh; it shows the name and value as two texts.
		assertEquals(List.of("配比", "60/40"), texts(grid.getAdapter().getView(1, null, grid)));

		// collect while logged out: the login screen comes first, then the collect goes through
		View collect = act.findViewById(R.id.btn_custom_title_right_left);
		collect.performClick();
		ActLogin login = follow(act, ActLogin.class);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
		login.findViewById(R.id.btn_login_in).performClick();
		// After logging in, the pending collect completes without a second tap.
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collect.isSelected());
		// The collect is stored on the user's record under favWtb, which must contain the request
		// id.
		assertTrue(user(mobile).get("favWtb").toString().contains(wtb));
		collect.performClick();
		idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(collect.isSelected());
		assertFalse(user(mobile).get("favWtb").toString().contains(wtb));

		act.findViewById(R.id.btn_custom_title_right).performClick();
		ActUmengShare share = follow(act, ActUmengShare.class);
		assertEquals("我分享了一条采购信息", share.getIntent().getStringExtra("title"));
		assertEquals("CVC纱 环锭纺 32S 求购量15吨", share.getIntent().getStringExtra("text"));
		assertEquals("http://www.yarn-trade.example/wtbdetail_" + wtb + ".html", share.getIntent().getStringExtra("targetUrl"));
		share.findViewById(R.id.tv_share_wx).performClick();
		share.findViewById(R.id.tv_share_wx_circle).performClick();
		share.findViewById(R.id.tv_share_qq).performClick();
		// One success toast must have been shown for each share button tapped.
		for (String platform : new String[] { "WEIXIN", "WEIXIN_CIRCLE", "QQ" }) {
			assertTrue(ShadowToast.showedToast(platform + " 分享成功啦"));
		}
		// 300 ms on the looper lets the share screen finish itself.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(share.isFinishing());
	}

	@Test
	public void publishEditAndListRequest() {
		newUser(2);
		ActHomePage home = launch(ActHomePage.class, null);
		home.findViewById(R.id.rl_fabu_buy_bill).performClick();
		ActBuyProduct buy = follow(home, ActBuyProduct.class);
		int before = Backend.store().records("wtb").size();
		buy.findViewById(R.id.btn_buy_submit).performClick();
		// Empty content is rejected by the screen with a toast.
		assertEquals("采购描述不能为空", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the content unique, so request(content) finds exactly this
		// record.
		String content = "求购40S紧密纺 " + System.nanoTime();
		((EditText) buy.findViewById(R.id.et_buy_content)).setText(content);
		buy.findViewById(R.id.btn_buy_submit).performClick();
		idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, Backend.store().records("wtb").size());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(F.getToastShowDialogMsg("提交成功")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_msg_submit).performClick();
		// Confirming the dialog ends the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		assertTrue(buy.isFinishing());
		String id = request(content).get("id").toString();

		// the user's own requests, 待审核; editing posts updateWtb
		ActMineGoodsWtb mine = launch(ActMineGoodsWtb.class, null);
		ListView rows = mine.findViewById(R.id.page_list);
		// row matches a TextView's whole text, so the content must fill one view exactly.
		idleUntil(() -> row(rows, content) != null);
		row(rows, content).findViewById(R.id.tv_item_edit_goods).performClick();
		ActBuyProduct edit = follow(mine, ActBuyProduct.class);
		assertEquals(content, text(edit, R.id.et_buy_content));
		String edited = content + "，常州交货";
		((EditText) edit.findViewById(R.id.et_buy_content)).setText(edited);
		edit.findViewById(R.id.btn_buy_submit).performClick();
		idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_msg_submit).performClick();
		// The adapter is captured before the hand-back, whose reload then replaces it.
		ListAdapter old = ((PageListView) rows).getListAdapter();
		handBack(edit, mine);
		idleUntil(() -> ((PageListView) rows).getListAdapter() != old && row(rows, edited) != null);
		assertEquals(edited, request(edited).get("content"));

		// once the staff has passed it, it is in the purchase list
		Backend.store().staff("wtb", id, Map.of("status", 1, "industry_id", "1103", "branch", "40S", "craft", "紧密纺", "weight", "10吨", "area_id", "1144"));
		PageListView list = launch(ActPurchaseList.class, null).findViewById(R.id.page_list);
		assertEquals(id, ids(rowsAfter(list, null)).get(0));
	}

	@Test
	public void offerShowsForSellerAndBuyer() {
		String buyer = registerUser(2);
		loginAs(buyer, "123456");
		String wtb = postApproved("1501", "1031");
		String seller = newUser(1);
		ActPurchaseList list = launch(ActPurchaseList.class, null);
		PageListView rows = list.findViewById(R.id.page_list);
		assertEquals(wtb, ids(rowsAfter(rows, null)).get(0));
		rows.getListAdapter().getView(0, null, rows).findViewById(R.id.btn_pur_offer_price).performClick();
		ActPurchaseDetail detail = follow(list, ActPurchaseDetail.class);
		idleUntil(() -> detail.findViewById(R.id.rl_buy_detail).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_buy_submit).performClick();
		ActConfirmOffer offer = follow(detail, ActConfirmOffer.class);
		offer.findViewById(R.id.btn_buy_need_offer).performClick();
		// An empty price stops at a toast.
		assertEquals("报价金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) offer.findViewById(R.id.et_buy_price)).setText("17800");
		((EditText) offer.findViewById(R.id.et_buy_need)).setText("现货，三天到厂");
		offer.findViewById(R.id.btn_buy_need_offer).performClick();
		idleUntil(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(offer.isFinishing());
		handBack(offer, detail);
		// The success dialog is shown on the detail screen once it receives the offer screen's
		// result.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(F.getToastShowDialogMsg("报价成功")));

		// the seller's offers (待审核)
		ActMineGoodsPrice prices = launch(ActMineGoodsPrice.class, null);
		ListView priceRows = prices.findViewById(R.id.page_list);
		idleUntil(() -> row(priceRows, "17800") != null);

		// the buyer's request detail lists the offering company
		loginAs(buyer, "123456");
		ActMineGoodsWtb mine = launch(ActMineGoodsWtb.class, null);
		PageListView mineRows = mine.findViewById(R.id.page_list);
		idleUntil(() -> mineRows.getListAdapter() != null); // the first tab's list, whose reply would else land over the next tab's
		mine.findViewById(R.id.rb_mine_1_status).performClick();
		// The spacing is part of the row's text, since withText compares whole strings.
		idleUntil(() -> row(mineRows, "求购量   15吨") != null);
		row(mineRows, "求购量   15吨").findViewById(R.id.ll_item_sell_goods).performClick();
		ActMineGoodsWtbDetail mineDetail = follow(mine, ActMineGoodsWtbDetail.class);
		// newUser's return serves as a key for user, which accepts an id or a mobile.
		String company = user(seller).get("company_name").toString();
		idleUntil(() -> withText(mineDetail.getWindow().getDecorView(), company) != null);
		List<String> shown = texts(mineDetail.getWindow().getDecorView());
		assertTrue(shown.contains("17800元") && shown.contains("现货，三天到厂"));
	}

	// ---- helpers ----

	private static Context app() {
		// The Robolectric application, used as the Context for intents and logout.
		return RuntimeEnvironment.getApplication();
	}

	/** Posts a request on ActBuyProduct as the logged-in user; the platform's staff then passes it with these fields. */
	private static String postApproved(String industryID, String areaID, String... more) {
		// The nanoTime suffix makes the content unique, so request can find the record just made.
		String content = "求购 " + industryID + " " + System.nanoTime();
		ActBuyProduct buy = launch(ActBuyProduct.class, null);
		((EditText) buy.findViewById(R.id.et_buy_content)).setText(content);
		// The toast count is taken before the tap, so the wait ends at the first new toast even if
		// its text matches an earlier one.
		int toasts = ShadowToast.shownToastCount();
		buy.findViewById(R.id.btn_buy_submit).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		String id = request(content).get("id").toString();
		// Map.of is immutable, so it is copied into a HashMap that the extra pairs can be put
		// into.
		Map<String, Object> set = new HashMap<>(Map.of("status", 1, "industry_id", industryID, "branch", "32S", "craft", "环锭纺", "weight", "15吨", "area_id", areaID));
		// more holds name/value pairs, e.g. ("ratio", "60/40") sets ratio to 60/40; an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < more.length; i += 2) {
			set.put(more[i], more[i + 1]);
		}
		Backend.store().staff("wtb", id, set);
		return id;
	}

	/** Picks a city for the arrival-place filter through the pop and ActCitySelect. */
	private static void pickCity(ActPurchaseList act, String city) {
		act.findViewById(R.id.tv_filter_address).performClick();
		// The address tap opens the popup; its custom entry starts ActCitySelect.
		popup().findViewById(R.id.ll_pop_addr_custom).performClick();
		ActCitySelect cities = follow(act, ActCitySelect.class);
		// The city list may fill only after a reply, so this waits for the exact city text before
		// tapping it.
		idleUntil(() -> withText(cities.getWindow().getDecorView(), city) != null);
		withText(cities.getWindow().getDecorView(), city).performClick();
		handBack(cities, act);
	}

	private static Map<String, Object> request(String content) {
		// The first wtb record whose content equals the text; throws NoSuchElementException when
		// none matches.
		return Backend.store().records("wtb").stream().filter(w -> content.equals(w.get("content"))).findFirst().orElseThrow();
	}

	/** A user record by user id or mobile. */
	private static Map<String, Object> user(String key) {
		// Matches on either id or mobile, so it takes what registerUser or newUser returns; throws
		// when there is no match.
		return Backend.store().records("users").stream().filter(u -> key.equals(u.get("id")) || key.equals(u.get("mobile"))).findFirst().orElseThrow();
	}

	/** How many requests the public list can show (passed, in trade or done). */
	private static long published() {
		// String.valueOf lets a status stored as 1 or as "1" both count; statuses 1 to 4 are the
		// ones counted.
		return Backend.store().records("wtb").stream().filter(w -> List.of("1", "2", "3", "4").contains(String.valueOf(w.get("status")))).count();
	}

	/** Waits for the list to get rows other than the adapter it had, and returns them. */
	private static List<JsonFetchWtbList.Data> rowsAfter(PageListView list, ListAdapter old) {
		// The adapter must differ from old and be an AdaPurchaseList; with old null, the first
		// such adapter is enough, and a placeholder adapter never ends the wait.
		idleUntil(() -> list.getListAdapter() != old && list.getListAdapter() instanceof AdaPurchaseList);
		return rows(list);
	}

	private static List<JsonFetchWtbList.Data> rows(PageListView list) {
		// Copied, so later page loads cannot change a list the test holds.
		return new ArrayList<>(((AdaPurchaseList) list.getListAdapter()).getList());
	}

	private static List<String> ids(List<JsonFetchWtbList.Data> rows) {
		List<String> ids = new ArrayList<>();
		rows.forEach(d -> ids.add(d.id));
		return ids;
	}

	/** The row (built by the list's own adapter) showing the text, or null. */
	private static View row(ListView list, String text) {
		// A PageListView's adapter is read through getListAdapter; any other ListView through
		// getAdapter.
		ListAdapter a = list instanceof PageListView ? ((PageListView) list).getListAdapter() : list.getAdapter();
		// Rows are built afresh with a null convertView; returns null when there is no adapter or
		// no match, so it serves as a polling condition.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (withText(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	private static View withText(View root, String text) {
		// Exact whole-text equality, searched depth first; the first match in child order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(Activity act, int id) {
		// Unlike the helper of the same name in MineTradingTest, this casts the view to TextView
		// and reads only its own text.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static View popup() {
		// The latest popup window the application has shown, so the filter tap must come right
		// before it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Hands the result the finished activity set back to the one that started it. */
	private static void handBack(Activity finished, Activity caller) {
		// The finished screen's own start intent is used as the request, so the caller's
		// onActivityResult sees its result.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idleUntil(() -> true);
	}

	/** Drags the pull-to-refresh view down past its hint and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// All events share downTime t; y goes 100 → 150 → 450, a 350 px drag, then the release at
		// 450.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 450, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 450, 0));
	}
}
