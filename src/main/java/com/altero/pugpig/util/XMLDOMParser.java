/*
 * Parses bytes into a namespace-aware DOM and answers XPath queries against it as node arrays,
 * single nodes, text or URLs. initWithData must succeed before any query. registerNamespacePrefix
 * must come before any query that uses the prefix. setBaseURL sets what urlFromQuery resolves
 * relative values against. Every query swallows XPath errors and yields null or an empty array.
 */
package com.altero.pugpig.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Namespace-aware DOM queried by XPath. Prefixes used in queries must be registered first.
 */
public class XMLDOMParser extends Object {
	/**
	 * Null until initWithData parses successfully; every query without an explicit context runs
	 * against it.
	 */
	protected Document document;
	protected URL baseURL;
	/**
	 * The XPath namespace context reads this map on each lookup, so prefixes registered after
	 * construction still take effect.
	 */
	protected HashMap<String, String> namespaces = new HashMap<String, String>();
	protected XPath xpath;

	public XMLDOMParser() {
		super();
		xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				String uri = namespaces.get(prefix);
				// A prefix that was never registered gets the empty namespace URI rather than
				// null.
				return (uri != null) ? uri : XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
	}

	/**
	 * Returns this unchanged, for chaining.
	 */
	protected Object init() {
		return this;
	}

	/** This, or null for null or unparsable data. External DTDs are not fetched. */
	public Object initWithData(byte[] data) {
		if (data == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, elements carry no namespace URI and prefixed XPath
			// steps match nothing.
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity, such as a DTD named in a DOCTYPE, resolves to empty
					// input, so parsing never fetches it.
					return new InputSource(new StringReader(""));
				}
			});
			document = builder.parse(new ByteArrayInputStream(data));
			return this;
		} catch (Exception e) {
			return null;
		}
	}

	public void registerNamespacePrefix(String prefix, String uri) {
		namespaces.put(prefix, uri);
	}

	public void setBaseURL(URL url) {
		baseURL = url;
	}

	private Object evaluate(String query, Node context, QName type) {
		try {
			return xpath.evaluate(query, context, type);
		} catch (Exception e) {
			return null;
		}
	}

	public Node[] nodesFromQuery(String query) {
		// A failed query gives null here, which becomes an empty array.
		NodeList list = (NodeList)evaluate(query, document, XPathConstants.NODESET);
		Node[] nodes = new Node[(list != null) ? list.getLength() : 0];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = list.item(i);
		return nodes;
	}

	public Node nodeFromQuery(String query) {
		return (Node)evaluate(query, document, XPathConstants.NODE);
	}

	public String stringFromQuery(String query) {
		return stringFromQuery(query, document);
	}

	/** Text of the first match, null when nothing matches. */
	public String stringFromQuery(String query, Node context) {
		Node node = (Node)evaluate(query, context, XPathConstants.NODE);
		// getTextContent joins the text of all descendants, so an element with markup inside
		// yields its plain text.
		return (node != null) ? node.getTextContent() : null;
	}

	public URL urlFromQuery(String query) {
		return urlFromQuery(query, document);
	}

	/** The match resolved against the base URL, null when nothing matches. */
	public URL urlFromQuery(String query, Node context) {
		String string = stringFromQuery(query, context);
		if (string == null)
			return null;
		try {
			// With a null baseURL only an absolute string works, and an absolute value ignores the
			// base anyway. Malformed values give null.
			return new URL(baseURL, string);
		} catch (Exception e) {
			return null;
		}
	}
}
