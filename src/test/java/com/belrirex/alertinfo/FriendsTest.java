package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrirex.tutorial.ContactScreenTutorial;
import com.belrirex.utilities.SharedPreferenceInfo;

/** Friends and family: the contacts list, a contact's detail and received requests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Action of the broadcast that updates the received-request badge.
	 */
	static final String REQUESTS = "com.belrirex.alertinfo.requestcount";
	static final int NAME = R.id.friends_and_family_adapter_name, PIC = R.id.friends_and_family_adapter_profile_image;

	@Test
	public void friendsAndFamilyListsContactsBadgeAndAddNew() throws Exception {
		String mm = num(), mb = num(), mc = num(), me = login(mm);
		String b = user(mb, "Ben", "Bell"), d = user(num(), "Dee", "Dunn");
		add(me, "Benny", "B", mb);
		add(me, "Cyrus", "C", mc);
		add(b, "Mia", "Moss", mm); // Ben added me back: green
		add(d, "Mia", "Moss", mm); // Dee's request: badge 1
		FriendsandFamily f = open(FriendsandFamily.class, null);
		ListView list = f.findViewById(R.id.friends_and_family_list_of_member);
		// Rows follow the order in which contacts were added: Ben first, then Cyrus.
		View ben = list.getChildAt(0), cy = list.getChildAt(1);
		// Ben has added the user back, so his row shows his own account names, not "Benny B".
		assertEquals("Ben Bell", text(ben, NAME));
		assertEquals(R.drawable.alert_subscriber_green, res(ben, R.id.friends_and_family_adapter_indicator));
		assertEquals(R.drawable.alert_ic_no_img, res(ben, PIC));
		assertEquals("Cyrus C", text(cy, NAME));
		assertEquals(R.drawable.alert_subscriber_red, res(cy, R.id.friends_and_family_adapter_indicator));
		// A red row's picture is a re-invite button.
		assertEquals(R.drawable.alert_ic_tap_to_resend, res(cy, PIC));
		TextView badge = f.findViewById(R.id.friends_and_family_received_request_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		cy.findViewById(PIC).performClick();
		assertEquals("Confirm you want to resend an emergency contact invitation to Cyrus C?", answer());
		// Counted from the value taken in login(), since the server's counts last the whole JVM.
		assertEquals(1, Harness.server().requestCount("subscriber/reInviteSubscriber") - reinvites);
		assertNull(ShadowToast.getTextOfLatestToast());

		// A broadcast with requestReceived "true" raises the badge by one, from 1 to 2.
		f.sendBroadcast(new Intent(REQUESTS).putExtra("requestReceived", "true"));
		settle();
		assertEquals("2", badge.getText().toString());

		f.findViewById(R.id.friends_and_family_add_new_member).performClick();
		// The first add goes through the contact tutorial. Once "got it" is pressed, a new list
		// screen goes straight to the local contacts.
		ContactScreenTutorial t = open(ContactScreenTutorial.class, next(f, ContactScreenTutorial.class));
		t.findViewById(R.id.tuto_inflater_got_it).performClick();
		next(t, ContactListLocal.class);
		FriendsandFamily again = open(FriendsandFamily.class, null);
		again.findViewById(R.id.friends_and_family_add_new_member).performClick();
		next(again, ContactListLocal.class);
	}

	@Test
	public void contactDetailSwitchesAndDelete() throws Exception {
		String mb = num(), mc = num(), me = login(num());
		add(me, "Bo", "Berg", mb);
		add(me, "Cyrus", "Cole", mc);
		FriendsandFamily f = open(FriendsandFamily.class, null);
		((ListView) f.findViewById(R.id.friends_and_family_list_of_member)).getChildAt(1)
				.findViewById(R.id.friends_and_family_adapter_tab).performClick();
		FriendsandFamilyDisplay d = open(FriendsandFamilyDisplay.class, next(f, FriendsandFamilyDisplay.class));
		View v = d.findViewById(android.R.id.content);
		assertEquals("Cyrus Cole", text(v, R.id.alert_friends_and_family_subscriber_display_name));
		assertEquals(mc, text(v, R.id.alert_friends_and_family_subscriber_display_mobile_number));

		// The crowd switch only toasts here; the subscriber switch turns both alert flags off on
		// the server.
		v.findViewById(R.id.alert_friends_and_family_subscriber_crowd_switch).performClick();
		settle();
		assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.alert_friends_and_family_subscriber_subscriber_switch).performClick();
		settle();
		JSONObject row = subscribers(me).getJSONObject(1);
		assertEquals("0", row.getString("user_generated_alert"));
		assertEquals("0", row.getString("user_proximity_alert"));
		assertEquals(R.drawable.alert_provider_swtch_off, res(v, R.id.alert_friends_and_family_subscriber_subscriber_switch));

		v.findViewById(R.id.alert_friends_and_family_subscriber_display_delete_btn).performClick();
		assertEquals("Are you sure want to remove?", answer());
		assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
		ListView list = open(FriendsandFamily.class, next(d, FriendsandFamily.class))
				.findViewById(R.id.friends_and_family_list_of_member);
		// The deleted Cyrus is gone, and only Bo is left.
		assertEquals(1, list.getCount());
		assertEquals("Bo Berg", text(list.getChildAt(0), NAME));
	}

	@Test
	public void receivedRequestsScrollAddAndSwipeDelete() throws Exception {
		String mm = num(), me = login(mm);
		for (int i = 0; i < 9; i++) {
			add(user(num(), "Req" + i, "Rowe"), "Mia", "Moss", mm);
		}
		FriendsandFamilyReceivedrequest r = open(FriendsandFamilyReceivedrequest.class, null);
		ListView list = r.findViewById(R.id.listView);
		assertEquals(9, list.getCount());
		// Nine requests do not all fit on screen, so rows are reused while scrolling.
		assertTrue(list.getChildCount() < 9);
		// scrolling down and back up rebinds reused rows: each shows its own request
		int last = 0;
		// Four steps of 250 down and four back up make a net of zero, so the list ends at its top
		// again.
		for (int step : new int[] { 250, 250, 250, 250, -250, -250, -250, -250 }) {
			list.scrollListBy(step);
			for (int i = 0; i < list.getChildCount(); i++) {
				assertEquals("Req" + (list.getFirstVisiblePosition() + i) + " Rowe",
						text(list.getChildAt(i), R.id.received_request_pro_name));
			}
			last = Math.max(last, list.getLastVisiblePosition());
		}
		// Position 8 was reached, so all nine requests were shown at some point.
		assertEquals(8, last);
		assertEquals(0, list.getFirstVisiblePosition());

		list.getChildAt(0).findViewById(R.id.received_request_add_btn).performClick();
		settle();
		assertEquals("Subscriber added successfully!", ShadowToast.getTextOfLatestToast());
		// Adding a request takes it off this list and makes the contact green.
		assertEquals(8, list.getCount());
		assertEquals("green", subscribers(me).getJSONObject(0).getString("subscriber_status"));

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		// Seven touch events 16 ms apart, each moving left 40 px, make a 240 px swipe from near
		// the right edge. This scrolls the row open to show its delete view.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, x - i * 40, y, 0));
		}
		assertTrue(row.getScrollX() > 0);
		row.getChildAt(1).performClick();
		assertEquals("Are you sure want to remove?", answer());
		assertEquals("Request removed", ShadowToast.getTextOfLatestToast());
		assertEquals(7, list.getCount());
		// Req0 went with the add and Req1 with the delete, so Req2 now comes first.
		assertEquals("Req2 Rowe", text(list.getChildAt(0), R.id.received_request_pro_name));
		// The server agrees that seven requests are left.
		assertEquals("7", Harness.server().call("subscriber/subscriberRequestList", "userID", me, "count", "1")
				.replaceAll(".*\"count\":\"(\\d+)\".*", "$1"));
	}

	/** Names: "null" or empty names show "No Name"; a green row shows the account's names; only red pictures re-invite. */
	@Test
	public void rowNamesAndColours() throws Exception {
		String mm = num(), mb = num(), me = login(mm);
		// Literal "null" strings are shown the same as empty names.
		add(me, "null", "null", num());
		add(me, "", "", num());
		add(me, "Benny", "", mb);
		add(user(mb, "Ben", "Bell"), "Mia", "Moss", mm);
		ListView list = open(FriendsandFamily.class, null).findViewById(R.id.friends_and_family_list_of_member);
		// trim(), as the shown name may carry spaces around "No Name".
		assertEquals("No Name", text(list.getChildAt(0), NAME).trim());
		assertEquals("No Name", text(list.getChildAt(1), NAME).trim());
		View ben = row(list, 2);
		assertEquals("Ben Bell", text(ben, NAME));
		assertEquals(R.drawable.alert_subscriber_green, res(ben, R.id.friends_and_family_adapter_indicator));
		ben.findViewById(PIC).performClick();
		// A green row's picture opens no re-invite dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The badge: a count of "0" hides it and the requests button only toasts; a broadcast without the flag shows it unchanged. */
	@Test
	public void badgeAtZero() throws Exception {
		login(num());
		FriendsandFamily f = open(FriendsandFamily.class, null);
		TextView badge = f.findViewById(R.id.friends_and_family_received_request_badge);
		// A count of "0" hides the badge with INVISIBLE, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		f.findViewById(R.id.friends_and_family_received_requests).performClick();
		assertEquals("Right now you don't have any requests!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		// A broadcast without requestReceived shows the badge with its count unchanged.
		f.sendBroadcast(new Intent(REQUESTS).putExtra("other", "x"));
		settle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("0", badge.getText().toString());
		f.sendBroadcast(new Intent(REQUESTS).putExtra("requestReceived", "true"));
		settle();
		assertEquals("1", badge.getText().toString());
		f.findViewById(R.id.friends_and_family_received_requests).performClick();
		next(f, FriendsandFamilyReceivedrequest.class);
	}

	// ------------------------------------------------------------ helpers (ContactsTest uses them too)

	static int reinvites;

	/** A fresh 11-digit US mobile number, unique in this JVM. */
	static String num() {
		// The next number lives in a system property, so every test class in the JVM shares it.
		// The first call seeds a random multiple of ten from 2120000000 to 2127999990. For
		// example, 2120000000 gives "12120000000", and the next call gives "12120000001".
		long n = Long.getLong("friends.next", 2120000000L + new Random().nextInt(800000) * 10L);
		System.setProperty("friends.next", String.valueOf(n + 1));
		return "1" + n;
	}

	static String user(String mobile, String first, String last) throws Exception {
		Harness.server().call("user/userAlreadyExist", "mobile_number", mobile);
		return new JSONObject(Harness.server().call("user/userSignUp", "mobile_number", mobile, "first_name", first,
				"last_name", last, "email_address", first + "@mail.test")).getJSONObject("Response").getString("userID");
	}

	/** Registers the app's user as registration leaves it. */
	static String login(String mobile) throws Exception {
		String id = user(mobile, "Mia", "Moss");
		SharedPreferenceInfo.saveUserID(id, RuntimeEnvironment.getApplication());
		// Later checks compare re-invite counts against this value.
		reinvites = Harness.server().requestCount("subscriber/reInviteSubscriber");
		return id;
	}

	static void add(String owner, String first, String last, String mobile) {
		// The contact is added with no email.
		Harness.server().call("subscriber/addNewSubscribers", "userID", owner, "firstNameStr", first, "lastNameStr", last,
				"mobileStr", mobile, "emailStr", "", "numberTypeStr", "Mobile");
	}

	static JSONArray subscribers(String userID) throws Exception {
		return new JSONObject(Harness.server().call("subscriber/listSubscribers", "userID", userID))
				.getJSONObject("Response").getJSONArray("list");
	}

	static void settle() {
		Harness.settle();
		// After the background work, one second of main looper time lets posted UI updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The latest dialog's message, after tapping its positive button. */
	static String answer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the click, which dismisses the dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return message;
	}

	/** The list's row at a position, scrolled into view. */
	static View row(ListView l, int position) {
		if (position < l.getFirstVisiblePosition() || position > l.getLastVisiblePosition()) {
			// Scrolls the row into view, since only visible rows have child views.
			l.setSelection(position);
			settle();
		}
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int res(View v, int id) {
		// The resource ID the drawable was loaded from, so drawables can be compared by ID.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
