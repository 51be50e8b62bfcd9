/*
 * Launch screen that checks network access and Google Play Services, starts the location services,
 * fetches a GCM token, then waits on a background thread before picking the next screen on the UI
 * thread. If there is no network or no Play Services, onCreate shows a dialog whose OK button
 * closes the activity. registerGCM runs before the delay thread starts, because it may lower
 * SLEEP_TIME: a stored token cuts the wait from 10 to 5 seconds. From onResume the activity also
 * listens to the network provider, and when that provider is disabled it posts the user ID to the
 * server through Asynctask_Executer.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.tutorial.TermAndServices;
import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so onResume can register it for network-provider updates; only the
 * provider enabled and disabled callbacks do any work.
 */
public class SplashScreen extends Activity implements LocationListener {

	String UserID;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set only when USER_INFO contains email_address; otherwise all three stay null, and the
	 * routing in onCreate treats that as no profile and opens TermAndServices.
	 */
	String getEmail, getFirstName, getLastName;

	public static final String REG_ID = "regId";

	private static final String APP_VERSION = "appVersion";
	Context context;
	// GoogleCloudMessaging object.
	GoogleCloudMessaging gcm;

	/**
	 * Posts mData to the URL given as the first execute argument; the result is null whenever the
	 * post throws, because every exception is caught and res keeps its initial null.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {

		private HashMap<String, String> mData = null;// post data

		/**
		 * constructor
		 */
		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		private AsynctaskEnum asynctaskEnum = null;

