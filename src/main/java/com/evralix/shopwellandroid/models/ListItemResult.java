/*
 * Describes one list item: product as ApiTradeUp, ids of lists holding it, quantity and unit,
 * label and note, crossed-off state with string timestamps, and crossing counters.
 */
package com.evralix.shopwellandroid.models;

public class ListItemResult {
	public ApiTradeUp product;

	public long id;	
	public long[] current_list_ids;
	public int quantity;
	public String quantity_unit;
	public String label;
	public String note;
	public boolean crossed_off;
	public String last_crossed_off;
	public String last_uncrossed;
	public String last_updated;
	public String date_created;

	public int crossed_off_count;
	public int uncrossed_count;
}
