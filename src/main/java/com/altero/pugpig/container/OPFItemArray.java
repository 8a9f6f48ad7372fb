/*
 * Holds a node array and builds a new OPFItem on each itemAtIndex call, passing along the shared
 * package and query block, so any node resolution happens only when an item is asked for.
 */
package com.altero.pugpig.container;

import org.w3c.dom.Node;

public class OPFItemArray extends Object {
	protected Node[] nodes;
	protected OPFPackage pkg;
	protected OPFItemQueryBlock query;

	/*
	 * Initialization
	 */
	public OPFItemArray() {
		super();
	}

	Object initWithPackage(OPFPackage aPackage, Node[] someNodes, OPFItemQueryBlock aQuery) {
		this.setPkg(aPackage);
		this.setNodes(someNodes);
		this.setQuery(aQuery);
		return this;
	}

	private void setPkg(OPFPackage aPkg) {
		pkg = aPkg;
	}
	
	private OPFPackage pkg() {
		return pkg;
	}
	
	private void setNodes(Node[] someNodes) {
		nodes = someNodes;
	}
	
	private Node[] nodes() {
		return nodes;
	}
	
	private void setQuery(OPFItemQueryBlock aQuery) {
		query = aQuery;
	}
	
	private OPFItemQueryBlock query() {
		return query;
	}
	
	/*
	 * Data access
	 */
	public int numberOfItems() {
		// A null node array counts as zero items.
		return (nodes != null) ? nodes.length : 0;
	}
	
	public OPFItem itemAtIndex(int i) {
		OPFItem item;
		Node node;
		
		// i must lie between 0 and numberOfItems()-1; a null array or an index outside that range
		// throws.
		node = nodes[i];
		item = (OPFItem)new OPFItem().initWithPackage(pkg, node, query);
		
		return item;
	}

	protected Object init() {
		return this;
	}
}
