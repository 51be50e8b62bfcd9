/*
 * Shows a terms page from the app's assets and, when the device has coordinates, runs a chain of
 * background requests. It reverse-geocodes the coordinates through OpenStreetMap Nominatim to a
 * country code, asks the app server for that country's ISD code, registers the device, and then
 * opens the registration screen with the ISD code. Each step is an Asynctask_Executer_Geocoder
 * tagged with an AsynctaskEnum value: doInBackground picks the request by tag, and onPostExecute
 * parses the reply and starts the next step. The steps share the activity's dialog, task,
 * countryISDCode and sharedpreferences fields. If geocoding fails, parseExceptionally falls back
 * to Utilities.getUserCountry.
 */
package com.belrirex.tutorial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.belrirex.alertinfo.AlertDialogManager;
import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.RegistrationScreen;
import com.belrirex.alertinfo.Utilities;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.UserInfo;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TermAndServices extends Activity {

	Button acceptBtn;

	WebView webView;

	AlertDialogManager alertdialog;

	public ProgressDialog dialog;
	
	SharedPreferences sharedpreferences;
	
    /**
     * Set only from a successful ISD-code reply and handed to RegistrationScreen; it stays empty
     * otherwise.
     */
    String countryISDCode = "";

	/** The request running now: each step starts the next from onPostExecute. */
	AsyncTask<String, Void, String> task;
	
	/*
	 * Get call from coming activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_services);
		
		acceptBtn = (Button) findViewById(R.id.terms_accepts_btn);
	    // Enabled only after the GettingISDCode step receives an ISD code that is not the text
	    // "null".
	    acceptBtn.setEnabled(false);
		
		webView = (WebView) findViewById(R.id.terms_webView);

		alertdialog = new AlertDialogManager();

		webView.loadUrl("file:///android_asset/terms.html");
		
		acceptBtn.setOnClickListener(new View.OnClickListener() {

			/*
			 * Clicking the button does nothing.
			 */
			@Override
			public void onClick(View arg0) {
			}
		});

		// The coordinates are strings, and the chain starts only when neither is empty or "0.0".
		// For example, a Latitude of "0.0" shows the toast, sends no request and leaves the button
		// disabled.
		if(!GpsUtilities.Latitude.equals("") && (!GpsUtilities.Latitude.equals("0.0") && !GpsUtilities.Longitude.equals("")) && 
		   !GpsUtilities.Longitude.equals("0.0"))
		{
			try{
				HashMap<String,String> mdata = new HashMap<String,String>();
				mdata.put("","");

				Utilities.startMyTask(new Asynctask_Executer_Geocoder(mdata,AsynctaskEnum.GettingGeoCoderAddress),"https://nominatim.openstreetmap.org/reverse?");
			}catch(Exception e){e.printStackTrace();}

		}else
		{
			Toast.makeText(getApplicationContext(),"Sorry! we cannot get your location access. Try again.",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tasks run by Asynctask_Executer_Geocoder.
	 *
	 */
	public enum AsynctaskEnum
	{
		/**
		 * Steps run in the order GettingGeoCoderAddress, GettingISDCode, Registering. TermsData,
		 * when run, loads terms and then restarts at GettingGeoCoderAddress.
		 */
		GettingGeoCoderAddress,
		GettingISDCode,
		Registering,
		TermsData
	}

	/*
	 * Internal Asynctask class.
	 */
	class Asynctask_Executer_Geocoder extends AsyncTask<String, Void, String>
	{
		/**
		 * Stays null when the request throws, and that null is what onPostExecute receives.
		 */
		private String res;

		private HashMap<String,String> mData;

		private AsynctaskEnum asynctaskEnum;

		/*
		 * Call Asynctask By passing the request data.
		 */
		public Asynctask_Executer_Geocoder(HashMap<String,String> myData,AsynctaskEnum asynctaskEnum) 
		{
			mData = myData;

			this.asynctaskEnum = asynctaskEnum;
		}

		/*
		 * On starting the call.
		 */
		@Override
		protected void onPreExecute() 
		{
			// Every step stores its dialog in the shared field and records itself as task, so
			// onDestroy acts on the most recent step.
			dialog = ProgressDialog.show(TermAndServices.this,"","Loading..");
			task = this;

			super.onPreExecute();
		}

		/*
		 * Background process
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			switch (asynctaskEnum) {
			case GettingGeoCoderAddress:
				
				try{
					// Builds the lookup URL from the current GpsUtilities coordinates with the
					// JSON format flag, without using params.
					res = HttpUtilites.executeHttpUrlRequestPost("https://nominatim.openstreetmap.org/reverse?format=json&lat="+GpsUtilities.Latitude+"&lon="+GpsUtilities.Longitude);
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			case GettingISDCode:
				
				try {
					res = HttpUtilites.executehttpPost(params[0],mData);
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//Falls through: the request is posted once more below.

			case Registering:
				
				try {
					res = HttpUtilites.executehttpPost(params[0],mData);
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case TermsData:
				
				try {
					res = HttpUtilites.executehttpPost(params[0],mData);
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}

			return res; 
		}

		/*
		 * After execution is done.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			// Closes this step's dialog before the switch, because the branches below may start
			// the next step, which puts a new dialog in the same field.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}

			switch (asynctaskEnum) {
			case GettingGeoCoderAddress:
				try{
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj != null){
						
						JSONObject address = jsonObj.getJSONObject("address");
											
						// getString throws when the address has no country, which sends the flow
						// to parseExceptionally even if a country_code is present. The name itself
						// is only logged.
						String PresentCountry = address.getString("country");

						//Get country code from locale.
						Locale loc = TermAndServices.this.getResources().getConfiguration().locale;

						String localeFromCountryTxtCode = loc.getCountry();

						//Get the present country code from OpenStreetMap api response.
						String PresentCountryCodeTxt = address.getString("country_code");
						
						// When Nominatim gives an empty code or the text "null", the device
						// locale's country is used instead; with locale en_US that gives "US".
						if(PresentCountryCodeTxt.equals("") || PresentCountryCodeTxt.equals("null"))
						{
							PresentCountryCodeTxt = localeFromCountryTxtCode;
						}

						Log.i("-- Open street Country --",PresentCountry);
					
						try{
							
							HashMap<String,String> mdata = new HashMap<String,String>();
							// Locale.US upper-casing turns "de" into "DE" whatever the device
							// language is.
							mdata.put("countryCode",PresentCountryCodeTxt.toUpperCase(Locale.US));

							Utilities.startMyTask(new Asynctask_Executer_Geocoder(mdata,AsynctaskEnum.GettingISDCode),ServerAPI.URL+"user/isdCode");
							
						}catch(Exception e){e.printStackTrace();}
					}

				}catch (JSONException e) 
				{
					e.printStackTrace();
					
					// Every catch in this branch falls back the same way, so an unreadable reply
					// or a null result from a failed request still leads to an ISD lookup.
					parseExceptionally();
					
				} catch (NullPointerException e) {
					e.printStackTrace();
					
					parseExceptionally();
					
				} catch (RuntimeException e) {
					e.printStackTrace();
					
					parseExceptionally();
					
				} catch (Exception e) {
					e.printStackTrace();
					
					parseExceptionally();
					
				}
				
				break;
				
			case GettingISDCode:
				
				try{
					
					JSONObject jsonObj = new JSONObject(result);

					if(jsonObj != null)
					{
						JSONObject objNxt = jsonObj.getJSONObject("Response");

						String getISDCode =  objNxt.getString("isd_code");
						
						String getCountryCode =  objNxt.getString("countryCode");
						
						String getCountryName =  objNxt.getString("countryName");
						
						// The text "null" ends the chain with a toast: the button stays disabled
						// and the registration screen never opens.
						if(!getISDCode.equals("null")){
                             
							countryISDCode = getISDCode;

							acceptBtn.setEnabled(true);
						 
							// Repoints the shared field at the USER_INFO file and saves the
							// server's country name and code there.
							sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE); 
							SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString("user_living_country", getCountryName);
							editor.putString("user_living_country_code", getCountryCode);
							editor.commit();
							
							try{
								
								HashMap<String,String> mdata = new HashMap<String,String>();
								mdata.put("deviceToken",GcmUtilities.deviceToken);
								mdata.put("device","android");
								mdata.put("OS","android ("+Utilities.getOSversion()+")");
								mdata.put("model",Utilities.getDeviceModelname());
								mdata.put("country",getCountryName);
								Utilities.startMyTask(new Asynctask_Executer_Geocoder(mdata,AsynctaskEnum.Registering),ServerAPI.URL+"user/registerDevice");
							}catch(Exception e){e.printStackTrace();}
						 
						}else
						{
							Toast.makeText(getApplicationContext(),"Sorry! we cannot get your country code",Toast.LENGTH_SHORT).show();
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry! we cannot get your country code",Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry! we cannot get your country code",Toast.LENGTH_SHORT).show();
				} catch (RuntimeException e) {
					// Other exceptions are only logged, with no toast; on every failure path in
					// this branch no further step starts.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case Registering:
				
				try{
					
					JSONObject jsonObj = new JSONObject(result);

					if(jsonObj != null)
					{
						JSONObject objNxt = jsonObj.getJSONObject("header");

						String getStatusCode =  objNxt.getString("status");
						
						// Only status "1" is logged. Any other status, or a parse failure, still
						// continues to the registration screen below.
						if(getStatusCode.equals("1")){
							
							Log.i("Device Registration","Success");
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs whatever the registration result was, passing the ISD code stored by the
				// GettingISDCode step.
				Intent i = new Intent(TermAndServices.this,RegistrationScreen.class);
				i.putExtra("COUNTRY_ISD_CODE",countryISDCode);
				startActivity(i);
				finish();
				overridePendingTransition(UserInfo.IN_ANIMATION,UserInfo.OUT_ANIMATION);
				
				break;
				
			case TermsData:
				
				try{
					
					JSONObject jsonObj = new JSONObject(result);

					if(jsonObj != null)
					{
						JSONObject objNxt = jsonObj.getJSONObject("Response");

						String getTermsData =  objNxt.getString("termsOfService");
					
						// Replaces the asset page with the server's terms HTML.
						webView.loadData(getTermsData,"text/html","UTF-8");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs whether or not the terms parsed, starting the geocoder chain again as
				// onCreate does.
				try{
					HashMap<String,String> mdata = new HashMap<String,String>();
					mdata.put("","");
					Utilities.startMyTask(new Asynctask_Executer_Geocoder(mdata,AsynctaskEnum.GettingGeoCoderAddress),"https://nominatim.openstreetmap.org/reverse?");
			    }catch(Exception e){e.printStackTrace();}
				
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	/*
	 * A destroyed screen closes its dialog and stops its chain of requests; a recreated one starts its own.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// task holds only the latest step, so this cancels the request in flight. A cancelled
		// AsyncTask gets onCancelled instead of onPostExecute, so no further step starts.
		if (task != null)
			task.cancel(true);
		super.onDestroy();
	}

	/*
	 * Reverse Geocoding Exception catch
	 */
	public void parseExceptionally()
	{
		// If this returns null, toUpperCase throws, the catch below logs it and no ISD request
		// starts.
		String getCountryCodeTxt = Utilities.getUserCountry(getApplicationContext());

		//Get ISD code from server for the user's country.
		try{
			HashMap<String,String> mdata = new HashMap<String,String>();
			mdata.put("countryCode",getCountryCodeTxt.toUpperCase(Locale.US));

			Asynctask_Executer_Geocoder thread = new Asynctask_Executer_Geocoder(mdata,AsynctaskEnum.GettingISDCode);

			Utilities.startMyTask(thread,ServerAPI.URL+"user/isdCode");

		}catch(Exception e){e.printStackTrace();}
	}
}
