/*
 * Holds one photo as decoded from JSON, with numeric id, sizes and like count, but comment_nums as
 * text.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * A photo in the imagelist of a mapi-travel/do-display node (Gson).
 */
public class TuhuaImage_Model implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String image;
	private String description;
	/**
	 * Only like and like_count have setters, so a screen can flip the like state and adjust the
	 * count locally, for example from 4 to 5, without decoding the photo again.
	 */
	private boolean like;
	private int like_count;
	private String comment_nums;
	private int image_width;
	private int image_height;

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public boolean getLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public String getComment_nums() {
		return comment_nums;
	}

	public int getImage_width() {
		return image_width;
	}

	public int getImage_height() {
		return image_height;
	}
}
