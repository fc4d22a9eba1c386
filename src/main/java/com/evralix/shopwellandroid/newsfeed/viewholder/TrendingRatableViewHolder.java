/*
 * Holds the views of a trending row of ratable products, found once by id in the constructor. It
 * has the same fields as the favorites holder, except that it has no favorites button.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class TrendingRatableViewHolder extends RecyclerView.ViewHolder {

    public ImageView upArrowImageView;
    public TextView titleTextView;
    public TextView descriptionTextView;
    public LinearLayout productContainerLinearLayout;
    public TextView dateTextView;

    public TrendingRatableViewHolder(View view) {
        super(view);

        // upArrowImageView is the view with id icon, and dateTextView is the one with id
        // daysAgoTextView.
        upArrowImageView = view.findViewById(R.id.icon);
        titleTextView = view.findViewById(R.id.nameTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        productContainerLinearLayout = view.findViewById(R.id.productContainerLinearLayout);
        dateTextView = view.findViewById(R.id.daysAgoTextView);
    }
}
