/*
 * A plain bean for one queued server call, with a getter and setter for every field and no checks,
 * so any field may be null until set.
 */
package com.evmerio.Models;

/**
 * A queued server call (row of t_task).
 */
public class Task_Model {
	private String id;
	private String uri;
	private String apiname;
	/**
	 * Kept as an int while id, status and createtime are text, so an unset uid reads as 0 rather
	 * than null.
	 */
	private int uid;
	private String param;
	private String status;
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getApiname() {
		return apiname;
	}

	public void setApiname(String apiname) {
		this.apiname = apiname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
