package com.belrirex.serverutilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.os.Build;

/**
 * HTTP calls to the app server and the reverse geocoders. Both return the reply body; any
 * failure is thrown to the caller.
 */
public class HttpUtilites 
{

	/**
	 * Posts the map as a UTF-8 form (application/x-www-form-urlencoded) and returns the reply
	 * body. A null value is sent as an empty value.
	 */
	public static String executehttpPost(String url, HashMap<String, String> postParameters) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : postParameters.entrySet()) {
			// The separator goes before every pair except the first, so an empty map posts an
			// empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			form.append('=');
			form.append(URLEncoder.encode(value, "UTF-8"));
		}
		// The body is encoded before connecting because its byte length must be known for the
		// fixed-length mode below.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends the body without buffering, and exactly body.length
			// bytes must then be written.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(connection);
		} finally {
			// Runs even when the write or the read throws, so the connection is released on every
			// path.
			connection.disconnect();
		}
	}

	/**
	 * Requests the full URL (query included) with GET and returns the reply body. A User-Agent
	 * is sent because the geocoders refuse requests without one.
	 */
	public static String executeHttpUrlRequestPost(String url) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", "com.belrirex.alertinfo (Android " + Build.VERSION.RELEASE + ")");
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static String readBody(HttpURLConnection connection) throws Exception
	{
		// HttpURLConnection throws here for an HTTP error status, so an error reply reaches the
		// caller as an exception rather than as a body.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
