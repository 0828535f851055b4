/*
 * Shows the stored HashlySetting values as checkboxes and a home-screen spinner, and writes them
 * back when the save button is pressed. onCreate builds the preference store, onCreateView
 * inflates the layout and finds the controls, onStart copies stored values into them, and onClick
 * saves their current state through the same store. onStart relies on the fields that onCreateView
 * sets.
 */
package com.welvivia.ly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.preference.HashlyPreference;

public class SettingsFragment extends BasicFragment implements View.OnClickListener {

	private CheckBox chk_safe_browsing, chk_auto_save_history,
			chk_auto_save_facebook, chk_auto_share_twitter, chk_sound,
			chk_build_in_browser;
	private Spinner spin_home_screen;

	/**
	 * Built in onCreate from the application context; both loading in onStart and saving on click
	 * go through this store.
	 */
	private HashlyPreference pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new HashlyPreference(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_setting,
				container, false);
		initUiControl(convertView);
		return convertView;
	}

	private void initUiControl(View convertView) {
		try {
			spin_home_screen = (Spinner) convertView
					.findViewById(R.id.spin_home_screen);
			chk_auto_save_facebook = (CheckBox) convertView
					.findViewById(R.id.chk_auto_save_facebook);
			chk_auto_save_history = (CheckBox) convertView
					.findViewById(R.id.chk_auto_save_history);
			chk_auto_share_twitter = (CheckBox) convertView
					.findViewById(R.id.chk_auto_share_twitter);
			chk_build_in_browser = (CheckBox) convertView
					.findViewById(R.id.chk_build_in_browser);
			chk_safe_browsing = (CheckBox) convertView
					.findViewById(R.id.chk_safe_browsing);
			chk_sound = (CheckBox) convertView.findViewById(R.id.chk_sound);
			convertView.findViewById(R.id.btn_save).setOnClickListener(this);
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Runs on every start, so any checkbox changes that were not saved are replaced by the stored
	 * values when the fragment comes back.
	 */
	@Override
	public void onStart() {
		updateUIControlData();
		super.onStart();
	}

	private void updateUIControlData() {
		HashlySetting settings = pref.getHashlySettings();
		chk_auto_save_facebook.setChecked(settings.isAutoShareFacebook());
		chk_auto_save_history.setChecked(settings.isAutoSaveHistory());
		chk_auto_share_twitter.setChecked(settings.isAutoShareTwitter());
		chk_build_in_browser.setChecked(settings.isUseBuildInBrowser());
		chk_safe_browsing.setChecked(settings.isSafeBrowsing());
		chk_sound.setChecked(settings.isSoundOn());
		// The spinner position is the stored tab index as is: a saved index of 2 selects the third
		// entry.
		spin_home_screen.setSelection(settings.getTabIndex());
	}

	/**
	 * Only the save button writes settings, but the keyboard is hidden after any click routed
	 * here.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			saveSettings();
		}
		hideSoftKeyboard();
	}

	@Override
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed, so the call does nothing.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	private void saveSettings() {
		// Starts from the stored object so any value not shown on this screen keeps what it held,
		// then overwrites each value backed by a control.
		HashlySetting settings = pref.getHashlySettings();
		settings.setAutoSaveHistory(chk_auto_save_history.isChecked());
		// The checkbox with id chk_auto_save_facebook holds the share-to-Facebook flag.
		settings.setAutoShareFacebook(chk_auto_save_facebook.isChecked());
		settings.setAutoShareTwitter(chk_auto_share_twitter.isChecked());
		settings.setSafeBrowsing(chk_safe_browsing.isChecked());
		settings.setSoundOn(chk_sound.isChecked());
		settings.setTabIndex(spin_home_screen.getSelectedItemPosition());
		settings.setUseBuildInBrowser(chk_build_in_browser.isChecked());
		pref.setHashlySettings(settings);
		Toast.makeText(getActivity(), getString(R.string.lbl_txt_save_btn_message), Toast.LENGTH_SHORT).show();
	}

}
