/*
 * The login screen. It checks the typed username and password, authenticates them through
 * HashlyService, stores the returned user on the application object and then shows the profile
 * screen. Its other buttons start Facebook, Twitter, LinkedIn or Google sign-in, collect the
 * user's name and email, and open SignupFragment with those details in its arguments. For Twitter
 * and LinkedIn, a pending flag is set before the host activity starts OAuth, and onStart checks
 * the flag to resume the flow. Every screen change replaces the R.id.realtabcontent container.
 */
package com.welvivia.ly.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrotia.social.LinkedinConstant;
import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.AbstractGetNameTask;
import com.pelrotia.utill.activity.GetNameInForeground;
import com.pelrotia.utill.activity.GoogleAuthListner;
import com.pelrotia.utill.activity.SocialFragment;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.webservice.HashlyService;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

import twitter4j.Twitter;
import twitter4j.User;

/**
 * One click handler serves every button and picks the action by view id. Many methods cast
 * getActivity() to SocialFragment, so the hosting activity must implement that type.
 */
public class LoginFragment extends BasicFragment implements View.OnClickListener {

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";

	private EditText edt_username, edt_password;
	private Button btn_login_with_twitter;
	private LoginButton fbLoginButton;
	/**
	 * Holds the last user reported by the Facebook button, or null until one is fetched. onClick
	 * uses that null to choose between starting a login and opening signup directly.
	 */
	private GraphUser fbUser;
	/**
	 * Set in onCreate. It holds the logged-in user, which doAuthunticate writes and onStart reads.
	 */
	private ApplicationHashLy _application;
	private Button registerBtn;
	private ImageView linkedinlogin;
	private ImageView googleLogin;
	private AccountManager mAccountManager;

