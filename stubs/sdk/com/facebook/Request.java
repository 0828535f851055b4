// Stand-in for the Facebook SDK 3 Request: the real one can't be had here; this one makes the
// same Graph API calls (GET /me, POST /me/feed) to https://graph.facebook.com with the session's
// token. executeAndWait blocks, so call it off the UI thread.
package com.facebook;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

	private static final String GRAPH_URL = "https://graph.facebook.com";

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String path;
	private final String message;
	private final Callback callback;

	private Request(Session session, String path, String message, Callback callback) {
		this.session = session;
		this.path = path;
		this.message = message;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, "/me/feed", message, callback);
	}

	/** Reads the session user's profile (GET /me); used by LoginButton. */
	public static Request newMeRequest(Session session) {
		// Takes no callback, unlike Facebook SDK 3, whose newMeRequest also takes a
		// GraphUserCallback.
		return new Request(session, "/me", null, null);
	}

	public Response executeAndWait() {
		Response response;
		try {
			if (session == null || !session.isOpened()) {
				throw new IllegalStateException("Session is not open");
			}
			String token = URLEncoder.encode(session.getAccessToken(), "UTF-8");
			HttpURLConnection con;
			if (message == null) {
				con = (HttpURLConnection) new URL(GRAPH_URL + path + "?access_token=" + token).openConnection();
			}
			else {
				con = (HttpURLConnection) new URL(GRAPH_URL + path).openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(("access_token=" + token + "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			String body = read(code < 400 ? con.getInputStream() : con.getErrorStream());
			con.disconnect();
			if (code < 400) {
				response = new Response(new JSONObject(body), null);
			}
			else {
				response = new Response(null, "HTTP " + code + " " + body);
			}
		}
		catch (Exception e) {
			response = new Response(null, e.toString());
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	private static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
		}
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
