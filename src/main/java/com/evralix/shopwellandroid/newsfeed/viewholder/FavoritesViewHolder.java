/*
 * Holds the views of a favorites feed row, looked up once by id when the holder is created so that
 * binding can reuse them without new lookups.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class FavoritesViewHolder extends RecyclerView.ViewHolder {

    public ImageView upArrowImageView;
    public TextView titleTextView;
    public TextView descriptionTextView;
    public LinearLayout productContainerLinearLayout;
    public TextView dateTextView;
    public Button favoritesButton;

    public FavoritesViewHolder(View view) {
        super(view);

        // upArrowImageView is the view with id icon, titleTextView is nameTextView and
        // dateTextView is daysAgoTextView.
        upArrowImageView = view.findViewById(R.id.icon);
        titleTextView = view.findViewById(R.id.nameTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        // This class adds no children to productContainerLinearLayout; it only keeps a reference
        // to it.
        productContainerLinearLayout = view.findViewById(R.id.productContainerLinearLayout);
        dateTextView = view.findViewById(R.id.daysAgoTextView);
        favoritesButton = view.findViewById(R.id.favoritesButton);
    }
}
