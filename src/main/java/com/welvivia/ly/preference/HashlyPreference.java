/*
 * Stores login data, the cached user profile and app settings in one private SharedPreferences
 * file, and maps them to HashLyUser, UserProfile and HashlySetting objects. Passwords are not
 * stored as typed: saveUserInfo keeps a salted PBKDF2 string, and isUserPassword recomputes it
 * with the stored salt to compare. Every write goes through an editor and commit, so it is on disk
 * when the method returns. A user counts as logged in while an id is stored, and logoutUser
 * removes it.
 */
package com.welvivia.ly.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.model.UserProfile;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashlyPreference implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Preference Name
	public static String PREF_NAME = "hashlypref";
	public static String PREF_KEY_CACHED_USERINFO = "cachedUserInfo";

	private SharedPreferences pref;

	// Preference Keys
	private static final String PREF_USE_BUILD_IN_BROWSER = "pref_usebuildinbrowser";
	private static final String PREF_IS_SOUND_ON = "pref_issoundon";
	private static final String PREF_AUTO_SAVE_HISTORY = "pref_autosavehistory";
	private static final String PREF_AUTO_SHARE_FACEBOOK = "pref_autosharefacebook";
	private static final String PREF_AUTO_SHARE_TWITTER = "pref_autosharetwitter";
	private static final String PREF_SAFE_BROWSING = "pref_safebrowsing";
	private static final String PREF_TAB_INDEX = "pref_tab_index";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HashlyPreference(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The listener is registered at once, but onSharedPreferenceChanged has no body, so
		// changes to the file trigger nothing.
		pref.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The birthday must be non-null because its millisecond value is stored. A null password
	 * hashes to null, and putting null removes the password key.
	 */
	public void saveUserInfo(HashLyUser user) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", user.getUserName());
		editor.putString("firstname", user.getFirstName());
		editor.putString("lastname", user.getLastName());
		// Only a salted hash of the password is kept; isUserPassword checks a typed one against it.
		editor.putString("password", hashPassword(user.getUserPassword(), null));
		editor.putString("email", user.getEmail());
		editor.putString("gender", user.getGender());
		editor.putLong("dob", user.getBirthday().getTime());
		editor.putString("id", user.getUserId());
		editor.commit();
	}

	/**
	 * Putting null removes each key, so getUserInfo then returns null, while name, email, gender
	 * and birthday stay stored.
	 */
	public void logoutUser() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", null);
		editor.putString("password", null);
		editor.putString("id", null);
		editor.putString(PREF_KEY_CACHED_USERINFO, null);
		editor.commit();
	}

	/**
	 * Retrieving user information
	 * 
	 * @return user, or null if no user id is stored
	 */
	public HashLyUser getUserInfo() {
		HashLyUser user = new HashLyUser();
		// The password set here is the stored salt:hash string, not the typed password.
		user.setUserPassword(pref.getString("password", null));
		user.setUserId(pref.getString("id", null));
		user.setUserName(pref.getString("username", null));
		user.setEmail(pref.getString("email", null));
		user.setFirstName(pref.getString("firstname", null));
		user.setLastName(pref.getString("lastname", null));
		user.setGender(pref.getString("gender", null));
		// With no stored birthday this gives 1000 ms after the epoch.
		user.setBirthday(new Date(pref.getLong("dob", 1000)));

		if (user.getUserId() == null)
			user = null;
		return user;
	}

	/**
	 * True when password is the one saved with the logged user.
	 */
	public boolean isUserPassword(String password) {
		// The text before the colon is the Base64 salt. Hashing the candidate with that salt
		// reproduces the whole salt:hash string only on a match, and MessageDigest.isEqual then
		// compares the bytes. A saved value without a colon returns false.
		String saved = pref.getString("password", null);
		return saved != null && saved.contains(":") && MessageDigest.isEqual(saved.getBytes(),
				hashPassword(password, Base64.decode(saved.split(":")[0], Base64.NO_WRAP)).getBytes());
	}

	/**
	 * "salt:hash", both Base64, of a PBKDF2 hash; a new random salt when salt is null.
	 */
	private static String hashPassword(String password, byte[] salt) {
		if (password == null)
			return null;
		try {
			if (salt == null) {
				salt = new byte[16];
				new SecureRandom().nextBytes(salt);
			}
			// 10000 iterations with a 256-bit key give 32 hash bytes. Base64 with NO_WRAP turns
			// the 16-byte salt into 24 characters and the hash into 44, so the result is 69
			// characters with the colon. Since ':' is not in the Base64 alphabet, the split in
			// isUserPassword is exact.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm becomes an unchecked exception rather than a null hash.
			throw new IllegalStateException(e);
		}
	}

	public UserProfile getCachedUserProfileInfo() {

		// Returns null when nothing is cached; otherwise the UserProfile constructor parses the
		// stored string.
		return (pref.getString(PREF_KEY_CACHED_USERINFO, null) != null) ? new UserProfile(
				pref.getString(PREF_KEY_CACHED_USERINFO, "")) : null;

	}

	public void savedCachedUserProfileInfo(UserProfile userProfile) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_KEY_CACHED_USERINFO, userProfile.toJsonString());
		editor.commit();
	}

	/**
	 * Retrieving settings
	 * 
	 * @return hashlysettings
	 */
	public HashlySetting getHashlySettings() {
		HashlySetting hashlysettings = new HashlySetting();
		// Keys that are not set default to true for history saving, sound and the built-in
		// browser, false for the other flags, and 0 for the tab index.
		hashlysettings.setAutoSaveHistory(pref.getBoolean(PREF_AUTO_SAVE_HISTORY, true));
		hashlysettings.setAutoShareFacebook(pref.getBoolean(PREF_AUTO_SHARE_FACEBOOK, false));
		hashlysettings.setAutoShareTwitter(pref.getBoolean(PREF_AUTO_SHARE_TWITTER, false));
		hashlysettings.setSafeBrowsing(pref.getBoolean(PREF_SAFE_BROWSING, false));
		hashlysettings.setSoundOn(pref.getBoolean(PREF_IS_SOUND_ON, true));
		hashlysettings.setUseBuildInBrowser(pref.getBoolean(PREF_USE_BUILD_IN_BROWSER, true));
		hashlysettings.setTabIndex(pref.getInt(PREF_TAB_INDEX, 0));
		return hashlysettings;
	}

	/**
	 * Set settings to preference
	 */
	public void setHashlySettings(HashlySetting hashlySettigs) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_AUTO_SAVE_HISTORY, hashlySettigs.isAutoSaveHistory());
		editor.putBoolean(PREF_AUTO_SHARE_FACEBOOK, hashlySettigs.isAutoShareFacebook());
		editor.putBoolean(PREF_AUTO_SHARE_TWITTER, hashlySettigs.isAutoShareTwitter());
		editor.putBoolean(PREF_SAFE_BROWSING, hashlySettigs.isSafeBrowsing());
		editor.putBoolean(PREF_IS_SOUND_ON, hashlySettigs.isSoundOn());
		editor.putBoolean(PREF_USE_BUILD_IN_BROWSER, hashlySettigs.isUseBuildInBrowser());
		editor.putInt(PREF_TAB_INDEX, hashlySettigs.getTabIndex());

		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}
}
