// Stand-in for the Facebook SDK 3 Response: the real one can't be had here; this one carries
// the JSON answer of graph.facebook.com or the failure text.
package com.facebook;

import org.json.JSONObject;

public class Response {

	private final JSONObject graphObject;
	private final String error;

	Response(JSONObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** Null on success, else the failure text. */
	public String getError() {
		// A plain text here, where Facebook SDK 3 returns a FacebookRequestError object.
		return error;
	}

	/** The JSON answer, null on failure. */
	public JSONObject getGraphObject() {
		return graphObject;
	}
}
