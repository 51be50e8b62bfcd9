// Stand-in for Google Play services' FusedLocationProviderApi: no fusing; requests updates from
// each enabled LocationManager provider on the main looper, so that a fix set on the device
// reaches the listener. The newest last known fix is delivered at once.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public void requestLocationUpdates(GoogleApiClient client,
			LocationRequest request, final LocationListener listener) {
		final LocationManager locationManager = (LocationManager) client.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		final android.location.LocationListener deviceListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		// As with Play services, the updates end when the client disconnects.
		client.addOnDisconnect(new Runnable() {
			@Override
			public void run() {
				locationManager.removeUpdates(deviceListener);
			}
		});

		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			// The passive provider repeats the other providers' fixes.
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			// Only the interval is passed on; priority and fastest interval are ignored, unlike
			// Play services.
			locationManager.requestLocationUpdates(provider, request.interval,
					0, deviceListener, Looper.getMainLooper());
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		if (last != null) {
			listener.onLocationChanged(last);
		}
	}
}
