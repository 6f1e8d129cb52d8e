/*
 * On a Wi-Fi network-state broadcast whose info reports connected, asks MediaHomeReceiverService
 * to run its STARTDEVICE action; anything else is only logged. The Context given at construction
 * starts the service, not the one passed to onReceive.
 */
package com.obtazo.MediaHomeReceiver.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.obtazo.MediaHomeReceiver.MediaHomeReceiverService;

/** Starts the receiver device again when Wi-Fi connects, so it comes up on the new network. */
public class WifiStateReceiver extends BroadcastReceiver
{
	private static final CommonLog log = LogFactory.createLog();
	private final Context context;

	public WifiStateReceiver(Context context)
	{
		this.context = context;
	}

	@Override
	public void onReceive(Context receiverContext, Intent intent)
	{
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null && info.isConnected())
			{
				log.d("Wi-Fi connected, starting the receiver device");
				Intent svc = new Intent(MediaHomeReceiverService.STARTDEVICE);
				// Makes the service intent explicit to this app, which startService requires on
				// newer Android versions.
				svc.setPackage(context.getPackageName());
				context.startService(svc);
				return;
			}
		}
		log.d("Wi-Fi change: " + intent.getAction());
	}
}
