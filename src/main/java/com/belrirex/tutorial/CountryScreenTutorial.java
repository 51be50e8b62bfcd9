/*
 * One-screen tutorial for the country contact list. It reads a TAG extra that says whether an
 * ALL_ITEM count or a ONE_ITEM position was chosen, and keeps the matching number. On the button
 * tap it records in FIRST_INSTALL that the tutorial was seen, then forwards TAG and that number
 * under the same key to ContactListForCountryList.
 */
package com.belrirex.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrirex.alertinfo.ContactListForCountryList;
import com.belrirex.alertinfo.R;
import com.belrirex.utilities.UserInfo;

public class CountryScreenTutorial extends Activity{	
	
	Button got;
	
	SharedPreferences sharedpreferences;
	
	String getItem = "";
	
	String getTag = "";
	
	/**
	 * Both numbers default to 0, as does getInt when the extra is missing.
	 */
	int getSelectedTotalCount = 0;
	
	int getPosition = 0;
	
	/*
	 * Get call from coming activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_inflater_country);
        
        got = (Button)findViewById(R.id.tuto_inflater_country_got_it);
        sharedpreferences = getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE);
        
        //Get parameter from before activity.
     	try{
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) 
    		{
    			getItem = extras.getString("TAG");
    			
    			// A missing TAG makes getItem null, so equals throws and the catch below leaves
    			// the defaults in place. Any TAG other than the two known values leaves getTag at
    			// its initial value.
    			if(getItem.equals("ALL_ITEM"))
    			{
    				getSelectedTotalCount = extras.getInt("TOTAL_COUNT");
    				
    				getTag = "TOTAL_COUNT";
    			}else if(getItem.equals("ONE_ITEM"))
    			{
    				getPosition = extras.getInt("POSITION");
    				
    				getTag = "POSITION";
    			}
    		}
    	}catch(Exception e){e.printStackTrace();}
        
        got.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				
				//Save tutorial viewed status in shared preferences.
				try{
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("country_fresh_loading_passed","true");
					editor.commit();
				}catch(Exception e){e.printStackTrace();}

				Intent i=new Intent(CountryScreenTutorial.this,ContactListForCountryList.class);
				i.putExtra("TAG",getItem);
				// The key is whichever tag was read, so the number goes back under the name it
				// came in with. For example, TAG "ONE_ITEM" with POSITION 3 is forwarded as TAG
				// "ONE_ITEM" and POSITION 3.
				i.putExtra(getTag,getTag.equals("POSITION") ? getPosition : getSelectedTotalCount);
				startActivity(i);
				finish();
				overridePendingTransition(UserInfo.IN_ANIMATION,UserInfo.OUT_ANIMATION);
			}
		});
	}
}
