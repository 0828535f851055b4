/*
 * A plain user record, filled from the service's JSON or through setters. createFromJson
 * overwrites every field except the password, which only setUserPassword sets.
 */
package com.welvivia.ly.model;

import com.pelrotia.utill.ConvertSystem;

import java.util.Date;

import org.json.JSONObject;

public class HashLyUser {
	private String userId;
	private String userName;
	private String firstName;
	private String lastName;
	private String userPassword;
	private String email;
	private String gender;
	/**
	 * Never null after createFromJson, but null on a user built only through setters.
	 */
	private Date birthday;

	/**
	 * Reads a user as the service answers it (login, register, update and rank rows). A missing or
	 * unreadable birthday becomes the current date, so a user made here always has one.
	 */
	public void createFromJson(JSONObject jo) {
		// A missing key leaves the field null rather than "".
		userId = jo.optString("userId", null);
		// The reply names this key "username", in lower case, unlike the others.
		userName = jo.optString("username", null);
		firstName = jo.optString("firstName", null);
		lastName = jo.optString("lastName", null);
		email = jo.optString("email", null);
		gender = jo.optString("gender", null);
		try {
			birthday = ConvertSystem.getDate(jo.getString("birthday"),
					ConvertSystem.DATE_FORMAT_YYYY_MM_DD);
		} catch (Exception e) {
			// Reached for any failure, whether the key is missing or the text cannot be parsed.
			birthday = new Date();
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
}
