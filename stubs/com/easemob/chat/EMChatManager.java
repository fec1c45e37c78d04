/*
 * Stand-in for the EaseMob SDK's EMChatManager: the chat account and its conversations, kept in
 * memory in this process. login asks the chat server (played by the backend stand-in) on a thread
 * of its own and answers through the callback there, as the SDK does: it fails on an empty name
 * or password, or when the server refuses them. Once the app has called EMChat.init, the session
 * is kept in the app's SharedPreferences until logout and resumes there at the next init.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	public static final int ERROR_INVALID_ACCOUNT = 1;
	public static final int ERROR_WRONG_PASSWORD = 2;

	private static EMChatManager instance;

	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();
	private SharedPreferences session;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** The app's storage (EMChat.init, once): a session begun before is kept there, else a stored one resumes. */
	void init(Context context) {
		String resumed;
		synchronized (this) {
			if (session != null) {
				return;
			}
			session = context.getSharedPreferences("easemob_session", Context.MODE_PRIVATE);
			if (currentUser != null) {
				keep(currentUser);
				return;
			}
			resumed = currentUser = session.getString("user", null);
		}
		if (resumed != null) {
			EMGroupManager.getInstance().connected(resumed);
		}
	}

	/** The session's user in the app's storage (null: none). */
	private synchronized void keep(String user) {
		if (session != null) {
			session.edit().putString("user", user).apply();
		}
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			callback.onError(ERROR_INVALID_ACCOUNT, "user name and password are required");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ChatServer.call("/easemob/token", "grant_type", "password", "username", user, "password", password);
				} catch (EaseMobException e) {
					callback.onError(ERROR_WRONG_PASSWORD, e.getMessage());
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = user;
					keep(user);
				}
				EMGroupManager.getInstance().connected(user);
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout() {
		currentUser = null;
		keep(null);
		EMGroupManager.getInstance().clearLocal();
	}

	/** The logged-in user, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void updateCurrentUserNick(String nick) {
		if (currentUser != null) {
			nicks.put(currentUser, nick);
		}
	}

	public synchronized EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public synchronized void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	/**
	 * The logged-in user's conversation with a user, or a group's conversation (shared by its
	 * members), by the other's id; an empty one at first.
	 */
	public EMConversation getConversation(String id) {
		boolean group = EMGroupManager.getInstance().getGroup(id) != null;
		synchronized (this) {
			return conversation(group ? id : currentUser + "|" + id);
		}
	}

	private synchronized EMConversation conversation(String key) {
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(key, conversation);
		}
		return conversation;
	}

	/**
	 * Sends as the logged-in user: a group message is kept in the group's conversation, one to a
	 * user in the conversations of both.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(ERROR_INVALID_ACCOUNT, "not logged in");
				return;
			}
			message.setFrom(currentUser);
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				conversation(message.getTo()).addMessage(message);
			} else {
				conversation(currentUser + "|" + message.getTo()).addMessage(message);
				conversation(message.getTo() + "|" + currentUser).addMessage(message);
			}
		}
		callback.onSuccess();
	}

	/**
	 * An app screen came to the front. The SDK clears its new-message notifications then; this
	 * stand-in posts none, so there is nothing to clear.
	 */
	public void activityResumed() {
	}
}
