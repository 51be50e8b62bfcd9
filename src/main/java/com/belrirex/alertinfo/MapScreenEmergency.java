package com.belrirex.alertinfo;

import android.content.Intent;
import android.os.Bundle;

/**
 * The map of an emergency-contact alert (push receiver type "EC", or history alert type
 * "emergencyContact"). It works as MapScreen, but its notes button opens AlertNoteEmergency.
 */
public class MapScreenEmergency extends MapScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After super.onCreate, because titleTxt is bound there.
		titleTxt.setText("Emergency Alert");
	}

	/**
	 * AlertNoteEmergency has no way back of its own, so this screen stays open beneath it.
	 */
	@Override
	protected void openAlertNotes() {
		Intent mov = new Intent(this, AlertNoteEmergency.class);
		// No finish, so closing the notes screen lands back on this map.
		startActivity(mov);
	}
}
