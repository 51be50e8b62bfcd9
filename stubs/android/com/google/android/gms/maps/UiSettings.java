// Stand-in for Google Maps' UiSettings: keeps the map's gesture, compass and zoom-control flags.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean allGesturesEnabled = true;
	private boolean compassEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
