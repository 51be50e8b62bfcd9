/*
 * One-screen tutorial for the contacts screen. Tapping its button records in the FIRST_INSTALL
 * preferences that the tutorial was seen, then opens ContactListLocal with the app's custom
 * transition and closes this screen.
 */
package com.belrirex.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrirex.alertinfo.ContactListLocal;
import com.belrirex.alertinfo.R;
import com.belrirex.utilities.UserInfo;

public class ContactScreenTutorial extends Activity{
	
	Button gotIt;
	
	SharedPreferences sharedpreferences;
	
	/*
	 * Get call from coming activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_inflater_contacts);
        
        gotIt = (Button)findViewById(R.id.tuto_inflater_got_it);
        sharedpreferences = getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE);
        
        gotIt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Save tutorial viewed status in shared preferences.
				try{
					SharedPreferences.Editor editor = sharedpreferences.edit();
					// Stored as the string "true", not a boolean, so any reader must use getString
					// with this key.
					editor.putString("contacts_fresh_loading_passed","true");
					// commit writes synchronously and returns a success flag, which is ignored
					// here; any exception is only printed and navigation still goes ahead.
					editor.commit();
				}catch(Exception e){e.printStackTrace();}

				Intent i=new Intent(ContactScreenTutorial.this,ContactListLocal.class);
				startActivity(i);
				// Finishing removes the tutorial from the back stack, so Back from the contact
				// list does not return to it.
				finish();
				overridePendingTransition(UserInfo.IN_ANIMATION,UserInfo.OUT_ANIMATION);
			}
		});
	}
}
