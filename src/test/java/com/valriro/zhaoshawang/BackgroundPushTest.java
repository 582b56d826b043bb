/*
 * Checks app-wide behaviour tied to the activity lifecycle. After the app's UI was hidden, a
 * return re-fetches the company status into F; a return from another of the app's own screens does
 * not. A push message switches the message icons on the home and mine screens to their unread art
 * until the message screen has been opened.
 */
package com.valriro.zhaoshawang;

import android.content.ComponentCallbacks2;
import android.view.View;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.ActMineMsg;
import com.valriro.zhaoshawang.act.mine.ActMainMine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the application class starts, the refresh after the background and the unread-message icons. */
public class BackgroundPushTest extends AppTestBase {

	private static int art(View view) {
		// Identifies which icon is shown by the drawable resource its background was created from,
		// as Robolectric records it.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void returnFromBackgroundRefreshesCompanyStatus() {
		String id = newUser(2);
		ActivityController<ActMineMsg> screen = Robolectric.buildActivity(ActMineMsg.class).setup();
		allReplied();
		assertNotEquals("3", F.status_company_info);
		screen.pause().stop();
		// TRIM_MEMORY_UI_HIDDEN is the signal the system sends when all of the app's UI has gone
		// to the background. The test expects the next resume to fetch the status again.
		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		// The status is changed on the backend only after the first load has been answered, so the
		// value 3 can reach F only through a new request.
		Backend.store().staff("users", id, Collections.singletonMap("status", "3"));
		screen.restart().start().resume();
		idleUntil(() -> "3".equals(F.status_company_info));

		// back from another of the app's own screens, nothing is fetched
		Backend.store().staff("users", id, Collections.singletonMap("status", "2"));
		screen.pause().stop().restart().start().resume();
		allReplied();
		assertEquals("3", F.status_company_info);
	}

	@Test
	public void pushMessageShowsUnreadUntilTheMessagesAreOpened() {
		newUser(2);
		ActivityController<ActHomePage> home = Robolectric.buildActivity(ActHomePage.class).setup();
		View icon = home.get().findViewById(R.id.act_home_title_msg);
		assertEquals(R.drawable.message2x, art(icon));
		ActMainMine mine = launch(ActMainMine.class, null);
		allReplied();
		assertEquals(R.drawable.personal_icon_message_n, art(mine.findViewById(R.id.btn_custom_title_right)));

		// Delivers an empty message straight to the PushAgent's message handler, as a received
		// push would arrive.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getMessageHandler().handleMessage(RuntimeEnvironment.getApplication(), new UMessage());
		assertEquals(R.drawable.message2x_un, art(icon));
		assertEquals(R.drawable.personal_icon_message_s, art(mine.findViewById(R.id.btn_custom_title_right)));

		home.pause().stop();
		// The message screen is opened and closed while home is stopped. The test expects this to
		// clear the unread icon that home shows on resume.
		Robolectric.buildActivity(ActMineMsg.class).setup().pause().stop().destroy();
		home.restart().start().resume();
		assertEquals(R.drawable.message2x, art(icon));
	}
}
