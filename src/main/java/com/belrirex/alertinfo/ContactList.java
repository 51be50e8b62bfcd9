package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class ContactList extends Activity implements View.OnClickListener {
	/**
	 * Page size sent as records_per_page on every contactList request; with 15, pull-up number two
	 * asks for page 2 of 15 records.
	 */
	public static int item_count = 15;
	/**
	 * One-based page index; incremented by each pull-up (and stepped back when that page fails)
	 * and reset to 1 by an empty search, an import or a successful update, so it only advances
	 * while results are appended to the same lists.
	 */
	public int page = 1;

	/**
	 * Static, so it outlives this activity: once set to 1, later ImportContact tasks in the same
	 * process skip the device read and send the pipe-joined strings already held in the static
	 * fields below.
	 */
	static int first_time = 0;
	/**
	 * Marks whether readContacts has appended a first entry; while it is 0 no leading "|" is
	 * written, so the joined strings have exactly one field per contact.
	 */
	int i = 0;

	TextView updateBtn;
	TextView cancelBtn;
	ImageView searchBtn;
	EditText searchBox;

	private ProgressDialog dialog;
	private ContactListAdapter adapter;
	TableRow useItems;
	private AlertDialogManager alertdialog;

	SharedPreferences sharedpreferences;
	private PullToRefreshListView mPullRefreshlistView;

	/**
	 * Each builder collects one field for every device contact, joined with "|", in the same
	 * contact order, so position k in one string matches position k in the others.
	 */
	StringBuilder name_builder = new StringBuilder();
	StringBuilder firstname_builder = new StringBuilder();
	StringBuilder lastname_builder = new StringBuilder();
	StringBuilder phone_builder = new StringBuilder();
	StringBuilder email_builder = new StringBuilder();
	StringBuilder street_builder = new StringBuilder();
	StringBuilder city_builder = new StringBuilder();
	StringBuilder state_builder = new StringBuilder();
	StringBuilder postcode_builder = new StringBuilder();
	StringBuilder country_builder = new StringBuilder();

	/**
	 * Static snapshots of the builders, taken after readContacts, and read by onPostExecute to
	 * build the contactImport request.
	 */
	static String name, firstname, lastname, street, city, state, postcode,
			country, email, phone_num;

	private ListView contactListItems;

	/**
	 * Set only by a pull-up load, so the next RetrivingFromServer result appends into the current
	 * adapter instead of replacing it.
	 */
	public boolean call_from_pulltorefresh = false;

	/**
	 * These six lists are parallel: every server row that passes the mobile-number check adds one
	 * entry to each, so an index picks the same contact in all of them. Only clearArray empties
	 * them together.
	 */
	ArrayList<String> FirstName = new ArrayList<String>();
	ArrayList<String> LastName = new ArrayList<String>();
	ArrayList<String> MobileNumber = new ArrayList<String>();
	ArrayList<String> Email = new ArrayList<String>();
	ArrayList<String> ContacteId = new ArrayList<String>();
	ArrayList<String> CheckedStatus = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		searchBtn = (ImageView) findViewById(R.id.contact_list_search_btn);
		cancelBtn = (TextView) findViewById(R.id.contact_list_cancel);
		updateBtn = (TextView) findViewById(R.id.contact_list_update);
		searchBox = (EditText) findViewById(R.id.contact_list_search_box);
		useItems = (TableRow) findViewById(R.id.contact_list_use_items);

		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		useItems.setOnClickListener(this);

		alertdialog = new AlertDialogManager();
		mPullRefreshlistView = (PullToRefreshListView) findViewById(R.id.contact_list_display_list);
		contactListItems = mPullRefreshlistView.getRefreshableView();
		// An empty list until the first load, so Update, Search and pull-up have an adapter even
		// when that load fails.
		adapter = new ContactListAdapter(this, R.layout.contact_list_adapter, FirstName, LastName, CheckedStatus);
		contactListItems.setAdapter(adapter);
		// Only the bottom pull is enabled, which is why onPullDownToRefresh is empty.
		mPullRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Pull to Refresh the list
		mPullRefreshlistView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads the next page only while PULL_TO_REFRESH_STATE
						// is true
						if (PULL_TO_REFRESH_STATE) {
							// Tells onPostExecute to append and call notifyDataSetChanged rather
							// than build a new adapter, which keeps the scroll position.
							call_from_pulltorefresh = true;
							page = page + 1;
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID",
									SharedPreferenceInfo
											.getUserID(getApplicationContext()));
							mdataa.put("records_per_page",
									String.valueOf(item_count));
							mdataa.put("page", String.valueOf(page));

							Asynctask_Executer threadd = new Asynctask_Executer(
									mdataa,
									AsynctaskEnum.RetrivingFromServer);

							Utilities
									.startMyTask(
											threadd,
											ServerAPI.URL
													+ "contact/contactList");
						} else {
							// Without this call the footer spinner would stay visible while a
							// search result, which does not page, is shown.
							mPullRefreshlistView.onRefreshComplete();
						}
					}
				});

		contactListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long _id) {

			}
		});

		// Getting from already exists values
		sharedpreferences = getSharedPreferences("USER_INFO", MODE_PRIVATE);

		// checking with the saved status while opening this screen
		if (sharedpreferences.getString("first_view_complete", "").equals(
				"yes")) {

			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo
					.getUserID(getApplicationContext()));
			mdataa.put("records_per_page", String.valueOf(item_count));
			mdataa.put("page", String.valueOf(page));

			Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
					AsynctaskEnum.RetrivingFromServer);

			Utilities.startMyTask(threadd, ServerAPI.URL
					+ "contact/contactList");
		} else {
			HashMap<String, String> mdata = new HashMap<String, String>();
			// ImportContact reads the device and never posts, so neither the map nor the URL is
			// used.
			mdata.put("", "");
			Asynctask_Executer thread = new Asynctask_Executer(mdata,
					AsynctaskEnum.ImportContact);
			Utilities.startMyTask(thread, "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_list_cancel:
			Intent mov = new Intent(this, AddNewMember.class);
			startActivity(mov);
			finish();
			break;
		case R.id.contact_list_update:
			// The adapter was built on FirstName, so clearing it empties that list too; clearArray
			// then empties the other five so they stay index-aligned.
			adapter.clear();
			clearArray();
			HashMap<String, String> mdata = new HashMap<String, String>();
			mdata.put("", "");

			Asynctask_Executer thread = new Asynctask_Executer(mdata,
					AsynctaskEnum.ImportContact);
			Utilities.startMyTask(thread, "");
			break;
		case R.id.contact_list_search_btn:
			// An empty box leaves search mode: paging is enabled again and the list restarts at
			// page 1.
			if (searchBox.getText().toString().trim().equals("")) {
				adapter.clear();
				clearArray();
				PULL_TO_REFRESH_STATE = true;
				this.page = 1;
				HashMap<String, String> mdataa = new HashMap<String, String>();
				mdataa.put("userID", SharedPreferenceInfo
						.getUserID(getApplicationContext()));
				mdataa.put("records_per_page", String.valueOf(item_count));
				mdataa.put("page", String.valueOf(page));

				Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
						AsynctaskEnum.RetrivingFromServer);

				Utilities.startMyTask(threadd, ServerAPI.URL
						+ "contact/contactList");
			} else {
				// Search results come in one response, so pull-up paging is disabled until the box
				// is emptied and search is pressed again.
				PULL_TO_REFRESH_STATE = false;
				adapter.clear();
				clearArray();
				HashMap<String, String> mdataa = new HashMap<String, String>();
				mdataa.put("userID", SharedPreferenceInfo
						.getUserID(getApplicationContext()));
				mdataa.put("searchCriteriaText", searchBox.getText().toString()
						.trim());

				Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
						AsynctaskEnum.SearchContact);

				Utilities.startMyTask(threadd, ServerAPI.URL
						+ "contact/searchContacts");
			}
			break;
		case R.id.contact_list_use_items:

			// Only the user ID is sent; the selection is the checked_status already stored on the
			// server by each row tap.
			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo
					.getUserID(getApplicationContext()));

			Asynctask_Executer threadd = new Asynctask_Executer(mdataa,
					AsynctaskEnum.UseContact);

			Utilities.startMyTask(threadd, ServerAPI.URL
					+ "subscriber/addMultipleSubscribers");
			break;

		default:
			break;
		}
	}

	/**
	 * Empties all six parallel lists together so their indexes stay aligned.
	 */
	public void clearArray() {
		ContacteId.clear();
		FirstName.clear();
		LastName.clear();
		MobileNumber.clear();
		Email.clear();
		CheckedStatus.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(this, AddNewMember.class);
			startActivity(mov);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends one entry per device contact to each builder, "|" between entries. For contacts Ann
	 * (555 123) and Bob with no phone, phone_builder becomes "555123|". Any exception ends the
	 * read and keeps what was appended so far.
	 */
	public void readContacts() {
		try {
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			if (cur.getCount() > 0) {

				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					String phone = "";
					String email = "";

					// HAS_PHONE_NUMBER is "0" or "1"; the per-contact phone query runs only when
					// it is positive, otherwise phone stays "".
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);

						while (pCur.moveToNext()) {
							phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							Utilities.getUserCountry(getApplicationContext());

							// Keep only the digits of the number
							phone = phone.replaceAll(" ", "");
							// Removes every non-digit, so "+1 (555) 123-4567" becomes
							// "15551234567".
							phone = phone.replaceAll("[\\D]", "");

							String ph_type = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							// A missing type counts as 1 so parseInt below does not fail on null.
							if (ph_type == null) {
								ph_type = "1";
							}

							// Always true: only the first number is used
							if ((Integer.parseInt(ph_type) == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
									|| (Integer.parseInt(ph_type) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
									|| (Integer.parseInt(ph_type) == ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
									|| ((Integer.parseInt(ph_type) != ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
									&& (Integer.parseInt(ph_type) != ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
									&& (Integer.parseInt(ph_type) != ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
								break;
							}

						}
						pCur.close();
					}

					// Postal rows are read and their values discarded; this loop sends nothing.
					Cursor addCur = cr
							.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);

					while (addCur.moveToNext()) {
						addCur.getString(addCur
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						addCur.getString(addCur
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						addCur.getString(addCur
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						addCur.getString(addCur
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						addCur.getString(addCur
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
					}
					addCur.close();

					Cursor emailCur = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					while (emailCur.moveToNext()) {
						email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						String emailType = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

						// A missing type counts as 1 so parseInt below does not fail on null.
						if (emailType == null) {
							emailType = "1";
						}

						// Always true: only the first address is used
						if (Integer.parseInt(emailType) == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE
								|| Integer.parseInt(emailType) == ContactsContract.CommonDataKinds.Email.TYPE_WORK
								|| Integer.parseInt(emailType) == ContactsContract.CommonDataKinds.Email.TYPE_HOME
								|| Integer.parseInt(emailType) == ContactsContract.CommonDataKinds.Email.TYPE_OTHER
								|| Integer.parseInt(emailType) != ContactsContract.CommonDataKinds.Email.TYPE_MOBILE
								&& Integer.parseInt(emailType) != ContactsContract.CommonDataKinds.Email.TYPE_WORK
								&& Integer.parseInt(emailType) != ContactsContract.CommonDataKinds.Email.TYPE_HOME
								&& Integer.parseInt(emailType) != ContactsContract.CommonDataKinds.Email.TYPE_OTHER) {
							break;
						}
					}
					emailCur.close();

					// readcon gives two empty names after an exception, so the read goes on.
					String[] names = readcon(Integer.parseInt(id));
					String firstName_cur = names[0];
					String lastName_cur = names[1];
					// A display name that is only the email or phone number is sent as empty.
					if (name.equals(email) || name.equals(phone)) {
						name = "";
					}

					if (i == 0) {
						i = 1;
						if (email == null) {
							email = "";
						}
						email_builder.append(email);
						name_builder.append(name);
						if (phone == null) {
							phone = "";
						}
						phone_builder.append(phone);

						// A blank or missing given name is sent as "NoName", so the server's
						// first-name field is never empty.
						if (firstName_cur == null || firstName_cur == "") {
							firstName_cur = "NoName";
						}
						firstname_builder.append(firstName_cur);
						if (lastName_cur == null) {
							lastName_cur = "";
						}
						lastname_builder.append(lastName_cur);

					} else {
						if (email == null) {
							email = "";
						}
						email_builder.append("|" + email);
						name_builder.append("|" + name);
						if (phone == null) {
							phone = "";
						}
						phone_builder.append("|" + phone);
						if (firstName_cur == null || firstName_cur == "") {
							firstName_cur = "NoName";
						}
						firstname_builder.append("|" + firstName_cur);
						if (lastName_cur == null) {
							lastName_cur = "";
						}
						lastname_builder.append("|" + lastName_cur);
					}
				}
			}
			cur.close();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {given name, family name} from the StructuredName rows of one contact; when several
	 * rows exist the last one wins, and with no row or on an exception both are "".
	 */
	public String[] readcon(int id) {
		String[] names = { "", "" };
		try {
			Uri dataUri = Uri.withAppendedPath(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
							id), ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

			String firstName = "", lastName = "";
			Cursor nameCursor = getContentResolver().query(
					dataUri,
					null,
					ContactsContract.CommonDataKinds.StructuredName.MIMETYPE
							+ "=?",
					new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);

			while (nameCursor.moveToNext()) {
				firstName = nameCursor
						.getString(nameCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));

				lastName = nameCursor
						.getString(nameCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

				if (firstName == null) {
					firstName = "";
				}
				if (lastName == null) {
					lastName = "";
				}
			}
			nameCursor.close();
			names = new String[] { firstName, lastName };
			return names;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}

	/**
	 * Selects the progress text, the background work and the result handling of
	 * Asynctask_Executer.
	 */
	public enum AsynctaskEnum {
		ImportContact,
		SendToServer,
		RetrivingFromServer,
		UpdateContact,
		SearchContact,
		UseContact
	}

	/**
	 * One class for every step; params[0] is the URL. Steps chain: ImportContact starts
	 * SendToServer, whose success starts RetrivingFromServer; UpdateContact success also restarts
	 * RetrivingFromServer at page 1.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		private HashMap<String, String> mData;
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
			// Every task writes the one shared dialog field, so the dialog dismissed later is the
			// one shown most recently.
			switch (asynctaskEnum) {
			case ImportContact:
				dialog = ProgressDialog
						.show(ContactList.this, "", "Getting Contacts..");
				break;
			case SendToServer:
				dialog = ProgressDialog
						.show(ContactList.this, "", "Importing Contacts..");
				break;
			case RetrivingFromServer:
				dialog = ProgressDialog.show(ContactList.this, "",
						"Retriving Contacts..");
				break;
			case UpdateContact:
				dialog = ProgressDialog.show(ContactList.this, "",
						"Updating Contacts..");
				break;
			case SearchContact:
				dialog = ProgressDialog.show(ContactList.this, "",
						"Searching Contacts..");
				break;
			case UseContact:
				dialog = ProgressDialog.show(ContactList.this, "",
						"Adding subscribers..");
				break;

			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			switch (asynctaskEnum) {
			case ImportContact:
				// Device contacts are read only once per process
				if (first_time == 0) {
					first_time = 1;
					Log.e("running", "running");
					try {
						readContacts();
						// The static fields are filled from the builders only here, after
						// readContacts finishes.
						name = name_builder.toString();
						firstname = firstname_builder.toString();
						lastname = lastname_builder.toString();
						phone_num = phone_builder.toString();
						email = email_builder.toString();
						Log.i("Display Name", name);
						Log.i("Display Name", firstname);
						Log.i("Display Name", lastname);
						Log.i("Display Name", phone_num);
						Log.i("Display Name", email);
					} catch (NullPointerException e) {
						if (dialog.isShowing())
							dialog.dismiss();
						e.printStackTrace();
					} catch (RuntimeException e) {
						if (dialog.isShowing())
							dialog.dismiss();
						e.printStackTrace();
					} catch (Exception e) {
						if (dialog.isShowing())
							dialog.dismiss();
						e.printStackTrace();
					}
				}
				break;
			case SendToServer:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				}
				break;
			case RetrivingFromServer:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				}
				break;
			case UpdateContact:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				}
				break;
			case SearchContact:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				}
				break;
			case UseContact:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					if (dialog.isShowing())
						dialog.dismiss();
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			// Null when the post threw; onPostExecute then fails in Log.i or the JSON parser and
			// shows the error toast for that step.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();

			switch (asynctaskEnum) {
			case ImportContact:
				// After getting contacts from device
				HashMap<String, String> mdata = new HashMap<String, String>();
				mdata.put("userID", SharedPreferenceInfo
						.getUserID(getApplicationContext()));
				// These come from the static fields, so on a later import skipped by first_time
				// the earlier read is sent again.
				mdata.put("firstNameStr", firstname);
				mdata.put("lastNameStr", lastname);
				mdata.put("mobileStr", phone_num);
				mdata.put("emailStr", email);

				Asynctask_Executer thread = new Asynctask_Executer(mdata,
						AsynctaskEnum.SendToServer);
				Utilities.startMyTask(thread, ServerAPI.URL
						+ "contact/contactImport");
				break;
			// To start another after importing the contacts in server
			case SendToServer:
				try {
					Log.i("Raw Response", result);
					JSONObject jsonObj = new JSONObject(result);

					if (jsonObj != null) {
						JSONObject response = jsonObj.getJSONObject("header");
						String desc = response.getString("description");

						// Only this exact header description records the import as done and moves
						// on; any other text leaves "first_view_complete" unset, so the next open
						// imports again.
						if (desc.equals("Contact imported successfully")) {
							sharedpreferences = getSharedPreferences(
									"USER_INFO", Context.MODE_PRIVATE);

							SharedPreferences.Editor edit = sharedpreferences.edit();
							edit.putString("first_view_complete", "yes");
							edit.commit();

							Log.i("Response", result);

							// To get the contact list, from page 1 as the lists were cleared
							page = 1;
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo
									.getUserID(getApplicationContext()));
							mdataa.put("records_per_page",
									String.valueOf(item_count));
							mdataa.put("page", String.valueOf(page));

							Asynctask_Executer threadd = new Asynctask_Executer(
									mdataa, AsynctaskEnum.RetrivingFromServer);

							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "contact/contactList");
						}
					}
				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while importing. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while importing. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while importing. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			// To get the contact list
			case RetrivingFromServer:
				try {
					Log.i("Raw Response", result);
					JSONObject jsonObjj = new JSONObject(result);

					if (jsonObjj != null) {
						Log.i("Response", result);
						JSONObject respon = jsonObjj.getJSONObject("Response");
						JSONArray jsonArrayList = respon
								.getJSONArray("contactDetails");
						int count = jsonArrayList.length();

						for (int i = 0; i < count; i++) {
							JSONObject getSub = jsonArrayList.getJSONObject(i);

							// Rows with an empty mobile_number are skipped in all six lists at
							// once, keeping them aligned; ContacteId.get(position) in the row
							// click relies on this.
							if (!getSub.getString("mobile_number").equals("")
									&& getSub != null) {
								ContacteId.add(getSub.getString("contactID"));
								FirstName
										.add(getSub.getString("first_name"));
								LastName.add(getSub.getString("last_name"));
								MobileNumber.add(getSub
										.getString("mobile_number"));
								Email.add(getSub.getString("email_address"));
								CheckedStatus.add(getSub
										.getString("checked_status"));
							}
						}
					}
					// A pull-up result is appended to the lists the adapter already holds; any
					// other load builds a new adapter on the refilled lists.
					if (call_from_pulltorefresh) {
						call_from_pulltorefresh = false;
						adapter.notifyDataSetChanged();
						mPullRefreshlistView.onRefreshComplete();
					} else {
						adapter = new ContactListAdapter(ContactList.this,
								R.layout.contact_list_adapter, FirstName,
								LastName, CheckedStatus);
						contactListItems.setAdapter(adapter);
					}
				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while retriving. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while retriving. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while retriving. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// A pull-up page that failed ends the refresh and is asked for again by the next
				// pull-up.
				if (call_from_pulltorefresh) {
					call_from_pulltorefresh = false;
					page = page - 1;
					mPullRefreshlistView.onRefreshComplete();
				}

				break;
			case UpdateContact:

				try {
					Log.i("Raw Response", result);
					JSONObject jsonObject = new JSONObject(result);

					if (jsonObject != null) {
						JSONObject respons = jsonObject.getJSONObject("header");
						String desc = respons.getString("description");

						// Only this exact description triggers the reload; the icon already
						// changed on tap and stays as set otherwise.
						if (desc.equals("Contact updated successfully")) {

							Log.i("Response", result);
							adapter.clear();
							clearArray();
							// The lists were cleared, so loading restarts at page 1 of the whole list,
							// paging from the beginning (also after a search).
							PULL_TO_REFRESH_STATE = true;
							page = 1;
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo
									.getUserID(getApplicationContext()));
							mdataa.put("records_per_page",
									String.valueOf(item_count));
							mdataa.put("page", String.valueOf(page));

							Asynctask_Executer threadd = new Asynctask_Executer(
									mdataa, AsynctaskEnum.RetrivingFromServer);

							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "contact/contactList");
						}
					}
				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while updating. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while updating. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while updating. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case SearchContact:
				try {
					Log.i("Raw Response", result);
					JSONObject Response1 = new JSONObject(result);
					if (Response1 != null) {
						Log.i("Response", result);
						JSONObject respo = Response1
								.getJSONObject("Response");
						JSONArray jsonArrayList1 = respo
								.getJSONArray("searchContacts");
						// getJSONArray throws on a missing key rather than returning null; that
						// case lands in the JSONException catch, which shows nothing.
						if (jsonArrayList1 != null) {
							int count = jsonArrayList1.length();
							for (int i = 0; i < count; i++) {

								JSONObject getSub = jsonArrayList1
										.getJSONObject(i);
								if (!getSub.getString("mobile_number").equals(
										"")
										&& getSub != null) {

									ContacteId.add(getSub
											.getString("contactID"));
									FirstName.add(getSub
											.getString("first_name"));
									LastName.add(getSub
											.getString("last_name"));
									MobileNumber.add(getSub
											.getString("mobile_number"));
									Email.add(getSub.getString("email_address"));
									CheckedStatus.add(getSub
											.getString("checked_status"));
								}
							}
							adapter = new ContactListAdapter(ContactList.this,
									R.layout.contact_list_adapter, FirstName,
									LastName, CheckedStatus);
							contactListItems.setAdapter(adapter);
							mPullRefreshlistView.onRefreshComplete();
						} else {
							alertdialog.showAlertDialog(ContactList.this,
									"Alert360", "Sorry! No contacts found.",
									false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while searching. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while searching. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				break;
			case UseContact:

				try {
					Log.i("Raw Response", result);
					JSONObject jsonObjectResponse = new JSONObject(result);

					if (jsonObjectResponse != null) {
						JSONObject respons = jsonObjectResponse
								.getJSONObject("header");
						String status = respons.getString("status");

						// Status "1" means the subscribers were added; the screen then moves to
						// FriendsandFamily and finishes.
						if (status.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"Subscriber added successfully!",
									Toast.LENGTH_LONG).show();
							Intent mov = new Intent(ContactList.this,
									FriendsandFamily.class);
							startActivity(mov);
							finish();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Subscriber adding problem. Please check and try again.",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (RuntimeException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error while adding subscriber. Please check your internet connection",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * True while the list shows paged server results; false while search results are shown, so
	 * pull-up does not fetch more pages.
	 */
	boolean PULL_TO_REFRESH_STATE = true;

	/**
	 * Backed by the activity's FirstName list, so clear() and notifyDataSetChanged act on that
	 * same list; lastName and checkedStatus are read by the same position.
	 */
	public class ContactListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> firstName;
		private ArrayList<String> lastName;
		private ArrayList<String> checkedStatus;
		private ContactList contactClass;
		private Context context;
		private int resource;
		int lastposition = 0;

		public ContactListAdapter(ContactList context, int resource,
				ArrayList<String> firstName, ArrayList<String> lastName,
				ArrayList<String> checkedStatus) {
			super(context, resource, firstName);
			this.context = context;
			this.contactClass = context;
			this.resource = resource;
			this.firstName = firstName;
			this.lastName = lastName;
			this.checkedStatus = checkedStatus;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resource, parent, false);

				holder = new ViewHolder();
				holder.Name = (TextView) convertView
						.findViewById(R.id.contact_list_adapter_name);
				holder.CheckedIcon = (ImageView) convertView
						.findViewById(R.id.contact_list_adapter_check_image);
				holder.ListItem = (TableRow) convertView
						.findViewById(R.id.contact_list_adapter_row);
				convertView.setTag(holder);
				// The id is set only when a view is inflated, so a recycled view keeps the
				// position it was first made for.
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each bind overwrites the name; a status other than "checked" or "unchecked" keeps
			// whatever icon the recycled view had.
			holder.Name.setText(firstName.get(position) + " "
					+ lastName.get(position));

			if (checkedStatus.get(position).equals("checked")) {
				holder.CheckedIcon
						.setImageResource(R.drawable.alert_ckeckbox_checked);
			} else if (checkedStatus.get(position).equals("unchecked")) {
				holder.CheckedIcon
						.setImageResource(R.drawable.alert_ckeckbox_empty);
			}

			// A new listener is set on every bind so the click uses the position now shown, not
			// the one the recycled view was inflated for.
			holder.ListItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the activity's CheckedStatus, which is the same list the adapter was
					// given; the tap does not change it, so the server reply and reload decide the
					// stored state.
					String get = CheckedStatus.get(position);

					if (get.equals("checked")) {
						holder.CheckedIcon
								.setImageResource(R.drawable.alert_ckeckbox_empty);
						HashMap<String, String> mdataa = new HashMap<String, String>();
						mdataa.put("userID", SharedPreferenceInfo
								.getUserID(getApplicationContext()));
						mdataa.put("contactID", ContacteId.get(position));
						mdataa.put("checked_status", "unchecked");

						Asynctask_Executer threadd = new Asynctask_Executer(
								mdataa, AsynctaskEnum.UpdateContact);

						Utilities.startMyTask(threadd, ServerAPI.URL
								+ "contact/updateContact");

					} else if (get.equals("unchecked")) {
						holder.CheckedIcon
								.setImageResource(R.drawable.alert_ckeckbox_checked);

						HashMap<String, String> mdataa = new HashMap<String, String>();
						mdataa.put("userID", SharedPreferenceInfo
								.getUserID(getApplicationContext()));
						mdataa.put("contactID", ContacteId.get(position));
						mdataa.put("checked_status", "checked");

						Asynctask_Executer threadd = new Asynctask_Executer(
								mdataa, AsynctaskEnum.UpdateContact);

						Utilities.startMyTask(threadd, ServerAPI.URL
								+ "contact/updateContact");
					}
				}

			});

			try {
				// Rows animate only while anim_status is 0; scrolling down uses pump_bottom and
				// scrolling up pump_top, judged by comparing with the last bound position.
				if (UserInfo.anim_status == 0) {
					Animation animation = null;
					if (position >= lastposition) {
						animation = AnimationUtils.loadAnimation(context,
								R.anim.pump_bottom);
					} else {
						animation = AnimationUtils.loadAnimation(context,
								R.anim.pump_top);
					}
					lastposition = position;
					animation.setDuration(500);
					convertView.startAnimation(animation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView Name;
			ImageView CheckedIcon;
			TableRow ListItem;
		}
	}
}
