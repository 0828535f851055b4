/*
 * Holds a user's scan count, points, rank and name, and converts them to and from a JSON string
 * keyed by the KEY_ constants. HashlyPreference uses this to cache the profile as one string and
 * rebuild it later. The attached HashLyUser lives in memory only and is never written to JSON.
 */
package com.welvivia.ly.model;

import com.pelrotia.utill.Debug;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserProfile {

	private int numberOfScan;
	private int numberOfPoint;
	private int rank;
	private String userName;
	private HashLyUser userInfo;

	private static String KEY_USER_NAME = "username";
	private static String KEY_NUMBER_OF_SCAN = "number_of_scan";
	private static String KEY_NUMBER_OF_POINT = "number_of_point";
	private static String KEY_RANK = "rank";

	public UserProfile() {
	}

	/**
	 * The input must be a JSON object. A missing key or wrong type stops parsing at that key and
	 * is only printed, leaving that field and the ones read after it at 0 or null.
	 */
	public UserProfile(String jsonDataString) {

		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonDataString)
					.nextValue();
			this.userName = json.getString(KEY_USER_NAME);
			this.numberOfPoint = json.getInt(KEY_NUMBER_OF_POINT);
			this.numberOfScan = json.getInt(KEY_NUMBER_OF_SCAN);
			this.rank = json.getInt(KEY_RANK);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getNumberOfScan() {
		return numberOfScan;
	}

	public void setNumberOfScan(int numberOfScan) {
		this.numberOfScan = numberOfScan;
	}

	public int getNumberOfPoint() {
		return numberOfPoint;
	}

	public void setNumberOfPoint(int numberOfPoint) {
		this.numberOfPoint = numberOfPoint;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Writes the same keys the string constructor reads, so the output rebuilds an equal profile,
	 * apart from userInfo.
	 */
	public String toJsonString(){
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_NUMBER_OF_POINT, this.numberOfPoint);
			json.put(KEY_USER_NAME, this.userName);
			json.put(KEY_NUMBER_OF_POINT, this.numberOfPoint);
			json.put(KEY_NUMBER_OF_SCAN, this.numberOfScan);
			json.put(KEY_RANK, this.rank);
		} catch (JSONException e) {

			Debug.log(e);
		}

		return json.toString(); 
		
	}
	
	public HashLyUser getUserInfo(){
		return this.userInfo;
	}
	public void setUserInfo(HashLyUser usrInfo){
		this.userInfo = usrInfo;
	}
}
