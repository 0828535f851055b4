// Stand-in for Google Play services' GoogleAuthUtil: the real one can't be had here; this one
// checks the device account and asks the token host https://www.googleapis.com (the local stub
// server) for an OAuth2 access token. Blocks: call it off the UI thread.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class GoogleAuthUtil {

	private static final String TOKEN_URL = "https://www.googleapis.com/oauth2/v1/token";

	private GoogleAuthUtil() {}

	/**
	 * Never throws UserRecoverableAuthException, unlike Play services, which throws it when the
	 * user must grant consent; a refusal comes back as GoogleAuthException carrying the host's
	 * error text, such as invalid_grant.
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
		boolean known = false;
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				known = true;
			}
		}
		if (!known) {
			throw new GoogleAuthException("BadUsername");
		}

		HttpURLConnection con = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(("email=" + URLEncoder.encode(accountName, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8")).getBytes("UTF-8"));
		out.close();
		int code = con.getResponseCode();
		String body = read(code < 400 ? con.getInputStream() : con.getErrorStream());
		con.disconnect();
		JSONObject json;
		try {
			json = new JSONObject(body);
		}
		catch (JSONException e) {
			throw new IOException("Bad answer from the token host (HTTP " + code + ")");
		}
		if (code >= 400 || !json.has("access_token")) {
			throw new GoogleAuthException(json.optString("error", "HTTP " + code));
		}
		return json.optString("access_token");
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
