/*
 * Writes an exception and its stack trace to the Android log under one tag.
 */
package com.wellaren.utils;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static final void log(Exception ex) {
		Log.e("wellaren", ex.toString(), ex);
	}
}
