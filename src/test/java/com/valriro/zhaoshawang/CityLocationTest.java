/*
 * Tests LocationSvc and the city and district pickers against Backend. The first test feeds fixes
 * to the service and checks the registration form, the toast, the last broadcast and F's location
 * fields; it saves and restores those static fields because they outlive the test. The other tests
 * chain ActSetPersonInfo, ActCitySelect and ActAreaSelect through startActivityForResult, handing
 * each result back by hand. The last test checks that a failed district load leaves the city row
 * without effect.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valriro.zhaoshawang.act.login.ActAreaSelect;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.login.ActSetPersonInfo;
import com.valriro.zhaoshawang.service.LocationSvc;
import com.valriro.zhaoshawang.utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location service's city, and picking a city and district. */
public class CityLocationTest extends AppTestBase {

	private static ActSetPersonInfo personInfo() {
		// Opens the registration details form as a buyer (typeID 2) with a fixed mobile. The form
		// is never submitted here.
		return launch(ActSetPersonInfo.class, new Intent(RuntimeEnvironment.getApplication(), ActSetPersonInfo.class).putExtra("typeID", 2).putExtra("mobile", "13900000000"));
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Taps the row showing the text, once the list has loaded. */
	private static void tap(ViewGroup list, String text) {
		// Rows are added once the cities arrive, so the test waits for the first one. Only direct
		// children that are TextViews with exactly that text can match. On failure, every visible
		// text of the list is printed.
		idleUntil(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	@Test
	public void fixBecomesTheCityOfListeningScreens() {
		String[] before = { F.mCity, F.mCityID, F.mCityParentID, F.mLatitude, F.mLongitude };
		try {
			// With F.mCity emptied, the form is expected to show its 定位中 placeholder until a fix
			// resolves a city.
			F.mCity = "";
			ActSetPersonInfo info = personInfo();
			assertEquals("定位中", text(info, R.id.tv_login_address));
			// The service is created through Robolectric's service controller, so
			// onLocationChanged can then be called on it directly.
			LocationSvc svc = Robolectric.setupService(LocationSvc.class);

			// a fix without a city: its coordinates go through the reverse geocoder, then getCityID.php
			Location fix = new Location("gps");
			fix.setLatitude(32.05);
			fix.setLongitude(118.79);
			// A plain Location carries no city name, so the service has to resolve one from the
			// coordinates before the form and F change.
			svc.onLocationChanged(fix);
			idleUntil(() -> text(info, R.id.tv_login_address).equals("南京市"));
			assertEquals("101", info.cityID);
			assertEquals("当前城市：南京市", ShadowToast.getTextOfLatestToast());
			// The application's last broadcast is taken as the location one. Its ids are string
			// extras, and its latitude is the fix's value as text.
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			Intent city = sent.get(sent.size() - 1);
			assertEquals("locationValriRoAction", city.getAction());
			assertEquals("101", city.getStringExtra("CityID"));
			assertEquals("10", city.getStringExtra("CityParentID"));
			assertEquals("32.05", city.getStringExtra("Latitude"));
			assertEquals("南京市", F.mCity);
			// Once a city is settled, the service is expected to stop itself.
			assertTrue(shadowOf(svc).isStoppedBySelf());

			// a fix in a city the market does not serve yet: told so, nothing changes
			AMapLocation far = new AMapLocation("gps");
			far.setCity("拉萨市");
			far.setLatitude(29.65);
			far.setLongitude(91.13);
			// disposeAmapLoc is called directly with a location that already names its city. The
			// checks below expect no further broadcast and F.mCityID still holding the first
			// city's id.
			svc.disposeAmapLoc(far, true);
			idleUntil(() -> "暂未开通该城市".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
			assertEquals("101", F.mCityID);
		} finally {
			// F's fields are static and shared with the tests that run after this one, so they are
			// put back even when an assertion fails.
			F.mCity = before[0];
			F.mCityID = before[1];
			F.mCityParentID = before[2];
			F.mLatitude = before[3];
			F.mLongitude = before[4];
		}
	}

	@Test
	public void pickedCityGoesBackToTheCallerAndDistrictsOnlyWhenAsked() {
		// registration asks for a city: the tapped city itself is handed back
		ActSetPersonInfo info = personInfo();
		info.findViewById(R.id.tv_login_address).performClick();
		// Robolectric only records a startActivityForResult call. The test therefore launches
		// ActCitySelect from the recorded intent and later hands its result intent back through
		// receiveResult.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Common.RESQUEST_CODE_CITY_SELECT, pick.requestCode);
		ActCitySelect cities = launch(ActCitySelect.class, pick.intent);
		ViewGroup list = cities.findViewById(R.id.ll_login_city_addview);
		tap(list, "南京市");
		List<String> shown = texts(list);
		// The list keeps its rows after the tap, with a section letter before the cities under it:
		// first C, then 常州市.
		assertEquals("C", shown.get(0));
		assertEquals("常州市", shown.get(1));
		assertTrue(cities.isFinishing());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("南京市", text(info, R.id.tv_login_address));
		assertEquals("101", info.cityID);

		// an address asks for a district (needArea, as the account edit sends it); backing out of the districts leaves the city list open
		cities = launch(ActCitySelect.class, new Intent(RuntimeEnvironment.getApplication(), ActCitySelect.class).putExtra("needArea", true));
		list = cities.findViewById(R.id.ll_login_city_addview);
		tap(list, "南京市");
		IntentForResult areas = shadowOf(cities).getNextStartedActivityForResult();
		assertEquals("101", areas.intent.getStringExtra("cityID"));
		ActAreaSelect area = launch(ActAreaSelect.class, areas.intent);
		ViewGroup districts = area.findViewById(R.id.ll_login_area_addview);
		idleUntil(() -> districts.getChildCount() > 0);
		area.findViewById(R.id.btn_custom_title_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(area).getResultCode());
		// The cancelled district pick is delivered back to the city list, which must stay open so
		// that another city can be chosen.
		shadowOf(cities).receiveResult(areas.intent, Activity.RESULT_CANCELED, null);
		assertFalse(cities.isFinishing());

		// a city without districts is returned at once
		tap(list, "青岛市");
		ActAreaSelect qingdao = launch(ActAreaSelect.class, shadowOf(cities).getNextStartedActivityForResult().intent);
		// With no districts to show, the area screen finishes by itself. It hands back the city's
		// own id and name, with an empty parentName.
		idleUntil(qingdao::isFinishing);
		Intent chosen = shadowOf(qingdao).getResultIntent();
		assertEquals("301", chosen.getStringExtra("id"));
		assertEquals("青岛市", chosen.getStringExtra("name"));
		assertEquals("", chosen.getStringExtra("parentName"));
	}

	@Test
	public void cityTappedWhenItsDistrictsFailedIsIgnored() {
		// The maintenance setting is expected to make the district request fail. setting returns
		// the old value, which the finally block puts back.
		Object notice = Backend.store().setting("maintenance", "系统维护中");
		try {
			ActAreaSelect area = launch(ActAreaSelect.class, new Intent(RuntimeEnvironment.getApplication(), ActAreaSelect.class).putExtra("cityID", "101"));
			allReplied();
			// After the failed load, tapping the city row must not finish the screen with a
			// result.
			area.findViewById(R.id.tv_login_area_city).performClick();
			assertFalse(area.isFinishing());
		} finally {
			Backend.store().setting("maintenance", notice);
		}
	}
}
