/*
 * WebServiceStub: a stand-in for the fendaLix web service, for the tests and the example; not
 * the real service. A small HTTPS server on the JDK's HttpsServer, with the self-signed keystore
 * for localhost (stubs/localhost.p12) and its data (stubs/service-data.properties): the API keys
 * it accepts and the location of each beacon by major and minor.
 *   GET  /api                      the config: {"host":"localhost:<its port>"}
 *   POST /api/1.0/registerDevice   remembers the device (apiKey, bundleId) of a listed key, else 401
 *   POST /api/1.0/beaconData       the location of a registered device's beacon, as its token
 * Alone, from the project's root: java stubs/fendalix/stub/WebServiceStub.java 8443
 */
package fendalix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStub {
	private static final char[] password = "fendalix".toCharArray();
	private final Properties data = new Properties();
	private final Set<String> devices = ConcurrentHashMap.newKeySet();
	private final HttpsServer server;

	/**
	 * Starts the server on the loopback address; port 0 takes a free one.
	 */
	public WebServiceStub(int port) throws Exception {
		try (InputStream in = new FileInputStream("stubs/service-data.properties")) {
			data.load(in);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String device = field(body, "apiKey") + "\n" + field(body, "bundleId");
		int code = 200;
		String answer;
		if (request.equals("GET /api")) {
			answer = "{\"host\":\"localhost:" + port() + "\"}";
		}
		else if (request.equals("POST /api/1.0/registerDevice")) {
			if (Arrays.asList(data.getProperty("apiKeys", "").split(",")).contains(field(body, "apiKey"))) {
				devices.add(device);
				answer = "{\"success\":true}";
			}
			else {
				code = 401;
				answer = "{\"success\":false}";
			}
		}
		else if (request.equals("POST /api/1.0/beaconData")) {
			String location = data.getProperty("beacon." + field(body, "major") + "." + field(body, "minor"));
			if (devices.contains(device) && location != null)
				answer = "{\"success\":true,\"data\":{\"token\":\"" + location + "\"}}";
			else
				answer = "{\"success\":false}";
		}
		else {
			code = 404;
			answer = "{\"success\":false}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * The value of a top-level string or number member of a flat JSON object, or null.
	 */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
		if (!m.find())
			return null;
		return m.group(1) != null ? m.group(1).replace("\\/", "/") : m.group(2);
	}

	public static void main(String[] args) throws Exception {
		WebServiceStub stub = new WebServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("WebServiceStub: config at https://localhost:" + stub.port() + "/api");
	}
}
