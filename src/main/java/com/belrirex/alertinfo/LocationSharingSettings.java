/*
 * Shows the stored user's subscribers, each with two permission ticks, lets the user change those
 * permissions and switch the active subscriber group, and sends each change to the server. Both
 * adapters read straight from the static parallel lists on LocationSharing, so those lists must
 * keep the same length and index order, and each change to them needs notifyDataSetChanged to
 * show. Header taps, row ticks, group ticks and the request dialog each build a parameter map and
 * run an Asynctask_Executer. Its AsynctaskEnum picks both the progress text and how the JSON reply
 * is handled. Some replies start another task: a group change reloads that group's subscribers,
 * and a header-driven permission update reloads the full subscriber list, which rebuilds the
 * shared lists through clearArray.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two header texts and the three navigation icons, and
 * onClick dispatches on the view ID.
 */
public class LocationSharingSettings extends Activity implements OnClickListener {

	// Permission header texts and navigation buttons
	TextView viewMeTxt, viewTxt;
	TextView permissionTxt;
	ImageView callBtn, homeBtn, mapBtn;

	// viewMeBtn
	boolean viewMeBtnClick = false;
	/**
	 * Set by the matching header tap in onClick and read by the UpdatePermission reply handler,
	 * which reloads the subscriber list only when one of them is set. Both are cleared on success,
	 * on server error and on exception alike, with view-me checked first.
	 */
	boolean viewBtnClick = false;

	// Subscriber list and group list
	ListView list, groupList;

	// Array Adapter
	private ImageAdapterList adapter;
	/**
	 * Neither adapter holds a copy of its data; both read LocationSharing's static lists on every
	 * call, so changing those lists needs a notifyDataSetChanged call before the rows show it.
	 */
	private SliderAdapterList sliderAdapter;

	/**
	 * Shared by every task: onPreExecute stores its progress dialog here, and onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog dialog = null;
	int getAllViewMeTickedCount = 0;
	/**
	 * Index of the group whose tick was tapped last; when an UpdateSubscriberGroup reply succeeds,
	 * only this index gets status "1" in LocationSharing.groupStatus.
	 */
	int getSelectedPosition = 0;

	SlidingDrawer slidingDrawer;
	TableRow createNewGroup;
	/**
	 * Label for the drawer handle. It starts from the SELECTED_GROUP extra, stays empty without
	 * one, and is overwritten by the slider adapter with the name of any group whose status is
	 * "1".
	 */
	String getGroupName = "";
	Button slideOpenButton;

	// ImageLoader
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept up to date by the drawer listeners so the slider adapter, which also relabels the
	 * handle, shows "Close" instead of the group name while the drawer is open.
	 */
	boolean isDrawerOpen = false;

	/**
	 * Chosen per task; it selects the progress message in onPreExecute and the branch of
	 * onPostExecute that parses the reply.
	 */
	public enum AsynctaskEnum {
		UpdateSubscriberGroup, UpdatePermission, GettingSubscriberList, SendAcceptRequest
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_sharing_settings);

