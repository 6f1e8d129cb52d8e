/*
 * Stand-in for the ad network's consent form, which is not rebuilt here: updateConsent finishes at
 * once and runs the runnable given to setOnFinishRunnable.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;

public class AdsConsentHelper
{
	private static final AdsConsentHelper instance = new AdsConsentHelper();
	private Runnable onFinishRunnable;

	public static AdsConsentHelper getInstance()
	{
		return instance;
	}

	public void setOnFinishRunnable(Runnable runnable)
	{
		onFinishRunnable = runnable;
	}

	public void updateConsent(Activity activity)
	{
		if (onFinishRunnable != null)
		{
			onFinishRunnable.run();
		}
	}
}
