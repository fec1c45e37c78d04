/*
 * Stand-in for the EaseMob SDK's EMChatManager: the chat account, kept in memory in this process
 * (no chat server can be reached). login answers through the callback at once: it fails on an
 * empty name or password, or on a password other than the one the account first logged in with.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	public static final int ERROR_INVALID_ACCOUNT = 1;
	public static final int ERROR_WRONG_PASSWORD = 2;

	private static EMChatManager instance;

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		synchronized (this) {
			if (user == null || user.length() == 0 || password == null || password.length() == 0) {
				callback.onError(ERROR_INVALID_ACCOUNT, "user name and password are required");
				return;
			}
			String known = passwords.get(user);
			if (known != null && !known.equals(password)) {
				callback.onError(ERROR_WRONG_PASSWORD, "wrong password");
				return;
			}
			passwords.put(user, password);
			currentUser = user;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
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

	/** The conversation with a user or a group, by its id; an empty one at first. */
	public synchronized EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/** Sends as the logged-in user: the message is kept in its receiver's conversation. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(ERROR_INVALID_ACCOUNT, "not logged in");
				return;
			}
			message.setFrom(currentUser);
			getConversation(message.getTo()).addMessage(message);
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
