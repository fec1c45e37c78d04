/*
 * Holds one travel search result as decoded from JSON. It has only getters, so Gson fills its
 * private fields by reflection, and a key missing from the JSON leaves null, or 0 for uid.
 */
package com.evmerio.Models;

/**
 * A travel of mapi-travel/do-search_city (Gson).
 */
public class Search_Trave_Model {
	private String travel_id;
	private String title;
	private String description;
	private String url;
	private String icon;
	private String user_name;
	/**
	 * The one numeric field: the JSON value must parse as an int or decoding fails, while
	 * latitude, longitude and zoom below stay text that callers convert.
	 */
	private int uid;
	private String city_list;
	private String tuanid;
	private String product_title;
	private String product_url;
	private String supplier_name;
	private String share_url;
	private String latitude;
	private String longitude;
	private String zoom;

	public String getTravel_id() {
		return travel_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getUser_name() {
		return user_name;
	}

	public int getUid() {
		return uid;
	}

	public String getCity_list() {
		return city_list;
	}

	public String getTuanid() {
		return tuanid;
	}

	public String getProduct_title() {
		return product_title;
	}

	public String getProduct_url() {
		return product_url;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getZoom() {
		return zoom;
	}
}