	/**
	 * The Google account name picked in the dialog. handleAuthorizeResult reuses it for the retry,
	 * and it becomes the email passed to signup.
	 */
	protected String mEmail;
	/**
	 * Passed to GetNameInForeground with each request, and matched in onActivityResult so that the
	 * recovery result reruns the token task.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	/**
	 * The OAuth2 scope handed to the Google token task on each request and retry.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	private ProgressDialog mDialog;

	/**
	 * Index of the checked account in the Google dialog; -1 means nothing is checked yet.
	 */
	private int selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. The cast requires the app's Application class to be
		// ApplicationHashLy.
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View convertView = inflater.inflate(R.layout.fragment_login, container,
				false);
		initUiControl(convertView);
		return convertView;
	}

	private void initUiControl(View convertView) {
		edt_username = (EditText) convertView.findViewById(R.id.edt_username);
		edt_password = (EditText) convertView.findViewById(R.id.edt_password);
		convertView.findViewById(R.id.btn_login).setOnClickListener(this);
		convertView.findViewById(R.id.btn_login_with_facebook)
				.setOnClickListener(this);
		convertView.findViewById(R.id.btn_forgetpassword)
				.setOnClickListener(this);

		// The Facebook SDK button is kept hidden. The visible Facebook button triggers it through
		// performClick, and its callback receives the fetched user.
		fbLoginButton = (LoginButton) convertView
				.findViewById(R.id.login_button);
		fbLoginButton.setPublishPermissions(Arrays.asList("publish_actions",
				"user_birthday", "email"));
		fbLoginButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						fbUser = user;
						// Navigates only when this fetch follows a tap on the visible Facebook
						// button. The flag is cleared first, so later user-info callbacks do not
						// open signup again.
						if (user != null && isFbLoginClick) {
							isFbLoginClick = false;
							launchSingnupFragment();

						}

						Debug.log("on loigin page " + user);
					}
				});
		// INVISIBLE hides the button but keeps its layout space, and performClick still works on
		// it.
		fbLoginButton.setVisibility(View.INVISIBLE);
		btn_login_with_twitter = (Button) convertView
				.findViewById(R.id.btn_login_with_twitter);

		btn_login_with_twitter.setOnClickListener(this);
		linkedinlogin = (ImageView) convertView
				.findViewById(R.id.linkedinlogin);
		linkedinlogin.setOnClickListener(this);

		googleLogin = (ImageView) convertView.findViewById(R.id.googlelogin);
		googleLogin.setOnClickListener(this);
		registerBtn = (Button) convertView.findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(this);
	}

	/**
	 * Set by onClick just before the hidden login button is clicked. The user-info callback reads
	 * it and clears it.
	 */
	boolean isFbLoginClick = false;

	/**
	 * Gives the cached Facebook user to the host activity, then opens SignupFragment with the
	 * Facebook flag set. Adding it to the back stack lets Back return to login.
	 */
	public void launchSingnupFragment() {
		((SocialFragment) getActivity()).setFacebookUserInfo(fbUser);
		SignupFragment signupFragment = new SignupFragment();
		Bundle args = new Bundle();
		args.putBoolean(SignupFragment.EXTRA_FACEBOOK_USER_INFO_USE, true);
		signupFragment.setArguments(args);
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager
				.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, signupFragment);
		childTransaction.commit();
	}

	/**
	 * The Callable fetches the authenticated Twitter account's profile and stores it on the host
	 * activity. The callback then opens a Twitter-flagged SignupFragment, or shows a try-again
	 * toast when the Callable returned false.
	 */
	public void launchSingnupFragmentForTwitterApps() {
		try {
			doAsync(getString(R.string.app_name),
					getString(R.string.lbl_txt_wait), new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							Twitter twitter = ((SocialFragment) getActivity())
									.getTwitter();
							// twitter.getId() is the authenticated account's id, so showUser
							// returns that account's own profile.
							User user = ((SocialFragment) getActivity())
									.getTwitter().showUser(twitter.getId());

							((SocialFragment) getActivity())
									.setTwitterUserInfo(user);
							Debug.log("" + user);
							// The callback navigates only on true, which happens only when a
							// profile came back.
							return user != null;
						}
					}, new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean pCallbackValue) {
							try {
								if (pCallbackValue) {
									SignupFragment signupFragment = new SignupFragment();
									Bundle args = new Bundle();
									args.putBoolean(
											SignupFragment.EXTRA_TWITTER_USER_INFO_USE,
											true);
									signupFragment.setArguments(args);
									FragmentManager childFragmentManager = getFragmentManager();
									FragmentTransaction childTransaction = childFragmentManager
											.beginTransaction();
									childTransaction.addToBackStack(null);
									childTransaction.replace(
											R.id.realtabcontent, signupFragment);
									childTransaction.commit();
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.lbl_txt_tryagain),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
							}
						}
					});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set when Twitter OAuth is started from doLoginInTwitter. onStart clears it and fetches the
	 * profile once the fragment starts again.
	 */
	private boolean isTwitterOAuthPending = false;

	@Override
	public void onStart() {
		super.onStart();
		// Each pending flag is cleared before its flow runs, so every OAuth round trip resumes at
		// most once.
		if (isTwitterOAuthPending) {
			isTwitterOAuthPending = false;
			launchSingnupFragmentForTwitterApps();
		}
		// When a user is already stored, the login screen is replaced by the profile screen.
		if (_application.getLoggedUserInfo() != null) {
			showUserProfileFragment();
		}

		if (isLinkedInOAuthPending) {
			isLinkedInOAuthPending = false;
			launchSingnupFragmentForLinkedInApps();
		}
	}

	/**
	 * The LinkedIn counterpart of isTwitterOAuthPending. connectToLinkedIn sets it and onStart
	 * consumes it.
	 */
	private boolean isLinkedInOAuthPending = false;

	/**
	 * Does nothing unless the host reports LinkedIn as connected. The Callable builds signed GET
	 * requests for the profile and the email, and returns a signup Bundle or null. The callback
	 * opens signup only for a non-null Bundle.
	 */
	private void launchSingnupFragmentForLinkedInApps() {
		if (((SocialFragment) getActivity()).isLinkedInConnected()) {
			doAsync(getString(R.string.app_name),
					getString(R.string.loading), new Callable<Bundle>() {
						public Bundle call() {

							final String LINKED_IN_EMAIL_API = "http://api.linkedin.com/v1/people/~/email-address";
							final String LINKED_IN_PROFILE_API = "http://api.linkedin.com/v1/people/~";

							// The format=json parameter asks for JSON bodies, so the profile can
							// be parsed with JSONObject and the email arrives as a JSON string.
							String emailUrl = LINKED_IN_EMAIL_API + "?format=json";
							String profileUrl = LINKED_IN_PROFILE_API + "?format=json";
							String access_token = ((SocialFragment) getActivity())
									.getLinkedInToken();
							String access_secret = ((SocialFragment) getActivity())
									.getLinkedInScret();
							Bundle bundle = null;
							// If either stored token part is null, no request is made and null is
							// returned, so nothing is shown.
							if (access_token != null && access_secret != null) {
								// The app's consumer key and secret build the service. The user's
								// token pair then signs both requests.
								final OAuthService linkedInService = new ServiceBuilder()
										.provider(LinkedInApi.class)
										.apiKey(LinkedinConstant.CONSUMER_KEY)
										.apiSecret(LinkedinConstant.CONSUMER_SECRET)
										.callback(LinkedinConstant.CALLBACK_URL)
										.build();

								OAuthRequest profileRequest = new OAuthRequest(
										Verb.GET, profileUrl);
								OAuthRequest emailRequest = new OAuthRequest(
										Verb.GET, emailUrl);
								Token t = new Token(access_token, access_secret);
								linkedInService.signRequest(t, profileRequest);
								linkedInService.signRequest(t, emailRequest);
								try {
									Response response = profileRequest.send();
									// The email request is sent only after the profile request
									// succeeds. A failed email request leaves email as "".
									if (response.isSuccessful()) {
										String profile = response.getBody();
										String email = "";
										response = emailRequest.send();
										if (response.isSuccessful()) {
											email = response.getBody();
										}

										try {
											JSONObject object = new JSONObject(
													profile);
											// The Bundle is created only when both names are
											// present. Otherwise it stays null and the callback
											// does nothing.
											if (object.has("firstName")
													&& object.has("lastName")) {
												bundle = new Bundle();
												bundle.putBoolean(
														SignupFragment.EXTRA_LINKEDIN_USER_INFO_USE,
														true);
												bundle.putString(
														"first-name",
														object.getString("firstName"));
												bundle.putString("last-name",
														object.getString("lastName"));
												if (email.length() > 0) {
													try {
														bundle.putString(
																"email",
																email.replace(
																		"\"",
																		""));
													} catch (Exception e) {
														bundle.putString(
																"email", "");
													}
												} else
													bundle.putString(
															"email", email);
											}
										} catch (Exception e) {
											// On any parse failure, a half-filled Bundle is
											// discarded.
											Debug.log(e);
											bundle = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return bundle;
						}
					}, new Callback<Bundle>() {
						@Override
						public void onCallback(Bundle result) {
							// A null result covers missing tokens, a failed profile request and
							// missing name fields.
							if (result != null) {
								try {
									SignupFragment signupFragment = new SignupFragment();
									signupFragment.setArguments(result);
									FragmentManager childFragmentManager = getFragmentManager();
									FragmentTransaction childTransaction = childFragmentManager
											.beginTransaction();
									childTransaction.addToBackStack(null);
									childTransaction.replace(
											R.id.realtabcontent, signupFragment);
									childTransaction.commit();
								} catch (Exception e) {
								}
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_login) {
				doAuthunticate();
			} else if (v.getId() == R.id.btn_login_with_facebook) {
				// With no cached Facebook user, the flag is set and the hidden button starts
				// login, and the user-info callback navigates later. With a cached user, signup
				// opens at once.
				if (fbUser == null) {
					isFbLoginClick = true;
					fbLoginButton.performClick();

				} else {
					launchSingnupFragment();
				}
			} else if (v.getId() == R.id.btn_login_with_twitter) {
				doLoginInTwitter();
			} else if (v.getId() == R.id.btn_forgetpassword) {
				launchForgetPasswordFragment();
			} else if (v.getId() == R.id.linkedinlogin) {
				connectToLinkedIn();
			} else if (v.getId() == R.id.googlelogin) {
				connectToGoogle();
			} else if (v.getId() == R.id.btn_register) {
				launchRegistrationPage();
			}
			hideSoftKeyboard();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	@Override
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens SignupFragment in plain registration mode, marked only by EXTRA_REGISTER_PAGE, and
	 * adds it to the back stack.
	 */
	private void launchRegistrationPage() {
		SignupFragment signupFragment = new SignupFragment();
		Bundle args = new Bundle();
		args.putBoolean(SignupFragment.EXTRA_REGISTER_PAGE, true);
		signupFragment.setArguments(args);
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager
				.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, signupFragment);
		childTransaction.commit();
	}

	private void connectToGoogle() {
		// Builds a single-choice dialog of the device's Google accounts with nothing preselected.
		// Pressing OK starts the token task for the chosen account.
		final String[] accountNames = getAccountNames();

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());

		alt_bld.setIcon(R.drawable.ic_launcher);
		alt_bld.setTitle(getString(R.string.lbl_txt_selectaccount));
		// Reset on each opening, so a choice from an earlier dialog cannot carry over.
		selectedItem = -1;
		alt_bld.setSingleChoiceItems(accountNames, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedItem = item;
					}
				});
		alt_bld.setPositiveButton(getString(R.string.lbl_txt_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK without choosing does nothing. A choice reads the account
						// list again and uses the name at the picked index.
						if (selectedItem != -1) {
							mEmail = getAccountNames()[selectedItem];
							getTask(
									getActivity(),
									mEmail,
									SCOPE,
									REQUEST_CODE_RECOVER_FROM_AUTH_ERROR)
									.execute();
						}
					}
				});
		alt_bld.setNegativeButton(getString(R.string.lbl_txt_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	private void connectToLinkedIn() {
		try {
			((SocialFragment) getActivity()).getConnectWithLinkedin();
			isLinkedInOAuthPending = true;
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void launchForgetPasswordFragment() {
		try {
			FragmentManager childFragmentManager = getFragmentManager();
			FragmentTransaction childTransaction = childFragmentManager
					.beginTransaction();
			childTransaction.addToBackStack(null);
			childTransaction.replace(R.id.realtabcontent,
					new ForgetPasswordFragment());
			childTransaction.commit();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void doLoginInTwitter() {
		// If Twitter is not connected, OAuth starts and the profile fetch waits for onStart. If it
		// is connected, the fetch runs now.
		if (!((SocialFragment) getActivity()).isConnected()) {
			((SocialFragment) getActivity()).TwitterOuth();
			isTwitterOAuthPending = true;
		} else {
			launchSingnupFragmentForTwitterApps();
		}
	}

	/**
	 * Clears old field errors and trims both inputs. It checks the username first, then the
	 * password, and only the first empty field gets an error and focus. With both filled and a
	 * network available, it authenticates in the background.
	 */
	private void doAuthunticate() {
		try {
			hideSoftKeyboard();
			edt_password.setError(null);
			edt_username.setError(null);
			final String text_username = edt_username.getText().toString()
					.trim();
			final String text_password = edt_password.getText().toString()
					.trim();
			// An input of only spaces trims to "" and counts as blank.
			if (TextUtils.isEmpty(text_username)) {
				edt_username.setError(Html
						.fromHtml(getString(R.string.error_blank_username)));
				edt_username.requestFocus();
			} else if (TextUtils.isEmpty(text_password)) {
				edt_password.setError(Html
						.fromHtml(getString(R.string.error_blank_password)));
				edt_password.requestFocus();
			} else {
				if (Basic.isNetworkAvailable(getActivity()
						.getApplicationContext())) {
					doAsync(getString(R.string.app_name),
							getString(R.string.loading),
							new Callable<HashLyUser>() {
								@Override
								public HashLyUser call() throws Exception {
									return HashlyService.doAuthentication(
											getActivity(), text_username,
											text_password);
								}
							}, new Callback<HashLyUser>() {
								@Override
								public void onCallback(
										HashLyUser pCallbackValue) {
									// A null user from HashlyService is treated as a wrong email
									// and password pair. A non-null user is stored before the
									// profile screen opens.
									if (pCallbackValue != null) {
										_application
												.setLoggedUserInfo(pCallbackValue);
										showUserProfileFragment();
										Toast.makeText(
												getActivity()
														.getApplicationContext(),
												getString(R.string.welcome),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												getActivity(),
												getString(R.string.toast_mesg_wrong_email_combination),
												Toast.LENGTH_LONG).show();
									}
								}
							});
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.networknotavail),
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * No back stack entry is added, so Back from the profile screen does not return to login.
	 */
	private void showUserProfileFragment() {
		try {
			FragmentManager childFragmentManager = getFragmentManager();
			FragmentTransaction childTransaction = childFragmentManager
					.beginTransaction();
			childTransaction.replace(R.id.realtabcontent,
					new UserProfileFragment());
			childTransaction.commit();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Lists the names of accounts of type "com.google". With no such accounts, the array is empty
	 * and the dialog shows no items.
	 */
	private String[] getAccountNames() {
		mAccountManager = AccountManager.get(getActivity());
		Account[] accounts = mAccountManager
				.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only the auth-recovery request code is handled here. All other codes go to the
		// superclass.
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
			handleAuthorizeResult(resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null Intent is reported as an unknown error. RESULT_OK reruns the token task for the same
	 * mEmail, RESULT_CANCELED reports a rejection, and any other code gets the generic message.
	 */
	private void handleAuthorizeResult(int resultCode, Intent data) {
		if (data == null) {
			show("Unknown error, click the button again");
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			getTask(getActivity(), mEmail, SCOPE,
					REQUEST_CODE_RECOVER_FROM_AUTH_ERROR).execute();
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			show("User rejected authorization.");
			return;
		}
		show("Unknown error, click the button again");
	}

	/**
	 * Shows the given message as a short toast on the host activity.
	 */
	public void show(final String message) {

		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates the progress dialog and a GetNameInForeground task for the given account and scope.
	 * The task's listener turns a name result into a SignupFragment, and errors into toasts.
	 */
	private AbstractGetNameTask getTask(Activity activity, String email,
			String scope, int requestCode) {
		// Each call shows a new non-cancelable progress dialog and overwrites mDialog. The
		// listener dismisses it on showErrorDialog, showError and on a successful show.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setTitle(getString(R.string.app_name));
		mDialog.setCancelable(false);
		mDialog.setMessage(getString(R.string.lbl_txt_wait));
		mDialog.show();

		return new GetNameInForeground(activity, new GoogleAuthListner() {
			@Override
			public void showErrorDialog(int code) {
				mDialog.dismiss();
				Toast.makeText(getActivity(),
						getString(R.string.lbl_txt_tryagain), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void show(String[] mesg) {
				try {
					Bundle args = new Bundle();
					// Reuses the LinkedIn flag and the same first-name, last-name and email keys,
					// so SignupFragment reads Google results the same way as LinkedIn ones.
					args.putBoolean(SignupFragment.EXTRA_LINKEDIN_USER_INFO_USE,
							true);
					// The result array is read as index 0 for the first name and index 1 for the
					// last name.
					args.putString("first-name", mesg[0]);
					args.putString("last-name", mesg[1]);
					// The email is the chosen account name, not a value from the result array.
					args.putString("email", mEmail);
					SignupFragment signupFragment = new SignupFragment();
					signupFragment.setArguments(args);

					FragmentManager childFragmentManager = getFragmentManager();
					FragmentTransaction childTransaction = childFragmentManager
							.beginTransaction();
					childTransaction.addToBackStack(null);
					childTransaction.replace(R.id.realtabcontent,
							signupFragment);
					childTransaction.commit();

					mDialog.dismiss();
				} catch (Exception e) {
					Debug.log(e);
				}
			}

			@Override
			public void showError(String msg) {
				mDialog.dismiss();
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

			}
		}, email, scope, requestCode);
	}

}
