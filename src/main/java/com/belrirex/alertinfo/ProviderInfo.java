package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

/**
 * Shows the address and time of the alert whose notes were open. Opened from AlertNoteScreen,
 * which finishes; Back reopens it for the same alert.
 */
public class ProviderInfo extends Activity {

	TextView addressTxt, timeTxt;
	String getAlertId;
	String getAddress;
	String getTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_info);
		AppsFlyerLib.sendTracking(this);

		addressTxt = (TextView) findViewById(R.id.provider_info_address);
		timeTxt = (TextView) findViewById(R.id.provider_info_time);

		// Without extras all three stay null, and Back passes those nulls on to the notes screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Read as "PASS_ALERT_ID" here, but sent back below as "ALERT_ID", the key
			// MapScreen.openAlertNotes uses.
			getAlertId = extras.getString("PASS_ALERT_ID");
			getAddress = extras.getString("PASS_ADDRESS");
			getTime = extras.getString("PASS_TIME");
		}
		addressTxt.setText(getAddress);
		timeTxt.setText(getTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the notes of the same alert; address and time go along so this screen can
		// be opened from there again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(ProviderInfo.this, AlertNoteScreen.class);
			mov.putExtra("ALERT_ID", getAlertId);
			mov.putExtra("PASS_ADDRESS", getAddress);
			mov.putExtra("PASS_TIME", getTime);
			startActivity(mov);
			// Finished so the notes screen, not this one, is beneath the next screen.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
