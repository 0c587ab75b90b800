package com.wellaren.theme;

import android.content.Context;

import com.role.playing.games.R;

/** Holds the app's theme, read from its theme settings. */
public final class ThemeManager {
	public final Theme theme = new Theme();

	public ThemeManager(Context context) {
		theme.PrimaryBgColor = context.getString(R.string.theme_primary_bg_color);
		theme.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg_color);
	}
}
