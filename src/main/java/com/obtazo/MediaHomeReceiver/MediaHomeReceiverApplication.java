/*
 * Holds the running Application in a static field set in onCreate, so activities and tests can
 * share currentActivity and isParentActivation through getInstance.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Application;

public class MediaHomeReceiverApplication extends Application
{
	private static MediaHomeReceiverApplication instance;

	/** Class name of the activity in front, set by the activities themselves. */
	public String currentActivity;
	/** Set when the parent app has to be updated or activated online; MainActivity then asks for it. */
	public boolean isParentActivation = false;

	public static MediaHomeReceiverApplication getInstance()
	{
		// Gives null if called before onCreate has run.
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}
}
