// Stand-in for the Facebook SDK 3 GraphObject behind GraphUser: the real one can't be had
// here; this one wraps the JSON profile that graph.facebook.com /me answers.
package com.facebook.model;

import org.json.JSONObject;

public class JsonGraphUser implements GraphUser {

	private final JSONObject json;

	public JsonGraphUser(JSONObject json) {
		this.json = json;
	}

	public String getFirstName() {
		return (String) getProperty("first_name");
	}

	public String getLastName() {
		return (String) getProperty("last_name");
	}

	public Object getProperty(String propertyName) {
		Object value = json.opt(propertyName);
		return value == JSONObject.NULL ? null : value;
	}

	@Override
	public String toString() {
		return "GraphUser" + json;
	}
}
