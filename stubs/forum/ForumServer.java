package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the forum server, run on loopback by the tests and the start: accounts (sign-up adds
 * them, sign-in checks the password), sessions by cookie, the signed-in user, sign-out, and a config
 * whose flags (set to "1") its starter names. A refused request is answered 403.
 */
public final class ForumServer {
	private final HttpServer server;
	private final Map<String, String> config = new ConcurrentHashMap<String, String>();
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, String> avatarUrls = new ConcurrentHashMap<String, String>();
	private final Map<String, String> userIds = new ConcurrentHashMap<String, String>();
	/** Session id to user name. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public ForumServer(int port, String... configFlags) throws IOException {
		for (String flag : configFlags) {
			config.put(flag, "1");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public final synchronized boolean addUser(String userName, String password, String avatarUrl) {
		if (userName.isEmpty() || password.isEmpty() || passwords.containsKey(userName)) {
			return false;
		}
		passwords.put(userName, password);
		userIds.put(userName, String.valueOf(userIds.size() + 1));
		if (avatarUrl != null) {
			avatarUrls.put(userName, avatarUrl);
		}
		return true;
	}

	public final int sessionCount() {
		return sessions.size();
	}

	public final void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sessionId = cookie == null ? "" : cookie.replace("session=", "");
		String user = sessions.get(sessionId);
		JSONObject answer = null;
		try {
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			JSONObject body = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			String userName = body.optString("userName");
			String password = body.optString("password");
			switch (exchange.getRequestURI().getPath()) {
			case "/config":
				answer = new JSONObject(config);
				break;
			case "/signup":
				answer = addUser(userName, password, null) ? new JSONObject() : null;
				break;
			case "/signin":
				if (!password.isEmpty() && password.equals(passwords.get(userName))) {
					String newSessionId = UUID.randomUUID().toString();
					sessions.put(newSessionId, userName);
					exchange.getResponseHeaders().add("Set-Cookie", "session=" + newSessionId);
					answer = new JSONObject().put("sessionId", newSessionId);
				}
				break;
			case "/user":
				if (user != null) {
					answer = new JSONObject().put("userName", user).put("userId", userIds.get(user))
							.put("avatarUrl", avatarUrls.get(user));
				}
				break;
			case "/signout":
				answer = sessions.remove(sessionId) != null ? new JSONObject() : null;
				break;
			default:
				break;
			}
		} catch (JSONException ex) {
			answer = null;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
