package com.facebook.drawee.a.a.a_2;

import android.net.Uri;

/**
 * Stand-in for the image library's controller builder; c() gives the controller, here the builder
 * itself, which holds the image request (a Uri) that a SimpleDraweeView shows.
 */
public final class a {
	public Uri request;

	public static a b() {
		return new a();
	}

	public final a a(Uri request) {
		this.request = request;
		return this;
	}

	/** An option of the image pipeline, which this stand-in does not have. */
	public final a a(boolean option) {
		return this;
	}

	/** The view's old controller, which nothing here reuses. */
	public final a a(a oldController) {
		return this;
	}

	public final a c() {
		return this;
	}
}
