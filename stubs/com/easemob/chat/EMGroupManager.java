/*
 * Stand-in for the EaseMob SDK's EMGroupManager: the chat groups of the logged-in user, as the
 * chat server (played by the backend stand-in) holds them. getGroupsFromServer copies them into
 * the local store, loadAllGroups loads the local store for getAllGroups. While a user is logged
 * in, a thread stands for the SDK's connection: it asks the server every second and, as the
 * server's group events would, adds the groups joined meanwhile and drops the ones left; it also
 * hands the contact requests kept for the user to EMContactManager's listener.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static EMGroupManager instance;

	private final List<EMGroup> stored = new ArrayList<EMGroup>();
	private final List<EMGroup> loaded = new ArrayList<EMGroup>();
	private Thread connection;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public void getGroupsFromServer() throws EaseMobException {
		List<EMGroup> groups = joined(loggedInUser());
		synchronized (this) {
			stored.clear();
			stored.addAll(groups);
		}
	}

	public synchronized void loadAllGroups() {
		loaded.clear();
		loaded.addAll(stored);
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(loaded);
	}

	/** The group of the local store under that id, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		for (EMGroup group : stored) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	/** The group under that id with its owner and members, from the server. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		try {
			JSONObject g = ChatServer.call("/easemob/chatgroups", "group_id", groupId).getJSONArray("data").getJSONObject(0);
			List<String> members = new ArrayList<String>();
			String owner = null;
			JSONArray affiliations = g.getJSONArray("affiliations");
			for (int i = 0; i < affiliations.length(); i++) {
				JSONObject a = affiliations.getJSONObject(i);
				if (a.has("owner")) {
					owner = a.getString("owner");
				}
				members.add(a.has("owner") ? a.getString("owner") : a.getString("member"));
			}
			return new EMGroup(g.getString("id"), g.getString("name"), g.optString("description"), owner, members);
		} catch (org.json.JSONException e) {
			throw new EaseMobException("no such group: " + groupId);
		}
	}

	/** On logout: the local store belongs to the user who left. */
	synchronized void clearLocal() {
		stored.clear();
		loaded.clear();
		connection = null;
	}

	/** A user logged in: the connection's thread starts. */
	synchronized void connected(final String user) {
		connection = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isConnection(Thread.currentThread())) {
					try {
						Thread.sleep(1000);
						event(user, joined(user));
						EMContactManager.getInstance().invitations(user);
					} catch (EaseMobException e) {
						// the server did not answer this time; the next turn asks again
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		connection.setDaemon(true);
		connection.start();
	}

	private synchronized boolean isConnection(Thread thread) {
		return connection == thread;
	}

	/** The server's group events since the last turn: joined groups added, left ones dropped. */
	private void event(String user, List<EMGroup> now) {
		if (!user.equals(EMChatManager.getInstance().getCurrentUser())) {
			return;
		}
		synchronized (this) {
			for (List<EMGroup> local : new List[] {stored, loaded}) {
				List<EMGroup> kept = new ArrayList<EMGroup>();
				for (EMGroup group : now) {
					EMGroup old = null;
					for (EMGroup g : local) {
						if (g.getGroupId().equals(group.getGroupId())) {
							old = g;
						}
					}
					kept.add(old != null ? old : group);
				}
				local.clear();
				local.addAll(kept);
			}
		}
	}

	private List<EMGroup> joined(String user) throws EaseMobException {
		try {
			JSONArray data = ChatServer.call("/easemob/joined_chatgroups", "username", user).getJSONArray("data");
			List<EMGroup> groups = new ArrayList<EMGroup>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject g = data.getJSONObject(i);
				groups.add(new EMGroup(g.getString("groupid"), g.getString("groupname")));
			}
			return groups;
		} catch (org.json.JSONException e) {
			throw new EaseMobException("bad answer from the chat server: " + e.getMessage());
		}
	}

	private String loggedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}
}
