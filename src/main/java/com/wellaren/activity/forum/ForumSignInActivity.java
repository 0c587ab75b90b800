/*
 * A click starts a SubmitTask. Its background step calls submit, which the sign-up form overrides
 * to create the account first. Its main-thread step either shows the returned message or stores
 * both fields under this module and finishes. The ForumState is resolved once, in onCreate.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.role.playing.games.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumState;
import com.wellaren.task.BackgroundTask;
import com.wellaren.utils.ErrorLogger;

/**
 * Signs in to the forum module in ARG_MODULE_ID with a user name and password; on success stores them
 * and finishes with RESULT_OK, else says why and stays.
 */
public class ForumSignInActivity extends Activity {
	protected ApplicationContext appContext;
	private ForumState forum;
	private EditText userName;
	private EditText password;
	private TextView message;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// A missing extra gives module 0, which getForum creates on demand instead of failing.
		forum = appContext.accountStore.getForum(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		userName = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		message = (TextView) findViewById(R.id.message);
		Button submit = (Button) findViewById(R.id.submit);
		submit.setText(getTitle());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new SubmitTask(userName.getText().toString(), password.getText().toString())
						.execute();
			}
		});
	}

	/** Returns 0 when signed in, else the id of the message that says why not. */
	protected int submit(String userName, String password) throws Exception {
		return appContext.accountStore.signIn(userName, password) ? 0 : R.string.sign_in_failed;
	}

	private final class SubmitTask extends BackgroundTask {
		private final String userName;
		private final String password;

		SubmitTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected final Object doInBackground() {
			try {
				// This runs on BackgroundTask's one shared thread, so it waits behind any task
				// started earlier.
				return submit(userName, password);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any failure, network or JSON, is reported as the forum being unreachable, not as
				// a refused sign-in.
				return R.string.forum_unreachable;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// 0 means success; any other value is a string resource id, from submit or from the
			// catch above.
			if ((Integer) result != 0) {
				message.setText((Integer) result);
				return;
			}
			// Credentials are written only here, after the forum accepted them, so a refused
			// attempt leaves the stored ones as they were.
			appContext.credentialStore.setUserName(forum, userName);
			appContext.credentialStore.setPassword(forum, password);
			setResult(RESULT_OK);
			finish();
		}
	}
}
