/*
 * Keeps one HashlyPreference for the process and reads and writes the logged-in user through it.
 */
package com.welvivia.ly;

import android.app.Application;

import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.preference.HashlyPreference;

/**
 * Holds the preferences and the logged-in user, which is kept in them between starts.
 */
public class ApplicationHashLy extends Application {

	private HashlyPreference hashlyPreference;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created only in onCreate, so getHashlyPreference returns null before the application is
		// created.
		hashlyPreference = new HashlyPreference(this);
	}

	public HashlyPreference getHashlyPreference() {
		return hashlyPreference;
	}

	public HashLyUser getLoggedUserInfo() {
		// Read from the preferences on each call, not cached here.
		return hashlyPreference.getUserInfo();
	}

	/**
	 * A null user logs the current one out.
	 */
	public void setLoggedUserInfo(HashLyUser user) {
		if (user == null) {
			hashlyPreference.logoutUser();
		} else {
			hashlyPreference.saveUserInfo(user);
		}
	}
}
