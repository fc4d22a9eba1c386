/*
 * Caches the child views of one content-page row in the news feed so an adapter can fill them
 * without searching the view tree on each bind. The constructor looks up each view once by id.
 * findViewById returns null for an id that is not in the inflated layout, so a field can be null
 * if the row layout lacks that view.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class ContentPageViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTextView;
    public TextView nameTextView;
    public TextView daysAgoTextView;
    public TextView descriptionTextView;
    public ImageView imageView;
    public ImageView likesImageView;
    public TextView likesTextView;
    public LinearLayout shareLayout;
    public RelativeLayout likesLayout;
    public LinearLayout layout;

    public ContentPageViewHolder(View view) {
        super(view);

        titleTextView = view.findViewById(R.id.titleTextView);
        daysAgoTextView = view.findViewById(R.id.daysAgoTextView);
        imageView = view.findViewById(R.id.imageView);
        likesImageView = view.findViewById(R.id.heartImageView);
        likesTextView = view.findViewById(R.id.likesTextView);
        shareLayout = view.findViewById(R.id.shareLayout);
        likesLayout = view.findViewById(R.id.likesLayout);
        layout = view.findViewById(R.id.layout);
        nameTextView = view.findViewById(R.id.nameTextView);
        // descriptionTextView is bound to the view whose id is summaryTextView, and likesImageView
        // above comes from heartImageView.
        descriptionTextView = view.findViewById(R.id.summaryTextView);
    }
}
