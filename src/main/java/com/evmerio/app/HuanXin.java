package com.evmerio.app;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.DBHelper.InviteMessgeDao;
import com.evmerio.DBHelper.UserDao;

/**
 * Logs into the EaseMob chat service, using the numeric user id as the account name. The outcome
 * is recorded in the local database.
 */
public class HuanXin{
	public static void logoHuanXin(final Context context, final int uid,String pwd, final String nickname) {
		EMChatManager.getInstance().login(uid + "", pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Stores "2" on success and "1" on error.
				ExecSql.getExecSql(context).upHuanXin(uid, "2");
				EMChatManager.getInstance().updateCurrentUserNick(nickname);
				try {
					// A failed group sync is only logged, and the login still counts as
					// successful.
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Local contacts and invite messages are wiped on every successful login.
				UserDao.getUserDao(context).delContactAll();
				InviteMessgeDao.getInviteMessgeDao(context).delContactAll();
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
}
