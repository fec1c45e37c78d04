/*
 * A plain bean for one photo row, read and written field by field through its setters with no
 * validation. Every field is text, ids and status included, so status codes compare as strings.
 */
package com.evmerio.Models;

/**
 * A travel photo (row of t_travelimages). status: 0 local, 1 online, 2 to delete, 3 to update.
 */
public class TravelImages_Model {
	private String id;
	private String uid;
	private String travel_id;
	/**
	 * SynImageService overwrites travel_id, nodeid and uid from the queued upload task just before
	 * sending, and leaves localtravelid and localnodeid as they are.
	 */
	private String nodeid;
	private String localtravelid;
	private String localnodeid;
	private String is_cover;
	private String filepath;
	private String size;
	private String imageid;
	private String description;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTravel_id() {
		return travel_id;
	}

	public void setTravel_id(String travel_id) {
		this.travel_id = travel_id;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getLocaltravelid() {
		return localtravelid;
	}

	public void setLocaltravelid(String localtravelid) {
		this.localtravelid = localtravelid;
	}

	public String getLocalnodeid() {
		return localnodeid;
	}

	public void setLocalnodeid(String localnodeid) {
		this.localnodeid = localnodeid;
	}

	public String getIs_cover() {
		return is_cover;
	}

	public void setIs_cover(String is_cover) {
		this.is_cover = is_cover;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
