/*
 * Holds one group's data as 21 String fields, each with a plain getter and setter that store and
 * return the value unchanged. Counts, times and yes/no flags are all kept as text, so any
 * arithmetic, date handling or boolean test is left to callers. Any field may be null until it is
 * set. The class is Serializable, so the whole object can be passed wherever a Serializable is
 * accepted.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * 
 * 圈子类
 * 
 *
 */
public class GroupModel implements Serializable {
	/**
	 * Fixed at 1 so streams written before a field is added still deserialize; Java serialization
	 * fills the new fields with null instead of rejecting the stream.
	 */
	private static final long serialVersionUID = 1L;

	private String code_url;// 旅途圈二维码地址
	/**
	 * Time fields are plain text; their format is whatever the sender supplied, and nothing here
	 * parses or orders them.
	 */
	private String create_time;// 旅途圈创建时间
	private String description;// 旅途圈介绍
	private String dname;// 旅途圈分销商名称
	private String end_time;// 旅途圈结束时间
	private String group_belongs;// 旅途圈所属商家
	private String group_name;// 旅途圈名称
	private String group_number;// 旅途圈编号
	private String huanxin_id;// 环信登录ID
	private String id;// 旅途圈ID
	private String image;// 旅途圈图标
	/**
	 * Flag stored as text, so any test must compare strings; this class fixes no set of allowed
	 * values.
	 */
	private String is_delete;// 是否删除
	private String is_out;// 是否专线
	/**
	 * Text, not a number: a count such as "12" needs Integer.parseInt, which throws
	 * NumberFormatException on null or non-numeric input.
	 */
	private String member_count;// 圈成员
	private String start_time;// 旅途圈开始时间
	private String sub_name;// 旅途圈介绍
	private String supplier_id;// 旅途圈所属分销商
	private String tour_begin_city;// 出发地
	/**
	 * Also text; parse it like member_count before comparing or summing.
	 */
	private String tour_count;// 该线路包含旅途数
	private String tour_end_city;// 目的地
	private String tpl_id;// 旅途圈模板ID

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getTpl_id() {
		return tpl_id;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public String getMember_count() {
		return member_count;
	}

	public String getDname() {
		return dname;
	}

	public String getCode_url() {
		return code_url;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public String getSub_name() {
		return sub_name;
	}

	public String getGroup_belongs() {
		return group_belongs;
	}

	public String getId() {
		return id;
	}

	public String getGroup_number() {
		return group_number;
	}

	public String getTour_end_city() {
		return tour_end_city;
	}

	public String getIs_out() {
		return is_out;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getDescription() {
		return description;
	}

	public String getTour_count() {
		return tour_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getTour_begin_city() {
		return tour_begin_city;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getHuanxin_id() {
		return huanxin_id;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setTpl_id(String tpl_id) {
		this.tpl_id = tpl_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setMember_count(String member_count) {
		this.member_count = member_count;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public void setGroup_belongs(String group_belongs) {
		this.group_belongs = group_belongs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup_number(String group_number) {
		this.group_number = group_number;
	}

	public void setTour_end_city(String tour_end_city) {
		this.tour_end_city = tour_end_city;
	}

	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTour_count(String tour_count) {
		this.tour_count = tour_count;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setTour_begin_city(String tour_begin_city) {
		this.tour_begin_city = tour_begin_city;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setHuanxin_id(String huanxin_id) {
		this.huanxin_id = huanxin_id;
	}
}
