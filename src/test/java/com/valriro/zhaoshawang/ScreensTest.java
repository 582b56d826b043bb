/*
 * Opens every activity listed in the app's manifest while logged in, and checks that each field
 * marked with ViewInject is non-null once the screen is up. Each failure is added to one list
 * instead of failing at once, so a single run reports every broken screen and field.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every screen of the manifest opens, and every view it injects is found in its layouts. The two subscription
 * screens that open only on data handed over by their callers are opened by the subscription tests.
 */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyScreenFindsItsViews() throws Exception {
		loginAs("13800000001", "123456");
		List<String> missing = new ArrayList<>();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			if (info.name.contains("ActMineSubscriptCategory") || info.name.contains("ActMineSubscriptEditCategory")) {
				continue;
			}
			// Every screen gets the same extras, so whichever of them a screen reads is present; a
			// screen that reads none of them is unaffected.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
					.putExtra("url", "http://www.duiba.example/").putExtra("navColor", "#ff9900").putExtra("titleColor", "#ffffff")
					.putStringArrayListExtra("pictures", new ArrayList<String>(Arrays.asList("http://www.img.example/img/goods-3001.png")));
			Activity act;
			try {
				act = launch(cls, intent);
			} catch (RuntimeException e) {
				missing.add(cls.getSimpleName() + ": " + e);
				continue;
			}
			// getDeclaredFields returns only the class's own fields, not those of superclasses;
			// setAccessible is needed because these fields may be private.
			for (Field field : cls.getDeclaredFields()) {
				if (field.isAnnotationPresent(ViewInject.class)) {
					field.setAccessible(true);
					if (field.get(act) == null) {
						missing.add(cls.getSimpleName() + "." + field.getName());
					}
				}
			}
		}
		// Comparing against an empty list, rather than asserting isEmpty, prints every missing
		// entry in the failure message.
		assertEquals(new ArrayList<String>(), missing);
	}
}
