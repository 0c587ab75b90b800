package com.wellaren.activity.forum;

import android.app.Activity;

/** A plain screen of the forum module; the account screen starts it with ARG_MODULE_ID. */
public final class ForumSearchActivity extends Activity {
}
