/*
 * Hands out loggers that all share the one app tag.
 */
package com.obtazo.MediaHomeReceiver.util;

public class LogFactory
{
	private static final String TAG = "MediaHomeReceiver";

	public static CommonLog createLog()
	{
		return new CommonLog(TAG);
	}
}
