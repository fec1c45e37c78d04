/*
 * Stand-in for the EaseMob SDK's EMChatOptions: how new messages are announced (notification,
 * sound, vibration; all on at first). The setter names differ from the getters' as callers use
 * them.
 */
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;
	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean enable) {
		noticedBySound = enable;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean enable) {
		noticedByVibrate = enable;
	}
}
