/*
 * Mutable holder for one invitation notice. InviteMessgeDao fills it column by column, and
 * NewFriendsMsgAdapter reads it to choose the row's name and buttons.
 */
package com.evmerio.Models;

/**
 * A friend/group invitation notice (row of new_friends_msgs).
 */
public class InviteMessage {
	/**
	 * Row key used by NewFriendsMsgAdapter.deal in its "id=?" update.
	 */
	private int id;
	/**
	 * The sender's user id as text; deal parses it with Integer.parseInt and skips the server call
	 * when parsing fails.
	 */
	private String fromuid;
	private String uid;
	private String username;
	private String icon;
	/**
	 * A non-null value marks a group invite: the row shows groupname and no answer buttons.
	 */
	private String groupid;
	private String groupname;
	private String reason;
	private int status;
	/**
	 * 1 when the user sent the invitation, which hides the answer buttons for a pending row.
	 */
	private int isInviteFromMe;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFromuid() {
		return fromuid;
	}

	public void setFromuid(String fromuid) {
		this.fromuid = fromuid;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsInviteFromMe() {
		return isInviteFromMe;
	}

	public void setIsInviteFromMe(int isInviteFromMe) {
		this.isInviteFromMe = isInviteFromMe;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
