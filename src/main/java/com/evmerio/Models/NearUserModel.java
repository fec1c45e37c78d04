package com.evmerio.Models;

/**
 * A row of mapi-userlocation (Gson). square is the distance text.
 */
public class NearUserModel {
	private String uid;
	private String icon;
	private String user_name;
	private String square;
	private String my_intro;

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getSquare() {
		return square;
	}

	public String getMy_intro() {
		return my_intro;
	}
}
