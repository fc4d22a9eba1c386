/*
 * Holds the views of one quick-tip feed row: the category, age, title, summary and image, plus the
 * like and share controls. Each is looked up once by id in the constructor, so an adapter can
 * rebind the same holder many times without searching the tree again.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class QuickTipViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTextView;
    public TextView categoryTextView;
    public TextView daysAgoTextView;
    public TextView summaryTextView;
    public ImageView imageView;
    public ImageView likesImageView;
    public TextView likesTextView;
    public LinearLayout shareLayout;
    public RelativeLayout likesLayout;
    public LinearLayout layout;

    public QuickTipViewHolder(View view) {
        super(view);

        // categoryTextView comes from the id quickTipCategory, and likesImageView below comes from
        // heartImageView; each lookup is independent, so their order does not matter.
        categoryTextView = view.findViewById(R.id.quickTipCategory);
        daysAgoTextView = view.findViewById(R.id.daysAgoTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        imageView = view.findViewById(R.id.imageView);
        likesImageView = view.findViewById(R.id.heartImageView);
        likesTextView = view.findViewById(R.id.likesTextView);
        shareLayout = view.findViewById(R.id.shareLayout);
        likesLayout = view.findViewById(R.id.likesLayout);
        layout = view.findViewById(R.id.layout);
        summaryTextView = view.findViewById(R.id.summaryTextView);
    }
}
