package com.wellaren.theme;

public final class Theme {
	/** "DARK" picks the dark layouts and colours; any other value the light ones. */
	public String PrimaryBgColor;
	/** The action bar's colour, as Color.parseColor reads it. */
	public String ActionBarBgColor;
}
