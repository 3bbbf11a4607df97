/* Stand-in for the Tapjoy SDK's database helper: the app's store database with the two tables the code writes. */
package com.tapjoy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {
	public static SQLiteDatabase getDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("tapjoy_vg.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tapjoy_VGStoreItems (VGStoreItemID TEXT PRIMARY KEY, AppleProductID TEXT, Price INTEGER,"
				+ " Name TEXT, Description TEXT, ItemTypeName TEXT, ItemsOwned INTEGER, ThumbImageName TEXT, FullImageName TEXT, DataFileName TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tapjoy_VGStoreItemAttribute (VGStoreItemID TEXT, AttributeName TEXT, AttributeValue TEXT)");
		return db;
	}
}
