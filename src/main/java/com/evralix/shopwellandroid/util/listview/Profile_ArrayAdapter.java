/*
 * Binds each Profile_ListViewItem to a row. The item's name is shown as the text, and its id is
 * stored as the text view's tag. A check image is shown only when the item is checked.
 */
package com.evralix.shopwellandroid.util.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;

public class Profile_ArrayAdapter extends ArrayAdapter<Profile_ListViewItem>
{
	Context mContext;
	int layoutResourceId;
	Profile_ListViewItem data[] = null;
	
	public Profile_ArrayAdapter(Context mContext, int layoutResourceId, Profile_ListViewItem[] data)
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
			// The cast requires mContext to be an Activity, or it fails here.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		
		Profile_ListViewItem listItem = this.data[position];
		
		TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
		textView1.setText(listItem.itemName);
		textView1.setTag(listItem.itemId);

		ImageView imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
		
		if(listItem.itemChecked) 
		{
			imageView1.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so an unchecked row leaves no space for the image.
			// Setting visibility in both branches also clears state left on a recycled row.
			imageView1.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
