// Stand-in for Google Play services' GoogleApiClient: connect() always succeeds and calls
// onConnected on the main looper, as the real client does; disconnect() ends the location updates
// requested through it; it keeps the Context for the APIs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored, while Play services needs an API added before it is used.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/**
		 * The stand-in never fails to connect, so the listener is never called.
		 */
		public Builder addOnConnectionFailedListener(
				OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final ArrayList<ConnectionCallbacks> callbacks;
	private final ArrayList<Runnable> onDisconnect = new ArrayList<Runnable>();
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Context context,
			ArrayList<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects once: onConnected follows on the main looper. While connecting or once connected,
	 * further calls do nothing.
	 */
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Disconnects: what the APIs registered through this client (location updates) ends, and
	 * no onConnected follows a pending connect.
	 */
	public void disconnect() {
		connecting = connected = false;
		for (Runnable r : onDisconnect) {
			r.run();
		}
		onDisconnect.clear();
	}

	/** For the stand-in APIs: runs at the next disconnect(). */
	public void addOnDisconnect(Runnable r) {
		onDisconnect.add(r);
	}
}
