/*
 * Holds one comment as Gson fills it from matching JSON keys; it has only getters, so its values
 * come from parsing alone.
 */
package com.evmerio.Models;

/**
 * A comment row of mapi-comment/do-list (Gson).
 */
public class CommnetDiscoveryModel {
	private String avatar;
	private String username;
	private String grade;
	private String content;
	private String create_time;

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getGrade() {
		return grade;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
