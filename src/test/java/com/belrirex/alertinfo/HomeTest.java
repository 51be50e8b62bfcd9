package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;

/** The home screen: badge, local numbers, network details, its rows, Back and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Starts the home screen and waits for its request chain. */
	static AlertHomeActivity home() {
		AlertHomeActivity h = Robolectric.buildActivity(AlertHomeActivity.class).setup().get();
		Harness.settle();
		return h;
	}

	static void raiseBadge(Activity h) {
		h.sendBroadcast(new Intent("com.belrirex.alertinfo.requestcount").putExtra("requestReceived", "true"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void homeLoadsAndLeadsOn() throws Exception {
		StandInServer s = Harness.server();
		String friend = CallTest.serverUser("1313" + (System.nanoTime() % 10000000));
		String id = CallTest.user("51.5", "-0.1");
		s.call("subscriber/addNewSubscribers", "userID", friend, "mobileStr", s.userField(id, "mobile_number"), "firstNameStr", "Bo");
		CallTest.prefs().edit().clear().putString("user_living_country", "United Kingdom").putString("user_living_country_code", "GB")
				.commit();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Stand-in Mobile");
		AlertHomeActivity h = home();
		TextView badge = (TextView) h.findViewById(R.id.home_received_request_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		SharedPreferences p = CallTest.prefs();
		assertEquals("GB 999 112 50", p.getString("current_country_code", "") + " " + p.getString("current_emergency_number", "")
				+ " " + p.getString("current_medical_number", "") + " " + p.getString("current_checkin_distance", ""));
		assertEquals(h.getString(R.string.build_version_new), s.userField(id, "build_number"));
		assertEquals("Stand-in Mobile", s.userField(id, "carrierName"));
		raiseBadge(h);
		assertEquals("2", badge.getText().toString());
		int[] rows = { R.id.home_alert_notification_setting, R.id.home_emergency_cal_setting, R.id.home_tutorial, R.id.home_history,
				R.id.home_row_my_profile, R.id.home_row_friends_n_family, R.id.home_location_sharing };
		Class<?>[] screens = { AlertNotifiSetting.class, EmergencyCallSettingsScreen.class, ResourcesScreen.class, HistoryList.class,
				UserDisplay.class, FriendsandFamily.class, LocationSharing.class };
		for (int i = 0; i < rows.length; i++) {
			h.findViewById(rows[i]).performClick();
			h.th.join();
			assertEquals(screens[i].getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		}
		h.findViewById(R.id.home_call_btn).performClick();
		assertEquals(CallActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

		h = home();
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit ?", shadowOf(exit).getMessage().toString());
		assertFalse(h.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settle();
		assertTrue(h.isFinishing());
		assertFalse(s.userField(id, "last_loggedin_date").isEmpty());
	}

	@Test
	public void unregisteredUserIsSentToRegistration() {
		CallTest.user("40.7", "-74.0");
		RuntimeEnvironment.getApplication().getSharedPreferences("com_belrirex_alert360", Context.MODE_PRIVATE).edit().remove("userID")
				.commit();
		int asked = Harness.server().requestCount("subscriber/subscriberRequestList");
		AlertHomeActivity h = home();
		assertEquals("Please register your device!", ShadowToast.getTextOfLatestToast());
		assertEquals(RegistrationScreen.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertTrue(h.isFinishing());
		assertEquals(asked, Harness.server().requestCount("subscriber/subscriberRequestList"));
	}

	/** With no stored country code the country is found from the stored country name, else from the locale. */
	@Test
	public void missingCountryCodeIsFoundFromNameOrLocale() {
		String id = CallTest.user("40.7", "-74.0");
		CallTest.prefs().edit().remove("user_living_country_code").putString("user_living_country", "United Kingdom").commit();
		home();
		assertEquals("GB", Harness.server().userField(id, "country"));
		CallTest.prefs().edit().remove("user_living_country").commit();
		home();
		assertEquals("US", Harness.server().userField(id, "country"));
	}

	/** A count of "0" hides the badge; a request broadcast then shows it, raised from "0" to "1". */
	@Test
	public void badgeHiddenAtZeroRaisedByBroadcast() {
		CallTest.user("40.7", "-74.0");
		AlertHomeActivity h = home();
		TextView badge = (TextView) h.findViewById(R.id.home_received_request_badge);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		raiseBadge(h);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}
}
