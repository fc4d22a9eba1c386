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
 * Shows meta category names with their images; the id rides on the text view's tag and the image's
 * drawable resource id on the image view's tag, where the click handlers read them back.
 */
public class Metacategory_ArrayAdapter extends ArrayAdapter<Metacategory_ListViewItem>
{
	Context mContext;
	int layoutResourceId;
	Metacategory_ListViewItem data[] = null;
	
	public Metacategory_ArrayAdapter(Context mContext, int layoutResourceId, Metacategory_ListViewItem[] data)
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
		
		Metacategory_ListViewItem listItem = this.data[position];
		
		TextView textView1 = (TextView)convertView.findViewById(R.id.browseListTextView);
		textView1.setText(listItem.itemName);
		textView1.setTag(listItem.itemId);

		// getIdentifier returns 0 when no drawable has that name; Browse_Subcategory parses the
		// tag back into the resource id for its header image.
		int imageResourceId = mContext.getResources().getIdentifier(listItem.imageName, "drawable", mContext.getPackageName());
		ImageView imageView1 = (ImageView)convertView.findViewById(R.id.browseListImageView);
		imageView1.setImageResource(imageResourceId);
		imageView1.setTag(imageResourceId);
		
		return convertView;
	}
}
