/*
 * Checks that MainActivity starts the receiver service through the manifest and that its Wi-Fi
 * receiver restarts the device only while the screen lives. Services and broadcasts are observed
 * through Robolectric's shadows.
 */
package com.obtazo.MediaHomeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obtazo.MediaHomeReceiver.util.WifiStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mainScreenStartsReceiverServiceThroughManifest() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent start = shadowOf(app).getNextStartedService();
		// Resolving the started intent proves the manifest declares a service for the STARTDEVICE
		// action in this package.
		String name = app.getPackageManager().resolveService(start, 0).serviceInfo.name;
		Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create().get();

		// START_STICKY asks the system to recreate the service if it is killed.
		assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("media renderer device started")));
	}

	private void broadcastWifi(NetworkInfo.DetailedState state) {
		Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state,
				ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
		app.sendBroadcast(changed);
		// Broadcast delivery is queued on the main looper, so idle() runs onReceive before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiConnectingRestartsDeviceUntilScreenLeaves() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Drops the start MainActivity made during setup, so later checks see only starts caused
		// by broadcasts.
		shadowOf(app).clearStartedServices();
		// The registered filter must hold three actions, though only the network-state one
		// restarts the device.
		assertEquals(3, shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof WifiStateReceiver).findFirst().get().intentFilter.countActions());

		broadcastWifi(NetworkInfo.DetailedState.DISCONNECTED);
		assertNull(shadowOf(app).getNextStartedService());
		broadcastWifi(NetworkInfo.DetailedState.CONNECTED);
		assertEquals(MediaHomeReceiverService.STARTDEVICE, shadowOf(app).getNextStartedService().getAction());

		// Destroying MainActivity must unregister the receiver, after which a connect starts
		// nothing.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof WifiStateReceiver));
		broadcastWifi(NetworkInfo.DetailedState.CONNECTED);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