		// The group name must be read before slideOpenButton.setText below, and a missing extra
		// leaves the empty default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.getGroupName = extras.getString("SELECTED_GROUP");
		}

		// ---------------------------------------------------------------------------
		// AppsFlyer tracking
		// ---------------------------------------------------------------------------
		AppsFlyerLib.sendTracking(this);

		try {
			// Profile images show the same placeholder while loading, for an empty URI and on
			// failure. They are cached in memory and on disc and decoded as RGB_565, which uses
			// two bytes per pixel and drops alpha.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.alert_ic_no_img) // resource
																	// or
																	// drawable
					.showImageForEmptyUri(R.drawable.alert_ic_no_img) // resource
																		// or
																		// drawable
					.showImageOnFail(R.drawable.alert_ic_no_img) // resource or
																	// drawable
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Custom Font
		Typeface face = Typeface.createFromAsset(getAssets(), "square.ttf");

		// Both header texts and the three icons route to this activity's onClick; the permission
		// header text only gets the custom font.
		viewMeTxt = (TextView) findViewById(R.id.location_sharing_view_me_txt);
		viewMeTxt.setTag("false");
		viewMeTxt.setTypeface(face);
		viewMeTxt.setOnClickListener(this);
		viewTxt = (TextView) findViewById(R.id.location_sharing_view_txt);
		viewTxt.setTypeface(face);
		viewTxt.setOnClickListener(this);
		permissionTxt = (TextView) findViewById(R.id.location_sharing_permission_txt);
		permissionTxt.setTypeface(face);
		callBtn = (ImageView) findViewById(R.id.location_sharing_permission_call_btn);
		callBtn.setOnClickListener(this);
		homeBtn = (ImageView) findViewById(R.id.location_sharing_permission_home_btn);
		homeBtn.setOnClickListener(this);
		mapBtn = (ImageView) findViewById(R.id.location_sharing_permission_map);
		mapBtn.setOnClickListener(this);
		list = (ListView) findViewById(R.id.location_sharing_permission_list);

		slideOpenButton = (Button) findViewById(R.id.location_sharing_setting_users_group_slider_close_btn);
		slideOpenButton.setText(getGroupName);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.location_sharing_setting_users_group_slider);
		groupList = (ListView) findViewById(R.id.location_sharing_setting_users_group_list);

		createNewGroup = (TableRow) findViewById(R.id.location_sharing_setting_users_group_slider_create_new_group);
		// Opening group creation finishes this screen rather than leaving it on the back stack.
		createNewGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent im = new Intent(LocationSharingSettings.this,
						LocationSharingCreateNewGroup.class);
				startActivity(im);
				finish();
			}
		});

		// While the drawer is open the subscriber list is disabled and the handle reads "Close";
		// closing re-enables the list and shows getGroupName, which the slider adapter may have
		// changed in the meantime.
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						list.setEnabled(false);
						slideOpenButton.setText("Close");
						isDrawerOpen = true;
					}
				});
		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						list.setEnabled(true);
						slideOpenButton.setText(getGroupName);
						isDrawerOpen = false;
					}
				});

		// The constructor ignores its context, and rows are inflated through the activity's own
		// getSystemService.
		adapter = new ImageAdapterList(getApplicationContext());
		list.setAdapter(adapter);

		// The row position indexes the parallel LocationSharing lists directly, so ProfilePic,
		// FirstName, LastName and SubscriberID must line up with the rows shown. The screen
		// finishes after handing the picture, the full name and the ID to
		// LocationSharingAssignUsers.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent move = new Intent(LocationSharingSettings.this,
						LocationSharingAssignUsers.class);
				move.putExtra("SUBSCRIBER_PRO_PIC",
						LocationSharing.ProfilePic.get(position));
				move.putExtra("SUBSCRIBER_NAME", LocationSharing.FirstName
						.get(position) + " "
						+ LocationSharing.LastName.get(position));
				move.putExtra("SUBSCRIBER_ID",
						LocationSharing.SubscriberID.get(position));
				startActivity(move);
				finish();
			}
		});

		sliderAdapter = new SliderAdapterList(getApplicationContext());
		groupList.setAdapter(sliderAdapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no rows, both header toggles are disabled; the first onPostExecute of any task
		// turns them back on.
		if (list.getCount() == 0) {
			viewMeTxt.setEnabled(false);
			viewTxt.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent in, inn;
		String viewMeSubscriberIDs, viewSubscriberIDs;
		HashMap<String, String> mdata, mdataa;
		Asynctask_Executer thread, threadd;
		switch (v.getId()) {
		case R.id.location_sharing_view_me_txt:
			// Tapping one header disables the other until the reply arrives, when onPostExecute
			// re-enables both.
			viewTxt.setEnabled(false);
			try {
				viewMeBtnClick = true;
				// The view-me header works as select-all or clear-all. With 3 subscribers and all
				// 3 already in viewMeCheckList it sends "null|null|null"; otherwise it sends every
				// ID, for example "4|8|15".
				if (LocationSharing.viewMeCheckList.size() == LocationSharing.SubscriberID
						.size()) {
					// everyone already ticked: send "null" for each subscriber
					ArrayList<String> doEmpty = new ArrayList<String>();
					for (int k = 0; k < LocationSharing.SubscriberID.size(); k++) {
						doEmpty.add("null");
					}
					viewMeSubscriberIDs = formatParsingString(doEmpty);
				} else {
					viewMeSubscriberIDs = formatParsingString(LocationSharing.SubscriberID);
				}
				// The other column keeps its current ticks. When none are ticked, the empty string
				// is replaced by one "null" per subscriber, so with 3 subscribers and no ticks it
				// becomes "null|null|null".
				viewSubscriberIDs = formatParsingString(LocationSharing.viewCheckList);
				if (viewSubscriberIDs.equals("")) {
					ArrayList<String> doEmpty = new ArrayList<String>();
					for (int k = 0; k < LocationSharing.SubscriberID.size(); k++) {
						doEmpty.add("null");
					}
					viewSubscriberIDs = formatParsingString(doEmpty);
				}
				Log.i("-- Adding All View Me Subscribers --", viewMeSubscriberIDs);
				mdataa = new HashMap<String, String>();
				mdataa.put("userID",
						SharedPreferenceInfo
								.getUserID(getApplicationContext()));
				mdataa.put("viewMeSubscriberID", viewMeSubscriberIDs);
				mdataa.put("viewSubscriberID", viewSubscriberIDs);
				// The reply is handled in the UpdatePermission branch of onPostExecute, which
				// finds viewMeBtnClick set and reloads the full subscriber list.
				threadd = new Asynctask_Executer(mdataa,
						AsynctaskEnum.UpdatePermission);
				Utilities.startMyTask(threadd, ServerAPI.URL
						+ "subscriber/updatePermissions");
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.location_sharing_view_txt:
			viewMeTxt.setEnabled(false);
			try {
				viewBtnClick = true;
				// Same as the view-me case with the roles of the two lists swapped: this toggles
				// every subscriber's view tick and keeps the view-me ticks as they are.
				if (LocationSharing.viewCheckList.size() == LocationSharing.SubscriberID
						.size()) {
					// everyone already ticked: send "null" for each subscriber
					ArrayList<String> doEmpty = new ArrayList<String>();
					for (int k = 0; k < LocationSharing.SubscriberID.size(); k++) {
						doEmpty.add("null");
					}
					viewSubscriberIDs = formatParsingString(doEmpty);
				} else {
					viewSubscriberIDs = formatParsingString(LocationSharing.SubscriberID);
				}
				viewMeSubscriberIDs = formatParsingString(LocationSharing.viewMeCheckList);
				if (viewMeSubscriberIDs.equals("")) {
					ArrayList<String> doEmpty = new ArrayList<String>();
					for (int k = 0; k < LocationSharing.SubscriberID.size(); k++) {
						doEmpty.add("null");
					}
					viewMeSubscriberIDs = formatParsingString(doEmpty);
				}
				Log.i("-- Adding All View Subscribers --", viewSubscriberIDs);
				mdata = new HashMap<String, String>();
				mdata.put("userID",
						SharedPreferenceInfo
								.getUserID(getApplicationContext()));
				mdata.put("viewMeSubscriberID", viewMeSubscriberIDs);
				mdata.put("viewSubscriberID", viewSubscriberIDs);
				thread = new Asynctask_Executer(mdata,
						AsynctaskEnum.UpdatePermission);
				Utilities.startMyTask(thread, ServerAPI.URL
						+ "subscriber/updatePermissions");
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.location_sharing_permission_call_btn:
			in = new Intent(LocationSharingSettings.this, CallActivity.class);
			startActivity(in);
			finish();
			// The transition is overridden right after finish so it applies to this switch, and
			// only when UserInfo.NavigateAnimationState is on.
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
		case R.id.location_sharing_permission_home_btn:
			in = new Intent(LocationSharingSettings.this,
					AlertHomeActivity.class);
			startActivity(in);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
		case R.id.location_sharing_permission_map:
			// The map icon goes back to LocationSharing without a custom transition.
			inn = new Intent(LocationSharingSettings.this,
					LocationSharing.class);
			startActivity(inn);
			finish();
			break;
		}
	}

	/**
	 * Joins the items with "|" in list order, so ["4","8","15"] becomes "4|8|15" and an empty list
	 * gives "". A separator is only added once the result is non-empty, so empty leading items
	 * drop out: ["","5"] gives "5".
	 */
	public String formatParsingString(ArrayList<String> getList) {
		String parseFormat = "";
		for (int i = 0; i < getList.size(); i++) {
			if (parseFormat.equals("")) {
				parseFormat = getList.get(i);
			} else {
				parseFormat = parseFormat + "|" + getList.get(i);
			}
		}
		return parseFormat;
	}

	/**
	 * Posts one parameter map to a URL off the main thread and handles the JSON reply back on it.
	 * The enum passed to the constructor decides the progress message and the reply handling, and
	 * several branches start another Asynctask_Executer from inside onPostExecute.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {

		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData,
				AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		/**
		 * Form fields for the POST. The result string stays null when the post throws, because
		 * both catch blocks only print the exception.
		 */
		private HashMap<String, String> mData = null;
		private String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each kind stores a fresh progress dialog in the shared dialog field, replacing any
			// reference held there before.
			switch (this.asynctaskEnum) {
			case UpdateSubscriberGroup:
				dialog = ProgressDialog.show(LocationSharingSettings.this, "",
						"Updating..");
				break;
			case UpdatePermission:
				dialog = ProgressDialog.show(LocationSharingSettings.this, "",
						"Updating permission..");
				break;
			case GettingSubscriberList:
				dialog = ProgressDialog.show(LocationSharingSettings.this, "",
						"Loading..");
				break;
			case SendAcceptRequest:
				dialog = ProgressDialog.show(LocationSharingSettings.this, "",
						"Sending..");
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the first argument the task was executed with, used as the endpoint
				// URL; mData supplies the form fields.
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HashMap<String, String> mdataa;
			Asynctask_Executer threadd;
			// Both header toggles are re-enabled whatever the outcome, undoing the disabling done
			// in onClick and onResume.
			viewTxt.setEnabled(true);
			viewMeTxt.setEnabled(true);

			// The dialog is dismissed before any follow-up task is started below, so the
			// follow-up's own dialog, stored in the same field, stays up.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			switch (this.asynctaskEnum) {
			// The reply is read as follows: a header.status of "1" means success, and
			// Response.groupID names the group that is now active.
			case UpdateSubscriberGroup:
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj.getJSONObject("header");
						String getStatus = subjsonObj.getString("status");
						if (getStatus.equals("1")) {
							JSONObject getSubheader = jsonObj
									.getJSONObject("Response");
							String getGroupID = getSubheader
									.getString("groupID");
							// Marks only the tapped group as active; with 4 groups and
							// getSelectedPosition 2 the statuses become 0,0,1,0. The slider
							// adapter then relabels the drawer handle from the "1" entry.
							for (int i = 0; i < LocationSharing.groupStatus
									.size(); i++) {
								if (i == getSelectedPosition) {
									LocationSharing.groupStatus.set(i, "1");
								} else {
									LocationSharing.groupStatus.set(i, "0");
								}
							}
							sliderAdapter.notifyDataSetChanged();

							// Chains a GettingSubscriberList task for the newly active group using
							// the groupID from the reply, and that task replaces the shared
							// subscriber lists.
							try {
								mdataa = new HashMap<String, String>();
								mdataa.put(
										"userID",
										SharedPreferenceInfo
												.getUserID(getApplicationContext()));
								mdataa.put("groupID", getGroupID);
								threadd = new Asynctask_Executer(mdataa,
										AsynctaskEnum.GettingSubscriberList);
								Utilities
										.startMyTask(threadd,
												ServerAPI.URL
														+ "subscriber/listGroupSubscribers");
							} catch (NullPointerException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// Row tick changes already updated the lists and the tick image before sending, so on
			// success only header-driven changes trigger a reload. A failure only shows a toast
			// and clears the header flag, leaving any local tick change in place.
			case UpdatePermission:
				try {
					Log.i("Raw Response", result);
					JSONObject jsonObjectResponse = new JSONObject(result);
					if (jsonObjectResponse != null) {
						JSONObject respons = jsonObjectResponse
								.getJSONObject("header");
						String getDesResponse = respons.getString("status");
						if (getDesResponse.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"Updated successfully!", Toast.LENGTH_LONG)
									.show();
							// Both header flags lead to the same listSubscribers reload without a
							// groupID. The flag is cleared first, so later row-tick replies don't
							// reload.
							if (viewMeBtnClick) {
								viewMeBtnClick = false;
								try {
									mdataa = new HashMap<String, String>();
									mdataa.put(
											"userID",
											SharedPreferenceInfo
													.getUserID(getApplicationContext()));
									threadd = new Asynctask_Executer(mdataa,
											AsynctaskEnum.GettingSubscriberList);
									Utilities
											.startMyTask(threadd,
													ServerAPI.URL
															+ "subscriber/listSubscribers");
								} catch (NullPointerException ex) {
									ex.printStackTrace();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else if (viewBtnClick) {
								viewBtnClick = false;
								try {
									mdataa = new HashMap<String, String>();
									mdataa.put(
											"userID",
											SharedPreferenceInfo
													.getUserID(getApplicationContext()));
									threadd = new Asynctask_Executer(mdataa,
											AsynctaskEnum.GettingSubscriberList);
									Utilities
											.startMyTask(threadd,
													ServerAPI.URL
															+ "subscriber/listSubscribers");
								} catch (NullPointerException ex) {
									ex.printStackTrace();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else {
							// The header flag is also cleared on a server-side failure, so the
							// next row-tick reply does not trigger a reload.
							if (viewMeBtnClick) {
								viewMeBtnClick = false;
							} else if (viewBtnClick) {
								viewBtnClick = false;
							}
							Toast.makeText(getApplicationContext(),
									"Error! try again.", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException ex) {
					// Parse errors and runtime errors get the same recovery: clear the header flag
					// and show the connection toast.
					if (viewMeBtnClick) {
						viewMeBtnClick = false;
					} else if (viewBtnClick) {
						viewBtnClick = false;
					}
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					if (viewMeBtnClick) {
						viewMeBtnClick = false;
					} else if (viewBtnClick) {
						viewBtnClick = false;
					}
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				} catch (Exception ex) {
					if (viewMeBtnClick) {
						viewMeBtnClick = false;
					} else if (viewBtnClick) {
						viewBtnClick = false;
					}
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
				break;
			case GettingSubscriberList:
				try {
					// Expects Response.list, an array of subscriber objects. org.json's getString
					// throws JSONException for a missing key, which stops the loop at that record
					// and is only printed.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("Response");
						JSONArray jsonArrayList = subjsonObj
								.getJSONArray("list");
						int count = jsonArrayList.length();

						// The old contents are cleared before appending, so every parallel list
						// starts again from index 0.
						if (LocationSharing.SubscriberID != null) {
							clearArray();
							Log.i("---- Clearing Array on location sharing  ----",
									"true");
						}
						for (int i = 0; i < count; i++) {
							JSONObject response1 = jsonArrayList
									.getJSONObject(i);
							String getFilterGreenSubscribers = response1
									.getString("subscriber_status");
							// Only subscribers whose subscriber_status is "green" are kept. Each
							// kept record appends one entry to every parallel list, which keeps
							// index i meaning the same subscriber in all of them.
							if (getFilterGreenSubscribers.equals("green")) {
								LocationSharing.LastCheckinDate.add(response1
										.getString("last_checkin_date"));
								LocationSharing.LastCheckinTime.add(response1
										.getString("last_checkin_time"));
								LocationSharing.LastCheckinTime12Hrs
										.add(response1
												.getString("last_checkin_time_12hr"));
								LocationSharing.LastCheckinTime24Hrs
										.add(response1
												.getString("last_checkin_time_24hr"));
								LocationSharing.MobileNumberCheck
										.add(response1
												.getString("mobile_number_check"));
								LocationSharing.MyLocationSharing
										.add(response1
												.getString("my_location_sharing"));
								LocationSharing.NumberType.add(response1
										.getString("numberType"));
								LocationSharing.ViewMyLocation.add(response1
										.getString("view_my_location"));
								LocationSharing.SubscriberID.add(response1
										.getString("subscriberID"));
								LocationSharing.FirstName.add(response1
										.getString("first_name"));
								LocationSharing.LastName.add(response1
										.getString("last_name"));
								LocationSharing.MobileNumber.add(response1
										.getString("mobile_number"));
								LocationSharing.EmailAddress.add(response1
										.getString("email_address"));
								LocationSharing.ProfilePic.add(response1
										.getString("profile_pic"));
								LocationSharing.CurrentLongi.add(response1
										.getString("current_long"));
								LocationSharing.CurrentLat.add(response1
										.getString("current_lat"));
								LocationSharing.UserGendratedAlert
										.add(response1
												.getString("user_generated_alert"));
								LocationSharing.UserProxmitiyAlert
										.add(response1
												.getString("user_proximity_alert"));
								LocationSharing.SubscriberPic.add(response1
										.getString("subscriber_pic"));
								LocationSharing.SubscriberFirstName
										.add(response1
												.getString("subscriber_first_name"));
								LocationSharing.SubscriberLastName
										.add(response1
												.getString("subscriber_last_name"));
								LocationSharing.SubLocationSharing
										.add(response1
												.getString("sub_location_sharing"));
								LocationSharing.SubscriberStatus.add(response1
										.getString("subscriber_status"));
								// Only a value of "1" puts the subscriber in a tick list. For
								// example, my_location_sharing "1" with sub_location_sharing "0"
								// adds the ID to viewMeCheckList only; these lists drive the
								// header select-all test and the row toggles.
								if (!response1.getString("my_location_sharing")
										.equals("0")) {
									if (response1.getString(
											"my_location_sharing").equals("1")) {
										LocationSharing.viewMeCheckList
												.add(response1
														.getString("subscriberID"));
									}
								}
								if (!response1.getString("sub_location_sharing")
										.equals("0")) {
									if (response1.getString(
											"sub_location_sharing").equals("1")) {
										LocationSharing.viewCheckList
												.add(response1
														.getString("subscriberID"));
									}
								}
							}
						}
						// The subscriber adapter reads the rebuilt lists directly, so this one
						// call refreshes every row.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the request sent from openConfirmAlert; anything other than header.status
			// "1", or any parse failure, shows the failure toast.
			case SendAcceptRequest:
				try {
					JSONObject jsonResponse = new JSONObject(result);
					if (jsonResponse != null) {
						JSONObject respons = jsonResponse
								.getJSONObject("header");
						String getDesResponse = respons.getString("status");
						if (getDesResponse.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"Request sent successfully!",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Request failed to send!", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Request failed to send!", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	// Alert
	private void openConfirmAlert(String senderName, String getSubscriberID) {
		// Asks for confirmation before sending a location sharing request for a subscriber whose
		// view tick is disabled; setCancelable(false) means only the two buttons close it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("Location Sharing Request");
		alertDialogBuilder.setMessage("Request that " + senderName
				+ " enable location sharing?");
		// set positive button
		alertDialogBuilder.setPositiveButton("Send",
				new DialogInterface.OnClickListener() {

					// Sends userID and the subscriber's ID to sendViewThemRequest, and the
					// SendAcceptRequest branch of onPostExecute handles the reply.
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
						HashMap<String, String> mdataa;
						Asynctask_Executer threadd;
						try {
							mdataa = new HashMap<String, String>();
							mdataa.put(
									"userID",
									SharedPreferenceInfo
											.getUserID(getApplicationContext()));
							mdataa.put("subscriberID", getSubscriberID);
							threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.SendAcceptRequest);
							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "subscriber/sendViewThemRequest");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		// set negative button
		alertDialogBuilder.setNegativeButton("Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		// show it
		alertDialog.show();
	}

	/**
	 * Empties each of the 25 parallel subscriber lists that the GettingSubscriberList branch
	 * fills, including both tick lists; the group lists are left alone.
	 */
	public void clearArray() {
		LocationSharing.SubscriberID.clear();
		LocationSharing.FirstName.clear();
		LocationSharing.LastName.clear();
		LocationSharing.MobileNumber.clear();
		LocationSharing.EmailAddress.clear();
		LocationSharing.ProfilePic.clear();
		LocationSharing.CurrentLongi.clear();
		LocationSharing.CurrentLat.clear();
		LocationSharing.UserGendratedAlert.clear();
		LocationSharing.UserProxmitiyAlert.clear();
		LocationSharing.SubscriberPic.clear();
		LocationSharing.SubscriberFirstName.clear();
		LocationSharing.SubscriberLastName.clear();
		LocationSharing.SubLocationSharing.clear();
		LocationSharing.SubscriberStatus.clear();
		LocationSharing.LastCheckinDate.clear();
		LocationSharing.LastCheckinTime.clear();
		LocationSharing.LastCheckinTime12Hrs.clear();
		LocationSharing.LastCheckinTime24Hrs.clear();
		LocationSharing.MobileNumberCheck.clear();
		LocationSharing.MyLocationSharing.clear();
		LocationSharing.NumberType.clear();
		LocationSharing.ViewMyLocation.clear();
		LocationSharing.viewMeCheckList.clear();
		LocationSharing.viewCheckList.clear();
	}

	/**
	 * Drives the group list in the sliding drawer from LocationSharing.groupID, groupName and
	 * groupStatus, which must have matching lengths. Tapping a row's tick asks the server to make
	 * that group active.
	 */
	public class SliderAdapterList extends BaseAdapter {

		int lastposition = 0;
		private Context context;

		public SliderAdapterList(Context context_p) {

		}

		@Override
		public int getCount() {
			// The row count comes from groupID, while getView reads groupName and groupStatus at
			// the same position.
			return LocationSharing.groupID.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view; a recycled row reuses its
			// ViewHolder from the tag, so the fields below are set again for the new position.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi
						.inflate(
								R.layout.custom_location_sharing_user_slider_drawer_list_row,
								parent, false);
				holder = new ViewHolder();
				holder.Title = (TextView) convertView
						.findViewById(R.id.location_sharing_user_slider_drawer_list_lable);
				holder.groupCheck = (ImageView) convertView
						.findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox);

				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Title.setText(LocationSharing.groupName.get(position));
			// A status of "1" marks the active group. Drawing that row also updates getGroupName
			// and the handle text, so the label follows the server state after a reload.
			if (LocationSharing.groupStatus.get(position).equals("0")) {
				holder.groupCheck.setTag("false");
				holder.groupCheck
						.setImageResource(R.drawable.alert_contact_uncheck);
			} else if (LocationSharing.groupStatus.get(position).equals("1")) {
				holder.groupCheck.setTag("true");
				holder.groupCheck
						.setImageResource(R.drawable.alert_contact_check);
				getGroupName = LocationSharing.groupName.get(position);
				if (isDrawerOpen) {
					slideOpenButton.setText("Close");
				} else {
					slideOpenButton.setText(getGroupName);
				}
			}
			// A new listener is bound on every getView call, so it captures this row's current
			// position.
			holder.groupCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> mdata;
					Asynctask_Executer thread;
					String getSelectedGroupID = "";
					// If the index is out of range, the group ID stays empty and the request is
					// still sent.
					try {
						getSelectedGroupID = LocationSharing.groupID
								.get(position);
					} catch (ArrayIndexOutOfBoundsException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Stored for the UpdateSubscriberGroup reply handler, which marks only this
					// position active.
					getSelectedPosition = position;
					try {
						mdata = new HashMap<String, String>();
						mdata.put("userID", SharedPreferenceInfo
								.getUserID(getApplicationContext()));
						mdata.put("groupID", getSelectedGroupID);
						thread = new Asynctask_Executer(mdata,
								AsynctaskEnum.UpdateSubscriberGroup);
						Utilities.startMyTask(thread, ServerAPI.URL
								+ "subscriber/updateSubscribersGroup");
					} catch (NullPointerException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {

			TextView Title;
			ImageView groupCheck;
		}
	}

	/**
	 * Drives the subscriber list from the LocationSharing parallel lists. Each row shows a name, a
	 * profile image and two ticks, view-me from MyLocationSharing and view from
	 * SubLocationSharing, and tapping a tick changes it at once and posts both tick lists.
	 */
	public class ImageAdapterList extends BaseAdapter {
		public ImageAdapterList(Context context_p) {

		}

		@Override
		public int getCount() {

			// SubscriberID sets the row count and every other list is read at the same position,
			// so the others must be at least as long.
			return LocationSharing.SubscriberID.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			getAllViewMeTickedCount = 0;
			ViewHolder holder;
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi
						.inflate(R.layout.location_sharing_setting_custom_row,
								parent, false);
				holder = new ViewHolder();

				holder.Name = (TextView) convertView
						.findViewById(R.id.location_sharing_setting_adapter_name);
				holder.proPic = (ImageView) convertView
						.findViewById(R.id.location_sharing_setting_adapter_profile_image);
				holder.viewMeCheck = (ImageView) convertView
						.findViewById(R.id.location_sharing_setting_view_me_check);
				holder.viewCheck = (ImageView) convertView
						.findViewById(R.id.location_sharing_setting_view_check);

				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Name.setText(LocationSharing.FirstName.get(position) + " "
					+ LocationSharing.LastName.get(position));

			// Universal Image Loader loads asynchronously into the possibly recycled ImageView,
			// using the placeholder and cache settings built in onCreate.
			imageLoader.displayImage(LocationSharing.ProfilePic.get(position),
					holder.proPic, options);

			// The tag records the tick state that the click listener reads back: "0" means
			// unticked and "1" means ticked.
			if (LocationSharing.MyLocationSharing.get(position).equals("0")) {

				holder.viewMeCheck.setTag("false");
				holder.viewMeCheck
						.setImageResource(R.drawable.alert_contact_uncheck);
			} else if (LocationSharing.MyLocationSharing.get(position).equals(
					"1")) {
				holder.viewMeCheck.setTag("true");
				holder.viewMeCheck
						.setImageResource(R.drawable.alert_contact_check);

			}
			// A ViewMyLocation of "disable" overrides SubLocationSharing: the tick turns grey and
			// is tagged "disable", so a tap opens the request dialog instead of toggling.
			if (LocationSharing.SubLocationSharing.get(position).equals("0")) {
				if (LocationSharing.ViewMyLocation.get(position).equals(
						"disable")) {
					holder.viewCheck.setTag("disable");
					holder.viewCheck
							.setImageResource(R.drawable.alert_contact_uncheck_grey);
				} else {
					holder.viewCheck.setTag("false");
					holder.viewCheck
							.setImageResource(R.drawable.alert_contact_uncheck);
				}

			} else if (LocationSharing.SubLocationSharing.get(position).equals(
					"1")) {
				if (LocationSharing.ViewMyLocation.get(position).equals(
						"disable")) {
					holder.viewCheck.setTag("disable");
					holder.viewCheck
							.setImageResource(R.drawable.alert_contact_uncheck_grey);
				} else {
					holder.viewCheck.setTag("true");
					holder.viewCheck
							.setImageResource(R.drawable.alert_contact_check);
				}

			}
			// A final copy of the holder lets the listeners, bound again for this position on each
			// getView call, update this row's images and tags.
			final ViewHolder holder1 = holder;
			holder.viewMeCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String getTag = holder1.viewMeCheck.getTag().toString();
					String viewMeSubscriberIDs, viewSubscriberIDs;
					HashMap<String, String> mdataa;
					Asynctask_Executer threadd;
					// Toggling off removes the subscriber's ID from viewMeCheckList and posts both
					// lists; removing 8 from "4|8|15" sends view-me "4|15". The list entry and the
					// image change at once without waiting for the reply, and a failed reply does
					// not undo them.
					if (getTag.equals("true")) {
						if (LocationSharing.viewMeCheckList
								.contains(LocationSharing.SubscriberID
										.get(position))) {
							LocationSharing.viewMeCheckList
									.remove(LocationSharing.SubscriberID
											.get(position));
							viewMeSubscriberIDs = formatParsingString(LocationSharing.viewMeCheckList);
							viewSubscriberIDs = formatParsingString(LocationSharing.viewCheckList);
							Log.i("---- Removed View Me Subscribers ----",
									viewMeSubscriberIDs);
							mdataa = new HashMap<String, String>();
							mdataa.put(
									"userID",
									SharedPreferenceInfo
											.getUserID(getApplicationContext()));
							mdataa.put("viewMeSubscriberID", viewMeSubscriberIDs);
							mdataa.put("viewSubscriberID", viewSubscriberIDs);
							threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.UpdatePermission);
							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "subscriber/updatePermissions");
							LocationSharing.MyLocationSharing.set(position, "0");
							holder1.viewMeCheck.setTag("false");
							holder1.viewMeCheck
									.setImageResource(R.drawable.alert_contact_uncheck);
						}

					} else if (getTag.equals("false")) {
						// Toggling on only goes ahead if the ID isn't already listed, which keeps
						// duplicates out of viewMeCheckList; the new ID is appended to the end of
						// the joined string.
						if (!LocationSharing.viewMeCheckList
								.contains(LocationSharing.SubscriberID
										.get(position))) {
							LocationSharing.viewMeCheckList
									.add(LocationSharing.SubscriberID
											.get(position));
							viewMeSubscriberIDs = formatParsingString(LocationSharing.viewMeCheckList);
							viewSubscriberIDs = formatParsingString(LocationSharing.viewCheckList);
							Log.i("---- Added View Me Subscribers ----",
									viewMeSubscriberIDs);
							mdataa = new HashMap<String, String>();
							mdataa.put(
									"userID",
									SharedPreferenceInfo
											.getUserID(getApplicationContext()));
							mdataa.put("viewMeSubscriberID", viewMeSubscriberIDs);
							mdataa.put("viewSubscriberID", viewSubscriberIDs);
							threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.UpdatePermission);
							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "subscriber/updatePermissions");
							LocationSharing.MyLocationSharing.set(position, "1");
							holder1.viewMeCheck.setTag("true");
							holder1.viewMeCheck
									.setImageResource(R.drawable.alert_contact_check);
						}

					}

				}
			});

			holder.viewCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String getTag = holder1.viewCheck.getTag().toString();
					String viewMeSubscriberIDs, viewSubscriberIDs;
					HashMap<String, String> mdataa;
					Asynctask_Executer threadd;
					// Same toggle logic as the view-me tick, applied to viewCheckList and
					// SubLocationSharing. No header flag is set, so the reply does not reload the
					// list.
					if (!getTag.equals("disable")) {
						if (getTag.equals("true")) {
							if (LocationSharing.viewCheckList
									.contains(LocationSharing.SubscriberID
											.get(position))) {
								LocationSharing.viewCheckList
										.remove(LocationSharing.SubscriberID
												.get(position));
								viewMeSubscriberIDs = formatParsingString(LocationSharing.viewMeCheckList);
								viewSubscriberIDs = formatParsingString(LocationSharing.viewCheckList);
								Log.i("---- Removed View Subscribers ----",
										viewSubscriberIDs);
								mdataa = new HashMap<String, String>();
								mdataa.put(
										"userID",
										SharedPreferenceInfo
												.getUserID(getApplicationContext()));
								mdataa.put("viewMeSubscriberID", viewMeSubscriberIDs);
								mdataa.put("viewSubscriberID", viewSubscriberIDs);
								threadd = new Asynctask_Executer(mdataa,
										AsynctaskEnum.UpdatePermission);
								Utilities.startMyTask(threadd, ServerAPI.URL
										+ "subscriber/updatePermissions");
								LocationSharing.SubLocationSharing.set(
										position, "0");
								holder1.viewCheck.setTag("false");
								holder1.viewCheck
										.setImageResource(R.drawable.alert_contact_uncheck);
							}

						} else if (getTag.equals("false")) {
							if (!LocationSharing.viewCheckList
									.contains(LocationSharing.SubscriberID
											.get(position))) {
								LocationSharing.viewCheckList
										.add(LocationSharing.SubscriberID
												.get(position));
								viewMeSubscriberIDs = formatParsingString(LocationSharing.viewMeCheckList);
								viewSubscriberIDs = formatParsingString(LocationSharing.viewCheckList);
								Log.i("---- Added View Subscribers ----",
										viewSubscriberIDs);
								mdataa = new HashMap<String, String>();
								mdataa.put(
										"userID",
										SharedPreferenceInfo
												.getUserID(getApplicationContext()));
								mdataa.put("viewMeSubscriberID", viewMeSubscriberIDs);
								mdataa.put("viewSubscriberID", viewSubscriberIDs);
								threadd = new Asynctask_Executer(mdataa,
										AsynctaskEnum.UpdatePermission);
								Utilities.startMyTask(threadd, ServerAPI.URL
										+ "subscriber/updatePermissions");
								LocationSharing.SubLocationSharing.set(
										position, "1");
								holder1.viewCheck.setTag("true");
								holder1.viewCheck
										.setImageResource(R.drawable.alert_contact_check);
							}

						}
					} else if (getTag.equals("disable")) {
						// A disabled tick builds the display name the same way as the row title
						// and passes it, with the subscriber ID, to openConfirmAlert.
						String getUserName = LocationSharing.FirstName
								.get(position)
								+ " "
								+ LocationSharing.LastName.get(position);
						String getSubscriberID = LocationSharing.SubscriberID
								.get(position);
						openConfirmAlert(getUserName, getSubscriberID);
					}

				}
			});

			return convertView;
		}

		/**
		 * Holds the row's views, found once at inflation and kept in the row's tag for reuse.
		 */
		class ViewHolder {

			TextView Name;
			ImageView proPic;
			ImageView viewMeCheck;
			ImageView viewCheck;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to LocationSharing and finishes this screen, and the event is still passed
		// on to the default handler afterwards.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(LocationSharingSettings.this,
					LocationSharing.class);
			startActivity(mov);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
