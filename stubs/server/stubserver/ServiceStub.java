/*
 * Stand-in for the app's web service (www.service.example, the form posts of HashlyService to
 * index.php?route=common/appapi/<action>), the safe-browsing lookup (sb-ssl.google.com) and the
 * internet probe (www.google.com). Users, tags, recorded uses and the unsafe list are kept in
 * memory, seeded from stubs/data/service.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStub implements HttpHandler {

	private static final String[] USER_FIELDS = { "userId", "username", "firstName", "lastName", "email", "gender",
			"birthday" };
	private static final String[] USE_FIELDS = { "userId", "type", "shortUrl", "landingUrl", "tag", "urlId",
			"latitude", "longitude", "time" };
	private static final int PAGE = 10;

	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> tags = new LinkedHashMap<String, JSONObject>();
	private final List<Map<String, String>> uses = new ArrayList<Map<String, String>>();
	private final List<String> unsafe = new ArrayList<String>();

	public ServiceStub(String seedJson) throws JSONException {
		JSONObject seed = new JSONObject(seedJson);
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			users.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("tags");
		for (int i = 0; i < list.length(); i++) {
			tags.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("uses");
		for (int i = 0; i < list.length(); i++) {
			Map<String, String> use = new LinkedHashMap<String, String>();
			for (String key : USE_FIELDS) {
				use.put(key, list.getJSONObject(i).optString(key, null));
			}
			uses.add(use);
		}
		list = seed.getJSONArray("unsafe");
		for (int i = 0; i < list.length(); i++) {
			unsafe.add(list.getString(i));
		}
	}

	/** The recorded uses, seeded and new, oldest first; each with the fields of USE_FIELDS. */
	public synchronized List<Map<String, String>> uses() {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> use : uses) {
			copy.add(new LinkedHashMap<String, String>(use));
		}
		return copy;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String route = p.containsKey("route") ? p.get("route") : "";
		Object answer;
		try {
			answer = answer(route.substring(route.lastIndexOf('/') + 1), p);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			StubServer.send(ex, 404, "text/plain", "no such action: " + route);
		} else {
			StubServer.send(ex, 200, "application/json", answer.toString());
		}
	}

	private Object answer(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		case "loginUser": {
			JSONObject u = find("username", p.get("username"));
			if (u == null) {
				u = find("email", p.get("username"));
			}
			return u != null && u.optString("password").equals(p.get("password")) ? user(u) : status("0");
		}
		case "registerUser": {
			if (find("email", p.get("email")) != null) {
				return status("0");
			}
			int id = 0;
			for (JSONObject u : users) {
				id = Math.max(id, Integer.parseInt(u.getString("userId")));
			}
			JSONObject u = new JSONObject();
			u.put("userId", String.valueOf(id + 1));
			u.put("username", p.get("email"));
			u.put("email", p.get("email"));
			u.put("firstName", p.get("firstName"));
			u.put("lastName", p.get("lastName"));
			u.put("password", p.get("password"));
			u.put("gender", "");
			u.put("birthday", "");
			users.add(u);
			return user(u);
		}
		case "updateUser": {
			JSONObject u = find("userId", p.get("userId"));
			if (u == null || !u.optString("password").equals(p.get("password"))) {
				return status("0");
			}
			for (String key : new String[] { "email", "firstName", "lastName" }) {
				if (p.containsKey(key)) {
					u.put(key, p.get(key));
				}
			}
			return user(u);
		}
		case "forgotPassword":
			return status(find("email", p.get("email")) != null ? "1" : "0");
		case "getHashTag": {
			JSONArray asked = new JSONArray(p.containsKey("hashtags") ? p.get("hashtags") : "[]");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				String name = asked.getString(i);
				JSONObject tag = tags.get(name);
				JSONObject row = new JSONObject();
				row.put("hashtags", name);
				if (tag == null) {
					row.put("status", 0);
					row.put("tag", "");
					row.put("landingUrl", "");
				} else {
					row.put("historyType", "HASH");
					row.put("tag", "#" + name);
					for (String key : new String[] { "shortUrl", "landingUrl", "urlId", "likeCount", "dislikeCount",
							"latitude", "longitude" }) {
						row.put(key, tag.get(key));
					}
					row.put("useCount", count(null, tag.getString("landingUrl")));
				}
				rows.put(row);
			}
			return rows;
		}
		case "setUseHistory": {
			Map<String, String> use = new LinkedHashMap<String, String>();
			use.put("userId", p.get("userId"));
			use.put("type", p.get("type"));
			use.put("shortUrl", p.get("shortUrl"));
			use.put("landingUrl", p.get("landingPage"));
			use.put("tag", p.get("tag"));
			use.put("urlId", p.get("urlId"));
			use.put("latitude", p.get("latitude"));
			use.put("longitude", p.get("longitude"));
			use.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			uses.add(use);
			return status("1");
		}
		case "getScanHistory": {
			List<Map<String, String>> mine = usesOf(p.get("userId"));
			int page = Math.max(1, Integer.parseInt(p.containsKey("page") ? p.get("page") : "1"));
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * PAGE; i < mine.size() && i < page * PAGE; i++) {
				rows.put(row(mine.get(i)));
			}
			return rows;
		}
		case "getMapData": {
			JSONArray rows = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (Map<String, String> use : usesOf(p.get("userId"))) {
				if (use.get("latitude") != null && use.get("longitude") != null
						&& !seen.contains(use.get("landingUrl"))) {
					seen.add(use.get("landingUrl"));
					rows.put(row(use));
				}
			}
			return rows;
		}
		case "userRankData": {
			JSONObject u = find("userId", p.get("userId"));
			return rank(u != null ? u : new JSONObject().put("userId", String.valueOf(p.get("userId"))));
		}
		case "getUserPosition": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : users) {
				JSONObject row = rank(u);
				for (String key : USER_FIELDS) {
					row.put(key, u.opt(key));
				}
				rows.add(row);
			}
			Collections.sort(rows, (a, b) -> a.optInt("rank") != b.optInt("rank")
					? a.optInt("rank") - b.optInt("rank")
					: Integer.parseInt(a.optString("userId")) - Integer.parseInt(b.optString("userId")));
			return new JSONArray(rows);
		}
		default:
			return null;
		}
	}

	/** The handler of sb-ssl.google.com: 204 for a URL on no entry of the unsafe list, else 200. */
	public HttpHandler safeBrowsing() {
		return ex -> {
			// No client, key or version parameter is checked, unlike the Safe Browsing Lookup API,
			// which rejects requests without them; a match always answers "malware", where the API
			// names the matching lists.
			String url = StubServer.params(ex).get("url");
			boolean bad = false;
			synchronized (this) {
				for (String entry : unsafe) {
					bad |= url != null && url.toLowerCase().contains(entry.toLowerCase());
				}
			}
			StubServer.send(ex, bad ? 200 : 204, "text/plain", bad ? "malware" : "");
		};
	}

	/** The handler of www.google.com: any request is answered 200 "ok". */
	public HttpHandler probe() {
		return ex -> {
			StubServer.params(ex);
			StubServer.send(ex, 200, "text/plain", "ok");
		};
	}

	private JSONObject find(String key, String value) {
		for (JSONObject u : users) {
			if (value != null && value.equals(u.optString(key, null))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject user(JSONObject u) throws JSONException {
		JSONObject answer = status("1");
		for (String key : USER_FIELDS) {
			answer.put(key, u.opt(key));
		}
		return answer;
	}

	/** A user's uses, newest first (the later recorded first among equal times). */
	private List<Map<String, String>> usesOf(String userId) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> use : uses) {
			if (use.get("userId") != null && use.get("userId").equals(userId)) {
				mine.add(0, use);
			}
		}
		Collections.sort(mine, (a, b) -> b.get("time").compareTo(a.get("time")));
		return mine;
	}

	/** How often a user (any user for null) used a landing URL. */
	private int count(String userId, String landingUrl) {
		int n = 0;
		for (Map<String, String> use : uses) {
			if ((userId == null || userId.equals(use.get("userId"))) && landingUrl != null
					&& landingUrl.equals(use.get("landingUrl"))) {
				n++;
			}
		}
		return n;
	}

	/** A use as a HashlyTag row. */
	private JSONObject row(Map<String, String> use) throws JSONException {
		JSONObject tag = null;
		for (JSONObject t : tags.values()) {
			if (t.optString("urlId").equals(use.get("urlId"))) {
				tag = t;
			}
		}
		JSONObject row = new JSONObject();
		row.put("historyType", use.get("type"));
		row.put("shortUrl", use.get("shortUrl") == null ? "" : use.get("shortUrl"));
		row.put("landingUrl", use.get("landingUrl") == null ? "" : use.get("landingUrl"));
		row.put("tag", use.get("tag") == null ? "" : use.get("tag"));
		row.put("urlId", use.get("urlId") == null ? "-1" : use.get("urlId"));
		row.put("useCount", count(use.get("userId"), use.get("landingUrl")));
		row.put("likeCount", tag == null ? 0 : tag.optInt("likeCount"));
		row.put("dislikeCount", tag == null ? 0 : tag.optInt("dislikeCount"));
		row.put("usedTime", use.get("time"));
		row.put("latitude", use.get("latitude"));
		row.put("longitude", use.get("longitude"));
		return row;
	}

	/** point, scan and rank of a user: 10 points a use; rank 1 + the users with more points. */
	private JSONObject rank(JSONObject u) throws JSONException {
		int scan = usesOf(u.optString("userId")).size();
		int rank = 1;
		for (JSONObject other : users) {
			if (usesOf(other.optString("userId")).size() > scan) {
				rank++;
			}
		}
		return new JSONObject().put("point", scan * 10).put("scan", scan).put("rank", rank);
	}
}
