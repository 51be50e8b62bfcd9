// The stand-in for the Android host (the device and its activity manager) that the start command runs;
// not part of the app. It starts the stand-in server on 127.0.0.1, gives the device a network and a
// location fix (-Dlat=.. -Dlon=..; New York by default), launches SplashScreen as the home screen would,
// starts each activity and service the app asks for (with its intent and extras), and shows each screen:
// its class, its visible texts and a PNG under target/screens/. It stops when the app waits for the user.
package com.belrirex.standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrirex.alertinfo.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

	/** How long a settled screen may take to start the next one: longer than the splash delay (10 s). */
	static final long PATIENCE = 12000;

	Application app;
	final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	int screens, startId;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Harness.server();
		device(Double.parseDouble(System.getProperty("lat", "40.7")), Double.parseDouble(System.getProperty("lon", "-74.0")));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, "com.belrirex.alertinfo.SplashScreen");
		ActivityController<? extends Activity> current = null;
		while (intent != null) {
			if (current != null) {
				// The old screen stops before the next is created, while Android starts the next
				// first and stops the old one after.
				current.pause().stop();
				if (current.get().isFinishing()) {
					current.destroy();
				}
			}
			current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			work();
			show(current.get(), intent);
			intent = next();
		}
		System.out.println("[host] the app waits for the user; stopping its services");
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
	}

	/** Network on (Wi-Fi, connected); location on, gps and network providers enabled, both with the fix. */
	void device(double lat, double lon) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setLocationEnabled(true);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			lm.setProviderEnabled(provider, true);
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			lm.simulateLocation(fix);
		}
		System.out.println("[host] network on; location on at " + lat + "," + lon);
	}

	/** Waits for the app's background work, running the services it starts, until nothing more happens. */
	void work() throws Exception {
		do {
			Harness.settle();
		} while (runServices());
	}

	/** Starts (creating once) each service the app asked for; true when there was one. */
	boolean runServices() throws Exception {
		boolean any = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
				services.put(name, s);
				List<RunningServiceInfo> running = new ArrayList<RunningServiceInfo>();
				for (String n : services.keySet()) {
					RunningServiceInfo info = new RunningServiceInfo();
					info.service = new ComponentName(app, n);
					running.add(info);
				}
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
				System.out.println("[host] service " + name);
			}
			s.withIntent(i).startCommand(0, ++startId);
		}
		return any;
	}

	/** The next activity the app starts, waiting out its timers; null when it waits for the user. */
	Intent next() throws Exception {
		long end = System.currentTimeMillis() + PATIENCE;
		while (System.currentTimeMillis() < end) {
			work();
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null) {
				return i;
			}
			// An intent with no component is not resolved here, while Android would find an
			// activity for it.
			if (i != null) {
				System.out.println("[host] the app asks for " + i.getAction() + " (a system screen, not run here)");
				return null;
			}
			// Looper time runs ahead of real time, one second per round of about 100 ms, so 12 s
			// of patience covers up to about 120 s of app timers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		return null;
	}

	/** Prints the screen's class, extras and visible texts (and a showing dialog's), and writes its PNG. */
	void show(Activity a, Intent intent) throws IOException {
		screens++;
		System.out.println("== screen " + screens + ": " + a.getClass().getName()
				+ (intent.getExtras() != null ? "  extras " + intent.getExtras() : ""));
		View decor = a.getWindow().getDecorView();
		texts(decor, "   ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.getOwnerActivity() != a) {
			d = null;
		} else {
			System.out.println("   dialog:");
			texts(d.getWindow().getDecorView(), "     ");
		}
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		decor.draw(canvas);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			dv.measure(MeasureSpec.makeMeasureSpec(w * 9 / 10, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			canvas.drawColor(0x99000000);
			canvas.translate((w - dv.getMeasuredWidth()) / 2, (h - dv.getMeasuredHeight()) / 2);
			dv.draw(canvas);
		}
		File png = new File("target/screens", String.format("%02d-%s.png", screens, a.getClass().getSimpleName()));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   png: " + png.getPath());
	}

	/** Prints each visible text, button and field (a field's hint when empty) under v. */
	void texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.isEmpty() && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			String kind = v instanceof Button ? (v.isEnabled() ? "[button] " : "[button, disabled] ") : v instanceof EditText ? "[field] " : "";
			if (!text.trim().isEmpty()) {
				System.out.println(indent + kind + text.trim().replaceAll("\\s*\n\\s*", " / "));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
