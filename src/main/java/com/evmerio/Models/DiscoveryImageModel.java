package com.evmerio.Models;

import java.io.Serializable;

/**
 * One image of the "data" array of mapi-discover/do-detail (Gson).
 */
public class DiscoveryImageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String image;
	private int like_count;

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getLike_count() {
		return like_count;
	}
}
