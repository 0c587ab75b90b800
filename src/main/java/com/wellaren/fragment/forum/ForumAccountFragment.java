/*
 * Shows a forum module's account screen as two cards: one with sign-in and sign-up entries or,
 * when signed in, messages, conversations, profile and sign-out entries, and one with people and
 * statistics entries. onActivityCreated reads the module id, gets the ForumState from the account
 * store, hides both card views and starts LoadCardsTask. That task loads config and user in the
 * background and then, on the UI thread, rebuilds both cards from the forum state and invalidates
 * the options menu. Row clicks start activities carrying ARG_MODULE_ID, and the menu offers a
 * refresh and a search view whose submit opens the search activity.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumState;
import com.wellaren.task.BackgroundTask;
import com.wellaren.utils.ColorUtils;
import com.wellaren.utils.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.role.playing.games.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view's close and query-text listeners itself, so the search view wired up
 * in onCreateOptionsMenu calls back into this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate from the activity's application context; the cards, headers, tasks and click
     * handlers all read the theme and the stores through it, so onCreate must run before any of
     * them.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed under the same extra
     * name to every activity this screen opens.
     */
    protected long moduleId;

    /**
     * Null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, and that callback is
     * only registered after this field has been assigned.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    
    /**
     * Last LoadCardsTask started; the refresh menu item checks its status so that a tap during a
     * running load starts no second one.
     */
    private LoadCardsTask loadTask;

    /**
     * Forum state from the account store, looked up once per onActivityCreated; the background
     * load checks its config and user, and the card builders and click handlers read them on the
     * UI thread.
     */
    private ForumState forum;
    /**
     * Found in this fragment's view and hidden until a load finishes; each load builds new card
     * objects and installs them into this view.
     */
    private CardViewNative accountCard;
    private CardViewNative browseCard;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setHasOptionsMenu(true);

	// init
	appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Any PrimaryBgColor other than exactly "DARK" gets the light layout.
	View view = null;
	
	// forum
	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	    view = inflater.inflate(R.layout.forum_account_dark, null);
	} else {
	    view = inflater.inflate(R.layout.forum_account_light, null);
	}
	return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	// The fragment must be created with arguments; a missing ARG_MODULE_ID key makes getLong
	// return 0.
	moduleId = getArguments().getLong("ARG_MODULE_ID");
	forum = appContext.accountStore.getForum(moduleId);
	
	// card: looked up in this fragment's own view, as a replaced fragment's view may still be in
	// the activity
	    accountCard = (CardViewNative)getView().findViewById(R.id.card_account);
	    // Both cards stay hidden until LoadCardsTask's onPostExecute has built them, so no empty
	    // card shows while loading.
	    accountCard.setVisibility(View.GONE);
	    
	    browseCard = (CardViewNative)getView().findViewById(R.id.card_forum);
	    browseCard.setVisibility(View.GONE);
	    
		loadTask = new LoadCardsTask();
	    loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
	super.onCreateOptionsMenu(menu, menuInflater);
	menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

	// Any failure while building the menu is logged instead of thrown, which can leave the menu
	// only partly set up.
	try {
	    MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	    searchItem = menu.findItem(R.id.menu_search);
	    // Search is hidden when guests may not search and nobody is signed in, and also whenever
	    // the host activity is not MainActivity.
	    if ((!forum.isGuestSearchAllowed() && !forum.isSignedIn())
		    || !(getActivity() instanceof MainActivity)) {
		searchItem.setVisible(false);
	    } else {
		searchItem.setVisible(true);
		searchView = (SearchView) searchItem.getActionView();
		// A failure while wiring the search view is logged here, so the icon tinting below still
		// runs.
		try {
		    searchView.setIconifiedByDefault(true);
		    SearchManager searchManager = (SearchManager) appContext
			    .getSystemService(Context.SEARCH_SERVICE);
		    // Without a search service only the searchable configuration is skipped; the query and
		    // close listeners are still set.
		    if (null != searchManager) {
			SearchableInfo searchable = searchManager
				.getSearchableInfo(getActivity()
					.getComponentName());
			searchView.setSearchableInfo(searchable);
		    }
		    searchView.setOnQueryTextListener(this);
		    searchView.setOnCloseListener(this);
		} catch (Exception ex) {
		    ErrorLogger.log(ex);
		}

		// ActionBarBgColor must be a string Color.parseColor accepts; a bad value throws, is
		// caught by the outer handler, and the icon changes below are skipped.
		int color = Color.parseColor(appContext.themeManager.theme.ActionBarBgColor);
		// The action bar counts as dark when its contrast color is white; it then gets white
		// icons, otherwise black ones.
		boolean darkActionBar = (ColorUtils.getContrastColor(color) == Color.WHITE);

		if (darkActionBar) {
		    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
		    searchItem.setIcon(R.drawable.ic_search_white_24dp);
		} else {
		    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
		    searchItem.setIcon(R.drawable.ic_search_black_24dp);
		}
	    }
	} catch (Exception ex) {
	    ErrorLogger.log(ex);
	}
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.menu_refresh:
	    // A new load starts only if none has been created yet or the previous one reports
	    // FINISHED.
	    if (loadTask == null
		    || loadTask.status == BackgroundTask.Status.FINISHED) {
	    loadTask = new LoadCardsTask();
	    loadTask.execute();
	    }
	    break;
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * Header of the browse card: it hides its image when imageUrl is empty and puts field A into
     * the title view, colored by the theme.
     */
    public final class BrowseHeader extends i {
	public String imageUrl;

	public BrowseHeader(Context context) {
	    super(context, R.layout.forum_account_cardwithlist_header_main);
	}

	/**
	 * Each view lookup is null-checked, so a header layout lacking the icon or title view is
	 * tolerated.
	 */
	@Override
	public final void a(View view) {
	    if (view != null) {
		SimpleDraweeView imageView = (SimpleDraweeView) view
			.findViewById(R.id.card_header_ico);
		if (imageView != null) {
		    // BrowseCard.a() never sets imageUrl, so the header it builds hides its image.
		    if (TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(View.GONE);
		    } else {
			// An unparsable URL or a failure while building the controller is only logged.
			try {
			    imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
				    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
				    .a(false)
				    .a(imageView.getController()).c());
			} catch (Exception ex) {
			    ErrorLogger.log(ex);
			}
		    }
		}
		TextView textView = (TextView) view
			.findViewById(R.id.card_header_title);
		if (textView != null) {
		    textView.setText(A);
		    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		    } else {
			textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		    }
		}
	    }
	}
    }

    /**
     * One row of the browse card; its click handler compares action with equals, so action must be
     * set before the row is clicked, as every item built in BrowseCard.c() does.
     */
    public final class BrowseItem extends a_2.a_3 {
	public String label;
	public String value;
	public int iconResId;
	public String action;

	public BrowseItem(b_2 parent) {
	    super(parent);
	    // Only the STATISTICS and PEOPLE actions open an activity; any other action value does
	    // nothing on click.
	    a(new a_2.d_2() {
		@Override
		public final void a(a_2.c_2 card) {
		    BrowseItem browseItem = (BrowseItem) card;
		    if (browseItem.action.equals("STATISTICS")) {
			Intent intent = new Intent(appContext,
			ForumStatisticsActivity.class);
			intent.putExtra("ARG_MODULE_ID", moduleId);
			getActivity().startActivity(intent);
		    } else if (browseItem.action.equals("PEOPLE")) {
		    	Intent intent = new Intent(appContext,
		    			ForumPeopleActivity.class);
		    			intent.putExtra("ARG_MODULE_ID", moduleId);
		    			getActivity().startActivity(intent);
		    }
		}
	    });
	}
    }

    /**
     * Card of forum-wide entries; the field items is replaced with a new list every time c() runs.
     */
    public final class BrowseCard extends a_2 {
    	private List<a_2.c_2> items;
    	
	    public BrowseCard(Context context) {
	        super(context);
	    }
		
		
		@Override
		protected final i a() {
			// init header
		    BrowseHeader header = new BrowseHeader(v);
		    header.A = getString(R.string.forum);
		    return header;
		}

		@Override
		protected final void b() {
		    this.a(false);
		}

		@Override
		protected final List<a_2.c_2> c() {

			// Init the list of card
	        items = new ArrayList<a_2.c_2>();
	        
	        // people
	        boolean hasPeople = forum.config != null
					    && !forum.isPeopleHidden()
					    && ((forum.config.guestPeopleAccess != null && forum.config.guestPeopleAccess
						    .equals("1")) || forum.isSignedIn());
	        if (hasPeople) {
	        	BrowseItem people = new BrowseItem(this);
	 	        people.label = getString(R.string.people);
	 	        people.action = "PEOPLE";
	 	        people.iconResId = R.drawable.ic_group_grey600_48dp;
	 	        items.add(people);
	        }
	        
            // statistics
            BrowseItem statistics = new BrowseItem(this);
            statistics.label = getString(R.string.statistics);
            statistics.action = "STATISTICS";
            statistics.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);
	        
	        return items;
		}

		/**
		 * convertView must contain row_label, row_value and icon views, or the calls below throw;
		 * value is never assigned for these items, so the value text is set from null.
		 */
		@Override
		public final View a(a_2.c_2 card, View convertView) {
		    TextView label = (TextView) convertView
			    .findViewById(R.id.row_label);
		    TextView value = (TextView) convertView
			    .findViewById(R.id.row_value);
		    ImageView imageView = (ImageView) convertView
			    .findViewById(R.id.icon);

		    BrowseItem browseItem = (BrowseItem) card;
		    label.setText(browseItem.label);
		    value.setText(browseItem.value);
		    imageView.setImageResource(browseItem.iconResId);
		    // Every icon gets the same blue tint at alpha 200 of 255, in both themes.
		    imageView.setColorFilter(Color.argb(200, 60, 178, 239));

		    return convertView;
		}

		/**
		 * Uses the same "DARK" test as onCreateView, so the rows match the fragment's layout.
		 */
		@Override
		public final int d() {
		    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
		    } else {
			return R.layout.forum_account_cardwithlist_item_light;
		    }
		}
    }
    
    /**
     * Same as BrowseHeader, except that an empty imageUrl shows a default avatar drawable for the
     * dark or light theme instead of hiding the image.
     */
    public final class AccountHeader extends i {
	public String imageUrl;

	public AccountHeader(Context context) {
	    super(context, R.layout.forum_account_cardwithlist_header_main);
	}

	@Override
	public final void a(View view) {
	    if (view != null) {
		SimpleDraweeView imageView = (SimpleDraweeView) view
			.findViewById(R.id.card_header_ico);
		if (imageView != null) {
		    // TextUtils.isEmpty is true for both null and "", so a signed-in user whose avatarUrl
		    // is empty also gets the default avatar.
		    if (TextUtils.isEmpty(imageUrl)) {
			try {
			if (appContext.themeManager.theme.PrimaryBgColor
				        .equals("DARK")) {
				imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
				        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
					.a(false)
					.a(imageView.getController())
					.c());
				    } else {
				imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
				        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
					.a(false)
					.a(imageView.getController())
					.c());
			}
			} catch (Exception ex) {
			    ErrorLogger.log(ex);
			}
		    } else {
			try {
			    imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
				    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
				    .a(false)
				    .a(imageView.getController()).c());
			} catch (Exception ex) {
			    ErrorLogger.log(ex);
			}
		    }
		}
		TextView textView = (TextView) view
			.findViewById(R.id.card_header_title);
		if (textView != null) {
		    textView.setText(A);
		    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			            textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
				        } else {
				        	textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				        }
		}
	    }
	}
    }

    /**
     * Row of the account card; its click handler maps action to an activity or to the sign-out
     * dialog, and each activity started gets ARG_MODULE_ID.
     */
    public final class AccountItem extends a_2.a_3 {
	public String label;
	public String value;
	public int iconResId;
	public String action;

	public AccountItem(b_2 parent) {
	    super(parent);
	    a(new a_2.d_2() {
		@Override
		public final void a(a_2.c_2 card) {
		    AccountItem accountItem = (AccountItem) card;
		    if (accountItem.action.equals("MESSAGE")) {
			        	Intent intent = new Intent(appContext,
			        			ForumMessageActivity.class);
			        			intent.putExtra("ARG_MODULE_ID", moduleId);
			        			getActivity().startActivity(intent);
			        } else if (accountItem.action.equals("CONVERSATION")) {
				    	Intent intent = new Intent(appContext,
				    			ForumConversationActivity.class);
				    			intent.putExtra("ARG_MODULE_ID", moduleId);
				    			getActivity().startActivity(intent);
				        }else if (accountItem.action.equals("SETTINGS")) {
				        	Intent intent = new Intent(appContext,
				        			ForumSettingsActivity.class);
				        			intent.putExtra("ARG_MODULE_ID", moduleId);
				        			getActivity().startActivity(intent);
				        } else if (accountItem.action.equals("PEOPLE")) {
				        	Intent intent = new Intent(appContext,
				        			ForumPeopleActivity.class);
				        			intent.putExtra("ARG_MODULE_ID", moduleId);
				        			getActivity().startActivity(intent);
				        } else if (accountItem.action.equals("PROFILE")) {
				        	// Sign-in is checked again when clicked, because forum.user is read
				        	// here; otherwise the click does nothing.
				        	if (forum.isSignedIn()) {
				        			Intent intent = new Intent(appContext,
				        			ForumProfileActivity.class);
				        			intent.putExtra("ARG_MODULE_ID", moduleId);
				        			intent.putExtra("ARG_USER_NAME", forum.user.userName);
				        			intent.putExtra("ARG_USER_ID", forum.user.userId);
				        			getActivity().startActivity(intent);
				        	}
				        } else if (accountItem.action.equals("SIGNIN")) {
				        	Intent intent = new Intent(appContext,
				        			ForumSignInActivity.class);
				        			intent.putExtra("ARG_MODULE_ID", moduleId);
				        			// Sign-in and sign-up are started through the host activity,
				        			// so their results go to the activity's onActivityResult, with
				        			// request codes 3 and 7.
				        			getActivity().startActivityForResult(intent, 3);
				        } else if (accountItem.action.equals("SIGNUP")) {
				        	Intent intent = new Intent(appContext,
				        			ForumSignUpActivity.class);
				        			intent.putExtra("ARG_MODULE_ID", moduleId);
				        			getActivity().startActivityForResult(intent, 7);
				        } else if (accountItem.action.equals("SIGNOUT")) {
						    // Signing out needs the user to confirm; No only closes the dialog.
						    new AlertDialog.Builder(getActivity())
							    .setIcon(android.R.drawable.ic_dialog_alert)
							    .setMessage(
								    getString(R.string.sign_out_prompt))
							    .setPositiveButton(getString(R.string.yes),
								    new DialogInterface.OnClickListener() {

								        @Override
								        public void onClick(
									    DialogInterface dialog,
									    int which) {
									    // With forum.user null, a LoadCardsTask reading this
									    // ForumState takes its sign-in path; the stored user name
									    // and password are set to null alongside.
									    forum.user = null;
									    appContext.credentialStore.setUserName(forum, null);
									    appContext.credentialStore.setPassword(forum, null);
        
									    new SignOutTask().execute();
									    // Tasks share one background thread in order, so the
									    // reload's load runs after the server sign-out.
									    MainActivity main = (MainActivity) getActivity();
									    main.reload();
								}

							})
							.setNegativeButton(getString(R.string.no), null)
							.show();
				    }
		}
	    });
	}
    }
    
    /**
     * Card whose header and rows depend on the sign-in state; items is rebuilt from the current
     * forum state every time c() runs.
     */
    public final class AccountCard extends a_2 {
    	private List<a_2.c_2> items;
    	
	    public AccountCard(Context context) {
	        super(context);
	    }
		
		
		@Override
		protected final i a() {
			// init header
			AccountHeader header = new AccountHeader(v);
		    // The user's name and avatar are used only when signed in with a non-empty name;
		    // otherwise the header shows the generic account string and, as imageUrl stays unset,
		    // the default avatar.
		    if (forum.isSignedIn() && !TextUtils.isEmpty(forum.user.userName)) {
		    	header.A = forum.user.userName;
			    header.imageUrl = forum.user.avatarUrl;
		    } else {
		    	header.A = getString(R.string.account);
		    }
		    
		    
		    return header;
		}

		@Override
		protected final void b() {
		    this.a(false);
		}

		/**
		 * Rows are added in a fixed order. For example, a guest whose config has signUpEnabled "1"
		 * gets Sign in and Sign up, while a signed-in user with messages but no conversations gets
		 * Messages, Profile and Sign out.
		 */
		@Override
		protected final List<a_2.c_2> c() {

			// Init the list of card
	        items = new ArrayList<a_2.c_2>();
	        
	        // signin
	        if (!forum.isSignedIn()) {
		        AccountItem signin = new AccountItem(this);
		        signin.label = getString(R.string.sign_in);
		        signin.action = "SIGNIN";
		        signin.iconResId = R.drawable.ic_person_grey600_18dp;
		        items.add(signin);
	        }
	        
	        // signup
			    if (!forum.isSignedIn() && forum.config != null
					    && forum.config.signUpEnabled != null
					    && forum.config.signUpEnabled.equals("1")) {
		        // Sign-up needs a guest, a loaded config and signUpEnabled exactly "1"; a null
		        // config or a null flag hides it.
		        AccountItem signup = new AccountItem(this);
		        signup.label = getString(R.string.sign_up);
		        signup.action = "SIGNUP";
		        signup.iconResId = R.drawable.ic_person_grey600_18dp;
		        items.add(signup);
	        }

		    // Messages and conversations each need sign-in plus forum.hasMessages() or
		    // forum.hasConversations() being true.
		    if (forum.isSignedIn() && forum.hasMessages()) {
		        // message
		        AccountItem message = new AccountItem(this);
		        message.label = getString(R.string.messages);
		        message.action = "MESSAGE";
		        message.iconResId = R.drawable.ic_message_grey600_18dp;
		        items.add(message);
		    }

		    if (forum.isSignedIn() && forum.hasConversations()) {
		        // conversation
		        AccountItem conversation = new AccountItem(this);
		        conversation.label = getString(R.string.conversations);
		        conversation.action = "CONVERSATION";
		        conversation.iconResId = R.drawable.ic_message_grey600_18dp;
		        items.add(conversation);
		    }

		    if (forum.isSignedIn()) {
		        // profile
		        AccountItem profile = new AccountItem(this);
		        profile.label = getString(R.string.profile);
		        profile.action = "PROFILE";
		        profile.iconResId = R.drawable.ic_account_circle_grey600_48dp;
		        items.add(profile);
		    }

		    if (forum.isSignedIn()) {
		        // sign out
				AccountItem signout = new AccountItem(this);
		        signout.label = getString(R.string.sign_out);
		        signout.action = "SIGNOUT";
		        signout.iconResId = R.drawable.ic_person_grey600_18dp;
		        items.add(signout);
		    }
	        
	        return items;
		}

		/**
		 * Binds a row the same way as BrowseCard, with the same view-id requirements.
		 */
		@Override
		public final View a(a_2.c_2 card, View convertView) {
		    TextView label = (TextView) convertView
			    .findViewById(R.id.row_label);
		    TextView value = (TextView) convertView
			    .findViewById(R.id.row_value);
		    ImageView imageView = (ImageView) convertView
			    .findViewById(R.id.icon);

		    AccountItem accountItem = (AccountItem) card;
		    label.setText(accountItem.label);
		    value.setText(accountItem.value);
		    imageView.setImageResource(accountItem.iconResId);
		    imageView.setColorFilter(Color.argb(200, 60, 178, 239));

		    return convertView;
		}

		@Override
		public final int d() {
		    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
		    } else {
			return R.layout.forum_account_cardwithlist_item_light;
		    }
		}
    }

    /**
     * Loads config and user off the UI thread, then rebuilds both cards. onPostExecute does not
     * look at the Boolean from doInBackground, so the cards are rebuilt from the forum state
     * whether the load succeeded or not.
     */
    private final class LoadCardsTask extends BackgroundTask {
    	
    	@Override
	    protected final void onCancelled() {
	    }
    	/**
    	 * If the view is gone, getView() returns null and the resulting exception is logged.
    	 */
    	@Override
	    protected final void onPreExecute() {
		    // show progress
		    try {
				((ProgressBar) getView().findViewById(R.id.progress))
					.setVisibility(View.VISIBLE);
		    } catch (Exception ex) {
		    	ErrorLogger.log(ex);
		    }
	    }
    	
    	@Override
	    protected final void onPostExecute(Object result) {
    		// isAdded() stops the rebuild when the fragment has left its activity, where
    		// getActivity() would return null and getString() would throw.
    		if (isAdded()) {
    			AccountCard accountCard = new AccountCard(appContext);
    			accountCard.w();
    			// The first load installs the card with setCard; later loads pass the new card to
    			// a(...) on the view that already holds one.
    			if (ForumAccountFragment.this.accountCard.getCard() == null) {
					ForumAccountFragment.this.accountCard.setCard(accountCard);
				} else {
					ForumAccountFragment.this.accountCard.a(accountCard);
				}
    	    	ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

    			BrowseCard browseCard = new BrowseCard(appContext);
    			browseCard.w();
    			if (ForumAccountFragment.this.browseCard.getCard() == null) {
					ForumAccountFragment.this.browseCard.setCard(browseCard);
				} else {
					ForumAccountFragment.this.browseCard.a(browseCard);
				}
    	    	ForumAccountFragment.this.browseCard.setVisibility(View.VISIBLE);
    	    	// The menu's search item depends on the config and user just loaded.
    	    	getActivity().invalidateOptionsMenu();

    			    // hide progress
    			    try {
    				// The fade-out does not hide the bar itself; ProgressHideListener sets it to
    				// GONE once the animation ends.
    				if (getView() != null) {
    				    final ProgressBar progress = (ProgressBar) getView()
    					    .findViewById(R.id.progress);
    				    Animation anim = AnimationUtils.loadAnimation(
    					    getActivity(), R.anim.fade_out_fast);
    				    anim.setAnimationListener(new ProgressHideListener(
    					    progress));
    				    progress.startAnimation(anim);
    				}
    			    } catch (Exception ex) {
    				ErrorLogger.log(ex);
    			    }
    		}
	    }
    	
	    @Override
	    protected final Object doInBackground() {
	    	return loadAccount();
	    }

	    /**
	     * Config and user are loaded only when missing, so a refresh with both present calls none
	     * of the store's loaders. Auto sign-in runs only while the store reports no login. An
	     * exception in any step is logged and the result is false; true means every step that ran
	     * finished.
	     */
	    private Boolean loadAccount() {
			boolean success = false;

	    	try {
				if (forum.config == null) {
				    appContext.accountStore.loadConfig(moduleId);
				}

				if (forum.user == null) {
			        // Auto Sign In
				    if (!appContext.accountStore.isLoggedIn()) {
				        String username = appContext.credentialStore.getUserName(forum);
				        String password = appContext.credentialStore.getPassword(forum);
				        appContext.accountStore.signIn(username, password);
				    }

				    appContext.accountStore.loadUser(moduleId);
				}
				success = true;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			return success;
	    }
    }
    
    /**
     * Calls the store's signOut for the module, then clears the store's session id and cookies; if
     * signOut throws, those two clearing steps are not reached.
     */
    private final class SignOutTask extends BackgroundTask {
		private boolean loggedOut;

		@Override
	    protected final void onCancelled() {
	    }

		@Override
	    protected final void onPreExecute() {
	    }
    	
    	@Override
		protected final void onPostExecute(Object result) {
		    try {
		    	isAdded();
		    } catch (Exception ex) {
		    	ErrorLogger.log(ex);
		    }
		}

	    @Override
	    protected final Object doInBackground() {
			loggedOut = appContext.accountStore.signOut(moduleId);
			// clear account
		    appContext.accountStore.sessionId = null;
		    appContext.accountStore.cookies = null;
		    return null;
	    }
    }
    
    /**
     * Returning false leaves closing to the search view's default behavior.
     */
    @Override
    public final boolean onClose() {
	return false;
    }

    /**
     * Opens the search activity with the query and module id, then collapses the search item;
     * returning true marks the submit as handled here.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
	Intent intent = new Intent(appContext, ForumSearchActivity.class);
	intent.putExtra("ARG_MODULE_ID", moduleId);
	intent.putExtra("ARG_SEARCH_QUERY", query);
	getActivity().startActivity(intent);
	searchItem.collapseActionView();
	return true;
    }

    /**
     * Returning false leaves text changes to the search view's default handling.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
	return false;
    }

    /**
     * Reloads both cards for request code 111, whatever the result code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == 111) {
		loadTask = new LoadCardsTask();
	    loadTask.execute();
	}
    }

    /**
     * Sets the progress bar to GONE only after the fade-out ends, so the bar stays laid out while
     * it fades.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
    	private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
	    }

	    @Override
	    public final void onAnimationEnd(Animation animation) {
	    	progressBar.setVisibility(View.GONE);
	    }

	    @Override
	    public final void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public final void onAnimationStart(Animation animation) {
	    }
    }
}
