package com.evmerio.Models;

/**
 * One discovery card of mapi-discover/do-list (Gson; field names are the JSON keys). price is null when there is none.
 */
public class DiscoveryListModel {
	private int id;
	private int uid;
	private String username;
	private String title;
	private String image;
	private String icon;
	private String like_nums;
	private Double price;
	private Double saleprice;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}

	public String getLike_nums() {
		return like_nums;
	}

	public Double getPrice() {
		return price;
	}

	public Double getSaleprice() {
		return saleprice;
	}
}
