/*
 * Keeps each module's user name and password in one private SharedPreferences file, with the
 * module id in every key, so modules do not share credentials.
 */
package com.wellaren.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumState;

/** The user name and password stored a forum module; setting null removes them. */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public final String getUserName(ForumState forum) {
		// The key is the prefix plus the module id: module 1 reads userName_1, and null when
		// nothing was saved.
		return preferences.getString("userName_" + forum.moduleId, null);
	}

	public final String getPassword(ForumState forum) {
		return preferences.getString("password_" + forum.moduleId, null);
	}

	public final void setUserName(ForumState forum, String userName) {
		// apply writes to disk later, but the next get already sees the new value.
		preferences.edit().putString("userName_" + forum.moduleId, userName).apply();
	}

	public final void setPassword(ForumState forum, String password) {
		preferences.edit().putString("password_" + forum.moduleId, password).apply();
	}
}
