// Stand-in for the Facebook SDK 3 LoginButton: the real one can't be had here; Facebook's login
// dialog cannot run here, so a click opens the stand-in Session (random token) and reads the
// profile from graph.facebook.com /me, or closes the open session; an open session's profile is
// read again when the button is attached.
package com.facebook.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.model.JsonGraphUser;

import java.util.List;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private List<String> readPermissions;
	private List<String> publishPermissions;
	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context) {
		super(context);
		updateText();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateText();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateText();
	}

	public void setReadPermissions(List<String> permissions) {
		// Only stored: this stub asks for no permission, unlike Facebook SDK 3, which requests
		// them at login.
		readPermissions = permissions;
	}

	public void setPublishPermissions(List<String> permissions) {
		publishPermissions = permissions;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			updateText();
			if (userInfoChangedCallback != null) {
				userInfoChangedCallback.onUserInfoFetched(null);
			}
		}
		else {
			logIn(Session.openActiveSession());
		}
		return super.performClick();
	}

	/** Like the real button, reports the user of a session that is already open. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			logIn(session);
		}
	}

	private void logIn(final Session session) {
		updateText();
		new AsyncTask<Void, Void, GraphUser>() {
			@Override
			protected GraphUser doInBackground(Void... params) {
				Response response = Request.newMeRequest(session).executeAndWait();
				return response.getError() == null ? new JsonGraphUser(response.getGraphObject()) : null;
			}

			@Override
			protected void onPostExecute(GraphUser user) {
				// A failed read, or a log out while reading, leaves no user and no session.
				if (user == null || !session.isOpened()) {
					user = null;
					session.closeAndClearTokenInformation();
				}
				updateText();
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}
		}.execute((Void[]) null);
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in");
	}
}
