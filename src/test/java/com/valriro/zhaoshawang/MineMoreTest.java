/*
 * Covers the profile centre's collections, feedback, invitations, points and subscriptions under
 * Robolectric against Backend. Each test checks both what the screens show and the user records
 * the backend keeps. A test makes a user with newUser or registerUser, opens screens with launch
 * or by clicking and following the started intent, and idles the main looper with idleUntil until
 * server answers have landed. The helpers read view texts and page through lists. They also hand
 * picker results back with receiveResult, since Robolectric does not deliver them, and find views
 * by their shown text, since many rows are built at run time without ids.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.act.mine.ActMainMine;
import com.valriro.zhaoshawang.act.mine.ActMineCollection;
import com.valriro.zhaoshawang.act.mine.ActMineFeedBack;
import com.valriro.zhaoshawang.act.mine.ActMineInviteBind;
import com.valriro.zhaoshawang.act.mine.ActMineInviteMain;
import com.valriro.zhaoshawang.act.mine.ActMineInviteRecord;
import com.valriro.zhaoshawang.act.mine.ActMineScoreDetailList;
import com.valriro.zhaoshawang.act.mine.ActMineScoreEarn;
import com.valriro.zhaoshawang.act.mine.ActMineScoreGather;
import com.valriro.zhaoshawang.act.mine.ActMineScoreProtocol;
import com.valriro.zhaoshawang.act.mine.ActMineScoreShop;
import com.valriro.zhaoshawang.act.mine.ActMineScoreUpdateDeal;
import com.valriro.zhaoshawang.act.mine.ActMineSetting;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptCategory;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptEditCategory;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptListCategory;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptMain;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptRecommend;
import com.valriro.zhaoshawang.act.search.ActUmengShare;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsDetail;
import com.valriro.zhaoshawang.act.sell.ActPublishPriceSheet;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.widget.ItemMineSubscriptEditCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections, feedback, invitations, points, subscriptions. */
public class MineMoreTest extends AppTestBase {

	// ---- collections ----

	@Test
	public void collectionsListWhatDetailScreensCollectedOpenRowsAndBatchDelete() {
		// newUser returns the new user's id, which user(me) uses later to read the backend record.
		String me = newUser(2);
		// Collecting goes through the detail screens' own collect button, so the lists below show
		// what the backend stored.
		collectFromDetails("3001", "3002");

		ActMineCollection goods = collection(R.id.ll_mine_main_fav_trade);
		ListView list = goods.findViewById(R.id.slide_list);
		// Rows arrive from a request. The goods collected last, 3002, are listed first.
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("3002", "3001"), Arrays.asList(goodsID(list, 0), goodsID(list, 1)));
		// Outside edit mode a row tap opens the goods detail, passing the row's id as goodsID.
		list.getChildAt(1).findViewById(R.id.ll_item_sell_goods).performClick();
		assertEquals("3001", shadowOf(goods).getNextStartedActivity().getStringExtra("goodsID"));

		// edit mode: nothing checked, nothing to delete
		goods.findViewById(R.id.btn_custom_title_right).performClick();
		// One frame lets the rows redraw in edit mode before the delete button is inspected.
		frame();
		View delete = goods.findViewById(R.id.btn_mine_collection_select);
		// The button is not clickable with nothing checked, yet performClick still runs its
		// listener, which shows the pick-first toast.
		assertFalse(delete.isClickable());
		delete.performClick();
		assertEquals("请您先选择要移除的项目!", ShadowToast.getTextOfLatestToast());
		// In edit mode a row tap checks the row instead of opening it, which enables delete and
		// sets the count label to one.
		list.getChildAt(0).findViewById(R.id.ll_item_sell_goods).performClick();
		assertTrue(delete.isClickable());
		assertEquals("已选择1条供货信息", texts(goods.findViewById(R.id.tv_mine_collection_select)).get(0));
		// Delete removes the row from the backend's favGoods as well, and the selection bar hides
		// once the list has reloaded.
		delete.performClick();
		idleUntil(() -> list.getChildCount() == 1 && "3001".equals(goodsID(list, 0)));
		assertEquals(Arrays.asList("3001"), user(me).get("favGoods"));
		assertEquals(View.GONE, goods.findViewById(R.id.ll_mine_collection_select).getVisibility());

