/*
 * A plain bean for one queued upload, with text fields, setters and no checks. SynImageService
 * reads its ids to fill in the photo before sending it.
 */
package com.evmerio.Models;

/**
 * A queued node-photo upload (row of t_uploadimage); imageid is the local t_travelimages id.
 */
public class UploadImageTask_Model {
	private String id;
	private String imageid;
	/**
	 * Has a setter but no getter, so nothing reads imagestatus back through this class.
	 */
	private String imagestatus;
	private String travelid;
	private String nodeid;
	private String localnodeid;
	/**
	 * Text here; SynImageService runs Integer.parseInt on it when it re-queues a photo, which
	 * throws on null or non-numeric text.
	 */
	private String uid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public void setImagestatus(String imagestatus) {
		this.imagestatus = imagestatus;
	}

	public String getTravelid() {
		return travelid;
	}

	public void setTravelid(String travelid) {
		this.travelid = travelid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getLocalnodeid() {
		return localnodeid;
	}

	public void setLocalnodeid(String localnodeid) {
		this.localnodeid = localnodeid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
