package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/** Location sharing: the map, permissions, a member's groups, the groups screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationSharingTest {
	StandInServer server;
	String me, myMobile;
	/** Entry id (the owner's subscriberID) by first name; groups by name. */
	final Map<String, String> entry = new HashMap<String, String>(), group = new HashMap<String, String>();
	final List<String> view = new ArrayList<String>();
	/**
	 * Geocode request count after the last seeding call, so asserts count only the screens' own
	 * lookups.
	 */
	int geocodes;

	@Before
	public void seed() throws Exception {
		server = Harness.server();
		myMobile = mobile();
		me = signUp("Ann", myMobile);
		// Family is added before Work, so group rows 0 and 1 are Family and Work.
		for (String g : new String[] { "Family", "Work" }) {
			group.put(g, json("subscriber/addSubscribersGroup", "userID", me, "groupName", g).getString("groupID"));
		}
		// Family becomes my chosen group, which the map opens on.
		server.call("subscriber/updateSubscribersGroup", "userID", me, "groupID", group.get("Family"));
		// The same fix that locationUpdate broadcasts.
		GpsUtilities.Latitude = "40.7";
		GpsUtilities.Longitude = "-74.0";
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com_belrirex_alert360", 0).edit()
				.putString("userID", me).commit();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void mapShowsSharedMembersAndTheirInfoWindow() throws Exception {
		member("Bob", true, true, true, "51.5007", "-0.1246", "Family");
		member("Cat", true, false, true, "48.8584", "2.2945", "Family");
		member("Dan", true, true, true, "52.5163", "13.3777", "Work");
		LocationSharing map = Robolectric.buildActivity(LocationSharing.class).setup().get();
		Harness.settle();
		GoogleMap gm = map(map);
		// Before a location broadcast, only my own "from" marker is placed.
		assertEquals(Arrays.asList("from"), titles(gm));
		assertEquals("Family", ((TextView) map.findViewById(R.id.location_sharing_users_group_slider_close_btn)).getText());
		// The map's own lookup made exactly one geocode request.
		assertEquals(1, server.requestCount("maps/api/geocode/json") - geocodes);

		locationUpdate(map);
		assertEquals(Arrays.asList("from", entry.get("Bob")), titles(gm));
		Marker bob = gm.getMarkers().get(1);
		assertEquals(51.5007, bob.getPosition().latitude, 1e-6);
		View info = gm.getInfoWindowAdapter().getInfoContents(bob);
		assertEquals("Bob", text(info, R.id.location_sharing_member_name));
		assertEquals("10 Downing St, London, United Kingdom", text(info, R.id.location_sharing_member_address));
		ImageView pic = (ImageView) info.findViewById(R.id.location_sharing_member_pro_pic);
		assertEquals(R.drawable.alert_ic_no_img, shadowOf(pic.getDrawable()).getCreatedFromResId());
		gm.getOnInfoWindowClickListener().onInfoWindowClick(bob);
		Intent directions = shadowOf(map).getNextStartedActivity();
		// 51.5007 comes back as 51.500702 at six decimals, so the expected text matches that
		// rounding, not the seeded value.
		assertEquals("http://maps.google.com/maps?daddr=51.500702,-0.124600", directions.getDataString());
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

		// Checking "Work" in the drawer loads its members.
		SlidingDrawer drawer = (SlidingDrawer) map.findViewById(R.id.location_sharing_users_group_slider);
		drawer.open();
		ListView groups = (ListView) map.findViewById(R.id.location_sharing_users_group_list);
		// A list has no child rows until it is measured and laid out.
		layout(groups);
		groups.getChildAt(1).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
		Harness.settle();
		drawer.close();
		locationUpdate(map);
		assertEquals(Arrays.asList("from", entry.get("Dan")), titles(gm));
		assertEquals("Work", ((TextView) map.findViewById(R.id.location_sharing_users_group_slider_close_btn)).getText());

		int loads = server.requestCount("subscriber/listSubscribersGroup");
		// Refresh reloads the group list with one request.
		map.findViewById(R.id.location_sharing_refresh_btn).performClick();
		Harness.settle();
		assertEquals(loads + 1, server.requestCount("subscriber/listSubscribersGroup"));
		assertEquals(CallActivity.class.getName(), next(map, R.id.location_sharing_call_btn).getComponent().getClassName());
		assertEquals(AlertHomeActivity.class.getName(), next(map, R.id.location_sharing_home_btn).getComponent().getClassName());
		Intent settings = next(map, R.id.location_sharing_setting);
		assertEquals(LocationSharingSettings.class.getName(), settings.getComponent().getClassName());
		// The settings screen opens on the group the map shows.
		assertEquals("Work", settings.getStringExtra("SELECTED_GROUP"));
	}

	@Test
	public void aNewUserPutsMembersIntoAGroupAndMapsIt() throws Exception {
		// A new user: no groups, none chosen.
		myMobile = mobile();
		me = signUp("Gil", myMobile);
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com_belrirex_alert360", 0).edit()
				.putString("userID", me).commit();
		// A null group leaves the member in no group.
		member("Bob", true, true, true, "51.5007", "-0.1246", null);
		member("Dan", true, true, true, "52.5163", "13.3777", null);
		LocationSharing map = Robolectric.buildActivity(LocationSharing.class).setup().get();
		Harness.settle();
		locationUpdate(map);
		// With no group chosen, every viewed member with a fix is shown.
		assertEquals(Arrays.asList("from", entry.get("Bob"), entry.get("Dan")), titles(map(map)));

		LocationSharingSettings set = settings();
		assertTrue(set.findViewById(R.id.location_sharing_view_me_txt).isEnabled());
		LocationSharingAssignUsers a = assignUsers(set);
		Intent create = next(a, R.id.location_sharing_assign_users_create_new_group);
		LocationSharingCreateNewGroup c = Robolectric.buildActivity(LocationSharingCreateNewGroup.class, create).setup().get();
		Harness.settle();
		((TextView) c.findViewById(R.id.location_sharing_create_new_group_enter_name)).setText("Friends");
		c.findViewById(R.id.location_sharing_create_new_group_save_btn).performClick();
		Harness.settle();
		assertEquals("Friends", names((ListView) c.findViewById(R.id.location_sharing_create_new_group_listview)));

		a = assignUsers(settings());
		ListView groups = (ListView) a.findViewById(R.id.location_sharing_assign_users_list);
		layout(groups);
		// Row 0 is Friends, the only group.
		groups.getChildAt(0).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
		Harness.settle();
		assertEquals("1", memberOf("Bob"));

		map = Robolectric.buildActivity(LocationSharing.class).setup().get();
		Harness.settle();
		((SlidingDrawer) map.findViewById(R.id.location_sharing_users_group_slider)).open();
		groups = (ListView) map.findViewById(R.id.location_sharing_users_group_list);
		layout(groups);
		// Choosing Friends narrows the map to its one member.
		groups.getChildAt(0).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
		Harness.settle();
		locationUpdate(map);
		assertEquals(Arrays.asList("from", entry.get("Bob")), titles(map(map)));
	}

	@Test
	public void settingsTicksPostFullSetsAndAskGreyMembers() throws Exception {
		member("Bob", true, true, true, "51.5007", "-0.1246", "Family");
		member("Cat", true, false, false, null, null, "Family");
		LocationSharingSettings set = settings();
		ListView list = (ListView) set.findViewById(R.id.location_sharing_permission_list);
		layout(list);
		assertEquals("Bob Test", text(list.getChildAt(0), R.id.location_sharing_setting_adapter_name));
		// These are tags, not checked state. Bob is viewed but not yet allowed to view me. Cat
		// does not share, so her view box is tagged "disable".
		assertEquals(Arrays.asList("false", "true", "false", "disable"), Arrays.asList(ticks(list, 0)[0], ticks(list, 0)[1],
				ticks(list, 1)[0], ticks(list, 1)[1]));

		list.getChildAt(0).findViewById(R.id.location_sharing_setting_view_me_check).performClick();
		Harness.settle();
		assertEquals("Updated successfully!", ShadowToast.getTextOfLatestToast());
		// Bob's tick posts my whole view-me set, now just Bob; the view set stays as it was.
		assertEquals("1|1|0|0", sharing("Bob") + "|" + sharing("Cat"));

		// With some rows unticked, the header tick ticks all of them, Cat included.
		set.findViewById(R.id.location_sharing_view_me_txt).performClick();
		Harness.settle();
		assertEquals("1|1|1|0", sharing("Bob") + "|" + sharing("Cat"));
		layout(list);
		assertEquals("true", ticks(list, 1)[0]);

		// A tick on a "disable" box asks to send Cat a request instead of changing the set.
		list.getChildAt(1).findViewById(R.id.location_sharing_setting_view_check).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Request that Cat Test enable location sharing?", dialog.getMessage().toString());
		int sent = server.requestCount("subscriber/sendViewThemRequest");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settle();
		assertEquals(sent + 1, server.requestCount("subscriber/sendViewThemRequest"));
		assertEquals("Request sent successfully!", ShadowToast.getTextOfLatestToast());

		// A tap on the row itself, not a box, opens that member's groups.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent groups = shadowOf(set).getNextStartedActivity();
		assertEquals(LocationSharingAssignUsers.class.getName(), groups.getComponent().getClassName());
		assertEquals(entry.get("Bob"), groups.getStringExtra("SUBSCRIBER_ID"));
		assertEquals("Bob Test", groups.getStringExtra("SUBSCRIBER_NAME"));
	}

	@Test
	public void memberGroupTicksPostTheFullSet() throws Exception {
		member("Bob", true, true, true, "51.5007", "-0.1246", "Family");
		Intent in = new Intent().putExtra("SUBSCRIBER_ID", entry.get("Bob")).putExtra("SUBSCRIBER_NAME", "Bob Test")
				.putExtra("SUBSCRIBER_PRO_PIC", "");
		LocationSharingAssignUsers a = Robolectric.buildActivity(LocationSharingAssignUsers.class, in).setup().get();
		Harness.settle();
		assertEquals("Bob Test", text(a.getWindow().getDecorView(), R.id.location_sharing_assign_users_name_txt));
		ListView list = (ListView) a.findViewById(R.id.location_sharing_assign_users_list);
		layout(list);
		assertEquals("Family", text(list.getChildAt(0), R.id.location_sharing_user_slider_drawer_list_lable));
		// Tags hold each group's membership: Family yes, Work no.
		assertEquals("true", list.getChildAt(0).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).getTag());
		assertEquals("false", list.getChildAt(1).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).getTag());
		// The post carries every group's state, so ticking Work keeps Family: 1|1.
		list.getChildAt(1).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
		Harness.settle();
		assertEquals("1|1", memberOf("Bob"));
		layout(list);
		list.getChildAt(0).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
		Harness.settle();
		assertEquals("0|1", memberOf("Bob"));
		// A tick that fails springs back, so the next tick of the row posts from what the server holds.
		for (String url : new String[] { "http://127.0.0.1:1/v1/", ServerAPI.URL }) {
			ServerAPI.URL = url;
			layout(list);
			list.getChildAt(1).findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox).performClick();
			Harness.settle();
		}
		assertEquals("0|0", memberOf("Bob"));
	}

	@Test
	public void groupsAreAddedRenamedAndSwipedAway() throws Exception {
		LocationSharingCreateNewGroup a = Robolectric.buildActivity(LocationSharingCreateNewGroup.class).setup().get();
		Harness.settle();
		ListView list = (ListView) a.findViewById(R.id.location_sharing_create_new_group_listview);
		assertEquals("Family|Work", names(list));
		TextView name = (TextView) a.findViewById(R.id.location_sharing_create_new_group_enter_name);
		View save = a.findViewById(R.id.location_sharing_create_new_group_save_btn);
		// Save stays hidden while the name field is empty.
		assertEquals(View.INVISIBLE, save.getVisibility());
		name.setText("Friends");
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		Harness.settle();
		assertEquals("Group added successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals("Family|Work|Friends", names(list));
		assertEquals(View.INVISIBLE, save.getVisibility());

		rename(list, 1, "Office");
		assertEquals("Group name updated successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals("Family|Office|Friends", names(list));
		// A name of only a space is refused as empty.
		rename(list, 1, " ");
		assertEquals("Please enter your group name!", ShadowToast.getTextOfLatestToast());

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Touches at the row's vertical middle and moves 300 px left, from x 400 to 100. The swipe
		// shows the delete button as the row's second child.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
		}
		row.getChildAt(1).performClick();
		Harness.settle();
		assertEquals("Group deleted successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals("Office|Friends", names(list));
		// A list reply with a group lacking its name keeps the rows, through the next layout.
		a.new Asynctask_Executer(null, LocationSharingCreateNewGroup.AsynctaskEnum.GettingGroupList).onPostExecute(
				"{\"header\":{\"status\":\"1\"},\"Response\":{\"groups_count\":\"1\",\"group_list\":[{\"groupID\":\"9\"}]}}");
		// The rows must still read the same after a fresh layout.
		list.requestLayout();
		assertEquals("Office|Friends", names(list));
	}

	@Test
	public void notificationButtonsAnswerAndClearTheNotification() throws Exception {
		String uma = member("Uma", true, false, false, null, null, "Family");
		// Each step gives the button action, the endpoint it should call, and the expected "Uma's
		// view_my_location for me | my view flag for Uma".
		String[][] steps = { { "DECLINE_ACTION", "respondViewThemRequest", "disable|0" },
				{ "ACCEPT_ACTION", "respondViewThemRequest", "enable|0" },
				{ "ENABLE_DECLINE_ACTION", "enableSubscriber", "enable|0" },
				{ "ENABLE_ACCEPT_ACTION", "enableSubscriber", "enable|1" } };
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String[] step : steps) {
			int calls = server.requestCount("subscriber/" + step[1]);
			// Id 7 matches NOTIFI_ID, the notification the answer must cancel.
			nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.ic_notify).build());
			Bundle b = new Bundle();
			b.putInt("NOTIFI_ID", 7);
			b.putString("USER_ID", uma);
			// The broadcast a notification button sends.
			app.sendBroadcast(new Intent(step[0]).setPackage(app.getPackageName()).putExtra("Bundle", b));
			Harness.settle();
			assertEquals(step[0], 0, shadowOf(nm).size());
			// The enable-decline answer only cancels; it sends no request.
			assertEquals(step[0], calls + (step[0].equals("ENABLE_DECLINE_ACTION") ? 0 : 1),
					server.requestCount("subscriber/" + step[1]));
			// substring(2) keeps the second flag of sharing's "x|y".
			assertEquals(step[0], step[2], row(uma, myMobile).getString("view_my_location") + "|" + sharing("Uma").substring(2));
		}
		// One of the answers opened the permissions screen.
		assertEquals(LocationSharingSettings.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With the server out of reach an answer only clears its notification.
		for (String action : new String[] { "ACCEPT_ACTION", "ENABLE_ACCEPT_ACTION" }) {
			nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.ic_notify).build());
			Bundle b = new Bundle();
			b.putInt("NOTIFI_ID", 7);
			// With nothing answering at this address, the answer still clears its notification.
			ServerAPI.URL = "http://127.0.0.1:1/v1/";
			app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("Bundle", b));
			// Lets the receiver run on the main looper before the settle.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Harness.settle();
			assertEquals(action, 0, shadowOf(nm).size());
		}
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void markersGoToViewedSharingMembersWithAFixIdleOnesWithTheIdleIcon() throws Exception {
		member("Gus", true, true, true, "41.9028", "12.4964", "Family"); // check-in time unreadable: idle
		member("Bob", true, true, true, "51.5007", "-0.1246", "Family");
		member("Eve", true, true, true, "48.8584", "2.2945", "Family");
		member("Fay", true, true, true, "52.5163", "13.3777", "Family");
		member("Cat", true, false, true, "-33.8688", "151.2093", "Family"); // does not share with me
		member("Dan", true, true, false, "49.2827", "-123.1207", "Family"); // I don't view him
		member("Hal", true, true, true, null, null, "Family"); // no fix yet
		LocationSharing map = Robolectric.buildActivity(LocationSharing.class).setup().get();
		Harness.settle();
		// The members' last check-ins, 5 min, 65 min and a day and 3 min ago, as the server sends older ones; Gus's none.
		JSONObject reply = new JSONObject(server.call("subscriber/listGroupSubscribers", "userID", me, "groupID",
				group.get("Family")));
		JSONArray rows = reply.getJSONObject("Response").getJSONArray("list");
		// Same 12-hour GMT text as the last_checkin_time_12hr field; Locale.ENGLISH fixes the
		// AM/PM marker.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		List<String> ids = Arrays.asList(entry.get("Bob"), entry.get("Eve"), entry.get("Fay"), entry.get("Gus"));
		// Minutes ago for Bob, Eve and Fay; Gus (index 3) gets an empty time.
		int[] ago = { 5, 65, 24 * 60 + 3 };
		for (int i = 0; i < rows.length(); i++) {
			int k = ids.indexOf(rows.getJSONObject(i).getString("subscriberID"));
			if (k >= 0) {
				rows.getJSONObject(i).put("last_checkin_time_12hr",
						k == 3 ? "" : gmt.format(new Date(System.currentTimeMillis() - ago[k] * 60000L)));
			}
		}
		// Fed straight into the post-execute step, as if the list request had returned this reply.
		map.new Asynctask_Executer(new HashMap<String, String>(), LocationSharing.AsynctaskEnum.GettingSubscriberList)
				.onPostExecute(reply.toString());
		Harness.settle();
		locationUpdate(map);
		GoogleMap gm = map(map);
		// Markers follow the reply's list order after "from".
		assertEquals(Arrays.asList("from", entry.get("Gus"), entry.get("Bob"), entry.get("Eve"), entry.get("Fay")), titles(gm));
		Bitmap member = LocationSharing.createDrawableFromView(map, map.memberMarker);
		Bitmap idle = LocationSharing.createDrawableFromView(map, map.idleMemberMarker);
		// The two icons must differ, or the checks below prove nothing.
		assertFalse(member.sameAs(idle));
		assertTrue(icon(gm, 1).sameAs(idle));
		// Only Bob, checked in 5 min ago, is active. 65 min, a day and 3 min, and an unreadable
		// time all give the idle icon.
		assertTrue(icon(gm, 2).sameAs(member));
		assertTrue(icon(gm, 3).sameAs(idle));
		assertTrue(icon(gm, 4).sameAs(idle));
	}

	@Test
	public void permissionsAreSentAsFullPipeJoinedSets() throws Exception {
		for (String n : new String[] { "Bob", "Cat", "Dan" }) {
			// Every one of them shares with me; only Bob is viewed at first.
			member(n, true, true, n.equals("Bob"), "51.5007", "-0.1246", "Family");
		}
		LocationSharingSettings set = settings();
		assertEquals("12|7|30", set.formatParsingString(new ArrayList<String>(Arrays.asList("12", "7", "30"))));
		assertEquals("", set.formatParsingString(new ArrayList<String>()));
		// Header ticks: all when some are unticked, none ("null|null|null") when all are; the other set is kept.
		String[][] clicks = { { "view", "0|1 0|1 0|1" }, { "view", "0|0 0|0 0|0" }, { "me", "1|0 1|0 1|0" },
				{ "view", "1|1 1|1 1|1" }, { "me", "0|1 0|1 0|1" } };
		for (String[] c : clicks) {
			set.findViewById(c[0].equals("me") ? R.id.location_sharing_view_me_txt : R.id.location_sharing_view_txt)
					.performClick();
			Harness.settle();
			assertEquals(c[0], c[1], sharing("Bob") + " " + sharing("Cat") + " " + sharing("Dan"));
		}
		// A row tick sends the whole set less (or plus) that member.
		ListView list = (ListView) set.findViewById(R.id.location_sharing_permission_list);
		layout(list);
		// Row 1 is Cat, and unticking her view drops her from the full view set. Row 2's view-me
		// tick then adds Dan to the view-me set.
		list.getChildAt(1).findViewById(R.id.location_sharing_setting_view_check).performClick();
		Harness.settle();
		list.getChildAt(2).findViewById(R.id.location_sharing_setting_view_me_check).performClick();
		Harness.settle();
		assertEquals("0|1 0|0 1|1", sharing("Bob") + " " + sharing("Cat") + " " + sharing("Dan"));
	}

	// ---------------------------------------------------------------- helpers

	/** The permissions screen as the map's settings button opens it. */
	LocationSharingSettings settings() {
		LocationSharing map = Robolectric.buildActivity(LocationSharing.class).setup().get();
		Harness.settle();
		// Opened through the button, so the intent carries SELECTED_GROUP.
		return Robolectric.buildActivity(LocationSharingSettings.class, next(map, R.id.location_sharing_setting))
				.setup().get();
	}

	/** The first member's groups screen, as a tap on its row in the permissions screen opens it. */
	static LocationSharingAssignUsers assignUsers(LocationSharingSettings set) {
		ListView list = (ListView) set.findViewById(R.id.location_sharing_permission_list);
		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		LocationSharingAssignUsers a = Robolectric.buildActivity(LocationSharingAssignUsers.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		Harness.settle();
		return a;
	}

	static String[] ticks(ListView list, int row) {
		View r = list.getChildAt(row);
		// Both tags as strings: view-me first, then view.
		return new String[] { r.findViewById(R.id.location_sharing_setting_view_me_check).getTag().toString(),
				r.findViewById(R.id.location_sharing_setting_view_check).getTag().toString() };
	}

	/** My "view me" and "view" flags for a member, as the server stored them. */
	String sharing(String first) throws Exception {
		JSONArray list = json("subscriber/listSubscribers", "userID", me).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			if (r.getString("subscriberID").equals(entry.get(first))) {
				// my_location_sharing is the "view me" flag and sub_location_sharing the "view"
				// flag; null is returned when no entry matches.
				return r.getString("my_location_sharing") + "|" + r.getString("sub_location_sharing");
			}
		}
		return null;
	}

	/** The member's ticks in my groups (Family|Work...) as the server stored them. */
	String memberOf(String first) throws Exception {
		JSONArray list = json("subscriber/getSubscriberGroups", "userID", me, "subscriberID", entry.get(first))
				.getJSONArray("group_list");
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			t.add(list.getJSONObject(i).getString("checked_status"));
		}
		return join(t);
	}

	static String names(ListView list) {
		layout(list);
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			t.add(text(list.getChildAt(i), R.id.location_sharing_create_new_group_list_name));
		}
		return join(t);
	}

	static void rename(ListView list, int row, String name) {
		layout(list);
		list.getChildAt(row).findViewById(R.id.location_sharing_create_new_group_list_edit_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settle();
	}

	static int serial = (int) (System.nanoTime() % 1000000);

	static String mobile() {
		// 11 digits: "1556" and seven more, wrapping at 10,000,000. Serial 123456 gives
		// 15560123457.
		return "1556" + String.format("%07d", ++serial % 10000000);
	}

	JSONObject json(String path, String... kv) throws Exception {
		return new JSONObject(server.call(path, kv)).getJSONObject("Response");
	}

	String signUp(String first, String mobile) throws Exception {
		server.call("user/userAlreadyExist", "mobile_number", mobile);
		return json("user/userSignUp", "mobile_number", mobile, "first_name", first, "last_name", "Test",
				"email_address", first.toLowerCase() + "@example.com").getString("userID");
	}

	/** The row of owner's list for a mobile number. */
	JSONObject row(String owner, String mobile) throws Exception {
		JSONArray list = json("subscriber/listSubscribers", "userID", owner).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("mobile_number").equals(mobile)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * A registered user added by me (green when they add me back), who shares their location with me
	 * or not, whom I view or not, checked in at lat/lon (null: never), in one of my groups.
	 */
	String member(String first, boolean green, boolean shares, boolean viewed, String lat, String lon, String inGroup)
			throws Exception {
		String mobile = mobile(), id = signUp(first, mobile);
		server.call("subscriber/addNewSubscribers", "userID", me, "firstNameStr", first, "lastNameStr", "Test",
				"mobileStr", mobile, "emailStr", "", "numberTypeStr", "Mobile");
		if (green) {
			server.call("subscriber/addNewSubscribers", "userID", id, "firstNameStr", "Ann", "lastNameStr", "Test",
					"mobileStr", myMobile, "emailStr", "", "numberTypeStr", "Mobile");
		}
		String e = row(me, mobile).getString("subscriberID");
		entry.put(first, e);
		if (shares) {
			// Their view-me set is just my entry in their list.
			server.call("subscriber/updatePermissions", "userID", id, "viewSubscriberID", "",
					"viewMeSubscriberID", row(id, myMobile).getString("subscriberID"));
		}
		if (lat != null) {
			server.call("user/insertUserLocation", "userID", id, "latitude", lat, "longitude", lon, "deviceToken", "t" + id);
		}
		if (viewed) {
			view.add(e);
		}
		// Sends the full view set, with an empty view-me set.
		server.call("subscriber/updatePermissions", "userID", me, "viewMeSubscriberID", "",
				"viewSubscriberID", join(view));
		// A null inGroup sends no group id.
		server.call("subscriber/assignSubscriberToGroup", "userID", me, "subscriberID", e, "groupIDs", group.get(inGroup));
		// Taken after the last seeding call, so later counts start from here.
		geocodes = server.requestCount("maps/api/geocode/json");
		return id;
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			// A pipe goes between items and none before the first; an empty list gives "".
			b.append(b.length() == 0 ? "" : "|").append(s);
		}
		return b.toString();
	}

	static GoogleMap map(LocationSharing a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.location_sharing_map)).getMap();
	}

	static Bitmap icon(GoogleMap gm, int i) {
		return gm.getMarkers().get(i).getIcon().getBitmap();
	}

	static List<String> titles(GoogleMap gm) {
		List<String> t = new ArrayList<String>();
		for (Marker m : gm.getMarkers()) {
			t.add(m.getTitle());
		}
		return t;
	}

	/** The location broadcast GPSservice sends on a fix. */
	static void locationUpdate(Activity a) {
		a.sendBroadcast(new Intent("com.belrirex.alertinfo.locationdata").putExtra("Latitude", 40.7)
				.putExtra("Longitude", -74.0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void layout(View v) {
		View root = v.getRootView();
		// A fixed 480 × 800 window, so rows lay out the same in every test.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static Intent next(Activity a, int button) {
		a.findViewById(button).performClick();
		// The activity the click started, or null if it started none.
		return shadowOf(a).getNextStartedActivity();
	}
}
