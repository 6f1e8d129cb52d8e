/*
 * Thin wrapper over android.util.Log that fixes the tag once, so callers pass only the message.
 */
package com.obtazo.MediaHomeReceiver.util;

import android.util.Log;

/** Writes the app's debug messages to Logcat under one tag. */
public class CommonLog
{
	private final String tag;

	public CommonLog(String tag)
	{
		this.tag = tag;
	}

	public void d(String message)
	{
		Log.d(tag, message);
	}
}
