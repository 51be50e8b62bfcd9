package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.appsflyer.AppsFlyerLib;

/**
 * Menu screen with three rows: pick from contacts, return to friends and family, or go home. Each
 * row starts its target screen and finishes this one, so Back from the target does not return
 * here. The Back key also leads to friends and family, and opening the screen sends an AppsFlyer
 * tracking event.
 */
public class AddNewMember extends Activity implements View.OnClickListener {
	TableRow 	goContactBtn,returnToFamily;
	ImageView homeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_member);
		
		// for AppsFlyer
		AppsFlyerLib.sendTracking(this);
		
		goContactBtn=(TableRow) findViewById(R.id.add_new_member_from_my_contact);
		returnToFamily=(TableRow) findViewById(R.id.add_new_member_return_to_friends_and_family);
		homeBtn = (ImageView)findViewById(R.id.add_new_member_home);
		
		goContactBtn.setOnClickListener(this);
		returnToFamily.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		case R.id.add_new_member_from_my_contact:
			Intent contactIntent=new Intent(this,ContactList.class);
			startActivity(contactIntent);
			// finish() drops this screen from the back stack once the contact list is started.
			finish();
			break;
		case R.id.add_new_member_return_to_friends_and_family:
			Intent familyIntent=new Intent(this,FriendsandFamily.class);
			startActivity(familyIntent);
			finish();
			break;
		case R.id.add_new_member_home:
			Intent homeIntent = new Intent(this, AlertHomeActivity.class);
			startActivity(homeIntent);
			finish();
			break;

		// Clicks from any view other than the three registered rows are ignored.
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens friends and family instead of simply closing, so this screen always leads
		// back there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent familyIntent=new Intent(this,FriendsandFamily.class);
		startActivity(familyIntent);
			finish();
		}
		
		// The event still reaches the default handler after finish(), so standard Back processing
		// runs as well.
		return super.onKeyDown(keyCode, event);
	}

}
