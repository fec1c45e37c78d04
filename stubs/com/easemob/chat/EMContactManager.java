/*
 * Stand-in for the EaseMob SDK's EMContactManager: addContact sends a contact request through the
 * chat server (played by the backend stand-in), which keeps it for the user it is sent to; while
 * that user is logged in, the connection's turns hand the requests kept for them to the contact
 * listener (those sent while they were offline at the first turn after login). The blacklist is
 * kept in memory in this process.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class EMContactManager {
	private static EMContactManager instance;

	private final LinkedHashSet<String> blacklist = new LinkedHashSet<String>();
	private EMContactListener listener;

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public synchronized void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	public void addContact(String toUser, String reason) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		if (toUser == null || toUser.length() == 0 || toUser.equals(user)) {
			throw new EaseMobException("invalid contact: " + toUser);
		}
		ChatServer.call("/easemob/contacts/invite", "from", user, "to", toUser, "reason", reason);
	}

	/** A turn of the user's connection: the requests the server keeps for them go to the listener, when one is set. */
	void invitations(String user) throws EaseMobException {
		EMContactListener to;
		synchronized (this) {
			to = listener;
		}
		if (to == null || !user.equals(EMChatManager.getInstance().getCurrentUser())) {
			return;
		}
		try {
			JSONArray data = ChatServer.call("/easemob/contacts/invitations", "username", user).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				to.onContactInvited(data.getJSONObject(i).getString("from"), data.getJSONObject(i).getString("reason"));
			}
		} catch (JSONException e) {
			throw new EaseMobException("bad answer from the chat server: " + e.getMessage());
		}
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (username == null || username.length() == 0) {
			throw new EaseMobException("invalid user: " + username);
		}
		blacklist.add(username);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		if (!blacklist.remove(username)) {
			throw new EaseMobException("not in the blacklist: " + username);
		}
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blacklist);
	}
}
