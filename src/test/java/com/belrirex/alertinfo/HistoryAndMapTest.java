package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.ServerAPI;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Alert history, the alert map and its notes, and the paging and time rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndMapTest {

	static final String NY = "5th Avenue, New York, United States";
	/** A relative time of under ten minutes ago: a zone slip would show hours, or a time to come. */
	static final String AGO = "\\d+ seconds? ago|\\d minutes? ago";
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Posts an app call and returns its Response. */
	static JSONObject call(String path, String... kv) throws Exception {
		return new JSONObject(Harness.server().call(path, kv)).getJSONObject("Response");
	}

	/** A user Bob who is my mutual (green) contact, so his alerts reach me. Returns his userID. */
	static String friend(String me) throws Exception {
		StandInServer s = Harness.server();
		String mobile = "1718" + (System.nanoTime() % 10000000);
		s.call("user/userAlreadyExist", "mobile_number", mobile);
		String bob = call("user/userSignUp", "mobile_number", mobile, "first_name", "Bob", "last_name", "Ray",
				"profile_pic", "http://127.0.0.1:" + s.getPort() + "/images/" + mobile + ".jpg").getString("userID");
		s.call("subscriber/addNewSubscribers", "userID", me, "firstNameStr", "Bob", "lastNameStr", "Ray", "mobileStr",
				mobile, "emailStr", "");
		s.call("subscriber/addNewSubscribers", "userID", bob, "firstNameStr", "Me", "lastNameStr", "", "mobileStr",
				ProfileAndSettingsTest.prefs().getString("mobile_number", ""), "emailStr", "");
		return bob;
	}

	/** Sends an alert as the app does; "emergencyContact" goes to a new group of the sender. */
	static String alert(String from, String type) throws Exception {
		if (!type.equals("emergencyContact")) {
			return call("alert/generateAlert", "userID", from, "alertType", type, "address", NY, "latitude", "40.7",
					"longitude", "-74.0", "NetworkType", "WIFI").getString("alertID");
		}
		String group = call("subscriber/addSubscribersGroup", "userID", from, "groupName", "Family").getString("groupID");
		return call("alert/generateECAlert", "userID", from, "groupID", group, "alertType", type, "address", NY,
				"latitude", "40.7", "longitude", "-74.0", "NetworkType", "WIFI", "subAlertID", "").getString("alertID");
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.alert_history_screen_pulltorefresh_listview))
				.getRefreshableView();
	}

	/** The history row (0 = newest) as the list draws it; the pull-to-refresh header sits before row 0. */
	static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shows(View v, int id, int drawable) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == drawable;
	}

	/** Taps history row i and returns the screen it starts. */
	static Intent tap(HistoryList a, int i) {
		ListView l = list(a);
		l.performItemClick(row(a, i), i + 1, l.getAdapter().getItemId(i + 1));
		return shadowOf(a).getNextStartedActivity();
	}

	static HistoryList history() {
		HistoryList a = Robolectric.buildActivity(HistoryList.class).setup().get();
		Harness.settle();
		return a;
	}

	/** Pulls the list up: sets it refreshing and calls its OnRefreshListener2, as the library does when a pull from the end is released. */
	@SuppressWarnings("unchecked")
	static void pullUp(HistoryList a) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.alert_history_screen_pulltorefresh_listview);
		v.setRefreshing(false);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v)).onPullUpToRefresh(v);
		Harness.settle();
	}

	/** The device-local "MMM dd, yyyy hh:mm a" of a GMT "yyyy-MM-dd hh:mm:ss a" time. */
	static String local(String gmt) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("GMT"));
		return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(in.parse(gmt));
	}

	@Test
	public void historyListsSentAndReceivedAlertsPagesAndOpensTheMap() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String me = ProfileAndSettingsTest.user("Eve", "Ng"), bob = friend(me);
		for (int i = 0; i < 17; i++) {
			alert(i % 2 == 0 ? bob : me, i % 2 == 0 ? "safety" : "medical");
		}
		String ec = alert(me, "emergencyContact");
		JSONObject newest = call("user/alertHistory", "userID", me, "records_per_page", "2").getJSONArray("alertHistory")
				.getJSONObject(1);
		int asked = Harness.server().requestCount("user/alertHistory");
		HistoryList a = history();
		assertEquals(15, list(a).getAdapter().getCount() - 2);
		View r = row(a, 0);
		assertTrue(shows(r, R.id.history_list_item_alerticon, R.drawable.alert_emergency_group_alert_icon));
		assertTrue(shows(r, R.id.history_list_item_front_arrow, R.drawable.alert_history_medical_send_icon));
		r = row(a, 1);
		assertTrue(shows(r, R.id.history_list_item_alerticon, R.drawable.alert_history_safety_emergency_icon));
		assertTrue(shows(r, R.id.history_list_item_front_arrow, R.drawable.alert_history_safty_receive_icon));
		assertEquals(local(newest.getString("alertDate_12hr")), text(r, R.id.history_list_item_title));
		assertEquals("Safety alert at " + NY, text(r, R.id.history_list_item_description));
		assertTrue(shows(row(a, 2), R.id.history_list_item_alerticon, R.drawable.alert_history_medical_emergency_icon));

		pullUp(a);
		assertEquals(18, list(a).getAdapter().getCount() - 2);
		assertEquals(asked + 2, Harness.server().requestCount("user/alertHistory"));

		Intent map = tap(a, 1);
		assertEquals(MapScreen.class.getName(), map.getComponent().getClassName());
		assertEquals(newest.getString("alertID"), map.getStringExtra("gcm_alertID"));
		assertEquals("5th Avenue", map.getStringExtra("gcm_notificationMessage"));
		assertEquals("New York, United States", map.getStringExtra("gcm_city_state_country"));
		assertEquals("40.7", map.getStringExtra("gcm_latitude"));
		assertEquals("History", map.getStringExtra("gcm_from"));
		assertTrue(a.isFinishing());
		map = tap(a, 0);
		assertEquals(MapScreenEmergency.class.getName(), map.getComponent().getClassName());
		assertEquals(ec, map.getStringExtra("gcm_alertID"));
		assertEquals("EC", map.getStringExtra("gcm_receiverType"));
	}

	@Test
	public void historyWithoutAlertsHidesTheListAndOfflineShowsTheErrorDialog() throws Exception {
		ProfileAndSettingsTest.user("Fay", "Orr");
		assertEquals(View.INVISIBLE, history().findViewById(R.id.alert_history_screen_pulltorefresh_listview)
				.getVisibility());

		int asked = Harness.server().requestCount("user/alertHistory");
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HistoryList a = history();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Error", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(asked, Harness.server().requestCount("user/alertHistory"));
	}

	/** Each load asks for 15 more and appends only the rows past those already shown, in the server's order. */
	@Test
	public void historyPagesCumulativelyWithoutGapsOrRepeats() throws Exception {
		String me = ProfileAndSettingsTest.user("Gus", "Pym");
		for (int i = 0; i < 31; i++) {
			alert(me, "medical");
		}
		JSONArray all = call("user/alertHistory", "userID", me, "records_per_page", "45").getJSONArray("alertHistory");
		HistoryList a = history();
		for (int shown : new int[] { 15, 30, 31, 31 }) {
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < shown; i++) {
				ids.add(all.getJSONObject(i).getString("alertID"));
			}
			assertEquals(ids, a.getAlertID());
			assertEquals(shown, list(a).getAdapter().getCount() - 2);
			pullUp(a);
		}
	}

	/** A first load that fails, then pulls that load, fail offline and get a reply without the history. */
	@Test
	public void historyPullsAfterFailedLoadsShowRowsAndEndTheRefresh() throws Exception {
		alert(ProfileAndSettingsTest.user("Jo", "Sun"), "medical");
		String up = ServerAPI.URL;
		ServerAPI.URL = "http://127.0.0.1:1/v1/";
		HistoryList a = history();
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.alert_history_screen_pulltorefresh_listview);
		pullUp(a);
		assertEquals(1, list(a).getAdapter().getCount() - 2);
		assertFalse(v.isRefreshing());
		ServerAPI.URL = "http://127.0.0.1:1/v1/";
		pullUp(a);
		assertFalse(v.isRefreshing());
		ServerAPI.URL = up.replace("/v1/", "/");
		pullUp(a);
		assertFalse(v.isRefreshing());
		assertEquals(1, list(a).getAdapter().getCount() - 2);
	}

	@Test
	public void mapShowsTheAlertAndItsNotesLeadToMapCallAndProvider() throws Exception {
		String me = ProfileAndSettingsTest.user("Hal", "Quo"), bob = friend(me);
		String id = alert(bob, "safety");
		HistoryList h = history();
		Intent fromHistory = tap(h, 0);
		MapScreen m = Robolectric.buildActivity(MapScreen.class, fromHistory).setup().get();
		Marker place = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map_screen_map)).getMap()
				.getMarkers().get(0);
		assertEquals(40.7, place.getPosition().latitude, 1e-9);
		assertEquals(-74.0, place.getPosition().longitude, 1e-9);
		assertEquals(NY, text(m.getWindow().getDecorView(), R.id.map_screen_address));
		String time = text(m.getWindow().getDecorView(), R.id.map_screen_time);
		assertEquals(Utilities.ConvertGMTtoDeviceTime12Hours(fromHistory.getStringExtra("gcm_alertDate_12hr")), time);
		assertEquals("Safety alert at " + NY, text(m.getWindow().getDecorView(), R.id.map_screen_message));

		m.findViewById(R.id.map_screen_notes_btn).performClick();
		Intent notes = shadowOf(m).getNextStartedActivity();
		assertEquals(id, notes.getStringExtra("ALERT_ID"));
		AlertNoteScreen n = Robolectric.buildActivity(AlertNoteScreen.class, notes).setup().get();
		Harness.settle();
		ListView l = (ListView) n.findViewById(R.id.alert_note_list);
		View note = l.getAdapter().getView(0, null, l);
		assertEquals("Bob Ray", text(note, R.id.alert_note_item_list_title));
		assertEquals("Safety alert at " + NY, text(note, R.id.alert_note_item_list_description));
		assertTrue(text(note, R.id.alert_note_item_list_date_time), text(note, R.id.alert_note_item_list_date_time)
				.matches(AGO));
		assertEquals(1, ProfileAndSettingsTest.pictureRequests(Harness.server().userField(bob, "profile_pic")));

		n.findViewById(R.id.alert_note_back_to_call).performClick();
		assertEquals(CallActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		n.findViewById(R.id.alert_note_info_provider).performClick();
		Activity p = Robolectric.buildActivity(ProviderInfo.class, shadowOf(n).getNextStartedActivity()).setup().get();
		assertEquals(NY, text(p.getWindow().getDecorView(), R.id.provider_info_address));
		assertEquals(time, text(p.getWindow().getDecorView(), R.id.provider_info_time));
		n.findViewById(R.id.alert_note_back_to_map_btn).performClick();
		m = Robolectric.buildActivity(MapScreen.class, shadowOf(n).getNextStartedActivity()).setup().get();
		assertEquals(NY, text(m.getWindow().getDecorView(), R.id.map_screen_address));

		Intent push = new Intent(m, MapScreenEmergency.class).putExtra("gcm_receiverDeviceToken", "t")
				.putExtra("gcm_notificationMessage", "Hal sent an emergency alert").putExtra("gcm_alertID", alert(me, "emergencyContact"))
				.putExtra("gcm_receiver_type", "EC").putExtra("gcm_from", "Notification");
		m = Robolectric.buildActivity(MapScreenEmergency.class, push).setup().get();
		Harness.settle();
		assertEquals(NY, text(m.getWindow().getDecorView(), R.id.map_screen_address));
		m.findViewById(R.id.map_screen_notes_btn).performClick();
		Intent emergencyNotes = shadowOf(m).getNextStartedActivity();
		assertEquals(AlertNoteEmergency.class.getName(), emergencyNotes.getComponent().getClassName());
		Robolectric.buildActivity(AlertNoteEmergency.class, emergencyNotes).setup();
	}

	/** The server's GMT times as the history rows and the note rows show them in several device zones. */
	@Test
	public void gmtTimesShowInTheDeviceZone() throws Exception {
		String me = ProfileAndSettingsTest.user("Ida", "Roe");
		String id = alert(me, "medical");
		HistoryList h = history();
		String[][] cases = { { "Asia/Kolkata", "2026-03-05 02:30:00 PM", "Mar 05, 2026 08:00 PM" },
				{ "Asia/Kolkata", "2026-12-31 11:45:00 PM", "Jan 01, 2027 05:15 AM" },
				{ "America/New_York", "2026-01-01 03:00:00 AM", "Dec 31, 2025 10:00 PM" },
				{ "America/New_York", "2026-07-04 12:00:00 PM", "Jul 04, 2026 08:00 AM" },
				{ "GMT", "2026-06-01 12:30:00 AM", "Jun 01, 2026 12:30 AM" } };
		for (String[] c : cases) {
			h.getAlertDate_12hr().set(0, c[1]);
			TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
			assertEquals(c[0] + " " + c[1], c[2], text(row(h, 0), R.id.history_list_item_title));
		}
		for (String z : new String[] { "Asia/Kolkata", "America/New_York", "Australia/Sydney" }) {
			TimeZone.setDefault(TimeZone.getTimeZone(z));
			AlertNoteScreen n = Robolectric.buildActivity(AlertNoteScreen.class, new Intent().putExtra("ALERT_ID", id))
					.setup().get();
			Harness.settle();
			ListView l = (ListView) n.findViewById(R.id.alert_note_list);
			String ago = text(l.getAdapter().getView(0, null, l), R.id.alert_note_item_list_date_time);
			assertTrue(z + ": " + ago, ago.matches(AGO));
		}
	}
}
