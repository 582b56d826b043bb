/*
 * Drives the search screen from both of its entry points through keyword search, paging, switching
 * between supply and purchase, empty placeholders, hot keywords, history and the filter tabs. Most
 * steps share one rule, kept by search, switchType and await: after an action, wait until the
 * result list holds a different adapter than before. This keeps assertions from reading the page
 * that was shown before the reply arrived. Tests that change goods records in the backend store
 * set them back at the end, so later tests counting goods see the seeded data.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mdx.mobile.widget.PageListView;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.act.buy.ActPurchaseList;
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsDetail;
import com.valriro.zhaoshawang.act.sell.ActPublishChoiceCategory;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessageForSearch;
import com.valriro.zhaoshawang.adapter.AdaFetchGoodsList;
import com.valriro.zhaoshawang.adapter.AdaPurchaseList;
import com.valriro.zhaoshawang.adapter.AdaSearchTopKeywords;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActSearchMainPage, opened from home (supply) and from the purchase list (isCaigou). */
public class SearchTest extends AppTestBase {

	@Test
	public void supplySearchFromHomeShowsTenAPageAndOpensDetail() throws Exception {
		String me = newUser(1);
		// Eleven goods is one more than a page of ten, so the second page holds exactly one row.
		// The price differs by i, making each record distinct.
		for (int i = 0; i < 11; i++) {
			post("addGoods", "industry_id=1101&price=" + (20000 + i) + "&weight=5&warehouse=1144&remark=翻页样纱");
		}
		List<String> mine = new ArrayList<>();
		for (Map<String, Object> g : Backend.store().records("goods")) {
			if (me.equals(String.valueOf(g.get("member_id")))) {
				mine.add(String.valueOf(g.get("id")));
				// The status is set to 1 directly in the store. The loop at the end sets it back
				// to 0, so tests that count goods with status 1 see only the seeded ones.
				Backend.store().staff("goods", mine.get(mine.size() - 1), Map.of("status", 1));
			}
		}
		ActHomePage home = launch(ActHomePage.class, null);
		home.findViewById(R.id.tv_home_search).performClick();
		ActSearchMainPage s = follow(home, ActSearchMainPage.class);
		assertEquals("供货", text(s, R.id.tv_search_type));
		PageListView list = search(s, "翻页样纱");
		assertTrue(list.getListAdapter() instanceof AdaFetchGoodsList);
		assertEquals(10, list.getListAdapter().getCount());
		// Each pass scrolls by a full list height and checks again, so the list keeps reaching its
		// end until the next page has been appended.
		idleUntil(() -> {
			list.scrollListBy(list.getHeight()); // the user scrolls down to the end
			return list.getListAdapter().getCount() == 11;
		});
		// The first row is expected to be this user's last goods in store order.
		row(list, 0).findViewById(R.id.ll_item_sell_goods).performClick();
		Intent detail = shadowOf(s).peekNextStartedActivity();
		assertEquals(mine.get(mine.size() - 1), detail.getStringExtra("goodsID"));
		follow(s, ActFetchGoodsDetail.class);
		for (String id : mine) {
			Backend.store().staff("goods", id, Map.of("status", 0));
		}
	}

	@Test
	public void purchaseSearchFromPurchaseListFollowsTypeSwitchAndShowsEmptyPlaceholders() {
		ActPurchaseList buy = launch(ActPurchaseList.class, null);
		// The title's right button on the purchase list opens the search screen already set to 采购.
		buy.findViewById(R.id.btn_custom_title_right).performClick();
		ActSearchMainPage s = follow(buy, ActSearchMainPage.class);
		assertEquals("采购", text(s, R.id.tv_search_type));
		PageListView list = search(s, "32S");
		AdaPurchaseList wtbs = (AdaPurchaseList) list.getListAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < wtbs.getCount(); i++) {
			ids.add(wtbs.get(i).id);
			assertEquals("32S", wtbs.get(i).branch);
		}
		assertFalse(ids.isEmpty());
		row(list, 0).findViewById(R.id.rl_item_puchase).performClick();
		assertEquals(ids.get(0), shadowOf(s).peekNextStartedActivity().getStringExtra("WtbID"));
		follow(s, ActPurchaseDetail.class);

		// Switching the type reruns the current keyword, so the same list now holds a supply
		// adapter.
		switchType(s, R.id.tv_search_pop_fetch);
		AdaFetchGoodsList goods = (AdaFetchGoodsList) list.getListAdapter();
		assertEquals("供货", text(s, R.id.tv_search_type));
		assertTrue(goods.getCount() >= 3);
		for (int i = 0; i < goods.getCount(); i++) {
			assertEquals("32S", goods.get(i).branch);
		}

