/*
 * Runs as a started background service that gets fused location updates from Google Play services
 * and passes each fix to the rest of the app. onCreate builds the LocationRequest when Play
 * services are available; onStartCommand then connects the GoogleApiClient, and onConnected starts
 * the updates. Each new location goes out as a local broadcast and is also stored as text in the
 * static latitude and longitude fields of GpsUtilities. Connection failures either show a Play
 * services error notification or start the resolution flow, with mIsInResolution stopping a second
 * one.
 */
package com.belrirex.alertinfo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FusedService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Action of the local broadcast; the Location object is in the extra "LOCATION".
	 */
	public static final String FUSED_LOCATION_RECEIVED = "fused.location.received";
	private static final String TAG = "FusedService";

	// Request code to use when launching the resolution activity
	protected static final int REQUEST_CODE_RESOLUTION = 1;

	// Bool to track whether the app is already resolving an error
	private boolean mIsInResolution;

	/**
	 * Created on the first start command and reused on later ones.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest locationrequest;

	boolean isMyLocationServiceRunning = false;
	/**
	 * Update interval in milliseconds, 3 s; the fastest interval below is 5 s.
	 */
	long setInterval = 3000;
	private static final long FASTEST_INTERVAL = 5000;
	int test = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Create the LocationRequest object
		isMyLocationServiceRunning = Utilities
				.isMyLocationServiceRunning(this);
		// Without Play services no LocationRequest is built, and the user only gets a toast with
		// the result code.
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resp == ConnectionResult.SUCCESS) {
			locationrequest = new LocationRequest();

			locationrequest.setInterval(setInterval);
			// UserInfo.isCallActivity is read once, when the service is created: balanced-power
			// priority when it is set, low-power otherwise.
			if (UserInfo.isCallActivity) {
				Log.e("***** Accuracy Status ******",
						"**************  BALANCED_POWER PRIORITY *******************");
				locationrequest.setFastestInterval(FASTEST_INTERVAL)
						.setPriority(
								LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			} else {
				Log.e("***** Accuracy Status *****",
						"**************  LOW PRIORITY *******************");
				locationrequest.setFastestInterval(FASTEST_INTERVAL)
						.setPriority(LocationRequest.PRIORITY_LOW_POWER);
			}
		} else {
			Toast.makeText(getBaseContext(),
					"Google Play Service Error " + resp, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		connectLocationClient();
		// START_STICKY asks the system to recreate the service after it kills it; each start
		// command calls connect again.
		return START_STICKY;
	}

	private void connectLocationClient() {

		System.out.println("thread running");
		if (mGoogleApiClient == null) {

			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}

		mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		// Disconnecting ends the location updates, so none reach a stopped service.
		mGoogleApiClient.disconnect();

		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context base) {

		super.attachBaseContext(base);

	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}

	private void sendLocationUsingBroadCast(Location location) {
		Intent locationBroadcast = new Intent(FUSED_LOCATION_RECEIVED);
		locationBroadcast.putExtra("LOCATION", location);
		LocalBroadcastManager.getInstance(this).sendBroadcast(locationBroadcast);
	}

	protected void startLocationUpdates() {
		// Needs a connected client, so it is called from onConnected.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, locationrequest, this);
		Log.d(TAG, "Location update started ..............: ");
	}

	private void retryConnecting() {
		// Clearing the flag lets a later failure start a new resolution.
		mIsInResolution = false;
		if (!mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
		sendLocationUsingBroadCast(location);

		// New location has now been determined
		Log.i("FusedLocation", "onChanged");
		// Stored as strings, e.g. a latitude of 12.5 becomes "12.5".
		GpsUtilities.Latitude = String.valueOf(location.getLatitude());
		GpsUtilities.Longitude = String.valueOf(location.getLongitude());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
		// A result without a resolution cannot be fixed by the user, so only the notification is
		// shown and no retry follows.
		if (!result.hasResolution()) {
			// A service has no activity for the error dialog: show the localized error as a
			// notification.
			GooglePlayServicesUtil.showErrorNotification(result.getErrorCode(), this);

			return;
		}
		// If there is an existing resolution error being displayed or
		// a resolution
		// activity has started before, do nothing and wait for
		// resolution
		// progress to be completed.
		if (mIsInResolution) {
			return;
		}
		mIsInResolution = true;
		try {
			// A service has no activity to start it for a result: the resolution starts in a task
			// of its own.
			startIntentSender(result.getResolution().getIntentSender(), null,
					Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NEW_TASK, 0);

		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Exception while starting resolution activity", e);
			retryConnecting();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only REQUEST_CODE_RESOLUTION leads to a new connection attempt; other codes are ignored.
		switch (requestCode) {
		case REQUEST_CODE_RESOLUTION:
			retryConnecting();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Tries to connect again after a suspension unless a connection attempt is already under
		// way.
		retryConnecting();
	}
}
