/*
 * Lets an activity run a Callable on an AsyncTask and get its result back through a Callback on
 * the main thread. doAsync shows a progress dialog the user cannot cancel while the work runs.
 * doAsync2 runs the same flow with no dialog. In both, an exception from the callable is printed
 * and the callback receives null, so callers must treat null as a possible failure.
 */
package com.pelrotia.utill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

public class BasicActivity extends Activity {

	public <T> void doAsync(final String title, final String message,
			final Callable<T> callable, final Callback<T> callback) {
		new AsyncTask<Void, Void, T>() {

			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(BasicActivity.this);
				mDialog.setTitle(title);
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				mDialog.setCancelable(false);
				mDialog.setMessage(message);
				mDialog.show();
			}

			@Override
			protected T doInBackground(Void... params) {
				T result = null;
				try {
					result = callable.call();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(T result) {
				try {
					// Dismissing can throw if the activity's window is gone; the error is only
					// logged so the callback still runs.
					mDialog.dismiss();
				} catch (final Exception e) {
					Log.e("BasicActivity", e.getMessage(), e);
				}
				callback.onCallback(result);
				super.onPostExecute(result);
			}
		}.execute((Void) null);
	}
	
	public <T> void doAsync2(final String title, final String message,
			final Callable<T> callable, final Callback<T> callback) {
		new AsyncTask<Void, Void, T>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected T doInBackground(Void... params) {
				T result = null;
				try {
					result = callable.call();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(T result) {
				callback.onCallback(result);
				super.onPostExecute(result);
			}
		}.execute((Void) null);
	}
}
