/*
 * Launches the app through the launcher intent from its manifest. It follows each activity the
 * current screen starts until ActHomePage is showing or 30 seconds have passed. It then runs the
 * main looper for about two more seconds and prints the screen's class name and every visible text
 * on it.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The start: `mvn -B test -Dtest=AppStart` launches the app as its manifest says and prints the home screen. */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		long end = System.currentTimeMillis() + 30000;
		// A timeout here does not fail the test; the texts printed are then those of whatever
		// screen was reached. The short sleep lets network threads post their replies before the
		// next idle.
		while (!screen.getClass().getSimpleName().equals("ActHomePage") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
		}
		// the home screen asks the backend for its data, then counts its product counter up
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
