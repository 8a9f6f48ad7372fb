/*
 * Parses an OPF package document and, right after parsing, caches the manifest item nodes, the
 * linear spine itemref nodes and an XPath for the NCX href. manifest and spine wrap the cached
 * nodes in OPFItemArray, and spine adds a block that maps each itemref to its manifest item.
 * ncxURL runs the stored XPath on demand.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;

import org.w3c.dom.Node;

public class OPFPackage extends XMLDOMParser {
	protected Node[] manifestQuery;
	protected Node[] spineQuery;
	protected String ncxQuery;
	
	/*
	 * Initialization
	 */
	public OPFPackage() {
		super();
	}

	@Override
	protected Object init() {
		return super.init();
	}
	
	public Object initWithContentsOfFile(String path) {
		return this.initWithContentsOfURL(URLUtils.fileURLWithPath(path));
	}
	
	public Object initWithContentsOfURL(URL url) {
		Object result;
		
		// initWithData does the parsing and all the queries. The base URL is set only afterwards,
		// so it is in place for later href and ncxURL calls.
		result = this.initWithData(DataUtils.dataWithContentsOfURL(url));
		if (result != null)
			this.setBaseURL(url);
		
		return result;
	}
	
	@Override
	public Object initWithData(byte[] data) {
		Object result = super.initWithData(data);
		if (result != null) {
			this.registerNamespacePrefix("opf", "http://www.idpf.org/2007/opf");
			this.registerNamespacePrefix("dc", "http://purl.org/dc/elements/1.1/");
			
			this.setManifestQuery(this.nodesFromQuery("/opf:package/opf:manifest/opf:item"));
			// Keeps itemrefs that have no linear attribute or have linear="yes"; entries with
			// linear="no" are left out of the spine.
			this.setSpineQuery(this.nodesFromQuery("/opf:package/opf:spine/opf:itemref[not(@linear) or @linear = 'yes']"));

			// For example, if the spine has toc="ncx", the stored query becomes
			// /opf:package/opf:manifest/opf:item[@id='ncx']/@href.
			this.setNcxQuery(String.format("/opf:package/opf:manifest/opf:item[@id='%s']/@href",
																	 this.stringFromQuery("/opf:package/opf:spine/@toc")));
		}
		
		return result;
	}

	void setManifestQuery(Node[] aQuery) {
		manifestQuery = aQuery;
	}
	
	Node[] manifestQuery() {
		return manifestQuery;
	}

	void setSpineQuery(Node[] aQuery) {
		spineQuery = aQuery;
	}
	
	Node[] spineQuery() {
		return spineQuery;
	}
	
	private void setNcxQuery(String aQuery) {
		ncxQuery = aQuery;
	}
	
	private String ncxQuery() {
		return ncxQuery;
	}
	
	/*
	 * Data access
	 */
	public OPFItemArray manifest() {
		OPFItemArray array;
		Node[] nodes;
		
		nodes = manifestQuery;		
		array = (OPFItemArray) new OPFItemArray().initWithPackage(this, nodes, null);
		return array;
	};
	
	public OPFItemArray spine() {
		OPFItemArray array;
		Node[] nodes;
		
		nodes = spineQuery;
		array = (OPFItemArray) new OPFItemArray().initWithPackage(this, nodes, new OPFItemQueryBlock() {
			public Node run(OPFPackage aPackage, Node aNode) {
				// The itemref's idref is put into a manifest lookup, so idref "ch1" selects
				// item[@id='ch1']. Spine items therefore report the manifest item's href and id.
				return aPackage.nodeFromQuery(String.format("/opf:package/opf:manifest/opf:item[@id='%s']",
								aPackage.stringFromQuery("@idref", aNode)));
			}
		});
		
		return array;
	}
	
	public URL ncxURL() {
		return this.urlFromQuery(ncxQuery);
	}
}
