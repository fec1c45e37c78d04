/*
 * Holds one travel record as getter/setter fields that Gson reads from and writes to JSON.
 * @SerializedName maps server keys such as "id", "title", "status", "trip_start", "url", "icon",
 * "group_number" and "username" onto differently named fields, and fields without it use their own
 * names as keys. Counts, coordinates and zoom stay as strings exactly as received, and lastimage
 * nests a TravelImages_Model object. localid and isload carry client-side state beside the server
 * data.
 */
package com.evmerio.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Travel_Model {

	/**
	 * Gson reads and writes this field under the key "id", not "travel_id", so renaming the field
	 * is harmless but changing the annotation value breaks parsing of server replies.
	 */
	@SerializedName("id")
	private String travel_id;
	/**
	 * A primitive int, so it reads 0, not null, when the JSON has no "uid" key.
	 */
	private int uid;
	@Expose(serialize = false)
	private String localid;
	public String getLocalid() {
		return localid;
	}

	public void setLocalid(String localid) {
		this.localid = localid;
	}

	@SerializedName("title")
	private String travel_name;
	private String travel_syn;
	@SerializedName("status")
	private String travel_status;
	private String travel_selected;
	@SerializedName("trip_start")
	private String travel_start;
	@SerializedName("description")
	private String travel_description;
	private String longitude;
	private String latitude;
	private String zoom;
	/**
	 * The server's "url" key lands here, so the default image address arrives under that name.
	 */
	@SerializedName("url")
	private String defaultimage;
	/**
	 * A nested object rather than a string: Gson builds a TravelImages_Model from the matching
	 * JSON object, and the field stays null when that object is absent.
	 */
	private TravelImages_Model lastimage;
	@SerializedName("icon")
	private String usericon;
	private String city_list;
	/**
	 * likecount, commentcount and sharecount are strings, so callers must parse them before doing
	 * arithmetic and must handle null or non-numeric text.
	 */
	private String likecount;
	private String commentcount;
	private String sharecount;
	@SerializedName("group_number")
	private String tuanid;
	private String product_title;
	private String product_url;
	private String share_url;
	@SerializedName("username")
	private String userName;
	private String supplier_name;
	/**
	 * A boxed Boolean that starts at false, but setIsload also accepts null, and auto-unboxing a
	 * null Boolean throws NullPointerException.
	 */
	private Boolean isload=false;
	
	
	

	public String getTravel_id() {
		return travel_id;
	}
	
	public void setTravel_id(String travel_id) {
		this.travel_id = travel_id;
	}
	
	public int getUid() {
		return uid;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public String getTravel_name() {
		return travel_name;
	}
	
	public void setTravel_name(String travel_name) {
		this.travel_name = travel_name;
	}
	
	public String getTravel_syn() {
		return travel_syn;
	}
	
	public void setTravel_syn(String travel_syn) {
		this.travel_syn = travel_syn;
	}
	
	public String getTravel_status() {
		return travel_status;
	}
	
	public void setTravel_status(String travel_status) {
		this.travel_status = travel_status;
	}
	
	public String getTravel_selected() {
		return travel_selected;
	}
	
	public void setTravel_selected(String travel_selected) {
		this.travel_selected = travel_selected;
	}
	
	public String getTravel_start() {
		return travel_start;
	}
	
	public void setTravel_start(String travel_start) {
		this.travel_start = travel_start;
	}
	
	public String getTravel_description() {
		return travel_description;
	}
	
	public void setTravel_description(String travel_description) {
		this.travel_description = travel_description;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getDefaultimage() {
		return defaultimage;
	}
	
	public void setDefaultimage(String defaultimage) {
		this.defaultimage = defaultimage;
	}
	
	public TravelImages_Model getLastimage() {
		return lastimage;
	}
	
	public void setLastimage(TravelImages_Model lastimage) {
		this.lastimage = lastimage;
	}
	
	public String getUsericon() {
		return usericon;
	}
	
	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}
	
	public String getCity_list() {
		return city_list;
	}
	
	public void setCity_list(String city_list) {
		this.city_list = city_list;
	}
	
	public String getLikecount() {
		return likecount;
	}
	
	public void setLikecount(String likecount) {
		this.likecount = likecount;
	}
	
	public String getCommentcount() {
		return commentcount;
	}
	
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
	
	public String getSharecount() {
		return sharecount;
	}
	
	public void setSharecount(String sharecount) {
		this.sharecount = sharecount;
	}
	
	public String getTuanid() {
		return tuanid;
	}
	
	public void setTuanid(String tuanid) {
		this.tuanid = tuanid;
	}
	
	public String getProduct_title() {
		return product_title;
	}
	
	public void setProduct_title(String product_title) {
		this.product_title = product_title;
	}
	
	public String getProduct_url() {
		return product_url;
	}
	
	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}
	
	public String getZoom() {
		return zoom;
	}
	
	public void setZoom(String zoom) {
		this.zoom = zoom;
	}
	
	public String getShare_url() {
		return share_url;
	}
	
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public Boolean getIsload() {
		return isload;
	}

	public void setIsload(Boolean isload) {
		this.isload = isload;
	}
}
