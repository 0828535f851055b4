/*
 * Stand-in for the sign-in services, none of which can be reached here: api.twitter.com and
 * api.linkedin.com (OAuth 1.0a request token, authorization page, access token, without signature
 * checks; Twitter's verify_credentials, users/show and statuses/update; LinkedIn's profile and
 * e-mail reads), www.googleapis.com (OAuth2 token for a known e-mail, userinfo) and
 * graph.facebook.com (/me for any token, /me/feed). Profiles are seeded from
 * stubs/data/social.json, one entry per host; status posts are recorded (posts).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialStub implements HttpHandler {

	private static final String JSON = "application/json";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final JSONObject seed;
	/** Request tokens: callback URL, then, once authorized, verifier and signed-in profile. */
	private final Map<String, Object[]> requests = new HashMap<String, Object[]>();
	/** "host token" to the profile the access token signs in. */
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final List<String[]> posts = new ArrayList<String[]>();

	private SocialStub(JSONObject seed) {
		this.seed = seed;
	}

	static void register(Map<String, HttpHandler> hosts, String seed) throws JSONException {
		SocialStub stub = new SocialStub(new JSONObject(seed));
		for (java.util.Iterator<String> host = stub.seed.keys(); host.hasNext();) {
			hosts.put(host.next(), stub);
		}
	}

	/** The status posts made on a host, oldest first, each as "screen name or token: message". */
	public synchronized List<String> posts(String host) {
		List<String> list = new ArrayList<String>();
		for (String[] post : posts) {
			if (post[0].equals(host)) {
				list.add(post[1] + ": " + post[2]);
			}
		}
		return list;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		boolean post = ex.getRequestMethod().equals("POST");
		Map<String, String> p = StubServer.params(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		for (Matcher m = OAUTH_PARAM.matcher(auth == null ? "" : auth); m.find();) {
			p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		try {
			if (path.contains("/oauth/") || path.equals("/oauth2/v1/token")) {
				oauth(ex, host, path.replaceAll(".*/", "").replace("_", "").toLowerCase(), p);
				return;
			}
			String token = p.containsKey("oauth_token") ? p.get("oauth_token") : p.get("access_token");
			String text = p.containsKey("status") ? p.get("status") : p.get("message");
			JSONObject user = tokens.get(host + " " + token);
			if (host.equals("graph.facebook.com") && token != null && !token.isEmpty()) {
				user = seed.getJSONObject(host);
			}
			if (user == null) {
				// The error body is one plain string for every host, unlike Twitter's "errors"
				// array or Facebook's error object.
				send(ex, 401, new JSONObject().put("error", "invalid or missing access token"));
			} else if (path.equals("/1.1/account/verify_credentials.json") || path.equals("/oauth2/v1/userinfo")
					|| path.equals("/me")) {
				send(ex, 200, user);
			} else if (path.equals("/1.1/users/show.json")) {
				JSONObject shown = find(host, "id", p.get("user_id"));
				shown = shown != null ? shown : find(host, "screen_name", p.get("screen_name"));
				send(ex, shown == null ? 404 : 200, shown == null ? new JSONObject().put("error", "User not found.") : shown);
			} else if (post && text != null && (path.equals("/1.1/statuses/update.json") || path.equals("/me/feed"))) {
				posts.add(new String[] { host, user.has("screen_name") ? user.getString("screen_name") : token, text });
				SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The id is the running count of posts on all hosts, and a Facebook feed post gets
				// this tweet-like body back, where the Graph API answers only the new post's id.
				send(ex, 200, new JSONObject().put("id", posts.size())
						.put("created_at", format.format(new Date())).put("text", text).put("user", user));
			} else if (path.equals("/v1/people/~")) {
				// Always JSON, where LinkedIn's v1 API answers XML unless JSON is asked for
				// (format=json or the x-li-format header).
				send(ex, 200, new JSONObject(user, new String[] { "firstName", "lastName", "headline" }));
			} else if (path.equals("/v1/people/~/email-address")) {
				StubServer.send(ex, 200, JSON, JSONObject.quote(user.getString("emailAddress")));
			} else {
				StubServer.send(ex, 404, "text/plain", "no such resource: " + path);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** OAuth 1.0a (Twitter, LinkedIn) and the Google token step; signatures are not checked. */
	private void oauth(HttpExchange ex, String host, String step, Map<String, String> p)
			throws IOException, JSONException {
		Object[] request = requests.get(p.get("oauth_token"));
		if (step.equals("requesttoken") && p.containsKey("oauth_callback")) {
			String token = random();
			requests.put(token, new Object[] { p.get("oauth_callback"), null, null });
			StubServer.send(ex, 200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + random()
					+ "&oauth_callback_confirmed=true");
		} else if ((step.equals("authenticate") || step.equals("authorize")) && request != null) {
			// The user signs in on this page: "login" picks a seeded profile, the first by default.
			request[2] = p.containsKey("login") ? find(host, "login", p.get("login")) : seed.getJSONArray(host).get(0);
			if (request[2] == null) {
				StubServer.send(ex, 403, "text/plain", "unknown login");
				return;
			}
			request[1] = random();
			String callback = (String) request[0];
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
					+ p.get("oauth_token") + "&oauth_verifier=" + request[1]);
			StubServer.send(ex, 302, "text/plain", "");
		} else if (step.equals("accesstoken") && request != null && request[1] != null
				&& request[1].equals(p.get("oauth_verifier"))) {
			requests.remove(p.get("oauth_token"));
			JSONObject user = (JSONObject) request[2];
			String token = user.has("id") ? user.get("id") + "-" + random() : random();
			tokens.put(host + " " + token, user);
			String body = "oauth_token=" + token + "&oauth_token_secret=" + random();
			if (user.has("screen_name")) {
				body += "&user_id=" + user.get("id") + "&screen_name=" + user.get("screen_name");
			}
			StubServer.send(ex, 200, FORM, body);
		} else if (step.equals("token") && ex.getRequestMethod().equals("POST") && p.get("scope") != null
				&& find(host, "email", p.get("email")) != null) {
			// Reached with no grant type, code or client secret read: any POST with a scope and a
			// seeded e-mail gets a token, unlike Google's endpoint, which needs a valid grant.
			String token = "ya29." + random();
			tokens.put(host + " " + token, find(host, "email", p.get("email")));
			// expires_in is reported, but the token never lapses here.
			send(ex, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
		} else {
			send(ex, step.equals("token") ? 400 : 401, new JSONObject().put("error",
					step.equals("token") ? "invalid_grant" : "token_rejected"));
		}
	}

	private JSONObject find(String host, String key, String value) throws JSONException {
		JSONArray list = seed.getJSONArray(host);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
		StubServer.send(ex, status, JSON, body.toString());
	}
}
