/*
 * Stand-in for the EaseMob SDK's EMGroupManager: chat groups kept in memory in this process. The
 * "server" side is each user's groups (no chat server can be reached, so none are made here);
 * getGroupsFromServer copies the logged-in user's into the local store, loadAllGroups loads the
 * local store for getAllGroups.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static EMGroupManager instance;

	private final Map<String, Map<String, EMGroup>> serverGroups = new HashMap<String, Map<String, EMGroup>>();
	private final List<EMGroup> stored = new ArrayList<EMGroup>();
	private final List<EMGroup> loaded = new ArrayList<EMGroup>();

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public synchronized void getGroupsFromServer() throws EaseMobException {
		Map<String, EMGroup> groups = groupsOf(loggedInUser());
		stored.clear();
		stored.addAll(groups.values());
	}

	public synchronized void loadAllGroups() {
		loaded.clear();
		loaded.addAll(stored);
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(loaded);
	}

	/** On logout: the local store belongs to the user who left. */
	synchronized void clearLocal() {
		stored.clear();
		loaded.clear();
	}

	private String loggedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}

	private Map<String, EMGroup> groupsOf(String user) {
		Map<String, EMGroup> groups = serverGroups.get(user);
		if (groups == null) {
			groups = new LinkedHashMap<String, EMGroup>();
			serverGroups.put(user, groups);
		}
		return groups;
	}
}
