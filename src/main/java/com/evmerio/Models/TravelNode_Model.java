/*
 * A plain bean for one travel node row, with a getter and setter per field and no checks or logic,
 * so every field is null until a reader or caller sets it. All values are text, coordinates,
 * sizes, counts and ordering keys included, and each caller converts what it needs. Converting a
 * missing value fails: Integer.parseInt throws NumberFormatException on null or "", and
 * Double.parseDouble throws NullPointerException on null.
 */
package com.evmerio.Models;

/**
 * A travel node (row of t_travelnode); topday is the day header the list adapter computes.
 */
public class TravelNode_Model {
	private String id;
	private String travel_id;
	private String pid;
	private String nodeid;
	private String uid;
	private String description;
	/**
	 * Longitude and latitude are separate text fields; Double.parseDouble turns "116.4" into 116.4
	 * but throws on null or empty, so check them with CharUtils.notnullOrempty before converting.
	 */
	private String longitude;
	private String latitude;
	private String address;
	private String type;
	private String nodestatus;
	/**
	 * Text here, while TuhuaInfo_Model holds the like count as an int, so copying between them
	 * needs Integer.parseInt, which throws on null or "".
	 */
	private String like_count;
	/**
	 * Date and hour are two separate strings with no format checked here, so anything that groups
	 * or orders nodes by time must combine and parse them itself.
	 */
	private String date;
	private String hour;
	private String zoom;
	/**
	 * Height and width are text; an aspect ratio needs both parsed, and as ints 600/800 is 0, so
	 * divide as float to get 0.75.
	 */
	private String image_height;
	private String device_info;
	private String upload;
	private String image_width;
	private String create_time;
	private String image_path;
	private String video;
	private String voice;
	/**
	 * Text, so ordering by it as strings puts "10" before "9"; parse it to a number before sorting
	 * nodes.
	 */
	private String sort;
	/**
	 * Country, city, district, street and streetnumber hold the address in parts beside the
	 * address field above; nothing here keeps the two consistent.
	 */
	private String country;
	private String city;
	private String district;
	private String street;
	private String streetnumber;
	/**
	 * cate_id and the attraction_* fields tag the node with an attraction; grade and price are
	 * text here, as they are in TravelPOI_Model.
	 */
	private String cate_id;
	private String attraction_id;
	private String attraction_name;
	private String attraction_grade;
	private String attraction_price;
	private String attraction_desc;
	private String topday;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTravel_id() {
		return travel_id;
	}

	public void setTravel_id(String travel_id) {
		this.travel_id = travel_id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNodestatus() {
		return nodestatus;
	}

	public void setNodestatus(String nodestatus) {
		this.nodestatus = nodestatus;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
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

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getImage_height() {
		return image_height;
	}

	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}

	public String getDevice_info() {
		return device_info;
	}

	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getImage_width() {
		return image_width;
	}

	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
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

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getAttraction_id() {
		return attraction_id;
	}

	public void setAttraction_id(String attraction_id) {
		this.attraction_id = attraction_id;
	}

	public String getAttraction_name() {
		return attraction_name;
	}

	public void setAttraction_name(String attraction_name) {
		this.attraction_name = attraction_name;
	}

	public String getAttraction_grade() {
		return attraction_grade;
	}

	public void setAttraction_grade(String attraction_grade) {
		this.attraction_grade = attraction_grade;
	}

	public String getAttraction_price() {
		return attraction_price;
	}

	public void setAttraction_price(String attraction_price) {
		this.attraction_price = attraction_price;
	}

	public String getAttraction_desc() {
		return attraction_desc;
	}

	public void setAttraction_desc(String attraction_desc) {
		this.attraction_desc = attraction_desc;
	}

	public String getTopday() {
		return topday;
	}

	public void setTopday(String topday) {
		this.topday = topday;
	}
}
