/*
 * Stand-in for the sign-in services (Twitter, LinkedIn, Google, Facebook): filled in separately.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;

import java.util.Map;

class SocialStub {

	static void register(Map<String, HttpHandler> hosts, String seed) {
	}
}
