/*
 * Robolectric tests of AboutActivity in phone and TV configurations: the version label, the EULA
 * and privacy buttons, a hidden toggle behind repeated taps on the icon, and the home item. Page
 * buttons are checked end to end by starting WebActivity with the captured intent and reading what
 * its WebView loaded.
 */
package com.obtazo.MediaHomeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	/**
	 * Base of the page URLs; each button appends its own type value.
	 */
	private static final String FEEDBACK_URL = "https://login.vendor.example/api/website/feedback?client_id=YOUR_CLIENT_ID&type=";

	private void tap(View view, int times) {
		for (int i = 0; i < times; i++) {
			view.performClick();
		}
	}

	/** Clicks the button and opens the web page it starts, returning the URL the page loads. */
	private String loadedUrlAfterClicking(AboutActivity about, int buttonId) {
		about.findViewById(buttonId).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// WebActivity sets the WebView itself as its content, so it is the first child of
		// android.R.id.content.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void phoneAboutShowsVersionOpensPagesTogglesTestChannelAndGoesHome() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertNotNull(about.findViewById(R.id.toolbar));
		assertEquals("Media Receiver 1.2.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals(FEEDBACK_URL + "eula", loadedUrlAfterClicking(about, R.id.eula));
		assertEquals(FEEDBACK_URL + "privacy", loadedUrlAfterClicking(about, R.id.privacy));

		View icon = about.findViewById(R.id.imageViewIcon);
		// Six taps turn the test-channel registration on and six more turn it off; five taps must
		// not toggle, so the toast count stays at 2.
		tap(icon, 6);
		assertEquals("registered to test channel", ShadowToast.getTextOfLatestToast());
		tap(icon, 6);
		assertEquals("unregistered from test channel", ShadowToast.getTextOfLatestToast());
		tap(icon, 5);
		assertEquals(2, ShadowToast.shownToastCount());

		// Selecting the home item in the action bar must finish the screen.
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}

	@Test
	@Config(qualifiers = "television")
	public void tvAboutHasNoToolbar() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The television layout has no toolbar at all, yet the version label and page buttons
		// still work.
		assertNull(about.findViewById(R.id.toolbar));
		assertEquals("Media Receiver 1.2.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals(FEEDBACK_URL + "eula", loadedUrlAfterClicking(about, R.id.eula));
	}
}
