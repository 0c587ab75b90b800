/*
 * Builds the theme, the forum client and the credential store once per process, in onCreate.
 * Activities reach them by casting getApplicationContext() to this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.role.playing.games.R;
import com.wellaren.store.AccountStore;
import com.wellaren.store.CredentialStore;
import com.wellaren.theme.ThemeManager;

public final class ApplicationContext extends Application {
	public ThemeManager themeManager;
	public AccountStore accountStore;
	public CredentialStore credentialStore;

	@Override
	public final void onCreate() {
		super.onCreate();
		themeManager = new ThemeManager(this);
		accountStore = new AccountStore(getString(R.string.forum_base_url));
		credentialStore = new CredentialStore(this);
	}
}
