/*
 * Shows the notes attached to one alert as a scrolling list. onCreate reads the alert id, address
 * and time from the launching intent. It then posts the stored user id and the alert id to the
 * alertMessages endpoint through an AsyncTask, with a progress dialog shown while the request
 * runs. The task's onPostExecute fills five parallel lists that the inner adapter reads by row
 * position. The three buttons and the back key leave by starting another screen and finishing this
 * one; only the provider screen receives the alert id, address and time.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertNoteScreen extends Activity {
	ListView noteList;
	ImageView backToMapBtn,backToCall,infoProviderBtn;
	/**
	 * The five lists grow together in onPostExecute, so index i of each holds one field of the
	 * i-th note.
	 */
	ArrayList<String> proPic = new ArrayList<String>();
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> discriptionMsg = new ArrayList<String>();
	ArrayList<String> time12hours = new ArrayList<String>();
	ArrayList<String> time24hours = new ArrayList<String>();
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the task.
	 */
	private ProgressDialog dialog;
	/**
	 * Copied from the intent extras and kept so the provider button can forward them.
	 */
	String getAlertId;
	String getAddress;
	String getTime;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_note_screen);
		/******************* In App events AppsFlyer *****************/
		AppsFlyerLib.sendTracking(this);
		/*************************************************************/
		noteList = (ListView)findViewById(R.id.alert_note_list);
		backToMapBtn = (ImageView)findViewById(R.id.alert_note_back_to_map_btn);
		backToCall = (ImageView)findViewById(R.id.alert_note_back_to_call);
		infoProviderBtn = (ImageView)findViewById(R.id.alert_note_info_provider);
		// The shared loader is set up before getInstance, so the displayImage calls in the adapter
		// run against a configured loader.
		UILApplication.initImageLoader(this);
		imageLoader = ImageLoader.getInstance();
		// The same placeholder covers loading, an empty URL and a failed load. RGB_565 stores two
		// bytes per pixel with no alpha, which halves memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.alert_ic_no_img)
				.showImageForEmptyUri(R.drawable.alert_ic_no_img)
				.showImageOnFail(R.drawable.alert_ic_no_img)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		try {
			Bundle extras = getIntent().getExtras();
			// Without extras no request is sent and the list stays empty.
			if(extras!= null){
				getAlertId = extras.getString("ALERT_ID");
				getAddress = extras.getString("PASS_ADDRESS");
				getTime = extras.getString("PASS_TIME");
				HashMap<String, String>mdataa = new HashMap<String, String>();
				// POST fields: the user id from stored preferences and the alert id from the
				// intent.
				mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
				mdataa.put("alertID", getAlertId);
				Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
						AsynctaskEnum.GettingAlertMessage);
				// The URL becomes the task's first parameter, which doInBackground reads as
				// params[0].
				Utilities.startMyTask(threadd, ServerAPI.URL+"alert/alertMessages");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each navigation handler starts its target and then finishes this activity, so going back
		// from the target does not return here. The transition override applies only when
		// NavigateAnimationState is set.
		backToMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mov = new Intent(AlertNoteScreen.this, MapScreen.class);
				startActivity(mov);
				finish();
				if(UserInfo.NavigateAnimationState){
					overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.IN_ANIMATION_TO_BOTTOM);
				}
			}
		});
		backToCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mov = new Intent(AlertNoteScreen.this, CallActivity.class);
				startActivity(mov);
				finish();
				if(UserInfo.NavigateAnimationState){
					overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.IN_ANIMATION_TO_BOTTOM);
				}
			}
		});
		// Forwards the alert id, address and time under PASS_ keys.
		infoProviderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mov = new Intent(AlertNoteScreen.this, ProviderInfo.class);
				mov.putExtra("PASS_ALERT_ID", getAlertId);
				mov.putExtra("PASS_ADDRESS", getAddress);
				mov.putExtra("PASS_TIME", getTime);
				startActivity(mov);
				finish();
				if(UserInfo.NavigateAnimationState){
					overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.IN_ANIMATION_TO_BOTTOM);
				}
			}
		});
	}
	/**
	 * Builds a modal dialog that cannot be cancelled by touching outside or pressing back; only
	 * the OK button closes it.
	 */
	public void showSettingsAlert(String title,String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.alert_info_blue_bubble);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The window animation style is set on the created dialog before show, so it applies to
		// the dialog's entrance.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}
	/**
	 * The enum selects which request to run, so one class can carry several kinds. The String
	 * parameter is the URL and the result is the raw response body.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		private HashMap<String, String> mData = null;// post data
		private String res;
		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData,
								  AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the loading dialog is visible
			// during the request.
			switch (asynctaskEnum) {
				case GettingAlertMessage:
					dialog = ProgressDialog.show(AlertNoteScreen.this,"","Loading..");
					break;
			}
		}

		@Override
		protected String doInBackground(String... params) {

			switch (asynctaskEnum) {

				case GettingAlertMessage:
					try {

						// On any exception the failure is only logged and res stays null. The
						// parse in onPostExecute then fails and shows an error toast.
						res = HttpUtilites.executehttpPost(params[0],mData);
					} catch (RuntimeException re) {
						re.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			return res;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// The dialog is dismissed before parsing, so error toasts appear without it.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			switch (asynctaskEnum) {
				case GettingAlertMessage:
					try {
						// Expects Response.alertMessages to be an array of objects with
						// profile_pic, name, description, date12hr and date24hr. A missing key
						// throws JSONException and shows the try-again toast. Any other failure
						// shows the check-your-connection toast.
						JSONObject jsonObj = new JSONObject(result);
						if(jsonObj != null){
							JSONArray jsonArrayList = jsonObj.getJSONObject("Response").getJSONArray("alertMessages");
							int count =jsonArrayList.length();
							for (int i = 0; i < count; i++) {
								JSONObject note = jsonArrayList.getJSONObject(i);
								proPic.add(note.getString("profile_pic"));
								name.add(note.getString("name"));
								discriptionMsg.add(note.getString("description"));
								time12hours.add(note.getString("date12hr"));
								time24hours.add(note.getString("date24hr"));
								// Setting the adapter redraws the list with the notes added so
								// far. An empty array never reaches this line, so the list keeps
								// no adapter.
								ImageAdapterList myAdapter = new ImageAdapterList(
										getApplicationContext());
								noteList.setAdapter(myAdapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please try again",Toast.LENGTH_SHORT).show();
					} catch (NullPointerException np){
						np.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection",Toast.LENGTH_SHORT).show();
					}catch (Exception np){
						np.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection",Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
	public enum AsynctaskEnum {
		GettingAlertMessage
	}
	/**
	 * Reads the outer activity's lists directly. lastposition remembers the last drawn row so the
	 * next row can choose its animation direction.
	 */
	public class ImageAdapterList extends BaseAdapter {
		private Context context;
		int lastposition = 0;

		public ImageAdapterList(Context context) {
			this.context = context;
		}

		public int getCount() {
			// Only time24hours is counted; the other four lists have the same length because they
			// are filled in the same loop step.
			return time24hours.size();
		}

		/**
		 * Rows are built from the lists by position, so no item object is returned.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.alert_note_list_item, null);
			ImageView imgIcon = (ImageView) findViewById((R.id.alert_note_item_list_img));
			LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
			TextView title = (TextView) view.findViewById(R.id.alert_note_item_list_title);
			TextView discription = (TextView) view.findViewById(R.id.alert_note_item_list_description);
			discription.setMovementMethod(new ScrollingMovementMethod());
			TextView dateTime = (TextView) view.findViewById(R.id.alert_note_item_list_date_time);
			ImageView picIcon = (ImageView) view.findViewById(R.id.alert_note_item_list_img);
			try {
				//12 Hour Code
				String DateFormat = Utilities.ConvertGMTtoDeviceTime12Hours(time12hours.get(position));
				// the converted date is expected to have at least six space-separated parts
				String[] splited = DateFormat.split("\\s+");
				String FirstValue = splited[0];
				String SecondValue = splited[1];
				String ThirdValue = splited[2];
				String FourthValue = splited[3];
				String FifthValue = splited[4];
				String SixthValue = splited[5];
				String newDateValue = DateFormat;
				long now = System.currentTimeMillis();
				// The pattern is the Date.toString layout: weekday, month, day, time, zone and
				// year, which gives the six parts.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
				// If parsing fails the value stays 0, so the relative span is measured from the
				// epoch.
				long timeInMilliseconds = 0;
				try {
					Date mDate = sdf.parse(newDateValue);
					timeInMilliseconds = mDate.getTime();
					System.out.println("Date in milli :: " + timeInMilliseconds);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Uses a minimum resolution of 0. For example, a time 300000 ms before now reads
				// as 5 minutes ago.
				CharSequence relativeTimeSpan = android.text.format.DateUtils
						.getRelativeTimeSpanString(timeInMilliseconds, now,
								0);
				// The picture loads asynchronously, and the placeholder shows until it arrives.
				imageLoader.displayImage(proPic.get(position), picIcon, options);
				dateTime.setText(relativeTimeSpan);
				title.setText(name.get(position));
				discription.setText(discriptionMsg.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Animation animation = null;
			try {
				// Rows animate only when anim_status is 0. A position at or after the previous one
				// uses pump_bottom, and an earlier one uses pump_top. For example, drawing row 7
				// after row 6 pumps from the bottom, and then drawing row 2 pumps from the top.
				// The animation's own duration is replaced by 500 ms.
				if(UserInfo.anim_status==0)
				{
					if (position >= lastposition)
					{
						animation = AnimationUtils.loadAnimation(context,R.anim.pump_bottom);

					}
					else
					{
						animation = AnimationUtils.loadAnimation(context,R.anim.pump_top);
					}
					lastposition = position;
					animation.setDuration(500);
					view.startAnimation(animation);
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the map button: it opens the map screen and finishes this one before
		// the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mov = new Intent(AlertNoteScreen.this, MapScreen.class);
			startActivity(mov);
			finish();
			if(UserInfo.NavigateAnimationState){
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.IN_ANIMATION_TO_BOTTOM);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
