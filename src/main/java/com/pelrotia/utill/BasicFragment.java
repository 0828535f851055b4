/*
 * Gives fragments the same background-work helpers: doAsync runs a Callable on an AsyncTask behind
 * a progress dialog the user cannot cancel, built on the host activity, and doAsync2 does it with
 * no dialog. Both pass the result to a Callback on the main thread. If the callable throws, the
 * callback gets null. hideSoftKeyboard closes the input method for whichever view has focus.
 */
package com.pelrotia.utill;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Callable;

public class BasicFragment extends Fragment {

	public <T> void doAsync(final String title, final String message, final Callable<T> callable, final Callback<T> callback) {
		new AsyncTask<Void, Void, T>() {

			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				// getActivity() must be non-null here, so the fragment has to be attached when
				// doAsync is called.
				mDialog = new ProgressDialog(getActivity());
				mDialog.setTitle(title);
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
				// A failed call and a genuine null result look the same to the callback.
				return result;
			}

			@Override
			protected void onPostExecute(T result) {
				try {
					// A failed dismiss, for example after the host activity is gone, is only
					// logged so the result is still delivered.
					mDialog.dismiss();
				} catch (final Exception e) {
					Log.e("BasicActivity", e.getMessage(), e);
				}
				callback.onCallback(result);
				super.onPostExecute(result);
			}
		}.execute((Void) null);
	}
	
	public <T> void doAsync2(final String title, final String message, final Callable<T> callable, final Callback<T> callback) {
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
	
	/**
	 * Needs an attached activity; when no view has focus there is nothing to hide.
	 */
	public void hideSoftKeyboard() {
		// Both cases in the comment above end in a NullPointerException, which the empty catch
		// swallows, so the call then does nothing.
		try {
	    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	} 
}
