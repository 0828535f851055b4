/*
 * Wraps a LocalActivityManager in a fragment: onCreate builds the manager from any saved state,
 * and every later lifecycle callback is passed on to it after the fragment's own super call.
 */
package com.pelrotia.utill.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment that owns a LocalActivityManager and passes it the fragment's lifecycle, so the
 * activities it starts follow this fragment.
 */
public class LocalActivityManagerFragment extends Fragment {

	/**
	 * The manager's state bundle is stored under this key inside the fragment's saved state.
	 */
	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(KEY_STATE_BUNDLE) : null;
		// true selects single mode, which keeps at most one hosted activity resumed.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag tells the manager whether the host activity is finishing or only pausing.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// As in onPause, the manager is told whether the host is finishing.
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
