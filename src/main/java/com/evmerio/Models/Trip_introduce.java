/*
 * Describes a group tour as a Serializable bean. Top-level fields name the product, group, start
 * and end cities, times and a code URL, and node holds the itinerary as a list of TripNode stops.
 * Each TripNode carries its day, text, place names with pinyin spellings, coordinates, zoom,
 * traffic, hotel, food and an image with its width and height. Every value, including counts,
 * flags and sizes, is kept as a String. TripNode is a non-static inner class, so every node is
 * tied to an enclosing Trip_introduce instance.
 */
package com.evmerio.Models;

import java.io.Serializable;
import java.util.List;

public class Trip_introduce implements Serializable {
	/**
	 * An explicit value keeps the stream class id stable when fields are added or removed;
	 * changing it makes earlier serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setNode is called; the setter stores the list it is given.
	 */
	private List<TripNode> node;
	

	public List<TripNode> getNode() {
		return node;
	}

	public void setNode(List<TripNode> node) {
		this.node = node;
	}

	/**
	 * Static accessor that returns the fixed serialVersionUID, 1.
	 */
	public  static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	private String  groupId;
	

	 private String productId;
	 private String dname;  
	 private String sub_name;     
	 private String tour_begin_city;  
	 private String tour_end_city;  
	 /**
	  * tour_count holds a number as text, so callers must parse it and handle null or non-numeric
	  * values.
	  */
	 private String tour_count;
	 private String group_name;
	 private  String group_number;
	 /**
	  * start_time and end_time are plain strings; no format is checked or enforced here.
	  */
	 private String start_time;
	 private String end_time;
	 private String code_url;
	 
	 

	public String getGroupId() {
		return groupId;
	}
	
	
	public String getProductId() {
		return productId;
	}
	
	public String getDname() {
		return dname;
	}
	
	public String getSub_name() {
		return sub_name;
	}

	public String getTour_begin_city() {
		return tour_begin_city;
	}

	public String getTour_end_city() {
		return tour_end_city;
	}

	public String getTour_count() {
		return tour_count;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_number() {
		return group_number;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getCode_url() {
		return code_url;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}


	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public void setTour_begin_city(String tour_begin_city) {
		this.tour_begin_city = tour_begin_city;
	}

	public void setTour_end_city(String tour_end_city) {
		this.tour_end_city = tour_end_city;
	}

	public void setTour_count(String tour_count) {
		this.tour_count = tour_count;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_number(String group_number) {
		this.group_number = group_number;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}




	/**
	 * Because the class is non-static, a TripNode can only be created through an enclosing
	 * instance (outer.new TripNode()), and each node keeps a hidden reference to it. Serializing a
	 * node therefore also writes its enclosing Trip_introduce, which works because that class is
	 * itself Serializable.
	 */
	public class  TripNode implements Serializable{
		private String id;
		private String tpl_id;	
		/**
		 * This is separate from the outer class's serialVersionUID; Java versions each class on
		 * its own.
		 */
		private static final long serialVersionUID = 1L;
		private String  days;
		/**
		 * Inside TripNode this String field shadows the outer List<TripNode> node; the outer list
		 * is reached as Trip_introduce.this.node.
		 */
		private String  node;
		private String description;
		private String create_time;
		/**
		 * is_delete is a text flag, and its values are not checked here.
		 */
		private String is_delete;
		/**
		 * Coordinates and zoom are strings and must be parsed before they can be used as numbers.
		 */
		private String longitude;
		private String latitude;
		private String zoom;
		private String country;
		private String country_pinyin;
		private String city;
		private String city_pinyin;
		private String address;
		private String traffic;
		private String hotel;
		private String food;
		private String cate_id;
		private String type;
		private String image;
		/**
		 * width and height are text and must be converted before computing with them; for example,
		 * "640" and "480" give an aspect ratio of 640/480 = 1.33.
		 */
		private String width;
		private String height;
		public String getId() {
			return id;
		}
		public String getTpl_id() {
			return tpl_id;
		}
		public String getDays() {
			return days;
		}
		public String getNode() {
			return node;
		}
		public String getDescription() {
			return description;
		}
		public String getCreate_time() {
			return create_time;
		}
		public String getIs_delete() {
			return is_delete;
		}
		public String getLongitude() {
			return longitude;
		}
		public String getLatitude() {
			return latitude;
		}
		public String getZoom() {
			return zoom;
		}
		public String getCountry() {
			return country;
		}
		public String getCountry_pinyin() {
			return country_pinyin;
		}
		public String getCity() {
			return city;
		}
		public String getCity_pinyin() {
			return city_pinyin;
		}
		public String getAddress() {
			return address;
		}
		public String getTraffic() {
			return traffic;
		}
		public String getHotel() {
			return hotel;
		}
		public String getFood() {
			return food;
		}
		public String getCate_id() {
			return cate_id;
		}
		public String getType() {
			return type;
		}
		public String getImage() {
			return image;
		}
		public String getWidth() {
			return width;
		}
		public String getHeight() {
			return height;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setTpl_id(String tpl_id) {
			this.tpl_id = tpl_id;
		}
		public void setDays(String days) {
			this.days = days;
		}
		public void setNode(String node) {
			this.node = node;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public void setIs_delete(String is_delete) {
			this.is_delete = is_delete;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public void setZoom(String zoom) {
			this.zoom = zoom;
		}
		public void setCountry(String country) {
			this.country = country;
		}
		public void setCountry_pinyin(String country_pinyin) {
			this.country_pinyin = country_pinyin;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public void setCity_pinyin(String city_pinyin) {
			this.city_pinyin = city_pinyin;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public void setTraffic(String traffic) {
			this.traffic = traffic;
		}
		public void setHotel(String hotel) {
			this.hotel = hotel;
		}
		public void setFood(String food) {
			this.food = food;
		}
		public void setCate_id(String cate_id) {
			this.cate_id = cate_id;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public void setWidth(String width) {
			this.width = width;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		
		
	}

}
