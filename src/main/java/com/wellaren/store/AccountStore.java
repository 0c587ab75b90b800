package com.wellaren.store;

import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumState;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.utils.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client: one ForumState a module, and the session that sign-in opens, sent back as a
 * cookie. Requests block, so they run off the main thread.
 */
public final class AccountStore {
	private final String baseUrl;
	private final Map<Long, ForumState> forums = new HashMap<Long, ForumState>();
	public volatile String sessionId;
	public volatile String cookies;

	public AccountStore(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final synchronized ForumState getForum(long moduleId) {
		ForumState forum = forums.get(moduleId);
		if (forum == null) {
			forum = new ForumState(moduleId);
			forums.put(moduleId, forum);
		}
		return forum;
	}

	public final boolean isLoggedIn() {
		return sessionId != null;
	}

	public final void loadConfig(long moduleId) throws IOException, JSONException {
		JSONObject json = request("GET", "/config", null);
		if (json == null) {
			throw new IOException("The forum refused its config");
		}
		ForumConfig config = new ForumConfig();
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.guestPeopleAccess = json.optString("guestPeopleAccess", null);
		config.guestSearchAllowed = json.optString("guestSearchAllowed", null);
		config.peopleHidden = json.optString("peopleHidden", null);
		config.messagesEnabled = json.optString("messagesEnabled", null);
		config.conversationsEnabled = json.optString("conversationsEnabled", null);
		getForum(moduleId).config = config;
	}

	/** Creates the account; false when the forum refuses it (a taken or empty name, or no password). */
	public final boolean signUp(String userName, String password) throws IOException, JSONException {
		return request("POST", "/signup", credentials(userName, password)) != null;
	}

	/** Opens a session; false when the forum refuses the user name and password. */
	public final boolean signIn(String userName, String password) throws IOException, JSONException {
		JSONObject json = request("POST", "/signin", credentials(userName, password));
		if (json == null) {
			return false;
		}
		sessionId = json.getString("sessionId");
		return true;
	}

	/** Sets the module's user to the session's; leaves it as it was when the forum knows no session. */
	public final void loadUser(long moduleId) throws IOException, JSONException {
		JSONObject json = request("GET", "/user", null);
		if (json != null) {
			ForumUser user = new ForumUser();
			user.userName = json.getString("userName");
			user.userId = json.getString("userId");
			user.avatarUrl = json.optString("avatarUrl", null);
			getForum(moduleId).user = user;
		}
	}

	/** Ends the session on the forum; false when the forum did not agree or could not be reached. */
	public final boolean signOut(long moduleId) {
		try {
			return request("POST", "/signout", null) != null;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	private static JSONObject credentials(String userName, String password) throws JSONException {
		return new JSONObject().put("userName", userName).put("password", password);
	}

	/** Returns the answer's JSON when the forum answers 200, else null. */
	private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod(method);
			if (cookies != null) {
				connection.setRequestProperty("Cookie", cookies);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookies = setCookie;
			}
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
		} finally {
			connection.disconnect();
		}
	}
}
