/*
 * Stand-in for the EaseMob SDK's EMContactManager: contact requests kept in memory in this
 * process, by the user they are sent to.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static EMContactManager instance;

	/** to user -> (from user -> reason) */
	private final LinkedHashSet<String> blacklist = new LinkedHashSet<String>();
	private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public synchronized void addContact(String toUser, String reason) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		if (toUser == null || toUser.length() == 0 || toUser.equals(user)) {
			throw new EaseMobException("invalid contact: " + toUser);
		}
		Map<String, String> to = requests.get(toUser);
		if (to == null) {
			to = new LinkedHashMap<String, String>();
			requests.put(toUser, to);
		}
		to.put(user, reason);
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
