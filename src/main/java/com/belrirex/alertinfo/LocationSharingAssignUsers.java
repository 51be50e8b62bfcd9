/*
 * Lets the user choose which location-sharing groups a subscriber belongs to. onCreate shows the
 * subscriber's name and picture from the launching intent's extras and posts the user and
 * subscriber IDs to fetch the group list. The reply fills three static parallel lists of IDs,
 * names and checked status, and a CustomAdapterList is installed over them. Tapping a row's check
 * icon flips that row's status and sends every checked ID, joined by "|", to the server, whose
 * reply either keeps or reverts the flip. The header buttons and the back key each start another
 * screen and finish this one.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSharingAssignUsers extends Activity implements View.OnClickListener{

	ListView groupList;
	ImageView callBtn,homeBtn,mapBtn;
	TextView userNameTxt;
	TableRow createNewGroup;
	ImageView userProPic;
	private ProgressDialog dialog;
	/**
	 * Read from the intent extras and left null when none were passed; subID goes into both server
	 * requests.
	 */
	String subID ,subName,subImg;
	/**
	 * Parallel lists indexed by row, with status "1" for checked and "0" for unchecked; the
	 * adapter and both reply handlers rely on equal lengths. Being static, they are shared by
	 * every instance of this activity, and each load clears all three before refilling.
	 */
	static  ArrayList<String> groupID=new ArrayList<String>();
	static  ArrayList<String> groupName=new ArrayList<String>();
	static  ArrayList<String> groupStatus=new ArrayList<String>();
	ImageLoader imageLoader;
	private CustomAdapterList adapter;
	DisplayImageOptions options;
	int getSelectedPosition=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_sharing_assign_users);
		
		imageLoader = ImageLoader.getInstance();
		try
		{
			// Shows the placeholder while loading, for an empty URI and on failure, caches in
			// memory and on disk, and decodes as RGB_565 to use two bytes per pixel instead of
			// four.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.alert_ic_no_img)
			.showImageForEmptyUri(R.drawable.alert_ic_no_img)
			.showImageOnFail(R.drawable.alert_ic_no_img)
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			subID= extras.getString("SUBSCRIBER_ID");
			subName= extras.getString("SUBSCRIBER_NAME");
			subImg= extras.getString("SUBSCRIBER_PRO_PIC");
		}

		callBtn=(ImageView)findViewById(R.id.location_sharing_assign_users_call_btn);
		callBtn.setOnClickListener(this);
		
		homeBtn=(ImageView)findViewById(R.id.location_sharing_assign_users_home_btn);
		homeBtn.setOnClickListener(this);
		
		mapBtn=(ImageView)findViewById(R.id.location_sharing_assign_users_map);
		mapBtn.setOnClickListener(this);
		
		userProPic=(ImageView)findViewById(R.id.location_sharing_assign_users_image_view);
		
		userNameTxt=(TextView)findViewById(R.id.location_sharing_assign_users_name_txt);
		
		createNewGroup=(TableRow)findViewById(R.id.location_sharing_assign_users_create_new_group);
		createNewGroup.setOnClickListener(this);
		
		groupList = (ListView)findViewById(R.id.location_sharing_assign_users_list);
		
		userNameTxt.setText(subName);
		imageLoader.displayImage(subImg, userProPic, options);

		try 
		{
			HashMap<String, String> mdataa=new HashMap<String, String>();
			mdataa.put("userID",SharedPreferenceInfo.getUserID(getApplicationContext()));
			mdataa.put("subscriberID",subID);

			// The enum value decides which onPreExecute and onPostExecute branch runs; the
			// endpoint URL handed to Utilities.startMyTask is read back as params[0] in
			// doInBackground.
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingSubscriberList);
			Utilities.startMyTask(threadd,ServerAPI.URL+"subscriber/getSubscriberGroups");
		}

		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each button replaces this screen by starting another activity and finishing this one.
		// For call and home, overridePendingTransition follows startActivity and finish so the
		// bottom-slide transition applies to that switch when UserInfo.NavigateAnimationState is
		// set.
		switch(v.getId())
		{
			case R.id.location_sharing_assign_users_create_new_group :
					Intent imove=new Intent(LocationSharingAssignUsers.this,LocationSharingCreateNewGroup.class);
					startActivity(imove);
					finish();
					
				break;
			case R.id.location_sharing_assign_users_call_btn :
					Intent in = new Intent(LocationSharingAssignUsers.this,CallActivity.class);
					startActivity(in);
					finish();
					
					//set navigation animation
					if(UserInfo.NavigateAnimationState)
					{
						overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
					}
			break;
			
			case R.id.location_sharing_assign_users_home_btn :
				
					Intent is = new Intent(LocationSharingAssignUsers.this,AlertHomeActivity.class);
					startActivity(is);
					finish();
					
					//set navigation animation
					if(UserInfo.NavigateAnimationState)
					{
						overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
					}
			break;
			
			case R.id.location_sharing_assign_users_map :
					
					Intent im=new Intent(LocationSharingAssignUsers.this,LocationSharing.class);
					startActivity(im);
					finish();
				break;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		// Back opens the settings screen rather than returning to whatever launched this one, with
		// the backward transition when animations are on. The key event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent mov=new Intent(LocationSharingAssignUsers.this,LocationSharingSettings.class);
			startActivity(mov);
			finish();
			
			//set navigation animation
			if(UserInfo.NavigateAnimationState)
			{
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
			}
		
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Names the request a task instance carries, and so how its reply is parsed.
	 */
	public enum AsynctaskEnum 
	{
		AssignGroupMembers,
		GettingSubscriberList
		
	}
	/**
	 * Posts mData to the given URL off the UI thread and routes the reply by asynctaskEnum. The
	 * progress dialog is kept in the activity's dialog field, which all tasks share.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> 
	{
		private HashMap<String,String> mData = null;
		private String res;
		private AsynctaskEnum asynctaskEnum;
		/** AssignGroupMembers: the row whose check state the request changes. */
		int position;

		public Asynctask_Executer(HashMap<String,String> myData, AsynctaskEnum asynctaskEnum ) 
		{
			mData =  myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			switch (asynctaskEnum) 
			{
			
				case AssignGroupMembers :
					dialog = ProgressDialog.show(LocationSharingAssignUsers.this, "", "Loading..");
					
				break;

				case GettingSubscriberList : 
					
					dialog = ProgressDialog.show(LocationSharingAssignUsers.this, "", "Loading..");
					
				break;
				
			}

		}

		/**
		 * Exceptions are printed and swallowed, so the result stays null when the request fails
		 * before res is set.
		 */
		protected String doInBackground(String... params)
		{
			try 
			{
				res=HttpUtilites.executehttpPost(params[0],mData);
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return res;	
		}
		protected void onPostExecute(String result)
		{	
			super.onPostExecute(result);
			// The shared dialog is dismissed first, whichever branch follows.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}

			
			switch (asynctaskEnum) 
			{
				case AssignGroupMembers : 
					boolean assigned = false;
					try
					{
						// A null or unparseable result throws here and lands in the catches with
						// assigned still false.
						JSONObject jsonObj = new JSONObject(result);
						if(jsonObj!=null)
						{
							// Only a header.status of exactly "1" counts as success.
							String status=jsonObj.getJSONObject("header").getString("status"); 
							if(status.equals("1"))
							{
								assigned = true;
							}
							
						}
					}
					
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}
					catch(RuntimeException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Any failure flips the row back, so the icons and the next request keep to
					// what the server holds.
					if(!assigned)
					{
						// Example: a row tapped from "0" to "1" is set back to "0".
						groupStatus.set(position, groupStatus.get(position).equals("1") ? "0" : "1");
						Toast.makeText(getApplicationContext(), "Error! try again.", Toast.LENGTH_SHORT).show();
					}
					// Runs after success and failure alike, so the check icon redraws from the
					// status that is now current.
					adapter.notifyDataSetChanged();
				break;
				
				case GettingSubscriberList  :
					try 
					{		
						JSONObject jsonObj = new JSONObject(result);

						if (jsonObj != null) 
						{
							// All three lists are cleared together before refilling, so they stay
							// the same length and follow the response order.
							groupID.clear();
							groupName.clear();
							groupStatus.clear();

							// Each entry of Response.group_list supplies groupID, group_name and
							// checked_status; a missing key throws, which skips the adapter setup
							// below and shows the error toast.
							JSONArray jsonArrayList =jsonObj.getJSONObject("Response").getJSONArray("group_list");

							for ( int i = 0; i < jsonArrayList.length(); i++)
							{
								JSONObject response1 = jsonArrayList.getJSONObject(i);
								 groupID.add(response1.getString("groupID"));
								 groupName.add(response1.getString("group_name"));
								 groupStatus.add(response1.getString("checked_status"));
							}
							// A new adapter is built on each load; it reads the static lists
							// directly and keeps no copy.
							adapter= new CustomAdapterList(getApplicationContext());
							groupList.setAdapter(adapter);
						}
					}            
					catch(NullPointerException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
					}
					catch(RuntimeException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
					}
				break;
			} 
		}
	}
	 /**
	  * Draws one row per group ID from the static lists; getItem returns null and the position
	  * doubles as the item ID.
	  */
	 public class CustomAdapterList extends BaseAdapter
	    {
	    	private Context context;
	    	int lastposition=0;
	    	public CustomAdapterList(Context applicationContext) {
	    		context = applicationContext;
	        }

	        @Override
	        public int getCount() {
	            return  groupID.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return null;
	        }

	        @Override
	        public long getItemId(int position)
	        {
	            return position;
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) 
	        {

	        	ViewHolder holder;

	    		// Only new rows are inflated and have their child views looked up; recycled rows
	    		// take them from the tag.
	    		if (convertView == null) 
	    		{

	    			LayoutInflater vi2=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    			convertView = vi2.inflate(R.layout.custom_location_sharing_user_slider_drawer_list_row, parent, false);

	    			holder = new ViewHolder();
	    			
	    			holder.Title=(TextView)convertView.findViewById(R.id.location_sharing_user_slider_drawer_list_lable);
	    			holder.groupCheck=(ImageView)convertView.findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox);
	    			
	    			convertView.setTag(holder);
					convertView.setId(position);
	    			
	    		}
	    		else
	    		{

	    			holder = (ViewHolder) convertView.getTag();
	    		}

				holder.Title.setText(groupName.get(position));
				
				// Status "1" shows the checked icon and "0" the unchecked one, and the view's tag
				// mirrors this as "true" or "false".
				if(groupStatus.get(position).equals("0"))
				{
					holder.groupCheck.setTag("false");
					holder.groupCheck.setImageResource(R.drawable.alert_contact_uncheck);
				}
				else if(groupStatus.get(position).equals("1"))
				{
					holder.groupCheck.setTag("true");
					holder.groupCheck.setImageResource(R.drawable.alert_contact_check);
				}
				
				// A fresh listener is attached on every bind so it captures this call's position,
				// since a recycled view may now show a different row.
				holder.groupCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The flip happens locally first. Anything other than "1" becomes "1", so
						// an unknown status counts as unchecked. The task flips it back if the
						// request fails.
						if(groupStatus.get(position).equals("1"))
						{
							groupStatus.set(position, "0");
						}
						else
						{
							groupStatus.set(position, "1");
						}
						
						// collect all checked group ids, separated by "|"
						String getSelectedID="";

						// Example: IDs a, b, c with statuses "1", "0", "1" give "a|c"; when no
						// group is checked the empty string is sent.
						for(int i=0;i<groupID.size();i++)
						{
							if(groupStatus.get(i).equals("1"))
							{
								if(getSelectedID.equals(""))
								{
									getSelectedID=groupID.get(i);
								}
								else
								{
									getSelectedID=getSelectedID+"|"+groupID.get(i);
								}
							}
						}
						try 
						{
							HashMap<String, String> mdataa=new HashMap<String, String>();
							mdataa.put("userID",SharedPreferenceInfo.getUserID(getApplicationContext()));
							mdataa.put("subscriberID",subID);
							mdataa.put("groupIDs", getSelectedID);
							
							Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.AssignGroupMembers);
							// Set before the task starts so that onPostExecute can revert this
							// same row on failure.
							threadd.position = position;
							Utilities.startMyTask(threadd,ServerAPI.URL+"subscriber/assignSubscriberToGroup");
						}

						catch(NullPointerException e)
						{
							e.printStackTrace();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						} 
						
					}
				});
			
				try
				{
					// Same rule as in the history list: at or past lastposition pumps from the
					// bottom, otherwise from the top. lastposition belongs to this adapter, so
					// each reload starts again from 0.
					if(UserInfo.anim_status == 0)
					{
						Animation animation = null;
						if (position >= lastposition)
						{
							animation = AnimationUtils.loadAnimation(context, R.anim.pump_bottom);
						}
						else
						{
							animation = AnimationUtils.loadAnimation(context, R.anim.pump_top);
						}
						lastposition = position;
						animation.setDuration(500);
						convertView.startAnimation(animation);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

	            return convertView;

	        }
	        
	        class ViewHolder 
	        {
				TextView Title;
				ImageView groupCheck;		
			}
	    }
}
