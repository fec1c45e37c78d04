/*
 * Pairs a TravelImages_Model with an image name and path. The fields have package access, so other
 * classes in this package can bypass the accessors.
 */
package com.evmerio.Models;

public class AddImage_Model {


	TravelImages_Model model;
	String imageName;
	String imagePath;

	public TravelImages_Model getModel() {
		return model;
	}

	public void setModel(TravelImages_Model model) {
		this.model = model;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imagename) {
		this.imageName = imagename;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagepath) {
		this.imagePath = imagepath;
	}

}
