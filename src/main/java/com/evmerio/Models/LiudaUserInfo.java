/*
 * Holds a user's profile as 25 String fields, each read and written through a getter and setter
 * that do no conversion or validation. Numbers, flags and dates all stay text, so callers must
 * parse them, and any field may be null until set. None of the fields is transient, so default
 * Java serialization writes every one, including idcard, mobile and email.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * 用户信息实体类
 * 
 * 
 */
public class LiudaUserInfo implements Serializable {
	/**
	 * An explicit serialVersionUID of 1 keeps serialized copies readable after fields are added,
	 * as long as the value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;// 用户ID
	private String icon;// 头像
	private String sex;// 性别
	/**
	 * The birth date is split over byear, bmonth and bday, each as text; building one date means
	 * parsing all three and handling any of them being null.
	 */
	private String byear;// 出生年
	private String ypoint;
	/**
	 * Verification status as text; this class defines no accepted values, so checks compare
	 * strings.
	 */
	private String verify;// 是否已认证
	/**
	 * Score kept as text; parse it before any arithmetic, since Integer.parseInt throws on null or
	 * non-numeric values.
	 */
	private String score;// 积分
	private String group_id;// 用户组
	private String idcard;// 身份证号
	private String bmonth;// 出生月
	/**
	 * focus_count and focused_count differ only by "ed" and hold different totals per their
	 * comments, so swapping the getters silently shows the wrong number.
	 */
	private String focus_count;// 关注人数
	private String locate_time;// 更新经纬度时间
	private String username;// 用户名称
	private String tourcard;
	private String focused_count;// 粉丝人数
	private String bday;// 出生日
	private String login_time;// 最后登录时间
	private String update_time;// 信息更新时间
	private String email;// 电子邮箱
	private String company;// 公司
	private String create_time;// 用户创建时间
	private String my_intro;// 个人介绍
	private String xpoint;
	private String mobile;// 手机
	/**
	 * The accessor names repeat the field's spelling frist_letter, so anything mapping by field or
	 * property name must use that spelling exactly.
	 */
	private String frist_letter;// 首字母

	public String getFrist_letter() {
		return frist_letter;
	}

	public void setFrist_letter(String frist_letter) {
		this.frist_letter = frist_letter;
	}

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public String getSex() {
		return sex;
	}

	public String getByear() {
		return byear;
	}

	public String getYpoint() {
		return ypoint;
	}

	public String getVerify() {
		return verify;
	}

	public String getScore() {
		return score;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getBmonth() {
		return bmonth;
	}

	public String getFocus_count() {
		return focus_count;
	}

	public String getLocate_time() {
		return locate_time;
	}

	public String getUsername() {
		return username;
	}

	public String getTourcard() {
		return tourcard;
	}

	public String getFocused_count() {
		return focused_count;
	}

	public String getBday() {
		return bday;
	}

	public String getLogin_time() {
		return login_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getMy_intro() {
		return my_intro;
	}

	public String getXpoint() {
		return xpoint;
	}

	public String getMobile() {
		return mobile;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setByear(String byear) {
		this.byear = byear;
	}

	public void setYpoint(String ypoint) {
		this.ypoint = ypoint;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setBmonth(String bmonth) {
		this.bmonth = bmonth;
	}

	public void setFocus_count(String focus_count) {
		this.focus_count = focus_count;
	}

	public void setLocate_time(String locate_time) {
		this.locate_time = locate_time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setTourcard(String tourcard) {
		this.tourcard = tourcard;
	}

	public void setFocused_count(String focused_count) {
		this.focused_count = focused_count;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setMy_intro(String my_intro) {
		this.my_intro = my_intro;
	}

	public void setXpoint(String xpoint) {
		this.xpoint = xpoint;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
