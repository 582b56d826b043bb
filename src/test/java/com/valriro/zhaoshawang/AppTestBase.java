/*
 * Base class for the app's Robolectric tests. Before each test it starts Backend, records the
 * request queue's current sequence number and logs out by nulling F's user id and token. After
 * each test it fails if Backend recorded any cleartext call. Its static helpers drive real
 * screens: launch and follow move between activities, idleUntil pumps the main looper while
 * replies arrive, and the login and registration helpers walk those flows. allReplied waits on the
 * requests sent since set-up, post calls the backend directly and texts collects what a view
 * shows.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.valriro.zhaoshawang.act.login.ActLogin;
import com.valriro.zhaoshawang.act.login.ActSetPersonInfo;
import com.valriro.zhaoshawang.act.login.ActVerifyPhone;
import com.valriro.zhaoshawang.http.SingleRequestQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend (which points the JVM proxy at itself), and follows the app from screen to screen. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Loads the backend once for the JVM, outside Robolectric's sandboxes, so tests in other graphics modes share it. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Excluding the backend package from instrumentation makes the sandbox load those
			// classes from the parent loader. Every test method's sandbox then sees the same
			// Backend statics rather than a fresh copy.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend").build();
		}
	}

	/** The last number the app's request queue gave out before this test. */
	private static int sentBefore;

	@Before
	public void startBackend() {
		Backend.start();
		Backend.cleartext();
		// Requests with a higher sequence number than this were sent by the current test.
		// allReplied depends on this value.
		sentBefore = SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).getSequenceNumber();
		// Nulling the session makes every test start as a guest, so screens that need an account
		// must go through loginAs or newUser first.
		F.mUserID = null;
		F.mAccessToken = null;
	}

	/** The app sends its service calls, with the user's token, over TLS only. */
	@After
	public void noCleartextCalls() {
		assertEquals(new ArrayList<String>(), Backend.cleartext());
	}

	/** Creates, starts and resumes the activity, as the system would. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		// setup() runs create, start, postCreate, resume and visible. The returned activity
		// therefore already has its views and may already have sent its first requests.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches the activity the app asked for last from the given one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// This consumes the next started intent. If there is none, or it names another class, the
		// test fails and prints the intent, which is null when nothing was started.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started: " + next);
		}
		return launch(expected, next);
	}

	/** Idles the main looper until the condition holds (network replies arrive on it), 15 s at most. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// The timeout is checked before each idle, so a condition that is already true returns at
		// once. The 20 ms sleep gives network threads time to post replies to the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs whatever the callback that satisfied the condition posted in turn.
		ShadowLooper.idleMainLooper();
	}

	private static int newUsers;

	/** Logs in on ActLogin's own screen and waits until it has stored the session; returns the user id. */
	public static String loginAs(String mobile, String password) {
		ActLogin login = launch(ActLogin.class, null);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login_in).performClick();
		// ActLogin finishing is taken as the sign that the login reply was handled and the session
		// stored in F.
		idleUntil(login::isFinishing);
		return F.mUserID;
	}

	/** A mobile number no account has yet. */
	public static String newMobile() {
		String mobile;
		do {
			// A static counter yields 13900000001, 13900000002 and so on. A number is skipped
			// while it appears as mobile=<number> in the string form of the users table.
			mobile = String.format("139%08d", ++newUsers);
		} while (Backend.store().records("users").toString().contains("mobile=" + mobile));
		return mobile;
	}

	/** Registers a new account on the app's screens (typeID 1 supplier, 2 buyer, 3 trader; password "123456"); returns its mobile. */
	public static String registerUser(int typeID) {
		String mobile = newMobile();
		// typeID travels as the extra that ActVerifyPhone is started with.
		ActVerifyPhone verify = launch(ActVerifyPhone.class, new Intent(RuntimeEnvironment.getApplication(), ActVerifyPhone.class).putExtra("typeID", typeID));
		((EditText) verify.findViewById(R.id.et_login_verify_mobile)).setText(mobile);
		verify.findViewById(R.id.btn_login_verify).performClick();
		// Waits until the backend has issued an SMS code for this number, which shows that the
		// send-code request reached it.
		idleUntil(() -> Backend.smsCode(mobile) != null);
		((EditText) verify.findViewById(R.id.et_login_verify_code)).setText(Backend.smsCode(mobile));
		verify.findViewById(R.id.btn_login_verify_next).performClick();
		// The next screen is started only after the code check is answered, so a pending started
		// activity is the signal to continue.
		idleUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
		// The form below is filled from the last four digits of the mobile. For example,
		// 13900000007 gives the nickname 用户0007 and the company name 公司0007.
		ActSetPersonInfo info = follow(verify, ActSetPersonInfo.class);
		((EditText) info.findViewById(R.id.et_login_nickname)).setText("用户" + mobile.substring(7));
		((EditText) info.findViewById(R.id.et_login_companyname)).setText("公司" + mobile.substring(7));
		((EditText) info.findViewById(R.id.et_login_pass_one)).setText("123456");
		((EditText) info.findViewById(R.id.et_login_pass_two)).setText("123456");
		((CheckBox) info.findViewById(R.id.ckb_login_protocol)).setChecked(true);
		info.findViewById(R.id.btn_login_submit).performClick();
		idleUntil(info::isFinishing);
		// Removes the activity started after registration so that a later lookup of started
		// activities does not pick it up.
		shadowOf(info).getNextStartedActivity();
		return mobile;
	}

	/** A new account of that role, registered and logged in; returns its user id. */
	public static String newUser(int typeID) {
		return loginAs(registerUser(typeID), "123456");
	}

	/** Idles until the app has had the reply to every request this test made it send. */
	public static void allReplied() {
		idleUntil(() -> {
			boolean[] pending = { false };
			// cancelAll is used only to visit the queued requests. The filter always returns
			// false, so nothing is cancelled. It sets pending while any request newer than
			// sentBefore is still queued.
			SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> {
				pending[0] |= r.getSequence() > sentBefore;
				return false;
			});
			return !pending[0];
		});
	}

	/** Posts the form to the backend as the logged-in user, the way the app's forms do, for what a test only needs in place. */
	public static void post(String action, String form) throws IOException {
		// The user id and the URL-encoded token go in the query string. The body starts with the
		// user id again, followed by the caller's form, which must already be URL-encoded.
		URL url = new URL("https://www.trade.example/webservice/" + action + ".php?userID=" + F.mUserID + "&accessToken="
				+ URLEncoder.encode(F.mAccessToken, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userID=" + F.mUserID + "&" + form).getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Fails, with the reply as the message, unless the JSON reply contains code 200.
		assertTrue(reply, reply.contains("\"code\":200"));
	}

	/** The texts of the visible TextViews under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// An invisible or gone view hides its whole subtree, so nothing beneath it is collected.
		// Empty texts are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// The walk is depth-first pre-order: a parent's text comes before its children's, and
		// children are taken in layout order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
