package com.evralix.shopwellandroid.util.listview;

/**
 * Row model of a demographic, from a demographicIds entry "name|id|icon|image"; itemChecked marks
 * the chosen demographic.
 */
public class Demographics_ListViewItem
{
	public String itemId;
	public String itemName;
	public String itemIcon;
	public String itemImage;
	public boolean itemChecked;
	
	public Demographics_ListViewItem(String itemId, String itemName, String itemIcon, String itemImage, boolean itemChecked)
	{
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemIcon = itemIcon;
		this.itemImage = itemImage;
		this.itemChecked = itemChecked;
	}
}