		private String res = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				res = HttpUtilites.executehttpPost(params[0], mData);

			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		/**
		 * Post
		 */
		@Override
		protected void onPostExecute(String result) {
			// The null check is needed because dialog is a plain field that may never have been
			// created.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			switch (asynctaskEnum) {
			case UpdatingLocationServiceStatus:
				// the request failed in the background and left no response
				if (result == null) {
					break;
				}
				try {
					// A parse failure returns early, so super.onPostExecute is skipped for
					// malformed responses.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject header = jsonObj.getJSONObject("header");
						header.getString("status").equals("1");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				break;

			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	public enum AsynctaskEnum {
		UpdatingLocationServiceStatus ;

	}

	static final String TAG = "SplashScreen Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		cd = new ConnectionDetector(getApplicationContext());

		// Airplane mode only triggers a warning; the rest of the startup continues unchanged.
		if (isAirplaneModeOn(getApplicationContext()) == true) {
			Toast.makeText(getApplicationContext(),
					"You are on flight mode, please note the app's location services would be off until you get your phone back to normal mode.",
					Toast.LENGTH_LONG).show();
		}
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {

			// Only SUCCESS continues; any other status code, such as a missing or outdated Play
			// Services, ends in the device-not-supported dialog.
			final int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resp == ConnectionResult.SUCCESS) {

				UILApplication.initImageLoader(this);

				UserID = SharedPreferenceInfo.getUserID(this);

				SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
				if (sharedpreferences.contains("email_address")) {
					getEmail = sharedpreferences.getString("email_address", "");
					getFirstName = sharedpreferences.getString("first_name", "");
					getLastName = sharedpreferences.getString("last_name", "");
				}
				// FusedService is started only when the helper reports it is not running, so
				// repeated launches do not issue extra start calls.
				isMyLocationServiceRunning = Utilities.isMyLocationServiceRunning(SplashScreen.this);

				if (!isMyLocationServiceRunning) {
					final Intent serviceIntent = new Intent(SplashScreen.this, FusedService.class);
					startService(serviceIntent);
				}
				// Must run before the delay thread is built, because it can change SLEEP_TIME. On
				// a first launch, registration is asynchronous, so the returned token may be
				// empty; the background task later writes the real token into deviceToken.
				GcmUtilities.deviceToken = registerGCM();
				Log.i("test", GcmUtilities.deviceToken);
				try {
					Thread go = new Thread() {
						public void run() {

							try {
								// Sleeps 10000 or 5000 ms. An interrupt still reaches the finally
								// block, so navigation always happens.
								sleep(SLEEP_TIME);
							} catch (InterruptedException e) {

								e.printStackTrace();
							} finally {
								// Dialogs and activity starts must run on the main thread, so the
								// routing is posted back with runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {

										// Besides returning the network-provider state, this call
										// refreshes lat and lon through _getLocation.
										if (isLocationServiceEnabled()) {
											isMyServiceRunning = Utilities.isMyServiceRunning(SplashScreen.this);

											if (!isMyServiceRunning) {
												final Intent serviceIntent = new Intent(SplashScreen.this, GPSservice.class);
												startService(serviceIntent);
											}

											// Routing rules: a stored user ID other than "Unknown"
											// plus a real email and both names opens
											// AlertHomeActivity. The same user with an empty first
											// or last name goes to MainSlider as a new user.
											// Anything else, for example an email stored as the
											// string "null", opens TermAndServices.
											if (!UserID.equals("Unknown") && getEmail != null && !getEmail.equals("")
													&& !getEmail.equals("null")) {
												if (!getFirstName.equals("") && getFirstName != null && !getLastName.equals("")
														&& getLastName != null) {
													UserInfo.User_ID = UserID;
													final Intent mainIntent = new Intent(SplashScreen.this, AlertHomeActivity.class);
													startActivity(mainIntent);
													finish();
													// The custom transition is applied right after
													// finish; the TermAndServices path keeps the default
													// animation.
													overridePendingTransition(UserInfo.IN_ANIMATION, UserInfo.OUT_ANIMATION);

												} else {
													UserInfo.isNewUser = true;
													final Intent i = new Intent(SplashScreen.this, MainSlider.class);
													startActivity(i);
													finish();
													overridePendingTransition(UserInfo.IN_ANIMATION, UserInfo.OUT_ANIMATION);

												}
											} else {
												final Intent mainIntent = new Intent(SplashScreen.this, TermAndServices.class);
												startActivity(mainIntent);
												finish();
											}
										} else {
											// Reached when the network provider is off; both
											// dialog buttons finish the activity.
											showSettingsAlert("Warning!",
													"Turn on your location service. Use GPS for get accuracy & Please use GPS only in outdoor");
										}

									}

								});

							}

						}
					};

					go.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showAlertDialog(SplashScreen.this, "Device not supported", "Your device not having google play services.", false);
			}
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			showAlertDialog(SplashScreen.this, "Internet Connection Error", "Data service is off, please re-connect it.", false);
		}

	}

	/**
	 * Not cancelable, so the back key cannot dismiss it; OK is the only exit, and it closes the
	 * activity because the app cannot continue without network or Play Services.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(R.drawable.alert_info_blue_bubble);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// The window animation is set on the created dialog before show, so it applies to the
		// first appearance.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		// show alert
		alertDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private boolean isMyLocationServiceRunning = false;

	/**
	 * Only NETWORK_PROVIDER is checked, so the GPS setting does not affect the result; when the
	 * provider is enabled, the last known location is also cached.
	 */
	public boolean isLocationServiceEnabled() {
		LocationManager locationManager = null;
		boolean network_enabled = false;

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (network_enabled) {
			Log.i("--- Location Service Status ---", "Enabled");
			_getLocation();
		} else {
			Log.i("--- Location Service Status ---", "Disabled");

			return false;
		}
		return true;

	}

	private boolean isMyServiceRunning = false;


	public void showSettingsAlert(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialogBuilder.setIcon(R.drawable.alert_warning_board);
		alertDialogBuilder.setTitle(title);

		// Setting Dialog Message
		alertDialogBuilder.setMessage(msg);

		// On pressing Settings button
		alertDialogBuilder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
			// Opens the system location settings and finishes the splash screen, so the user does
			// not return to a stalled splash.
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				finish();
			}
		});

		// on pressing cancel button
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.cancel();

			}
		});

		// Showing Alert Message
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers the tracking key and sends a launch event on every resume, not just once.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(this);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Requests updates at most every 3000 ms and 10 m. Since onLocationChanged is empty, this
		// registration mainly delivers the provider enabled and disabled callbacks.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, this);
		_getLocation();

	}

	/**
	 * Uses empty Criteria with enabledOnly false, so a disabled provider may be chosen. Its last
	 * known location can then be null, which the catch turns into the sentinel pair -1, -1.
	 */
	private void _getLocation() {

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		String provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);

		try {
			// Getting latitude of the current location
			lat = location.getLatitude();

			// Getting longitude of the current location
			lon = location.getLongitude();
		} catch (NullPointerException e) {
			// Handle the NullPointerException
			lat = -1;
			lon = -1;
		}

	}

	/**
	 * Last known coordinates, written only by _getLocation; -1 in both means no fix was available.
	 */
	double lat;
	double lon;

	LocationManager locationManager;

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		// When the network provider is turned off, the stored user ID is posted to the server's
		// locationServiceEnableRequest endpoint; failures are only printed.
		try {
			HashMap<String, String> mdata = new HashMap<String, String>();
			mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Asynctask_Executer thread = new Asynctask_Executer(mdata,
					AsynctaskEnum.UpdatingLocationServiceStatus);
			// The endpoint URL is ServerAPI.URL followed by the relative path, and it reaches
			// doInBackground as params[0].
			Utilities.startMyTask(thread, "" + ServerAPI.URL + "general/locationServiceEnableRequest");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(getBaseContext(), "Location provider turned on ", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	private static boolean isAirplaneModeOn(Context context) {
		// Reads the system airplane flag with a default of 0, so a missing setting counts as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Static and shared between registerGCM and the background registration, which overwrites it
	 * once GCM answers.
	 */
	static String regId;

	/**
	 * Delay in milliseconds before routing: 10000 by default, and registerGCM lowers it to 5000
	 * when a token is already stored.
	 */
	int SLEEP_TIME = 10000;

	/**
	 * Returns the stored GCM token; registers with GCM in the background when
	 * there is none, otherwise shortens the splash delay.
	 */
	public String registerGCM() {
		gcm = GoogleCloudMessaging.getInstance(this);
		regId = SharedPreferenceInfo.getGCMreceiverToken(getApplicationContext());

		// A null or empty stored token triggers registration. In that case the method returns the
		// value read from preferences, not the token registration later produces.
		if (TextUtils.isEmpty(regId)) {

			registerInBackground();

			Log.d("RegisterActivity", "registerGCM - successfully registered with GCM server - regId: " + regId);
		} else {
			SLEEP_TIME = 5000;
		}
		return regId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID in the application's shared preferences.
	 */

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						// gcm is normally already set by registerGCM; this branch only covers the
						// case where it is still null.
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regId = gcm.register(GcmUtilities.SENDER_ID);
					Log.d("RegisterActivity", "registerInBackground - regId: " + regId);
					GcmUtilities.deviceToken = regId;
					// Saving the token lets the next launch take the 5-second path in registerGCM.
					SharedPreferenceInfo.saveGCMreceiverToken(regId, SplashScreen.this);
					msg = "success";
				} catch (IOException ex) {
					msg = "faliure";
					Log.d("RegisterActivity", "Error: " + msg);
				}
				Log.d("RegisterActivity", "AsyncTask completed: " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// The condition holds only when msg is "faliure", which is set only after an
				// IOException, so the toast appears only on a network failure of the registration.
				if (!msg.equalsIgnoreCase("success") && msg.equalsIgnoreCase("faliure")) {
					Toast.makeText(getApplicationContext(), "Sorry! your device registration failed", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(null, null, null);
	}

	AsyncTask<Void, Void, Void> mRegisterTask;
	String mobileNumber;

	/**
	 * Dismissed in Asynctask_Executer.onPostExecute when it is showing.
	 */
	public ProgressDialog dialog;

}
