/*
 * Shows each recent-search string as a row, splitting it at '~' into a visible label and a tag
 * kept on the text view.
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

public class RecentSearches_ArrayAdapter extends ArrayAdapter<String>
{
	Context mContext;
	int layoutResourceId;
	String data[] = null;
	/**
	 * Overwritten on each getView call, so it holds only the last row's view.
	 */
	TextView textView1;
	
	public RecentSearches_ArrayAdapter(Context mContext, int layoutResourceId, String[] data)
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
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		
		// Each entry has the form "label~tag"; the tag part is optional
		String textToSet = this.data[position];
		
		textView1 = (TextView)convertView.findViewById(R.id.TextView1);
		textView1.setText(textToSet.split("~")[0]);

		// Without a '~' the split has one element, so the tag is empty. For example, "milk~123"
		// shows "milk" with tag "123", while "milk" shows "milk" with an empty tag.
		textView1.setTag((textToSet.split("~").length == 1) ? "" : textToSet.split("~")[1]);
		
		return convertView;
	}
}
