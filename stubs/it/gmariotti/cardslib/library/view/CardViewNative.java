package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Stand-in for the card library's card view: shows a card's header, then a view a row. */
public final class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public final b_2 getCard() {
		return card;
	}

	public final void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		// A card that is not a list card leaves this stub's view empty, whereas the library's card
		// view also lays out a plain card's header and content.
		if (!(card instanceof a_2)) {
			return;
		}
		final a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(list.header.layoutId, this, false);
		list.header.a(headerView);
		addView(headerView);
		for (final a_2.c_2 row : list.rows) {
			View rowView = list.a(row, inflater.inflate(list.d(), this, false));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
						((a_2.a_3) row).listener.a(row);
					}
				}
			});
			addView(rowView);
		}
	}

	/** Replaces the shown card with a new one. */
	public final void a(b_2 card) {
		setCard(card);
	}
}
