package com.belrirex.alertinfo;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Stores string lists in the default SharedPreferences. Entries are joined with a separator
 * that does not occur in them (they contain "|").
 */
public class TinyDB 
{
	/**
	 * Must never occur inside a stored entry, or getList would split that entry in two.
	 */
	private static final String SEPARATOR = "‚‗‚";

	private SharedPreferences preferences;

	public TinyDB(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The stored list, or an empty list when nothing is stored under the key.
	 */
	public ArrayList<String> getList(String key) {
		// Stored "" gives an empty list, so a list holding only one empty entry reads back empty.
		return new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), SEPARATOR)));
	}

	public void putList(String key, ArrayList<String> list) {
		// commit writes before returning, so a getList right after sees the new list.
		preferences.edit().putString(key, TextUtils.join(SEPARATOR, list)).commit();
	}
}
