/*
 * Holds one profile row's id, display name and checked flag, as read by Profile_ArrayAdapter.
 */
package com.evralix.shopwellandroid.util.listview;

public class Profile_ListViewItem
{
	@Override
	public String toString()
	{
		return "Profile_ListViewItem [itemId=" + itemId + ", itemName="
				+ itemName + ", itemChecked=" + itemChecked + "]";
	}

	public String itemId;
	public String itemName;
	/**
	 * Boxed Boolean: the adapter unboxes it, so a null here throws when the row is drawn.
	 */
	public Boolean itemChecked;
	
	public Profile_ListViewItem(String itemId, String itemName, Boolean itemChecked)
	{
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemChecked = itemChecked;
	}
}
