/*
 * Gson maps the JSON key "travel" to discoverTravel and "data" to listImage, so these fields can
 * be renamed without breaking parsing, but changing the keys breaks it. The class is Serializable
 * with a fixed version id, which a static getter exposes.
 */
package com.evmerio.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DiscoveryModel implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("travel")
	private DiscoverTravel discoverTravel;
	@SerializedName("data")
	private List<DiscoveryImageModel> listImage;
	public DiscoverTravel getDiscoverTravel() {
		return discoverTravel;
	}
	public void setDiscoverTravel(DiscoverTravel discoverTravel) {
		this.discoverTravel = discoverTravel;
	}
	public List<DiscoveryImageModel> getListImage() {
		return listImage;
	}
	public void setListImage(List<DiscoveryImageModel> listImage) {
		this.listImage = listImage;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
