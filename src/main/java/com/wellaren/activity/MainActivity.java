package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.role.playing.games.R;
import com.wellaren.fragment.forum.ForumAccountFragment;

/** The launcher: shows the forum module's account and browse cards. */
public final class MainActivity extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			reload();
		}
	}

	/** Replaces the fragment with a new one, which loads the cards again. */
	public final void reload() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** A sign-in (request code 3) or sign-up (7) that went through reloads the cards. */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			reload();
		}
	}
}
