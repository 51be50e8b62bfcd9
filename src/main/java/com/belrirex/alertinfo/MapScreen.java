package com.belrirex.alertinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one alert on the map, opened from an alert push (gcm_from "Notification") or from the
 * history list (gcm_from "History"). A push carries only the message and alert id, and the rest is
 * read from the user's alert history; the history list also sends the street, city, coordinates,
 * date and message. The alert is remembered in the static fields below, so AlertNoteScreen can
 * reopen this screen without extras.
 */
public class MapScreen extends FragmentActivity implements View.OnClickListener {

	/**
	 * Broadcast action of the user's own location updates, sent by GPSservice while
	 * GpsUtilities.isMapscreenrunning is true.
	 */
	private String NOTIFICATION = "com.belrirex.alertinfo.locationdata";

	// Alert details that have no UserInfo.gcm_* field; kept for a reopen with no extras.
	static String gcm_city_state_country;
	/**
	 * Static, so they outlive the activity and are the only source when it is reopened without
	 * extras.
	 */
	static String gcm_latitude;
	static String gcm_longitude;
	static String gcm_alertDate_12hr;
	static String gcm_message;

	private GoogleMap mMap;
	TextView titleTxt, addressTxt, timeTxt, messageTxt;
	Button notesBtn, homeBtn;
	String getAddress = "";
	String getTime = "";
	LatLng alertLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen);
		AppsFlyerLib.sendTracking(this);

		titleTxt = (TextView) findViewById(R.id.map_screen_title);
		addressTxt = (TextView) findViewById(R.id.map_screen_address);
		timeTxt = (TextView) findViewById(R.id.map_screen_time);
		messageTxt = (TextView) findViewById(R.id.map_screen_message);
		notesBtn = (Button) findViewById(R.id.map_screen_notes_btn);
		homeBtn = (Button) findViewById(R.id.map_screen_home_btn);
		notesBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);

		// Without extras (reopened from the notes screen) the last alert shown is used again.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			UserInfo.gcm_receiverDeviceToken = extras.getString("gcm_receiverDeviceToken");
			UserInfo.gcm_notificationMessage = extras.getString("gcm_notificationMessage");
			UserInfo.gcm_alertID = extras.getString("gcm_alertID");
			// The push sends "gcm_receiver_type", the history list "gcm_receiverType".
			UserInfo.gcm_receiver_type = extras.getString("gcm_receiver_type");
			if (UserInfo.gcm_receiver_type == null) {
				UserInfo.gcm_receiver_type = extras.getString("gcm_receiverType");
			}
			// Assigned even when the key is absent. A push therefore sets these to null, which
			// clears the previous alert and sends the null latitude into the history lookup below.
			gcm_city_state_country = extras.getString("gcm_city_state_country");
			gcm_latitude = extras.getString("gcm_latitude");
			gcm_longitude = extras.getString("gcm_longitude");
			gcm_alertDate_12hr = extras.getString("gcm_alertDate_12hr");
			gcm_message = extras.getString("gcm_message");
		}

		// The map may be null, and every use of mMap checks for that.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_screen_map)).getMap();
		// Called before the lookup so a push shows its message at once; AlertTask calls it again
		// once the reply arrives.
		showAlert();
		// A push carries only the alert's id: the rest is read from the first page of the history.
		if (gcm_latitude == null && UserInfo.gcm_alertID != null) {
			HashMap<String, String> mdata = new HashMap<String, String>();
			mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			// Only the first 15 alerts are searched. An older alert is never found, and the screen
			// keeps the push message without a place.
			mdata.put("records_per_page", "15");
			Utilities.startMyTask(new AlertTask(mdata), ServerAPI.URL + "user/alertHistory");
		}
	}

	/**
	 * Shows the alert's address, time, message and place, as far as they are known.
	 */
	private void showAlert() {
		// From the history list the message is the street; a push message is shown as it is.
		if (gcm_city_state_country != null) {
			// E.g. street "Main St" with "Springfield, US" gives "Main St, Springfield, US".
			getAddress = UserInfo.gcm_notificationMessage + ", " + gcm_city_state_country;
		} else if (UserInfo.gcm_notificationMessage != null) {
			getAddress = UserInfo.gcm_notificationMessage;
		}
		if (gcm_alertDate_12hr != null) {
			try {
				// Unparsable input comes back unchanged, so the raw server time is shown.
				getTime = Utilities.ConvertGMTtoDeviceTime12Hours(gcm_alertDate_12hr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		addressTxt.setText(getAddress);
		timeTxt.setText(getTime);
		if (gcm_message != null) {
			messageTxt.setText(gcm_message);
		}

		if (gcm_latitude != null && gcm_longitude != null) {
			try {
				// Values from optString can be "", which parseDouble rejects; alertLocation then
				// stays null and no marker is drawn.
				alertLocation = new LatLng(Double.parseDouble(gcm_latitude),
						Double.parseDouble(gcm_longitude));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Without a place the marker is skipped here, and the location receiver centres on the
		// user instead.
		if (mMap != null) {
			addAlertMarker();
			if (alertLocation != null) {
				// Zoom 15 is used here and for the user's own place.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(alertLocation, 15));
			}
		}
	}

	/**
	 * Reads the alert with UserInfo.gcm_alertID from a user/alertHistory reply into the fields the
	 * history list sends as extras, then shows it.
	 */
	class AlertTask extends AsyncTask<String, Void, String> {

		private HashMap<String, String> mData;

		AlertTask(HashMap<String, String> myData) {
			this.mData = myData;
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				// Null on failure, which onPostExecute reaches through its catch.
				return HttpUtilites.executehttpPost(aurl[0], mData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result throws here, and the alert is left as the push showed it.
				JSONArray alerts = new JSONObject(result).getJSONObject("Response").getJSONArray("alertHistory");
				for (int i = 0; i < alerts.length(); i++) {
					JSONObject alert = alerts.getJSONObject(i);
					// optString gives "" for a missing id, so such entries never match the
					// non-null gcm_alertID.
					if (alert.optString("alertID").equals(UserInfo.gcm_alertID)) {
						UserInfo.gcm_notificationMessage = alert.optString("street");
						gcm_city_state_country = alert.optString("city") + ", " + alert.optString("country");
						gcm_latitude = alert.optString("alertLat");
						gcm_longitude = alert.optString("alertLong");
						gcm_alertDate_12hr = alert.optString("alertDate_12hr");
						gcm_message = alert.optString("message");
						// onPostExecute runs on the UI thread, so the views can be updated here.
						showAlert();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the alert's marker on the map when its place is known.
	 */
	private void addAlertMarker() {
		if (alertLocation != null) {
			// The address doubles as the marker title, so getAddress must be set before this is
			// called.
			mMap.addMarker(new MarkerOptions().position(alertLocation).title(getAddress));
		}
	}

	/**
	 * Opens the notes of this alert. AlertNoteScreen returns to this screen without extras.
	 */
	protected void openAlertNotes() {
		// MapScreenEmergency overrides this to open its own notes screen.
		Intent mov = new Intent(this, AlertNoteScreen.class);
		mov.putExtra("ALERT_ID", UserInfo.gcm_alertID);
		mov.putExtra("PASS_ADDRESS", getAddress);
		mov.putExtra("PASS_TIME", getTime);
		startActivity(mov);
		// The notes screen brings this one back without extras, and the static fields then supply
		// the alert.
		finish();
	}

	private void goHome() {
		Intent mov = new Intent(this, AlertHomeActivity.class);
		startActivity(mov);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_screen_notes_btn:
			openAlertNotes();
			break;
		case R.id.map_screen_home_btn:
			goHome();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag and the receiver are undone in onPause, so updates arrive only while this
		// screen is in front.
		GpsUtilities.isMapscreenrunning = true;
		// Must stay paired with onPause, since unregistering a receiver that is not registered
		// throws.
		registerReceiver(receiver, new IntentFilter(NOTIFICATION));
	}

	@Override
	protected void onPause() {
		GpsUtilities.isMapscreenrunning = false;
		unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * Redraws the alert's marker and the user's own marker at each location update.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && mMap != null) {
				LatLng myLocation = new LatLng(bundle.getDouble("Latitude"),
						bundle.getDouble("Longitude"));
				// clear removes every marker, so the alert's marker is added back before the
				// user's own.
				mMap.clear();
				addAlertMarker();
				mMap.addMarker(new MarkerOptions().position(myLocation).title("You are here"));
				// Without the alert's place the map follows the user instead.
				if (alertLocation == null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes home, whichever screen opened the map.
			goHome();
		}
		return super.onKeyDown(keyCode, event);
	}
}
