/*
 * Shows the medical and safety emergency numbers stored in the "USER_INFO" preferences, reading
 * them once in onCreate and never writing them. Back returns to the emergency call settings
 * screen. Creation also sends an AppsFlyer tracking event and loads and sorts the country_formatt
 * string array.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;

public class EmergencyCallNumberDisplay extends Activity
{

	String countryNameFormArray;
	String countryMedicalNumberFromArray;
	String countryPoliceNumberFromArray;
	String getCountryOfUserLiving = "";
	TextView medicalNumber, safetyNumber;
	private String[] mCountries;
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.emergency_call_number_display);
		
		AppsFlyerLib.sendTracking(this);

		medicalNumber = (TextView) findViewById(R.id.emergency_number_display_medical_number);
		safetyNumber = (TextView) findViewById(R.id.emergency_number_display_safety_number);

		try
		{
			mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
			Arrays.sort(mCountries);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);

		try
		{
			// If a key is absent, its field stays null and the matching TextView shows empty text.
			// A stored empty string shows the same way.
			if (sharedpreferences.contains("current_emergency_number"))
			{
				countryPoliceNumberFromArray = sharedpreferences.getString("current_emergency_number", "");

			}
			if (sharedpreferences.contains("current_medical_number"))
			{
				countryMedicalNumberFromArray = sharedpreferences.getString("current_medical_number", "");

			}

			medicalNumber.setText(countryMedicalNumberFromArray);
			safetyNumber.setText(countryPoliceNumberFromArray);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always opens a new settings screen and finishes this one, with no transition
		// override.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mov = new Intent(this, EmergencyCallSettingsScreen.class);
			startActivity(mov);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
