/*
 * Wraps one item node together with the package that parsed it, and answers href and id by
 * querying attributes relative to that node. When a query block is given, the stored node is
 * whatever the block resolves from the given node.
 */
package com.altero.pugpig.container;

import java.net.URL;

import org.w3c.dom.Node;

public class OPFItem extends Object {
	protected Node node;
	protected OPFPackage pkg;
	
	/*
	 * Initialization
	 */
	public OPFItem() {
		super();
	}
	
	Object initWithPackage(OPFPackage aPackage, Node aNode, OPFItemQueryBlock block) {
		this.setPkg(aPackage);
		if (block != null) 
			this.setNode(block.run(pkg, aNode));
		else
			this.setNode(aNode);
		return this;
	}
	
	private void setPkg(OPFPackage aPkg) {
		pkg = aPkg;
	}
	
	private OPFPackage pkg() {
		return pkg;
	}
	
	private void setNode(Node aNode) {
		node = aNode;
	}
	
	private Node node() {
		return node;
	}
	
	public URL href() {
		return pkg.urlFromQuery("@href", node);
	}
	
	public String id() {
		return pkg.stringFromQuery("@id", node);
	}

	protected Object init() {
		return this;
	}
}
