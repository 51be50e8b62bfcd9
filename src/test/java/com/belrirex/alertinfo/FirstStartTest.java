package com.belrirex.alertinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrirex.standin.StandInServer;
import com.belrirex.tutorial.TermAndServices;
import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

/** First start: launch, terms, registering a number, PIN and account, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	StandInServer server;
	Application app;
	ActivityController<SplashScreen> splash;

	@Before
	public void setUp() {
		// These fields are static, so each test resets them instead of seeing what an earlier one
		// left: a device token, a fix in London and no user.
		server = Harness.server();
		app = RuntimeEnvironment.getApplication();
		GcmUtilities.deviceToken = "token-first-start";
		GpsUtilities.Latitude = "51.5";
		GpsUtilities.Longitude = "-0.1";
		UserInfo.isNewUser = false;
		UserInfo.email_address = null;
	}

	/** A fresh mobile number (digits incl. ISD 44) for each call, as the server lives for the whole JVM. */
	static String mobile() {
		// Keeps at most nine digits of microseconds. For example, nanoTime 123456789012345 gives
		// 456789012 and the number "447456789012".
		return "447" + (System.nanoTime() / 1000 % 1000000000L);
	}

	SharedPreferences userInfo() {
		return app.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
	}

	/** The device the launcher gives: network and location on or off, a fix in London. */
	SplashScreen launch(boolean network, boolean location) throws Exception {
		// No active network info means no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network
				? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED) : null);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.1);
		// Gives the location manager a fix to report.
		shadowOf(lm).simulateLocation(fix);
		splash = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen a = splash.get();
		// the splash delay is a real sleep on its own thread: end it early, as its finally still routes
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Splash threads are the ones whose class is nested in SplashScreen; joining waits
			// until the interrupted sleep has routed.
			if (t.getClass().getEnclosingClass() == SplashScreen.class) {
				t.interrupt();
				t.join();
			}
		}
		// Runs the tasks the routing started before the caller inspects the result.
		Harness.settleTasks();
		return a;
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started, so callers can assert that no screen opened.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void launchRegistersGcmStartsServicesAndOpensTerms() throws Exception {
		SplashScreen a = launch(true, true);
		String token = SharedPreferenceInfo.getGCMreceiverToken(app);
		assertFalse(token.isEmpty());
		assertEquals(token, GcmUtilities.deviceToken);
		// Started services come off a queue in start order: FusedService first, then GPSservice.
		assertEquals(FusedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GPSservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(TermAndServices.class.getName(), next(a));
	}

	/** The splash has routed a stored user on to Home and gone: location switched off still reaches the server. */
	@Test
	public void locationSwitchedOffAfterSplashIsReported() throws Exception {
		String id = signUp(mobile(), "Cal");
		SharedPreferenceInfo.saveUserID(id, app);
		userInfo().edit().putString("email_address", "cal@example.com").putString("first_name", "Cal").putString("last_name", "Lee").commit();
		assertEquals(AlertHomeActivity.class.getName(), next(launch(true, true)));
		// Home has opened and the splash is destroyed, so the report of the disabled provider does
		// not come from the splash.
		splash.pause().stop().destroy();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Harness.settleTasks();
		assertEquals("1", server.userField(id, "locationOff"));
	}

	@Test
	public void launchRoutesByDeviceAndStoredUser() throws Exception {
		// No network gives an error dialog, and no service is started.
		SplashScreen a = launch(false, true);
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(app).getNextStartedService());

		// Location off gives a dialog offering to turn it on, and no screen is started.
		a = launch(true, false);
		assertEquals("Turn on", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertNull(next(a));

		// A stored ID and email but no names sends the user to the tutorial as a new user. With
		// names stored, the next launch goes Home.
		SharedPreferenceInfo.saveUserID("501", app);
		userInfo().edit().putString("email_address", "ann@example.com").commit();
		assertEquals(MainSlider.class.getName(), next(launch(true, true)));
		assertTrue(UserInfo.isNewUser);

		userInfo().edit().putString("first_name", "Ann").putString("last_name", "Lee").commit();
		assertEquals(AlertHomeActivity.class.getName(), next(launch(true, true)));
		assertEquals("501", UserInfo.User_ID);
	}

	@Test
	public void termsFindCountryAndIsdRegisterDeviceAndOpenRegistration() {
		int registered = server.requestCount("user/registerDevice");
		TermAndServices t = Robolectric.buildActivity(TermAndServices.class).setup().get();
		Harness.settleTasks();
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(RegistrationScreen.class.getName(), i.getComponent().getClassName());
		// 44 and the United Kingdom follow from the London fix set in setUp.
		assertEquals("44", i.getStringExtra("COUNTRY_ISD_CODE"));
		assertEquals("United Kingdom", userInfo().getString("user_living_country", null));
		assertEquals("GB", userInfo().getString("user_living_country_code", null));
		assertEquals(registered + 1, server.requestCount("user/registerDevice"));
	}

	/** Rotated while loading: only the new screen goes on to register the device. */
	@Test
	public void termsRecreatedWhileLoadingRegisterOnce() {
		int registered = server.requestCount("user/registerDevice");
		// recreate() replaces the screen before its tasks run, and only one registerDevice request
		// follows in total.
		Robolectric.buildActivity(TermAndServices.class).setup().recreate();
		Harness.settleTasks();
		assertEquals(registered + 1, server.requestCount("user/registerDevice"));
	}

	@Test
	public void termsWithoutFixOrPlace() {
		// no fix: nothing is asked
		GpsUtilities.Latitude = "";
		int reverse = server.requestCount("reverse");
		Robolectric.buildActivity(TermAndServices.class).setup();
		Harness.settleTasks();
		assertEquals("Sorry! we cannot get your location access. Try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(reverse, server.requestCount("reverse"));
		// a fix the geocoder knows no country for (mid-Atlantic): the device locale's country
		GpsUtilities.Latitude = "30.0";
		GpsUtilities.Longitude = "-40.0";
		TermAndServices t = Robolectric.buildActivity(TermAndServices.class).setup().get();
		Harness.settleTasks();
		// The geocoder finds no country, so the ISD code comes from the device locale, which
		// Robolectric sets to the United States by default.
		assertEquals("1", shadowOf(t).getNextStartedActivity().getStringExtra("COUNTRY_ISD_CODE"));
		assertEquals("United States", userInfo().getString("user_living_country", null));
	}

	/** RegistrationScreen with dial code 44: types the number and presses continue. */
	RegistrationScreen register(String number) {
		return register("44", number);
	}

	RegistrationScreen register(String isd, String number) {
		RegistrationScreen r = Robolectric.buildActivity(RegistrationScreen.class,
				new Intent(app, RegistrationScreen.class).putExtra("COUNTRY_ISD_CODE", isd)).setup().get();
		((EditText) r.findViewById(R.id.registeractivity_phonenumber)).setText(number);
		r.findViewById(R.id.registeractivity_continue_button).performClick();
		return r;
	}

	/** Presses OK on the confirm dialog and waits for the server's answer. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settleTasks();
	}

	@Test
	public void registerNumberAsksPinAndOpensPinScreen() {
		String m = mobile();
		// The number is typed without its leading 44. The dialog shows the full number again,
		// using the dial code from the intent.
		RegistrationScreen r = register(m.substring(2));
		assertEquals(m, ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.custom_registration_dialog_number_txt)).getText().toString());
		confirm();
		assertEquals(PinValidateScreen.class.getName(), next(r));
		assertEquals(m, UserInfo.mobile_number);
		assertTrue(UserInfo.isNewUser);
		// The server holds a four-digit PIN for the number until it is entered.
		assertEquals(4, server.pendingPin(m).length());
		// No user ID is stored until the PIN is accepted.
		assertEquals("Unknown", SharedPreferenceInfo.getUserID(app));
	}

	@Test
	public void numberCheckAndKnownNumber() {
		register("  ");
		assertEquals("Enter valid phone number", ShadowToast.getTextOfLatestToast());
		// Letters O in place of zeros make the number invalid.
		register("77OO9OO");
		assertEquals("Invalid number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// a dial code shown with its plus sign is no special character of the typed number
		register("+44", "7700900123");
		assertEquals("+447700900123", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.custom_registration_dialog_number_txt)).getText().toString());
		// A latitude of "0.0" is refused as a failed fix.
		GpsUtilities.Latitude = "0.0";
		register("7700900123");
		assertEquals("Location provider failed to get your location.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An empty device token stops registration with a toast.
		GcmUtilities.deviceToken = "";
		register("7700900123");
		assertEquals("Sorry! cannot identify your device. Please check your location service", ShadowToast.getTextOfLatestToast());

		// Restores a valid token and fix for the known-number case.
		GcmUtilities.deviceToken = "token-first-start";
		GpsUtilities.Latitude = "51.5";
		String m = mobile(), id = signUp(m, "Ann");
		RegistrationScreen r = register(m.substring(2));
		confirm();
		assertEquals(PinValidateScreen.class.getName(), next(r));
		assertFalse(UserInfo.isNewUser);
		assertEquals(id, SharedPreferenceInfo.getUserID(app));
		assertEquals(id, UserInfo.User_ID);
	}

	/** A user already on the server, made as the app makes one. */
	String signUp(String m, String first) {
		server.call("user/userAlreadyExist", "mobile_number", m);
		String body = server.call("user/userSignUp", "mobile_number", m, "first_name", first, "last_name", "Lee");
		// Pulls the digits of "userID" out of the raw JSON. If the pattern does not match,
		// replaceAll returns the whole body unchanged.
		return body.replaceAll(".*\"userID\"\\s*:\\s*\"(\\d+)\".*", "$1");
	}

	/** PinValidateScreen after RegistrationScreen asked the server for a PIN; the device has two Google accounts. */
	PinValidateScreen pinScreen(String m) {
		server.call("user/userAlreadyExist", "mobile_number", m);
		UserInfo.mobile_number = m;
		// Two Google accounts, so the app has to ask which one to use.
		shadowOf(AccountManager.get(app)).addAccount(new Account("work@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		return Robolectric.buildActivity(PinValidateScreen.class).setup().get();
	}

	/** Types the PIN, presses continue and answers the account picker as Android would: the user picks ann. */
	static void enterPin(PinValidateScreen p, String pin) {
		((EditText) p.findViewById(R.id.pinactivity_pin_textbox)).setText(pin);
		p.findViewById(R.id.pinactivity_continue_button_pin).performClick();
		// The account picker is started for a result; the reply hands back ann's account as the
		// pick.
		Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		Harness.settleTasks();
	}

	@Test
	public void pinSignsUpNewUserAndOpensTutorial() {
		String m = mobile();
		UserInfo.isNewUser = true;
		PinValidateScreen p = pinScreen(m);
		p.findViewById(R.id.pinactivity_continue_button_pin).performClick();
		assertEquals("Please enter your pin number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivityForResult());

		String pin = server.pendingPin(m);
		// Any PIN other than the pending one: "1111" when the pending PIN happens to be "0000".
		enterPin(p, pin.equals("0000") ? "1111" : "0000");
		assertEquals("Please check your pin!", ShadowToast.getTextOfLatestToast());
		// An empty ID means the wrong PIN created no user.
		assertEquals("", server.userIdByMobile(m));

		enterPin(p, pin);
		String id = server.userIdByMobile(m);
		assertFalse(id.isEmpty());
		assertEquals(id, SharedPreferenceInfo.getUserID(app));
		assertEquals("ann@example.com", server.userField(id, "email_address"));
		assertEquals("ann@example.com", userInfo().getString("email_address", null));
		assertEquals("1", userInfo().getString("city_mile", null));
		assertEquals(MainSlider.class.getName(), next(p));
	}

	@Test
	public void pinRestoresKnownUserAndOpensHome() {
		String m = mobile(), id = signUp(m, "Bea");
		// A known user's ID is already set, as the registration step leaves it.
		UserInfo.User_ID = id;
		PinValidateScreen p = pinScreen(m);
		enterPin(p, server.pendingPin(m));
		assertEquals("Bea", userInfo().getString("first_name", null));
		assertEquals("ann@example.com", server.userField(id, "email_address"));
		assertEquals("token-first-start", server.userField(id, "deviceToken"));
		assertEquals(AlertHomeActivity.class.getName(), next(p));
	}
}
