package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in for the image library's request builder: a request is the image's Uri, res:///id for a resource. */
public final class b_2 {
	private final Uri uri;

	private b_2(Uri uri) {
		this.uri = uri;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri);
	}

	public static b_2 a(int resId) {
		return new b_2(Uri.parse("res:///" + resId));
	}

	public final Uri a() {
		return uri;
	}
}
