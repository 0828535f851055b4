// Stand-in for Google Play services' GoogleAuthException: the real one can't be had here (the
// served Play services versions lack the auth API).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
