/* Stand-in for the Tapjoy SDK's name/value attribute of a virtual good. */
package com.tapjoy;

public class VirtualGoodAttribute {
	final String name, value;

	VirtualGoodAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getAttributeName() { return name; }
	public String getAttributeValue() { return value; }
}
