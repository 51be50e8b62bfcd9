package com.belrirex.alertinfo;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowLooper;

import android.os.AsyncTask;
import android.os.Looper;

import com.belrirex.standin.StandInServer;
import com.belrirex.utilities.ServerAPI;

/**
 * The shared run harness of the tests and the start command: starts the stand-in server once per JVM,
 * points ServerAPI.URL at it, routes the two geocoder hosts to it, and waits for background work.
 * Statics are per classloader and Robolectric may use several, so the port lives in a System property.
 */
public class Harness {

	static final String PORT = "standin.port";
	static final String ROUTED = "standin.routed";
	static final String[] GEOCODER_HOSTS = { "maps.googleapis.com", "nominatim.openstreetmap.org" };

	private static StandInServer server;

	/** The stand-in server (started on first use in this JVM); sets ServerAPI.URL and the geocoder routing. */
	public static synchronized StandInServer server() {
		if (server == null) {
			String port = System.getProperty(PORT);
			server = port == null ? StandInServer.start() : StandInServer.attach(Integer.parseInt(port));
			System.setProperty(PORT, String.valueOf(server.getPort()));
		}
		ServerAPI.URL = "http://127.0.0.1:" + server.getPort() + "/v1/";
		route();
		return server;
	}

	/**
	 * Waits (at most 10 s) until for 200 ms no server request was in flight or started, the main looper had
	 * nothing to run and no AsyncTask started or ended; idles the main looper in between. GPSservice's
	 * endless task is not waited for.
	 */
	public static void settle() {
		StandInServer s = server();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis(), end = start + 10000, lastBusy = start;
		String tasks = "";
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			String t = tasks();
			if (!main.isIdle() || !t.equals(tasks)) {
				lastBusy = now;
				tasks = t;
			}
			main.idle();
			if (Math.min(s.quietMillis(), now - lastBusy) >= 200) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * settle(), repeated (at most 10 s) while an AsyncTask still runs or the main looper has work: under
	 * load settle() can return early. Not for runs with GPSservice's endless task.
	 */
	public static void settleTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		do {
			settle();
		} while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** The AsyncTask pool's started and finished task counts. */
	static String tasks() {
		Executor e = AsyncTask.THREAD_POOL_EXECUTOR;
		return e instanceof ThreadPoolExecutor
				? ((ThreadPoolExecutor) e).getTaskCount() + "/" + ((ThreadPoolExecutor) e).getCompletedTaskCount() : "";
	}

	/** Sets, once per JVM, a URL handler factory that sends the geocoder hosts to the stand-in. */
	static void route() {
		if (System.getProperty(ROUTED) != null) {
			return;
		}
		System.setProperty(ROUTED, "1");
		try {
			URL.setURLStreamHandlerFactory(new Routing());
		} catch (Error alreadySet) {
			System.out.println("[harness] a URLStreamHandlerFactory is already set: geocoders not routed");
		}
	}

	/**
	 * http and https handlers that open every URL through the JDK's own handlers, held by two URLs made
	 * before the factory is set (a URL built on a context URL of the same protocol inherits its handler).
	 * The geocoder hosts go to http://127.0.0.1:<port> with the same path and query.
	 */
	static final class Routing implements URLStreamHandlerFactory {
		final URL http, https;

		Routing() {
			try {
				http = new URL("http://127.0.0.1/");
				https = new URL("https://127.0.0.1/");
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}

		public URLStreamHandler createURLStreamHandler(String protocol) {
			if (!protocol.equals("http") && !protocol.equals("https")) {
				return null;
			}
			final URL base = protocol.equals("http") ? http : https;
			return new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					return target(u, base).openConnection();
				}

				protected URLConnection openConnection(URL u, Proxy p) throws IOException {
					return target(u, base).openConnection(p);
				}

				protected int getDefaultPort() {
					return base.getDefaultPort();
				}
			};
		}

		URL target(URL u, URL base) throws MalformedURLException {
			String port = System.getProperty(PORT);
			for (String host : GEOCODER_HOSTS) {
				if (port != null && host.equalsIgnoreCase(u.getHost())) {
					return new URL(http, "http://127.0.0.1:" + port + u.getFile());
				}
			}
			return new URL(base, u.toString());
		}
	}
}
