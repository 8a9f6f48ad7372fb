/*
 * A float width and height compared by value, so sizes can be tested for equality and used as map
 * keys.
 */
package com.altero.pugpig.ui;

public class Size {
	public float width, height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Size) && ((Size)o).width == width && ((Size)o).height == height;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(width) * 31 + Float.hashCode(height);
	}
}
