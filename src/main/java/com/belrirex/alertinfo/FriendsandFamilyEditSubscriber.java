package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

/**
 * Shows the member opened in FriendsandFamilyDisplay, read from FriendsandFamily's static lists at
 * FriendsandFamilyDisplay.subscriberPosition. Back returns to that member's display.
 */
public class FriendsandFamilyEditSubscriber extends Activity {

	TextView nameTxt, mobileTxt, mailTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_and_family_edit_subscriber);
		AppsFlyerLib.sendTracking(this);

		nameTxt = (TextView) findViewById(R.id.friends_and_family_edit_subscriber_name);
		mobileTxt = (TextView) findViewById(R.id.friends_and_family_edit_subscriber_mobile_number);
		mailTxt = (TextView) findViewById(R.id.friends_and_family_edit_subscriber_mail_id);

		// Static, set by the display screen; every FriendsandFamily list must have an entry at
		// this index.
		int position = FriendsandFamilyDisplay.subscriberPosition;
		// As on the display screen, the subscriber's own names are used unless both are empty.
		String firstName = FriendsandFamily.SubscriberFirstName.get(position);
		String lastName = FriendsandFamily.SubscriberLastName.get(position);
		// The names are compared with equals, so the lists must hold empty strings rather than
		// nulls.
		if (firstName.equals("") && lastName.equals("")) {
			firstName = FriendsandFamily.FirstName.get(position);
			lastName = FriendsandFamily.LastName.get(position);
		}
		nameTxt.setText(firstName + " " + lastName);
		mobileTxt.setText(FriendsandFamily.MobileNumber.get(position));
		mailTxt.setText(FriendsandFamily.EmailAddress.get(position));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(FriendsandFamilyEditSubscriber.this, FriendsandFamilyDisplay.class);
			// The position goes along so the display reopens the same member.
			mov.putExtra("position", FriendsandFamilyDisplay.subscriberPosition);
			startActivity(mov);
			// Finished, so this screen does not stay beneath the display.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
