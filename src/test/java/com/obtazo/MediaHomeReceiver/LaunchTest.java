/*
 * Drives full app launches the way the launcher does, from the manifest's launch intent through
 * SplashActivity into MainActivity, and checks the receive-message banner against the counts and
 * answers LocalDataManager stores. Robolectric starts each test with empty preferences, so the
 * first launch is always the never-answered case.
 */
package com.obtazo.MediaHomeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.obtazo.MediaHomeReceiver.util.LocalDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocalDataManager data = LocalDataManager.getSingleton();

	/** Starts the manifest's launcher activity as Android does and opens the screen it starts. */
	private MainActivity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolving the name instead of naming SplashActivity proves the manifest really marks it
		// as the launcher.
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private int bannerVisibility(MainActivity main) {
		return main.findViewById(R.id.receiveMessage).getVisibility();
	}

	@Test
	public void firstLaunchCountsAndShowsBannerWhichNotNowAnswers() throws Exception {
		MainActivity main = launch();
		assertEquals(1, data.getAppLaunchCount(app));
		assertEquals(View.VISIBLE, bannerVisibility(main));

		main.findViewById(R.id.btnNotNow).performClick();
		assertEquals(View.GONE, bannerVisibility(main));
		// Answering resets the count to 0, which is where the ten-launch countdown in
		// SplashActivity starts.
		assertEquals(0, data.getAppLaunchCount(app));
		assertFalse(data.getCanReceiveMessage(app));
		assertTrue(data.getIsCheckTenTimes(app));
	}

	@Test
	public void bannerReturnsOnTenthLaunchAfterNotNowAndNeverAfterGetNotifications() throws Exception {
		launch().findViewById(R.id.btnNotNow).performClick();
		// Launches 1 to 9 store counts 1 to 9, below the threshold of 10, so the banner stays laid
		// out but INVISIBLE rather than GONE.
		for (int i = 1; i < 10; i++) {
			assertEquals("launch " + i, View.INVISIBLE, bannerVisibility(launch()));
		}
		MainActivity tenth = launch();
		assertEquals(View.VISIBLE, bannerVisibility(tenth));

		tenth.findViewById(R.id.btnGetNotifications).performClick();
		assertEquals(View.GONE, bannerVisibility(tenth));
		assertTrue(data.getCanReceiveMessage(app));
		assertEquals(0, data.getAppLaunchCount(app));
		// After agreeing, canReceiveMessage is true and isCheckTenTimes was already set by "Not
		// now", so the banner condition is false for any count; 11 launches pass the old
		// threshold.
		for (int i = 1; i <= 11; i++) {
			assertEquals("launch " + i, View.INVISIBLE, bannerVisibility(launch()));
		}
	}
}
