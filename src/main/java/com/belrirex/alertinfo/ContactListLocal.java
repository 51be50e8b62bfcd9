/*
 * Shows the device's phone contacts as a checkable list with sticky letter headers, and lets the
 * user pick the contacts to pass on to ContactListSelectedContact. The list comes from a TinyDB
 * cache under "MyContacts". When that cache is empty, or the refresh button is pressed, an
 * AsyncTask reads the contacts provider into readNameList; on the UI thread that list is then
 * copied and sorted into contactNameList, and cached when the read succeeded. Each entry is one
 * string of six pipe-separated fields (display name, number, type, email, given name, family
 * name), and both adapters split it to fill a row. Typing in the search box swaps the sticky list
 * for a second list built from searchResults. Checking a row in either list adds its whole entry
 * string to the shared selectedContactList, which the Next button needs to be non-empty.
 */
package com.belrirex.alertinfo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as its own item and header click listener for the sticky list, but both handlers below
 * are empty, so selection happens only through each row's checkbox.
 */
public class ContactListLocal extends FragmentActivity implements
		OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener {
	/**
	 * Static and shared by both adapters; every getView, header and section lookup indexes into
	 * it. It is replaced wholesale from TinyDB in onCreate and refilled in place after each read.
	 */
	static ArrayList<String> contactNameList = new ArrayList<String>();
	/**
	 * Rebuilt after every load with one InfoRowdata per entry in contactNameList, each made from
	 * false and the entry's index, so its size always follows the list's.
	 */
	public static ArrayList<InfoRowdata> infodata;
	EditText search;
	StickyListHeadersListView stickyList;
	TestBaseAdapter mAdapter;
	ImageAdapterList myAdapter;
	ListView searchListView;
	ImageView refreshBtn;
	protected Animation rotate_anim;
	private ProgressDialog dialog;
	Button next;
	 ArrayList<String> searchResults = new ArrayList<String>();
	/**
	 * Holds whole entry strings, not positions, so a row checked in the search list and the same
	 * row in the sticky list point to the same selection.
	 */
	static ArrayList<String> selectedContactList;
	private String[] data = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
			"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
			"x", "y", "z", };
	/**
	 * Normalized numbers already emitted during the current read; readContact checks each new
	 * number against it to drop duplicates across contacts.
	 */
	ArrayList<String> contactNumberList = new ArrayList<String>();
	/** The entries a read builds off the UI thread; onPostExecute puts them in contactNameList. */
	ArrayList<String> readNameList = new ArrayList<String>();
	ArrayList<String> contactTypeList = new ArrayList<String>();
	public enum AsynctaskEnum {
		GettingContacts
	};

	String searchText;
	TinyDB tinydb;
	/**
	 * True while a refresh's own "Reloading" dialog is up, so onPreExecute does not open a second
	 * dialog; onPostExecute resets it when it dismisses that dialog.
	 */
	boolean isReloadContact = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_main);
		AppsFlyerLib.sendTracking(ContactListLocal.this);
		
		alert = new AlertDialogManager();
		// A new list is made on every onCreate, so selections from an earlier visit to this screen
		// are dropped.
		selectedContactList = new ArrayList<String>();
		if (selectedContactList != null) {
			selectedContactList.clear();
		}
		refreshBtn = (ImageView) findViewById(R.id.contact_main_refresh_btn);
		searchListView = (ListView) findViewById(R.id.search_list_view);
		search = (EditText) findViewById(R.id.editText1);

		next = (Button) findViewById(R.id.nxtBtn);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moving on needs at least one selected entry; otherwise an alert is shown and the
				// activity stays open.
				if (selectedContactList.size() != 0) {
					Intent mov = new Intent(ContactListLocal.this,
							ContactListSelectedContact.class);
					mov.putExtra("FROM", "NEW");
					startActivity(mov);
					finish();
				} else {
					alert.showAlertDialog(ContactListLocal.this, "Alert-360",
							"Please select your emergency contacts.", false);
				}
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reloading_contacts();
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				if (searchResults.size() != 0) {
					searchResults.clear();
					searchText = "";

				}
				// The query is lowercased before any match, so the capitalised form built below
				// always differs from the lowercase form only in its first character.
				searchText = cs.toString().toLowerCase();
				if (!searchText.equals("")) {

					if (searchResults.size() != 0) {
						searchResults.clear();
					}

					stickyList.setVisibility(View.INVISIBLE);
					searchListView.setVisibility(View.VISIBLE);

					// match both the capitalised and the all-lowercase form of the query
					searchText = String.valueOf(searchText.charAt(0)).toUpperCase()
							+ searchText.substring(1, searchText.length());
					// The match runs over the whole six-field string, so a query can hit a number
					// or an email as well as a name. For example, "55" matches any entry whose
					// number contains 55, and "jo" (tried as "Jo" and "jo") matches a display name
					// starting "Jo" or an email containing "jo".
					for (int i = 0; i < contactNameList.size(); i++) {

						if (contactNameList.get(i).contains(searchText) || contactNameList.get(i).contains(searchText.toLowerCase())) {
							searchResults.add(contactNameList.get(i));
							Log.i("-- Adding Item --", contactNameList.get(i));

						}

					}

					// A new adapter is set on every keystroke; searchDataResult relies on this one
					// already existing when it calls notifyDataSetChanged.
					myAdapter = new ImageAdapterList(getApplicationContext());
					searchListView.setAdapter(myAdapter);

				}

				else {
					// A cleared query rebuilds the sticky adapter so its section tables match the
					// current contactNameList.
					mAdapter = new TestBaseAdapter(ContactListLocal.this);
					stickyList.setAdapter(mAdapter);
					searchListView.setVisibility(View.INVISIBLE);
					stickyList.setVisibility(View.VISIBLE);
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

		// The list is looked up after the text watcher is registered; this works because the
		// watcher touches stickyList only when text changes, which comes later.
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setEmptyView(findViewById(R.id.empty));
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		stickyList.setFastScrollAlwaysVisible(true);

		tinydb = new TinyDB(getApplicationContext());
		// A non-empty cached list is shown at once without touching the contacts provider. An
		// empty one falls through to the background read.
		contactNameList = tinydb.getList("MyContacts");
		if (contactNameList.size() != 0) {
			// The sort is case-insensitive, so "bob" and "Bob" sit together, matching
			// getSectionIndices, which uppercases first letters to form sections.
			Collections.sort(contactNameList,
					String.CASE_INSENSITIVE_ORDER);
			infodata = new ArrayList<InfoRowdata>();
			for (int i = 0; i < contactNameList.size(); i++) {

				infodata.add(new InfoRowdata(false, i));
			}
			mAdapter = new TestBaseAdapter(ContactListLocal.this);
			stickyList.setAdapter(mAdapter);
		} else {

			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingContacts);
			// Starts the read, whose result fills contactNameList in onPostExecute; until then the
			// sticky list has no adapter and shows its empty view.
			Utilities.startMyTask(threadd, ServerAPI.URL +"subscriber/addNewSubscribers");

		}

	}

	/**
	 * The reload waits for the refresh spin to finish, then clears the read's two lists and reads
	 * all contacts again.
	 */
	protected void reloading_contacts() {
		rotate_anim = AnimationUtils.loadAnimation(this, R.anim.rotateview);

		rotate_anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The flag is set before the task starts in onAnimationEnd, so that task's
				// onPreExecute sees it and keeps this dialog as the only one.
				isReloadContact = true;
				dialog = ProgressDialog.show(ContactListLocal.this, "",
						"Reloading contacts..");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Both lists are cleared because readContact skips numbers already in
				// contactNumberList and appends to readNameList; the shown contactNameList stays
				// as it is until the read ends.
				if (contactNumberList.size() != 0) {
					contactNumberList.clear();

				}
				if (readNameList.size() != 0) {
					readNameList.clear();
				}
				HashMap<String, String> mdataa = new HashMap<String, String>();
				mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
				Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingContacts);
				Utilities.startMyTask(threadd, ServerAPI.URL +"subscriber/addNewSubscribers");

			}
		});
		// The whole reload is driven by this animation: onAnimationStart shows the dialog and
		// onAnimationEnd starts the read, so nothing happens until the animation runs.
		refreshBtn.startAnimation(rotate_anim);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

	/**
	 * Backs the sticky list with contactNameList, grouping rows under the uppercase first letter
	 * of each entry and giving the fast-scroll index one section per letter present.
	 */
	public class TestBaseAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {

		/**
		 * Checked rows by position, stored as decimal strings such as "3", so that
		 * List.remove(Object) removes by value and not by index.
		 */
		ArrayList<String> checkedStatusSticky = new ArrayList<String>();
		private int[] mSectionIndices;
		private Character[] mSectionLetters;
		private LayoutInflater mInflater;
		private final Context mContext;

		TextView nameTxt, numberTxt, typeTxt;
		CheckBox checkBox;
		View view = null;

		/**
		 * The section tables are computed once here, so any later change to contactNameList needs
		 * a new adapter; the activity creates one after each load and each cleared search.
		 */
		public TestBaseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();

		}

		/**
		 * Requires contactNameList to be non-empty and sorted so that equal first letters are
		 * adjacent. For example, ["adam", "Anna", "bob"] gives first letters A, A, B and returns
		 * [0, 2].
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstChar = Character.toUpperCase(contactNameList.get(0)
					.charAt(0));
			sectionIndices.add(0);
			for (int i = 1; i < contactNameList.size(); i++) {
				if (Character.toUpperCase(contactNameList.get(i).charAt(0)) != lastFirstChar) {
					lastFirstChar = Character.toUpperCase(contactNameList.get(i)
							.charAt(0));
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		/**
		 * Takes the first letter at each section start, so [0, 2] from the example above yields
		 * [A, B].
		 */
		private Character[] getSectionLetters() {
			Character[] letters = new Character[mSectionIndices.length];
			for (int i = 0; i < mSectionIndices.length; i++) {
				letters[i] = Character.toUpperCase(contactNameList.get(
						mSectionIndices[i]).charAt(0));
			}
			return letters;
		}

		@Override
		public int getCount() {
			return contactNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView. Because of this, the
			// checkbox below has no listener yet while its checked state is being restored.
			view = getLayoutInflater().inflate(
					R.layout.contacts_test_list_item_layout, null);

			nameTxt = (TextView) view.findViewById(R.id.text);
			numberTxt = (TextView) view.findViewById(R.id.text1);
			typeTxt = (TextView) view.findViewById(R.id.type);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			// The entry has to contain at least two pipes, because split[1] and split[2] are read.
			String[] split = contactNameList.get(position).split("\\|");

			String sourceString = split[0];

			String getNumber = split[1];
			String getType = split[2];

			sourceString = Utilities.doSuffixBold(sourceString);

			nameTxt.setText(Html.fromHtml(sourceString));
			numberTxt.setText(getNumber);
			typeTxt.setText(getType);

			// The checkbox state is restored from the two stores in turn: the position list first,
			// then the shared selection by entry value, which can turn the box on but never off.
			if (checkedStatusSticky.contains("" + position)) {

				checkBox.setChecked(true);
			} else {

				checkBox.setChecked(false);
			}

			if (selectedContactList.size() > 0
					&& selectedContactList.contains(contactNameList.get(position))) {
				checkBox.setChecked(true);
			}

			// The listener is attached only after setChecked, so restoring state does not add or
			// remove selections.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						checkedStatusSticky.add("" + position);
						System.out.println("Selectes position Are == "+ contactNameList.get(position));

						// The contains check keeps each entry in the selection at most once, even
						// if the same row is checked again after being recycled.
						if (!selectedContactList.contains(contactNameList.get(position))) {
							selectedContactList.add(contactNameList.get(position));
						}

					} else {
						if (selectedContactList.contains(contactNameList.get(position))) {
							selectedContactList.remove(contactNameList.get(position));
						}
						checkedStatusSticky.remove("" + position);
					}
				}
			});

			return view;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.contacts_header,
						parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// The header text is the entry's first character in uppercase, so "anna" shows under
			// "A".
			char headerChar = Character.toUpperCase(contactNameList.get(position)
					.subSequence(0, 1).charAt(0));
			String header = "";
			if ((headerChar % 2) == 0) {
				header =""+ headerChar;
			} else {
				header = ""+headerChar;
			}
			holder.text.setText(header);
			return convertView;
		}

		/**
		 * The id is the uppercase first character's code, for example 'A' gives 65. Adjacent rows
		 * with the same id share one sticky header.
		 */
		@Override
		public long getHeaderId(int position) {
			return Character.toUpperCase(contactNameList.get(position).subSequence(0,
					1).charAt(0));
		}

		/**
		 * Out-of-range sections are clamped to the ends. For example, with indices [0, 2], section
		 * 5 becomes 1 and returns position 2, and section -1 becomes 0 and returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {

			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Returns the last section that starts at or before the position. For example, with [0,
		 * 2], position 1 first satisfies 1 < 2 at i = 1 and returns 0; position 3 passes the loop
		 * and returns 1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		class HeaderViewHolder {
			TextView text;
		}

		class ViewHolder {
			TextView nameTxt, numberTxt, typeTxt;
			CheckBox checkBox;
		}

	}

	/**
	 * Fills the search list from searchResults, with the same row layout and the same
	 * checkbox-to-selection wiring as the sticky adapter.
	 */
	public class ImageAdapterList extends BaseAdapter {
		/**
		 * Positions here refer to searchResults. A new adapter is created on each keystroke, so
		 * these checks last only for one query, while selectedContactList keeps the entries
		 * themselves.
		 */
		ArrayList<String> checkedStatusSearch = new ArrayList<String>();

		TextView nameTxt, numberTxt, typeTxt;
		CheckBox checkBox;
		View view = null;

		public ImageAdapterList(Context context) {
		}

		public int getCount() {
			return searchResults.size();

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			view = getLayoutInflater().inflate(
					R.layout.contacts_test_list_item_layout, null);

			nameTxt = (TextView) view.findViewById(R.id.text);
			numberTxt = (TextView) view.findViewById(R.id.text1);
			typeTxt = (TextView) view.findViewById(R.id.type);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			String[] split = searchResults.get(position).split("\\|");

			String getName = split[0];
			String getNumber = split[1];
			String getType = split[2];

			getName = Utilities.doSuffixBold(getName);
			nameTxt.setText(Html.fromHtml(getName));
			numberTxt.setText(getNumber);
			typeTxt.setText(getType);

			if (checkedStatusSearch.contains("" + position)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			// A row checked earlier in the sticky list shows as checked here too, because the
			// match is on the entry string, not the position.
			if (selectedContactList.size() > 0
					&& selectedContactList.contains(searchResults.get(position))) {
				checkBox.setChecked(true);
			}
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						checkedStatusSearch.add("" + position);
						System.out.println("Selectes position Are == "
								+ searchResults.get(position));

						if (!selectedContactList.contains(searchResults.get(position))) {
							selectedContactList.add(searchResults.get(position));
						}

					} else {
						if (selectedContactList.contains(searchResults.get(position))) {

							selectedContactList.remove(searchResults.get(position));
							checkedStatusSearch.remove("" + position);

						}

					}
				}
			});

			return view;
		}
	}

	/**
	 * Repeats the text watcher's filtering against the freshly loaded list, so an active query
	 * stays applied after a reload. A null or empty query shows the full sticky list again.
	 */
	public void searchDataResult(String searchText) {

		try {

			if (searchText != null && searchText.length() != 0) {
				if (searchResults.size() != 0) {
					searchResults.clear();
				}
				stickyList.setVisibility(View.INVISIBLE);
				searchListView.setVisibility(View.VISIBLE);
				searchText = String.valueOf(searchText.charAt(0)).toUpperCase()
						+ searchText.substring(1, searchText.length());
				for (int i = 0; i < contactNameList.size(); i++) {
					if (contactNameList.get(i).contains(searchText) || contactNameList.get(i).contains(searchText.toLowerCase())) {
						searchResults.add(contactNameList.get(i));
						Log.i("-- Adding Item --", contactNameList.get(i));
					}
				}
				// This call relies on myAdapter having been created by the text watcher; a
				// non-empty searchText is only ever set there.
				myAdapter.notifyDataSetChanged();
			}

			else {

				mAdapter = new TestBaseAdapter(ContactListLocal.this);
				stickyList.setAdapter(mAdapter);
				searchListView.setVisibility(View.INVISIBLE);
				stickyList.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	AlertDialogManager alert;

	/**
	 * Runs the one contacts read named by its AsynctaskEnum value. doInBackground leaves res as
	 * null on success and sets it to the exception text on failure, and onPostExecute uses that to
	 * choose the toast and to decide whether to cache.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {

		private HashMap<String, String> mData = null;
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
			switch (asynctaskEnum) {
			case GettingContacts:
				// During a refresh the reload dialog is already showing, so only a first-time load
				// opens "Loading contacts..".
				if(!isReloadContact)
				{
				dialog = ProgressDialog.show(ContactListLocal.this, "",
						"Loading contacts..");
				}
				break;

			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			switch (asynctaskEnum) {

			case GettingContacts:
				// res is reset nowhere, but each run uses a new task instance, so it starts as
				// null.
				try {
					// readContact runs off the UI thread and appends into readNameList, which no
					// adapter reads.
					readContact();
				} catch (RuntimeException e) {
					// A read that failed partway is reported in onPostExecute and not cached.
					res = e.toString();
					if (dialog.isShowing()) {
						dialog.dismiss();

					}
					e.printStackTrace();
				} catch (Exception e) {
					res = e.toString();
					if (dialog.isShowing()) {
						dialog.dismiss();

					}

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
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

				// The reload flag is cleared only together with a dialog dismissal; a later
				// first-time style load would otherwise be skipped.
				isReloadContact = false;
			}
			switch (asynctaskEnum) {
			case GettingContacts:
				try {
					// The entries read replace the shown ones here, on the UI thread.
					contactNameList.clear();
					contactNameList.addAll(readNameList);
					Collections.sort(contactNameList,
							String.CASE_INSENSITIVE_ORDER);
					// The sorted list is cached so the next launch skips reading the device
					// contacts; a read that failed partway is not, so the next launch reads again.
					if (result == null) {
						tinydb.putList("MyContacts", contactNameList);
					}
					// Rebuilt after the sort, so index i in infodata lines up with the sorted
					// entry i.
					infodata = new ArrayList<InfoRowdata>();
					for (int i = 0; i < contactNameList.size(); i++) {
						infodata.add(new InfoRowdata(false, i));
					}

					// Passes the current query, so a reload made while searching refreshes the
					// search results rather than switching lists.
					searchDataResult(searchText);
					Toast.makeText(getApplicationContext(), result == null ? "Contacts updated!"
							: "Error while reading contacts. Please try again.", Toast.LENGTH_SHORT).show();
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Does the same as a refresh, clearing both read lists and starting the read, but after a
	 * fixed 400 ms wait on its own thread and without the animation or the reload dialog.
	 */
	class Gotonext extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (contactNumberList.size() != 0) {
				contactNumberList.clear();
			}
			if (readNameList.size() != 0) {
				readNameList.clear();
			}
			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingContacts);
			Utilities.startMyTask(threadd, ServerAPI.URL +"subscriber/addNewSubscribers");
		}
	}

	/**
	 * For each contact with at least one phone number, reads its numbers with types, its emails
	 * and its structured name, then adds one six-field entry per new normalized number to
	 * readNameList. The i-th number is paired with the i-th email.
	 */
	public void readContact() {
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(Contacts._ID));
				String name = cur.getString(cur
						.getColumnIndex(Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is stored as a string in the cursor and parsed here. Contacts
				// whose value is 0 are skipped entirely, even if they have emails.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
					String phoneNumber = "", type = "", emailId = "";
					 ArrayList<String> userNumber = new ArrayList<String>();
					 ArrayList<String> userNumberType = new ArrayList<String>();
					 ArrayList<String> userMail = new ArrayList<String>();
					 String getDisplayname;
					// An empty display name is stored as the text "null", so the first field is
					// never empty and the pipe split keeps its positions.
					if (name.length() == 0) {
						getDisplayname = "null";
					}
					else 
					{
						getDisplayname = name;
					}
					 Cursor pCur = cr
							.query(Phone.CONTENT_URI,
									null,
									Phone.CONTACT_ID + " = ?",
									new String[] { id }, null);
					while (pCur.moveToNext()) {
						String phoneNumberType = "empty";
						String phone = pCur.getString(pCur
								.getColumnIndex(Phone.NUMBER));
						int phone_type = pCur.getInt(pCur
								.getColumnIndex(Phone.TYPE));

						// Types other than these four keep the label "empty", so every number gets
						// a type field.
						switch (phone_type) {
						case Phone.TYPE_HOME:
							phoneNumberType = "Home";
							break;
						case Phone.TYPE_WORK:
							phoneNumberType = "Work";
							break;
						case Phone.TYPE_MOBILE:
							// id= 2
							phoneNumberType = "Mobile";
							break;
						case Phone.TYPE_OTHER:
							// id = 7 other number type
							phoneNumberType = "Other";
							break;
						}

						if (phone.length() == 0) {
							userNumber.add("Empty");
						} else {
							userNumber.add(phone);
						}
						if (phoneNumberType.length() == 0) {
							userNumberType.add("Empty");
						} else {
							userNumberType.add(phoneNumberType);
						}

					}
					pCur.close();
					Cursor emailCur = cr
							.query(Email.CONTENT_URI,
									null,
									Email.CONTACT_ID + " = ?",
									new String[] { id }, null);
					// The email TYPE column is read but not kept, so the only value stored is the
					// address.
					while (emailCur.moveToNext()) {
						String email = emailCur.getString(emailCur
								.getColumnIndex(Email.DATA));
						emailCur.getString(emailCur
								.getColumnIndex(Email.TYPE));
						if (email.length() == 0) {
							userMail.add("Empty");
						} else {
							userMail.add(email);
						}

					}

					emailCur.close();
					// readcon gives two empty names if the name query fails, so the read goes on.
					String[] names = readcon(Integer.parseInt(id));
					String firstName_cur = names[0];
					String lastName_cur = names[1];

					String firstName, lastName;
					if (firstName_cur.length() == 0) {
						firstName = "null";
					} else {
						firstName = firstName_cur;
					}
					if (lastName_cur.length() == 0) {
						lastName = "null";
					} else {
						lastName = lastName_cur;
					}

					// The indexes line up numbers, types and emails. With two numbers and one
					// email, get(1) on userMail throws, the catch prints it, and emailId keeps the
					// first email. A contact with no email gets "", set when the contact's loop
					// started.
					for (int i = 0; i < userNumber.size(); i++) {
						try {
							phoneNumber = userNumber.get(i);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							type = userNumberType.get(i);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							emailId = userMail.get(i);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Whitespace and ) ( - _ . ^ : , are stripped, so "(555) 123-4567"
							// becomes "5551234567", while a leading "+" stays. Two contacts
							// sharing a number after this produce only the first one's entry, in
							// cursor order.
							phoneNumber = phoneNumber.replaceAll("\\s", "");
							phoneNumber = phoneNumber.replaceAll(
									"[\\)\\(\\-\\_\\.\\^:,]", "");

							// skip numbers that were already added
							if (!contactNumberList.contains(phoneNumber)) {
								contactNumberList.add(phoneNumber);
								Log.i("-- ADDING ARRAY --",  getDisplayname
										+ "|" + phoneNumber + "|" + type
										+ "|" + emailId + "|" + firstName + "|"
										+ lastName + "");
								readNameList.add(getDisplayname
										+ "|" + phoneNumber + "|" + type + "|"
										+ emailId + "|" + firstName + "|"
										+ lastName + "");
							}

						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
		cur.close();

	}

	/**
	 * Returns given and family names from the contact's structured-name rows; with several rows
	 * the last one wins, and missing parts, or both when the query fails, become "".
	 */
	public String[] readcon(int id) {
		// Starts as two empty strings, so a failure before the final assignment still returns a
		// two-element array, which readContact indexes directly.
		String[] names = { "", "" };
		try {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			Uri dataUri = Uri.withAppendedPath(uri,
					ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

			// Queries the data rows under this contact's URI, keeping only rows with the
			// structured-name MIME type.
			Cursor nameCursor = getContentResolver().query(
					dataUri,
					null,
					ContactsContract.Data.MIMETYPE + "=?",
					new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
					null);

			String firstName = "";
			String lastName = "";

			while (nameCursor.moveToNext()) {
				firstName = nameCursor
						.getString(nameCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				lastName = nameCursor
						.getString(nameCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
				if (firstName == null)
					firstName = "";
				if (lastName == null)
					lastName = "";
			}

			nameCursor.close();

			names = new String[] { firstName, lastName };
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return names;

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens FriendsandFamily and finishes this screen. The event is still passed
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(ContactListLocal.this,
					FriendsandFamily.class);
			startActivity(mov);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
