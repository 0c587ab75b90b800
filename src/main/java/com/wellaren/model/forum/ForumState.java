package com.wellaren.model.forum;

/** What the app knows of one forum module: its config and the signed-in user, each null until loaded. */
public final class ForumState {
	public final long moduleId;
	public ForumConfig config;
	public ForumUser user;

	public ForumState(long moduleId) {
		this.moduleId = moduleId;
	}

	public final boolean isSignedIn() {
		return user != null;
	}

	public final boolean isGuestSearchAllowed() {
		return config != null && "1".equals(config.guestSearchAllowed);
	}

	public final boolean isPeopleHidden() {
		return config != null && "1".equals(config.peopleHidden);
	}

	public final boolean hasMessages() {
		return config != null && "1".equals(config.messagesEnabled);
	}

	public final boolean hasConversations() {
		return config != null && "1".equals(config.conversationsEnabled);
	}
}
