/*
 * Plain mutable set of user options (browser choice, sound, history saving, auto-sharing, safe
 * browsing and a tab index) with no logic of its own; HashlyPreference fills it from shared
 * preferences and writes it back, one field per key.
 */
package com.welvivia.ly.model;

public class HashlySetting {
	/**
	 * Fields without an initializer start false or 0 here, but HashlyPreference.getHashlySettings
	 * reads useBuildInBrowser, soundOn and autoSaveHistory with a default of true, so a freshly
	 * built object and one loaded from empty preferences differ.
	 */
	private boolean useBuildInBrowser;
	private boolean soundOn;
	private boolean autoSaveHistory;
	private boolean autoShareFacebook = false;
	private boolean autoShareTwitter = false;
	private boolean isSafeBrowsing = false;
	private int tabIndex;

	public boolean isSafeBrowsing() {
		return isSafeBrowsing;
	}

	public void setSafeBrowsing(boolean isSafeBrowsing) {
		this.isSafeBrowsing = isSafeBrowsing;
	}

	public boolean isUseBuildInBrowser() {
		return useBuildInBrowser;
	}

	public void setUseBuildInBrowser(boolean useBuildInBrowser) {
		this.useBuildInBrowser = useBuildInBrowser;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean isAutoSaveHistory() {
		return autoSaveHistory;
	}

	public void setAutoSaveHistory(boolean autoSaveHistory) {
		this.autoSaveHistory = autoSaveHistory;
	}

	public boolean isAutoShareFacebook() {
		return autoShareFacebook;
	}

	public void setAutoShareFacebook(boolean autoShareFacebook) {
		this.autoShareFacebook = autoShareFacebook;
	}

	public boolean isAutoShareTwitter() {
		return autoShareTwitter;
	}

	public void setAutoShareTwitter(boolean autoShareTwitter) {
		this.autoShareTwitter = autoShareTwitter;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}
