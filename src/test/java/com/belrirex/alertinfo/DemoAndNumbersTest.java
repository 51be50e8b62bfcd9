package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.tutorialnew.MainSlider;

/** Practice call, emergency numbers, resources and the countdown screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoAndNumbersTest {

	/** The next screen the activity started: checks its class and builds it with that intent. */
	static Activity next(Activity a, Class<? extends Activity> screen) {
		// Takes the oldest started intent off the activity's queue, so each call uses up one
		// start. If nothing was started, this throws a NullPointerException instead of failing an
		// assertion.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/**
	 * Only the key-down half of a press is sent, so this reaches only screens that act on the down
	 * event.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void practiceCallLandsOnResultWithoutCallOrRequest() {
		CallTest.user("40.7", "-74.0");
		StandInServer s = Harness.server();
		// The server keeps its counts across tests, so only the change from these starting values
		// is checked.
		int alerts = s.requestCount("alert/generateAlert"), checkins = s.requestCount("user/insertUserLocation");
		DemoCallingLandScreen land = null;
		for (int slider : new int[] { R.id.mainactivity_medical_emergency_button, R.id.mainactivity_safety_emergency_button }) {
			DemoCallActivity d = Robolectric.buildActivity(DemoCallActivity.class).setup().get();
			CallTest.slide(d, slider, CallTest.width(d));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The countdown started by the slide ends between 3.5 and 4.5 seconds, as the
			// countdown screen test below shows, so 4500 ms is just enough.
			ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
			assertTrue(d.isFinishing());
			land = (DemoCallingLandScreen) next(d, DemoCallingLandScreen.class);
			// Exactly one screen is started per practice call.
			assertNull(shadowOf(d).getNextStartedActivity());
		}
		// Lets any background request finish first, so a late alert or check-in would still be
		// counted.
		Harness.settle();
		assertEquals(alerts, s.requestCount("alert/generateAlert"));
		assertEquals(checkins, s.requestCount("user/insertUserLocation"));
		// This is the result screen from the last slider in the loop.
		land.findViewById(R.id.demo_calling_land_home_btn).performClick();
		next(land, AlertHomeActivity.class);
		land.findViewById(R.id.demo_calling_land_make_another_cal).performClick();
		next(land, DemoCallActivity.class);
	}

	@Test
	public void emergencyNumbersShowStoredCountryAndNumbers() {
		CallTest.user("12.97", "77.59");
		// commit() rather than apply(), so the values are written before the screen reads them.
		CallTest.prefs().edit().putString("user_living_country", "India").putString("current_emergency_number", "100")
				.putString("current_medical_number", "108").commit();
		EmergencyCallSettingsScreen set = Robolectric.buildActivity(EmergencyCallSettingsScreen.class).setup().get();
		// This text view holds the stored country name.
		assertEquals("India", ((TextView) set.findViewById(R.id.emergency_screen_number_txt)).getText().toString());
		set.findViewById(R.id.emergency_screen_country_picker).performClick();
		Activity shown = next(set, EmergencyCallNumberDisplay.class);
		assertEquals("108", ((TextView) shown.findViewById(R.id.emergency_number_display_medical_number)).getText().toString());
		assertEquals("100", ((TextView) shown.findViewById(R.id.emergency_number_display_safety_number)).getText().toString());
		back(shown);
		// Back on the number display starts the settings screen anew instead of only finishing.
		set = (EmergencyCallSettingsScreen) next(shown, EmergencyCallSettingsScreen.class);
		set.findViewById(R.id.emergency_screen_home_button).performClick();
		assertEquals(AlertHomeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		back(set);
		assertEquals(AlertHomeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resourcesLeadToTutorialPracticeLinkAndHome() throws Exception {
		CallTest.user("40.7", "-74.0");
		ResourcesScreen r = Robolectric.buildActivity(ResourcesScreen.class).setup().get();
		r.findViewById(R.id.resource_tutorial).performClick();
		// The click starts the next screen from its own thread; joining that thread makes the
		// start visible here.
		r.nextThread.join();
		Intent tutorial = shadowOf(r).getNextStartedActivity();
		assertEquals(MainSlider.class.getName(), tutorial.getComponent().getClassName());
		assertEquals("AlertHomeActivity", tutorial.getStringExtra("from"));
		r.findViewById(R.id.resource_emergency_demo).performClick();
		r.nextThread.join();
		assertEquals(DemoCallActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		r.findViewById(R.id.resource_safety_reso).performClick();
		Intent link = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://safety-app.example/resources/", link.getAction() + " " + link.getDataString());
		r.findViewById(R.id.resource_home).performClick();
		assertEquals(AlertHomeActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	/** A countdown stops with its screen (closed, e.g. rotated, before the end): nothing is started later. */
	@Test
	public void countdownsStopWithTheirScreens() {
		CallTest.user("40.7", "-74.0");
		ActivityController<DemoCallActivity> d = Robolectric.buildActivity(DemoCallActivity.class).setup();
		CallTest.slide(d.get(), R.id.mainactivity_medical_emergency_button, CallTest.width(d.get()));
		ActivityController<CoundownView> c = Robolectric.buildActivity(CoundownView.class).setup();
		d.pause().stop().destroy();
		c.pause().stop().destroy();
		// 5000 ms passes the 4500 ms at which a countdown that was not stopped would have started
		// its screen.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(c.get()).getNextStartedActivity()); // one queue of started screens for both
	}

	@Test
	public void countdownScreenEndsInACall() {
		CoundownView c = Robolectric.buildActivity(CoundownView.class).setup().get();
		TextView shown = (TextView) c.findViewById(R.id.count_down_timer_txt);
		// The start value is read from the screen, so the test does not depend on it.
		int first = Integer.parseInt(shown.getText().toString());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(first - 1, Integer.parseInt(shown.getText().toString()));
		// At 3.5 s in nothing is started yet; by 4.5 s the call is.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(c).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:5550100199", call.getAction() + " " + call.getDataString());
		assertTrue(c.isFinishing());
	}
}
