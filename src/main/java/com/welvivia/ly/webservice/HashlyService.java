/*
 * Wraps the app's HTTP JSON API as static calls that all share one Apache HttpClient built in the
 * static block with 60-second connect and read timeouts. Each call checks connectivity through
 * Basic, posts UTF-8 form fields to an endpoint formed from DOMAIN, reads the whole body with
 * convertStreamToString and parses it with JSONTokener into HashLyUser, UserProfile, HashlyTag or
 * HashScanResult objects. No method throws: each catches Exception, logs it through Debug and
 * falls back to null, false, true, the caller's input, or nothing. getScanHistory and getMapData
 * fill lists supplied by the caller, so results append to whatever those lists already hold.
 */
package com.welvivia.ly.webservice;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.HashScanResult;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.model.UserProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HashlyService {
	/**
	 * DOMAIN is not final, so the API_ values below are concatenated once when the class
	 * initialises; reassigning DOMAIN later does not change any of them.
	 */
	public static String DOMAIN = "https://www.service.example/index.php?route=common/appapi/";

	public static String API_AUTHENTICATION = DOMAIN + "loginUser";
	public static String API_AUTHENTICATION_PARAM_USERNAME = "username";
	public static String API_AUTHENTICATION_PARAM_PASSWORD = "password";

	public static String API_GET_USER_STATUS = DOMAIN + "userRankData";
	/**
	 * The form key for the user identifier in getScanHistory, getMapData, the profile and rank
	 * calls, updateUserProfile and setConsumedURL.
	 */
	public static String PARAM_USER_ID = "userId";

	public static String API_REGISTER_USER = DOMAIN + "registerUser";
	public static String API_UPDATE_USER_PROFILE = DOMAIN + "updateUser";
	public static String PARAM_FIRST_NAME = "firstName";
	public static String PARAM_LAST_NAME = "lastName";
	public static String PARAM_EMAIL = "email";
	public static String PARAM_PASSWORD = "password";

	public static String API_GET_HISTORY = DOMAIN + "getScanHistory";
	public static String PARAM_USER_id = "userid";
	public static String PARAM_PAGE_ID = "page";

	public static String API_GET_HASH_TAG = DOMAIN + "getHashTag";
	public static String PARAM_HASH_TAGS = "hashtags";

	public static String API_CONSUMED_URL = DOMAIN + "setUseHistory";
	public static String PARAM_LATITUDE = "latitude";
	public static String PARAM_LONGITUDE = "longitude";
	public static String PARAM_SHORTURL = "shortUrl";
	public static String PARAM_TIMEZONE = "timeZone";
	public static String PARAM_TYPE = "type";
	public static String PARAM_URL_ID = "urlId";
	public static String PARAM_LANG = "lang";
	public static String PARAM_LANDING_PAGE = "landingPage";
	public static String PARAM_TAG = "tag";
	public static String PARAM_HASH_TAG = "hashtag";
	public static String PARAM_BSSID = "bssid";
	/**
	 * These two keys are used only when setConsumedURL builds its report.
	 */
	private static final String PARAM_MAC_ADDRESS = "macaddress";
	private static final String PARAM_FROM = "from";

	public static String API_FORGET_PASSWORD = DOMAIN + "forgotPassword";

	public static String API_GET_USER_RANK_POS = DOMAIN + "getUserPosition";

	public static String API_GET_MAP_DATA = DOMAIN + "getMapData";
	public static String PARAM_LAT = "lat";
	public static String PARAM_LONG = "long";
	/**
	 * The single client that every request method goes through, created once in the static block
	 * below.
	 */
	public static DefaultHttpClient httpClient;

	public static String API_SAFE = "https://sb-ssl.google.com/safebrowsing/api/lookup?client=api&apikey=YOUR_API_KEY&appver=1.0&pver=3.0&url=@URL";

	static {
		// Runs before any method can be called, so every request gets both limits: 60000 ms, i.e.
		// up to 60 seconds to connect and up to 60 seconds between data packets.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParameters);
	}

	/**
	 * Posts the user id and page number and expects a JSON array. Each element becomes a HashlyTag
	 * stamped with the Wi-Fi MAC address, or "-1" when no WifiManager was given, and is routed by
	 * type, ignoring case: "hash" goes to hashTags, "Qr" goes to qrTag, and any other type is
	 * dropped. When offline or on failure the lists are left unchanged, or partly filled if the
	 * failure comes mid-loop.
	 */
	public static void getScanHistory(Context context, HashLyUser user,
			int pageNumber, ArrayList<HashlyTag> hashTags,
			ArrayList<HashlyTag> qrTag, WifiManager mWifiManager) {
		try {

			WifiInfo wifiInfo = null;
			// Connection info is read once, before the request, and then reused for every tag.
			if (mWifiManager != null)
				wifiInfo = mWifiManager.getConnectionInfo();
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_GET_HISTORY);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID, user
						.getUserId()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_PAGE_ID,
						pageNumber + ""));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				// A reply that is a JSON object rather than an array fails this cast; the catch
				// logs it and the lists stay as they were.
				JSONArray objectArray = (JSONArray) new JSONTokener(jsonString)
						.nextValue();
				for (int i = 0; i < objectArray.length(); i++) {
					JSONObject object = objectArray.getJSONObject(i);
					HashlyTag tags = new HashlyTag();
					tags.init(object);
					if (wifiInfo != null)
						tags.setMacAddress(wifiInfo.getMacAddress());
					else
						tags.setMacAddress("-1");
					// The type is compared without null handling, so a tag with no type throws
					// here and the catch ends the loop, leaving the earlier tags in place.
					if (tags.getType().equalsIgnoreCase("HASH"))
						hashTags.add(tags);
					else if (tags.getType().equalsIgnoreCase("QR"))
						qrTag.add(tags);

				}

				Debug.log(objectArray + "");

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Sends the user id and the coordinates as decimal strings, e.g. lat 51.5 becomes "51.5".
	 * Every returned element is appended to hashTags with no type filter and no MAC address.
	 */
	public static void getMapData(Context context, HashLyUser user,
			ArrayList<HashlyTag> hashTags, double lat, double lng) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_GET_MAP_DATA);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID, user
						.getUserId()));
				nameValuePairs
						.add(new BasicNameValuePair(PARAM_LAT, lat + ""));
				nameValuePairs.add(new BasicNameValuePair(PARAM_LONG, lng
						+ ""));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONArray objectArray = (JSONArray) new JSONTokener(jsonString)
						.nextValue();
				for (int i = 0; i < objectArray.length(); i++) {
					JSONObject object = objectArray.getJSONObject(i);
					HashlyTag tags = new HashlyTag();
					tags.init(object);
					hashTags.add(tags);
				}
				Debug.log(objectArray + "");

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Returns a user only when the reply's "status" equals "1". It returns null when offline, on
	 * any other status, or on a parse or network error.
	 */
	public static HashLyUser doAuthentication(Context context, String username,
			String password) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost loginPost = new HttpPost(API_AUTHENTICATION);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(
						API_AUTHENTICATION_PARAM_USERNAME, username));
				nameValuePairs.add(new BasicNameValuePair(
						API_AUTHENTICATION_PARAM_PASSWORD, password));
				loginPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(loginPost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONObject object = (JSONObject) new JSONTokener(jsonString)
						.nextValue();
				// getString throws when "status" is absent; the catch then yields null, the same
				// result as a rejected login.
				if (object.getString("status").equalsIgnoreCase("1")) {
					HashLyUser user = new HashLyUser();
					user.createFromJson(object);
					// The password passed in is stored on the new user, because the user object is
					// built only from the reply.
					user.setUserPassword(password);
					return user;
				}
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return null;
	}

	/**
	 * Reads the integer fields "point", "scan" and "rank" from a single JSON object. The user name
	 * is copied from the caller's user, not from the reply. A missing field makes getInt throw,
	 * and the method returns null.
	 */
	public static UserProfile getUserStatus(Context context, HashLyUser user) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_GET_USER_STATUS);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID, user
						.getUserId()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONObject object = (JSONObject) new JSONTokener(jsonString)
						.nextValue();

				UserProfile profile = new UserProfile();
				profile.setNumberOfPoint(object.getInt("point"));
				profile.setNumberOfScan(object.getInt("scan"));
				profile.setRank(object.getInt("rank"));
				profile.setUserName(user.getUserName());
				return profile;

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return null;
	}

	/**
	 * Each array element supplies both the counts and rank and a HashLyUser built from that same
	 * element, which is attached with setUserInfo. setUserName still uses the caller's name, so it
	 * is identical in every entry. An empty array gives an empty list; null means offline or an
	 * error.
	 */
	public static ArrayList<UserProfile> getUserRankPosition(Context context,
			HashLyUser user) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_GET_USER_RANK_POS);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID, user
						.getUserId()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONArray objects = (JSONArray) new JSONTokener(jsonString)
						.nextValue();
				ArrayList<UserProfile> list = new ArrayList<UserProfile>();
				for (int i = 0; i < objects.length(); i++) {
					JSONObject object = objects.getJSONObject(i);
					UserProfile profile = new UserProfile();
					profile.setNumberOfPoint(object.getInt("point"));
					profile.setNumberOfScan(object.getInt("scan"));
					profile.setRank(object.getInt("rank"));
					profile.setUserName(user.getUserName());
					HashLyUser rankUser = new HashLyUser();
					rankUser.createFromJson(object);
					profile.setUserInfo(rankUser);
					list.add(profile);
				}
				return list;
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return null;
	}

	/**
	 * Returns true only when the reply's "status" is "1"; it returns false when offline, on any
	 * other status, or on an error.
	 */
	public static boolean forgetPassword(Context context, String email) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_FORGET_PASSWORD);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_EMAIL, email));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONObject object = (JSONObject) new JSONTokener(jsonString)
						.nextValue();
				if (object.getString("status").equalsIgnoreCase("1"))
					return true;

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return false;
	}

	/**
	 * Sends the id, email, names and password of hashlyuser. On status "1" it returns a fresh user
	 * parsed from the reply, without setting the password on it here, unlike registerUser.
	 * Otherwise it returns oldValues untouched.
	 */
	public static HashLyUser updateUserProfile(Context context,
			HashLyUser hashlyuser, HashLyUser oldValues) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_UPDATE_USER_PROFILE);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID,
						hashlyuser.getUserId()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_EMAIL,
						hashlyuser.getEmail()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_FIRST_NAME,
						hashlyuser.getFirstName()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_LAST_NAME,
						hashlyuser.getLastName()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_PASSWORD,
						hashlyuser.getUserPassword()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONObject object = (JSONObject) new JSONTokener(jsonString)
						.nextValue();
				if (object.getString("status").equalsIgnoreCase("1")) {
					HashLyUser hashlyUser = new HashLyUser();
					hashlyUser.createFromJson(object);
					// Rebinding the parameter only changes which object this method returns; the
					// caller's oldValues object is not modified.
					oldValues = hashlyUser;
				}
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return oldValues;

	}

	/**
	 * Works like updateUserProfile without the user id, but returns null unless status is "1". The
	 * password from the input is copied onto the user parsed from the reply.
	 */
	public static HashLyUser registerUser(Context context,
			HashLyUser hashlyuser) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_REGISTER_USER);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair(PARAM_EMAIL,
						hashlyuser.getEmail()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_FIRST_NAME,
						hashlyuser.getFirstName()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_LAST_NAME,
						hashlyuser.getLastName()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_PASSWORD,
						hashlyuser.getUserPassword()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONObject object = (JSONObject) new JSONTokener(jsonString)
						.nextValue();
				if (object.getString("status").equalsIgnoreCase("1")) {
					HashLyUser user = new HashLyUser();
					user.createFromJson(object);
					user.setUserPassword(hashlyuser.getUserPassword());
					return user;
				}
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return null;

	}

	/**
	 * Works in two phases. First, every scan result whose tag is not valid contributes its SSID
	 * minus the first character, e.g. "Xabc" gives "abc", and is flagged as not scan-complete.
	 * Then the collected names go out as one JSON array string, and each reply object is matched
	 * back to a flagged result by that trimmed SSID. It always returns the same list instance it
	 * received.
	 */
	public static ArrayList<HashScanResult> getHashTag(Context context,
			ArrayList<HashScanResult> scanResults) {
		try {
			JSONArray tags = new JSONArray();
			for (int i = 0; i < scanResults.size(); i++) {
				// Results whose tags are already valid are neither sent nor flagged, so their data
				// survives the call.
				if (!scanResults.get(i).getHashlyTag().isValid()) {
					tags.put(scanResults.get(i).getScanResult().SSID
							.substring(1));
					// This flag is what makes a result eligible in the matching loop below.
					scanResults.get(i).getHashlyTag().setScanComplete(false);
				}
			}

			// The flags are set before the connectivity check, so when offline the list comes back
			// with those tags marked incomplete and not updated.
			if (Basic.isNetworkAvailable(context)) {
				HttpPost getHashTag = new HttpPost(API_GET_HASH_TAG);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				Debug.log(tags.toString());
				nameValuePairs.add(new BasicNameValuePair(PARAM_HASH_TAGS, tags
						.toString()));
				getHashTag.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(getHashTag);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				JSONArray objectArray = (JSONArray) new JSONTokener(jsonString)
						.nextValue();
				for (int i = 0; i < objectArray.length(); i++) {
					HashScanResult temp = null;
					// Takes the first flagged result, in list order, whose trimmed SSID equals the
					// reply's "hashtags" value.
					for (HashScanResult scanResult : scanResults) {
						if (!scanResult.getHashlyTag().isScanComplete()
								&& scanResult
								.getScanResult().SSID
								.substring(1)
								.equals(((JSONObject) objectArray.get(i))
										.get("hashtags"))) {
							temp = scanResult;
							break;
						}
					}
					// Reply entries that match no flagged result are skipped.
					if (temp != null) {
						temp.getHashlyTag().update(
								(JSONObject) objectArray.get(i));
						// If the server data still leaves the tag invalid, its hash tag is set to
						// the localized "no hash found" label for display.
						if (!temp.getHashlyTag().isValid()) {
							temp.getHashlyTag().setHashTag(
									context.getString(R.string.lbl_txt_nohashfound));
						}
					}
				}
				return scanResults;
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return scanResults;
	}

	/**
	 * Reports one use of a tag together with the device context, and only logs the reply. Latitude
	 * and longitude, the MAC address and the bssid from hashTag are each added only when present.
	 * The user id falls back to "-1" when no user is given.
	 */
	public static void setConsumedURL(Context context, HashlyTag hashTag,
			HashLyUser user, String bSSID, int from) {

		try {
			LocationManager locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// Only cached fixes are read and no new fix is requested; the GPS fix is preferred,
			// then the network fix, and both may be null.
			Location loc = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (Basic.isNetworkAvailable(context)) {
				HttpPost post = new HttpPost(API_CONSUMED_URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				if (hashTag.getMacAddress() != null)
					nameValuePairs.add(new BasicNameValuePair(
							PARAM_MAC_ADDRESS, hashTag.getMacAddress()));
				if (loc != null)
					nameValuePairs.add(new BasicNameValuePair(PARAM_LATITUDE,
							loc.getLatitude() + ""));
				if (loc != null)
					nameValuePairs.add(new BasicNameValuePair(PARAM_LONGITUDE,
							loc.getLongitude() + ""));
				nameValuePairs.add(new BasicNameValuePair(PARAM_SHORTURL,
						hashTag.getShortUrl()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_URL_ID, hashTag
						.getUrlId() + ""));
				nameValuePairs
						.add(new BasicNameValuePair(PARAM_TYPE, hashTag
								.getType()));
				// getDisplayName() gives the long, localized zone name in the default locale
				// rather than a zone ID.
				nameValuePairs.add(new BasicNameValuePair(PARAM_TIMEZONE,
						TimeZone.getDefault().getDisplayName()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_LANDING_PAGE,
						hashTag.getLandingUrl()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_TAG, hashTag
						.getTag()));
				nameValuePairs.add(new BasicNameValuePair(PARAM_HASH_TAG,
						hashTag.getHashTag()));

				nameValuePairs.add(new BasicNameValuePair(PARAM_FROM, from + ""));
				if (hashTag.getBssid() != null)
					nameValuePairs.add(new BasicNameValuePair(PARAM_BSSID,
							hashTag.getBssid()));
				Log.d("ret", hashTag.getBssid() + " ssssidd");
				// The language's display name in the default locale, e.g. "English", not the code
				// "en".
				String localization = Locale.getDefault().getDisplayLanguage();

				nameValuePairs
						.add(new BasicNameValuePair(PARAM_LANG, localization));
				if (user != null)
					nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID,
							user.getUserId()));
				else
					nameValuePairs.add(new BasicNameValuePair(PARAM_USER_ID,
							"-1"));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String jsonString = convertStreamToString(is);
				Debug.log(jsonString);
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Encodes the URL with the single-argument URLEncoder.encode, substitutes it into API_SAFE and
	 * sends a GET. It returns true only for status 204, so 200 returns false. When offline or on
	 * any exception it returns true.
	 */
	public static boolean isUrlSafe(Context context, String url) {
		try {
			if (Basic.isNetworkAvailable(context)) {
				String newUrl = API_SAFE.replace("@URL", URLEncoder.encode(url));
				HttpGet getMethod = new HttpGet(newUrl);
				HttpResponse response = httpClient.execute(getMethod);
				Debug.log(newUrl);
				Debug.log(response.getStatusLine().getStatusCode() + "");
				// The body is read to the end so the shared client can reuse its connection; the
				// POST methods get the same effect by having convertStreamToString read to the end
				// and close the stream.
				EntityUtils.consume(response.getEntity());
				return (response.getStatusLine().getStatusCode() == 204);
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
		return true;
	}

	/**
	 * Decodes the stream as UTF-8 regardless of the response headers. If an IOException happens
	 * mid-read, it returns whatever text was gathered so far instead of failing.
	 */
	private static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators and nothing is put back, so "a\nb" comes out as
				// "ab"; for JSON this only removes whitespace between tokens.
				sb.append(line + "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs even after a read error, so the response content is always closed.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
