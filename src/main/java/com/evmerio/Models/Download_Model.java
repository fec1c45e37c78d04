/*
 * Mutable holder for one multi-threaded download's settings and progress: source path, target file
 * path, thread id and counts, block size, byte range and progress-bar values. Every accessor just
 * stores or returns its field, and nothing here computes blocks or ranges. Sizes are int, so
 * values past Integer.MAX_VALUE (about 2 GB) cannot be held.
 */
package com.evmerio.Models;

public class Download_Model {
	
	private String path;
	private int threadId; //线程id
	/**
	 * Defaults to 3 until setThreadNum is called.
	 */
	private int threadNum = 3;
	private int blockSize; //分块大小
	private int threadCount;
	
	private boolean flag = true;
	
	private int pb_num = 0;//进度条
	/**
	 * Both progress values start at 0, so a percentage pb_num * 100 / pb_count divides by zero
	 * until pb_count is set; with 30 and 120 it gives 25.
	 */
	private int pb_count = 0;//进度条总值
	
	private int size = 0;//大小
	private int startSize = 0;//开始大小
	private int endSize = 0;//结束大小
	private String filepath;	
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public int getThreadId() {
		return threadId;
	}
	
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	
	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public int getBlockSize() {
		return blockSize;
	}
	
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public int getPb_num() {
		return pb_num;
	}
	
	public void setPb_num(int pb_num) {
		this.pb_num = pb_num;
	}
	
	public int getPb_count() {
		return pb_count;
	}
	
	public void setPb_count(int pb_count) {
		this.pb_count = pb_count;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public int getStartSize() {
		return startSize;
	}
	
	public void setStartSize(int startSize) {
		this.startSize = startSize;
	}
	
	public int getEndSize() {
		return endSize;
	}
	
	public void setEndSize(int endSize) {
		this.endSize = endSize;
	}
	
	public String getFilepath() {
		return filepath;
	}
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
}
