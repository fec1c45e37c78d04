/*
 * Plain holder for one chat contact, with a getter and setter for each stored value;
 * unreadMsgCount can be set but has no getter in this class.
 */
package com.evmerio.Models;

/**
 * A chat contact as UserDao keeps it in e_uers.
 */
public class EaseUser {
	private String uid;
	private String username;
	private String nick;
	private String photo;
	private String frist_letter;
	private int unreadMsgCount;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFrist_letter() {
		return frist_letter;
	}

	public void setFrist_letter(String frist_letter) {
		this.frist_letter = frist_letter;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
