/*
 * The two kinds of table of contents row: one per page, or a section heading.
 */
package com.altero.pugpig.ui;

public enum TableOfContentsItemType {
	Article, Section
}
