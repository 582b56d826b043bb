/*
 * Drives the "my trading" screens end to end: each test logs in or creates a user, seeds goods,
 * requests or orders through backend posts and staff updates on Backend.store(), then opens
 * screens from the mine dashboard and follows the activities they start. The helpers read text out
 * of view trees, poll until a reply's values appear, find list rows by the text they render,
 * switch status tabs by watching the list adapter change, and answer dialogs and the album picker.
 * Because the test and the backend share one store, tests check both what the screens show and
 * which records changed. A tab is tapped only after the previous page's adapter is set, so a late
 * reply for the old tab cannot be mistaken for the new tab's page.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mdx.mobile.widget.PageListView;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.mine.ActImageBrowser;
import com.valriro.zhaoshawang.act.mine.ActMainMine;
import com.valriro.zhaoshawang.act.mine.ActMineDashboard;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAccepted;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAcceptedDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsDelegate;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManager;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManagerDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsPrice;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsPriceDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtb;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetailBendi;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetailNew;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbPriceHistory;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbUpdateDelegate;
import com.valriro.zhaoshawang.act.mine.ActPhotoCaptureUpate;
import com.valriro.zhaoshawang.http.SingleRequestQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My trading — dashboards, my goods, offers, purchase requests, orders and trade certificates. */
public class MineTradingTest extends AppTestBase {

	// ---- setup through the app and the backend ----

	private static void login(String mobile) {
		// Every login in this file uses the same password, so callers pass only the mobile.
		loginAs(mobile, "123456");
	}

	/**
	 * Scans the users table linearly and returns the first record's company_name whose id equals
	 * userID, or null when none matches; every record must carry an id, since equals is called on
	 * it.
	 */
	private static String company(String userID) {
		for (Map<String, Object> u : Backend.store().records("users")) {
			if (u.get("id").equals(userID)) {
				return (String) u.get("company_name");
			}
		}
		return null;
	}

	/** Posts goods of 精梳棉纱 as the publish screens do (GoodsTest), then the staff approves them; returns their id. */
	private static String publishApprovedGoods(String branch) throws IOException {
		// %25 is the URL-encoded percent sign, so the ingredient field arrives as 100%棉.
		post("addGoods", "industry_id=1101&branch=" + branch + "&craft=紧密纺&ingredient=100%25棉&price=24000&weight=30&warehouse=1144");
		List<Map<String, Object>> mine = Backend.store().records("goods");
		// Keeps only goods whose member_id equals F.mUserID; the last of them is taken as the one
		// just posted, which holds only if records lists them in the order they were added.
		mine.removeIf(g -> !g.get("member_id").equals(F.mUserID));
		// If the post created no record for this user, the list is empty and get(-1) throws here.
		String id = (String) mine.get(mine.size() - 1).get("id");
		Backend.store().staff("goods", id, Map.of("status", 1));
		return id;
	}

	// ---- following the screens ----

	private static void click(Activity act, int id) {
		// performClick runs the listener at once; the idleUntil with a condition that always holds
		// follows every action in this file whose effects are posted to the looper rather than run
		// inline.
		act.findViewById(id).performClick();
		idleUntil(() -> true);
	}

	private static String text(Activity act, int id) {
		// Joins every text under the view with spaces; a single TextView holding a label and a
		// value keeps its own newline, e.g. the dashboard weight view reads "成交量(吨)\n20".
		return String.join(" ", texts(act.findViewById(id)));
	}

	private static String screen(Activity act) {
		// Covers only the activity's own window; dialogs and popups have windows of their own and
		// are not included.
		return String.join(" ", texts(act.getWindow().getDecorView()));
	}

	/** Waits until the screen shows the text (a network reply has arrived). */
	private static void await(Activity act, String text) {
		// Placeholder text is replaced only when the reply is bound, so seeing a known value (a
		// total, a company name) is the signal that the data has arrived.
		idleUntil(() -> screen(act).contains(text));
	}

