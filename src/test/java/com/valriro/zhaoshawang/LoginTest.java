/*
 * Drives the login screens under Robolectric against Backend. Each test clicks through real
 * activities, follows the intents they start, and idles the main looper until a toast, a started
 * screen or a finishing screen appears. It then checks the user record Backend stored and the id,
 * token or password that SettingManager saved. Screens that the flow returns to are kept as
 * ActivityControllers, so that bringBack can hand them the intent the app started. smsStep serves
 * both the forgotten-password flow and the WeChat binding flow, because both pass through
 * ActVerifyPhone before ActResetPassword.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.login.ActLoginProtocol;
import com.valriro.zhaoshawang.act.login.ActLoginWxchat;
import com.valriro.zhaoshawang.act.login.ActLoginWxchatBind;
import com.valriro.zhaoshawang.act.login.ActResetPassword;
import com.valriro.zhaoshawang.act.login.ActRoleSelect;
import com.valriro.zhaoshawang.act.login.ActSetPersonInfo;
import com.valriro.zhaoshawang.act.login.ActVerifyPhone;
import com.valriro.zhaoshawang.act.mine.ActChangePassword;
import com.valriro.zhaoshawang.act.mine.ActMainMine;
import com.valriro.zhaoshawang.act.mine.ActMineSetting;
import com.valriro.zhaoshawang.utils.MCountDownTimer;
import com.valriro.zhaoshawang.utils.SettingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in and out, WeChat sign-in, reset and change the password, terms. */
public class LoginTest extends AppTestBase {

	@Test
	public void registerAsBuyerLogsTheNewAccountIn() throws Exception {
		// Built as a controller rather than with launch, because registration ends by restarting
		// ActLogin and bringBack needs the controller to deliver that intent.
		ActivityController<ActLogin> login = Robolectric.buildActivity(ActLogin.class).setup();
		click(login.get(), R.id.act_login_regist);
		ActRoleSelect role = follow(login.get(), ActRoleSelect.class);
		// The buy tile picks the role that the end of the test expects to find stored as type 2.
		click(role, R.id.act_login_buy);
		ActVerifyPhone verify = follow(role, ActVerifyPhone.class);
		String mobile = newMobile();
		type(verify, R.id.et_login_verify_mobile, mobile);
		click(verify, R.id.btn_login_verify);
		toast("验证码已发送");
		// A wrong code must be refused with a toast and must start nothing, so the next screen can
		// only be reached with the issued code.
		type(verify, R.id.et_login_verify_code, "0");
		click(verify, R.id.btn_login_verify_next);
		toast("验证码错误");
		assertNull(shadowOf(verify).peekNextStartedActivity());

		// Backend.smsCode gives the code the backend issued for this mobile, which is the value
		// the screen's check compares against.
		type(verify, R.id.et_login_verify_code, Backend.smsCode(mobile));
		click(verify, R.id.btn_login_verify_next);
		// The code check answers asynchronously, so the looper runs until the next screen has been
		// started.
		idleUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
		ActSetPersonInfo info = follow(verify, ActSetPersonInfo.class);
		// what LocationSvc reports once it has a fix
		info.sendBroadcast(new Intent("locationValriRoAction").putExtra("CityID", "102").putExtra("CityParentID", "10").putExtra("CityName", "无锡市")
				.putExtra("Latitude", "31.49").putExtra("Longitude", "120.31"));
		// The address label changes only after the broadcast is handled, so this wait ensures the
		// city is on the form before submitting. Its id 102 is checked later as area_id.
		idleUntil(() -> "无锡市".equals(text(info, R.id.tv_login_address)));
		type(info, R.id.et_login_nickname, "周杰");
		type(info, R.id.et_login_companyname, "无锡新纺纱线有限公司");
		type(info, R.id.et_login_pass_one, "abc123");
		type(info, R.id.et_login_pass_two, "abc123");
		((CheckBox) info.findViewById(R.id.ckb_login_protocol)).setChecked(true);
		// Submitting needs the protocol box ticked and the two matching passwords above. The
		// screen finishes once the account exists, and the intent it starts goes back to the open
		// ActLogin, which then closes.
		click(info, R.id.btn_login_submit);
		idleUntil(info::isFinishing);
		bringBack(login);
		idleUntil(login.get()::isFinishing);

		// The new record must be the user now logged in, both in app state and in SettingManager,
		// with role, area and company taken from the form.
		Map<String, Object> user = user(mobile);
		assertEquals(user.get("id"), F.mUserID);
		assertEquals(F.mUserID, new SettingManager(login.get()).getUserID());
		assertEquals("2", user.get("type"));
		assertEquals("102", user.get("area_id"));
		assertEquals("无锡新纺纱线有限公司", user.get("company_name"));
	}

