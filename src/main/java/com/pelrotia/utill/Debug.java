/*
 * Writes app messages and errors to the Android log, under the tag "Debug" unless a caller passes
 * its own.
 */
package com.pelrotia.utill;

import android.util.Log;

/**
 * Logging helpers used across the app; everything goes to the android log.
 */
public class Debug {

	private static final String TAG = "Debug";

	public static void log(Throwable throwable) {
		// String.valueOf turns a null message into the text "null", and the throwable is passed on
		// so its stack trace is logged with it.
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
