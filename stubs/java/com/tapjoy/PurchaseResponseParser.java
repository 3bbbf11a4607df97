/*
 * Stand-in for the Tapjoy SDK's parser of a purchase answer:
 * <PurchaseResponse><Success>true|false</Success><Message/><ErrorMessage/></PurchaseResponse>.
 * Returns [message, "true"/"false", error text or ""], or null when the answer cannot be read.
 */
package com.tapjoy;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class PurchaseResponseParser {
	public static ArrayList parse(InputStream in, TJCVirtualGoods goods) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			ArrayList<String> result = new ArrayList<String>();
			result.add(PurchasedItemsParser.text(root, "Message"));
			result.add("true".equalsIgnoreCase(PurchasedItemsParser.text(root, "Success")) ? "true" : "false");
			result.add(PurchasedItemsParser.text(root, "ErrorMessage"));
			return result;
		} catch (Exception e) {
			TapjoyLog.e("Virtual Goods", "Cannot read the purchase answer: " + e);
			return null;
		}
	}
}
