package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.utilities.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Country picker for the selected contacts. TAG "ONE_ITEM" with POSITION sets the country of one
 * contact; TAG "ALL_ITEM" with TOTAL_COUNT sets it for all of them. Either way, and on Back, it
 * returns to ContactListSelectedContact without extras, so that screen keeps the chosen countries.
 */
public class ContactListForCountryList extends Activity {

	/**
	 * One full "name|code|prefix|digits" row per selected contact, at the same index as
	 * ContactListLocal.selectedContactList. Filled by ContactListSelectedContact for a new selection.
	 */
	public static ArrayList<String> selectedCountryList = new ArrayList<String>();

	ListView countryListview;
	private String[] mCountries;
	String getTag = "";
	int getPosition = 0;
	int getTotalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list);
		AppsFlyerLib.sendTracking(this);

		countryListview = (ListView) findViewById(R.id.country_list_listview);

		mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		// SORT THE LIST ALPHABETICALLY, AS THE SELECTED CONTACT SCREEN DOES.
		Arrays.sort(mCountries);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			getTag = extras.getString("TAG");
			if (getTag.equals("ONE_ITEM")) {
				getPosition = extras.getInt("POSITION");
			} else if (getTag.equals("ALL_ITEM")) {
				getTotalCount = extras.getInt("TOTAL_COUNT");
			}
		}

		// Each row shows "Name (+prefix)".
		String[] countryNames = new String[mCountries.length];
		for (int i = 0; i < mCountries.length; i++) {
			// split takes a regular expression, so the pipe must be escaped; each row needs at
			// least three fields, since splits[2] is the prefix.
			String[] splits = mCountries[i].split("\\|");
			countryNames[i] = splits[0] + " (+" + splits[2] + ")";
		}
		countryListview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, countryNames));

		countryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// countryNames is built from the sorted mCountries in the same order, so the
				// clicked position is also the index of the full row.
				String selectedCountry = mCountries[position];

				if (getTag.equals("ONE_ITEM")) {
					ContactListSelectedContact.getOneItemCountry = selectedCountry;
					// set only replaces an entry, so getPosition must already be inside
					// selectedCountryList.
					selectedCountryList.set(getPosition, selectedCountry);
				} else if (getTag.equals("ALL_ITEM")) {
					ContactListSelectedContact.getAllItemCountry = selectedCountry;
					UserInfo.SelectedCountryItem = selectedCountry;
					// The list is empty when no country matched the user's own country on the
					// selected contact screen, so missing entries are added here.
					for (int i = 0; i < getTotalCount; i++) {
						// Afterwards the list holds at least getTotalCount entries, and the first
						// getTotalCount are all this country; e.g. an empty list with a total of 3
						// gets three adds. Entries beyond the total are left as they are.
						if (i < selectedCountryList.size()) {
							selectedCountryList.set(i, selectedCountry);
						} else {
							selectedCountryList.add(selectedCountry);
						}
					}
				}
				backToSelectedContacts();
			}
		});
	}

	/**
	 * Opens the selected contact screen with no extras: a "FROM" of "NEW" there would reset the
	 * countries to the user's own country.
	 */
	private void backToSelectedContacts() {
		Intent mov = new Intent(ContactListForCountryList.this, ContactListSelectedContact.class);
		startActivity(mov);
		// Finishing keeps Back on the selected contact screen from returning here.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the selected contacts without changing any country.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToSelectedContacts();
		}
		return super.onKeyDown(keyCode, event);
	}
}
