/*
 * Does the sign-in work off the UI thread: the subclass supplies a token, then the task calls the
 * profile endpoint with it and parses the JSON reply. A failure after the token step reaches the
 * listener's showError through onError, and a success reaches show through onPostExecute. The
 * listener hears from this class about one of the two, or nothing at all when fetchToken returns
 * null.
 */
package com.pelrotia.utill.activity;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Gets a Google token through fetchToken(), reads the user's profile with it and hands the first
 * and last name to the listener on the UI thread.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, String[]> {

	private static final String USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";

	/**
	 * Used only to post errors back to the UI thread.
	 */
	private final Activity mContext;
	protected GoogleAuthListner mActivity;
	protected String mEmail;
	protected String mScope;
	protected int mRequestCode;

	public AbstractGetNameTask(Activity activity, GoogleAuthListner listner, String email,
			String scope, int requestCode) {
		this.mContext = activity;
		this.mActivity = listner;
		this.mEmail = email;
		this.mScope = scope;
		this.mRequestCode = requestCode;
	}

	/**
	 * Returns the token, or null when the failure was already handed on.
	 */
	protected abstract String fetchToken() throws IOException;

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			String token = fetchToken();
			if (token == null) {
				return null;
			}
			// The token is URL-encoded because it is appended as a query parameter.
			HttpURLConnection con = (HttpURLConnection) new URL(USER_INFO_URL
					+ URLEncoder.encode(token, "UTF-8")).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// For example, "Server error 401" when the server rejects the token.
				onError("Server error " + con.getResponseCode(), null);
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			JSONObject profile = new JSONObject(sb.toString());
			// optString gives "" for a missing name, so the array always holds two non-null
			// entries.
			return new String[] { profile.optString("given_name"), profile.optString("family_name") };
		} catch (Exception e) {
			onError("Following error occurred, please try again. " + e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] name) {
		if (name != null) {
			mActivity.show(name);
		}
	}

	/**
	 * doInBackground calls this on the worker thread, so the listener is only reached after a hop
	 * to the UI thread.
	 */
	protected void onError(final String message, Exception e) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.showError(message);
			}
		});
	}
}
