/*
 * Collects a new user's name, email, password, birthday and gender and registers them through
 * HashlyService. onCreateView inflates the shared profile layout and switches it into signup mode.
 * It prefills email and names from Facebook, Twitter or LinkedIn data, leaves them empty for a
 * plain registration, or else uses the logged-in user. On the signup button, registerUser checks
 * the fields one at a time. It then hands doAsync a task that builds a HashLyUser from the
 * widgets, plus a callback that stores the returned user on the application and leaves the screen.
 */
package com.welvivia.ly.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.facebook.model.GraphUser;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.webservice.HashlyService;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import twitter4j.User;

public class SignupFragment extends BasicFragment implements View.OnClickListener {

	private DatePicker dtpicker_birthday;
	private EditText edt_lname, edt_name, edt_password, edt_email,
			confrimPassword;
	private RadioButton rdbtn_female, rdbtn_male;
	private RadioGroup rdgrp_gender;
	private View txt_view_confirmpassword;

	/**
	 * Holds the field currently showing a validation error, so the next attempt can clear it
	 * before checking again.
	 */
	private View errorView;
	private ApplicationHashLy _application;
	
	/**
	 * Argument keys: onCreateView tests them in the order Facebook, Twitter, LinkedIn, register,
	 * and the first one set to true decides the prefill; a missing key reads as false.
	 */
	public static String EXTRA_FACEBOOK_USER_INFO_USE = "extra_facebook_userinfo_use";
	public static String EXTRA_TWITTER_USER_INFO_USE = "extra_twitter_userinfo_use";
	public static String EXTRA_LINKEDIN_USER_INFO_USE = "extra_linkedin_userinfo_use";
	public static String EXTRA_REGISTER_PAGE = "extra_register_page";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Holds the logged-in user: it is read for the default prefill and updated after a
		// successful registration.
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_updateprofile,
				container, false);
		initUiControl(convertView);

		Bundle bundle = getArguments();
		if (bundle != null && bundle.getBoolean(EXTRA_FACEBOOK_USER_INFO_USE)) {
			GraphUser graphUser = ((SocialFragment) getActivity()).getFacebookUserInfo();
			HashLyUser user = new HashLyUser();
			// The birthday is set to the current date rather than read from the social data; the
			// id "-1" and empty password follow the same pattern in each prefill branch.
			user.setBirthday(new Date());
			user.setEmail(graphUser.getProperty("email").toString());
			user.setFirstName(graphUser.getFirstName());
			user.setLastName(graphUser.getLastName());
			user.setUserName(graphUser.getFirstName() + " " + graphUser.getLastName());
			user.setUserId("-1");
			user.setUserPassword("");
			Debug.log("set Propert" + graphUser.getProperty("gender").toString());

			// Any gender value other than "male", ignoring case, becomes "F".
			if (graphUser.getProperty("gender").toString().equalsIgnoreCase("male")) {
				user.setGender("M");
			} else {
				user.setGender("F");
			}
			updateUI(user);
		} else if (bundle != null && bundle.getBoolean(EXTRA_TWITTER_USER_INFO_USE)) {
			User user = ((SocialFragment) getActivity()).getTwitterUserInfo();
			HashLyUser hashuser = new HashLyUser();
			hashuser.setBirthday(new Date());
			hashuser.setEmail("");
			
			hashuser.setFirstName(user.getName());
			hashuser.setLastName("");
			hashuser.setUserName(user.getName());
			// This second setEmail replaces the empty email set above with the Twitter screen
			// name.
			hashuser.setEmail(user.getScreenName());
			hashuser.setUserId("-1"); 
			hashuser.setUserPassword("");
			hashuser.setGender("M");
			updateUI(hashuser);
		} else if (bundle != null &&  bundle.getBoolean(EXTRA_LINKEDIN_USER_INFO_USE)) {
			HashLyUser hashuser = new HashLyUser();
			hashuser.setBirthday(new Date());
			hashuser.setEmail(bundle.getString("email"));
			
			hashuser.setFirstName(bundle.getString("first-name"));
			hashuser.setLastName(bundle.getString("last-name"));
			// The names are joined without a space: "Ann" and "Lee" give "AnnLee".
			hashuser.setUserName(bundle.getString("first-name") + bundle.getString("last-name"));
			hashuser.setEmail(bundle.getString("email"));
			hashuser.setUserId("-1"); 
			hashuser.setUserPassword("");
			hashuser.setGender("M");
			updateUI(hashuser);
		} else if (bundle != null &&  bundle.getBoolean(EXTRA_REGISTER_PAGE)) {
			// a fresh registration starts with empty fields
		} else {
			updateUI(_application.getLoggedUserInfo());	
		}
		return convertView;
	}

	/**
	 * Fills only email, first and last name; the birthday, gender and password inputs in the form
	 * are left as they are.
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
		dtpicker_birthday = (DatePicker) convertView
				.findViewById(R.id.dtpicker_birthday);
		rdgrp_gender = (RadioGroup) convertView
				.findViewById(R.id.rdgrp_gender);
		rdbtn_female = (RadioButton) convertView.findViewById(R.id.rd_female);
		rdbtn_male = (RadioButton) convertView.findViewById(R.id.rd_male);
		confrimPassword = (EditText) convertView
				.findViewById(R.id.edt_confirmpassword);
		// The shared profile layout is put into signup mode by showing the confirm-password row
		// and relabelling the update button.
		confrimPassword.setVisibility(View.VISIBLE);
		txt_view_confirmpassword = convertView
				.findViewById(R.id.textView6);
		txt_view_confirmpassword.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		convertView.findViewById(R.id.btn_update).setOnClickListener(this);
		Button btn = (Button) convertView.findViewById(R.id.btn_update);
		btn.setText(getString(R.string.lbl_txt_signup));
		convertView.findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideSoftKeyboard();
		if (v.getId() == R.id.btn_cancel) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.btn_update) {
			registerUser();
		} else if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		}
	}

	private void registerUser() {
		hideSoftKeyboard();
		boolean isError = false;
		// Clears the error left by the previous attempt so that only the current failure is shown.
		if (errorView != null) {
			((EditText) errorView).setError(null);
			errorView = null;
		}

		// The else-if chain stops at the first failing check, so only one error shows at a time,
		// in this order: first name, last name, email, email format, password, confirmation. The
		// emptiness checks trim, but the confirmation is compared untrimmed.
		if (edt_name.getText().toString().trim().length() == 0) {
			edt_name.setError(Html
					.fromHtml(getString(R.string.lbl_txt_firstname_req)));
			errorView = edt_name;
			isError = true;
		} else if (edt_lname.getText().toString().trim().length() == 0) {
			edt_lname.setError(Html
					.fromHtml(getString(R.string.lbl_txt_lastname_req)));
			errorView = edt_lname;
			isError = true;
		} else if (edt_email.getText().toString().trim().length() == 0) {
			edt_email.setError(Html
					.fromHtml(getString(R.string.lbl_txt_email_req)));
			errorView = edt_email;
			isError = true;
		} else if (!Basic.isEmailValid(edt_email.getText().toString())) {
			edt_email.setError(Html
					.fromHtml(getString(R.string.lbl_email_not_valid)));
			errorView = edt_email;
			isError = true;
		} else if (edt_password.getText().toString().trim().length() == 0) {
			edt_password.setError(Html
					.fromHtml(getString(R.string.lbl_txt_password_req)));
			errorView = edt_password;
			isError = true;
		}  
		else if (!edt_password.getText().toString().equals(confrimPassword.getText().toString())) {
			confrimPassword.setError(Html
					.fromHtml(getString(R.string.lbl_txt_password_notmatch)));
			errorView = confrimPassword;
			isError = true;
		} 
		if (errorView != null) {
			errorView.requestFocus();
		}

		if (isError)
			return;

		// Registration is attempted only when the trimmed passwords match.
		if (edt_password.getText().toString().trim()
				.equals(confrimPassword.getText().toString().trim())) {
			doAsync(getString(R.string.app_name),
					getString(R.string.loading),
					new Callable<HashLyUser>() {

						@Override
						public HashLyUser call() throws Exception {
							HashLyUser hashlyuser = new HashLyUser();
							Calendar cal = Calendar.getInstance();
							// DatePicker months are zero-based like Calendar's, so picking March
							// passes 2; the time of day stays that of the current moment.
							cal.set(dtpicker_birthday.getYear(),
									dtpicker_birthday.getMonth(),
									dtpicker_birthday.getDayOfMonth());
							hashlyuser.setBirthday(cal.getTime());
							hashlyuser.setEmail(edt_email.getText().toString()
									.trim());
							// Gender is "F" only when the female button is checked; no selection
							// gives "M".
							hashlyuser
									.setGender(rdgrp_gender
											.getCheckedRadioButtonId() == R.id.rd_female ? "F"
											: "M"); 
							hashlyuser.setUserId("-1");
							hashlyuser
									.setUserName(edt_name.getText().toString()
											.trim());
							hashlyuser
									.setFirstName(edt_name.getText().toString()
											.trim());
							hashlyuser.setLastName(edt_lname.getText()
									.toString().trim());
							hashlyuser.setUserPassword(edt_password.getText()
									.toString().trim());
							return HashlyService.registerUser(
									getActivity(),
									hashlyuser);
						}
					}, new Callback<HashLyUser>() {

						@Override
						public void onCallback(HashLyUser pCallbackValue) {
							// A non-null result is stored as the logged-in user and the screen
							// closes; a null result is reported as the user already existing.
							if (pCallbackValue != null) {
								_application.setLoggedUserInfo(pCallbackValue);
								Toast.makeText(
										getActivity(),
										getString(R.string.lbl_txt_usercreated),
										Toast.LENGTH_SHORT).show();
								getActivity().onBackPressed();
							} else {
								Toast.makeText(
										getActivity(),
										getString(R.string.lbl_txt_user_alredy),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			Toast.makeText(
					getActivity(),
					getString(R.string.lbl_txt_passworddoesnotmatch),
					Toast.LENGTH_LONG).show();
		}
	}

}
