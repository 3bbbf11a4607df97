/* Stand-in for the Tapjoy SDK's virtual good, as read from the store XML or the local tables. */
package com.tapjoy;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ProductItem {
	/** Index of the first purchased item whose image is not loaded yet. */
	static int imageLoadIndex;
	String id, appleProductID, name, description, itemTypeName, price, thumbImageName, fullImageName, datafileUrl;
	String dataFileLocation = "";
	int numberOwned;
	Drawable image;
	final List<VirtualGoodAttribute> attributes = new ArrayList<VirtualGoodAttribute>();

	public String getId() { return id; }
	public String getAppleProductID() { return appleProductID; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getItemTypeName() { return itemTypeName; }
	public String getPrice() { return price; }
	public int getNumberOwned() { return numberOwned; }
	public String getThumbImageName() { return thumbImageName; }
	public String getFullImageName() { return fullImageName; }
	public String getDatafileUrl() { return datafileUrl; }
	public Drawable getImage() { return image; }
	public List<VirtualGoodAttribute> getAttributes() { return attributes; }
	public void setDataFileLocation(String location) { dataFileLocation = location; }
}
