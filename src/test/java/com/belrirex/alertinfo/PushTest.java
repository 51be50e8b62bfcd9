package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.belrirex.tutorialnew.MainSlider;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/** GCM pushes: GcmBroadcastReceiver → GCMNotificationIntentService → the notification of each push kind. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<GCMNotificationIntentService> service;

	/**
	 * Destroys the service that deliver or handle built, so the next test builds its own.
	 */
	@After
	public void destroyService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The job: GCM's ordered broadcast reaches the receiver the manifest declares, which starts the service. */
	@Test
	public void friendRequestPushShowsItsNotification() throws Exception {
		// A stored user and tone "1"; tone "1" shows as DEFAULT_ALL below.
		settings("41", "1");
		final List<Intent> counts = new ArrayList<Intent>();
		// Collects the requestcount broadcasts; a friend-request push sends exactly one, with
		// requestReceived "true".
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				counts.add(intent);
			}
		}, new IntentFilter("com.belrirex.alertinfo.requestcount"));
		Notification n = deliver(push("true"));
		assertEquals("Alert Info", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ann Lee added you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(FriendsandFamilyReceivedrequest.class.getName(), target(n).getComponent().getClassName());
		assertEquals(Notification.DEFAULT_ALL, n.defaults & Notification.DEFAULT_ALL);
		assertEquals(1, counts.size());
		assertEquals("true", counts.get(0).getStringExtra("requestReceived"));
	}

	/** An alert push of another user's alert: the map it opens shows the alert's place, address and time. */
	@Test
	public void alertPushOpensTheMapAtTheAlert() throws Exception {
		String me = ProfileAndSettingsTest.user("Hal", "Quo"), bob = HistoryAndMapTest.friend(me);
		String id = HistoryAndMapTest.alert(bob, "safety");
		// The alert push names the alert by push_alertID, and the tapped notification opens
		// MapScreen on it.
		Notification n = deliver(push("update").putExtra("push_receiverType", "SA").putExtra("push_alertID", id));
		MapScreen m = Robolectric.buildActivity(MapScreen.class, target(n)).setup().get();
		Harness.settle();
		Marker place = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map_screen_map)).getMap()
				.getMarkers().get(0);
		assertEquals(40.7, place.getPosition().latitude, 1e-9);
		assertEquals(-74.0, place.getPosition().longitude, 1e-9);
		assertEquals(HistoryAndMapTest.NY, HistoryAndMapTest.text(m.getWindow().getDecorView(), R.id.map_screen_address));
		String gmt = HistoryAndMapTest.call("user/alertHistory", "userID", me, "records_per_page", "15")
				.getJSONArray("alertHistory").getJSONObject(0).getString("alertDate_12hr");
		String time = Utilities.ConvertGMTtoDeviceTime12Hours(gmt);
		assertEquals(time, HistoryAndMapTest.text(m.getWindow().getDecorView(), R.id.map_screen_time));
		m.findViewById(R.id.map_screen_notes_btn).performClick();
		// The notes screen receives the displayed time as PASS_TIME.
		assertEquals(time, shadowOf(m).getNextStartedActivity().getStringExtra("PASS_TIME"));
	}

	/** Each kind's title, text and tap target; alerts only for a registered user; tone "0" is silent. */
	@Test
	public void eachPushKindOpensItsScreen() {
		// Tone "0": every kind below must show without the sound default.
		settings("41", "0");
		// The texts column picks the extras: "msg" shows msg_content_title and msg_content,
		// "alert" shows push_notificationMessage, and "request" shows notificationMessage. A null
		// target means no content intent; Intent.ACTION_VIEW marks the msg_url link.
		String[][] kinds = { // subscriberRequest, push_receiverType, texts, target
				{ "true", "", "request", FriendsandFamilyReceivedrequest.class.getName() },
				{ "accepted", "", "request", FriendsandFamily.class.getName() },
				{ "update", "SA", "alert", MapScreen.class.getName() },
				{ "update", "EC", "alert", MapScreenEmergency.class.getName() },
				{ "alert", "GA", "alert", MapScreen.class.getName() },
				{ "alert", "EC", "alert", MapScreenEmergency.class.getName() },
				{ "noaction", "", "msg", null },
				{ "openapp", "", "msg", SplashScreen.class.getName() },
				{ "versionupdate", "", "msg", Intent.ACTION_VIEW },
				{ "MPRESOURCE", "", "msg", ResourcesScreen.class.getName() },
				{ "MPEC", "", "msg", FriendsandFamily.class.getName() },
				{ "MPANS", "", "msg", AlertNotifiSetting.class.getName() },
				{ "MPTUT", "", "msg", MainSlider.class.getName() },
				{ "MPLOC", "", "msg", LocationSharing.class.getName() } };
		for (String[] k : kinds) {
			// Calls the service directly, skipping the receiver that deliver goes through.
			Notification n = handle(push(k[0]).putExtra("push_receiverType", k[1])).getNotification();
			String title = k[2].equals("msg") ? "Update title" : "Alert Info";
			String text = k[2].equals("msg") ? "Update content" : k[2].equals("alert") ? "Fire at Main St" : "Ann Lee added you";
			assertEquals(k[0], title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(k[0], text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(k[0], 0, n.defaults & Notification.DEFAULT_SOUND);
			if (k[3] == null) {
				assertNull(n.contentIntent);
			} else if (k[3].equals(Intent.ACTION_VIEW)) {
				// versionupdate opens msg_url itself rather than a screen of the app.
				assertEquals("https://store.example/app", target(n).getDataString());
			} else {
				assertEquals(k[0], k[3], target(n).getComponent().getClassName());
			}
			if (k[2].equals("alert")) {
				// Alert targets carry push_alertID, the receiver type and "Notification" as their
				// origin.
				assertEquals("77", target(n).getStringExtra("gcm_alertID"));
				assertEquals(k[1], target(n).getStringExtra("gcm_receiver_type"));
				assertEquals("Notification", target(n).getStringExtra("gcm_from"));
			}
			if (k[0].equals("MPTUT")) {
				assertEquals("PushNotification", target(n).getStringExtra("from"));
			}
		}
		// putString with null removes userID; with no stored user, an alert push shows nothing.
		settings(null, "0");
		assertNull(handle(push("update").putExtra("push_receiverType", "SA")));
	}

	/** The two location-sharing requests: their buttons broadcast to this app with the notification id and the user; a second push leaves them live. */
	@Test
	public void locationSharingPushesCarryTheirButtons() {
		settings("41", "1");
		// Each row holds a push type, then each button's title and action.
		String[][] kinds = { { "LocationSharingRequestEnable", "Decline", "DECLINE_ACTION", "Accept", "ACCEPT_ACTION" },
				{ "LocationSharingEnableActivity", "Dismiss", "ENABLE_DECLINE_ACTION", "Enable", "ENABLE_ACCEPT_ACTION" } };
		for (String[] k : kinds) {
			StatusBarNotification shown = handle(push(k[0]));
			Notification n = shown.getNotification();
			assertEquals("Update title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
			for (int b = 0; b < 2; b++) {
				assertEquals(k[1 + 2 * b], n.actions[b].title.toString());
				// Each button's intent is limited to this app's package and carries a "Bundle"
				// with the shown notification's id and the push's userID "58".
				Intent action = shadowOf(n.actions[b].actionIntent).getSavedIntent();
				assertEquals(k[2 + 2 * b], action.getAction());
				assertEquals(app.getPackageName(), action.getPackage());
				Bundle bundle = action.getBundleExtra("Bundle");
				assertEquals(shown.getId(), bundle.getInt("NOTIFI_ID"));
				assertEquals("58", bundle.getString("USER_ID"));
			}
			// A second push of the same kind must leave the first one's pending intents live.
			handle(push(k[0]));
			for (Notification.Action a : n.actions) {
				assertFalse(k[0], shadowOf(a.actionIntent).isCanceled());
			}
		}
	}

	/** GCM's ordered broadcast reaches the receiver the manifest declares, which starts the service; its notification. */
	private Notification deliver(Intent push) {
		// The app package is the category, as GCM sends it.
		app.sendOrderedBroadcast(push.addCategory(app.getPackageName()), null);
		// Runs the receiver, which starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		// startCommand hands the intent to the IntentService worker, so onHandleIntent runs on the
		// worker's thread, not here.
		service = Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
		// IntentService's private worker looper; its thread is the one whose sleeps shown
		// interrupts.
		Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
		return shown(worker.getThread()).getNotification();
	}

	private Intent push(String kind) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("subscriberRequest", kind)
				.putExtra("notificationMessage", "Ann Lee added you").putExtra("receiverDeviceToken", "token-41")
				.putExtra("push_notificationMessage", "Fire at Main St").putExtra("push_alertID", "77")
				.putExtra("push_receiverDeviceToken", "token-41").putExtra("msg_header", "Update")
				.putExtra("msg_content_title", "Update title").putExtra("msg_content", "Update content")
				.putExtra("msg_url", "https://store.example/app").putExtra("userID", "58");
	}

	/** The stored user and the tone setting, as the app keeps them. */
	private void settings(String userID, String tone) {
		app.getSharedPreferences("com_belrirex_alert360", 0).edit().putString("userID", userID).commit();
		app.getSharedPreferences("USER_INFO", 0).edit().putString("notification_tone_status", tone).commit();
	}

	/** Runs onHandleIntent on a thread of its own (cutting its three sleeps short); the notification shown, or null. */
	private StatusBarNotification handle(final Intent push) {
		if (service == null) {
			service = Robolectric.buildService(GCMNotificationIntentService.class).create();
		}
		// Clears earlier notifications, because shown returns the first active one.
		manager.cancelAll();
		Thread t = new Thread() {
			public void run() {
				service.get().onHandleIntent(push);
			}
		};
		t.start();
		// Waits for the notification before joining; joining first would sit through the service's
		// sleeps.
		StatusBarNotification n = shown(t);
		try {
			// Waits at most 5 s; a thread still running after that is left behind.
			t.join(5000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return n;
	}

	/** Interrupts the service's sleeps on thread t until a notification shows or t ends. */
	private StatusBarNotification shown(Thread t) {
		long end = System.currentTimeMillis() + 10000;
		// Stops at the first notification, when t ends, or after 10 s.
		while (manager.getActiveNotifications().length == 0 && t.isAlive() && System.currentTimeMillis() < end) {
			for (StackTraceElement e : t.getStackTrace()) {
				// Interrupts only while t is inside Thread.sleep, so each interrupt cuts a sleep
				// short rather than landing elsewhere in the handler.
				if (e.getClassName().equals("java.lang.Thread") && e.getMethodName().startsWith("sleep")) {
					t.interrupt();
				}
			}
			SystemClock.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		StatusBarNotification[] shown = manager.getActiveNotifications();
		// Null when nothing was shown because t ended or 10 s passed.
		return shown.length == 0 ? null : shown[0];
	}

	private static Intent target(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}
}
