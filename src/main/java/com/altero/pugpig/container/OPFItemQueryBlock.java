/*
 * A single-method callback, usable as a lambda, that maps package nodes.
 */
package com.altero.pugpig.container;

import org.w3c.dom.Node;

/** Maps a node of a package to the node an OPFItem reads. */
public interface OPFItemQueryBlock {
	Node run(OPFPackage aPackage, Node aNode);
}
