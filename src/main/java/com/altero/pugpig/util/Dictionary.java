/*
 * Wraps a HashMap with string keys and saves it as a property-list XML dict. Float and Double
 * values are written as real, other Numbers as integer, and everything else as its toString text.
 * Loading parses the file with XMLDOMParser and pairs the dict's child elements in order, so reals
 * come back as Float and integers as Long. Key order in the file follows HashMap iteration and is
 * not stable.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * String-keyed map, stored on disk as an XML property list (dict of string, real and integer).
 */
public class Dictionary extends Object {
	protected HashMap<String, Object> map = new HashMap<String, Object>();

	public Object objectForKey(String key) {
		return map.get(key);
	}

	public void setObject(Object value, String key) {
		map.put(key, value);
	}

	public void removeObjectForKey(String key) {
		map.remove(key);
	}

	public ArrayList allKeys() {
		return new ArrayList(map.keySet());
	}

	public void setFloat(float value, String key) {
		map.put(key, Float.valueOf(value));
	}

	public float floatForKey(String key) {
		// Throws when the key is missing or holds something other than a number; a loaded Long
		// converts too.
		return ((Number)map.get(key)).floatValue();
	}

	public boolean writeToFile(String path) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n<dict>\n");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Booleans and other objects are written as string, so they load back as String.
			String type = (value instanceof Float || value instanceof Double) ? "real"
					: (value instanceof Number) ? "integer" : "string";
			// Only &, < and > are escaped, which is enough for element text. & is replaced first
			// so the entities added after it are not escaped again.
			xml.append(String.format("\t<key>%s</key>\n\t<%s>%s</%s>\n", escape(entry.getKey()), type, escape(value.toString()), type));
		}
		xml.append("</dict>\n</plist>\n");
		// UTF-8 bytes match the encoding declared in the header.
		return DataUtils.writeToFile(StringUtils.stringDataUsingEncoding(xml.toString(), "UTF-8"), path);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Null when there is no such file (or it is no property list). */
	public static Dictionary withContentsOfFile(String path) {
		// Only a null result from initWithData gives a null Dictionary.
		XMLDOMParser parser = (XMLDOMParser)new XMLDOMParser().initWithData(DataUtils.dataWithContentsOfFile(path));
		if (parser == null)
			return null;
		Dictionary dictionary = new Dictionary();
		// Children of the dict alternate: key, value.
		Node[] nodes = parser.nodesFromQuery("/plist/dict/*");
		// i + 1 < length drops a trailing key that has no value; for example, five children give
		// two pairs.
		for (int i = 0; i + 1 < nodes.length; i += 2) {
			String type = nodes[i + 1].getNodeName(), text = nodes[i + 1].getTextContent();
			Object value = type.equals("real") ? Float.valueOf(text)
					: type.equals("integer") ? (Object)Long.valueOf(text) : text;
			dictionary.setObject(value, nodes[i].getTextContent());
		}
		return dictionary;
	}
}
