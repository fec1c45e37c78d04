/*
 * Logs the current user into the chat service and records the outcome locally. On success it
 * clears the local contact and invite tables, pulls the groups and installs a listener that stores
 * incoming contact requests.
 */
package com.evmerio.app;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.DBHelper.InviteMessgeDao;
import com.evmerio.DBHelper.UserDao;
import com.evmerio.Models.InviteMessage;
import com.evmerio.Models.LiudaUserInfo;

public class HuanXin{
	public static void loginHuanXin(final Context context, final int uid,String pwd, final String nickname) {
		// The chat login name is the numeric uid as text, which listenForRequests parses back with
		// Integer.parseInt.
		EMChatManager.getInstance().login(uid + "", pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Status "2" is stored for this uid on success and "1" on error.
				ExecSql.getExecSql(context).upHuanXin(uid, "2");
				EMChatManager.getInstance().updateCurrentUserNick(nickname);
				// A failed group fetch is only printed, and the rest of the login setup still
				// runs.
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Both local tables are emptied before the listener is set, so the stored requests
				// afterwards are the ones that arrive after this login.
				UserDao.getUserDao(context).delContactAll();
				InviteMessgeDao.getInviteMessgeDao(context).delContactAll();
				listenForRequests(context);
				EMGroupManager.getInstance().loadAllGroups();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				ExecSql.getExecSql(context).upHuanXin(uid, "1");
			}
		});
	}

	/**
	 * Each contact request to the chat user, with the sender's name and icon, is kept as a new
	 * notice. Set at login and when a stored session resumes at the start.
	 */
	public static void listenForRequests(final Context context) {
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFromuid(username);
				msg.setReason(reason);
				// The sender's name and icon come from a user lookup; if that fails, the request
				// is still saved without them.
				BaseAPI<LiudaUserInfo> from = new UserInfo().getUserInfo(Integer.parseInt(username));
				if (from.ResultOK()) {
					msg.setUsername(from.getResultData().getUsername());
					msg.setIcon(from.getResultData().getIcon());
				}
				InviteMessgeDao.getInviteMessgeDao(context).saveMessage(msg);
			}
		});
	}
}
