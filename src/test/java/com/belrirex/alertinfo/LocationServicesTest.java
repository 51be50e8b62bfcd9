package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.common.ConnectionResult;

/** FusedService, GPSservice's check-in loop and MyBootReceiver, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final StandInServer server = Harness.server();
	private ServiceController<GPSservice> gps;

	abstract static class Until {
		abstract boolean done();
	}

	/**
	 * Destroys the service a test started and waits for its loop task to finish, so no turn of it
	 * can run on into the next test's statics or server counts.
	 */
	@After
	public void stopLoop() {
		if (gps != null) {
			gps.destroy();
			until(new Until() { boolean done() { return gps.get().thread.getStatus() == AsyncTask.Status.FINISHED; } });
		}
	}

	/** Fixes reach GpsUtilities until the service stops; a failed connection shows its error. */
	@Test
	public void fusedServicePutsTheDeviceFixInGpsUtilities() {
		// Empties the fix first, so the asserts can pass only on values this service wrote.
		GpsUtilities.Latitude = GpsUtilities.Longitude = "";
		ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		device.setLocationEnabled(true);
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<FusedService> fused = Robolectric.buildService(FusedService.class,
				new Intent(app, FusedService.class)).create().startCommand(0, 1);
		// Lets the connection callbacks run, so updates are requested before the first fix
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		device.simulateLocation(location(51.5, -0.1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("51.5", GpsUtilities.Latitude);
		assertEquals("-0.1", GpsUtilities.Longitude);
		// Called directly; the one notification expected is the error this failure shows.
		fused.get().onConnectionFailed(new ConnectionResult(9));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		fused.destroy();
		SystemClock.sleep(5000); // past the 3 s update interval
		// If updates were still requested, a fix sent after this long would be delivered. The
		// unchanged latitude below shows that destroy removed them.
		device.simulateLocation(location(48.85, 2.35));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("51.5", GpsUtilities.Latitude);
	}

	/**
	 * Sets accuracy and both timestamps, the fields a fix needs to count as complete.
	 */
	private static Location location(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	@Test
	public void checkInsFollowMovesAndTheCountry() throws Exception {
		final String user = registered("15550141401", "50");
		final List<Intent> located = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				located.add(intent);
			}
		}, new IntentFilter("com.belrirex.alertinfo.locationdata"));
		// While the map screen is flagged as showing, each turn of the loop broadcasts its fix.
		GpsUtilities.isMapscreenrunning = true;
		fix("40.7", "-74.0");
		start(100);
		checkin(user, "40.7,-74.0,");
		until(new Until() { boolean done() { return located.size() > 0 && GpsUtilities.SavedCountry.equals("United States"); } });
		assertEquals(40.7, located.get(0).getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals(-74.0, located.get(0).getDoubleExtra("Longitude", 0), 1e-9);
		assertEquals("United States", pref("user_living_country"));
		// 33 m is under the 50 m check-in distance; 67 m is over it
		int posts = server.requestCount("user/insertUserLocation");
		fix("40.7003", "-74.0");
		// Several turns at the 100 ms gap pass with no new post, because the 33 m move is under
		// the 50 m set at registration.
		pause(600);
		assertEquals(posts, server.requestCount("user/insertUserLocation"));
		// The origin stays at 40.7, so the next move is measured from there: 0.0006° of latitude,
		// about 67 m.
		checkin(user, "40.7,-74.0,");
		fix("40.7006", "-74.0");
		checkin(user, "40.7006,-74.0,");
		// the location-sharing screen gets the fixes too; with neither screen showing, none are sent
		GpsUtilities.isMapscreenrunning = false;
		GpsUtilities.isLocationSharingscreenrunning = true;
		located.clear();
		until(new Until() { boolean done() { return located.size() > 0; } });
		GpsUtilities.isLocationSharingscreenrunning = false;
		located.clear();
		pause(500);
		assertTrue(located.isEmpty());
		// ten minutes later, in another country
		fix("51.5", "-0.1");
		// 60 turns at the default 10 s gap make ten minutes; setting the count stands in for that
		// wait before the country is looked up again.
		GpsUtilities.LoopCountFor_10_Mins = 60;
		until(new Until() { boolean done() { return pref("user_living_country_code").equals("GB"); } });
		assertEquals("United Kingdom", pref("user_living_country"));
		assertEquals("GB", server.userField(user, "country"));
		checkin(user, "51.5,-0.1,");
	}

	/** The distance from the last accepted check-in against USER_INFO current_checkin_distance (20 m if unset, 0 or no number). */
	@Test
	public void checkInDistanceRule() throws Exception {
		// An empty distance leaves the rule at its 20 m default.
		final String user = registered("15550141402", "");
		fix("12.97", "77.59");
		start(100);
		checkin(user, "12.97,77.59,");
		fix("12.97013", "77.59"); // 14 m
		// Waits until the loop has measured the 14 m move. Under the 20 m default it is not
		// checked in, as the state and the unchanged origin show.
		until(new Until() { boolean done() { return UserInfo.CURRENT_DISTANCE > 14; } });
		assertEquals(20.0, UserInfo.SERVER_DISTANCE, 0);
		assertEquals("false", UserInfo.CHECKIN_STATE);
		checkin(user, "12.97,77.59,");
		// 0.00026° of latitude is about 29 m from 12.97, which is over 20 m.
		fix("12.97026", "77.59"); // 14 m on, 29 m from the last check-in
		checkin(user, "12.97026,");
		// At 50 m, the 0.0004° move to 12.97066 (44 m) stays under, so the origin stays at
		// 12.97026.
		distance("50");
		fix("12.97066", "77.59"); // 44 m
		until(new Until() { boolean done() { return UserInfo.CURRENT_DISTANCE > 44 && UserInfo.SERVER_DISTANCE == 50; } });
		checkin(user, "12.97026,");
		// A distance of 0 falls back to 20 m, so the same 44 m now checks in.
		distance("0");
		checkin(user, "12.97066,");
		until(new Until() { boolean done() { return UserInfo.SERVER_DISTANCE == 20; } });
		// Text that is not a number also falls back to 20 m, and 0.00022° (24 m) is over it.
		distance("abc");
		fix("12.97088", "77.59"); // 24 m
		checkin(user, "12.97088,");
	}

	/** A battery report under 20 % makes the loop wait 20 s instead of 10 s, until one of 20 % or more. */
	@Test
	public void lowBatteryLengthensTheLoopInterval() {
		gps = Robolectric.buildService(GPSservice.class, new Intent(app, GPSservice.class)).create().startCommand(0, 1);
		GPSservice.Asynctask_Executer loop = gps.get().thread;
		// A second start command must reuse the running loop, not start another.
		gps.startCommand(0, 2);
		assertSame("a second start, one loop", loop, gps.get().thread);
		// 20 is the lowest level that keeps the 10 s gap; 19 doubles it and 90 brings it back.
		int[] levels = { 50, 20, 19, 90 };
		int[] gaps = { 10000, 10000, 20000, 10000 };
		assertEquals(10000, gps.get().TimeGapToSendDataToServer);
		for (int i = 0; i < levels.length; i++) {
			// Only the level extra is set, with no scale extra.
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", levels[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("level " + levels[i], gaps[i], gps.get().TimeGapToSendDataToServer);
		}
	}

	/** A check-in the server refuses is sent again, with no move needed. */
	@Test
	public void aRefusedCheckInIsSentAgain() throws Exception {
		final String user = registered("15550141403", "");
		app.getSharedPreferences("com_belrirex_alert360", 0).edit().putString("userID", "999999999").commit();
		fix("12.97", "77.59");
		final int posts = server.requestCount("user/insertUserLocation");
		start(100);
		until(new Until() { boolean done() { return server.requestCount("user/insertUserLocation") > posts; } });
		// The real ID is back before the next turn. The fix has not changed, yet the check-in
		// still arrives.
		UserInfo.User_ID = user;
		checkin(user, "12.97,77.59,");
	}

	/** The receiver the manifest declares for the boot broadcast gets it. */
	@Test
	public void bootBroadcastStartsGpsService() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GPSservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** A user on the stand-in, stored as the app stores it after registration, with a push token; no check-in yet. */
	private String registered(String mobile, String distance) throws Exception {
		server.call("user/userAlreadyExist", "mobile_number", mobile);
		String id = new JSONObject(server.call("user/userSignUp", "mobile_number", mobile, "device", "android",
				"signup_type", "app")).getJSONObject("Response").getString("userID");
		app.getSharedPreferences("com_belrirex_alert360", 0).edit().putString("userID", id)
				.putString("GCMreceiverToken", "token-" + mobile).commit();
		distance(distance);
		// Statics outlive a test, so each user starts with no origin, no measured distances, no
		// country and no screen showing.
		UserInfo.savedLocationLat = UserInfo.savedLocationLong = UserInfo.CURRENT_DISTANCE = UserInfo.SERVER_DISTANCE = 0;
		GpsUtilities.SavedCountry = GpsUtilities.PresentCountry = "";
		GpsUtilities.LoopCountFor_10_Mins = 0;
		GpsUtilities.isMapscreenrunning = GpsUtilities.isLocationSharingscreenrunning = false;
		return id;
	}

	private void start(int gap) {
		ServiceController<GPSservice> c = Robolectric.buildService(GPSservice.class, new Intent(app, GPSservice.class)).create();
		// Set after create but before the start command, so the loop uses the short gap from its
		// first turn.
		c.get().TimeGapToSendDataToServer = gap;
		gps = c.startCommand(0, 1);
	}

	private void distance(String meters) {
		app.getSharedPreferences("USER_INFO", 0).edit().putString("current_checkin_distance", meters).commit();
	}

	private String pref(String key) {
		return app.getSharedPreferences("USER_INFO", 0).getString(key, "");
	}

	private static void fix(String lat, String lon) {
		GpsUtilities.Latitude = lat;
		GpsUtilities.Longitude = lon;
	}

	/** Waits for a check-in at prefix on the server, then for the service to take it as its origin. */
	private void checkin(final String user, final String prefix) {
		// The latitude is compared exactly, so the prefix must begin with the latitude written as
		// it was fixed.
		until(new Until() { boolean done() { return server.lastCheckin(user).startsWith(prefix); } });
		final double lat = Double.parseDouble(prefix.split(",")[0]);
		until(new Until() { boolean done() { return UserInfo.savedLocationLat == lat; } });
	}

	private static void until(Until u) {
		// Fails after 20 s. Between polls the main looper is idled, so posted callbacks and
		// broadcasts run.
		long end = System.currentTimeMillis() + 20000;
		while (!u.done()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
		}
	}

	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while idles the main looper at least once, even for a zero pause.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
	}
}
