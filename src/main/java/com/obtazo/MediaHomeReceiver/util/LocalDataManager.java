/*
 * Wraps one private preferences file with typed getters and setters for three keys. Every call
 * reopens the file through prefs(context), so any Context of the app reads the same values. Absent
 * keys read as 0 or false, which SplashActivity treats as a first launch with the banner
 * unanswered.
 */
package com.obtazo.MediaHomeReceiver.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The receive-message banner's answers and the launches counted since, kept in SharedPreferences. */
public class LocalDataManager
{
	private static final String PREFS_NAME = "LocalData";
	private static final String KEY_APP_LAUNCH_COUNT = "AppLaunchCount";
	private static final String KEY_CAN_RECEIVE_MESSAGE = "CanReceiveMessage";
	private static final String KEY_IS_CHECK_TEN_TIMES = "IsCheckTenTimes";

	private static final LocalDataManager singleton = new LocalDataManager();

	public static LocalDataManager getSingleton()
	{
		return singleton;
	}

	private SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getAppLaunchCount(Context context)
	{
		return prefs(context).getInt(KEY_APP_LAUNCH_COUNT, 0);
	}

	public void putAppLaunchCount(Context context, int count)
	{
		// commit() writes to disk before returning, unlike apply(), so the new count survives the
		// process ending right after a launch.
		prefs(context).edit().putInt(KEY_APP_LAUNCH_COUNT, count).commit();
	}

	public boolean getCanReceiveMessage(Context context)
	{
		return prefs(context).getBoolean(KEY_CAN_RECEIVE_MESSAGE, false);
	}

	public void putCanReceiveMessage(Context context, boolean canReceive)
	{
		prefs(context).edit().putBoolean(KEY_CAN_RECEIVE_MESSAGE, canReceive).commit();
	}

	public boolean getIsCheckTenTimes(Context context)
	{
		return prefs(context).getBoolean(KEY_IS_CHECK_TEN_TIMES, false);
	}

	public void putIsCheckTenTimes(Context context, boolean isCheckTenTimes)
	{
		prefs(context).edit().putBoolean(KEY_IS_CHECK_TEN_TIMES, isCheckTenTimes).commit();
	}
}
