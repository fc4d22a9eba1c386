package com.evralix.shopwellandroid.util.listview;

/**
 * Row model of a meta category: its id, display name and the drawable name of its image.
 */
public class Metacategory_ListViewItem
{
	public String itemId;
	public String itemName;
	public String imageName;
	
	public Metacategory_ListViewItem(String itemId, String itemName, String imageName)
	{
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.imageName = imageName;
	}
}
