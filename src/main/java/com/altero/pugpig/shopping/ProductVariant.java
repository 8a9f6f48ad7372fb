/*
 * Holds the ID, title, variant text and price of one wish-list product variant, all as plain
 * strings.
 */
package com.altero.pugpig.shopping;

/**
 * One product variant in the wish-list.
 */
public class ProductVariant {

	public String productID;
	public String title;
	public String variantDescription;
	public String price;

	public ProductVariant(String productID, String title, String variantDescription, String price) {
		this.productID = productID;
		this.title = title;
		this.variantDescription = variantDescription;
		this.price = price;
	}

	/**
	 * The string form is only the product ID, so a printed list shows IDs.
	 */
	@Override
	public String toString() {
		return productID;
	}
}
