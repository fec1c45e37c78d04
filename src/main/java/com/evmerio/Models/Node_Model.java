/*
 * Flat, mutable record for one node, photo or liked item, holding every value as text except like.
 * It is Serializable with a fixed serialVersionUID, so lists of it can be copied into an Intent
 * and read back on the other side, as SpaceLikeAdapter does for ImageBrowse. Some fields, such as
 * id, cate and is_cover, have only setters in this class.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * A node or photo row of a downloaded travel (type "0" node, "1" photo) or a liked item.
 */
public class Node_Model implements Serializable {
	/**
	 * A fixed value keeps a serialized copy readable by this class after fields are added, instead
	 * of failing on a computed version mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String tid;
	private String nodeid;
	/**
	 * The text SpaceLikeAdapter shows under the image.
	 */
	private String description;
	/**
	 * The like count is kept as text like the other counts, so it must be parsed before any
	 * arithmetic.
	 */
	private String likecount;
	private String type;
	private String cate;
	private String date;
	private String hour;
	private String country;
	private String city;
	private String district;
	private String street;
	private String streetnumber;
	private String comment_nums;
	private String cateid;
	/**
	 * Coordinates are held as strings; an unset value is null, not 0.
	 */
	private String latitude;
	private String longitude;
	private String address;
	/**
	 * The only non-text field: it is false by default and is read through getLike rather than
	 * isLike.
	 */
	private boolean like;
	private String imageid;
	/**
	 * The image address SpaceLikeAdapter passes to the image loader.
	 */
	private String imageuri;
	private String is_cover;
	private String infoType;
	private String day;

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLikecount() {
		return likecount;
	}

	public void setLikecount(String likecount) {
		this.likecount = likecount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetnumber() {
		return streetnumber;
	}

	public void setStreetnumber(String streetnumber) {
		this.streetnumber = streetnumber;
	}

	public String getComment_nums() {
		return comment_nums;
	}

	public void setComment_nums(String comment_nums) {
		this.comment_nums = comment_nums;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean getLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getImageuri() {
		return imageuri;
	}

	public void setImageuri(String imageuri) {
		this.imageuri = imageuri;
	}

	public void setIs_cover(String is_cover) {
		this.is_cover = is_cover;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
