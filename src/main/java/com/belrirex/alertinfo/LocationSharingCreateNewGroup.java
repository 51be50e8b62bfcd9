/*
 * Lets the signed-in user list, create, rename and delete their subscriber groups on a server.
 * Each action builds a form map holding the stored user ID and starts an Asynctask_Executer, which
 * hands the URL and map to HttpUtilites.executehttpPost off the main thread and shows a progress
 * dialog meanwhile. In onPostExecute the task branches on its AsynctaskEnum, and a successful
 * create, edit or delete starts a fresh list fetch. The list fetch replaces groupID and groupName
 * and sets a new ImageAdapterList on the swipe list, and those two lists are read by index from
 * the adapter, the swipe delete handler and each row's edit button.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSharingCreateNewGroup extends Activity implements View.OnClickListener {
	/**
	 * Replaced by a new instance every time a group list reply parses.
	 */
	private ImageAdapterList adapter;
	TextView saveBtn;
	EditText getGroupname;
	SwipeMenuListView groupList;
	/**
	 * groupID and groupName are parallel: index i in both describes the same group, and a list row
	 * position indexes straight into them.
	 */
	ArrayList<String> groupID = new ArrayList<String>();
	ArrayList<String> groupName = new ArrayList<String>();
	/**
	 * Each task's onPreExecute stores its dialog here, and onPostExecute dismisses whatever this
	 * field holds when it runs.
	 */
	ProgressDialog dialog;
	SwipeMenuCreator creator;
	ImageView homeBtn, mapBtn, callBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_sharing_create_new_group);
        // The screen opens with the soft keyboard hidden even though the name field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getGroupname = (EditText) findViewById(R.id.location_sharing_create_new_group_enter_name);
		groupList = (SwipeMenuListView) findViewById(R.id.location_sharing_create_new_group_listview);
		
		saveBtn = (TextView) findViewById(R.id.location_sharing_create_new_group_save_btn);
		saveBtn.setOnClickListener(this);
		
		callBtn = (ImageView) findViewById(R.id.location_sharing_create_new_group_call_btn);
		callBtn.setOnClickListener(this);
		
		homeBtn = (ImageView) findViewById(R.id.location_sharing_create_new_group_home_btn);
		homeBtn.setOnClickListener(this);
		
		mapBtn = (ImageView) findViewById(R.id.location_sharing_create_new_group_map);
		mapBtn.setOnClickListener(this);

		// The group list is fetched once at start under a "Loading.." dialog, and the list stays
		// empty until the reply arrives.
		try {
			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
					AsynctaskEnum.GettingGroupList);
			Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listUsersSubscribersGroup");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must run after groupList is looked up, since it attaches the swipe menu to that view.
		viewinit();
		
		getGroupname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text still shows Save, but the click handler trims the text and
				// then sends nothing.
				if (getGroupname.getText().toString().length() > 0) {
					saveBtn.setVisibility(View.VISIBLE);
				} else {
					saveBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * Gives every row a swipe menu with a single delete item and wires that item to a server
	 * delete for the row's group.
	 */
	private void viewinit(){
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				ColorDrawable color1 = new ColorDrawable(
						Color.parseColor("#1a5098"));
				deleteItem.setBackground(color1);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem
						.setIcon(R.drawable.alert_location_sharing_group_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
				
				
			}
		};

		// set creator
		groupList.setMenuCreator(creator);
		groupList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only item the creator adds, the delete item.
				switch (index) {
				case 0:
					try {
						HashMap<String, String> mdataa = new HashMap<String, String>();
						mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
						// The row position is valid here because the adapter's count is
						// groupID.size().
						mdataa.put("groupID", groupID.get(position));
						Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
								AsynctaskEnum.DeleteGroup);
						Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/deleteSubscribersGroup");
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The row is not removed locally, and it disappears only when the refetch after a
				// successful delete replaces the lists.
				return false;
			}
		});
	}
	
	/**
	 * applyDimension multiplies dp by the display density and the cast truncates, for example 90
	 * dp at density 1.5 gives 135.0 and so 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads the activity's groupID and groupName directly rather than holding copies, so after the
	 * lists are swapped a new adapter is set. The Context argument is not used.
	 */
	public class ImageAdapterList extends BaseAdapter {

		/**
		 * Position of the last row bound, used to pick the direction of the next row's animation.
		 */
		int lastposition = 0;

		public ImageAdapterList(Context c) {
		}

		@Override
		public int getCount() {
			// The row count comes from groupID alone, and groupName is filled in the same loop to
			// the same size.
			return groupID.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when there is no view to recycle, and otherwise the
			// holder saved in its tag is reused.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.custom_location_sharing_add_group_list_row, parent, false);
				holder = new ViewHolder();
				holder.Title = (TextView) v.findViewById(R.id.location_sharing_create_new_group_list_name);
				holder.editBtn = (ImageView) v.findViewById(R.id.location_sharing_create_new_group_list_edit_btn);
				v.setTag(holder);
				v.setId(position);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// Rebinding the title and edit listener on every call makes a recycled row show and
			// edit the group at its current position.
			holder.Title.setText(groupName.get(position));
			
			holder.editBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateGroupName(groupName.get(position), groupID.get(position));
				}
			});

			try {
				// Animation runs only when UserInfo.anim_status is 0. Binding row 5 after row 4
				// uses pump_bottom, and binding row 3 after row 4 uses pump_top.
				if (UserInfo.anim_status == 0) {
					Animation animation;
					if (position >= lastposition) {
						animation = AnimationUtils.loadAnimation(LocationSharingCreateNewGroup.this,
								R.anim.pump_bottom);
					} else {
						animation = AnimationUtils.loadAnimation(LocationSharingCreateNewGroup.this,
								R.anim.pump_top);
					}
					lastposition = position;
					// A fixed 500 ms replaces whatever duration the animation resource sets.
					animation.setDuration(500);
					v.startAnimation(animation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		class ViewHolder {
			TextView Title;
			ImageView editBtn;
		};
	}
	
	/**
	 * Dispatches on the clicked view's id across the Save button and the three navigation buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_sharing_create_new_group_save_btn:
			hideKeyboard();
			// The trimmed name must be non-empty and not the literal text "null", so "  Family "
			// is sent as "Family".
			if (!getGroupname.getText().toString().trim().equals("")
					&& !getGroupname.getText().toString().trim().equals("null")) {
				try {
					HashMap<String, String> mdataa = new HashMap<String, String>();
					mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
					mdataa.put("groupName", getGroupname.getText().toString().trim());
					Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
							AsynctaskEnum.CreateGroup);
					Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/addSubscribersGroup");
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		// Each navigation case starts the target screen, finishes this one, and then swaps in the
		// bottom transition when UserInfo.NavigateAnimationState is set.
		case R.id.location_sharing_create_new_group_call_btn:
			Intent in2 = new Intent(LocationSharingCreateNewGroup.this, CallActivity.class);
			startActivity(in2);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
			
		case R.id.location_sharing_create_new_group_home_btn:
			Intent in = new Intent(LocationSharingCreateNewGroup.this, AlertHomeActivity.class);
			startActivity(in);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
			
		// Unlike the other buttons, the map button keeps the default transition.
		case R.id.location_sharing_create_new_group_map:
			Intent im = new Intent(LocationSharingCreateNewGroup.this, LocationSharing.class);
			startActivity(im);
			finish();
			break;
		}
	}
	
	/**
	 * Opens a dialog prefilled with the current name. OK sends the trimmed text with gropID to the
	 * edit endpoint, and blank text shows a toast and sends nothing.
	 */
	public void updateGroupName(String existGroupName, final String gropID) {

        AlertDialog.Builder alert = new AlertDialog.Builder(LocationSharingCreateNewGroup.this);
        alert.setTitle("Edit your group name");
        
        final EditText input = new EditText(LocationSharingCreateNewGroup.this);
        input.setText(existGroupName);
        alert.setView(input);
        
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        	String value = input.getText().toString().trim();
        	if(!value.equals("") && !value.equals(null)){
        		try {
					HashMap<String, String> mdataa = new HashMap<String, String>();
					mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
					mdataa.put("groupID", gropID);
					mdataa.put("groupName", value);
					Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
							AsynctaskEnum.EditGroup);
					Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/editSubscribersGroup");
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}else{
        		// The dialog closes after OK even on blank input, so the user has to tap edit
        		// again.
        		Toast.makeText(getApplicationContext(), "Please enter your group name!", Toast.LENGTH_SHORT).show();
        	}
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
          }
        });

        alert.show();
    
	}
	
	/**
	 * Picks both the progress message and how the server reply is handled for one request.
	 */
	public enum AsynctaskEnum {
		CreateGroup, EditGroup, GettingGroupList, DeleteGroup
	}
	
	/**
	 * doInBackground takes the endpoint URL from params[0] and posts mData to it, and
	 * onPostExecute receives the raw reply text.
	 */
	public class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the request throws, so a failed call reaches onPostExecute as a null
		 * result.
		 */
		private String res;
		private AsynctaskEnum asynctaskEnum;
		private HashMap<String, String> mData;

		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Each kind of request shows a non-titled progress dialog with its own message until
			// onPostExecute runs.
			switch (asynctaskEnum) {
			case CreateGroup:
				dialog = ProgressDialog.show(LocationSharingCreateNewGroup.this, "",
						"Creating..");
				break;
				
			case EditGroup:
				dialog = ProgressDialog.show(LocationSharingCreateNewGroup.this, "",
						"Updating..");
				break;
				
			case GettingGroupList:
				dialog = ProgressDialog.show(LocationSharingCreateNewGroup.this, "",
						"Loading..");
				break;
				
			case DeleteGroup:
				dialog = ProgressDialog.show(LocationSharingCreateNewGroup.this, "",
						"Deleting..");
				break;
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Exceptions are printed and swallowed here, so the task always reaches
				// onPostExecute.
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any reply parsing, so a reply that fails to parse
			// still clears it.
			if (dialog.isShowing())
				dialog.dismiss();

			switch (asynctaskEnum) {
			case CreateGroup:
				if (dialog.isShowing())
					dialog.dismiss();
				
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Create, edit and delete count as successful only when header.status is the
					// string "1". Any other status, or a reply that fails to parse, shows no
					// message and starts no refetch.
					if (jsonObj != null
							&& jsonObj.getJSONObject("header").getString("status")
									.equals("1")) {
						// The field is cleared and Save hidden before the refetch, ready for
						// another name.
						getGroupname.setText("");
						saveBtn.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(), "Group added successfully!", Toast.LENGTH_SHORT).show();
						try {
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
							Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.GettingGroupList);
							Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listUsersSubscribersGroup");
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				
			case EditGroup:
				if (dialog.isShowing())
					dialog.dismiss();
				
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null
							&& jsonObj.getJSONObject("header").getString("status")
									.equals("1")) {
						Toast.makeText(getApplicationContext(), "Group name updated successfully!", Toast.LENGTH_SHORT).show();
						try {
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
							Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.GettingGroupList);
							Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listUsersSubscribersGroup");
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				
			case GettingGroupList:
				if (dialog.isShowing())
					dialog.dismiss();
				
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) { 
						// The rows are read into new lists, which replace the old ones only once
						// the whole reply has parsed, so a failed fetch or a reply missing
						// "Response", "group_list" or a field keeps the old rows and adapter.
						ArrayList<String> ids = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						JSONObject subjsonObj = jsonObj.getJSONObject("Response");
						// The value is not used, but if "groups_count" is missing the read throws
						// and the old rows stay.
						subjsonObj.getString("groups_count");
						
						JSONArray jsonArrayList = subjsonObj.getJSONArray("group_list");
						for (int i = 0; i < jsonArrayList.length(); i++) {
							JSONObject response1 = jsonArrayList.getJSONObject(i);
							
							ids.add(response1.getString("groupID"));
							names.add(response1.getString("group_name"));
						}
						// Both lists are swapped together so they keep equal sizes for the adapter
						// and the swipe handler.
						groupID = ids;
						groupName = names;
						
						// A new adapter also resets lastposition to 0, so the first rows after a
						// refresh animate from the bottom.
						adapter = new ImageAdapterList(getApplicationContext());
						groupList.setAdapter(adapter);
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				
			case DeleteGroup:
				if (dialog.isShowing())
					dialog.dismiss();
				
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null
							&& jsonObj.getJSONObject("header").getString("status")
									.equals("1")) {
						// The row stays on screen until the list fetch that follows returns.
						Toast.makeText(getApplicationContext(), "Group deleted successfully!", Toast.LENGTH_SHORT).show();
						try {
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
							Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
									AsynctaskEnum.GettingGroupList);
							Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listUsersSubscribersGroup");
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}
	}
	
	/**
	 * Back opens LocationSharing and finishes this screen instead of returning to whatever screen
	 * came before.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(LocationSharingCreateNewGroup.this, LocationSharing.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD,
						UserInfo.OUT_ANIMATION_BACKWARD);
			}
		}
		// Every key, back included, still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/*
     * Hide Keyboard
     */
	private void hideKeyboard() { 
	    // The keyboard is hidden through the focused view's window token, and with no focused view
	    // nothing happens.
	    View view = getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	    } 
	}
	
}
