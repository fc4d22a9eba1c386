/*
 * Holds the views of a recipe card in the feed: title, image, tags, calories and preparation text,
 * plus the like controls. They are found once by id when the holder is built, and an adapter
 * writes into them on each bind instead of looking them up again.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class RecipeViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTextView;
    public ImageView imageView;
    public TextView tagsTextView;
    public TextView caloriesTextView;
    public TextView prepTextView;
    public LinearLayout layout;
    public RelativeLayout likesLayout;
    public ImageView likesImageView;
    public TextView likesTextView;

    public RecipeViewHolder(View view) {
        super(view);

        titleTextView = view.findViewById(R.id.titleTextView);
        imageView = view.findViewById(R.id.imageView);
        tagsTextView = view.findViewById(R.id.tagsTextView);
        caloriesTextView = view.findViewById(R.id.caloriesTextView);
        prepTextView = view.findViewById(R.id.prepTextView);
        layout = view.findViewById(R.id.layout);
        // The like control is likesLayout together with likesImageView, which comes from id
        // heartImageView; this holder has no share layout.
        likesLayout = view.findViewById(R.id.likesLayout);
        likesImageView = view.findViewById(R.id.heartImageView);
        likesTextView = view.findViewById(R.id.likesTextView);
    }
}
