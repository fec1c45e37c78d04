package com.evmerio.Models;

/**
 * A discovery category of mapi-discover/do-cate (Gson).
 */
public class DiscoveryTypeModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
