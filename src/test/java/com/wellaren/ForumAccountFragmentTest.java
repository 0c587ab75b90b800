/*
 * Drives MainActivity and its fragment under Robolectric against a ForumServer on the app's forum
 * port, and checks each card's header and row labels through ForumScreen.card. Tests seed module
 * 1's credentials in CredentialStore before starting to reach the signed-in path. Module 1 is the
 * id these tests expect MainActivity to pass. Every click or result is followed by settle, so
 * background loads and their main-thread results have run before the asserts.
 */
package com.wellaren;

import static com.wellaren.ForumScreen.app;
import static com.wellaren.ForumScreen.card;
import static com.wellaren.ForumScreen.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.role.playing.games.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.wellaren.model.forum.ForumState;

import forum.ForumServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screen's jobs, through MainActivity and the fragment, against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public final class ForumAccountFragmentTest {
	/**
	 * Kept in a field so that stopForum stops the server even when an assertion fails mid-test.
	 * Tests that start none leave it null.
	 */
	private ForumServer server;

	@After
	public final void stopForum() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Starts a server with the given flags and one user, and saves that user's credentials for
	 * module 1 before the activity starts. The first load is then expected to sign in with them.
	 */
	private MainActivity signedIn(String avatarUrl, String... flags) throws Exception {
		server = ForumScreen.startForum(flags);
		server.addUser("alice", "secret", avatarUrl);
		ForumState forum = app().accountStore.getForum(1);
		app().credentialStore.setUserName(forum, "alice");
		app().credentialStore.setPassword(forum, "secret");
		return ForumScreen.start();
	}

	/**
	 * Child 0 of a card is its header, so row 1 is the first row under it.
	 */
	private static void click(Activity activity, int cardId, int row) {
		((ViewGroup) activity.findViewById(cardId)).getChildAt(row).performClick();
		settle();
	}

	/**
	 * Fills and submits the form, then settles so that the SubmitTask's result has been applied
	 * before the caller checks it.
	 */
	private static void submit(Activity form, String userName, String password) {
		((TextView) form.findViewById(R.id.user_name)).setText(userName);
		((TextView) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.submit).performClick();
		settle();
	}

	@Test
	public final void startShowsTheSignedOutCards() throws Exception {
		server = ForumScreen.startForum("signUpEnabled", "guestPeopleAccess");
		MainActivity main = ForumScreen.start();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(main, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(main, R.id.card_forum));
		assertEquals(R.drawable.default_avatar_dark, shadowOf(((ImageView) main.findViewById(R.id.card_header_ico))
				.getDrawable()).getCreatedFromResId());
		// guestSearchAllowed is off here, so the search item is expected to stay hidden for a
		// guest.
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public final void configFlagsOffHideSignUpAndPeople() throws Exception {
		server = ForumScreen.startForum();
		MainActivity main = ForumScreen.start();
		assertEquals(asList("Account", "Sign in"), card(main, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(main, R.id.card_forum));
		// The first server is stopped because the second binds the same port. Clearing the config
		// kept in the app-wide AccountStore lets the new flags be loaded.
		stopForum();
		app().accountStore.getForum(1).config = null;
		// Signed in, with peopleHidden on, People is expected to stay off the forum card.
		assertEquals(asList("Forum", "Statistics"), card(signedIn(null, "peopleHidden"), R.id.card_forum));
	}

	@Test
	public final void unreachableForumStillBuildsTheCards() {
		// With no server, every request fails, yet the signed-out cards with all flags off are
		// still expected.
		MainActivity main = ForumScreen.start();
		assertEquals(asList("Account", "Sign in"), card(main, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(main, R.id.card_forum));
	}

	@Test
	public final void loadSignsInWithStoredCredentials() throws Exception {
		MainActivity main = signedIn(null, "messagesEnabled", "conversationsEnabled");
		// The header is the user name; the two flags each add their row, ahead of Profile and Sign
		// out.
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(main, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(main, R.id.card_forum));
	}

	/**
	 * Clicks an account row, checks the request code of the activity started for a result, then
	 * builds the form from that very intent so its ARG_MODULE_ID reaches the form.
	 */
	private Activity openForm(MainActivity main, int row, int requestCode, Class<? extends Activity> form) {
		click(main, R.id.card_account, row);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(form, started.intent).setup().get();
	}

	@Test
	public final void signInRowSignsInThroughTheForm() throws Exception {
		server = ForumScreen.startForum();
		server.addUser("alice", "secret", null);
		MainActivity main = ForumScreen.start();
		// Row 1 of the signed-out card is Sign in, with code 3, one of the two codes
		// MainActivity.onActivityResult reloads on.
		Activity form = openForm(main, 1, 3, ForumSignInActivity.class);
		submit(form, "alice", "wrong");
		assertEquals("Wrong user name or password", ((TextView) form.findViewById(R.id.message)).getText().toString());
		// A refused sign-in stores nothing, since only onPostExecute on success writes the
		// credentials.
		assertNull(app().credentialStore.getUserName(app().accountStore.getForum(1)));
		submit(form, "alice", "secret");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("secret", app().credentialStore.getPassword(app().accountStore.getForum(1)));
		// Robolectric does not pass a finished activity's result back, so it is delivered by hand.
		// receiveResult matches the form's intent to the code 3 it was started with.
		shadowOf(main).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		settle();
		// After the reload the stored credentials sign in. Messages and Conversations stay off
		// because those flags are off.
		assertEquals(asList("alice", "Profile", "Sign out"), card(main, R.id.card_account));
	}

	@Test
	public final void signUpCreatesTheAccountAndRefusesATakenName() throws Exception {
		server = ForumScreen.startForum("signUpEnabled");
		server.addUser("alice", "secret", null);
		// Row 2 is Sign up, present because signUpEnabled is on, and it is started with code 7.
		Activity form = openForm(ForumScreen.start(), 2, 7, ForumSignUpActivity.class);
		submit(form, "alice", "other");
		// The taken name is expected to be refused, so submit returns sign_up_failed and the form
		// stays open.
		assertFalse(form.isFinishing());
		submit(form, "bob", "pass");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("bob", app().credentialStore.getUserName(app().accountStore.getForum(1)));
		// isLoggedIn reads the session id that signIn stores, so this shows the sign-up form went
		// on to sign in.
		assertTrue(app().accountStore.isLoggedIn());
	}

	@Test
	public final void rowsOpenTheirActivities() throws Exception {
		MainActivity main = signedIn("http://localhost/alice.png", "messagesEnabled", "conversationsEnabled");
		// With an avatar URL the header is a SimpleDraweeView, and its controller holds that URL
		// as the request.
		assertEquals("http://localhost/alice.png",
				((SimpleDraweeView) main.findViewById(R.id.card_header_ico)).getController().request.toString());
		Class<?>[] opened = { ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class,
				ForumPeopleActivity.class, ForumStatisticsActivity.class };
		for (int index = 0; index < opened.length; index++) {
			// Indexes 0 to 2 map to account rows 1 to 3. Indexes 3 and 4 map to forum rows 1 and
			// 2, People and Statistics.
			click(main, index < 3 ? R.id.card_account : R.id.card_forum, index < 3 ? index + 1 : index - 2);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(opened[index].getName(), intent.getComponent().getClassName());
			assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
			// Only the profile row, index 2, is expected to carry the signed-in user's name and id
			// as well.
			if (index == 2) {
				assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
				assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
			}
		}
	}

	@Test
	public final void signOutAsksThenEndsTheSession() throws Exception {
		MainActivity main = signedIn(null);
		click(main, R.id.card_account, 2);
		// Row 2 is Sign out. The negative button must leave the session and the card as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(asList("alice", "Profile", "Sign out"), card(main, R.id.card_account));
		click(main, R.id.card_account, 2);
		// Confirming is expected to clear the stored password and end the server's session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(asList("Account", "Sign in"), card(main, R.id.card_account));
		assertNull(app().credentialStore.getPassword(app().accountStore.getForum(1)));
		assertEquals(0, server.sessionCount());
		// A fresh start stays signed out because nothing is stored any more.
		assertEquals(asList("Account", "Sign in"), card(ForumScreen.start(), R.id.card_account));
	}

	@Test
	public final void refreshLoadsWhatIsMissingOnce() throws Exception {
		// The first load fails because the server starts only afterwards, which leaves the config
		// missing for the refresh to fetch.
		MainActivity main = ForumScreen.start();
		server = ForumScreen.startForum("signUpEnabled");
		Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		// loadTask is private, so it is read by reflection. A second refresh with no settle in
		// between must keep the same task and not start another.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(ForumScreen.fragment(main));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask.get(ForumScreen.fragment(main)));
		settle();
		// Sign up appears only after the refresh, which shows that the missing config was loaded.
		assertEquals(asList("Account", "Sign in", "Sign up"), card(main, R.id.card_account));
	}

	@Test
	public final void onlyResult111Reloads() throws Exception {
		MainActivity main = ForumScreen.start();
		server = ForumScreen.startForum("signUpEnabled");
		// The fragment is called directly, so MainActivity's own reload for codes 3 and 7 plays no
		// part. Code 3 must change nothing here.
		ForumScreen.fragment(main).onActivityResult(3, Activity.RESULT_OK, null);
		settle();
		assertEquals(asList("Account", "Sign in"), card(main, R.id.card_account));
		// Only code 111 is expected to make the fragment reload, which picks up the new server's
		// signUpEnabled.
		ForumScreen.fragment(main).onActivityResult(111, Activity.RESULT_OK, null);
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(main, R.id.card_account));
	}

	@Test
	public final void searchOpensTheSearchWithTheQuery() throws Exception {
		server = ForumScreen.startForum("guestSearchAllowed");
		MainActivity main = ForumScreen.start();
		MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("dragons", true);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("dragons", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public final void themePicksLayoutsTitleColourAndIcons() throws Exception {
		server = ForumScreen.startForum("guestSearchAllowed");
		for (String theme : new String[] { "DARK", "LIGHT" }) {
			// The app-wide Theme is changed in place before each start. "DARK" picks the dark set,
			// and "LIGHT" stands for any other value.
			app().themeManager.theme.PrimaryBgColor = theme;
			app().themeManager.theme.ActionBarBgColor = theme.equals("DARK") ? "#212121" : "#FAFAFA";
			MainActivity main = ForumScreen.start();
			ViewGroup card = (ViewGroup) main.findViewById(R.id.card_forum);
			assertEquals(main.getColor(theme.equals("DARK") ? R.color.theme_dark_title : R.color.theme_light_title),
					((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
			// Child 1 of the card, its first row, is expected to take the action bar colour.
			assertEquals(Color.parseColor(theme.equals("DARK") ? "#212121" : "#FAFAFA"),
					((ColorDrawable) card.getChildAt(1).getBackground()).getColor());
			// This matches ColorUtils.getContrastColor. #212121 has a brightness of 33, under 128,
			// which gives white; #FAFAFA has 250, which gives black.
			assertEquals(theme.equals("DARK") ? R.drawable.ic_refresh_white_24dp : R.drawable.ic_refresh_black_24dp,
					shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		}
	}
}
