/*
 * One selectable picture: id, thumbnail path, full path, and isSelected starting false.
 */
package com.evmerio.Models;

import java.io.Serializable;

/**
 * ImageItem 代表每一个图片对象
 * 
 *
 */
public class ImageItem implements Serializable {
	public String imageId;//图片id
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
