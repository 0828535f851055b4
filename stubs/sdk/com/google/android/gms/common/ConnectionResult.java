// Stand-in for Google Play services' ConnectionResult: the real one can't be had here; a
// connection failure with its error code.
package com.google.android.gms.common;

public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
