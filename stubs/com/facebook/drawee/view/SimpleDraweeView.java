package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

/** Stand-in for the image library's image view: shows its controller's image at once. */
public final class SimpleDraweeView extends ImageView {
	private a controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final a getController() {
		return controller;
	}

	/**
	 * This stub sets the image at once, whereas Fresco loads it asynchronously.
	 */
	public final void setController(a controller) {
		this.controller = controller;
		Uri uri = controller.request;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else {
			setImageURI(uri);
		}
	}
}
