package com.evmerio.Models;

/**
 * A courier of mapi-discover/do-express (Gson). toString gives the name the Spinner shows.
 */
public class ExpressModel {
	private String id;
	private String name;

	@Override
	public String toString() {
		return name;
	}

	public String getId() {
		return id;
	}
}
