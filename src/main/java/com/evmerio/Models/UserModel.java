package com.evmerio.Models;

/**
 * A user: the t_user row, the mapi-register result and the mapi-finduser rows (Gson; field names are the JSON keys).
 */
public class UserModel {
	private int uid;
	private String username;
	private String email;
	private String groupid;
	private String groupname;
	private String icon;
	private String nikename;
	private String pwd;
	private String huanxin;
	private String code;

	/** The signed-in user of this process; never null (an empty model when nobody is signed in). */
	private static UserModel model;

	public static UserModel getUserModel() {
		if (model == null) {
			model = new UserModel();
		}
		return model;
	}

	public static void setModel(UserModel usermodel) {
		model = usermodel;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setHuanxin(String huanxin) {
		this.huanxin = huanxin;
	}

	public String getCode() {
		return code;
	}
}
