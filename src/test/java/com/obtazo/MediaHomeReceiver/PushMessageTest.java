/*
 * Tests how a data push becomes a notification and where tapping it leads, by handing messages
 * straight to whichever FirebaseMessagingService the manifest registers and reading back the
 * posted notifications and their content intents. Covered: title and text, one notification per
 * message, language translations, the four IntentType targets, a downloaded large icon with a
 * fallback, and unreadable payloads.
 */
package com.obtazo.MediaHomeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private final NotificationManager manager = app.getSystemService(NotificationManager.class);

	/** Hands a data message to a new instance of the manifest's messaging service, as the push host does. */
	private void deliver(String message) throws Exception {
		// Resolving by the messaging-event action proves the manifest registers the service for
		// pushes, not only that the class exists.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
		FirebaseMessagingService service = Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
		Bundle data = new Bundle();
		if (message != null) {
			data.putString("message", message);
		}
		// The payload arrives as a JSON string under the single "message" data key; a null
		// argument sends no key at all.
		service.onMessageReceived(new RemoteMessage(data));
	}

	/** Clears the shade, delivers the message and returns what it posted. */
	private Notification post(String message) throws Exception {
		// Cancelling first makes the first posted notification the one this message produced.
		manager.cancelAll();
		deliver(message);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}

	private Intent tap(Notification notification) {
		// Reads the intent wrapped in the PendingIntent without firing it.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void messageBecomesNotificationThatOpensMessageScreen() throws Exception {
		Notification notification = post("{\"Title\":\"New feature\",\"Message\":\"Photos now play faster\"}");
		assertEquals("New feature", title(notification));
		assertEquals("Photos now play faster", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent intent = tap(notification);
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		assertEquals("New feature", screen.getTitle().toString());
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Photos now play faster", text.getText().toString());
	}

	@Test
	public void untappedNotificationsStaySeparateAndEachOpensItsOwnMessage() throws Exception {
		// The second message is delivered without clearing, so both must stay posted and each tap
		// intent must carry its own title.
		post("{\"Title\":\"First\",\"Message\":\"one\"}");
		deliver("{\"Title\":\"Second\",\"Message\":\"two\"}");
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification notification : posted) {
			assertEquals(title(notification), tap(notification).getStringExtra("KEY_NOTIFICATION_TITLE"));
		}
	}

	@Test
	public void translationForDeviceLanguageElseTopLevelFields() throws Exception {
		String message = "{\"Title\":\"Hello\",\"Message\":\"World\",\"IntentType\":\"4\",\"IntentData\":\"example.com/en\","
				+ "\"Languages\":{\"DE\":{\"Title\":\"Hallo\",\"Message\":\"Welt\",\"Url\":\"example.com/de\"}}}";
		Notification english = post(message);
		assertEquals("Hello", title(english));
		assertEquals("http://example.com/en", tap(english).getStringExtra("KEY_NOTIFICATION_URL"));

		// Switching the locale to German picks the DE entry, its Url included, over the top-level
		// fields.
		RuntimeEnvironment.setQualifiers("de");
		Notification german = post(message);
		assertEquals("Hallo", title(german));
		assertEquals("Welt", german.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("http://example.com/de", tap(german).getStringExtra("KEY_NOTIFICATION_URL"));
	}

	private Intent tapIntentFor(String type, String data) throws Exception {
		return tap(post("{\"Message\":\"m\",\"IntentType\":\"" + type + "\",\"IntentData\":\"" + data + "\"}"));
	}

	@Test
	public void intentTypesOpenBrowserStoreOtherAppOrWebPage() throws Exception {
		Intent browse = tapIntentFor("1", "example.com");
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com", browse.getDataString());
		assertEquals("https://example.com", tapIntentFor("1", "https://example.com").getDataString());
		assertEquals("market://details?id=com.example.player", tapIntentFor("2", "com.example.player").getDataString());
		// With no such package installed, type 3 gives the same market link as type 2.
		assertEquals("market://details?id=com.example.absent", tapIntentFor("3", "com.example.absent").getDataString());

		Intent web = tapIntentFor("4", "example.com/news");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/news", web.getStringExtra("KEY_NOTIFICATION_URL"));
	}

	private int largeIconWidth(Notification notification) {
		return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap().getWidth();
	}

	@Test
	public void largeIconIsDownloadedElseBundledIcon() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7-by-5 PNG served on a free local port (port 0 lets the system choose), so a width of
		// 7 can only come from the download.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(png.toByteArray());
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals(7, largeIconWidth(post("{\"Message\":\"m\",\"LargeIcon\":\"" + base + "/icon.png\"}")));
			// No context matches this path, so the server answers 404 and the bundled icon, 48
			// pixels wide here, is used.
			assertEquals(48, largeIconWidth(post("{\"Message\":\"m\",\"LargeIcon\":\"" + base + "/missing.png\"}")));
		} finally {
			// stop(0) ends the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void emptyTitleTakesAppNameAndUnreadableMessagesPostNothing() throws Exception {
		// An empty Title falls back to the app name; null, empty and non-JSON payloads must post
		// nothing and not throw.
		assertEquals("Media Receiver", title(post("{\"Title\":\"\",\"Message\":\"m\"}")));
		assertNull(post(null));
		assertNull(post(""));
		assertNull(post("not json"));
	}
}
