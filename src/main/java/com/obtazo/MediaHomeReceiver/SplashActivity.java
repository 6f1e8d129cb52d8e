/*
 * Shows nothing itself: it stores the raised launch count, sets a static flag from the stored
 * answers, then hands over to MainActivity.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.MediaHomeReceiver.util.LocalDataManager;

/**
 * The launcher: counts the launch, decides whether MainActivity shows the receive-message banner,
 * then opens MainActivity. It has no layout of its own.
 */
public class SplashActivity extends Activity
{
	/** Read by MainActivity when it lays out the banner; its buttons clear it. */
	public static boolean mIsNeedShowReceiveMessageDialog = false;
	private static final int ASK_AGAIN_AFTER_LAUNCHES = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LocalDataManager data = LocalDataManager.getSingleton();
		// The count is raised before the check: after "Not now" resets it to 0, the next nine
		// launches store 1 to 9 and stay hidden, and the tenth stores 10 and shows the banner.
		int launchCount = data.getAppLaunchCount(this) + 1;
		data.putAppLaunchCount(this, launchCount);
		// Due while the banner was never answered, or ten launches after "Not now".
		mIsNeedShowReceiveMessageDialog = !data.getIsCheckTenTimes(this)
				|| (!data.getCanReceiveMessage(this) && launchCount >= ASK_AGAIN_AFTER_LAUNCHES);

		// finish() takes this screen off the back stack, so Back from MainActivity does not land
		// here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
