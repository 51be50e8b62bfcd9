package com.belrirex.alertinfo;

import static com.belrirex.alertinfo.FriendsTest.answer;
import static com.belrirex.alertinfo.FriendsTest.login;
import static com.belrirex.alertinfo.FriendsTest.next;
import static com.belrirex.alertinfo.FriendsTest.num;
import static com.belrirex.alertinfo.FriendsTest.open;
import static com.belrirex.alertinfo.FriendsTest.row;
import static com.belrirex.alertinfo.FriendsTest.settle;
import static com.belrirex.alertinfo.FriendsTest.subscribers;
import static com.belrirex.alertinfo.FriendsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belrirex.tutorial.CountryScreenTutorial;
import com.belrirex.utilities.ServerAPI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Adding emergency contacts from the phone's contacts, and the server contact book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The phone's contacts: rows of {id, display name, given name, family name, number, email}. */
	public static class Phonebook extends ContentProvider {
		static String[][] people = {};
		static CountDownLatch slow; // holds the read of the contacts while set
		static String broken; // the contact whose numbers can't be read

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the read of the whole contact list (one path segment) waits on the latch;
			// per-contact reads go straight through.
			if (uri.getPathSegments().size() == 1 && slow != null) {
				try {
					// The 5 s bound keeps a latch that is never released from hanging the test.
					slow.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// For per-contact reads args[0] is the contact id, so a matching broken id makes that
			// one read throw partway through a load.
			if (args != null && args[0].equals(broken)) {
				throw new IllegalStateException("contacts provider failed");
			}
			// Columns follow the ContactsContract data layout: data1 holds the number or email,
			// data2 its type or the given name, data3 the family name.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "data1", "data2", "data3" });
			List<String> path = uri.getPathSegments(); // contacts | contacts/<id>/data | data/phones|emails|postals
			for (String[] p : people) {
				// A three-segment path asks for one contact's data and gets a name row for that
				// contact only; otherwise the last segment names the kind.
				String kind = path.size() == 3 ? (path.get(1).equals(p[0]) ? "name" : "") : path.get(path.size() - 1);
				if (path.size() == 2 && !p[0].equals(args[0])) {
					continue;
				}
				if (kind.equals("contacts")) {
					c.addRow(new Object[] { p[0], p[1], "1", null, null, null });
				} else if (kind.equals("name")) {
					c.addRow(new Object[] { p[0], p[1], "1", null, p[2], p[3] });
				} else if (kind.equals("phones")) {
					// Type 2 is the mobile phone type.
					c.addRow(new Object[] { p[0], p[1], "1", p[4], "2", null });
				} else if (kind.equals("emails") && !p[5].isEmpty()) {
					c.addRow(new Object[] { p[0], p[1], "1", p[5], "1", null });
				}
			}
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void phone() {
		// The static fields outlive a test, so the failing contact is cleared before each one.
		Phonebook.broken = "";
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		// A US SIM; the selected-contacts screen is expected to show United States (+1).
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimCountryIso("us");
	}

	@Test
	public void addContactsFromThePhone() throws Exception {
		String mm = num(), mb = num(), carl = num().substring(1), me = login(mm);
		String b = FriendsTest.user(mb, "Bob", "Brown");
		Phonebook.people = new String[][] { { "1", "Bob Brown", "Bob", "Brown", mb.substring(1), "" },
				{ "2", "alice Ames", "alice", "Ames", "5550100", "al@mail.test" }, { "3", "Carl Cole", "Carl", "Cole", carl, "" } };
		ContactListLocal local = open(ContactListLocal.class, null);
		StickyListHeadersListView sticky = local.findViewById(R.id.list);
		// Sections follow first letters regardless of case, so lower-case "alice" groups under A
		// and sorts first.
		assertArrayEquals(new Object[] { 'A', 'B', 'C' }, ((SectionIndexer) sticky.getAdapter()).getSections());
		assertEquals("alice Ames", text(row(sticky.getWrappedList(), 0), R.id.text));
		local.findViewById(R.id.nxtBtn).performClick();
		// Next with nothing ticked is refused.
		assertEquals("Please select your emergency contacts.", answer());

		EditText search = local.findViewById(R.id.editText1);
		search.setText("car");
		ListView found = local.findViewById(R.id.search_list_view);
		settle();
		assertEquals(1, found.getCount());
		// A tick made in the search results carries over to the full list, as the check on Carl
		// below shows.
		tick(row(found, 0));
		search.setText("");
		settle();
		tick(row(sticky.getWrappedList(), 1)); // Bob
		assertTrue(((CheckBox) row(sticky.getWrappedList(), 2).findViewById(R.id.checkBox1)).isChecked()); // Carl
		local.findViewById(R.id.nxtBtn).performClick();

		ContactListSelectedContact sel = open(ContactListSelectedContact.class, next(local, ContactListSelectedContact.class));
		assertEquals("United States (+1)", text(sel.findViewById(android.R.id.content), R.id.selected_contact_country_name));
		assertEquals("Carl Cole", text(row(picked(sel), 0), R.id.selected_contact_name));
		// The country button shows the tutorial only the first time; the later press opens the
		// country list directly.
		sel.findViewById(R.id.selected_contact_country_name_btn).performClick(); // first time: the tutorial
		CountryScreenTutorial tut = open(CountryScreenTutorial.class, next(sel, CountryScreenTutorial.class));
		tut.findViewById(R.id.tuto_inflater_country_got_it).performClick();
		sel = pick(open(ContactListForCountryList.class, next(tut, ContactListForCountryList.class)), "Canada");
		assertEquals("Canada (+1)", text(sel.findViewById(android.R.id.content), R.id.selected_contact_country_name));
		picked(sel).performItemClick(row(picked(sel), 0), 0, 0);
		sel = pick(open(ContactListForCountryList.class, next(sel, ContactListForCountryList.class)), "United Kingdom");
		assertEquals("United Kingdom", text(row(picked(sel), 0), R.id.selected_contact_country_name));
		assertEquals("Canada", text(row(picked(sel), 1), R.id.selected_contact_country_name));

		sel.findViewById(R.id.contacts_complete_btn).performClick();
		settle();
		assertEquals("Subscriber added successfully!", ShadowToast.getTextOfLatestToast());
		ListView list = open(FriendsandFamily.class, next(sel, FriendsandFamily.class))
				.findViewById(R.id.friends_and_family_list_of_member);
		assertEquals(2, list.getCount());
		assertEquals("Carl Cole", text(row(list, 0), FriendsTest.NAME));
		// Carl's number gets the dial prefix of the country chosen for his row, 44.
		assertEquals("44" + carl, subscribers(me).getJSONObject(0).getString("mobile_number"));
		// Bob is an app user, so adding him leaves one request in his list.
		assertTrue(Harness.server().call("subscriber/subscriberRequestList", "userID", b, "count", "1").contains("\"count\":\"1\""));
	}

	@Test
	public void serverContactBook() throws Exception {
		String me = login(num()), ten = "3" + num().substring(4); // 13xxxxxxxNN: no app user has it
		Phonebook.people = new String[17][];
		for (int i = 0; i < 17; i++) {
			// Numbers run from ten + 10 to ten + 26, all distinct; KimQ (i = 16) gets the one
			// ending in 26.
			Phonebook.people[i] = new String[] { "" + (i + 1), "Kim" + (char) ('A' + i), "Kim" + (char) ('A' + i), "Lee",
					"+1 " + ten + (10 + i), "" };
		}
		// Reset because the static flag outlives a test.
		ContactList.first_time = 0;
		AddNewMember add = open(AddNewMember.class, null);
		add.findViewById(R.id.add_new_member_from_my_contact).performClick();
		ContactList c = open(ContactList.class, next(add, ContactList.class));
		PullToRefreshListView pull = c.findViewById(R.id.contact_list_display_list);
		ListView lv = pull.getRefreshableView();
		// 15 rows per page: the 17 contacts need a second page.
		assertEquals(15, rows(lv));
		// a pull-up that fails offline ends, and the next one asks for the same page
		ServerAPI.URL = CLOSED;
		pullUp(pull);
		offline();
		assertEquals("Error while retriving. Please check your internet connection", ShadowToast.getTextOfLatestToast());
		pullUp(pull);
		settle();
		assertEquals(17, rows(lv));
		// Update reloads from the first page
		c.findViewById(R.id.contact_list_update).performClick();
		Harness.settleTasks();
		assertEquals(15, rows(lv));

		((EditText) c.findViewById(R.id.contact_list_search_box)).setText("kimq");
		c.findViewById(R.id.contact_list_search_btn).performClick();
		settle();
		assertEquals(1, rows(lv));
		// Data rows start after the list's header views.
		View kim = row(lv, lv.getHeaderViewsCount());
		assertEquals("KimQ Lee", text(kim, R.id.contact_list_adapter_name));
		kim.findViewById(R.id.contact_list_adapter_row).performClick();
		settle();
		// Clicking the row marks the contact checked on the server.
		assertTrue(Harness.server().call("contact/searchContacts", "userID", me, "searchCriteriaText", "KimQ")
				.contains("\"checked_status\":\"checked\""));
		assertEquals(15, rows(lv));
		pullUp(pull); // the reloaded whole list pages again
		settle();
		assertEquals(17, rows(lv));
		c.findViewById(R.id.contact_list_use_items).performClick();
		settle();
		assertEquals("Subscriber added successfully!", ShadowToast.getTextOfLatestToast());
		next(c, FriendsandFamily.class);
		JSONArray list = subscribers(me);
		assertEquals(1, list.length());
		// Only KimQ was checked, so one subscriber with 1 + ten + 26: the +1 kept without "+".
		assertEquals("1" + ten + "26", list.getJSONObject(0).getString("mobile_number"));
	}

	/** The first import fails offline: Search and Update, with no list loaded yet, still run. */
	@Test
	public void searchAndUpdateAfterAFailedImport() throws Exception {
		login(num());
		Phonebook.people = new String[][] { { "1", "Ann Ames", "Ann", "Ames", num().substring(1), "" } };
		ContactList.first_time = 0;
		ServerAPI.URL = CLOSED;
		ContactList c = Robolectric.buildActivity(ContactList.class).setup().get();
		offline();
		assertEquals("Error while importing. Please check your internet connection", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.contact_list_search_box)).setText("ann");
		// Set again because offline() pointed the URL back at the server.
		ServerAPI.URL = CLOSED;
		c.findViewById(R.id.contact_list_search_btn).performClick();
		offline();
		c.findViewById(R.id.contact_list_update).performClick();
		Harness.settleTasks();
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.contact_list_display_list)).getRefreshableView();
		assertEquals(1, rows(lv));
		assertEquals("Ann Ames", text(row(lv, lv.getHeaderViewsCount()), R.id.contact_list_adapter_name));
	}

	/** Reload: while the phone's contacts are read again, the grouped list keeps its entries and can be scrolled. */
	@Test
	public void reloadWhileScrolling() throws Exception {
		login(num());
		Phonebook.people = new String[30][];
		for (int i = 0; i < 30; i++) {
			Phonebook.people[i] = new String[] { "" + (i + 1), "Ann" + (char) ('A' + i), "Ann", "Lee", num().substring(1), "" };
		}
		ContactListLocal local = open(ContactListLocal.class, null);
		StickyListHeadersListView sticky = local.findViewById(R.id.list);
		Phonebook.slow = new CountDownLatch(1);
		try {
			local.findViewById(R.id.contact_main_refresh_btn).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spin ends; the read waits
			sticky.getWrappedList().scrollListBy(400);
		} finally {
			// Released in finally so a failed step cannot leave later reads waiting up to 5 s
			// each.
			Phonebook.slow.countDown();
			Phonebook.slow = null;
		}
		settle();
		assertEquals("Contacts updated!", ShadowToast.getTextOfLatestToast());
		// All 30 entries remain after the reload ends.
		assertEquals(30, sticky.getAdapter().getCount());
	}

	/** A read of the phone's contacts that fails partway is not kept: the next open reads the phone again. */
	@Test
	public void failedReadIsNotKept() throws Exception {
		login(num());
		Phonebook.people = new String[][] { { "1", "Ann", "Ann", "Ames", num().substring(1), "" },
				{ "2", "Bob", "Bob", "Bay", num().substring(1), "" }, { "3", "Cal", "Cal", "Cox", num().substring(1), "" } };
		// Reading contact 2, the middle one of three, throws.
		Phonebook.broken = "2";
		open(ContactListLocal.class, null);
		assertEquals("Error while reading contacts. Please try again.", ShadowToast.getTextOfLatestToast());
		Phonebook.broken = "";
		ContactListLocal local = open(ContactListLocal.class, null);
		assertEquals(3, ((StickyListHeadersListView) local.findViewById(R.id.list)).getAdapter().getCount());
	}

	/**
	 * Numbers: the phone list drops spaces and ()-_.^:, and keeps a number once; the chosen ones drop "+" and one
	 * leading 0, and get the country's dial prefix when their length is the country's digit count.
	 */
	@Test
	public void numberCleaningAndDialPrefix() throws Exception {
		String me = login(num()), a = num().substring(1), d = num().substring(1);
		String dotted = a.substring(0, 3) + "." + a.substring(3, 6) + "." + a.substring(6);
		// Ann and Ann Two have the same digits once cleaned, so the five contacts give four rows;
		// "12 345" becomes 12345 and, being short, gets no prefix.
		Phonebook.people = new String[][] {
				{ "1", "Ann", "Ann", "Ames", "(" + a.substring(0, 3) + ") " + a.substring(3, 6) + "-" + a.substring(6), "" },
				{ "2", "Ann Two", "Ann", "Two", dotted, "" }, { "3", "Bea", "Bea", "Bay", "+44 " + a, "" },
				{ "4", "Cal", "Cal", "Cox", "0" + d.substring(0, 4) + " " + d.substring(4), "" },
				{ "5", "Dot", "Dot", "Dee", "12 345", "" } };
		ContactListLocal local = open(ContactListLocal.class, null);
		assertEquals(4, ((StickyListHeadersListView) local.findViewById(R.id.list)).getAdapter().getCount());
		// Selects every phone entry directly instead of ticking rows.
		ContactListLocal.selectedContactList.addAll(ContactListLocal.contactNameList);
		Activity sel = open(ContactListSelectedContact.class, new Intent(RuntimeEnvironment.getApplication(),
				ContactListSelectedContact.class).putExtra("FROM", "NEW"));
		// Shown numbers carry no added prefix; only the sent ones get "1", and Cal's leading 0 is
		// dropped in both.
		String[] shown = { a, "44" + a, d, "12345" }, sent = { "1" + a, "44" + a, "1" + d, "12345" };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], text(row(picked(sel), i), R.id.selected_contact_number));
		}
		sel.findViewById(R.id.contacts_complete_btn).performClick();
		settle();
		JSONArray list = subscribers(me);
		for (int i = 0; i < 4; i++) {
			assertEquals(sent[i], list.getJSONObject(i).getString("mobile_number"));
		}
	}

	static ListView picked(Activity sel) {
		return sel.findViewById(R.id.selected_contact_name_list);
	}

	/** Picks a country on the country list; returns the selected-contacts screen it goes back to. */
	static ContactListSelectedContact pick(ContactListForCountryList countries, String name) {
		ListView l = countries.findViewById(R.id.country_list_listview);
		for (int i = 0; i < l.getCount(); i++) {
			if (l.getItemAtPosition(i).toString().startsWith(name + " (")) {
				// The row view is built from the adapter because the item may be off screen.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
			}
		}
		return open(ContactListSelectedContact.class, next(countries, ContactListSelectedContact.class));
	}

	/** Drags the list up from its end. */
	static void pullUp(PullToRefreshListView pull) {
		ListView lv = pull.getRefreshableView();
		// Moves the list to its end so a drag can pull up.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom and rises 40 px every 16 ms, 400 px over ten
		// steps.
		float y = pull.getHeight() - 10;
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, 100, y - i * 40, 0));
		}
	}

	/**
	 * Loopback port 1, where requests are expected to fail to connect.
	 */
	static final String CLOSED = "http://127.0.0.1:1/v1/";

	/** Waits for the work started with ServerAPI.URL at CLOSED (as settle() would not), then points it back at the server. */
	static void offline() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Ten idle checks in a row end the wait; at most 300 rounds of 50 ms looper time and 10 ms
		// sleep bound it.
		for (int quiet = 0, n = 0; quiet < 10 && n < 300; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			// Idle means every task handed to the AsyncTask pool has completed and the main looper
			// is empty.
			boolean idle = pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
		Harness.server();
	}

	static void tick(View row) {
		row.findViewById(R.id.checkBox1).performClick();
	}

	static int rows(ListView l) {
		// Counts data rows only, leaving out header and footer views.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}
}
