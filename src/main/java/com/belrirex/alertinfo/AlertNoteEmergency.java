/*
 * Shows the emergency note layout and nothing more; it holds no state or listeners.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.os.Bundle;

public class AlertNoteEmergency extends Activity {	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_note_emergency);		
	}
	
	
}