	/** The row of the screen's list that shows the text, once the page has arrived; scrolled into view. */
	private static View row(Activity act, String text) {
		ListView l = act.findViewById(R.id.page_list);
		// A one-element array, because the polling lambda cannot assign a local variable.
		int[] at = { -1 };
		idleUntil(() -> {
			// Each row is built afresh with getView(i, null, l), so rows that are not laid out are
			// searched too; the loop ends at the first match, and a row without the text resets
			// at[0] to -1.
			for (int i = 0; i < l.getCount() && at[0] < 0; i++) {
				at[0] = texts(l.getAdapter().getView(i, null, l)).toString().contains(text) ? i : -1;
			}
			return at[0] >= 0;
		});
		// The detached row used in the search has no place on screen, so the list is scrolled to
		// the match and the real child is returned; clicks on it then reach the listeners the list
		// bound.
		l.setSelection(at[0]);
		// Child indexes count from the first visible row: with a match at 12 and row 10 first
		// visible, the child wanted is index 2.
		idleUntil(() -> l.getChildCount() > at[0] - l.getFirstVisiblePosition());
		return l.getChildAt(at[0] - l.getFirstVisiblePosition());
	}

	/** The texts of every row of the screen's list, laid out or not. */
	private static String rows(Activity act) {
		ListView l = act.findViewById(R.id.page_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			out.addAll(texts(l.getAdapter().getView(i, null, l)));
		}
		// Returns List.toString, e.g. "[a, b]"; callers use contains on it, so a match is a
		// substring of any row's text.
		return out.toString();
	}

