/*
 * Edits the logged user's name and email, checked against the stored password, and sends the
 * change to the profile service. Once the view is inflated, the form is filled from the
 * application's logged user. The update button runs checks that stop at the first failing field,
 * mark it with an error and keep it in errorView, so the next attempt clears that error first. On
 * success the returned user, with the entered password attached, replaces the logged user. Back
 * and cancel both leave through the activity's back handling, and every click then tries to hide
 * the soft keyboard.
 */
package com.welvivia.ly.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.webservice.HashlyService;

import java.util.Calendar;
import java.util.concurrent.Callable;

public class UpdateProfileFragment extends BasicFragment implements View.OnClickListener {

	private ApplicationHashLy _application;
	private EditText edt_email;
	private EditText edt_name;
	private EditText edt_lname;
	private RadioButton rdbtn_male;
	private RadioButton rdbtn_female;
	private RadioGroup rdgrp_gender;
	private DatePicker dtpicker_birthday;
	private EditText edt_password;
	private EditText confrimPassword;
	private View txt_view_confirmpassword;
	/**
	 * Last field marked with an error. It is cleared at the start of each update attempt, so at
	 * most one field shows an error at a time.
	 */
	private EditText errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application is fetched before super.onCreate. onCreateView and the update path both
		// use it, so it must be set before the view is built.
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_updateprofile, container, false);
		// Fields must be bound before updateUI writes to them. updateUI then reads the
		// application's logged user, which has to be non-null here.
		initUiControl(convertView);
		updateUI(_application.getLoggedUserInfo());
		return convertView;
	}

	/**
	 * Copies only the email, first name and last name into the form; the birthday, gender and
	 * password controls keep their layout defaults.
	 */
	private void updateUI(HashLyUser hashlyuser) {
		edt_email.setText(hashlyuser.getEmail());
		edt_name.setText(hashlyuser.getFirstName());
		edt_lname.setText(hashlyuser.getLastName());

	}

	private void initUiControl(View convertView) {
		edt_email = (EditText) convertView.findViewById(R.id.edt_email);
		edt_password = (EditText) convertView.findViewById(R.id.edt_password);
		edt_name = (EditText) convertView.findViewById(R.id.edt_name);
		edt_lname = (EditText) convertView.findViewById(R.id.edt_lastname);
		dtpicker_birthday = (DatePicker) convertView.findViewById(R.id.dtpicker_birthday);
		rdgrp_gender = (RadioGroup) convertView.findViewById(R.id.rdgrp_gender);
		rdbtn_female = (RadioButton) convertView.findViewById(R.id.rd_female);
		rdbtn_male = (RadioButton) convertView.findViewById(R.id.rd_male);
		confrimPassword = (EditText) convertView.findViewById(R.id.edt_confirmpassword);
		txt_view_confirmpassword = convertView.findViewById(R.id.textView6);
		convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		convertView.findViewById(R.id.btn_update).setOnClickListener(this);
		convertView.findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.btn_update) {
			updateUserProfile();
		} else if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		}
		// Runs after whichever button was handled. If no view has focus, getCurrentFocus returns
		// null, the call in hideSoftKeyboard throws, and the exception is only logged.
		try {
			hideSoftKeyboard(getActivity());
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void updateUserProfile() {
		if (errorView != null) {
			errorView.setError(null);
			errorView = null;
		}
		// Checks run in this order and stop at the first failure: first name, last name, empty
		// email, email format, then password. Names and email made only of whitespace count as
		// empty.
		if (edt_name.getText().toString().trim().length() == 0) {
			edt_name.setError(Html.fromHtml(getString(R.string.lbl_txt_firstname_req)));
			errorView = edt_name;
			errorView.requestFocus();
		} else if (edt_lname.getText().toString().trim().length() == 0) {
			edt_lname.setError(Html.fromHtml(getString(R.string.lbl_txt_lastname_req)));
			errorView = edt_lname;
			errorView.requestFocus();

		} else if (edt_email.getText().toString().trim().length() == 0) {
			edt_email.setError(Html.fromHtml(getString(R.string.lbl_txt_email_req)));
			errorView = edt_email;
			errorView.requestFocus();

		} else if (!Basic.isEmailValid(edt_email.getText().toString())) {
			edt_email.setError(Html.fromHtml(getString(R.string.lbl_email_not_valid)));
			errorView = edt_email;
			errorView.requestFocus();

		} else if (_application.getHashlyPreference().isUserPassword(edt_password.getText().toString())) {
			doAsync(getString(R.string.app_name), getString(R.string.loading), new Callable<HashLyUser>() {
				@Override
				public HashLyUser call() throws Exception {
					HashLyUser hashlyuser = new HashLyUser();
					Calendar cal = Calendar.getInstance();
					// DatePicker and Calendar both count months from zero, so the picker's month
					// is passed unchanged. Hour, minute and second keep the current time of day.
					cal.set(dtpicker_birthday.getYear(), dtpicker_birthday.getMonth(), dtpicker_birthday.getDayOfMonth());
					hashlyuser.setBirthday(cal.getTime());
					hashlyuser.setEmail(edt_email.getText().toString().trim());
					// Any checked id other than the female button, including none checked, is sent
					// as M.
					hashlyuser.setGender(rdgrp_gender.getCheckedRadioButtonId() == R.id.rd_female ? "F" : "M");
					hashlyuser.setUserId(_application.getLoggedUserInfo().getUserId());
					// The user name sent is the trimmed first name.
					hashlyuser.setUserName(edt_name.getText().toString().trim());
					hashlyuser.setFirstName(edt_name.getText().toString().trim());
					hashlyuser.setLastName(edt_lname.getText().toString().trim());
					hashlyuser.setUserPassword(edt_password.getText().toString());
					// No old values: a refused or unsent update comes back as null.
					return HashlyService.updateUserProfile(getActivity(), hashlyuser, null);
				}
			}, new Callback<HashLyUser>() {
				@Override
				public void onCallback(HashLyUser pCallbackValue) {
					// A null result shows the retry toast and leaves both the form and the logged
					// user unchanged.
					if (pCallbackValue != null) {
						updateUI(pCallbackValue);
						// The password checked above is put on the returned user before it becomes
						// the logged user, so the next check compares against it.
						pCallbackValue.setUserPassword(edt_password.getText().toString());
						_application.setLoggedUserInfo(pCallbackValue);
						Toast.makeText(getActivity(), getString(R.string.lbl_txt_update_succefully), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.lbl_txt_tryagain), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			edt_password.setError(Html.fromHtml(getString(R.string.lbl_txt_password_notmatch)));
			errorView = edt_password;
			errorView.requestFocus();
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// A flags value of 0 hides the keyboard however it was shown, not only when it was shown
		// implicitly.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
}
