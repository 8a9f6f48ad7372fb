/*
 * A pair of float coordinates, x and y, set at construction and public, so they can be changed
 * later.
 */
package com.altero.pugpig.ui;

public class Point {
	public float x, y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
