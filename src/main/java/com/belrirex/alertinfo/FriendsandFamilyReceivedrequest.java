/*
 * Shows the friend-and-family requests the signed-in user has received in a swipe-to-delete list,
 * and lets the user remove or add subscribers from it. onCreate posts the user ID to the
 * request-list endpoint through the inner AsyncTask, whose onPostExecute parses the rows into ary
 * and only then attaches the adapter and the swipe menu. A swipe delete, or an add passed back
 * through async_method, goes through the same task class with a different enum value. On success
 * each handler removes the row at getSelectedPosition. The task's progress dialog sits in the
 * shared dialog field.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.belrirex.alertadpaters.ImageAdapterList;
import com.belrirex.modelclass.Async;
import com.belrirex.modelclass.Model_friends_family_request;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Async so that the list adapter, which receives this activity as its third constructor
 * argument, can send add-subscriber actions back through async_method.
 */
public class FriendsandFamilyReceivedrequest extends Activity implements
		Async {

	/**
	 * Shared by all task kinds: each onPreExecute for a known kind replaces it, and the matching
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog dialog;
	TableRow returnBtn;
	ImageView receiveRequestBtn;
	ImageAdapterList myAdapter;

	/**
	 * The adapter is built on this same list, so removing an entry and calling
	 * notifyDataSetChanged updates the screen; list positions and indexes here must match.
	 */
	ArrayList<Model_friends_family_request> ary = new ArrayList<Model_friends_family_request>();

	private SwipeMenuListView mListView;
	SwipeMenuCreator creator;
	/**
	 * Row index that the add and delete success handlers remove; it has to still name the same row
	 * when the server's reply arrives.
	 */
	int getSelectedPosition;

	protected ImageLoader imageLoader;

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_and_family_receive_request);
		AppsFlyerLib.sendTracking(this);

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.alert_ic_no_img)
				.showImageForEmptyUri(R.drawable.alert_ic_no_img)
				.showImageOnFail(R.drawable.alert_ic_no_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();


		mListView = (SwipeMenuListView) findViewById(R.id.listView);

		returnBtn = (TableRow) findViewById(R.id.received_request_return_btn);
		// Hidden from the start, so its click handler only runs if the row is made visible again.
		returnBtn.setVisibility(View.GONE);
		receiveRequestBtn = (ImageView) findViewById(R.id.receive_request_home_btn);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Goes back to the FriendsandFamily screen and finishes this one, the same as the
				// device back key in onKeyDown.
				Intent mov = new Intent(FriendsandFamilyReceivedrequest.this,
						FriendsandFamily.class);
				startActivity(mov);
				finish();
			}
		});

		receiveRequestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to the home screen and closes this activity so it is not left on the back
				// stack.
				Intent mov = new Intent(FriendsandFamilyReceivedrequest.this,
						AlertHomeActivity.class);
				startActivity(mov);
				finish();
			}
		});

		/*****************************************************************************
		 * Calling Received request WS
		 ******************************************************************************/

		try {

			HashMap<String, String> mdataa = new HashMap<String, String>();

			// Body for the request-list post: the stored user ID plus a count value sent as the
			// fixed string "0".
			mdataa.put("userID",
					SharedPreferenceInfo
							.getUserID(getApplicationContext()));
			mdataa.put("count", "0");

			// The URL passed to startMyTask is read as params[0] in doInBackground.
			Asynctask_Executer threadd = new Asynctask_Executer(
					mdataa, AsynctaskEnum.GettingReceivedRequestList);
			Utilities.startMyTask(threadd, ServerAPI.URL
					+ "subscriber/subscriberRequestList");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds one delete item per row; the creator is only attached to the list after the
		// request list has been parsed.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create delete item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#c1272d")));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item icon
				deleteItem
						.setIcon(R.drawable.alert_location_sharing_group_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						{

							// Index 0 is the only item the creator adds, so it always means
							// delete.
							switch (index) {
							case 0:
								System.out.println("opened--->");
								// Stored before the dialog opens so the DeleteSubscriber success
								// handler knows which row to drop.
								getSelectedPosition = position;
								openAlert(position);
							}
						}

						return false;
					}
				});
	}

	/**
	 * Converts dp to pixels with the screen density, e.g. 90 dp on a density of 2.0 gives 180 px,
	 * truncated to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/*********************************************************************
	 * AlerDialog for Delete Subscriber
	 ************************************************************************/

	private void openAlert(final int position) {

		// Not cancelable, so the user has to pick Yes or No; only Yes sends the removal request.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("Are you sure want to remove?");
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						try {

							HashMap<String, String> mdataa = new HashMap<String, String>();

							// The selected row's subscriberID is sent under the key "userID", and
							// the signed-in user's ID under "subscriberID".
							mdataa.put("userID", ary.get(position)
									.getSubscriberID());
							mdataa.put("subscriberID",
									SharedPreferenceInfo
											.getUserID(getApplicationContext()));
							Asynctask_Executer threadd = new Asynctask_Executer(
									mdataa, AsynctaskEnum.DeleteSubscriber);
							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "subscriber/removeSubscriber");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	/* convert dp to pixels */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by densityDpi over 160, e.g. 10 dp at 320 dpi gives 10 × 2 = 20 px.
		float px = dp * ((float) metrics.densityDpi / 160f);
		return (int) px;
	}

	public float getOffsetSize() {
		int width = 0;
		int height = 0;
		float offsetSize = 0;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Display.getSize exists from API 13 (HONEYCOMB_MR2); older systems read width and height
		// directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}

		Log.i("Screen Resoultion", "Width " + width + " Height " + height);

		// Picks an offset by width bucket: a 720 px wide screen falls under 800 and gives 360.
		// Widths of 1920 or more match no branch and return 0.
		if (width < 320) {
			offsetSize = 180;
		} else if (width < 480) {
			offsetSize = 240;
		} else if (width < 800) {
			offsetSize = 360;
		} else if (width < 1080) {
			offsetSize = 600;
		} else if (width < 1920) {
			offsetSize = 810;
		}
		return offsetSize;
	}

	/**********************************************************************
	 * On click function for Device back button
	 **************************************************************************/

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens FriendsandFamily and finishes before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(FriendsandFamilyReceivedrequest.this,
					FriendsandFamily.class);
			startActivity(mov);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void async_method(String name, HashMap<String, String> data,
			int position) {
		// Records the row index for the AddSubscriber success handler, which removes that row from
		// ary.
		getSelectedPosition = position;
		// Only the "AddSubscriber" name, compared ignoring case, starts a request; any other name
		// only updates the position.
		if (name.equalsIgnoreCase("AddSubscriber")) {

			Asynctask_Executer threadd = new Asynctask_Executer(data,
					AsynctaskEnum.AddSubscriber);
			Utilities.startMyTask(threadd, ServerAPI.URL
					+ "subscriber/addNewSubscribers");
		}
	}

	/*******************************************************************************************
	 * Asynctask
	 *******************************************************************************************/

	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * Post body, taken from the caller and sent unchanged by doInBackground.
		 */
		private HashMap<String, String> mData = null;
		/**
		 * Stays null when the post throws, so onPostExecute then receives null.
		 */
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

			// Chooses the progress text by task kind; every listed kind shows a dialog.
			switch (asynctaskEnum) {

			case GettingReceivedRequestList:
				dialog = ProgressDialog.show(
						FriendsandFamilyReceivedrequest.this, "", "Loading..");

				break;

			case AddSubscriber:
				dialog = ProgressDialog.show(
						FriendsandFamilyReceivedrequest.this, "", "Adding..");
				break;

			case DeleteSubscriber:
				dialog = ProgressDialog.show(
						FriendsandFamilyReceivedrequest.this, "", "Removing..");
				break;

			default:
				break;
			}

		}

		@Override
		protected String doInBackground(String... params) {

			// All three kinds post mData to params[0] the same way; the enum only matters for the
			// dialog text and the reply handling.
			switch (asynctaskEnum) {

			case GettingReceivedRequestList:

				try {
					res = HttpUtilites.executehttpPost(params[0], mData);

				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case AddSubscriber:

				try {
					res = HttpUtilites.executehttpPost(params[0], mData);

				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case DeleteSubscriber:

				try {
					res = HttpUtilites.executehttpPost(params[0], mData);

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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Closes the progress dialog before any parsing, so it is gone even if parsing fails.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			switch (asynctaskEnum) {

			case GettingReceivedRequestList:

				try {

					// Getting resposnse

					JSONObject jsonObj = new JSONObject(result);
					JSONObject response, response2;

					if (jsonObj != null) {

						// Expected reply shape: Response → count → totalList, an array of request
						// objects; a missing key throws JSONException.
						response = jsonObj.getJSONObject("Response");
						response2 = response.getJSONObject("count");
						JSONArray jsonArrayList = response2
								.getJSONArray("totalList");
						int count = jsonArrayList.length();

						for (int i = 0; i < count; i++) {
							response2 = jsonArrayList.getJSONObject(i);

							Model_friends_family_request m = new Model_friends_family_request();

							m.setSubscriberID(response2
									.getString("subscriberID"));// subscriberID
							m.setFirst_name(response2.getString("first_name"));// first_name
							m.setLast_name(response2.getString("last_name"));// last_name
							m.setProfile_pic(response2.getString("profile_pic"));// profile_pic
							m.setMobile_number(response2
									.getString("mobile_number"));// mobile_number
							m.setEmail_address(response2
									.getString("email_address"));// email_address
							// Rows are appended, so ary keeps earlier entries; in this class the
							// list is only loaded once, from onCreate.
							ary.add(m);

						}

						// Adapter and swipe menu are set only after a successful parse, so a
						// failed load leaves the list without them.
						myAdapter = new ImageAdapterList(
								FriendsandFamilyReceivedrequest.this, ary,
								FriendsandFamilyReceivedrequest.this);
						mListView.setAdapter(myAdapter);
						mListView.setMenuCreator(creator);

					}

				} catch (JSONException e) {
					e.printStackTrace();

				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();
				}

				break;

				
			case AddSubscriber:

				try {

					// Getting resposnse

					Log.i("Raw Response", result);
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {

						JSONObject header = jsonObj.getJSONObject("header");
						String status = header.getString("status");

						// A header status of "1" means success; any other value shows the failure
						// toast and leaves the list unchanged.
						if (status.equals("1")) {

							Toast.makeText(getApplicationContext(),
									"Subscriber added successfully!",
									Toast.LENGTH_LONG).show();

							// The added request leaves the received list: the row at the position
							// stored by async_method is removed.
							ary.remove(getSelectedPosition);
							myAdapter.notifyDataSetChanged();

						} else {
							Toast.makeText(
									getApplicationContext(),
									"Subscriber adding problem. please check and try again.",
									Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. please check your internet connection",
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
				break;
				
				
				
			case DeleteSubscriber:

				try {

					// Getting resposnse

					Log.i("deleteSubscriber Response", result);
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {

						JSONObject header = jsonObj.getJSONObject("header");
						String status = header.getString("status");
						// Same status rule as the add reply: "1" removes the row that was picked
						// in the swipe menu.
						if (status.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"Request removed", Toast.LENGTH_SHORT)
									.show();

							ary.remove(getSelectedPosition);
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(),
									"Sorry! deleting failed!",
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Parsing Error",
							Toast.LENGTH_SHORT).show();

				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"Error while loading. Please check your connection",
							Toast.LENGTH_SHORT).show();
				}
				break;
				
				
			default:
				break;
			}

		}

	}

	/**
	 * Task kinds; each one picks the progress text in onPreExecute and the reply parsing in
	 * onPostExecute.
	 */
	public enum AsynctaskEnum {

		GettingReceivedRequestList, AddSubscriber, DeleteSubscriber;

	}

}
