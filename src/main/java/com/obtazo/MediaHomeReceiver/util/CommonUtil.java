/*
 * Static billing flags shared by the billing code, MainActivity and tests (which reset them before
 * each case), plus a television check on the UI mode.
 */
package com.obtazo.MediaHomeReceiver.util;

import android.content.Context;
import android.content.res.Configuration;

public class CommonUtil
{
	/** Set when the store's billing could not be set up. */
	public static boolean googleplay_init_failed = false;
	public static boolean removeAdsPurchased = false;
	/** The store's price of remove-ads, null until one is known. */
	public static String removeAds_price = null;

	public static boolean isTV(Context context)
	{
		int uiMode = context.getResources().getConfiguration().uiMode;
		// The mask drops the night-mode bits, so only the device type is compared.
		return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}
}
