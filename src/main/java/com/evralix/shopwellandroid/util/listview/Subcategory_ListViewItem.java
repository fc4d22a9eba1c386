/*
 * Pairs a subcategory's id with its display name for Subcategory_ArrayAdapter rows.
 */
package com.evralix.shopwellandroid.util.listview;

public class Subcategory_ListViewItem
{
	public String itemId;
	public String itemName;
	
	public Subcategory_ListViewItem(String itemId, String itemname)
	{
		super();
		this.itemId = itemId;
		this.itemName = itemname;
	}
}
