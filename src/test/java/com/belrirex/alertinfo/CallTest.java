package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

/** Slide to call, the group alert drawer, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/** A registered user (as after sign-up) with a fix at lat,lon; location providers on. Returns the userID. */
	static String user(String lat, String lon) {
		// The nanoTime suffix gives each call a new mobile number, so repeated calls sign up
		// distinct users.
		String id = serverUser("1212" + (System.nanoTime() % 10000000));
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceInfo.saveUserID(id, c);
		// The numbers saved here are the ones the tests expect to dial: 912 for medical, 911 for
		// safety.
		prefs().edit().putString("user_living_country", "United States")
				.putString("user_living_country_code", "US").putString("current_emergency_number", "911")
				.putString("current_medical_number", "912").commit();
		UserInfo.User_ID = id;
		GpsUtilities.Latitude = lat;
		GpsUtilities.Longitude = lon;
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Providers are on in every case, so a test without a fix differs from one with a fix only
		// in the coordinates.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return id;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
	}

	/** Signs a user up on the server as the app does; returns the userID. */
	static String serverUser(String mobile) {
		StandInServer s = Harness.server();
		s.call("user/userAlreadyExist", "mobile_number", mobile);
		s.call("user/userSignUp", "mobile_number", mobile, "first_name", "Ann", "last_name", "Lee");
		return s.userIdByMobile(mobile);
	}

	/** Presses the slider at its centre, drags it to x and releases there. */
	static void slide(Activity a, int sliderId, float x) {
		View v = a.findViewById(sliderId);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// x is in the parent's coordinates and y on the screen; the integer division rounds the
		// centre down to a whole pixel.
		float cx = (v.getLeft() + v.getRight()) / 2, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share one down time and step 10 ms apart, so they read as one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int width(Activity a) {
		return a.getResources().getDisplayMetrics().widthPixels;
	}

	@Test
	public void slideToCallCountsDownDialsAndAlerts() throws Exception {
		String id = user("40.7", "-74.0");
		StandInServer s = Harness.server();
		int[] sliders = { R.id.mainactivity_medical_emergency_button, R.id.mainactivity_safety_emergency_button };
		String[] types = { "medical", "safety" }, numbers = { "tel:912", "tel:911" };
		for (int i = 0; i < 2; i++) {
			CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
			Harness.settle();
			assertEquals("slide to call 912", ((TextView) a.findViewById(R.id.txt_medical_slide)).getText().toString());
			// A release at the screen width is past the right edge limit.
			slide(a, sliders[i], width(a));
			AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(countdown.isShowing());
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			assertEquals("3", ((TextView) countdown.findViewById(R.id.count_down_timer_txt)).getText().toString());
			assertNull(shadowOf(a).getNextStartedActivity());
			// 1.5 s plus 3 s, 4.5 s in all, is past the end of the countdown.
			ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
			Harness.settle();
			assertFalse(countdown.isShowing());
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(numbers[i], call.getDataString());
			String history = s.call("user/alertHistory", "userID", id, "records_per_page", "15");
			assertTrue(history, history.contains("\"alertType\":\"" + types[i] + "\""));
			// The alert carries the fix and the address looked up for it.
			assertTrue(history, history.contains("\"alertLat\":\"40.7\"") && history.contains("350 5th Ave"));
		}
		// Only the first 10 characters are compared, the fix as "40.7,-74.0".
		assertEquals("40.7,-74.0", s.lastCheckin(id).substring(0, 10));
	}

	@Test
	public void withoutFixTheAppSaysSo() {
		// Empty coordinates stand for no fix.
		user("", "");
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		assertEquals("Cannot get your location. Please turn on your location service", ShadowToast.getTextOfLatestToast());
		View medical = a.findViewById(R.id.mainactivity_medical_emergency_button), safety = a.findViewById(R.id.mainactivity_safety_emergency_button);
		assertFalse(medical.isEnabled() || safety.isEnabled());
		// Opening and closing the drawer must leave the sliders disabled while there is no fix.
		a.call_slidingDrawer.open();
		a.call_slidingDrawer.close();
		assertFalse(medical.isEnabled() || safety.isEnabled());
	}

	/** Without a fix a group alert finds no address: it sends nothing, and the app does not crash. */
	@Test
	public void groupAlertWithoutFix() {
		StandInServer s = Harness.server();
		CallActivity a = drawerWithGroup(user("", ""));
		// Counted before the click, so only requests caused by this click are measured.
		int before = s.requestCount("alert/generateECAlert");
		((ListView) a.findViewById(R.id.call_location_sharing_users_group_list)).getChildAt(0).findViewById(R.id.call_groupsend).performClick();
		Harness.settle();
		assertEquals(before, s.requestCount("alert/generateECAlert"));
	}

	/** When the address lookup fails (the geocoder host unreachable), the alert is still sent. */
	@Test
	public void alertSentWhenAddressLookupFails() {
		String id = user("40.7", "-74.0");
		StandInServer s = Harness.server();
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		Harness.settle();
		String port = System.getProperty(Harness.PORT);
		// Port 1 makes the geocoder host unreachable; the finally restores it so later tests reach
		// it again.
		System.setProperty(Harness.PORT, "1");
		try {
			slide(a, R.id.mainactivity_medical_emergency_button, width(a));
			Harness.settle();
		} finally {
			System.setProperty(Harness.PORT, port);
		}
		String history = s.call("user/alertHistory", "userID", id);
		assertTrue(history, history.contains("\"alertType\":\"medical\""));
	}

	/** The call screen of a user with the group "Family", its group drawer open. */
	static CallActivity drawerWithGroup(String id) {
		Harness.server().call("subscriber/addSubscribersGroup", "userID", id, "groupName", "Family");
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		Harness.settle();
		a.call_slidingDrawer.open();
		// Runs the drawer's pending main-thread work so the group list has rows.
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void drawerAlertsAGroup() {
		String id = user("51.5", "-0.1");
		StandInServer s = Harness.server();
		CallActivity a = drawerWithGroup(id);
		assertEquals("Close", a.call_slideOpenButton.getText().toString());
		ListView list = (ListView) a.findViewById(R.id.call_location_sharing_users_group_list);
		View row = list.getChildAt(0);
		assertEquals("Family", ((TextView) row.findViewById(R.id.call_groupname_row)).getText().toString());
		int before = s.requestCount("alert/generateECAlert");
		row.findViewById(R.id.call_groupsend).performClick();
		Harness.settle();
		assertEquals(before + 1, s.requestCount("alert/generateECAlert"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Emergency Contact Alert Successful", shadowOf(done).getTitle().toString());
		assertEquals("Notified: Family", shadowOf(done).getMessage().toString());
		String history = s.call("user/alertHistory", "userID", id);
		assertTrue(history, history.contains("emergencyContact") && history.contains("10 Downing St"));
	}

	@Test
	public void drawerWithoutGroupsOffersContactsAndGroups() {
		user("40.7", "-74.0");
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		Harness.settle();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.call_location_sharing_users_group_list_parent).getVisibility());
		View add = a.findViewById(R.id.call_location_sharing_users_group_add_emerg_contact);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals(FriendsandFamily.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.call_location_sharing_users_group_create_groups).performClick();
		assertEquals(LocationSharingCreateNewGroup.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A release fires the countdown only at or past either edge limit (imageWIDTH/2 + 50 from the edge). */
	@Test
	public void sliderEdgeRule() {
		user("40.7", "-74.0");
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		Harness.settle();
		View v = a.findViewById(R.id.mainactivity_medical_emergency_button);
		// Example: a 1080 px screen and a 200 px slider give half 100 and a right limit of 1080 -
		// 100 - 50 = 930; 929 does not fire, 930 does.
		int half = v.getWidth() / 2, w = width(a);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Just right of centre, far from both limits.
		slide(a, R.id.mainactivity_medical_emergency_button, w / 2 + 20);
		slide(a, R.id.mainactivity_medical_emergency_button, w - half - 51);
		// The same dialog object means no new countdown was shown.
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
		slide(a, R.id.mainactivity_medical_emergency_button, w - half - 50);
		AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(right != last && right.isShowing());
		// half + 50 is exactly the left limit, so this release fires too.
		slide(a, R.id.mainactivity_medical_emergency_button, half + 50);
		assertTrue(right != ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The build is live: each type calls the country's number, through the phone app's call component,
	 * or as a plain ACTION_CALL where that component is missing; other types call no one. */
	@Test
	public void countryNumbers() {
		user("40.7", "-74.0");
		CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
		// The countdown is run here without a slide, so the dialog field is given a value first.
		a.alertDialog = new AlertDialog.Builder(a).create();
		String[][] calls = { { "medical", "tel:912" }, { "safety", "tel:911" } };
		for (String[] c : calls) {
			// onFinish is called directly, so the countdown's timing plays no part.
			a.new mycounter(4000, 1000, c[0]).onFinish();
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(c[1], call.getDataString());
			assertEquals("com.android.phone", call.getComponent().getPackageName());
		}
		a.new mycounter(4000, 1000, "address").onFinish();
		assertNull(shadowOf(a).getNextStartedActivity());
		// With checkActivities on, starting an intent that no activity resolves fails, so the
		// phone app's call component now counts as missing.
		shadowOf(a.getApplication()).checkActivities(true);
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "dialer.Call";
		// Registers a handler for a plain ACTION_CALL to tel:911 so the fallback intent can start.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:911")), dialer);
		a.new mycounter(4000, 1000, "safety").onFinish();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:911", call.getDataString());
		assertNull(call.getComponent());
	}
}
