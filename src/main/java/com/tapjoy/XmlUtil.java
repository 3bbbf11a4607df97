/*
 * Returns the child node values of the list's first node, joined and trimmed, or null when the
 * list is empty or nothing was joined.
 */
package com.tapjoy;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

	public static String getElementText(NodeList nodeList) {
		Element element = (Element)nodeList.item(0);
		
		if (element != null) {
			NodeList children = element.getChildNodes();
			int clength = children.getLength();
			String value = "";
			
			for (int j = 0; j < clength; j++) {
				Node child = children.item(j);
			
				if (child != null) {
					value += child.getNodeValue();
				}
			}
			
			// Emptiness is tested before trimming, so whitespace-only text such as "  " returns ""
			// rather than null.
			if (value != null && !value.equals("")) {
				return value.trim();
			} 
			else {
				return null;
			}
		} 
		else {
			return null;
		}
	}
	
}
