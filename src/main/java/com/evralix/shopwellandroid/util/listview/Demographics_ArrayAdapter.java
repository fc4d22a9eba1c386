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

/**
 * Shows each demographic's name; the checked row shows its check mark (imageView1) and arrow
 * (imageView3), the others the unchecked mark (imageView2), as the click handler toggles them.
 * The id rides on the text view's tag.
 */
public class Demographics_ArrayAdapter extends ArrayAdapter<Demographics_ListViewItem>
{
	Context mContext;
	int layoutResourceId;
	Demographics_ListViewItem data[] = null;
	
	public Demographics_ArrayAdapter(Context mContext, int layoutResourceId, Demographics_ListViewItem[] data)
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
			// The context must be an Activity or this cast throws.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		
		Demographics_ListViewItem listItem = this.data[position];
		
		TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
		textView1.setText(listItem.itemName);
		// Profile_Demographics reads the chosen demographic id back from this tag.
		textView1.setTag(listItem.itemId);

		ImageView imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView)convertView.findViewById(R.id.imageView3);

		// Both states are set, or a recycled row keeps the previous item's state.
		if(listItem.itemChecked)
		{
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.VISIBLE);
		}
		else
		{
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
