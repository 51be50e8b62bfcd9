package com.belrirex.alertinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Common helpers used by the screens and services: running server tasks, device and network
 * details, date conversion and name formatting.
 */
public class Utilities 
{

	/**
	 * Runs the task on the shared thread pool with params[0] = url. The pool is used instead of
	 * the serial executor because GPSservice's check-in task never ends.
	 */
	public static void startMyTask(AsyncTask<String, Void, String> task, String url)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Returns the name as HTML with the part after the last space (the surname) in bold.
	 * "John Smith" gives "John <b>Smith</b>"; "Ann " (no surname) gives "Ann ".
	 */
	public static String doSuffixBold(String name)
	{
		// Each part is HTML-escaped, so a name containing "<" or "&" cannot break the bold markup.
		int lastSpace = name.lastIndexOf(' ');
		if (lastSpace < 0) {
			return TextUtils.htmlEncode(name);
		}
		// The first part keeps the space, so "John Smith" splits into "John " and "Smith".
		String first = name.substring(0, lastSpace + 1);
		String last = name.substring(lastSpace + 1);
		if (last.length() == 0) {
			return TextUtils.htmlEncode(first);
		}
		return TextUtils.htmlEncode(first) + "<b>" + TextUtils.htmlEncode(last) + "</b>";
	}

	/**
	 * Two-letter country code of the user (lower case): SIM country, else network country, else
	 * the locale's country. Never null.
	 */
	public static String getUserCountry(Context context)
	{
		String country = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			country = tm.getSimCountryIso();
			if (TextUtils.isEmpty(country)) {
				country = tm.getNetworkCountryIso();
			}
		}
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		// English rules keep the lower-casing stable under locales such as Turkish. The locale's
		// country can be "", which is then returned.
		return country.toLowerCase(Locale.ENGLISH);
	}

	public static String getOSversion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Device maker and model, e.g. "Samsung SM-G900F". Never null.
	 */
	public static String getDeviceModelname()
	{
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		// An empty manufacturer matches every model, giving the capitalised model alone.
		if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
			return capitalize(model);
		}
		// trim drops the space when the model is empty.
		return (capitalize(manufacturer) + " " + model).trim();
	}

	private static String capitalize(String s)
	{
		if (s.length() == 0) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * "operator|type": the network operator's name and the active connection type, e.g.
	 * "Vodafone|LTE" or "Vodafone|WIFI".
	 */
	public static String getNetworkType(Context context)
	{
		String operator = "";
		String type = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getNetworkOperatorName() != null) {
			operator = tm.getNetworkOperatorName();
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null) {
			// Mobile connections report their subtype, e.g. "LTE"; others report the type name,
			// e.g. "WIFI". With no active network the type is "", as in "Vodafone|".
			if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
				type = info.getSubtypeName();
			} else {
				type = info.getTypeName();
			}
		}
		return operator + "|" + type;
	}

	public static String getCurrentTimeStamp()
	{
		// An English locale keeps the digits Western whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return sdf.format(new Date());
	}

	/**
	 * Distance in metres between two points.
	 */
	public static double getMeterFormLocation(double lat1, double lon1, double lat2, double lon2)
	{
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		// results[0] holds the distance; a longer array would also receive bearings.
		return results[0];
	}

	/**
	 * True when GPSservice is running.
	 */
	public static boolean isMyServiceRunning(Context context)
	{
		return isServiceRunning(context, GPSservice.class.getName());
	}

	/**
	 * True when FusedService is running.
	 */
	public static boolean isMyLocationServiceRunning(Context context)
	{
		return isServiceRunning(context, FusedService.class.getName());
	}

	private static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE means no running service is cut off by the limit.
		List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (RunningServiceInfo service : services) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts the server's GMT time "yyyy-MM-dd hh:mm:ss a" to device time in Date.toString()
	 * form, "EEE MMM dd HH:mm:ss zzz yyyy", e.g. "Mon Jan 05 14:30:00 GMT 2015". Input that
	 * does not parse is returned unchanged.
	 */
	public static String ConvertGMTtoDeviceTime12Hours(String gmtTime)
	{
		// "hh" needs the "a" marker to tell morning from afternoon, and English lets "AM" and "PM"
		// parse. For example, "2015-01-05 02:30:00 PM" on a device set to GMT gives "Mon Jan 05
		// 14:30:00 GMT 2015".
		SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date date = gmtFormat.parse(gmtTime);
			SimpleDateFormat deviceFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
			// Only the output uses the device zone, which shifts the GMT time to local time.
			deviceFormat.setTimeZone(TimeZone.getDefault());
			return deviceFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return gmtTime;
		}
	}

	/**
	 * "HH:mm:ss" to "hh:mm a", e.g. "14:30:00" gives "02:30 PM". Input that does not parse is
	 * returned unchanged.
	 */
	public static String Convert24HoursTo12Hours(String time24)
	{
		try {
			// Both formats use the default zone, so the clock time is not shifted.
			Date date = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time24);
			return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return time24;
		}
	}

	/**
	 * Email of the first Google account, or null when there is none.
	 */
	public static String getDevicePrimaryEmail_ID(Account[] accounts)
	{
		if (accounts == null) {
			return null;
		}
		for (Account account : accounts) {
			// Only the first account of this type is used; other account types are skipped.
			if ("com.google".equals(account.type)) {
				return account.name;
			}
		}
		return null;
	}
}
