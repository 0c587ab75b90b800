package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list: a subclass gives the header (a()), its setup
 * (b()), the rows (c()), the row layout (d()) and binds a row into a view of that layout; w() builds it.
 */
public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View convertView);

	/** A setup option of the card, which this stand-in has no use for. */
	public final void a(boolean option) {
	}

	public final void w() {
		header = a();
		b();
		rows = c();
	}

	/** A row of the list. */
	public interface c_2 {
	}

	/** Told when a row is clicked. */
	public interface d_2 {
		void a(c_2 row);
	}

	/** A row made with its card, which a(d_2) gives a click listener. */
	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(b_2 parent) {
		}

		public final void a(d_2 listener) {
			this.listener = listener;
		}
	}
}
