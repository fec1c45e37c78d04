/*
 * Stand-in for the EaseMob SDK's EMChatManager: the chat account and its conversations, kept in
 * memory in this process. login asks the chat server (played by the backend stand-in) on a thread
 * of its own and answers through the callback there, as the SDK does: it fails on an empty name
 * or password, or when the server refuses them.
 */
package com.easemob.chat;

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

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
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
				}
				EMGroupManager.getInstance().connected(user);
				callback.onSuccess();
			}
		}).start();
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
