/*
 * Helpers shared by the tests. They start a ForumServer on the port of the app's forum_base_url,
 * launch MainActivity, and wait for BackgroundTasks. Each helper that can start a task settles
 * before it returns.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.role.playing.games.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.wellaren.task.BackgroundTask;

import forum.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** For the tests and the start: the forum stand-in on the app's port, MainActivity, and its cards. */
public final class ForumScreen {
	private ForumScreen() {
	}

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	public static ForumServer startForum(String... configFlags) throws IOException {
		// Uses the port of forum_base_url, the same URL AccountStore is built with.
		return new ForumServer(Uri.parse(app().getString(R.string.forum_base_url)).getPort(), configFlags);
	}

	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the main thread's work until every BackgroundTask started so far has finished. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		BackgroundTask last = new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return null;
			}
		};
		// BackgroundTask runs every task on one single-thread executor in start order. Once this
		// empty task finishes, every task started before it has finished its background step.
		last.execute();
		while (last.status != BackgroundTask.Status.FINISHED) {
			// Idling runs the onPostExecute calls posted to the main looper, including this
			// task's. Without it, status never reaches FINISHED.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// A last idle runs whatever those onPostExecute calls posted in turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ForumAccountFragment fragment(Activity activity) {
		// MainActivity.reload puts the fragment in android.R.id.content.
		return (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The card's header title, then each row's label. */
	public static List<String> card(Activity activity, int cardId) {
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		List<String> texts = new ArrayList<String>();
		for (int index = 0; index < card.getChildCount(); index++) {
			TextView text = (TextView) card.getChildAt(index).findViewById(index == 0 ? R.id.card_header_title : R.id.row_label);
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
