package com.wellaren.activity.forum;

import com.role.playing.games.R;

/** The sign-in form, which first creates the account on the forum. */
public final class ForumSignUpActivity extends ForumSignInActivity {

	@Override
	protected final int submit(String userName, String password) throws Exception {
		return appContext.accountStore.signUp(userName, password) ? super.submit(userName, password)
				: R.string.sign_up_failed;
	}
}
