package com.evmerio.Models;

import java.util.List;

/**
 * ImageBucket 此对象相当一个文件夹，可以存在多个图片 比如 "所有照片"里面存着 很多个文件夹 ，此对象可以看作其中一个文件夹
 * 
 * 
 */
public class ImageBucket {
	/**
	 * count is a separate field and is not derived from imageList's size.
	 */
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
