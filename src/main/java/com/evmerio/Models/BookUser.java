/*
 * Contact-list entry for another user: target id, nickname, remark name, avatar and an initials
 * string beside each name. Each setter stores its argument as is and each getter returns it. Every
 * field starts null, and nothing checks that an initials string matches its name.
 */
package com.evmerio.Models;

public class BookUser {
	private String to_uid;
	private String to_user_name;  //用户昵称
	private String to_user_name_initials; //昵称首字母
	private String remark_name; //备注名
	private String remark_name_initials;
	private String icon;//头像
	
	public String getTo_uid() {
		return to_uid;
	}
	public String getTo_user_name() {
		return to_user_name;
	}
	public String getTo_user_name_initials() {
		return to_user_name_initials;
	}
	public String getRemark_name() {
		return remark_name;
	}
	public String getRemark_name_initials() {
		return remark_name_initials;
	}
	public String getIcon() {
		return icon;
	}
	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}
	public void setTo_user_name_initials(String to_user_name_initials) {
		this.to_user_name_initials = to_user_name_initials;
	}
	public void setRemark_name(String remark_name) {
		this.remark_name = remark_name;
	}
	public void setRemark_name_initials(String remark_name_initials) {
		this.remark_name_initials = remark_name_initials;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
}
