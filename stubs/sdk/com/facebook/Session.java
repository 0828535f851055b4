// Stand-in for the Facebook SDK 3 Session: the real one can't be had here; its login runs only
// through Facebook's app or web dialog. This one is opened by LoginButton with a fresh random
// access token, which the graph.facebook.com host (the local stub server) accepts.
package com.facebook;

import java.util.UUID;

public class Session {

	private static Session activeSession;

	private String accessToken;
	private boolean opened;

	/** The open session, or null when there is none. */
	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/** Opens a new active session with a random token (the stand-in of Facebook's login). */
	public static synchronized Session openActiveSession() {
		// Takes no Activity and shows no login, unlike Facebook SDK 3, whose openActiveSession
		// takes an Activity and a status callback.
		Session session = new Session();
		session.accessToken = UUID.randomUUID().toString();
		session.opened = true;
		activeSession = session;
		return session;
	}

	public synchronized boolean isOpened() {
		return opened;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		synchronized (Session.class) {
			synchronized (this) {
				opened = false;
				accessToken = null;
			}
			if (activeSession == this) {
				activeSession = null;
			}
		}
	}
}
