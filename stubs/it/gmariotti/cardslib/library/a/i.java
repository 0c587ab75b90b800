package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** Stand-in for the card library's card header: its layout, title A, and a(View) that fills the layout. */
public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(View view) {
	}
}
