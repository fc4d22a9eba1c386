/*
 * Holds the views of a design-tile feed row: the tile image plus the like and share controls. Each
 * is found once by id in the constructor so an adapter can reuse it on every bind; an id absent
 * from the layout leaves its field null.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class DesignTileViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ImageView likesImageView;
    public TextView likesTextView;
    public LinearLayout shareLayout;
    public RelativeLayout likesLayout;
    public LinearLayout layout;

    public DesignTileViewHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.imageView);
        // The like icon is the view with id heartImageView.
        likesImageView = view.findViewById(R.id.heartImageView);
        likesTextView = view.findViewById(R.id.likesTextView);
        shareLayout = view.findViewById(R.id.shareLayout);
        likesLayout = view.findViewById(R.id.likesLayout);
        layout = view.findViewById(R.id.layout);
    }
}
