// Stand-in for Google Maps' Marker: a marker kept by the stand-in GoogleMap; nothing is drawn.
// The getters besides getTitle() let tests see what the app put on the map.
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
