// Stand-in for Google Maps' SupportMapFragment: shows a plain light panel labelled "Map" and
// hands out one stand-in GoogleMap per fragment.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout panel = new FrameLayout(inflater.getContext());
		panel.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
		TextView label = new TextView(inflater.getContext());
		label.setText("Map");
		label.setTextColor(Color.GRAY);
		panel.addView(label, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return panel;
	}

	public GoogleMap getMap() {
		// Never null, unlike Play services' before the map is ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
