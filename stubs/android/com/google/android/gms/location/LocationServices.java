// Stand-in for Google Play services' LocationServices: the API name for GoogleApiClient and the
// fused location entry point, which hands on to the device's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