	/** Waits until the backend's reply to the screen's call of the service is on its way to the screen, without handing it over. */
	private static void replyOnItsWay(String service) {
		// The loop ends only once a request whose URL contains the service has had its response
		// marked delivered and the main looper has work pending; the looper is never idled here,
		// so that reply stays queued and is not handed to the screen.
		boolean[] back = { false };
		long end = System.currentTimeMillis() + 15000;
		while (!back[0] || shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// cancelAll with a predicate that always returns false cancels nothing; it is used
			// only to visit every request the queue holds.
			SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> {
				back[0] |= r.getUrl().contains(service) && r.hasHadResponseDelivered();
				return false;
			});
			// Gives up after 15 seconds through the assertion above; onSpinWait only hints to the
			// CPU between polls.
			Thread.onSpinWait();
		}
	}

	/** Taps a status tab once the list shows its page, and waits until the tab's first page has replaced it. */
	private static void tab(Activity act, int id) {
		PageListView l = act.findViewById(R.id.page_list);
		// Tapping before the first page's adapter is set would let that page's late reply be taken
		// for the new tab's page.
		idleUntil(() -> l.getListAdapter() != null);
		ListAdapter before = l.getListAdapter();
		click(act, id);
		// The comparison is by identity: the wait ends once getListAdapter returns a different
		// object from the one held before the tap.
		idleUntil(() -> l.getListAdapter() != before);
	}

	/** Taps the button of the dialog on show, once the app has shown it. */
	private static void clickInDialog(int id) {
		// The dialog may be built only after a reply, so this waits until the latest dialog is
		// showing and has the button before clicking it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		idleUntil(() -> true);
	}

	private static String toast() {
		// Only the latest toast is visible here, so waits compare it for equality rather than
		// searching earlier ones.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens ActMainMine, then the supply or purchase dashboard from it. */
	private static ActMineDashboard dashboard(int link) {
		// link is the dashboard entry on ActMainMine: tv_mine_dash_trade opens the supply
		// dashboard, tv_mine_dash_wtb the purchase one.
		ActMainMine main = launch(ActMainMine.class, null);
		click(main, link);
		return follow(main, ActMineDashboard.class);
	}

	private static File picture() throws IOException {
		// The nanoTime suffix gives each call its own file in the cache dir; an 8×8 RGB image is
		// written as a real JPEG so it can be decoded and uploaded.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deal-" + System.nanoTime() + ".jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** On the photo screen the caller opened for result: picks a picture from the album, waits for the upload and hands the result back. */
	private static Intent uploadFromAlbum(Activity caller) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The caller must already have started the photo screen for result; this call consumes
		// that entry, so the next call sees the following one.
		Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
		ActPhotoCaptureUpate photo = launch(ActPhotoCaptureUpate.class, open);
		click(photo, R.id.tv_phote_album);
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		// The album button must ask for ACTION_GET_CONTENT; any other intent fails the test before
		// a result is sent.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Answers the gallery request with a file URI of a fresh JPEG.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// The photo screen finishes itself once the upload has returned, so finishing marks the
		// end of the upload.
		idleUntil(photo::isFinishing);
		Intent result = shadowOf(photo).getResultIntent();
		// Sent back under the intent the caller started, with the photo screen's own code and
		// data, so the caller's onActivityResult sees the request it made.
		shadowOf(caller).receiveResult(open, shadowOf(photo).getResultCode(), result);
		idleUntil(() -> true);
		// Returned so that tests can read the extras the upload produced, such as url, id or
		// photoPID.
		return result;
	}

	private static List<Map<String, Object>> docs(String field, String id) {
		// Filters the doc table on equality of one field; every doc record must have that field,
		// since equals is called on its value.
		List<Map<String, Object>> l = Backend.store().records("doc");
		l.removeIf(d -> !d.get(field).equals(id));
		return l;
	}

	// ---- jobs ----

	@Test
	public void dashboardsShowTotalsAndOpenScreens() {
		// Uses an existing seeded account whose totals are known, so the exact figures can be
		// asserted.
		login("13800000001");
		ActMineDashboard supply = dashboard(R.id.tv_mine_dash_trade);
		// The total appears only once the dashboard's reply has been bound, so waiting for it
		// orders the assertions that follow after the data.
		await(supply, "410000");
		assertEquals("我的供货", text(supply, R.id.tv_custom_title_name));
		assertEquals("成交量(吨)\n20 成交单数(笔)\n1", text(supply, R.id.tv_mine_dash_weight) + " " + text(supply, R.id.tv_mine_dash_orders));
		// Each tile click is followed at once, so each follow sees the activity that this tile
		// started and not one from an earlier tile.
		click(supply, R.id.ll_mine_dash_goods_manager_price);
		follow(supply, ActMineGoodsManager.class);
		click(supply, R.id.ll_mine_dash_goods_mine_price);
		follow(supply, ActMineGoodsPrice.class);
		click(supply, R.id.ll_mine_dash_goods_beg);
		follow(supply, ActMineGoodsAccepted.class);

		// A second login switches the user; the purchase dashboard then shows that account's
		// totals.
		login("13800000002");
		ActMineDashboard buy = dashboard(R.id.tv_mine_dash_wtb);
		await(buy, "1400000");
		assertEquals("成交量(吨)\n70 成交单数(笔)\n2", text(buy, R.id.tv_mine_dash_weight) + " " + text(buy, R.id.tv_mine_dash_orders));
		click(buy, R.id.ll_mine_dash_wtb_order);
		follow(buy, ActMineGoodsDelegate.class);
		click(buy, R.id.ll_mine_dash_wtb_manager);
		follow(buy, ActMineGoodsWtb.class);
	}

	/**
	 * Two approved goods are published by a fresh user, then selection mode is used to update both
	 * at once and to take down one; the store must show the taken-down status only for the one
	 * selected.
	 */
	@Test
	public void myGoodsBatchActionsAndTakenDownDetail() throws IOException {
		newUser(1);
		String first = publishApprovedGoods("32S"), second = publishApprovedGoods("40S");
		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_trade);
		click(dash, R.id.ll_mine_dash_goods_manager_price);
		ActMineGoodsManager goods = follow(dash, ActMineGoodsManager.class);
		// A new user's first tab is empty, so the list shows its placeholder row; waiting for it
		// also ensures the first page has arrived before the tab switch.
		row(goods, "暂无相关信息！");
		tab(goods, R.id.rb_mine_1_status);
		row(goods, "40S");
		row(goods, "32S");
		// The title's right button turns on selection mode and shows the bottom bar.
		click(goods, R.id.btn_custom_title_right);
		View bar = goods.findViewById(R.id.ll_mine_select);
		assertEquals(View.VISIBLE, bar.getVisibility());
		click(goods, R.id.btn_mine_submit_down);
		// With nothing selected, take-down stops at a toast and sends no request.
		assertEquals("请选择相关数据!", toast());

		// The bar's own checkbox selects every row, which the per-row checkboxes must then
		// reflect.
		bar.findViewById(R.id.ckb_ischeck).performClick();
		assertTrue(((CheckBox) row(goods, "32S").findViewById(R.id.ckb_ischeck)).isChecked());
		assertTrue(((CheckBox) row(goods, "40S").findViewById(R.id.ckb_ischeck)).isChecked());
		PageListView list = goods.findViewById(R.id.page_list);
		// The adapter is captured before the update so that the reload after it can be told apart.
		ListAdapter before = list.getListAdapter();
		click(goods, R.id.btn_mine_submit_update);
		clickInDialog(R.id.dia_sure);
		idleUntil(() -> "更新成功".equals(toast()));
		idleUntil(() -> bar.getVisibility() == View.GONE && list.getListAdapter() != before); // the list reloads

		click(goods, R.id.btn_custom_title_right);
		// This time only the 40S row is selected, by tapping its info area.
		row(goods, "40S").findViewById(R.id.ll_mine_info).performClick();
		ListAdapter shown = list.getListAdapter();
		click(goods, R.id.btn_mine_submit_down);
		clickInDialog(R.id.dia_sure);
		idleUntil(() -> "下架成功".equals(toast()) && list.getListAdapter() != shown); // the list reloads
		for (Map<String, Object> g : Backend.store().records("goods")) {
			if (g.get("id").equals(first) || g.get("id").equals(second)) {
				// Only the goods selected for take-down changed: second ends at 3, while first
				// keeps the 1 set by publishApprovedGoods, so the batch update left the status
				// alone.
				assertEquals(g.get("id").equals(second) ? 3 : 1, ((Number) g.get("status")).intValue());
			}
		}

		// The taken-down goods must show under the third tab, and their detail must offer
		// republishing.
		tab(goods, R.id.rb_mine_3_status);
		row(goods, "40S").findViewById(R.id.ll_mine_info).performClick();
		ActMineGoodsManagerDetail detail = follow(goods, ActMineGoodsManagerDetail.class);
		await(detail, "编辑重新发布");
		assertEquals("已下架", text(detail, R.id.tv_custom_title_name));
	}

	@Test
	public void myOffersByStatus() {
		login("13800000001");
		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_trade);
		click(dash, R.id.ll_mine_dash_goods_mine_price);
		ActMineGoodsPrice offers = follow(dash, ActMineGoodsPrice.class);
		row(offers, "CVC纱");
		tab(offers, R.id.rb_mine_2_status);
		row(offers, "驳回原因 报价高于市场价").findViewById(R.id.ll_mine_info).performClick();
		ActMineGoodsPriceDetail detail = follow(offers, ActMineGoodsPriceDetail.class);
		await(detail, "18900元");
		assertEquals("审核未通过", text(detail, R.id.tv_custom_title_name));
		assertEquals("报价高于市场价", text(detail, R.id.tv_mine_reason));
	}

	/**
	 * Switches tabs while the first tab's reply is already on its way, and checks that the screen
	 * drops that stale page rather than showing it under the new tab.
	 */
	@Test
	public void myOffersOfTheTabLeftDoNotShowUnderTheNewTab() {
		login("13800000001");
		ActMineGoodsPrice offers;
		synchronized (Backend.store()) { // the first tab's page is answered once the screen is up
			offers = launch(ActMineGoodsPrice.class, null);
		}
		// Between the two blocks the backend answers the first tab; this waits until the answer is
		// queued on the main looper but not yet bound.
		replyOnItsWay("fetchMyPrice");
		synchronized (Backend.store()) { // the new tab's page waits in the backend while the first tab's page arrives
			click(offers, R.id.rb_mine_2_status);
			// Idling during the click hands over the old tab's reply; rows with 32S belong to the
			// first tab's page here, so they must not show.
			assertFalse(rows(offers).contains("32S"));
		}
		// Once the lock is released the new tab's page arrives, and the old rows must still be
		// absent.
		row(offers, "报价高于市场价");
		assertFalse(rows(offers).contains("32S"));
	}

	@Test
	public void myPendingPurchaseRequestDetailOpensTheEditThenRefused() {
		// A fresh user posts a request, opens it while it is pending and sees the edit screen
		// prefilled; after a staff refusal the detail shows the reason and no edit button.
		newUser(2);
		ActBuyProduct post = launch(ActBuyProduct.class, null);
		((EditText) post.findViewById(R.id.et_buy_content)).setText("求购32S精梳棉纱5吨");
		click(post, R.id.btn_buy_submit);
		idleUntil(() -> "发布成功".equals(toast()));

		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_wtb);
		click(dash, R.id.ll_mine_dash_wtb_manager);
		ActMineGoodsWtb wtb = follow(dash, ActMineGoodsWtb.class);
		row(wtb, "求购32S精梳棉纱5吨").findViewById(R.id.ll_mine_wtb_content_head).performClick();
		// The row starts the detail screen for result, so the screen is launched from that intent
		// rather than followed.
		Intent open = shadowOf(wtb).getNextStartedActivityForResult().intent;
		ActMineGoodsWtbDetailBendi bendi = launch(ActMineGoodsWtbDetailBendi.class, open);
		assertEquals("等待审核", text(bendi, R.id.tv_custom_title_name));
		click(bendi, R.id.btn_wtb_edit);
		ActBuyProduct buy = launch(ActBuyProduct.class, shadowOf(bendi).getNextStartedActivityForResult().intent);
		assertEquals("求购32S精梳棉纱5吨", ((EditText) buy.findViewById(R.id.et_buy_content)).getText().toString());

		List<Map<String, Object>> mine = Backend.store().records("wtb");
		// Filters by F.mUserID; a fresh user has exactly one request, so get(0) is the one just
		// posted.
		mine.removeIf(w -> !w.get("member_id").equals(F.mUserID));
		Backend.store().staff("wtb", (String) mine.get(0).get("id"), Map.of("status", 5, "reason", "请补充到货地"));
		tab(wtb, R.id.rb_mine_4_status);
		row(wtb, "请补充到货地").findViewById(R.id.ll_item_sell_goods).performClick();
		ActMineGoodsWtbDetailBendi refused = follow(wtb, ActMineGoodsWtbDetailBendi.class);
		assertEquals("交易未通过", text(refused, R.id.tv_custom_title_name));
		// A refused request offers no edit.
		assertEquals(View.GONE, refused.findViewById(R.id.btn_wtb_edit).getVisibility());
		assertEquals("请补充到货地", text(refused, R.id.tv_mine_reason));
	}

	@Test
	public void myPurchaseRequestOffersAndTrading() {
		// A seeded buyer whose requests are already quoting or trading, so the offers and the
		// chosen supplier are known.
		login("13800000002");
		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_wtb);
		click(dash, R.id.ll_mine_dash_wtb_manager);
		ActMineGoodsWtb wtb = follow(dash, ActMineGoodsWtb.class);
		tab(wtb, R.id.rb_mine_1_status);
		row(wtb, "150D").findViewById(R.id.ll_item_sell_goods).performClick();
		ActMineGoodsWtbDetail quoting = follow(wtb, ActMineGoodsWtbDetail.class);
		await(quoting, "常州恒丰纺织有限公司");
		assertEquals("正在报价", text(quoting, R.id.tv_custom_title_name));
		assertTrue(text(quoting, R.id.ll_mine_offerCompany_add).contains("9300元"));

		tab(wtb, R.id.rb_mine_2_status);
		// For a trading request the goods text opens ActMineGoodsWtbDetailNew, not the quoting
		// detail.
		row(wtb, "40S").findViewById(R.id.tv_item_sell_goods).performClick();
		ActMineGoodsWtbDetailNew trading = follow(wtb, ActMineGoodsWtbDetailNew.class);
		await(trading, "等待审核交易凭证");
		assertEquals("正在交易", text(trading, R.id.tv_custom_title_name));
		assertTrue(screen(trading).contains("常州恒丰纺织有限公司 26500元"));
		// History and update are opened from the same trading screen, which stays usable after
		// each follow.
		click(trading, R.id.tv_mine_wtb_history);
		ActMineGoodsWtbPriceHistory history = follow(trading, ActMineGoodsWtbPriceHistory.class);
		await(history, "已被选为最终供货商");
		click(trading, R.id.btn_mine_wtb_update);
		follow(trading, ActMineGoodsWtbUpdateDelegate.class);
	}

	@Test
	public void orderFromGoodsDetailShowsOnBothSides() throws IOException {
		// Two fresh users play supplier and buyer; the value loginAs returns is passed to company
		// as a user id.
		String supplier = registerUser(1), buyer = registerUser(2);
		String supplierCompany = company(loginAs(supplier, "123456"));
		String goodsID = publishApprovedGoods("50S");
		String buyerCompany = company(loginAs(buyer, "123456"));
		// An empty remark is sent, and tradeID is the goods id.
		post("delegateNegotiation", "tradeID=" + goodsID + "&remark="); // as ActConfirmBuy does (GoodsTest)

		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_wtb);
		click(dash, R.id.ll_mine_dash_wtb_order);
		ActMineGoodsDelegate orders = follow(dash, ActMineGoodsDelegate.class);
		row(orders, "50S").findViewById(R.id.ll_mine_info).performClick();
		ActMineGoodsAcceptedDetail mine = follow(orders, ActMineGoodsAcceptedDetail.class);
		await(mine, supplierCompany);
		// Before staff action the buyer's order shows as under review, and the second tab is still
		// empty.
		assertEquals("正在审核", text(mine, R.id.tv_custom_title_name));
		tab(orders, R.id.rb_mine_2_status);
		row(orders, "暂无相关信息！");

		List<Map<String, Object>> d = Backend.store().records("delegate");
		// The last delegate record is taken as the order just created.
		String delegateID = (String) d.get(d.size() - 1).get("id");
		Backend.store().staff("delegate", delegateID, Map.of("status", 1));
		login(supplier);
		dash = dashboard(R.id.tv_mine_dash_trade);
		click(dash, R.id.ll_mine_dash_goods_beg);
		ActMineGoodsAccepted accepted = follow(dash, ActMineGoodsAccepted.class);
		// The supplier finds the accepted order by the buyer's company name, which proves the
		// order is tied to both sides.
		row(accepted, buyerCompany).findViewById(R.id.ll_mine_trader).performClick();
		ActMineGoodsAcceptedDetail theirs = follow(accepted, ActMineGoodsAcceptedDetail.class);
		await(theirs, buyerCompany);
		assertEquals("正在洽谈", text(theirs, R.id.tv_custom_title_name));

		// the staff moves the order into trading; the buyer's message opens it
		Backend.store().staff("delegate", delegateID, Map.of("status", 2));
		login(buyer);
		ActMainMine main = launch(ActMainMine.class, null);
		// The title's right button on ActMainMine opens the message list.
		click(main, R.id.btn_custom_title_right);
		ActMineMsg msg = follow(main, ActMineMsg.class);
		row(msg, "采购订单进入交易").findViewById(R.id.tv_mine_name).performClick();
		ActMineGoodsAcceptedDetail trading = follow(msg, ActMineGoodsAcceptedDetail.class);
		await(trading, supplierCompany);
		assertEquals("正在交易", text(trading, R.id.tv_custom_title_name));
		// Only in trading does the detail show the certificate upload area.
		assertEquals(View.VISIBLE, trading.findViewById(R.id.ll_mine_deal_update).getVisibility());
	}

	@Test
	public void tradeCertificatesOfAnOrder() throws IOException {
		// A seeded order whose certificate grid starts with two children; index 1 holds the add
		// tile.
		login("13800000001");
		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_wtb);
		click(dash, R.id.ll_mine_dash_wtb_order);
		ActMineGoodsDelegate orders = follow(dash, ActMineGoodsDelegate.class);
		tab(orders, R.id.rb_mine_2_status);
		row(orders, "45S").findViewById(R.id.ll_mine_info).performClick();
		ActMineGoodsAcceptedDetail detail = follow(orders, ActMineGoodsAcceptedDetail.class);
		await(detail, "正在交易");
		ViewGroup grid = detail.findViewById(R.id.mgv_mine_cerify_update);
		idleUntil(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.niv_photo_img_add).performClick();
		// The upload runs through the real photo screen; the url it returns is the key for the doc
		// record.
		Intent result = uploadFromAlbum(detail);
		String url = result.getStringExtra("url");
		assertEquals(1, docs("imgURL", url).size());
		// Exactly one doc carries that url, and it is tied to the order's delegate id.
		assertEquals("7006", docs("imgURL", url).get(0).get("delegateID"));
		// The grid grows by one, and the new picture takes index 1 ahead of the add tile.
		idleUntil(() -> grid.getChildCount() == 3);

		grid.getChildAt(1).findViewById(R.id.niv_photo_img).performClick();
		Intent browse = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActImageBrowser.class.getName(), browse.getComponent().getClassName());
		// The browser receives the pictures as a list of urls, here only the new one.
		assertEquals(List.of(url), browse.getStringArrayListExtra("pictures"));

		// The edit toggle enters delete mode and relabels itself; the delete view is looked up
		// once and clicked twice.
		click(detail, R.id.tv_gridview_edit_delete);
		assertEquals("取消", text(detail, R.id.tv_gridview_edit_delete));
		View delete = grid.getChildAt(1).findViewById(R.id.tv_photo_delete);
		delete.performClick();
		clickInDialog(R.id.dia_cancle);
		// Cancelling the confirm dialog leaves all three children and the record untouched.
		assertEquals(3, grid.getChildCount());
		delete.performClick();
		clickInDialog(R.id.dia_sure);
		idleUntil(() -> grid.getChildCount() == 2);
		assertEquals("删除成功", toast());
		assertTrue(docs("imgURL", url).isEmpty());
		// Only the uploaded doc is removed; the delegate's earlier doc remains.
		assertEquals(1, docs("delegateID", "7006").size());
	}

	@Test
	public void tradeCertificatesPerSupplier() throws IOException {
		// The seeded buyer's trading request, whose certificates are kept per supplier offer.
		login("13800000002");
		ActMineDashboard dash = dashboard(R.id.tv_mine_dash_wtb);
		click(dash, R.id.ll_mine_dash_wtb_manager);
		ActMineGoodsWtb wtb = follow(dash, ActMineGoodsWtb.class);
		tab(wtb, R.id.rb_mine_2_status);
		row(wtb, "40S").findViewById(R.id.tv_item_edit_goods).performClick();
		ActMineGoodsWtbUpdateDelegate upload = follow(wtb, ActMineGoodsWtbUpdateDelegate.class);
		await(upload, "常州恒丰纺织有限公司");
		ViewGroup photos = upload.findViewById(R.id.ll_single_mywtb_phone_add);
		// Only the add row is present before any upload.
		assertEquals(1, photos.getChildCount());
		click(upload, R.id.btn_single_mywtb_add);

		Intent result = uploadFromAlbum(upload);
		// The upload is tied to the supplier's offer, and the doc record links both the request
		// and the price ids.
		assertEquals("6003", result.getStringExtra("photoPID"));
		assertEquals(2, photos.getChildCount());
		String id = result.getStringExtra("id");
		assertEquals("4004 6003", docs("id", id).get(0).get("wtbID") + " " + docs("id", id).get(0).get("priceID"));

		photos.getChildAt(0).findViewById(R.id.niv_mine_goodswtb_photo).performClick();
		Intent browse = shadowOf(upload).getNextStartedActivity();
		// The browser gets both pictures and opens at the first, shown as 1/2.
		assertEquals(2, browse.getStringArrayListExtra("pictures").size());
		assertEquals("1/2", text(launch(ActImageBrowser.class, browse), R.id.tv_image_index));

		photos.getChildAt(0).findViewById(R.id.tv_mine_goodswtb_delete).performClick();
		clickInDialog(R.id.dia_sure);
		idleUntil(() -> photos.getChildCount() == 1);
		// Deleting after confirmation removes the row and the doc record with the returned id.
		assertTrue(docs("id", id).isEmpty());
	}
}
