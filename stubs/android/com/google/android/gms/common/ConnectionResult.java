// Stand-in for Google Play services' ConnectionResult: an error code; the stand-in never fails, so
// only SUCCESS is ever reported and no result has a resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		// Always false, while Play services' may be true.
		return false;
	}

	/**
	 * No result has a resolution.
	 */
	public PendingIntent getResolution() {
		return null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
