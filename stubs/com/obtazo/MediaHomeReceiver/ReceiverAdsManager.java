/*
 * Stand-in for the ad network, which is not rebuilt here: an ad is always loaded, and show() puts
 * a plain placeholder dialog where the ad would be.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.app.AlertDialog;

public class ReceiverAdsManager
{
	public static final String PLACEHOLDER_TEXT = "Ad placeholder";
	private static final ReceiverAdsManager instance = new ReceiverAdsManager();

	public static ReceiverAdsManager getInstance()
	{
		return instance;
	}

	public boolean isLoaded()
	{
		return true;
	}

	public void show(Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setMessage(PLACEHOLDER_TEXT)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
