/*
 * Shows the signed-in user's alert history as a paged list and opens a map screen for the tapped
 * entry. The first page is requested in onCreate when a connection is found, and each pull from
 * the list's end requests a larger page. Both requests go through Asynctask_Executer, which posts
 * the user ID and page size to the alert-history endpoint off the main thread. Its onPostExecute
 * appends each record's fields to fourteen parallel lists held by the activity, so index i of
 * every list describes the same alert, then raises item_count by 15 and binds or refreshes the
 * adapter. The flag call_from_pulltorefresh decides whether a progress dialog is shown and whether
 * the adapter is rebuilt or only notified.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryList extends Activity {
	public enum AsynctaskEnum {
		AlertHistory
	}
	/**
	 * Request body, rebuilt before every request; the task keeps the map it was handed.
	 */
	private HashMap <String, String> mdata;
	private ListView History_Alert_List;
	/**
	 * Parallel per-alert lists that only grow by appending, one entry per parsed record, so they
	 * keep equal lengths and a row index selects the same alert in each.
	 */
	private ArrayList< String > type, alertID, alertType, receiverType, alertLong, alertLat, street, city, country, zip, distance, alertDate_12hr, alertDate_24hr, message;
	ConnectionDetector cd;
	private ProgressDialog dialog;
	private ListAdapter_History_item adapter;
	/**
	 * Set just before a pull starts its task and cleared only after that pull's reply parses, so a
	 * failed pull leaves it true.
	 */
	public boolean call_from_pulltorefresh = false;
	private PullToRefreshListView mPullRefreshlistView;
	/**
	 * Page size sent as records_per_page and the end of the range read from a reply; starts at 15
	 * and grows by 15 after each parsed reply.
	 */
	public int item_count = 15;
	

	ImageView homeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.history_list);
		AppsFlyerLib.sendTracking(this);
		type = new ArrayList<String>();
		alertID = new ArrayList<String>();
		alertType = new ArrayList<String>();
		receiverType = new ArrayList<String>();
		alertLong = new ArrayList<String>();
		alertLat = new ArrayList<String>();
		street = new ArrayList<String>();
		city = new ArrayList<String>();
		country = new ArrayList<String>();
		zip = new ArrayList<String>();
		distance = new ArrayList<String>();
		alertDate_12hr = new ArrayList<String>();
		alertDate_24hr = new ArrayList<String>();
		message = new ArrayList<String>();


		homeBtn=(	ImageView)findViewById(R.id.alert_history_home_btn);		

		mPullRefreshlistView= (PullToRefreshListView) findViewById(R.id.alert_history_screen_pulltorefresh_listview);

		History_Alert_List = mPullRefreshlistView.getRefreshableView();


		//		set the mode to PULL_FROM_END
		mPullRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		//		setup the OnRefresh listener
		mPullRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Set before the task is built so onPreExecute skips the progress dialog and
				// onPostExecute takes the notify path.
				call_from_pulltorefresh = true;

				mdata = new HashMap < String, String > ();
				mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
				// Asks for every record up to the new total, e.g. 30 on the first pull; the parser
				// then skips the 15 already held.
				mdata.put("records_per_page",Integer.toString(item_count));
				Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.AlertHistory);
				Utilities.startMyTask(thread, ServerAPI.URL + "user/alertHistory");

			}

		});

		History_Alert_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The row id, not arg2, is used as the index into the parallel lists; an
				// out-of-range index is caught below and nothing opens.
				int position = (int) arg3;

				// Alerts typed "emergencyContact", in any letter case, open MapScreenEmergency and
				// all others open MapScreen, each with the same set of extras.
				if ((alertType.get(position)).equalsIgnoreCase("emergencyContact")) {
					try {
						Intent mov = new Intent(HistoryList.this, MapScreenEmergency.class);
						mov.putExtra("gcm_type", type.get(position));
						mov.putExtra("gcm_receiverType", receiverType.get(position));
						// The street is what the map screen receives as its notification message.
						mov.putExtra("gcm_notificationMessage", street.get(position));						
						mov.putExtra("gcm_city_state_country", city.get(position) +", " + country.get(position));
						mov.putExtra("gcm_latitude", alertLat.get(position));
						mov.putExtra("gcm_longitude", alertLong.get(position));
						mov.putExtra("gcm_alertID", alertID.get(position));
						mov.putExtra("gcm_aType", alertType.get(position));
						mov.putExtra("gcm_alertDate_12hr", alertDate_12hr.get(position));
						mov.putExtra("gcm_alertDate_24hr", alertDate_24hr.get(position));
						mov.putExtra("gcm_message", message.get(position));
						mov.putExtra("gcm_time_stamp", Utilities.getCurrentTimeStamp());
						mov.putExtra("gcm_from", "History");
						Log.e("alertID.get(position)",alertID.get(position) + "" );
						startActivity(mov);
						// Closes this screen once the map screen starts; coming back runs onCreate
						// again and reloads from the first page.
						finish();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					catch (NullPointerException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						Intent mov = new Intent(HistoryList.this, MapScreen.class);
						mov.putExtra("gcm_type", type.get(position));
						mov.putExtra("gcm_receiverType", receiverType.get(position));
						mov.putExtra("gcm_notificationMessage", street.get(position));						
						mov.putExtra("gcm_city_state_country", city.get(position) +", " + country.get(position));
						mov.putExtra("gcm_latitude", alertLat.get(position));
						mov.putExtra("gcm_longitude", alertLong.get(position));
						mov.putExtra("gcm_alertID", alertID.get(position));
						mov.putExtra("gcm_aType", alertType.get(position));
						mov.putExtra("gcm_alertDate_12hr", alertDate_12hr.get(position));
						mov.putExtra("gcm_alertDate_24hr", alertDate_24hr.get(position));
						mov.putExtra("gcm_message", message.get(position));
						mov.putExtra("gcm_time_stamp", Utilities.getCurrentTimeStamp());
						mov.putExtra("gcm_from", "History");
						Log.e("alertID.get(position)",alertID.get(position) + "" );
						startActivity(mov);
						finish();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					catch (NullPointerException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.e("Clicked item Position is", "Clicked item Position is " + arg2);
			}



		});





		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View paramView) {

				// Returns to the home screen and closes this one, with the bottom-slide animation
				// only when animations are turned on.
				Intent mov=new Intent(HistoryList.this,AlertHomeActivity.class);
				startActivity(mov);
				finish();
				if(UserInfo.NavigateAnimationState)
					overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}		



		});

		cd = new ConnectionDetector(getApplicationContext());


		// Offline, no request is made and the non-cancelable dialog's OK button closes the screen.
		if (!cd.isConnectingToInternet()){
			showAlertDialog(HistoryList.this, "Internet Connection Error", "Data service is off, please re-connect it.", false);

		}
		else {

			mdata = new HashMap < String, String > ();
			mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			// item_count is still 15 here, so the first request asks for one page.
			mdata.put("records_per_page",Integer.toString(item_count));
			Log.i("Passing User ID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Log.i("Passing Count",  "" + item_count);

			Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.AlertHistory);
			Utilities.startMyTask(thread, ServerAPI.URL + "user/alertHistory");

		}



	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Each getter hands out the live list, so a caller sees later appends and clears.
	 */
	public ArrayList< String > getType() {
		return type;
	}
	public ArrayList< String > getAlertID() {
		return alertID;
	}
	public ArrayList< String > getAlertType() {
		return alertType;
	}
	public ArrayList< String > getReceiverType() {
		return receiverType;
	}
	public ArrayList< String > getAlertLong() {
		return alertLong;
	}
	public ArrayList< String > getAlertLat() {
		return alertLat;
	}
	public ArrayList< String > getStreet() {
		return street;
	}
	public ArrayList< String > getCity() {
		return city;
	}
	public ArrayList< String > getCountry() {
		return country;
	}
	public ArrayList< String > getZip() {
		return zip;
	}
	public ArrayList< String > getDistance() {
		return distance;
	}
	public ArrayList< String > getAlertDate_12hr() {
		return alertDate_12hr;
	}
	public ArrayList< String > getAlertDate_24hr() {
		return alertDate_24hr;
	}
	public ArrayList< String > getMessage() {
		return message;
	}
	/**
	 * Empties all fourteen lists together so their lengths stay equal; item_count is left as it
	 * is.
	 */
	public void ClearArray() {
		type.clear();
		alertID.clear();
		alertType.clear();
		receiverType.clear();
		alertLong.clear();
		alertLat.clear();
		street.clear();
		city.clear();
		country.clear();
		zip.clear();
		distance.clear();
		alertDate_12hr.clear();
		alertDate_24hr.clear();
		message.clear();
	}


	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setIcon(R.drawable.alert_info_blue_bubble)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			// The dialog is built non-cancelable, so this button is the only way out of it, and it
			// closes the activity as well.
			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();
				finish();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();


		// Set after create and before show so the animation style applies when the dialog appears.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;

		// show it
		alertDialog.show();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back starts the home screen and finishes this one, then still passes the event to the
		// default handler below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent mov=new Intent(HistoryList.this,AlertHomeActivity.class);
			startActivity(mov);
			finish();			
			if(UserInfo.NavigateAnimationState)
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
		}

		return super .onKeyDown(keyCode, event);
	}

	/**
	 * Runs one POST and parses its reply on the UI thread; asynctaskEnum selects the parsing
	 * branch and has only the AlertHistory case.
	 */
	class Asynctask_Executer extends AsyncTask < String, Void, String > {

		private String res;
		private HashMap < String, String > mData;
		private AsynctaskEnum asynctaskEnum;


		public Asynctask_Executer(HashMap < String, String > myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			// Only the first load shows a blocking dialog; a pull already shows the list's own
			// refresh indicator.
			if (!call_from_pulltorefresh)
				dialog = ProgressDialog.show(HistoryList.this, "", "Loading..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String...aurl) {


			try {
				// Any exception is logged and leaves res null, which onPostExecute treats as a
				// failed request.
				res = HttpUtilites.executehttpPost(aurl[0], mData);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				// Guarded because a pull shows no dialog, and the field may still refer to an
				// earlier, already dismissed one.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			switch (asynctaskEnum) {

			case AlertHistory:
				// A network failure leaves res null in doInBackground. In that case the dialog is
				// dismissed and the refresh indicator is completed.
				if (result == null) {
					Log.e("result", "result is null");
					mPullRefreshlistView.onRefreshComplete();
					return;
				}
				try {
					final JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						// The reply must hold Response.alertHistory as an array; a missing key
						// throws JSONException and goes to the catch below.
						JSONArray alertJsonArray = jsonObj.getJSONObject("Response").getJSONArray("alertHistory");

						int array_length = alertJsonArray.length();

						// Starts past the records already held, e.g. item_count 30 with a reply of
						// 30 records reads indices 15 to 29; a reply of only 20 reads 15 to 19.
						for (int i = (item_count - 15); i < array_length; i++) {
							// a broken entry is skipped, the rest of the page is still read
							try {
								JSONObject subarray = alertJsonArray.getJSONObject(i);
								// Each field falls back to an empty string when absent, so one
								// missing key never leaves the lists at different lengths.
								try {

									type.add(subarray.getString("type"));
								} catch (JSONException e) {

									e.printStackTrace();
									type.add("");
								}

								try {

									alertID.add(subarray.getString("alertID"));
								} catch (JSONException e) {

									e.printStackTrace();
									alertID.add("");
								}

								try {

									alertType.add(subarray.getString("alertType"));
								} catch (JSONException e) {

									e.printStackTrace();
									alertType.add("");
								}

								try {

									receiverType.add(subarray.getString("receiverType"));
								} catch (JSONException e) {

									e.printStackTrace();
									receiverType.add("");
								}

								try {

									alertLong.add(subarray.getString("alertLong"));
								} catch (JSONException e) {
									e.printStackTrace();
									alertLong.add("");
								}

								try {

									alertLat.add(subarray.getString("alertLat"));
								} catch (JSONException e) {
									e.printStackTrace();
									alertLat.add("");
								}

								try {

									street.add(subarray.getString("street"));
								} catch (JSONException e) {
									e.printStackTrace();
									street.add("");
								}

								try {

									city.add(subarray.getString("city"));
								} catch (JSONException e) {
									e.printStackTrace();
									city.add("");
								}

								try {

									country.add(subarray.getString("country"));
								} catch (JSONException e) {
									e.printStackTrace();
									country.add("");
								}

								try {

									zip.add(subarray.getString("zip"));
								} catch (JSONException e) {
									e.printStackTrace();
									zip.add("");
								}

								try {

									distance.add(subarray.getString("distance"));
								} catch (JSONException e) {
									e.printStackTrace();
									distance.add("");
								}

								try {

									alertDate_12hr.add(subarray.getString("alertDate_12hr"));
								} catch (JSONException e) {
									e.printStackTrace();
									alertDate_12hr.add("");
								}

								try {

									alertDate_24hr.add(subarray.getString("alertDate_24hr"));
								} catch (JSONException e) {
									e.printStackTrace();
									alertDate_24hr.add("");
								}

								try {
									String Message = subarray.getString("message");
									Message=Message.replace("???? ???????", "India");
									message.add(Message);

								} catch (JSONException e) {
									e.printStackTrace();
									message.add("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// The lists hold every page so far, so the list is hidden only when no
						// alert has ever been loaded.
						if (alertID.size() == 0) {
							mPullRefreshlistView.setVisibility(ListView.INVISIBLE);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();

					// A parse failure ends the load without advancing item_count, completes the
					// refresh indicator, and hides the list only when nothing has been loaded yet.
					if (alertID.size() == 0 || alertID == null) {
						mPullRefreshlistView.setVisibility(ListView.INVISIBLE);
					}
					mPullRefreshlistView.onRefreshComplete();
					return;
				}

				// Reached only after a parsed reply, even one with fewer new records than a page,
				// so the next pull asks for 15 more.
				item_count += 15;

				// The adapter is created by the first load, over alertDate_12hr. Later pages only
				// notify it, because the same list objects are appended to. A pull after a failed
				// first load creates it.
				if (call_from_pulltorefresh) {

					// These sizes should all match, since every parsed record adds one entry to
					// each list.
					System.out.println(item_count);

					System.out.println(type.size());
					System.out.println(alertID.size());
					System.out.println(alertType.size());
					System.out.println(receiverType.size());

					System.out.println(alertLong.size());
					System.out.println(alertLat.size());
					System.out.println(street.size());

					System.out.println(city.size());
					System.out.println(country.size());
					System.out.println(zip.size());					

					System.out.println(distance.size());
					System.out.println(alertDate_12hr.size());
					System.out.println(alertDate_24hr.size());
					System.out.println(message.size());				

					// Cleared here so the next pull's task starts from the pull path again.
					call_from_pulltorefresh = false;

					if (adapter == null) {
						adapter = new ListAdapter_History_item(HistoryList.this, R.layout.alert_history_listitem, alertDate_12hr);
						History_Alert_List.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					mPullRefreshlistView.onRefreshComplete();

				} else {

					// Each non-pull load builds a fresh adapter over alertDate_12hr, which is one
					// of the list objects later pulls append to.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							System.out.println(item_count);

							System.out.println(type.size());
							System.out.println(alertID.size());
							System.out.println(alertType.size());
							System.out.println(receiverType.size());

							System.out.println(alertLong.size());
							System.out.println(alertLat.size());
							System.out.println(street.size());

							System.out.println(city.size());
							System.out.println(country.size());
							System.out.println(zip.size());					

							System.out.println(distance.size());
							System.out.println(alertDate_12hr.size());
							System.out.println(alertDate_24hr.size());
							System.out.println(message.size());							

							adapter = new ListAdapter_History_item(HistoryList.this, R.layout.alert_history_listitem, alertDate_12hr);
							History_Alert_List.setAdapter(adapter);

						}
					});
				}

				break;

			default:
				break;
			}

			super.onPostExecute(result);
		}
	}
}
