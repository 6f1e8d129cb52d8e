/*
 * Stand-in for the media renderer device, which is not rebuilt here: on the STARTDEVICE action it
 * only logs that the device started, and keeps running.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obtazo.MediaHomeReceiver.util.CommonLog;
import com.obtazo.MediaHomeReceiver.util.LogFactory;

public class MediaHomeReceiverService extends Service
{
	public static final String STARTDEVICE = "com.obtazo.MediaHomeReceiver.STARTDEVICE";
	private static final CommonLog log = LogFactory.createLog();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && STARTDEVICE.equals(intent.getAction()))
		{
			log.d("media renderer device started");
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
