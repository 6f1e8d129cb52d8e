/*
 * Robolectric tests of MainActivity: it counts launches in its own preferences, starts the
 * receiver service, shows a statement dialog until agreed, offers about and help through a toolbar
 * menu on phones or buttons on TV, shows the remove-ads item by billing state, needs two Back
 * presses to leave, and decides when to show an ad after a query.
 */
package com.obtazo.MediaHomeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obtazo.MediaHomeReceiver.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String HELP_URL = "https://help.vendor.example/category/receiver-2/?framework=yes&pop=false";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetBilling() {
		// These fields are static and outlive a single test, so a value set in one case would
		// otherwise leak into the next.
		CommonUtil.googleplay_init_failed = false;
		CommonUtil.removeAdsPurchased = false;
		CommonUtil.removeAds_price = null;
	}

	/** MainActivity's own preferences: the launch count and the statement answer. */
	private SharedPreferences prefs() {
		// A different file from LocalDataManager's, so this launch count runs independently of the
		// banner counter.
		return app.getSharedPreferences("LAUNCHTIMES_SERVICE", Context.MODE_PRIVATE);
	}

	private void agreeToStatement() {
		// Without this flag every open() would leave the statement dialog on top; only the
		// statement tests skip it.
		prefs().edit().putBoolean("LISENCEAGREED", true).commit();
	}

	private MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs what MainActivity posted to the main thread during setup, so dialogs and menu
		// changes exist before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private Intent nextStarted(MainActivity main, Class<?> expected) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void phoneScreenCountsLaunchStartsServiceAndUsesToolbarMenu() {
		agreeToStatement();
		MainActivity main = open();
		assertEquals(1, prefs().getLong("LAUNCHTIMES", 0));
		assertEquals(MediaHomeReceiverService.STARTDEVICE, shadowOf(app).getNextStartedService().getAction());
		assertEquals(MainActivity.class.getName(), MediaHomeReceiverApplication.getInstance().currentActivity);
		// about_button exists only in the TV layout; on phones the same actions sit in the toolbar
		// menu.
		assertNull(main.findViewById(R.id.about_button));

		Toolbar toolbar = main.findViewById(R.id.toolbar);
		assertNotNull(main.getActionBar());
		assertNotNull(toolbar.getMenu().findItem(R.id.action_info));

		shadowOf(main).clickMenuItem(R.id.action_info);
		nextStarted(main, AboutActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_help);
		assertEquals(HELP_URL, nextStarted(main, WebActivity.class).getStringExtra("KEY_NOTIFICATION_URL"));
	}

	@Test
	@Config(qualifiers = "television")
	public void tvScreenHasAboutAndHelpButtonsAndNoBilling() {
		agreeToStatement();
		MainActivity main = open();
		assertNull(main.findViewById(R.id.toolbar));
		assertNull(main.findViewById(R.id.receiveMessage));
		// Cleared after open() because billing start-up sets it, so the false below must come from
		// the TV check and not from a failed store.
		CommonUtil.googleplay_init_failed = false;
		assertFalse(main.shouldHandleBilling());

		main.findViewById(R.id.about_button).performClick();
		nextStarted(main, AboutActivity.class);
		main.findViewById(R.id.help_button).performClick();
		assertEquals(HELP_URL, nextStarted(main, WebActivity.class).getStringExtra("KEY_NOTIFICATION_URL"));
	}

	@Test
	public void purchaseItemOnlyWhileBillingIsToBeHandled() {
		agreeToStatement();
		MainActivity main = open();
		// BillingHandlerActivity, the billing stand-in, marks the store init failed: unpaid, no purchase item.
		assertTrue(CommonUtil.googleplay_init_failed);
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		assertNull(toolbar.getMenu().findItem(R.id.action_removeads));

		// Marks the store as up with nothing bought; the menu rebuild is posted to the main
		// thread, hence idle() before checking.
		CommonUtil.googleplay_init_failed = false;
		main.purchasedFinished();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(toolbar.getMenu().findItem(R.id.action_removeads));

		// Once remove-ads is bought the item goes away while help stays.
		CommonUtil.removeAdsPurchased = true;
		main.purchasedFinished();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(toolbar.getMenu().findItem(R.id.action_removeads));
		assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
	}

	@Test
	public void statementShowsUntilAgreedAndLinksOpenWebPages() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// No agreement is stored, so setup alone shows the statement dialog.
		Dialog statement = ShadowDialog.getLatestDialog();
		assertTrue(statement.isShowing());

		TextView text = statement.findViewById(R.id.tv_1);
		assertTrue(text.getText().toString().contains(main.getString(R.string.statement_term_replace)));
		Spanned spanned = (Spanned) text.getText();
		// Each pair is a highlighted phrase and the URL its span must open; exactly one
		// ClickableSpan may cover each phrase.
		for (String[] link : new String[][] {{main.getString(R.string.statement_term_replace), MainActivity.eulaUrl},
				{main.getString(R.string.statement_privacy_replace), MainActivity.privacyUrl}}) {
			int start = spanned.toString().indexOf(link[0]);
			ClickableSpan[] spans = spanned.getSpans(start, start + link[0].length(), ClickableSpan.class);
			assertEquals(1, spans.length);
			// Calling onClick directly follows the same path as a tap on the linked words.
			spans[0].onClick(text);
			assertEquals(link[1], nextStarted(main, WebActivity.class).getStringExtra("KEY_NOTIFICATION_URL"));
		}

		// Shown again on each start until agreed.
		controller.pause().stop().start();
		// Stopping dismisses the old dialog and the next start builds a new one.
		assertFalse(statement.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() != statement);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.bt_agree).performClick();
		assertFalse(again.isShowing());
		// With the agreement stored, restarting shows no new dialog, so the latest is still the
		// agreed one.
		controller.stop().start();
		assertSame(again, ShadowDialog.getLatestDialog());

		// Kept across a restart of the app's screen.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancellingStatementClosesScreen() {
		MainActivity main = open();
		// Cancel must close the screen and leave the agreement unset, so the statement returns on
		// the next launch.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(main.isFinishing());
		assertFalse(prefs().getBoolean("LISENCEAGREED", false));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		agreeToStatement();
		MainActivity main = open();
		main.onBackPressed();
		assertEquals(main.getString(R.string.prey_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Moves the first press 2.5 seconds into the past, beyond the two-second window, so the
		// next press counts as a new first press and only toasts again.
		main.mLastBackPress = new Date(System.currentTimeMillis() - 2500);
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// This press comes within two seconds of the one before, so the screen finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void parentActivationDialogShowsOnStartAndHidesWithoutIt() {
		agreeToStatement();
		// The flag lives on the Application, so it must be set before the activity starts to be
		// seen at start-up.
		MediaHomeReceiverApplication.getInstance().isParentActivation = true;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("your media server"));

		MediaHomeReceiverApplication.getInstance().isParentActivation = false;
		// With the flag cleared, the next start hides the earlier dialog instead of leaving it up.
		controller.pause().stop().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Stores one less than the wanted count, since open() adds one, then returns the message of
	 * the alert shown when the query ends, or null if none shows; reset() keeps an earlier call's
	 * dialog from being read.
	 */
	private CharSequence adAfterQuery(long launch) {
		prefs().edit().putLong("LAUNCHTIMES", launch - 1).commit();
		ShadowAlertDialog.reset();
		open().queryFinished(false);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == null ? null : shadowOf(latest).getMessage();
	}

	@Test
	public void queryFinishedShowsAdsFromSecondLaunchAndPurchaseEveryTenth() {
		agreeToStatement();
		// Launch 1 shows no ad; launches 2 and 10 show the placeholder; with a price known, launch
		// 20 gives no ad message, and once bought neither does 21.
		assertNull(adAfterQuery(1));
		assertEquals(ReceiverAdsManager.PLACEHOLDER_TEXT, adAfterQuery(2));
		assertEquals(ReceiverAdsManager.PLACEHOLDER_TEXT, adAfterQuery(10));
		CommonUtil.removeAds_price = "1.99";
		assertNull(adAfterQuery(20));
		CommonUtil.removeAdsPurchased = true;
		assertNull(adAfterQuery(21));
	}
}
