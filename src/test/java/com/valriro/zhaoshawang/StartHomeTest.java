/*
 * Covers the launch screen ActMain, with every outcome of its version check, and the home screen
 * ActHomePage: counter, banner, recommended requests, pull to reload, tiles with their login gate,
 * the subscription offer and double back to exit. Tests change backend store settings through
 * setting, which returns the previous value, and put that value back in a finally block, so other
 * tests keep the seeded settings. The started helper runs the main looper in timed steps, because
 * the splash and the home screen start their next screens only after delays or replies.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.ActHomePageFocusWeb;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.buy.ActPurchaseDetail;
import com.valriro.zhaoshawang.act.buy.ActPurchaseList;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.mine.ActMainMine;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptRecommend;
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsList;
import com.valriro.zhaoshawang.act.sell.ActPublishPriceSheet;
import com.valriro.zhaoshawang.service.LocationSvc;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.widget.viewflowpager.ImagePagesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch with its update check, and the home screen. */
public class StartHomeTest extends AppTestBase {

	/** Idles the main looper with the clock running until the activity has started another one. */
	private static Intent started(Activity from) {
		// Fifteen seconds of wall-clock time is the limit. Each pass advances the looper by 100
		// ms, so delayed starts fire along the way.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(from).peekNextStartedActivity() == null) {
			assertTrue("nothing started", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// getNextStartedActivity consumes the intent, so a later call waits for the next screen
		// instead of returning this one again.
		return shadowOf(from).getNextStartedActivity();
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Logs in on the login screen the home screen opened. */
	private static void logIn(ActLogin login, String mobile) {
		((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
		login.findViewById(R.id.btn_login_in).performClick();
		// Logging in succeeds once the login screen finishes, which is the point where home may go
		// on to the screen that was asked for.
		idleUntil(login::isFinishing);
	}

	/** A seeded user with or without subscriptions, as the store holds them now. */
	private static String mobile(boolean subscribed) {
		for (Map<String, Object> u : Backend.store().records("users")) {
			// Only seeded users with this password are considered. With subscribed false, a user
			// matches when subs is empty, because true != false. With subscribed true, a user
			// matches when subs is non-empty.
			if (String.valueOf(u.get("password")).equals("123456") && ((List<?>) u.get("subs")).isEmpty() != subscribed) {
				return (String) u.get("mobile");
			}
		}
		throw new AssertionError("no such user");
	}

	private static Dialog updateDialog(ActMain splash) {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).get(0).contains("2.0：新增订阅推荐"));
		assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.dia_sure)).getText().toString());
		// While the dialog is showing, the splash must not have finished or moved on.
		assertFalse(splash.isFinishing());
		return dialog;
	}

	@Test
	public void launchOpensHomeWhenUpToDate() {
		ActMain splash = launch(ActMain.class, null);
		assertEquals(ActHomePage.class.getName(), name(started(splash)));
		assertTrue(splash.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void launchGoesOnWhenTheVersionCheckIsRefused() {
		// The stored maintenance notice makes the version check fail with that text as a toast.
		// The launch must still reach home.
		Object notice = Backend.store().setting("maintenance", "系统维护中");
		try {
			ActMain splash = launch(ActMain.class, null);
			assertEquals(ActHomePage.class.getName(), name(started(splash)));
			assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.store().setting("maintenance", notice);
		}
	}

	@Test
	public void splashLeftEarlyOpensNothing() {
		// left before the version reply: the backend answers only once the test lets go of its store
		ActivityController<ActMain> splash;
		synchronized (Backend.store()) {
			splash = Robolectric.buildActivity(ActMain.class).setup();
			splash.pause().stop().destroy();
		}
		// The reply is released only after the splash is destroyed. The two-second idle lets any
		// delayed start fire, so nothing being started proves the destroyed splash ignored it.
		allReplied();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		// left after the reply, in the second the splash still shows
		splash = Robolectric.buildActivity(ActMain.class).setup();
		// This time the reply arrives before destroy, in the interval before the splash would move
		// on. Destroying it there must still stop the start.
		allReplied();
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void newerVersionAsksToUpdate() {
		Store store = Backend.store();
		Object version = store.setting("version", 2);
		Object desc = store.setting("versionDesc", "2.0：新增订阅推荐");
		Object url = store.setting("versionURL", "http://www.trade.example/download/app-2.apk");
		try {
			// optional: "later" goes on to the home screen
			ActMain splash = launch(ActMain.class, null);
			Dialog dialog = updateDialog(splash);
			assertEquals("以后再说", ((TextView) dialog.findViewById(R.id.dia_cancle)).getText().toString());
			dialog.findViewById(R.id.dia_cancle).performClick();
			assertFalse(dialog.isShowing());
			// Cancelling the optional dialog starts home at once, so no wait is needed.
			assertEquals(ActHomePage.class.getName(), name(shadowOf(splash).getNextStartedActivity()));

			// forced: back does not dismiss it, "update" opens the download, "exit" closes the app
			store.setting("forceUpgrade", true);
			splash = launch(ActMain.class, null);
			dialog = updateDialog(splash);
			assertEquals("退出", ((TextView) dialog.findViewById(R.id.dia_cancle)).getText().toString());
			dialog.onBackPressed();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.dia_sure).performClick();
			Intent download = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://www.trade.example/download/app-2.apk", download.getDataString());

			// A known pid is set so that wasKilled is checked for the process this test expects to
			// be killed.
			ShadowProcess.setPid(4242);
			splash = launch(ActMain.class, null);
			dialog = updateDialog(splash);
			dialog.findViewById(R.id.dia_cancle).performClick();
			assertTrue(splash.isFinishing());
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			store.setting("version", version);
			store.setting("versionDesc", desc);
			store.setting("versionURL", url);
			store.setting("forceUpgrade", null);
		}
	}

	@Test
	public void homeShowsCounterBannerAndRecommended() {
		ActHomePage home = launch(ActHomePage.class, null);
		ViewGroup rows = home.findViewById(R.id.act_linear_homepage_addview);
		idleUntil(() -> rows.getChildCount() > 0);

		// the recommended requests: those open to offers, newest first, five at most
		List<Map<String, Object>> open = new ArrayList<>();
		for (Map<String, Object> w : Backend.store().records("wtb")) {
			// Requests with status 1 or 2 count as open. They are sorted by modified_time, newest
			// first, and the home screen shows at most five of them.
			if (w.get("status").toString().matches("[12]")) {
				open.add(w);
			}
		}
		open.sort(Comparator.comparing((Map<String, Object> w) -> w.get("modified_time").toString()).reversed());
		assertEquals(Math.min(5, open.size()), rows.getChildCount());
		View first = rows.getChildAt(0);
		Object newest = open.get(0).get("modified_time"); // requests made in the same second tie
		assertTrue(texts(first).contains("报价中"));
		assertTrue(first.findViewById(R.id.btn_pur_offer_price).isClickable());

		// the counter counts up to the goods on sale
		long onSale = Backend.store().records("goods").stream().filter(g -> g.get("status").toString().equals("1")).count();
		// Ten seconds of looper time lets the counter finish counting up. With 37 goods on sale,
		// for example, the expected text is 0037.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("00" + onSale, ((TextView) home.findViewById(R.id.tv_act_homepage)).getText().toString());

		// the banner shows the server's ads; a tap opens the linked page
		List<Map<String, Object>> ads = Backend.store().records("ad");
		ViewPager pager = home.findViewById(R.id.view_pager);
		assertEquals(ads.size(), pager.getAdapter().getCount());
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(0).findViewById(R.id.clkview).performClick();
		Intent web = started(home);
		assertEquals(ActHomePageFocusWeb.class.getName(), name(web));
		assertEquals(ads.get(0).get("linkURL"), web.getStringExtra("url"));
		assertEquals(ads.get(0).get("title"), web.getStringExtra("name"));

		// a recommended row opens its detail
		first.findViewById(R.id.rl_item_puchase).performClick();
		Intent detail = started(home);
		assertEquals(ActPurchaseDetail.class.getName(), name(detail));
		assertTrue(open.stream().anyMatch(w -> newest.equals(w.get("modified_time"))
				&& w.get("id").equals(detail.getStringExtra("WtbID")) && texts(first).toString().contains(" " + w.get("craft") + " " + w.get("branch"))));
	}

	@Test
	public void pullDownReloadsAndBannerFallsBackToLocalPictures() {
		ActHomePage home = launch(ActHomePage.class, null);
		ViewPager pager = home.findViewById(R.id.view_pager);
		idleUntil(() -> pager.getAdapter() != null);
		PagerAdapter serverAds = pager.getAdapter();
		Store store = Backend.store();
		Object adON = store.setting("adON", false);
		try {
			// pulled below the banner, which holds pulling off while it is touched
			View prv = home.findViewById(R.id.prv_pull_reload);
			long t = System.currentTimeMillis();
			int y = prv.getHeight() - 20;
			prv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
			prv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + 100, 0));
			prv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + 500, 0));
			prv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + 500, 0));
			// The reload replaces the banner adapter, which is how the test knows the reload has
			// finished.
			idleUntil(() -> pager.getAdapter() != serverAds);

			// with ads off the banner shows the two local pictures, which link nowhere
			assertEquals(2, pager.getAdapter().getCount());
			pager.getChildAt(0).findViewById(R.id.clkview).performClick();
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			store.setting("adON", adON);
		}
	}

	@Test
	public void loopingBannerWithNoPicturesHasNoPages() {
		ActHomePage home = launch(ActHomePage.class, null);
		ViewPager pager = home.findViewById(R.id.view_pager);
		idleUntil(() -> pager.getAdapter() != null);
		// With looping on and no pictures, the adapter must report zero pages rather than a
		// looping count.
		pager.setAdapter(new ImagePagesAdapter(home, new ArrayList<Integer>(), home).setInfiniteLoop(true));
		ShadowLooper.idleMainLooper();
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void tilesOpenTheirScreensAndGuestsLogInFirst() {
		ActHomePage home = launch(ActHomePage.class, null);
		// These four tiles open their screens without a login.
		int[] open = { R.id.rl_home_all, R.id.rl_home_recommend, R.id.ll_home_gonhuo, R.id.tv_home_search };
		Class<?>[] screens = { ActPurchaseList.class, ActPurchaseList.class, ActFetchGoodsList.class, ActSearchMainPage.class };
		for (int i = 0; i < open.length; i++) {
			home.findViewById(open[i]).performClick();
			assertEquals(screens[i].getName(), name(shadowOf(home).getNextStartedActivity()));
		}

		// a guest is sent to the login; once logged in the asked screen opens
		int[] needLogin = { R.id.rl_fabu_price_bill, R.id.rl_fabu_buy_bill, R.id.act_home_title_head, R.id.act_home_title_msg };
		Class<?>[] after = { ActPublishPriceSheet.class, ActBuyProduct.class, ActMainMine.class, ActMineMsg.class };
		String mobile = mobile(false);
		for (int i = 0; i < needLogin.length; i++) {
			home.findViewById(needLogin[i]).performClick();
			logIn(follow(home, ActLogin.class), mobile);
			Intent next = started(home);
			assertEquals(after[i].getName(), name(next));
			if (i == 0) {
				assertTrue(next.getBooleanExtra("goActPublishChoiceCategory", false));
			}
			// Logging out after each pass keeps the next tile being tapped by a guest.
			F.toLoginOut(home);
		}

		// logged in, a tile opens its screen at once
		loginAs(mobile, "123456");
		home.findViewById(R.id.act_home_title_head).performClick();
		assertEquals(ActMainMine.class.getName(), name(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void userWithoutSubscriptionsIsOfferedSome() {
		loginAs(mobile(false), "123456");
		ActHomePage home = launch(ActHomePage.class, null);
		Intent next = started(home);
		assertEquals(ActMineSubscriptRecommend.class.getName(), name(next));
		assertTrue(next.getBooleanExtra("firstBoot", false));

		// a user who has subscriptions is not asked, now or later
		F.toLoginOut(home);
		loginAs(mobile(true), "123456");
		ActHomePage again = launch(ActHomePage.class, null);
		// The test waits until the home screen has cleared the first-subscription flag, which
		// shows the check has run. Only then does it assert that nothing was started.
		idleUntil(() -> !new SettingManager(again).getFirstSubscriptionList());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backTwiceExits() {
		ShadowProcess.setPid(4343);
		ActHomePage home = launch(ActHomePage.class, null);
		try {
			// The first back press only shows a toast; the second one finishes home, stops
			// LocationSvc and kills the process.
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(home.isFinishing());
			assertEquals(LocationSvc.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// ExitHelp keeps its state between tests, so it is reset here; otherwise another
			// test's first back press would exit at once.
			ActHomePage.ExitHelp.setExit(false);
		}
	}
}
