/*
 * Holds the views of a notification card in the feed, found by id once per holder so that binding
 * needs no further lookups. findViewById yields null for an id that is not in the inflated layout.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView nameTextView;
    public TextView descriptionTextView;
    public LinearLayout cardRelativeLayout;
    public RelativeLayout closeRelativeLayout;
    public TextView badgeTextView;
    public ImageView imageView;
    public RelativeLayout layout;

    public NotificationViewHolder(View view) {
        super(view);

        nameTextView = view.findViewById(R.id.nameTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        // The field is typed as a LinearLayout, so the view with id cardRelativeLayout must be a
        // LinearLayout; otherwise this assignment throws a ClassCastException.
        cardRelativeLayout = view.findViewById(R.id.cardRelativeLayout);
        closeRelativeLayout = view.findViewById(R.id.closeRelativeLayout);
        badgeTextView = view.findViewById(R.id.badgeTextView);
        imageView = view.findViewById(R.id.imageView);
        layout = view.findViewById(R.id.layout);
    }
}
