/*
 * Static helpers for null and blank checks, network presence, email pattern checks, and turning a
 * loose web address into a full URL that openUrl sends out as a view intent.
 */
package com.pelrotia.utill;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Basic {

	public static boolean isNull(final Object object) {
		return (object == null);
	}

	public static boolean isStringEmpty(final String checkString) {
		// Trims first, so a string of only spaces counts as empty; a null argument throws
		// NullPointerException.
		return checkString.trim().length() <= 0;
	}

	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// True whenever an active network entry exists; whether it is actually connected is not
		// checked.
		return (activeNetworkInfo != null);
	}

	public static void openUrl(final Context context, final String url) {
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(convertIntoUrl(url)));
		context.startActivity(browserIntent);
	}

	public static String convertIntoUrl(String url) {
		if (url.startsWith("www")) {
			url = "http://" + url;
		} else if (url.startsWith("https://") || url.startsWith("http://")) {
			
		} else if(url.startsWith("http://www.")){
			if(url.startsWith("http://")){
				
			}else{
				url = "http://" + url;
			}
		} else{
			url = "http://www." + url;
		}
		return url;
	}

	public static boolean isEmailValid(final String email) {
		return email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")
				&& (email.length() > 0);
	}
}
