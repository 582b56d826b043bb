/*
 * Robolectric tests that drive the profile centre and the screens it opens (account details and
 * their edits, phone change, avatar upload, settings and logout, messages) against the in-process
 * Backend, then check both the screens and the stored records. Each test first calls signUp, which
 * fills the userID and mobile fields that name, company, user and openMine read afterwards. The
 * profile loaded by the centre lives in the static ActMainMine.mJsonInitUserInfo, so it outlives
 * any one activity; openMine waits until that field holds the current user. Edit, photo and city
 * screens return their answers through activity results, which the tests hand back by hand,
 * innermost screen first.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.act.login.ActAreaSelect;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.mine.*;
import com.valriro.zhaoshawang.utils.SettingManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile centre, account details and edits, phone, avatar, settings, messages. */
public class MineProfileTest extends AppTestBase {
	/**
	 * Set only by signUp; name, company, user and openMine call methods on them, so using those
	 * before signUp throws a NullPointerException.
	 */
	private String userID, mobile;

	@Test
	public void profileCentreShowsUserAndEveryEntryOpensItsScreen() throws Exception {
		signUp();
		ActMainMine mine = openMine();
		// containsAll only needs each string somewhere in the window's texts, in any order and in
		// any view.
		assertTrue(texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList(name(), mobile, company(), "100", "0")));
		ImageView head = mine.findViewById(R.id.img_mine_head_account);
		// The avatar arrives asynchronously, so the test polls until the head view holds a bitmap
		// exactly 160 pixels wide rather than checking once.
		idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 160);

		// each entry of mOnClick: its pinned number is the view's id, and a tap opens its screen
		int[] pinned = ActMainMine.class.getMethod("mOnClick", View.class).getAnnotation(OnClick.class).value();
		// ids, screens and flags are parallel arrays: entry i of each describes the same tap, so
		// all three must stay the same length and in the same order.
		int[] ids = { R.id.btn_custom_title_right, R.id.img_mine_head_account, R.id.tv_mine_dash_account, R.id.ll_mine_main_score,
				R.id.ll_mine_main_fav_trade, R.id.ll_mine_main_fav_wtb, R.id.tv_mine_dash_trade, R.id.tv_mine_dash_wtb,
				R.id.ll_mine_subscription_account, R.id.tv_mine_dash_friend, R.id.tv_mine_setting };
		Class<?>[] screens = { ActMineMsg.class, ActMineAccountInfo.class, ActMineAccountInfo.class, ActMineScoreGather.class,
				ActMineCollection.class, ActMineCollection.class, ActMineDashboard.class, ActMineDashboard.class, ActMineSubscriptMain.class,
				ActMineInviteMain.class, ActMineSetting.class };
		// A non-null flag names a boolean extra of the started intent, and a leading "!" means it
		// must be false. For "!isCollectGoods" the check expects false, reads key "isCollectGoods"
		// and defaults to true, so a missing extra fails. For "isCollectGoods" it expects true
		// with default false.
		String[] flags = { null, null, null, null, "isCollectGoods", "!isCollectGoods", "isTradesDashboard", "isWtbDashboard", null, null, null };
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			assertTrue(Arrays.stream(pinned).anyMatch(p -> p == id));
			mine.findViewById(id).performClick();
			// peekNextStartedActivity leaves the intent queued, so follow on the next line still
			// sees the same started screen.
			Intent next = shadowOf(mine).peekNextStartedActivity();
			if (flags[i] != null) {
				assertEquals(!flags[i].startsWith("!"), next.getBooleanExtra(flags[i].replace("!", ""), flags[i].startsWith("!")));
			}
			follow(mine, screens[i].asSubclass(Activity.class));
		}
		// the first-visit hint goes at "我知道了" and stays away
		View hint = mine.findViewById(R.id.ll_mine_teach_howdo);
		// Visible here because this is the account's first visit to the centre. After the tap it
		// must be GONE and the stored first-boot flag false, so a later visit would not show it
		// again.
		assertEquals(View.VISIBLE, hint.getVisibility());
		mine.findViewById(R.id.act_mine_img_iknow).performClick();
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(new SettingManager(mine).getFirstBootForMainMineBoot());
		// The title's back button closes the centre itself rather than opening anything.
		mine.findViewById(R.id.btn_custom_title_back).performClick();
		assertTrue(mine.isFinishing());
	}

	@Test
	public void accountRefusedWhileProfileNotLoaded() {
		F.mUserID = "1001";
		F.mAccessToken = "0123456789abcdef0123456789abcdef"; // a session the backend does not know
		// The profile is a static field and an earlier test may have left one behind, so it is
		// cleared to make the centre depend on a load that cannot succeed with this session.
		ActMainMine.mJsonInitUserInfo = null;
		ActMainMine mine = launch(ActMainMine.class, null);
		Dialog loading = mine.getLoadingDialog();
		// Waiting for the loading dialog to close means the failed load has finished before the
		// tap, so the refusal comes from a completed attempt and not from a race.
		idleUntil(() -> !loading.isShowing());
		mine.findViewById(R.id.tv_mine_dash_account).performClick();
		assertEquals("用户信息为空", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returning null proves no account screen was started after the
		// refusal.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void accountInfoShowsProfileAndEditsSaveIt() {
		signUp();
		ActMainMine mine = openMine();
		mine.findViewById(R.id.tv_mine_dash_account).performClick();
		// The controller is kept so that the info screen can be paused and resumed later, after
		// its rows have been edited.
		ActivityController<ActMineAccountInfo> infoCtl = Robolectric.buildActivity(ActMineAccountInfo.class, shadowOf(mine).getNextStartedActivity()).setup();
		ActMineAccountInfo info = infoCtl.get();
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("账户信息", "供应商", name(), mobile, company())));

		// an empty name is refused on the screen
		ActMineAccountEdit edit = edit(info, R.id.ll_mine_account_username, R.id.et_mine_account_edit_name, "");
		edit.findViewById(R.id.btn_mine_account_edit_save).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the edit screen open, so the same screen is reused for the valid
		// name typed next.
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.et_mine_account_edit_name)).setText("周三新");
		save(edit);
		save(edit(info, R.id.ll_mine_account_companyname, R.id.et_mine_account_edit_company, "无锡新纺织"));
		save(edit(info, R.id.ll_mine_account_major, R.id.et_mine_account_edit_major, "涤棉纱"));

		// address: a city and its district from ActCitySelect, then the street (sent over https)
		edit = edit(info, R.id.ll_mine_account_address, R.id.et_mine_account_edit_address, "湖塘镇纺织路8号");
		edit.findViewById(R.id.ll_mine_account_edit_address_select).performClick();
		// The original request intent is kept because receiveResult needs it to route the city
		// screen's answer back to this edit screen.
		Intent toCity = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertTrue(toCity.getBooleanExtra("needArea", false));
		ActCitySelect city = follow(edit, ActCitySelect.class);
		idleUntil(() -> texts(city.getWindow().getDecorView()).contains("常州市"));
		clickText(city.findViewById(R.id.ll_login_city_addview), "常州市");
		Intent toArea = shadowOf(city).peekNextStartedActivityForResult().intent;
		ActAreaSelect area = follow(city, ActAreaSelect.class);
		idleUntil(() -> texts(area.getWindow().getDecorView()).contains("武进区"));
		clickText(area.findViewById(R.id.ll_login_area_addview), "武进区");
		// Results are handed back innermost first: the area's choice to the city screen, then the
		// city screen's result to the edit screen, the order in which the real back stack would
		// unwind.
		shadowOf(city).receiveResult(toArea, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		shadowOf(edit).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("常州市-武进区", ((TextView) edit.findViewById(R.id.tv_mine_account_edit_address)).getText().toString());
		save(edit);

		Map<String, Object> u = user();
		// Each saved edit must reach the stored user record. The district choice is stored as an
		// area_id and the street separately as address.
		assertEquals(Arrays.asList("周三新", "无锡新纺织", "涤棉纱", "1144", "湖塘镇纺织路8号"),
				Arrays.asList(u.get("username"), u.get("company_name"), u.get("major"), u.get("area_id"), u.get("address")));
		// A pause and resume of the info screen must show the new values, so the screen refreshes
		// its rows when it comes back and not only when it is created.
		infoCtl.pause().resume();
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("周三新", "无锡新纺织", "涤棉纱", "常州市-武进区")));
		ActMainMine again = openMine(); // the profile centre reloads the same from the backend
		assertTrue(texts(again.getWindow().getDecorView()).containsAll(Arrays.asList("周三新", "无锡新纺织")));
		// The reloaded profile keeps city and district joined with a hyphen, the same text the
		// edit screen showed.
		assertEquals("常州市-武进区", ActMainMine.mJsonInitUserInfo.city);
	}

	@Test
	public void accountInfoRecreatedAfterTheProfileCentreWentAway() {
		signUp();
		// A controller is used here instead of launch so that the centre can be destroyed on
		// purpose further down.
		ActivityController<ActMainMine> mineCtl = Robolectric.buildActivity(ActMainMine.class).setup();
		ActMainMine mine = mineCtl.get();
		idleUntil(() -> ActMainMine.mJsonInitUserInfo != null && texts(mine.findViewById(R.id.tv_mine_main_mobile)).size() > 0);
		mine.findViewById(R.id.tv_mine_dash_account).performClick();
		ActivityController<ActMineAccountInfo> infoCtl = Robolectric.buildActivity(ActMineAccountInfo.class, shadowOf(mine).getNextStartedActivity()).setup();
		mineCtl.pause().stop().destroy(); // the profile it loaded goes with it
		// Recreating the info screen after the centre is destroyed must still build its page, so
		// it cannot rely on anything that only the live centre provides.
		assertTrue(texts(infoCtl.recreate().get().getWindow().getDecorView()).contains("账户信息"));
	}

	@Test
	public void changePhoneWithSmsCodesThenLogInWithIt() throws Exception {
		signUp();
		ActMineAccountInfo info = openInfo();
		info.findViewById(R.id.ll_mine_account_mobile).performClick();
		ActMineAccountUpdatePhone phone = follow(info, ActMineAccountUpdatePhone.class);
		assertTrue(texts(phone.getWindow().getDecorView()).contains(mobile));
		EditText code = phone.findViewById(R.id.et_login_verify_code);
		phone.findViewById(R.id.btn_login_verify).performClick();
		awaitToast("验证码已发送");
		// a wrong code keeps the screen at the old phone
		code.setText(Backend.smsCode(mobile).equals("000000") ? "111111" : "000000");
		phone.findViewById(R.id.btn_login_verify_next).performClick();
		awaitToast("验证码错误");
		// After the refusal the title is still the first step's, which shows the flow did not
		// advance.
		assertTrue(texts(phone.getWindow().getDecorView()).contains("验证原手机"));
		code.setText(Backend.smsCode(mobile));
		phone.findViewById(R.id.btn_login_verify_next).performClick();
		awaitToast("验证成功");
		assertTrue(texts(phone.getWindow().getDecorView()).contains("绑定新手机"));

		// Second step: the new number gets its own code, and only that code completes the change.
		String newMobile = newMobile();
		((EditText) phone.findViewById(R.id.et_login_verify_mobile)).setText(newMobile);
		phone.findViewById(R.id.btn_login_verify).performClick();
		awaitToast("验证码已发送");
		code.setText(Backend.smsCode(newMobile));
		phone.findViewById(R.id.btn_login_verify_next).performClick();
		awaitToast("手机号修改成功");
		assertTrue(phone.isFinishing());
		assertEquals(newMobile, ActMainMine.mJsonInitUserInfo.mobile);
		assertEquals(newMobile, user().get("mobile"));
		// The raw login API must accept the new number and refuse the old one, which proves the
		// backend record changed and not just the app's copy.
		assertEquals(200, api("login", "mobile", newMobile, "password", "123456").getJSONObject("meta").getInt("code"));
		assertEquals(403, api("login", "mobile", mobile, "password", "123456").getJSONObject("meta").getInt("code"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the new picture is shown from its file
	public void avatarFromGalleryIsUploadedAndServed() throws Exception {
		// External storage is set as mounted before the flow starts, because the photo screen runs
		// with this environment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signUp();
		ActMineAccountInfo info = openInfo();
		info.findViewById(R.id.ll_mine_head_account).performClick();
		// The request intent is kept to return the photo screen's result to the info screen by
		// hand at the end.
		Intent toPhoto = shadowOf(info).peekNextStartedActivityForResult().intent;
		ActMineHeadPhotoCaptureUpate photo = follow(info, ActMineHeadPhotoCaptureUpate.class);

		// the gallery left without a picture: nothing is sent, the choice stays open
		photo.findViewById(R.id.tv_phote_album).performClick();
		// getNext, unlike peek, removes the gallery intent, so the second tap's intent is the next
		// one read.
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A cancelled pick with no data must only toast; the screen stays open for another choice.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertEquals("照片取消", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.isFinishing());

		photo.findViewById(R.id.tv_phote_album).performClick();
		gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		File picked = new File(photo.getCacheDir(), "picked.png");
		// A real 24×24 PNG is written to the cache directory and offered as a file Uri, as a
		// gallery app would return it.
		ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", picked);
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload runs asynchronously, so the test polls until the photo screen finishes, then
		// reads its result code and intent.
		idleUntil(photo::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		Intent result = shadowOf(photo).getResultIntent();
		String url = result.getStringExtra("url");
		shadowOf(info).receiveResult(toPhoto, Activity.RESULT_OK, result);
		assertEquals(url, ActMainMine.mJsonInitUserInfo.profile_picture);
		assertEquals(url, user().get("profile_picture"));
		// Fetching the returned URL must give back exactly the bytes of the picked file, so the
		// upload and the serving path keep the picture byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void settingsShowAccountAboutUsAndLogOut() {
		signUp();
		ActMainMine mine = openMine();
		mine.findViewById(R.id.tv_mine_setting).performClick();
		ActMineSetting setting = follow(mine, ActMineSetting.class);
		assertTrue(texts(setting.getWindow().getDecorView()).contains(mobile));
		setting.findViewById(R.id.tv_mine_about_us).performClick();
		assertTrue(texts(follow(setting, ActMineAboutUs.class).getWindow().getDecorView()).contains("关于我们"));

		// log out, then a change of mind at the question: still signed in
		setting.findViewById(R.id.btn_login_out).performClick();
		// The logout button opens a confirmation dialog, and the latest shown dialog is that
		// question.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("您确定离开织云坊？\n"));
		ask.findViewById(R.id.dia_cancle).performClick();
		assertFalse(ask.isShowing());
		// After cancelling, the stored user id is unchanged, so nothing was cleared before the
		// answer.
		assertEquals(userID, F.getUserID(setting));

		// The log is cleared so the alias check below only sees entries written by this logout.
		ShadowLog.clear();
		setting.findViewById(R.id.btn_login_out).performClick();
		// The dialog object captured on the first tap is clicked again, which relies on the screen
		// showing the same Dialog instance on each tap.
		ask.findViewById(R.id.dia_sure).performClick();
		// The push alias for this user is removed; the check looks for that exact message under
		// the PushAgent log tag.
		assertTrue(ShadowLog.getLogsForTag("PushAgent").stream().anyMatch(l -> l.msg.equals("deleteAlias " + userID + " userID")));
		assertEquals("0", F.getUserID(setting));
		SettingManager sm = new SettingManager(setting);
		// After logout the stored id is "0", the access token is the guest value and the saved
		// password is empty.
		assertEquals(Arrays.asList("0", "GUEST_ACCESS_TOKEN_PLACEHOLDER", ""), Arrays.asList(sm.getUserID(), sm.getAccessToken(), sm.getPassword()));
		// Confirming finishes the settings screen and the profile centre beneath it.
		assertTrue(setting.isFinishing() && mine.isFinishing());
	}

	@Test
	public void messagesPageAndOpenTheirScreens() throws Exception {
		signUp();
		// Ten purchase requests are posted, so each one adds a sent message to the list.
		for (int i = 0; i < 10; i++) {
			post("addWtb", "content=精梳棉纱32S 第" + i + "批");
		}
		// reduce((a, b) -> b) keeps the last matching record, so the approval is given to the
		// tenth request.
		String wtbID = (String) Backend.store().records("wtb").stream().filter(w -> userID.equals(w.get("member_id"))).reduce((a, b) -> b).get().get("id");
		Backend.store().staff("wtb", wtbID, Map.of("status", 1));

		ActMainMine mine = openMine();
		mine.findViewById(R.id.btn_custom_title_right).performClick();
		ActMineMsg msg = follow(mine, ActMineMsg.class);
		ListView list = msg.findViewById(R.id.page_list);
		// registered (1), 10 requests sent (10), 1 approved: 12 over two pages; the second comes at the end of the first
		idleUntil(() -> list.getCount() - list.getFooterViewsCount() >= 10);
		// Each poll scrolls down by one list height and returns true, so the condition reduces to
		// the count. The first page gives 10 rows, and reaching its end loads the second, giving
		// 12.
		idleUntil(() -> scroll(list, list.getHeight()) && list.getCount() - list.getFooterViewsCount() == 12);
		// With all 12 rows loaded, the list shows no loading footer.
		assertEquals(0, list.getFooterViewsCount());

		// the newest, the approval, opens the request with its id
		idleUntil(() -> scroll(list, -list.getHeight()) && list.getFirstVisiblePosition() == 0);
		// The list is scrolled back to the top, so child 0 is adapter position 0, the newest
		// message.
		View first = list.getChildAt(0);
		assertEquals("采购信息审核通过", texts(first).get(0));
		first.findViewById(R.id.tv_mine_name).performClick();
		Intent next = shadowOf(msg).peekNextStartedActivity();
		// The approval message passes its request id and status to the detail screen, both as
		// strings.
		assertEquals(Arrays.asList(wtbID, "1"), Arrays.asList(next.getStringExtra("wtbID"), next.getStringExtra("status")));
		follow(msg, ActMineGoodsWtbDetail.class);

		// the oldest, the welcome note, names no screen: a tap opens nothing
		idleUntil(() -> scroll(list, list.getHeight()) && list.getLastVisiblePosition() == 11);
		// Children are numbered from the first visible row, so position 11 is child 11 minus
		// getFirstVisiblePosition; with first visible 4 that is child 7.
		View last = list.getChildAt(11 - list.getFirstVisiblePosition());
		assertTrue(texts(last).get(0).startsWith("欢迎加入"));
		last.findViewById(R.id.tv_mine_content).performClick();
		// A tap on the welcome message starts nothing, so no intent is queued.
		assertNull(shadowOf(msg).getNextStartedActivity());
	}

	@Test
	public void phoneNumbersInMessagesAreLinks() throws Exception {
		signUp();
		post("addWtb", "content=精梳棉纱32S");
		// Only one request exists here, so findFirst returns it.
		String wtbID = (String) Backend.store().records("wtb").stream().filter(w -> userID.equals(w.get("member_id"))).findFirst().get().get("id");
		// A rejection with a reason that contains a phone number.
		Backend.store().staff("wtb", wtbID, Map.of("status", 5, "reason", "请致电13912345678"));
		ListView list = launch(ActMineMsg.class, null).findViewById(R.id.page_list);
		idleUntil(() -> list.getChildCount() > 0 && texts(list.getChildAt(0)).get(0).equals("采购信息审核未通过"));
		// getUrls returns one span, so the number in the reason text is shown as a link.
		assertEquals(1, ((TextView) list.getChildAt(0).findViewById(R.id.tv_mine_content)).getUrls().length);
	}

	// ---- helpers ----

	/** A new supplier, registered and logged in on the app's screens. */
	private void signUp() {
		// The stored mobile is read back from the backend record rather than assumed.
		userID = newUser(1);
		mobile = (String) user().get("mobile");
	}

	private String name() {
		// The display name is the prefix plus the mobile from index 7 on; for an 11-digit number
		// such as 13912345678 that gives 用户5678.
		return "用户" + mobile.substring(7);
	}

	private String company() {
		return "公司" + mobile.substring(7);
	}

	private Map<String, Object> user() {
		// Throws NoSuchElementException if no stored user has the current id.
		return Backend.store().records("users").stream().filter(u -> userID.equals(u.get("id"))).findFirst().get();
	}

	/** A form POST to the backend, as any host would send it. */
	private static JSONObject api(String name, String... kv) throws Exception {
		// Arguments come as key, value pairs, and only values are URL-encoded. For ("mobile",
		// "139…", "password", "123456") the body is mobile=139…&password=123456. An odd count
		// throws at kv[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.trade.example/webservice/" + name + ".php").openConnection();
		// setDoOutput makes the connection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Opens the profile centre and waits for the profile from initUserInfo. */
	private ActMainMine openMine() {
		ActMainMine mine = launch(ActMainMine.class, null);
		// Matching the profile's id to userID skips a profile left in the static field by an
		// earlier user; the mobile text shows the screen has been filled.
		idleUntil(() -> ActMainMine.mJsonInitUserInfo != null && userID.equals(ActMainMine.mJsonInitUserInfo.id)
				&& texts(mine.findViewById(R.id.tv_mine_main_mobile)).size() > 0);
		return mine;
	}

	private ActMineAccountInfo openInfo() {
		ActMainMine mine = openMine();
		mine.findViewById(R.id.tv_mine_dash_account).performClick();
		return follow(mine, ActMineAccountInfo.class);
	}

	/** Opens the edit screen of one account row and types the new value. */
	private static ActMineAccountEdit edit(ActMineAccountInfo info, int row, int field, String value) {
		// Tapping a row opens the shared edit screen, and the field id selects which input gets
		// the value.
		info.findViewById(row).performClick();
		ActMineAccountEdit edit = follow(info, ActMineAccountEdit.class);
		((EditText) edit.findViewById(field)).setText(value);
		return edit;
	}

	private static void save(ActMineAccountEdit edit) {
		// The toast is reset so the check below reads the toast from this save, not an earlier
		// one.
		ShadowToast.reset();
		edit.findViewById(R.id.btn_mine_account_edit_save).performClick();
		idleUntil(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	private static void awaitToast(String text) {
		// Resetting first keeps an identical toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger's scroll of the list by dy pixels, then one frame of the clock, so that it lays out again. */
	private static boolean scroll(ListView list, int dy) {
		list.scrollListBy(dy);
		// One 20 ms step of the main looper gives the list one frame to lay out its rows after the
		// scroll.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// It always returns true, so it can be chained with && inside idleUntil conditions and
		// runs again on every poll.
		return true;
	}

	/** Taps the row that shows the text. */
	private static void clickText(View root, String text) {
		// The search is recursive and does not stop at the first match, so every TextView whose
		// text equals the given text is clicked.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
