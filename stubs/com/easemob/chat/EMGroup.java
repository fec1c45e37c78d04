/*
 * Stand-in for the EaseMob SDK's EMGroup: a chat group's id and name; from the server also its
 * description, owner and members (their chat user names, the owner first).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	private final List<String> members;

	public EMGroup(String groupId, String groupName) {
		this(groupId, groupName, "", null, new ArrayList<String>());
	}

	public EMGroup(String groupId, String groupName, String description, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
