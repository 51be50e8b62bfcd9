package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

/** My profile and the alert notification settings, and the distance stops they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

	/**
	 * A user signed up on the stand-in (first, last, a picture on the stand-in), saved in the prefs as the app
	 * keeps it after sign-in: area city, mile 1, the other areas "0", all switches on. Returns the userID.
	 */
	static String user(String first, String last) {
		StandInServer s = Harness.server();
		// Up to seven digits of the clock follow "1646", so each call signs up a new number. For
		// example, nanoTime ending 1234567 gives "16461234567". There is no zero padding, so the
		// length varies.
		String mobile = "1646" + (System.nanoTime() % 10000000);
		String pic = "http://127.0.0.1:" + s.getPort() + "/images/" + mobile + ".jpg";
		s.call("user/userAlreadyExist", "mobile_number", mobile);
		s.call("user/userSignUp", "mobile_number", mobile, "first_name", first, "last_name", last, "profile_pic", pic,
				"email_address", first.toLowerCase() + "@mail.example");
		String id = s.userIdByMobile(mobile);
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceInfo.saveUserID(id, c);
		UserInfo.User_ID = id;
		// commit writes synchronously, so activities built right after this read these values.
		c.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("first_name", first)
				.putString("last_name", last).putString("email_address", first.toLowerCase() + "@mail.example")
				.putString("mobile_number", mobile).putString("profile_pic", pic).putString("crowd_sourced_alert", "1")
				.putString("subscriber_alert", "1").putString("notification_tone_status", "1")
				.putString("crowd_source_proximity_area", "city").putString("crowd_source_proximity_mile", "1")
				.putString("city_mile", "1").putString("suburban_mile", "0").putString("rural_mile", "0").commit();
		return id;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** How often the picture at this stand-in URL was fetched, once the fetch had time to start. */
	static int pictureRequests(String url) {
		String path = url.replaceFirst("^http://[^/]+/", "");
		// Polls for up to 5 s for the first fetch; if none starts, the count returned is 0.
		for (long end = System.currentTimeMillis() + 5000; Harness.server().requestCount(path) == 0
				&& System.currentTimeMillis() < end;) {
			Harness.settle();
		}
		return Harness.server().requestCount(path);
	}

	/** Taps the view, waits for its server call, and returns the latest toast. */
	static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Harness.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Presses the bar at the given progress and releases it there; returns where it snapped. */
	static int slide(SeekBar s, int progress) {
		// Maps progress 0–100 onto the track between the paddings. For example, width 300,
		// paddings 10 and 10 and progress 58 give x = 10 + 0.58 × 280 = 172.4.
		float x = s.getPaddingLeft() + progress / 100f * (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// Down, move and up at the same x and time make a press released in place, with no drag.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			s.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, s.getHeight() / 2f, 0));
		}
		// Read before settling, so this is the progress the release itself set.
		int snapped = s.getProgress();
		Harness.settle();
		return snapped;
	}

	@Test
	public void profileShowsUserSwitchesSettingsEditsNameAndLeadsHome() {
		String id = user("Ann", "Lee");
		StandInServer s = Harness.server();
		UserDisplay a = Robolectric.buildActivity(UserDisplay.class).setup().get();
		assertEquals("Ann Lee", text(a, R.id.alert_display_name));
		assertEquals("ann@mail.example", text(a, R.id.alert_display_mail_id));
		assertEquals(prefs().getString("mobile_number", ""), text(a, R.id.alert_display_mobile_number));
		// The stored picture URL must be fetched exactly once.
		assertEquals(1, pictureRequests(prefs().getString("profile_pic", "")));

		assertEquals("Setting updated successfully", tap(a, R.id.alert_my_profile_crowd_switch));
		assertEquals("0", prefs().getString("crowd_sourced_alert", ""));
		assertEquals("0", s.userField(id, "crowd_sourced_alert"));
		assertEquals("Setting updated successfully", tap(a, R.id.alert_my_profile_subscriber_switch));
		assertEquals("0", prefs().getString("subscriber_alert", ""));
		assertEquals("0", s.userField(id, "subscriber_alert"));
		SharedPreferenceInfo.saveUserID("999999999", a);
		assertEquals("Setting update failed", tap(a, R.id.alert_my_profile_crowd_switch));
		assertEquals("0", prefs().getString("crowd_sourced_alert", ""));
		ServerAPI.URL = "http://127.0.0.1:1/v1/";
		assertEquals("Sorry! please check your number", tap(a, R.id.alert_my_profile_subscriber_switch));
		SharedPreferenceInfo.saveUserID(id, a);
		int posts = s.requestCount("user/updateUserSettings");
		tap(a, R.id.alert_my_profile_notification_switch);
		assertEquals("0", prefs().getString("notification_tone_status", ""));
		assertEquals(posts, s.requestCount("user/updateUserSettings"));

		a.findViewById(R.id.user_display_edit_btn).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(UserDetailsActivity.class.getName(), edit.getComponent().getClassName());
		UserDetailsActivity d = Robolectric.buildActivity(UserDetailsActivity.class, edit).setup().get();
		assertEquals("Ann", text(d, R.id.user_details_first_name));
		((EditText) d.findViewById(R.id.user_details_first_name)).setText("Bea");
		((EditText) d.findViewById(R.id.user_details_last_name)).setText("Kim ");
		tap(d, R.id.user_details_save_btn);
		assertEquals("Bea", s.userField(id, "first_name"));
		// Opens the profile screen that the details screen started after saving.
		a = Robolectric.buildActivity(UserDisplay.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The last name was typed as "Kim " and shows without its trailing space.
		assertEquals("Bea Kim", text(a, R.id.alert_display_name));

		a.findViewById(R.id.alert_myprofile_home_button).performClick();
		assertEquals(AlertHomeActivity.class.getName(), next(a));
		a = Robolectric.buildActivity(UserDisplay.class).setup().get();
		// Back acts as the home button and also finishes the profile screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AlertHomeActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void notificationSettingsOpenOnStoredAreaAndPostTheChosenStop() {
		String id = user("Cal", "Day");
		// Suburban mile 3 is the fourth suburban stop (0, 1, 2, 3, 4), so the bar opens at
		// progress 75.
		prefs().edit().putString("crowd_source_proximity_area", "suburban").putString("crowd_source_proximity_mile", "3")
				.putString("city_mile", "0").putString("suburban_mile", "3").commit();
		AlertNotifiSetting a = Robolectric.buildActivity(AlertNotifiSetting.class).setup().get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.alert_notifi_seek_bar);
		assertEquals(75, bar.getProgress());
		assertEquals("3", text(a, R.id.alert_notifi_leve_three));

		// Changing the area posts it at once with mile "0" and resets the bar to 0.
		tap(a, R.id.alert_notifi_setting_rural_tab);
		assertEquals("8", text(a, R.id.alert_notifi_leve_four));
		assertEquals(0, bar.getProgress());
		assertEquals("rural", Harness.server().userField(id, "crowd_source_proximity_area"));
		assertEquals("0", Harness.server().userField(id, "crowd_source_proximity_mile"));
		// 58 is nearer 50 than 75, so it snaps to 50, the rural stop for "4".
		assertEquals(50, slide(bar, 58));
		assertEquals("4", Harness.server().userField(id, "crowd_source_proximity_mile"));
		assertEquals("rural", prefs().getString("crowd_source_proximity_area", ""));
		assertEquals("4", prefs().getString("crowd_source_proximity_mile", ""));
		assertEquals("4", prefs().getString("rural_mile", ""));

		a = Robolectric.buildActivity(AlertNotifiSetting.class).setup().get();
		// A fresh screen reads rural_mile "4" back as progress 50, and label three shows the rural
		// "6".
		assertEquals(50, ((SeekBar) a.findViewById(R.id.alert_notifi_seek_bar)).getProgress());
		assertEquals("6", text(a, R.id.alert_notifi_leve_three));
	}

	/** Each area's five stops: where a release snaps (ties go to the lower stop) and the mile string sent. */
	@Test
	public void distanceBarSnapsToEachAreasFiveStops() {
		String id = user("Dee", "Fox");
		AlertNotifiSetting a = Robolectric.buildActivity(AlertNotifiSetting.class).setup().get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.alert_notifi_seek_bar);
		// Each row holds an area's tab, its name, five release points and each stop's mile string.
		// For example, city 62 is 12 from 50 and 13 from 75, so it snaps to 50 and sends "0.50".
		Object[][] cases = {
				{ R.id.alert_notifi_setting_city_tab, "city", new int[] { 12, 25, 62, 87, 95 },
						new String[] { "0", "0.25", "0.50", "0.75", "1" } },
				{ R.id.alert_notifi_setting_suburban_tab, "suburban", new int[] { 3, 37, 50, 75, 88 },
						new String[] { "0", "1", "2", "3", "4" } },
				{ R.id.alert_notifi_setting_rural_tab, "rural", new int[] { 8, 30, 40, 70, 100 },
						new String[] { "0", "2", "4", "6", "8" } } };
		// Progress of the five stops, the same for every area.
		int[] stops = { 0, 25, 50, 75, 100 };
		for (Object[] c : cases) {
			tap(a, (Integer) c[0]);
			for (int i = 0; i < 5; i++) {
				String at = c[1] + " @" + ((int[]) c[2])[i];
				assertEquals(at, stops[i], slide(bar, ((int[]) c[2])[i]));
				assertEquals(at, ((String[]) c[3])[i], Harness.server().userField(id, "crowd_source_proximity_mile"));
				assertEquals(at, c[1], Harness.server().userField(id, "crowd_source_proximity_area"));
				// The per-area pref key, such as "city_mile", must follow the posted mile.
				assertEquals(at, ((String[]) c[3])[i], prefs().getString(c[1] + "_mile", ""));
			}
		}
	}
}
