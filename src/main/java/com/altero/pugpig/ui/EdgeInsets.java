/*
 * Four edge distances, in the top, left, bottom, right order the constructor takes.
 */
package com.altero.pugpig.ui;

public class EdgeInsets {
	public int top, left, bottom, right;

	public EdgeInsets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