		// The empty placeholder depends on the type. Supply shows AdaEmptyMessageForSearch, while
		// purchase shows AdaEmptyMessage; the exact class is compared for purchase, so the supply
		// placeholder would not pass there.
		search(s, "无此纱线");
		assertTrue(list.getListAdapter() instanceof AdaEmptyMessageForSearch);
		assertTrue(texts(row(list, 0)).contains("抱歉，没有找到相符的货源信息！"));
		switchType(s, R.id.tv_search_pop_buy);
		assertEquals(AdaEmptyMessage.class, list.getListAdapter().getClass());
		assertTrue(texts(row(list, 0)).contains("抱歉，没有找到相符的纱线信息！"));
	}

	/** The harmless mistake: an empty keyword searches nothing (button, IME action, type switch); emptying it returns to the keywords. */
	@Test
	public void emptyKeywordSearchesNothing() {
		ActSearchMainPage s = launch(ActSearchMainPage.class, null);
		PageListView list = s.findViewById(R.id.page_list);
		// The button, the IME search action and the type switch are each tried with an empty
		// keyword. None of them may set an adapter or leave keyword mode.
		s.findViewById(R.id.btn_search).performClick();
		EditText et = s.findViewById(R.id.et_search);
		et.requestFocus();
		// The screen sees the field as focused, as it would while the user types.
		shadowOf(s).setCurrentFocus(et); // the user is typing in it
		et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		s.findViewById(R.id.tv_search_type).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_search_pop_buy).performClick();
		idleUntil(() -> true);
		assertEquals("采购", text(s, R.id.tv_search_type));
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_mode_keywords).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ll_search_mode_listview).getVisibility());
		// The adapter is still null, which proves no search ran, not even one that returned
		// nothing.
		assertEquals(null, list.getListAdapter());

		search(s, "32S");
		// Emptying the keyword after a real search switches the screen back to keyword mode.
		et.setText("");
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_mode_keywords).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ll_search_mode_listview).getVisibility());
	}

	@Test
	public void hotKeywordsAreRankedBySearchesAndSearchWhenTapped() {
		ActSearchMainPage s = launch(ActSearchMainPage.class, null);
		assertTrue(chips(s).contains("精梳棉纱"));
		chip(s, "涤纶DTY").performClick();
		PageListView list = s.findViewById(R.id.page_list);
		// Tapping a chip starts its search without await, so the test waits for the first adapter
		// here.
		idleUntil(() -> list.getListAdapter() != null);
		assertEquals("涤纶DTY", text(s, R.id.et_search));
		AdaFetchGoodsList goods = (AdaFetchGoodsList) list.getListAdapter();
		for (int i = 0; i < goods.getCount(); i++) {
			assertEquals("1211", goods.get(i).industry_id);
		}
		// the backend named the category: label and the 化纤 attribute tabs follow
		assertEquals("涤纶DTY", text(s, R.id.tv_filter_category));
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_buy_filter_child).getVisibility());
		assertEquals("色泽度", text(s, R.id.tv_filter_child_four));

		// The word is searched four times. After two searches it must still rank below 常州, and
		// after four above it. This places 常州's search count between those two numbers.
		String word = "排名样纱";
		for (int i = 0; i < 4; i++) {
			search(s, word);
			if (i == 1) {
				List<String> hot = chips(reopen());
				assertTrue(hot.toString(), hot.indexOf(word) > hot.indexOf("常州"));
			}
		}
		List<String> hot = chips(reopen());
		// The check on indexOf(word) >= 0 is needed because a missing word gives -1, which would
		// also sort before 常州.
		assertTrue(hot.toString(), hot.indexOf(word) >= 0 && hot.indexOf(word) < hot.indexOf("常州"));
	}

	@Test
	public void historyNeedsLoginComesBackAndIsClearedAfterConfirm() {
		ActSearchMainPage guest = launch(ActSearchMainPage.class, null);
		ListView history = guest.findViewById(R.id.listview_search_history);
		idleUntil(() -> history.getAdapter() != null);
		// A guest's history list holds a single login hint as its only item.
		assertEquals("查看历史搜索记录，需登录", history.getAdapter().getItem(0));

		String me = newUser(2);
		ActSearchMainPage s = reopen();
		ListView list = s.findViewById(R.id.listview_search_history);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals("暂无搜索历史", list.getAdapter().getItem(0));
		search(s, "紧密纺");
		search(s, "40S");
		((EditText) s.findViewById(R.id.et_search)).setText("");
		idleUntil(() -> list.getAdapter().getCount() == 2);
		// The latest search comes first: 40S was searched after 紧密纺.
		assertEquals(List.of("40S"), texts(row(list, 0)));
		assertEquals(List.of("紧密纺"), texts(row(list, 1)));
		View clear = s.findViewById(R.id.tv_search_clear_all);
		assertEquals(View.VISIBLE, clear.getVisibility());

		clear.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定清空搜索记录？\n"));
		confirm.findViewById(R.id.dia_sure).performClick();
		// Clearing waits for the confirmation toast, then checks the list placeholder and the
		// stored history.
		idleUntil(() -> "搜索记录已清空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无搜索历史", list.getAdapter().getItem(0));
		// The clear button becomes INVISIBLE, not GONE, once there is nothing to clear.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		for (Map<String, Object> u : Backend.store().records("users")) {
			if (me.equals(String.valueOf(u.get("id")))) {
				assertEquals("[]", String.valueOf(u.get("history")));
			}
		}
	}

	@Test
	public void resultsNarrowBySortAddressCategoryAndAttribute() {
		// The value is placed in F before launch, so the 只看本市 option filters by it.
		F.mCityID = "114"; // located in 常州
		ActSearchMainPage s = launch(ActSearchMainPage.class, null);
		PageListView list = search(s, "纱");
		s.findViewById(R.id.tv_filter_sort).performClick();
		ListView sorts = latestPopup().getContentView().findViewById(R.id.lv_pop_listview);
		// The fourth row of the sort popup is price from high to low. With it, 3008 must be the
		// first seeded goods.
		await(list, () -> row(sorts, 3).findViewById(R.id.ll_item_name_all).performClick());
		assertEquals("价格从高到低", text(s, R.id.tv_filter_sort));
		assertEquals(List.of("3008"), ids(list).subList(0, 1));

		s.findViewById(R.id.tv_filter_address).performClick();
		await(list, () -> latestPopup().getContentView().findViewById(R.id.ll_pop_addr_city).performClick());
		assertEquals("只看本市", text(s, R.id.tv_filter_address));
		// The address filter keeps the earlier sort, so the local goods appear in descending price
		// order.
		assertEquals(List.of("3005", "3001", "3007", "3002"), ids(list));

		s.findViewById(R.id.tv_filter_category).performClick();
		Intent pick = shadowOf(s).peekNextStartedActivity();
		assertTrue(pick.getBooleanExtra("hasWhole", false) && pick.getBooleanExtra("fetchResult", false));
		ActPublishChoiceCategory category = follow(s, ActPublishChoiceCategory.class);
		ListView children = category.findViewById(R.id.lv_sell_child);
		idleUntil(() -> children.getAdapter() != null && children.getAdapter().getCount() > 1);
		// Row 0 of the child list is the 全部 header. Picking it closes the picker with the whole
		// category as its result.
		children.getAdapter().getView(0, null, children).performClick(); // the "全部" header of 纯棉
		assertTrue(category.isFinishing());
		// The test keeps the picker's result intent and hands it back to the search screen as the
		// reply to the pick request, waiting for the new page.
		await(list, () -> shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(category).getResultIntent()));
		assertEquals("纯棉", text(s, R.id.tv_filter_category));
		assertEquals(List.of("3005", "3001", "3002"), ids(list));
		assertEquals("工艺", text(s, R.id.tv_filter_child_one));
		assertEquals("支数", text(s, R.id.tv_filter_child_two));

		allReplied(); // the 工艺 options the category asked for
		s.findViewById(R.id.tv_filter_child_one).performClick();
		assertTrue(latestPopup().isShowing());
		GridView grid = latestPopup().getContentView().findViewById(R.id.gv_pop_gview);
		// Choosing an option in the 工艺 grid narrows the three 纯棉 goods to two.
		await(list, () -> cell(grid, "紧密纺").performClick());
		assertEquals("紧密纺", text(s, R.id.tv_filter_child_one));
		assertEquals(List.of("3005", "3001"), ids(list));

		// another category brings its own tabs and its own 工艺 options
		s.findViewById(R.id.tv_filter_category).performClick();
		ActPublishChoiceCategory again = follow(s, ActPublishChoiceCategory.class);
		ListView againChildren = again.findViewById(R.id.lv_sell_child);
		idleUntil(() -> againChildren.getAdapter() != null && againChildren.getAdapter().getCount() > 1);
		((EditText) again.findViewById(R.id.filter_edit)).setText("涤纶DTY");
		ListView found = again.findViewById(R.id.lv_sell_list_search);
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(row(found, 0), 0, 0);
		await(list, () -> shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(again).getResultIntent()));
		assertEquals("规格", text(s, R.id.tv_filter_child_two));
		assertEquals("色泽度", text(s, R.id.tv_filter_child_four));
		allReplied();
		s.findViewById(R.id.tv_filter_child_one).performClick();
		assertTrue(latestPopup().isShowing());
		GridView dty = latestPopup().getContentView().findViewById(R.id.gv_pop_gview);
		// The new category opens a grid of its own, not the 纯棉 one. cell fails with an
		// AssertionError if DTY is absent.
		assertTrue(dty != grid);
		cell(dty, "DTY");
	}

	@Test
	public void aKeywordCellBoundAgainToAnEmptyKeywordShowsAndReportsNothing() {
		List<String> picked = new ArrayList<>();
		AdaSearchTopKeywords keywords = new AdaSearchTopKeywords(RuntimeEnvironment.getApplication(), List.of("纯棉", ""));
		keywords.setSelectCheckBoxListener((position, keyWord) -> picked.add(position + keyWord));
		// The cell built for 纯棉 is passed back as the recycled view for the empty keyword. This
		// tests that rebinding clears both its text and its click reporting.
		View cell = keywords.getView(0, null, null);
		keywords.getView(1, cell, null);
		TextView text = cell.findViewById(R.id.item_tv_search_gridview);
		assertEquals("", text.getText().toString());
		text.performClick();
		assertEquals(List.of(), picked);
	}

	// ---- helpers ----

	private static ActSearchMainPage reopen() {
		// Each call builds a new activity, so hot keywords and history are loaded again from the
		// backend.
		return launch(ActSearchMainPage.class, null);
	}

	/** Types the keyword and taps 搜索; returns the result list once the reply has been shown. */
	private static PageListView search(ActSearchMainPage s, String keyword) {
		PageListView list = s.findViewById(R.id.page_list);
		((EditText) s.findViewById(R.id.et_search)).setText(keyword);
		// The keyword is set before the click because the click reads the field.
		await(list, () -> s.findViewById(R.id.btn_search).performClick());
		return list;
	}

	private static void switchType(ActSearchMainPage s, int choice) {
		PageListView list = s.findViewById(R.id.page_list);
		s.findViewById(R.id.tv_search_type).performClick();
		// Choosing a type reruns the search, so the choice is wrapped in await like a search.
		await(list, () -> latestPopup().getContentView().findViewById(choice).performClick());
	}

	/** Runs the action, then waits until the result list holds a new adapter (a new page 1). */
	private static void await(PageListView list, Runnable action) {
		ListAdapter before = list.getListAdapter();
		action.run();
		// If the action replaces nothing, or puts the same adapter instance back, the condition
		// never holds.
		idleUntil(() -> list.getListAdapter() != null && list.getListAdapter() != before);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View row(ListView list, int i) {
		// A new row view is built by the adapter with no recycled view. Clicks on it reach
		// whatever listeners getView attached, not the row shown on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static View cell(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			// Cells are matched by their full text. A label missing from the grid ends in an
			// AssertionError that names it.
			if (label.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError(label);
	}

	/** The seeded goods listed, in order; goods other tests publish (ids from 10000 on) are left out. */
	private static List<String> ids(PageListView list) {
		List<String> out = new ArrayList<>();
		AdaFetchGoodsList goods = (AdaFetchGoodsList) list.getListAdapter();
		for (int i = 0; i < goods.getCount(); i++) {
			// A seeded id such as 3005 is kept, while an id such as 10012 has five characters and
			// is dropped.
			if (goods.get(i).id.length() == 4) {
				out.add(goods.get(i).id);
			}
		}
		return out;
	}

	private static List<String> chips(ActSearchMainPage s) {
		// The hot keywords load after launch, so the helper waits until the flow layout has at
		// least one chip.
		idleUntil(() -> ((android.view.ViewGroup) s.findViewById(R.id.flow_layout)).getChildCount() > 0);
		return texts(s.findViewById(R.id.flow_layout));
	}

	private static View chip(ActSearchMainPage s, String key) {
		android.view.ViewGroup flow = s.findViewById(R.id.flow_layout);
		// Unlike chips, this does not wait, so callers use it only after chips has returned.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (key.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				return flow.getChildAt(i);
			}
		}
		throw new AssertionError(key);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