	@Test
	public void loginTellsHomeAndLaterRequestsCarryTheSessionUntilLogout() {
		// The successful login below uses 123456, the password registerUser's account is expected
		// to have.
		String mobile = registerUser(1);
		ActHomePage home = launch(ActHomePage.class, null);
		click(home, R.id.act_home_title_head);
		ActLogin login = follow(home, ActLogin.class);
		type(login, R.id.et_login_phone, mobile);
		type(login, R.id.et_login_password, "654321");
		// A wrong password keeps the screen open and leaves SettingManager on the logged-out id 0
		// and its default token.
		click(login, R.id.btn_login_in);
		toast("手机号或密码错误");
		SettingManager sm = new SettingManager(login);
		assertFalse(login.isFinishing());
		assertEquals("0", sm.getUserID());
		assertEquals("YOUR_ACCESS_TOKEN", sm.getAccessToken());

		// Retyping only the password is enough, because the mobile field still holds the number.
		type(login, R.id.et_login_password, "123456");
		click(login, R.id.btn_login_in);
		idleUntil(login::isFinishing);
		Map<String, Object> user = user(mobile);
		assertEquals(user.get("id"), sm.getUserID());
		assertEquals(user.get("token"), sm.getAccessToken());
		// the login broadcast lets the home screen carry on to the profile it was asked for
		ActMainMine mine = follow(home, ActMainMine.class);
		// The profile fills the mobile field after its own request, so the test waits for it
		// instead of reading at once.
		idleUntil(() -> mobile.equals(text(mine, R.id.tv_mine_main_mobile)));

		click(mine, R.id.tv_mine_setting);
		ActMineSetting setting = follow(mine, ActMineSetting.class);
		click(setting, R.id.btn_login_out);
		// Logout takes effect only after the dialog is confirmed. It resets the id to 0 with the
		// guest token and closes the setting and profile screens, but not home.
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_sure).performClick();
		assertEquals("0", sm.getUserID());
		assertEquals("GUEST_ACCESS_TOKEN_PLACEHOLDER", sm.getAccessToken());
		assertEquals("0", F.getUserID(home));
		assertTrue(setting.isFinishing() && mine.isFinishing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void wechatSignInBindsAnUnboundAccountThroughItsSmsStepThenLogsIn() throws Exception {
		String mobile = registerUser(2);
		String unionid = "wx-" + mobile;
		// OAUTH_DATA holds the fields the WeChat sign-in hands back. Keying them on the mobile
		// gives each run a unionid no other user has, and the map is cleared at the end.
		UMShareAPI.OAUTH_DATA.put("unionid", unionid);
		UMShareAPI.OAUTH_DATA.put("openid", "open-" + mobile);
		for (String k : new String[] { "scope", "expires_in", "access_token", "refresh_token" }) {
			UMShareAPI.OAUTH_DATA.put(k, k + "-" + mobile);
		}
		ActivityController<ActLogin> login = Robolectric.buildActivity(ActLogin.class).setup();
		click(login.get(), R.id.act_login_wxchat);
		// The unionid is not bound yet, so the app starts ActLoginWxchat instead of finishing.
		idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		ActLoginWxchat wx = follow(login.get(), ActLoginWxchat.class);
		click(wx, R.id.btn_login_bind);
		// The bind screen is built as a controller from the intent ActLoginWxchat started, because
		// the reset flow later returns to it.
		ActivityController<ActLoginWxchatBind> bind = Robolectric.buildActivity(ActLoginWxchatBind.class, shadowOf(wx).getNextStartedActivity()).setup();
		// Completing with an empty phone field is refused locally by toast.
		click(bind.get(), R.id.btn_login_verify_complete);
		toast("手机号不能为空");

		// The forgot link leads through the shared SMS step to a reset. Finishing the reset brings
		// the bind screen back, which reports the binding, and its dialog button returns to
		// ActLogin.
		click(bind.get(), R.id.btn_login_wx_forget);
		ActResetPassword reset = smsStep(bind.get(), mobile);
		type(reset, R.id.et_login_reset_one, "wx8888");
		type(reset, R.id.et_login_reset_two, "wx8888");
		click(reset, R.id.btn_login_reset_true);
		idleUntil(reset::isFinishing);
		bringBack(bind);
		toast("绑定成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_msg_submit).performClick();
		bringBack(login);
		idleUntil(login.get()::isFinishing);
		Map<String, Object> user = user(mobile);
		// The backend now keeps the unionid on this user, and the app is logged in as that user.
		assertEquals(unionid, user.get("unionid"));
		assertEquals(user.get("id"), F.mUserID);

		// now bound: WeChat alone signs in
		ActLogin again = launch(ActLogin.class, null);
		// With the unionid bound, ActLogin finishes straight after the WeChat tap, without the
		// bind screens.
		click(again, R.id.act_login_wxchat);
		idleUntil(again::isFinishing);
		assertEquals(user.get("id"), new SettingManager(again).getUserID());
		assertEquals(user(mobile).get("token"), F.mAccessToken);
		UMShareAPI.OAUTH_DATA.clear();
	}

	@Test
	public void forgottenPasswordIsResetBySmsAndTheOldOneFails() throws Exception {
		String mobile = registerUser(3);
		ActivityController<ActLogin> login = Robolectric.buildActivity(ActLogin.class).setup();
		click(login.get(), R.id.act_login_forget_pass);
		ActResetPassword reset = smsStep(login.get(), mobile);
		type(reset, R.id.et_login_reset_one, "new123");
		// Mismatched passwords are caught before any request, so the toast is read at once without
		// waiting.
		type(reset, R.id.et_login_reset_two, "new124");
		click(reset, R.id.btn_login_reset_true);
		assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_login_reset_two, "new123");
		click(reset, R.id.btn_login_reset_true);
		idleUntil(reset::isFinishing);
		bringBack(login);
		idleUntil(login.get()::isFinishing);
		// A successful reset also logs the user in, as the closed ActLogin and the stored id show.
		assertEquals(user(mobile).get("id"), F.mUserID);

		ActLogin old = launch(ActLogin.class, null);
		// The old password is typed into a fresh login screen and must now be refused, leaving the
		// screen open.
		type(old, R.id.et_login_password, "123456");
		click(old, R.id.btn_login_in);
		toast("手机号或密码错误");
		assertFalse(old.isFinishing());
	}

	@Test
	public void changedPasswordIsCheckedAndWorksAtTheNextLogin() {
		String mobile = registerUser(1);
		// loginAs returns the id it logged in as, which the last line compares with the stored id.
		loginAs(mobile, "123456");
		ActMineSetting setting = launch(ActMineSetting.class, null);
		click(setting, R.id.tv_change_password);
		ActChangePassword change = follow(setting, ActChangePassword.class);
		// A wrong original password is refused by the server by toast, and the screen stays open
		// for another try.
		type(change, R.id.et_login_reset_yuan, "12345");
		type(change, R.id.et_login_reset_one, "777777");
		type(change, R.id.et_login_reset_two, "777777");
		click(change, R.id.btn_login_reset_true);
		toast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.et_login_reset_yuan, "123456");
		click(change, R.id.btn_login_reset_true);
		idleUntil(change::isFinishing);
		// After the change SettingManager holds the new password, and a fresh login with it
		// reaches the same user.
		assertEquals("777777", new SettingManager(change).getPassword());
		assertEquals(user(mobile).get("id"), loginAs(mobile, "777777"));
	}

