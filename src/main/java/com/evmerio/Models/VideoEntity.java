package com.evmerio.Models;

/**
 * Public fields with no accessors; unset ints stay 0 and Strings stay null.
 */
public class VideoEntity {
	public int ID;
	public String title; // 视频标题
	public int duration; // 视频时长
	public int size; // 文件大小
	public String filePath; // 文件路径
}
