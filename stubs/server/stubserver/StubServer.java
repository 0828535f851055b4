/*
 * Stand-in for the servers the app talks to, none of which can be reached here: the app's web
 * service, the safe-browsing lookup, the internet probe and the sign-in services. One JDK
 * HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 (key from -Dstub.tls) answer
 * every host named in stubs/hosts (the app's service on https only); requests are handed to the
 * handler of their Host header. Data is seeded from the JSON files in stubs/data (-Dstub.data)
 * and kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	private static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();
	private static boolean started;

	/** Starts both ports once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		reset();
		HttpHandler byHost = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					String host = ex.getRequestHeaders().getFirst("Host");
					host = host == null ? "" : host.replaceAll(":\\d+$", "");
					HttpHandler handler;
					synchronized (StubServer.class) {
						handler = HOSTS.get(host);
					}
					// the app's service takes its form posts, credentials among them, over https only
					if (handler == null || host.equals("www.service.example") && !(ex instanceof HttpsExchange)) {
						send(ex, 404, "text/plain", "no such host: " + host);
					} else {
						handler.handle(ex);
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e));
				} finally {
					ex.close();
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", byHost);
		http.start();
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.tls"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", byHost);
		https.start();
		started = true;
	}

	/** Throws away all that was recorded and seeds every host's data again. */
	public static synchronized void reset() throws Exception {
		HOSTS.clear();
		ServiceStub service = new ServiceStub(read("service.json"));
		HOSTS.put("www.service.example", service);
		HOSTS.put("sb-ssl.google.com", service.safeBrowsing());
		HOSTS.put("www.google.com", service.probe());
		SocialStub.register(HOSTS, read("social.json"));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), name)),
				StandardCharsets.UTF_8);
	}

	/** The handler serving a host, for tests that check what a stub recorded. */
	public static synchronized HttpHandler host(String name) {
		return HOSTS.get(name);
	}

	/** Query string and url-encoded form body, merged. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(body.toString(StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