	@Test
	public void termsShowTheProtocolFromTheAssets() {
		// The screen is opened directly with a typeID and a fresh mobile as extras, so reaching
		// the terms link needs no registration.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActSetPersonInfo.class).putExtra("typeID", 1).putExtra("mobile", newMobile());
		ActSetPersonInfo info = launch(ActSetPersonInfo.class, i);
		click(info, R.id.tv_login_server_protocol);
		ActLoginProtocol terms = follow(info, ActLoginProtocol.class);
		// The protocol screen loads HTML as data rather than by URL, so the test reads the last
		// loaded data and looks for the terms heading.
		String html = shadowOf((android.webkit.WebView) terms.findViewById(R.id.wv_login_protocol)).getLastLoadData().data;
		assertTrue(html, html.contains("<h3>服务条款</h3>"));
	}

	@Test
	public void codeCountdownStartedAgainRunsOnce() {
		// One-element arrays let the anonymous subclass count calls, because it can only capture
		// effectively final locals.
		int[] ticks = { 0 }, finishes = { 0 };
		MCountDownTimer countdown = new MCountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ticks[0]++;
			}

			@Override
			public void onFinish() {
				finishes[0]++;
			}
		};
		countdown.start();
		// The second start must not add a timer: 3000 ms in 1000 ms steps, run for five seconds of
		// looper time, gives three ticks and one finish.
		countdown.start();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(3, ticks[0]);
		assertEquals(1, finishes[0]);
	}

	/** ActVerifyPhone opened for a forgotten password: findPasswordSms.php sends and checks the code, then ActResetPassword. */
	private static ActResetPassword smsStep(Activity from, String mobile) {
		// The caller has already clicked the link that starts ActVerifyPhone.
		ActVerifyPhone verify = follow(from, ActVerifyPhone.class);
		type(verify, R.id.et_login_verify_mobile, mobile);
		click(verify, R.id.btn_login_verify);
		toast("验证码已发送");
		type(verify, R.id.et_login_verify_code, Backend.smsCode(mobile));
		click(verify, R.id.btn_login_verify_next);
		// The code check answers asynchronously, so the looper runs until ActResetPassword has
		// been started.
		idleUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
		return follow(verify, ActResetPassword.class);
	}

	/** A screen still open gets the intent the app started it with, as its singleTask launch mode makes the system do. */
	private static void bringBack(ActivityController<?> screen) throws Exception {
		// The latest intent the app started must target this screen, and the manifest must declare
		// it singleTask; only then does newIntent match what the system does.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.get().getClass().getName(), next.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.get().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
		screen.newIntent(next);
	}

	private static Map<String, Object> user(String mobile) {
		// Scans Backend's users table for this mobile and fails the test when none matches, so
		// callers never get null.
		for (Map<String, Object> u : Backend.store().records("users")) {
			if (mobile.equals(u.get("mobile"))) {
				return u;
			}
		}
		throw new AssertionError("no user " + mobile);
	}

	private static void toast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * setText goes through the EditText, so any text watchers the screen set still run.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
