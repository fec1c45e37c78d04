/*
 * Holds one attraction as exchanged in JSON, with text for every value including lat, lng and
 * price. It is Serializable, so a whole object can be serialized as one unit.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * An attraction of mapi-attractions / mapi-addattractions (Gson).
 */
public class TravelPOI_Model implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id has no setter, so only Gson's reflection fills it; an attraction built with new and
	 * setters keeps a null id.
	 */
	private String id;
	private String name;
	private String grade;
	private String price;
	private String description;
	private String lat;
	private String lng;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
