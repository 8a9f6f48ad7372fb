/*
 * A float rectangle held as an origin point and a size, with insetting and an overlap test.
 */
package com.altero.pugpig.ui;

public class Rect {
	public Point origin;
	public Size size;

	public Rect() {
		this(0, 0, 0, 0);
	}

	public Rect(float x, float y, float width, float height) {
		origin = new Point(x, y);
		size = new Size(width, height);
	}

	/** Shrunk by dx on the left and right and dy on the top and bottom (grown when negative). */
	public static Rect inset(Rect rect, float dx, float dy) {
		// Example: insetting (0, 0, 100, 50) by 10 and 5 gives (10, 5, 80, 40).
		return new Rect(rect.origin.x + dx, rect.origin.y + dy, rect.size.width - 2 * dx, rect.size.height - 2 * dy);
	}

	public boolean intersects(Rect r) {
		// The comparisons are strict, so rectangles that only share an edge do not intersect;
		// [0,10] and [10,20] fail on 10 < 10.
		return origin.x < r.origin.x + r.size.width && r.origin.x < origin.x + size.width
				&& origin.y < r.origin.y + r.size.height && r.origin.y < origin.y + size.height;
	}
}
