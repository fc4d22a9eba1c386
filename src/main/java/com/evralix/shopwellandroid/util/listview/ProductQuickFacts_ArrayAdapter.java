/*
 * Renders each quick-fact string as a row. The part before the '|' becomes the text, and the part
 * after it picks the icon and an optional asterisk marker. getView reuses a recycled row when it
 * is given one; otherwise it inflates the layout through the Activity held in mContext. The icon
 * is then looked up by drawable name at run time.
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

public class ProductQuickFacts_ArrayAdapter extends ArrayAdapter<String>
{
	Context mContext;
	int layoutResourceId;
	String data[] = null;
	
	private ImageView imageButton1;
	/**
	 * Both view fields are reassigned on every getView call, so they only point at the views of
	 * the row drawn last.
	 */
	private TextView quickfacttext;
	
	public ProductQuickFacts_ArrayAdapter(Context mContext, int layoutResourceId, String[] data)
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
		
		String listItem = this.data[position];
		
		quickfacttext = (TextView)convertView.findViewById(R.id.quickfacttext);
		imageButton1 = (ImageView)convertView.findViewById(R.id.imageButton1);
		
		// Each entry has the form "text|field"
		String quickfact_field = listItem.split("\\|")[1];
		// Each entry needs at least one '|', or index 1 does not exist; e.g. "High
		// fiber|matching_increase" gives text "High fiber" and field "matching_increase".
		String quickfact_text = listItem.split("\\|")[0];

		int image_resource_id = 0;

		// Fields are compared ignoring case; increases map to the "like" icon and decreases to
		// "dontlike".
		if(quickfact_field.equalsIgnoreCase("matching_increase") || quickfact_field.equalsIgnoreCase("other_increase"))
		{
			image_resource_id = mContext.getResources().getIdentifier("like",  "drawable",  mContext.getPackageName());
		}
		else if(quickfact_field.equalsIgnoreCase("matching_decrease") || quickfact_field.equalsIgnoreCase("other_decrease"))
		{
			image_resource_id = mContext.getResources().getIdentifier("dontlike",  "drawable",  mContext.getPackageName());
		}
		else if(quickfact_field.equalsIgnoreCase("moderation_preferences"))
		{
			image_resource_id = mContext.getResources().getIdentifier("warnicon",  "drawable",  mContext.getPackageName());
		}
		else if(quickfact_field.equalsIgnoreCase("avoid_preference"))
		{
			image_resource_id = mContext.getResources().getIdentifier("avoid_small",  "drawable",  mContext.getPackageName());
		}
		else {
			// Any field not matched above falls back to the same "avoid_small" icon as
			// avoid_preference.
			image_resource_id = mContext.getResources().getIdentifier("avoid_small",  "drawable",  mContext.getPackageName());
		}
		
		imageButton1.setImageResource(image_resource_id);

		// Only the "other_" fields get a trailing asterisk, e.g. "Sodium|other_decrease" shows
		// "Sodium *".
		if(quickfact_field.equalsIgnoreCase("other_increase") || quickfact_field.equalsIgnoreCase("other_decrease"))
		{
			quickfacttext.setText(quickfact_text + " *");
		}
		else
		{
			quickfacttext.setText(quickfact_text);
		}

		return convertView;
	}
}
