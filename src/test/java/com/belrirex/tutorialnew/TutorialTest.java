package com.belrirex.tutorialnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrirex.alertinfo.AlertHomeActivity;
import com.belrirex.alertinfo.FriendsandFamily;
import com.belrirex.alertinfo.Harness;
import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.ResourcesScreen;
import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

/** The tutorial pager: its slides, Screen12's name form and the swipe up that closes it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	StandInServer server;

	@Before
	public void setUp() {
		server = Harness.server();
	}

	static MainSlider slider(String from) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainSlider.class);
		if (from != null) {
			i.putExtra("from", from);
		}
		return Robolectric.buildActivity(MainSlider.class, i).setup().get();
	}

	static ViewPager pager(MainSlider s) {
		return (ViewPager) s.findViewById(R.id.viewPager);
	}

	/** Shows slide pos, then a finger slides on the screen from y0 to y1 (pixels), if they differ. */
	static void swipe(MainSlider s, int pos, float y0, float y1) {
		// No smooth scroll; idling lets the pager settle on the slide before any touch.
		pager(s).setCurrentItem(pos, false);
		ShadowLooper.idleMainLooper();
		if (y0 != y1) {
			// A vertical drag at x 100: down, midpoint, end and up, 10 ms apart.
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y0, 0));
			s.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
			s.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y1, 0));
			s.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, y1, 0));
		}
	}

	static String next(MainSlider s) {
		Intent i = shadowOf(s).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Types into a field the way the soft keyboard does, through the field's input connection. */
	static void type(MainSlider s, int id, String text) {
		EditorInfo keyboard = new EditorInfo();
		((EditText) s.findViewById(id)).onCreateInputConnection(keyboard).commitText(text, 1);
		// The field must be offered to the keyboard as the text class.
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void newUserEntersNamesOnSlide12AndGoesToFriendsAndFamily() {
		// Seven digits of the microsecond clock follow "4479", giving a new number each run.
		String m = "4479" + System.nanoTime() / 1000 % 10000000L;
		server.call("user/userAlreadyExist", "mobile_number", m);
		// Takes the digits of "userID" from the reply, so {"userID":"123"} gives "123"; with no
		// match, the whole reply comes back unchanged.
		String id = server.call("user/userSignUp", "mobile_number", m)
				.replaceAll(".*\"userID\"\\s*:\\s*\"(\\d+)\".*", "$1");
		SharedPreferenceInfo.saveUserID(id, RuntimeEnvironment.getApplication());
		UserInfo.isNewUser = true;
		MainSlider s = slider(null);
		assertEquals(12, pager(s).getAdapter().getCount());
		// Slide 11 is the twelfth and last slide for a new user; no touch is sent.
		swipe(s, 11, 0, 0);

		// With empty names, only a dialog appears and no screen starts.
		s.findViewById(R.id.button_invite).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter your first name and last name", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(next(s));

		type(s, R.id.firstname, "Ann");
		// The trailing space is trimmed before saving.
		type(s, R.id.lastname, "Lee ");
		s.findViewById(R.id.button_invite).performClick();
		Harness.settleTasks();
		assertEquals("Ann", server.userField(id, "first_name"));
		assertEquals("Lee", server.userField(id, "last_name"));
		assertEquals("Ann", s.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("first_name", null));
		assertEquals(FriendsandFamily.class.getName(), next(s));
	}

	@Test
	public void knownUserSwipesUpToCloseTutorial() {
		UserInfo.isNewUser = false;
		MainSlider s = slider("AlertHomeActivity");
		swipe(s, 3, 460, 20);
		assertEquals(ResourcesScreen.class.getName(), next(s));
	}

	@Test
	public void slideCountAndStartBySource() {
		String[] from = { null, "Other", "AlertHomeActivity", "FriendsandFamily", "PushNotification" };
		// With no source or "Other", there are 12 slides starting at 0; the other three sources
		// give 16, starting at 0, 12 and 5.
		int[] count = { 12, 12, 16, 16, 16 }, start = { 0, 0, 0, 12, 5 };
		for (int i = 0; i < from.length; i++) {
			ViewPager p = pager(slider(from[i]));
			assertEquals(from[i], count[i], p.getAdapter().getCount());
			assertEquals(from[i], start[i], p.getCurrentItem());
		}
	}

	@Test
	public void swipeUpRules() {
		// a new user stays in the tutorial; a short swipe does nothing; slide 12 closes to home
		UserInfo.isNewUser = true;
		MainSlider s = slider(null);
		swipe(s, 0, 460, 20);
		assertNull(next(s));
		UserInfo.isNewUser = false;
		// A 20 px swipe is too short to close.
		swipe(s, 0, 460, 440);
		assertNull(next(s));
		// On slide 11, the last of 12, a long swipe up closes to home.
		swipe(s, 11, 460, 20);
		assertEquals(AlertHomeActivity.class.getName(), next(s));
	}

	/** A plain tap, with no move between touch-down and touch-up, closes no slide for a known user. */
	@Test
	public void tapLeavesTutorialOpen() {
		UserInfo.isNewUser = false;
		MainSlider s = slider("AlertHomeActivity");
		for (int i = 0; i < 16; i++) {
			// Equal y values only show the slide.
			swipe(s, i, 460, 460);
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 460, 0));
			s.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 460, 0));
			assertNull("slide " + i, next(s));
		}
	}
}
