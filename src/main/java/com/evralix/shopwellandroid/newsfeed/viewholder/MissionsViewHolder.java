/*
 * Holds the views of one mission card in the feed: title, description, reward, image, completion
 * marker and type label. Each is found once by id in the constructor, so an adapter can set them
 * on every bind without a new lookup.
 */
package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

public class MissionsViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTextView;
    public TextView descriptionTextView;
    public TextView rewardTextView;
    public ImageView imageView;
    public LinearLayout mainLayout;
    public ImageView completedImageView;
    public TextView missionTypeTextView;

    public MissionsViewHolder(View view) {
        super(view);

        titleTextView = view.findViewById(R.id.titleTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        rewardTextView = view.findViewById(R.id.rewardTextView);
        imageView = view.findViewById(R.id.imageView);
        mainLayout = view.findViewById(R.id.mainLayout);
        completedImageView = view.findViewById(R.id.completedImageView);
        // missionTypeTextView is bound to the view with id cardTypeTextView.
        missionTypeTextView = view.findViewById(R.id.cardTypeTextView);
    }
}
