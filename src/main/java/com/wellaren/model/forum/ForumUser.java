/*
 * One signed-in forum user, filled by AccountStore.loadUser from the forum's answer.
 */
package com.wellaren.model.forum;

public final class ForumUser {
	public String userName;
	public String userId;
	public String avatarUrl;
}
