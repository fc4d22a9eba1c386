/*
 * Binds each Subcategory_ListViewItem to a browse-list row, showing its name and keeping its id as
 * the text view's tag.
 */
package com.evralix.shopwellandroid.util.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;

public class Subcategory_ArrayAdapter extends ArrayAdapter<Subcategory_ListViewItem>
{
	Context mContext;
	int layoutResourceId;
	Subcategory_ListViewItem data[] = null;
	
	public Subcategory_ArrayAdapter(Context mContext, int layoutResourceId, Subcategory_ListViewItem[] data)
	{
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// A row is inflated only when the list offers no recycled view; mContext must be an
			// Activity for the cast to succeed.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		
		Subcategory_ListViewItem listItem = this.data[position];
		
		TextView textView1 = (TextView)convertView.findViewById(R.id.browseListTextView);
		textView1.setText(listItem.itemName);
		// Both text and tag are set on every call, so a recycled row never keeps the previous
		// item's name or id.
		textView1.setTag(listItem.itemId);
		
		return convertView;
	}
}
