/*
 * Holds one node as decoded from JSON, together with its optional Attraction and its list of
 * TuhuaImage_Model photos. Apart from like, like_count and day, every field is read-only and
 * filled by Gson's reflection. The nested Attraction is Serializable as well, which serializing a
 * whole node needs.
 */
package com.evmerio.Models;

import java.io.Serializable;
import java.util.List;

/**
 * A node of mapi-travel/do-display (Gson) with its photos; day is the day header the list adapter sets.
 */
public class TuhuaInfo_Model implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int nodeid;
	private String description;
	private String date;
	private String hour;
	private String address;
	private String latitude;
	private String longitude;
	private String city;
	private String comment_nums;
	/**
	 * like and like_count are set independently, so keeping the count in step with the like state
	 * is the caller's job.
	 */
	private boolean like;
	private int like_count;
	/**
	 * Null when the JSON has no attraction, so check it before calling getName. The same holds for
	 * imagelist, which is null rather than empty when absent.
	 */
	private Attraction attraction;
	private List<TuhuaImage_Model> imagelist;
	private String day;

	/** The attraction a node is tagged with. */
	public static class Attraction implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private String description;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}

	public int getId() {
		return id;
	}

	public int getNodeid() {
		return nodeid;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getHour() {
		return hour;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getComment_nums() {
		return comment_nums;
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

	public Attraction getAttraction() {
		return attraction;
	}

	public List<TuhuaImage_Model> getImagelist() {
		return imagelist;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