		// the collected purchase request, from the other entry
		ActMineCollection wtbs = collection(R.id.ll_mine_main_fav_wtb);
		// The purchase entry reuses ActMineCollection. The instanceof check waits until row 0
		// holds a purchase request before its views are touched.
		ListView wl = wtbs.findViewById(R.id.slide_list);
		idleUntil(() -> wl.getChildCount() == 1 && wl.getItemAtPosition(0) instanceof JsonFetchWtbList.Data);
		// Purchase rows use their own layout, so ll_item_puchase is tapped, and the detail
		// receives the id as WtbID.
		wl.getChildAt(0).findViewById(R.id.ll_item_puchase).performClick();
		assertEquals("4001", shadowOf(wtbs).getNextStartedActivity().getStringExtra("WtbID"));
		wtbs.findViewById(R.id.btn_custom_title_right).performClick();
		frame();
		// Checking and deleting the only row leaves the empty-list text, and favWtb in the backend
		// becomes an empty list.
		wl.getChildAt(0).findViewById(R.id.ll_item_puchase).performClick();
		wtbs.findViewById(R.id.btn_mine_collection_select).performClick();
		idleUntil(() -> texts(wl).contains("暂无相关信息！"));
		assertEquals(new ArrayList<>(), user(me).get("favWtb"));
	}

	@Test
	public void longPressOnACollectedRowAsksToRemoveItWithoutOpeningIt() {
		newUser(2);
		collectFromDetails("3001");

		ActMineCollection goods = collection(R.id.ll_mine_main_fav_trade);
		ListView list = goods.findViewById(R.id.slide_list);
		idleUntil(() -> list.getChildCount() == 1);
		// A long press must open the remove dialog and, unlike a tap, start no screen.
		longPress(list.getChildAt(0).findViewById(R.id.ll_item_sell_goods));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("您确定要删除这条供货收藏?"));
		assertNull(shadowOf(goods).getNextStartedActivity());

		ActMineCollection wtbs = collection(R.id.ll_mine_main_fav_wtb);
		ListView wl = wtbs.findViewById(R.id.slide_list);
		idleUntil(() -> wl.getChildCount() == 1 && wl.getItemAtPosition(0) instanceof JsonFetchWtbList.Data);
		// The purchase list behaves the same way, with its own dialog text.
		longPress(wl.getChildAt(0).findViewById(R.id.ll_item_puchase));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("您确定要删除这条求购收藏?"));
		assertNull(shadowOf(wtbs).getNextStartedActivity());
	}

	// ---- feedback ----

	@Test
	public void feedbackRefusesEmptyTextThenSendsAndListsIt() {
		String me = newUser(1);
		ActMineSetting setting = launch(ActMineSetting.class, null);
		setting.findViewById(R.id.tv_mine_suggestion).performClick();
		ActMineFeedBack fb = follow(setting, ActMineFeedBack.class);
		idleUntil(() -> !fb.getLoadingDialog().isShowing()); // the earlier feedback has come in
		// An empty text is refused before any request, so the toast is read at once.
		fb.findViewById(R.id.btn_mine_feedback_send).performClick();
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) fb.findViewById(R.id.et_mine_feedback_context)).setText("希望增加色纺纱的行情");
		// Sending thanks the user, clears the field and reloads the list, and the test waits until
		// the new row appears in it.
		fb.findViewById(R.id.btn_mine_feedback_send).performClick();
		ListView list = fb.findViewById(R.id.page_list);
		idleUntil(() -> texts(list).contains("希望增加色纺纱的行情"));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(fb, R.id.et_mine_feedback_context));
		// The backend's feedback record for this user keeps the text and a platform of 1.
		Map<String, Object> sent = Backend.store().records("feedback").stream().filter(f -> me.equals(f.get("userId"))).findFirst().get();
		assertEquals(Arrays.asList("希望增加色纺纱的行情", "1"), Arrays.asList(sent.get("content"), sent.get("platform")));
	}

	// ---- invitations ----

	@Test
	public void inviteCodeIsSharedAndBoundOnceByAnotherUserNotByItsOwner() {
		String inviter = newUser(1);
		// inviteMain waits until the code label is filled, so it can be read at once and compared
		// with the backend's code.
		ActMineInviteMain main = inviteMain();
		String code = text(main, R.id.tv_mine_invite_score);
		assertEquals(user(inviter).get("code"), code);
		// The share screen receives a target URL built from the code, and tv_share_qq is hidden
		// there.
		main.findViewById(R.id.btn_mine_invite_share).performClick();
		ActUmengShare share = follow(main, ActUmengShare.class);
		assertEquals("http://www.tradeapp.example/registeByinvited.php?code=" + code, share.getIntent().getStringExtra("targetUrl"));
		assertEquals(View.GONE, share.findViewById(R.id.tv_share_qq).getVisibility());
		// Sharing through tv_share_wx reports success by toast.
		share.findViewById(R.id.tv_share_wx).performClick();
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btn_mine_invite_bind).performClick();
		ActMineInviteBind own = follow(main, ActMineInviteBind.class);
		// An empty code is refused locally. The owner's own code is refused by the server, so that
		// toast is awaited.
		bind(own, "");
		assertEquals("请填写推荐码", ShadowToast.getTextOfLatestToast());
		bind(own, code);
		awaitToast("不能填写自己的推荐码");

		// A second user on a device of their own can bind. ZS0 is refused as unknown before the
		// inviter's code succeeds.
		String invitee = newUser(2);
		ownPhone(invitee);
		main = inviteMain();
		main.findViewById(R.id.btn_mine_invite_bind).performClick();
		ActMineInviteBind bind = follow(main, ActMineInviteBind.class);
		bind(bind, "ZS0");
		awaitToast("推荐码不存在");
		bind(bind, code);
		// Success shows a dialog and closes the bind screen. Both scores read 150: the 100 a fresh
		// user starts with, as the points test shows, plus a 50 reward each.
		okDialog("推荐码验证成功");
		assertTrue(bind.isFinishing());
		assertEquals(inviter, user(invitee).get("invitedBy"));
		assertEquals(Arrays.asList("150", "150"), Arrays.asList(String.valueOf(user(inviter).get("score")), String.valueOf(user(invitee).get("score"))));

		// A user who has bound once is stopped by toast when tapping bind, and no bind screen is
		// followed.
		inviteMain().findViewById(R.id.btn_mine_invite_bind).performClick();
		assertEquals("该用户/设备已填写过推荐码，不可以进行重复操作~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteRecordAndPointHistoryPageThroughWhatInviteesDid() {
		String mobile = registerUser(1);
		// The code is read from the backend record rather than from the screen.
		String inviter = loginAs(mobile, "123456");
		String code = (String) user(inviter).get("code");
		// Eleven invitees, each on a device of their own, bind the code. Eleven forces a second
		// page, since pages hold ten rows.
		for (int i = 0; i < 11; i++) {
			ownPhone(newUser(2));
			ActMineInviteBind bind = launch(ActMineInviteBind.class, null);
			bind(bind, code);
			okDialog("推荐码验证成功");
		}
		// The loop's newUser calls leave the last invitee as the current user, so the inviter logs
		// in again.
		loginAs(mobile, "123456");

		ActMineInviteMain main = inviteMain();
		main.findViewById(R.id.tv_mine_invite_record).performClick();
		ListView records = follow(main, ActMineInviteRecord.class).findViewById(R.id.page_list);
		// pageThrough stops at the short second page: 10 + 1 rows.
		assertEquals(11, pageThrough(records));
		// The last record also shows the +50 reward as its third text.
		assertEquals("+50", texts(records.getChildAt(records.getChildCount() - 1)).get(2));

		ActMainMine mine = launch(ActMainMine.class, null);
		mine.findViewById(R.id.ll_mine_main_score).performClick();
		ActMineScoreGather gather = follow(mine, ActMineScoreGather.class);
		// 650 is the starting 100 plus eleven rewards of 50.
		idleUntil(() -> "650".equals(text(gather, R.id.tv_mine_dash_price)));
		ViewGroup recent = gather.findViewById(R.id.ll_mine_score_add);
		// The summary shows only the five latest entries, newest first.
		assertEquals(5, recent.getChildCount());
		assertEquals(Arrays.asList("推荐好友", "+50"), Arrays.asList(texts(recent.getChildAt(0)).get(0), texts(recent.getChildAt(0)).get(2)));
		gather.findViewById(R.id.ll_mine_score_more).performClick();
		ListView history = follow(gather, ActMineScoreDetailList.class).findViewById(R.id.page_list);
		// The full history holds the eleven rewards plus the registration entry, 12 rows over two
		// pages, with registration last as the oldest.
		assertEquals(12, pageThrough(history));
		assertEquals("注册奖励", texts(history.getChildAt(history.getChildCount() - 1)).get(0));
	}

	// ---- points ----

	@Test
	public void pointsTasksRulesAndMallOpenWhenTheCountdownEnds() {
		newUser(1);
		// The value returned here is written back in finally, so the mall countdown is restored
		// even if an assertion fails.
		Object countdown = Backend.store().setting("mallCountdown", 3);
		ActMainMine mine = launch(ActMainMine.class, null);
		mine.findViewById(R.id.ll_mine_main_score).performClick();
		// Built as a controller so that it can be paused and resumed later, which makes it load
		// again.
		ActivityController<ActMineScoreGather> c = Robolectric.buildActivity(ActMineScoreGather.class, shadowOf(mine).getNextStartedActivity()).setup();
		ActMineScoreGather gather = c.get();
		try {
			idleUntil(() -> "100".equals(text(gather, R.id.tv_mine_dash_price)));
			gather.findViewById(R.id.tv_mine_score_cost).performClick();
			// With three days left, the cost button shows a dialog instead of opening the mall.
			assertEquals("[距离开放积分商城还有3天]", texts(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dia_message)).toString());
			assertNull(shadowOf(gather).getNextStartedActivity());
		} finally {
			Backend.store().setting("mallCountdown", countdown);
		}

		gather.findViewById(R.id.tv_mine_score_earn).performClick();
		ActMineScoreEarn earn = follow(gather, ActMineScoreEarn.class);
		// The earn screen fills its texts from a request, so the test waits for the trade rule
		// text.
		idleUntil(() -> "200元流水=2积分".equals(text(earn, R.id.tv_mine_score_5)));
		assertEquals("+20积分", text(earn, R.id.tv_mine_score_3));
		// Task 3 opens the price publisher with the flag that sends it to the category choice
		// first. Task 4 opens buying, and task 5 opens the rule page with the same rule.
		earn.findViewById(R.id.btn_mine_score_3).performClick();
		Intent publish = shadowOf(earn).getNextStartedActivity();
		assertEquals(ActPublishPriceSheet.class.getName(), publish.getComponent().getClassName());
		assertTrue(publish.getBooleanExtra("goActPublishChoiceCategory", false));
		earn.findViewById(R.id.btn_mine_score_4).performClick();
		follow(earn, ActBuyProduct.class);
		earn.findViewById(R.id.btn_mine_score_5).performClick();
		assertEquals("200元流水=2积分", text(follow(earn, ActMineScoreUpdateDeal.class), R.id.tv_rule));

		gather.findViewById(R.id.tv_mine_score_protocol).performClick();
		WebView rules = follow(gather, ActMineScoreProtocol.class).findViewById(R.id.wv_login_protocol);
		// The rules come from a bundled asset, not from a remote page.
		assertEquals("file:///android_asset/score_protocol.html", shadowOf(rules).getLastLoadedUrl());

		// The old first row is kept to detect the reload: after pause and resume the rows are
		// rebuilt, and the restored setting now lets the cost button open the shop.
		View latest = ((ViewGroup) gather.findViewById(R.id.ll_mine_score_add)).getChildAt(0);
		c.pause().resume();
		idleUntil(() -> ((ViewGroup) gather.findViewById(R.id.ll_mine_score_add)).getChildAt(0) != latest);
		gather.findViewById(R.id.tv_mine_score_cost).performClick();
		idleUntil(() -> shadowOf(gather).peekNextStartedActivity() != null);
		ActMineScoreShop shop = follow(gather, ActMineScoreShop.class);
		assertFalse(gather.getLoadingDialog().isShowing());
		// The shop's URL carries the user id and the 100 credits, and the loading dialog is
		// already closed.
		assertEquals("http://www.duiba.example/mall/index.html?uid=" + F.mUserID + "&credits=100", shadowOf(shop.mWebView).getLastLoadedUrl());
	}

	// ---- subscriptions ----

	@Test
	public void subscribeOnRecommendShowInMineListRequestsThenEditCategories() {
		String me = newUser(2);
		ActMainMine mine = launch(ActMainMine.class, null);
		mine.findViewById(R.id.ll_mine_subscription_account).performClick();
		ActMineSubscriptMain main = follow(mine, ActMineSubscriptMain.class);
		// A new user has no subscriptions, so the empty view shows and the edit button is hidden.
		idleUntil(() -> main.findViewById(R.id.ll_mine_sub_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.btn_custom_title_right).getVisibility());
		main.findViewById(R.id.btn_mine_subscript_guanzhu).performClick();
		ActMineSubscriptRecommend rec = follow(main, ActMineSubscriptRecommend.class);

		// nothing chosen: submit is off and asks for a category
		View submit = rec.findViewById(R.id.tv_mine_subscript_submit);
		assertFalse(submit.isClickable());
		// Even when not clickable, performClick runs the listener, which asks for a category.
		submit.performClick();
		assertEquals("您还未订阅相关的品类", ShadowToast.getTextOfLatestToast());

		// the chips drive the picker's button
		ActMineSubscriptCategory pick = pick(rec, R.id.tv_mine_script_cunmian);
		View ok = pick.findViewById(R.id.btn_mine_subscript_submit);
		// The picker's confirm button is selected and clickable only while at least one box is
		// checked: one tap turns it on and a second tap turns it off.
		find(pick, CheckBox.class, "精梳棉纱").performClick();
		assertTrue(ok.isSelected() && ok.isClickable());
		find(pick, CheckBox.class, "精梳棉纱").performClick();
		assertFalse(ok.isSelected() || ok.isClickable());
		// Two yarns are checked before confirming, and the recommend screen's state label then
		// lists them.
		find(pick, CheckBox.class, "精梳棉纱").performClick();
		find(pick, CheckBox.class, "紧密纺棉纱").performClick();
		choose(rec, pick);
		assertEquals("已选:精梳棉纱/紧密纺棉纱", text(rec, R.id.tv_mine_script_cunmian_state));
		pick = pick(rec, R.id.tv_mine_script_tezhong);
		find(pick, CheckBox.class, "芳纶长丝").performClick();
		choose(rec, pick);
		// Submitting stores one entry per category, with the chosen industry ids joined by commas.
		submit.performClick();
		idleUntil(rec::isFinishing);
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[{categoryid=11, industryids=1101,1103}, {categoryid=18, industryids=18011}]", subs(me));
		// Robolectric does not deliver the result, so it is handed to the main screen, which then
		// reloads its rows.
		shadowOf(main).receiveResult(rec.getIntent(), shadowOf(rec).getResultCode(), null);

		ViewGroup rows = main.findViewById(R.id.ll_mine_subscript_content);
		// There is one row per subscribed category, and the first shows the category name and its
		// chosen yarns.
		idleUntil(() -> rows.getChildCount() == 2);
		assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("纯棉", "已选：精梳棉纱/紧密纺棉纱")));
		// A row opens the requests matching that category, and tapping the first one opens its
		// detail with its id as WtbID.
		rows.getChildAt(0).findViewById(R.id.ll_mine_sub_content).performClick();
		ListView requests = follow(main, ActMineSubscriptListCategory.class).findViewById(R.id.page_list);
		idleUntil(() -> requests.getItemAtPosition(0) instanceof JsonFetchWtbList.Data);
		requests.getChildAt(0).findViewById(R.id.rl_item_puchase).performClick();
		// The list's context is the activity hosting it, whose started intents are read.
		Intent detail = shadowOf((Activity) requests.getContext()).getNextStartedActivity();
		assertEquals(ActPurchaseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(((JsonFetchWtbList.Data) requests.getItemAtPosition(0)).id, detail.getStringExtra("WtbID"));

		// edit: a tag tap removes it, "添加" picks more (only the ids chosen show checked), back saves
		main.findViewById(R.id.btn_custom_title_right).performClick();
		ActMineSubscriptEditCategory edit = follow(main, ActMineSubscriptEditCategory.class);
		ViewGroup erows = edit.findViewById(R.id.ll_mine_subscript_content);
		// The editor lists all eight categories, whether subscribed or not.
		idleUntil(() -> erows.getChildCount() == 8);
		ItemMineSubscriptEditCategory first = (ItemMineSubscriptEditCategory) erows.getChildAt(0);
		assertEquals("精梳棉纱/紧密纺棉纱", first.getItemsHasSelected().stream().map(c -> c.name).collect(Collectors.joining("/")));
		assertTrue(first.getHasItemSelected());
		assertFalse(((ItemMineSubscriptEditCategory) erows.getChildAt(2)).getHasItemSelected());
		// Tapping a selected tag removes it. Tapping add on the second row opens the picker with
		// only that row's chosen ids checked.
		find(erows.getChildAt(0), TextView.class, "紧密纺棉纱").performClick();
		find(erows.getChildAt(1), TextView.class, "添加").performClick();
		pick = follow(edit, ActMineSubscriptCategory.class);
		assertTrue(find(pick, CheckBox.class, "芳纶长丝").isChecked());
		assertFalse(find(pick, CheckBox.class, "芳纶纱").isChecked());
		find(pick, CheckBox.class, "竹纤维纱").performClick();
		choose(edit, pick);
		// Picking a yarn for the eighth row moves that category to the top, as the check below
		// shows.
		find(erows.getChildAt(7), TextView.class, "添加").performClick();
		pick = follow(edit, ActMineSubscriptCategory.class);
		find(pick, CheckBox.class, "麻灰纱").performClick();
		choose(edit, pick);
		assertEquals("色纺", texts(erows.getChildAt(0)).get(0));
		// Going back saves the edit and returns updateSuccess. The backend keeps the last edited
		// category first, and the first category keeps only the yarn not removed.
		edit.findViewById(R.id.btn_custom_title_back).performClick();
		idleUntil(edit::isFinishing);
		assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("updateSuccess", false));
		assertEquals("[{categoryid=19, industryids=1902}, {categoryid=11, industryids=1101}, {categoryid=18, industryids=1802,18011}]", subs(me));
		// Handing over the result makes the main screen reload to three rows.
		shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idleUntil(() -> rows.getChildCount() == 3);
	}

	// ---- helpers ----

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Map<String, Object> user(String id) {
		// A missing id makes get() throw instead of returning null.
		return Backend.store().records("users").stream().filter(u -> id.equals(u.get("id"))).findFirst().get();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Lets the clock run one frame, so that views lay out again (rows redraw, a list asks for its next page). */
	private static boolean frame() {
		// Runs 20 ms of looper time and returns true, so it can sit inside the boolean condition
		// pageThrough waits on.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return true;
	}

	/** Holds a finger on the view past the long-press time, then lifts it. */
	private static void longPress(View v) {
		// Both events share the down time t. The looper runs past the long-press timeout so the
		// pending long-press check fires before the finger lifts.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void awaitToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The user is on a phone of their own (the backend takes one code per device). */
	private static void ownPhone(String userID) {
		// Deriving the device id from the user id gives each new user a different device.
		new SettingManager(app()).setDeviceID("phone-" + userID);
	}

	/** Waits for the message dialog with the text and taps its button. */
	private static void okDialog(String text) {
		// Matches any latest dialog whose texts contain the message, then presses that dialog's
		// message submit button.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(text));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_msg_submit).performClick();
	}

	/** Taps a detail screen's collect button and waits until it shows collected. */
	private static void collect(Activity detail) {
		View collect = detail.findViewById(R.id.btn_custom_title_right_left);
		collect.performClick();
		// The wait ends only once the screen marks the button selected.
		idleUntil(collect::isSelected);
	}

	/** Collects the goods, then the purchase request 4001, from their detail screens. */
	private static void collectFromDetails(String... goodsIDs) {
		for (String id : goodsIDs) {
			ActFetchGoodsDetail d = launch(ActFetchGoodsDetail.class, new Intent(app(), ActFetchGoodsDetail.class).putExtra("goodsID", id));
			// The detail body turns visible only after its data has loaded, so the test waits for
			// it before collecting.
			idleUntil(() -> d.findViewById(R.id.rl_sell_detail).getVisibility() == View.VISIBLE);
			collect(d);
		}
		ActPurchaseDetail w = launch(ActPurchaseDetail.class, new Intent(app(), ActPurchaseDetail.class).putExtra("WtbID", "4001"));
		idleUntil(() -> w.findViewById(R.id.rl_buy_detail).getVisibility() == View.VISIBLE);
		collect(w);
	}

	private static ActMineCollection collection(int entry) {
		// A fresh profile screen is opened on every call, so the entry tap always starts from a
		// new screen.
		ActMainMine mine = launch(ActMainMine.class, null);
		mine.findViewById(entry).performClick();
		return follow(mine, ActMineCollection.class);
	}

	private static String goodsID(ListView list, int position) {
		// Only valid on the goods list, because a purchase row would fail the cast.
		return ((JsonFetchGoodsList.Data) list.getItemAtPosition(position)).id;
	}

	/** Opens ActMineInviteMain from the profile centre and waits for the user's code. */
	private static ActMineInviteMain inviteMain() {
		ActMainMine mine = launch(ActMainMine.class, null);
		mine.findViewById(R.id.tv_mine_dash_friend).performClick();
		ActMineInviteMain main = follow(mine, ActMineInviteMain.class);
		// An empty code label means the request has not come back yet.
		idleUntil(() -> text(main, R.id.tv_mine_invite_score).length() > 0);
		return main;
	}

	private static void bind(ActMineInviteBind bind, String code) {
		// Clearing toasts first ensures that an awaited toast answers this attempt and is not a
		// leftover with the same text.
		ShadowToast.reset();
		((EditText) bind.findViewById(R.id.et_login_companyname)).setText(code);
		// The code goes into the field whose id is et_login_companyname.
		bind.findViewById(R.id.btn_mine_invite_bind).performClick();
	}

	/** Scrolls a paged list to its end until a page of fewer than ten rows has come (the screens end the list there); returns its rows. */
	private static int pageThrough(ListView list) {
		idleUntil(() -> {
			// Each round selects the last data row above the loading footer and runs a frame, so
			// the list asks for its next page. The wait ends once no footer shows and the count is
			// not a multiple of ten, e.g. 11 after pages of 10 and 1, so a total that is a
			// multiple of ten never ends it.
			list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
			return frame() && list.getFooterViewsCount() == 0 && list.getCount() % 10 != 0;
		});
		// A final selection brings the last row on screen, so callers reading the last child see
		// the oldest entry.
		list.setSelection(list.getCount() - 1);
		frame();
		return list.getCount();
	}

	/** Taps a category tile of ActMineSubscriptRecommend (once the categories have loaded) and opens its picker. */
	private static ActMineSubscriptCategory pick(ActMineSubscriptRecommend rec, int tile) {
		idleUntil(() -> {
			// The tap is repeated each round because a tile starts nothing until the categories
			// have loaded.
			rec.findViewById(tile).performClick();
			return shadowOf(rec).peekNextStartedActivity() != null;
		});
		return follow(rec, ActMineSubscriptCategory.class);
	}

	/** Confirms the picker and hands its result to the screen that opened it. */
	private static void choose(Activity from, ActMineSubscriptCategory pick) {
		pick.findViewById(R.id.btn_mine_subscript_submit).performClick();
		assertTrue(pick.isFinishing());
		// Confirming finishes the picker. Its result code and data are then passed to the opener,
		// which reads them as its activity result.
		shadowOf(from).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** The first view of the type under the root that shows the text. */
	private static <T extends TextView> T find(Object root, Class<T> type, String text) {
		// Breadth-first search starting at the activity's decor view or at the view given. The
		// first match in that order wins, and a missing text fails with the text as the message.
		List<View> todo = new ArrayList<>(List.of(root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root));
		while (!todo.isEmpty()) {
			View v = todo.remove(0);
			if (type.isInstance(v) && text.equals(((TextView) v).getText().toString())) {
				return type.cast(v);
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				todo.add(((ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError(text);
	}

	/** The user's subscriptions as the backend keeps them. */
	private static String subs(String id) {
		List<String> out = new ArrayList<>();
		for (Object o : (List<?>) user(id).get("subs")) {
			Map<?, ?> m = (Map<?, ?>) o;
			// Formats each stored entry as {categoryid=…, industryids=…} in the backend's order,
			// so a whole subscription list compares as one string.
			out.add("{categoryid=" + m.get("categoryid") + ", industryids=" + m.get("industryids") + "}");
		}
		return out.toString();
	}
}
