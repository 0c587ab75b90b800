package com.wellaren.model.forum;

/** The forum's settings as it sends them; each flag is "1" when on. */
public final class ForumConfig {
	public String signUpEnabled;
	public String guestPeopleAccess;
	public String guestSearchAllowed;
	public String peopleHidden;
	public String messagesEnabled;
	public String conversationsEnabled;
}
