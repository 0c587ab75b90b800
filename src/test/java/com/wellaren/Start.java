package com.wellaren;

import com.role.playing.games.R;
import com.wellaren.activity.MainActivity;

import forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): MainActivity under Robolectric against the forum stand-in, with sign-up
 * and guest access to people on, printing what the screen shows once the cards are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
	@Test
	public final void start() throws Exception {
		ForumServer server = ForumScreen.startForum("signUpEnabled", "guestPeopleAccess", "guestSearchAllowed");
		try {
			MainActivity activity = ForumScreen.start();
			System.out.println("Account card: " + ForumScreen.card(activity, R.id.card_account));
			System.out.println("Forum card: " + ForumScreen.card(activity, R.id.card_forum));
		} finally {
			server.stop();
		}
	}
}
