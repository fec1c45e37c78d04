package com.evmerio.Models;

/**
 * A plane point (x, y), as the Mercator conversion reads and returns it.
 */
public class Point {
	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
