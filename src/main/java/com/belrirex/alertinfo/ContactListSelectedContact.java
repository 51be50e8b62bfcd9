/*
 * Shows the contacts picked on an earlier screen, each paired with a country, lets the user change
 * those countries, and posts all of them to the server as subscribers. On a "NEW" entry it fills
 * ContactListForCountryList.selectedCountryList with the user's own country once per contact and
 * cleans each number in ContactListLocal.selectedContactList. The two static lists stay
 * index-aligned, and both the adapter and the Complete loop read them by the same position. Taps
 * on a row or on the country row open another screen and finish this one. Complete joins every
 * field across contacts with "|", and Asynctask_Executer posts the result and moves on or shows an
 * error toast depending on the reply.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.tutorial.CountryScreenTutorial;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListSelectedContact extends Activity{
	
	ListView selectedContactListview;
	ImageAdapterList myAdapter;
	private ProgressDialog dialog;
	
	Button completeBtn;
	TextView selectCountry;
	TableRow  selectedRowBtn;
	SharedPreferences sharedpreferences;
	
	/**
	 * Country entries split on "|" into name, text code, phone prefix and digit count, in that
	 * order.
	 */
	private String[] mCountries;
	String fromView = "";
	/**
	 * Stays "" unless the FIRST_INSTALL preference holds a value, and only the exact value "true"
	 * sends taps to ContactListForCountryList instead of the tutorial screen.
	 */
	String getContactsFreshStatus = ""; 
	
	public enum AsynctaskEnum{
		
		UseContact
		
	}
	
	// SELECTED ITEM DETAILS.
	static String getOneItemCountry;
	static String getAllItemCountry;
	/**
	 * Static, so the tapped row index outlives this activity, which finishes right after setting
	 * it.
	 */
	static int selectedPosition;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contacts_selected_contact);
	    
	    AppsFlyerLib.sendTracking(this);
		
		selectedRowBtn      = (TableRow) findViewById(R.id.selected_contact_country_name_btn);
		completeBtn         = (Button)	 findViewById(R.id.contacts_complete_btn);
		selectCountry       = (TextView) findViewById(R.id.selected_contact_country_name);
		selectedContactListview = (ListView) findViewById(R.id.selected_contact_name_list);

		
		mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		// Each entry begins with the country name, so the sort orders the entries by name.
		Arrays.sort(mCountries); // SORT THE LIST ALPHABETICALLY.
		
		
		// GETTING INTENT DATA.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Only "NEW" runs the auto-detect branch below, and any other value reuses the
			// existing selection.
			fromView = extras.getString("FROM");
		}
		
		// GET USER COUNTRY TXT CODE.
		String getCountry = Utilities.getUserCountry(getApplicationContext());
		
		// GETTING SHARED PREFERENCES.
		 try
		    {
		    	sharedpreferences = getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE);
				if (sharedpreferences.contains("country_fresh_loading_passed"))
				{
					getContactsFreshStatus = (sharedpreferences.getString("country_fresh_loading_passed", ""));
				}
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		
	
			
			/*  NEW SELECTION: AUTO DETECT THE USER COUNTRY AND ASSIGN IT
			TO ALL SELECTED CONTACTS. */
			if(fromView.equals("NEW"))
			{

					// The list is rebuilt from scratch below, one entry per contact, so leftover
					// entries would break the index pairing.
					if(ContactListForCountryList.selectedCountryList.size() != 0)
					{
						// CLEAR THE OLD SELECTED COUNTRIES, WE DONT NEED THEM.
						ContactListForCountryList.selectedCountryList.clear();
					}
	
					
			// Only the entry whose text code equals the upper-cased user country does any work. If
			// none matches, the country list stays empty and no adapter is set.
			for(int j=0; j < mCountries.length; j++)
			{
				String[] splits = mCountries[j].split("\\|");
				String countryNameFormArray = splits[0];	
				String countryTxtCodeFromArray = splits[1];	
				String countryPhonePrefixNumberFromArray = splits[2];	
				String countryDigitsFromArray = splits[3];	
				
					
				if(countryTxtCodeFromArray.equals(getCountry.toUpperCase()))
				{
					Integer.valueOf(countryDigitsFromArray);
				
					
					// Keeps the whole matched entry so the non-NEW branch can later split it to
					// rebuild the header text.
					UserInfo.SelectedCountryItem = mCountries[j];
					
					// POPULATE THE SELECTED COUNTRY
					selectCountry.setText(countryNameFormArray+" (+"+countryPhonePrefixNumberFromArray+")");
					
					
					// Contact entries are "name|number|type|email|first|last", and each one is
					// rewritten in place with its cleaned number.
					for(int i=0; i < ContactListLocal.selectedContactList.size(); i++)
					{
						String[] split = ContactListLocal.selectedContactList.get(i).split("\\|");
						String getName         = split[0];
						String getNumber       = split[1];
						String getType         = split[2];
						String getEmailid      = split[3];
						String getFirstName    = split[4];
						String getlastName     = split[5];
						
						String getAcontact     = getNumber;
						
						// STRIP SEPARATOR CHARACTERS FROM THE NUMBER.
						getAcontact = getAcontact.replaceAll("[\\+\\-\\_\\.\\^:,]","");
							
						// CHECK FIRST NUMBER IS ZERO? THEN REMOVE THAT.
						if(getAcontact.startsWith("0"))
						{
							// Only one leading zero is dropped: "0207" becomes "207", while
							// "00207" becomes "0207".
							getAcontact = getAcontact.substring(1);
						}
					
						// One copy per contact keeps selectedCountryList the same length as
						// selectedContactList, which the adapter and the submit loop depend on.
						ContactListForCountryList.selectedCountryList.add(mCountries[j]);
						ContactListLocal.selectedContactList.set(i, getName+"|"+getAcontact+"|"+getType+"|"+getEmailid+"|"+getFirstName+"|"+getlastName);
					
					}

					
					// Built only inside the match branch, so the list shows nothing when the user
					// country is not found.
					myAdapter = new ImageAdapterList(getApplicationContext());
					selectedContactListview.setAdapter(myAdapter);
					
					
				}
			
			}
		}
		else
		{

				// Relies on UserInfo.SelectedCountryItem having been set by an earlier pass, and
				// the header and list stay empty while no countries are stored.
				if(ContactListForCountryList.selectedCountryList.size() != 0)
				{
						
						String[] splits = UserInfo.SelectedCountryItem.split("\\|");
						String countryNameFormArray = splits[0];	
						String countryPhonePrefixNumberFromArray = splits[2];	
					
						// POPULATE THE SELECTED COUNTRY
						selectCountry.setText(countryNameFormArray+" (+"+countryPhonePrefixNumberFromArray+")");
						
						myAdapter = new ImageAdapterList(getApplicationContext());
						selectedContactListview.setAdapter(myAdapter);
					
				}
	
		}
		
		
		// LISTVIEW CLICK LISTENER. OPENS THE COUNTRY LIST FOR THE CLICKED ITEM.
		selectedContactListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// Both routes pass TAG "ONE_ITEM" and the row position, but only the tutorial
				// route overrides the transition animation.
				if(getContactsFreshStatus.equals("true"))
				{
					selectedPosition = position;
					Intent mov = new Intent(ContactListSelectedContact.this, ContactListForCountryList.class);
					mov.putExtra("TAG", "ONE_ITEM");
					mov.putExtra("POSITION", position);
					startActivity(mov);
			        finish();
				}
				else
				{
					selectedPosition = position;
					Intent mov = new Intent(ContactListSelectedContact.this, CountryScreenTutorial.class);
					mov.putExtra("TAG", "ONE_ITEM");
					mov.putExtra("POSITION", position);
					startActivity(mov);
			        finish();

			        overridePendingTransition(UserInfo.IN_ANIMATION, UserInfo.OUT_ANIMATION);
				}
				
		        
				
			}
			
		});
		
		// LISTENER FOR APPLYING SETTING ALL FOR THE ALL ITEMS.
		selectedRowBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Sends TAG "ALL_ITEM" with the contact count so the next screen can apply one
				// country to every row.
				if(getContactsFreshStatus.equals("true"))
				{
					Intent mov = new Intent(ContactListSelectedContact.this, ContactListForCountryList.class);
			        mov.putExtra("TAG", "ALL_ITEM");
			        mov.putExtra("TOTAL_COUNT", ContactListLocal.selectedContactList.size());
			        startActivity(mov);
			        finish();
				}
				else
				{
					Intent mov = new Intent(ContactListSelectedContact.this, CountryScreenTutorial.class);
			        mov.putExtra("TAG", "ALL_ITEM");
			        mov.putExtra("TOTAL_COUNT", ContactListLocal.selectedContactList.size());
			        startActivity(mov);
			        finish();
			        
			        overridePendingTransition(UserInfo.IN_ANIMATION, UserInfo.OUT_ANIMATION);
				}
				
				
			}
			
		});
		
		// LISTENER FOR CALLING THE HTTPURL CONNECTION.
		completeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String getFirstName = null;
				String getlastName  = null;
				String getMobileNumber = null;
				String getEmail = null;
				String numberTypeStr = null;
					
				// Each accumulator starts as null so the first value goes in without a leading
				// "|". Two contacts with first names "Ann" and "Bo" give "Ann|Bo".
				int i;
				
				try
				{	
					// JOIN THE DATA OF ALL CONTACTS WITH "|" SEPARATORS.
					
					for(i=0; i < ContactListLocal.selectedContactList.size(); i++)
	    			{
						
						String[] split = ContactListLocal.selectedContactList.get(i).split("\\|");
						String getNumber = split[1];
						String getType  = split[2];
						String getEmailId = split[3];
						String getName = split[4];
						String getLastName = split[5];
	    				
	    				// Reads the country at the same index as the contact. A shorter country
	    				// list throws IndexOutOfBoundsException, which the RuntimeException catch
	    				// turns into the error toast.
	    				String[] splits = ContactListForCountryList.selectedCountryList.get(i).split("\\|");
	    				String countryPhonePrefixNumberFromArray = splits[2];	
	    				String countryPhoneTotalDigitsFromArray = splits[3];
	    				
	    				if(getFirstName == null)
	    				{
	    					getFirstName = getName;
	    				}
	    				else
	    				{
	    					getFirstName += "|"+getName;
	    				}
	    				
	    				if(getlastName == null)
	    				{
	    					getlastName = getLastName;
	    				}
	    				else
	    				{
	    					getlastName += "|"+getLastName;
	    				}

	    				
	    				// PREFIX THE COUNTRY CODE WHEN THE NUMBER HAS THE COUNTRY'S DIGIT COUNT.
	    				if(getMobileNumber == null)
	    				{
	    					// Compares the number's length, as text, with the country's digit
	    					// count. A 10-digit number with digits "10" and prefix "91" is sent as
	    					// "91" plus the number, and any other length is sent unchanged.
	    					if(String.valueOf(getNumber.length()).equals(countryPhoneTotalDigitsFromArray))
	    					{
	    						getMobileNumber = countryPhonePrefixNumberFromArray+getNumber;
	    					}
	    					else
	    					{
	    						getMobileNumber = getNumber;
	    					}
	    					
	    				}
	    				else
	    				{   
	    					
	    					if(String.valueOf(getNumber.length()).equals(countryPhoneTotalDigitsFromArray))
	    					{
	    						getMobileNumber += "|"+countryPhonePrefixNumberFromArray+getNumber;
	    					}
	    					else
	    					{
	    						getMobileNumber += "|"+getNumber;
	    					}
	    					
	    					
	    				}
	    				
	    				if(numberTypeStr == null)
	    				{
	    					numberTypeStr = getType;
	    				}
	    				else
	    				{
	    					numberTypeStr += "|"+getType;
	    				}
	    				
	    				if(getEmail == null)
	    				{
	    					getEmail = getEmailId;
	    				}
	    				else
	    				{
	    					getEmail += "|"+getEmailId;
	    				}
	    				
	    				
	    				
	    			}
					
					
					Log.i("--- PARSING FORMAT DATA ---", getFirstName+"\n"+getlastName+"\n"+getMobileNumber+"\n"+getEmail+"\n"+numberTypeStr+"\n");
					
					// These keys become the POST fields. Every value except userID is a "|"-joined
					// string with one slot per contact, in list order.
					HashMap<String, String> mdataa = new HashMap<String, String>();
					mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
		    		mdataa.put("firstNameStr", getFirstName);
		    		mdataa.put("lastNameStr", getlastName);
		    		mdataa.put("mobileStr", getMobileNumber);
		    		mdataa.put("emailStr", getEmail);
		    		mdataa.put("numberTypeStr", numberTypeStr);
		    		
		    		// POST THE SUBSCRIBERS TO THE SERVER.
		    		Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.UseContact);
		    		// The URL is the task's only parameter and is read as params[0] in
		    		// doInBackground.
		    		Utilities.startMyTask(threadd, ServerAPI.URL+"subscriber/addNewSubscribers");
		    		
				}
				catch(NullPointerException ex)
				{
					Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
				catch(RuntimeException ex)
				{
					Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
				catch(Exception e)
				{
					Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
				
			}
			
		});
		
	    
	}
	
	/**
	 * Reads both static lists by position. getItem returns null, so callers must work from the
	 * position alone.
	 */
	public class ImageAdapterList extends BaseAdapter {
		
		int lastposition = 0;
		
		 
		 /**
		  * The context argument is not kept, and inflation goes through the enclosing activity.
		  */
		 public ImageAdapterList(Context context) {
		 
		    
		 }
		 
		 @Override
		    public int getCount() {
		      return ContactListLocal.selectedContactList.size();
		    }

		    @Override
		    public Object getItem(int position) {
		      return null;
		    }

		    @Override
		    public long getItemId(int position) {
		      return position;
		    }

		    @SuppressWarnings("deprecation")
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		        
		    	// Inflates a fresh row on every call and ignores convertView, so no row view is
		    	// reused.
		    	convertView = getLayoutInflater().inflate(R.layout.contacts_selected_list_item, null);
		    
		    	TextView name          = (TextView) convertView.findViewById(R.id.selected_contact_name);
		    	TextView number        = (TextView) convertView.findViewById(R.id.selected_contact_number);
		    	TextView countryName   = (TextView) convertView.findViewById(R.id.selected_contact_country_name);
		    	TextView countryCode   = (TextView) convertView.findViewById(R.id.selected_contact_country_code);
		    	
		    
		    	
		    	String[] split = ContactListLocal.selectedContactList.get(position).split("\\|");
				String getName   = split[0];
				String getNumber = split[1];
		    	
		    	String[] splits = ContactListForCountryList.selectedCountryList.get(position).split("\\|");
				String countryNameFormArray = splits[0];	
				String countryPhonePrefixNumberFromArray = splits[2];	
					
		    	
		    	// Utilities.doSuffixBold returns markup that Html.fromHtml renders as styled text.
		    	name.setText((Html.fromHtml(Utilities.doSuffixBold(getName))));
				number.setText(getNumber);
				countryName.setText(countryNameFormArray);
				countryCode.setText(countryPhonePrefixNumberFromArray);
		         	
		    	return convertView;
		 
		      }

		}
	
	
	/* 
	   ASYNCTASK HTTP POST OPERATION.
	   INPUT: HASHMAP AND REST API URL. OUTPUT: JSON STRING.
	 */
	
	    class Asynctask_Executer extends AsyncTask<String, Void, String>
	    {
	        	
			private HashMap<String, String> mData;
			private AsynctaskEnum asynctaskEnum;
			/**
			 * Stays null when the post throws, and that null is passed on to onPostExecute.
			 */
			private String res;

			
			// INITIALIZE THE CONSTRUCTOR FOR ASYNCTASK OPERATION.
			public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
					
				mData = myData;
				this.asynctaskEnum = asynctaskEnum;
									
			}
	    
			@Override    
			protected void onPreExecute() {
				
				super.onPreExecute();
				
					switch(asynctaskEnum)
					{
					
					   case UseContact:

						   // Stored in the activity field so onPostExecute, or a failing
						   // doInBackground, can dismiss it.
						   dialog = ProgressDialog.show(ContactListSelectedContact.this, "", "Adding subscribers..");

						break;
					
					}
				}
	    
	    
			@Override
			protected String doInBackground(String... params) {
					
					switch(asynctaskEnum)
					{
					
					   case UseContact:
						   
						try {
						    res =  HttpUtilites.executehttpPost(params[0], mData);
						} 
						catch(RuntimeException ex) 
						{
							if(dialog.isShowing())
							dialog.dismiss();
							ex.printStackTrace();
						} 
						catch (Exception e) 
						{
							if(dialog.isShowing())
							dialog.dismiss();
							e.printStackTrace();
						}

						break;
					}
				
					// Returns the raw server reply, or null if executehttpPost threw.
					return res;

				}
	    
	    
			@Override    
			protected void onPostExecute(String result) {
			    	
				super.onPostExecute(result);
				
				// Dismissed before parsing so the dialog closes on both success and failure.
				if(dialog.isShowing())
					dialog.dismiss();
				
					switch(asynctaskEnum)
					{
					
							case UseContact:
								
										try 
									    	{
								    		   
									    		   Log.i("Raw Response", result);
									    		   // A null result from a failed post ends in one of
									    		   // the catch blocks below, which show the error
									    		   // toast.
									    		   JSONObject jsonObjectResponse = new JSONObject(result);
									    	       if(jsonObjectResponse!= null)
									    	       {
										    	       JSONObject headerInfoObject = jsonObjectResponse.getJSONObject("header");
										    	       String getStatusStr         = headerInfoObject.getString("status");
										    	       // Only a header status of "1" counts as success, and
										    	       // any other value, including a missing one, leads to
										    	       // a toast.
										    	       if(getStatusStr.equals("1"))
										    	       {
										    	    		   // SHOW SUCCESS AND OPEN THE FRIENDS AND FAMILY SCREEN.
										    	    		   Toast.makeText(getApplicationContext(), "Subscriber added successfully!", Toast.LENGTH_LONG).show();
										    	    		   Intent mov = new Intent(ContactListSelectedContact.this, FriendsandFamily.class);
													    		   startActivity(mov);
													    		   finish();
										    	       
										    	       }
										    	       else
										    	       {
										    	    	   // SHOW ERROR MESSAGE.
										    	    	   Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
										    	    	}
									    	       }
									    	}
								    	    catch (JSONException e) 
								    	    {
								    	    	Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
										       e.printStackTrace();
										    } 
								    	    catch (RuntimeException e) 
									    	{
								    	    	Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
											       e.printStackTrace();
									    	}
								    	    catch (Exception e) 
									    	{
								    	    	Toast.makeText(getApplicationContext(), "There is problem while adding emergency contact. Please check and try again.", Toast.LENGTH_LONG).show();
											       e.printStackTrace();
									    	}
									
							 break;
					}
			}
			
	 }
	    
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back opens ContactListLocal and finishes this screen before the key is passed on to
		  // the default handling.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  
			 
		    Intent mov = new Intent(ContactListSelectedContact.this, ContactListLocal.class);
		    startActivity(mov);
	        finish();
		  }
		  return super.onKeyDown(keyCode, event);
		}

}
