/*
 * Carries the travel header of a discovery detail as Gson parses it, and is Serializable so it can
 * be stored in an Intent or Bundle.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * The "travel" object of mapi-discover/do-detail (Gson). price is null when there is none.
 */
public class DiscoverTravel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private Double price;
	private Double saleprice;
	/**
	 * uid is an int rather than an Integer, so a missing uid reads as 0, not null.
	 */
	private int uid;
	private String username;
	private String description;
	private String address;
	private String comment_nums;

	public String getTitle() {
		return title;
	}

	public Double getPrice() {
		return price;
	}

	public Double getSaleprice() {
		return saleprice;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getComment_nums() {
		return comment_nums;
	}
}
