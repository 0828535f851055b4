/*
 * Lets the user link or unlink Twitter, LinkedIn and Facebook accounts and share a message by
 * email or SMS. Connection state and the login and logout actions live in the host activity, which
 * is cast to SocialFragment, so the fragment must be hosted by one. Button labels are set from
 * that state in onCreateView and onStart, and all clicks go through one handler. Facebook login
 * runs through a LoginButton that a separate proxy button clicks on the user's behalf, and the
 * proxy's label is updated when user info arrives.
 */
package com.welvivia.ly.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.welvivia.ly.R;

import java.util.Arrays;

public class ShareFragment extends BasicFragment implements View.OnClickListener {

	private Button twitterBtn, linkedinlogin, shareEmailButton,
			shareSMSButton;
	private Button fb_login_proxy;
	private LoginButton loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_share, container, false);
		twitterBtn = (Button) convertView.findViewById(R.id.twitterlogin);
		twitterBtn.setOnClickListener(this);
		linkedinlogin = (Button) convertView.findViewById(R.id.linkedinlogin);
		linkedinlogin.setOnClickListener(this);

		shareEmailButton = (Button) convertView
				.findViewById(R.id.share_email_button);
		shareEmailButton.setOnClickListener(this);

		shareSMSButton = (Button) convertView
				.findViewById(R.id.share_sms_button);
		shareSMSButton.setOnClickListener(this);
		// The label reflects the current connection state: connected shows the logout text,
		// otherwise the login text.
		if (((SocialFragment) getActivity()).isConnected()) {
			twitterBtn.setText(getString(R.string.twitter_logout));
		} else {
			twitterBtn.setText(getString(R.string.twitter_login));
		}
		if (((SocialFragment) getActivity()).isLinkedInConnected()) {
			linkedinlogin.setText(getString(R.string.twitter_logout));
		} else {
			linkedinlogin.setText(getString(R.string.twitter_login));
		}

		loginButton = (LoginButton) convertView
				.findViewById(R.id.login_button);
		// These read permissions are requested when the LoginButton starts a Facebook login.
		loginButton.setReadPermissions(Arrays.asList("user_birthday", "email"));

		fb_login_proxy = (Button) convertView.findViewById(R.id.fb_login_proxy);
		fb_login_proxy.setOnClickListener(this);

		// Called with null when no user is logged in, so the proxy label switches to the login
		// text; a non-null user switches it to the logout text.
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user == null) {
					fb_login_proxy.setText(getString(R.string.lbl_txt_loginwithfb));
				} else {
					fb_login_proxy.setText(getString(R.string.lbl_txt_logoutwithfb));
				}

				Debug.log("" + user);
			}
		});

		return convertView;
	}

	/**
	 * Refreshes the Twitter and Facebook labels on each start, for example after returning from a
	 * login screen; the LinkedIn label is set only in onCreateView.
	 */
	@Override
	public void onStart() {
		if (((SocialFragment) getActivity()).isConnected()) {
			twitterBtn.setText(getString(R.string.twitter_logout));
		} else {
			twitterBtn.setText(getString(R.string.twitter_login));
		}

		if (((SocialFragment) getActivity()).isFacebookConnected()) {
			fb_login_proxy.setText(getString(R.string.lbl_txt_logoutwithfb));
		} else {
			fb_login_proxy.setText(getString(R.string.lbl_txt_loginwithfb));
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.twitterlogin) {
				// Connecting leaves the label unchanged, and the next onStart rewrites it from
				// isConnected(); disconnecting resets it at once.
				if (!((SocialFragment) getActivity()).isConnected()) {
					((SocialFragment) getActivity()).TwitterOuth();
				} else {
					((SocialFragment) getActivity()).disconnectTwitter();
					twitterBtn.setText(getString(R.string.twitter_login));
				}
			} else if (v.getId() == R.id.linkedinlogin) {
				if (!((SocialFragment) getActivity()).isLinkedInConnected()) {
					((SocialFragment) getActivity()).getConnectWithLinkedin();
				} else {
					((SocialFragment) getActivity()).disconnectLinkedin();
					linkedinlogin.setText(getString(R.string.twitter_login));
				}
			} else if (v.getId() == R.id.share_email_button) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL carries one empty address, so the user chooses the recipient in the
				// mail app.
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lbl_txt_email_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lbl_txt_message));
				startActivity(intent);
			} else if (v.getId() == R.id.share_sms_button) {
				// The "smsto:" URI has no number, so the messaging app opens with only the body
				// filled in from the "sms_body" extra.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", getString(R.string.lbl_txt_message));
				startActivity(it);
			} else if (v.getId() == R.id.fb_login_proxy) {
				// Forwards the tap to the Facebook LoginButton so that its own login or logout
				// flow runs.
				loginButton.performClick();
			}
		} catch (Exception exp) {
			// Any failure in a branch, such as no app handling a share intent, is logged instead
			// of crashing.
			Debug.log(exp);
		}
	}

}
