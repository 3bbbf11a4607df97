/*
 * Stand-in for the Tapjoy SDK's parser of an item list:
 * <VGStoreItems><VGStoreItem><VGStoreItemID/>...<Attributes><Attribute>...</Attribute></Attributes></VGStoreItem></VGStoreItems>.
 * Returns the ProductItems, or null when the answer cannot be read.
 */
package com.tapjoy;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class PurchasedItemsParser {
	/** kind: 0 store items, 1 purchased items; both use the same format. */
	public static ArrayList parse(InputStream in, int kind, TJCVirtualGoods goods) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("VGStoreItem");
			ArrayList<ProductItem> items = new ArrayList<ProductItem>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				ProductItem item = new ProductItem();
				item.id = text(e, "VGStoreItemID");
				item.appleProductID = text(e, "AppleProductID");
				item.name = text(e, "Name");
				item.description = text(e, "Description");
				item.itemTypeName = text(e, "ItemTypeName");
				item.price = text(e, "Price");
				item.numberOwned = Integer.parseInt("0" + text(e, "NumberOwned"));
				item.thumbImageName = text(e, "ThumbImageURL");
				item.fullImageName = text(e, "FullImageURL");
				item.datafileUrl = text(e, "DatafileURL");
				NodeList attributes = e.getElementsByTagName("Attribute");
				for (int j = 0; j < attributes.getLength(); j++) {
					Element a = (Element) attributes.item(j);
					item.attributes.add(new VirtualGoodAttribute(text(a, "AttributeName"), text(a, "AttributeValue")));
				}
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			TapjoyLog.e("Virtual Goods", "Cannot read the item list: " + e);
			return null;
		}
	}

	/** The element's text, or "" for a missing or empty element. */
	static String text(Element parent, String tag) {
		String value = XmlUtil.getElementText(parent.getElementsByTagName(tag));
		return value == null ? "" : value;
	}
}
