/*
 * Stand-in for the EaseMob SDK's EMContactListener: a contact request sent to the logged-in user.
 */
package com.easemob.chat;

public interface EMContactListener {
	void onContactInvited(String username, String reason);
}
