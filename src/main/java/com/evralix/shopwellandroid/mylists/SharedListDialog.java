/*
 * Shows a list that was shared with the user as a preview card with the creator, follower count,
 * item count and a header picture. onCreate removes the title bar, inflates the layout, caches the
 * views in public fields and sets the ignore button to dismiss, so loadUIWithList must be called
 * after the dialog has been shown. loadUIWithList stores the list, formats the text fields and
 * passes the picture choice to loadListImage. The view button and the loading layout are only
 * looked up here and exposed as public fields.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

public class SharedListDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * The last list passed to loadUIWithList; null until the first call.
     */
    public SWList list;

    public ConstraintLayout loadingLayout;
    public GridLayout gridImageView;
    public ImageView listItemImageView1;
    public ImageView listItemImageView2;
    public ImageView listItemImageView3;
    public ImageView listItemImageView4;
    public ImageView listImageView;
    public TextView listNameTextView;
    public TextView listDescriptionTextView;
    public TextView itemsQuantityTextView;
    public TextView followersCountTextView;
    public Button viewButton;
    public Button ignoreButton;

    public SharedListDialog(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shared_list_dialog);

        loadingLayout = findViewById(R.id.loading_layout);

        gridImageView = findViewById(R.id.gridLayout2);
        // INVISIBLE keeps the grid's space in the layout until loadListImage picks between the
        // grid and the large image.
        gridImageView.setVisibility(View.INVISIBLE);

        listItemImageView1 = findViewById(R.id.thumbnail_image1);
        listItemImageView2 = findViewById(R.id.thumbnail_image2);
        listItemImageView3 = findViewById(R.id.thumbnail_image3);
        listItemImageView4 = findViewById(R.id.thumbnail_image4);

        listImageView = findViewById(R.id.list_image_view);
        listNameTextView = findViewById(R.id.list_name_text_view);
        listDescriptionTextView = findViewById(R.id.list_description_text_view);
        itemsQuantityTextView = findViewById(R.id.items_text_view);
        followersCountTextView = findViewById(R.id.list_followers_text_view);

        viewButton = findViewById(R.id.view_list_button);

        ignoreButton = findViewById(R.id.ignore_button);
        // Ignore only closes the dialog; the list field and the views are not changed.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Requires a non-null list with a non-null createdBy, because createdBy.userName is read
     * directly.
     */
    public void loadUIWithList(SWList list) {
        this.list = list;
        int followersCount = list.followersCount;
        // Counts of 1000 and up are shown in thousands with one rounded decimal. For example, 1500
        // gives "1.5k followers", 1999 gives "2.0k followers", and 999 stays "999 followers".
        if(followersCount >= 1000){
            float result = ((float)followersCount) / 1000.0F;
            // String.format uses the default locale, so on some devices the separator is a comma,
            // as in "1,5k followers".
            followersCountTextView.setText(String.format("%.1fk followers", result));
        } else {
            followersCountTextView.setText(String.format("%d followers", followersCount));
        }
        listNameTextView.setText(this.list.name );
        // The second line shows the creator's name rather than the list description; a null
        // userName prints "by null".
        listDescriptionTextView.setText(String.format("by %s", this.list.createdBy.userName));

        itemsQuantityTextView.setText(String.format("%d items", this.list.listItemCount));
        loadListImage(this.list);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Header image rules, the same as in the rename dialog. A list image URL wins. Otherwise 0
     * items show the new-list artwork and 1 item shows in the large view. 2 items go to the
     * diagonal slots 1 and 4, and 3 items fill slots in order. 4 or more items show the first
     * four in order.
     */
    public void loadListImage(SWList list) {
        // Any non-null URL wins here, including an empty one.
        if (list.listImageUrl != null) {
            listImageView.setVisibility(View.VISIBLE);
            gridImageView.setVisibility(View.INVISIBLE);
            Picasso.get().load(list.listImageUrl).fit().centerInside().into(listImageView);
        } else {
            listImageView.setVisibility(View.INVISIBLE);
            // Grid mode is the default for the item cases; the zero-item and one-item branches
            // switch back to the large view.
            gridImageView.setVisibility(View.VISIBLE);

            // Slots left null are skipped by the loading steps below, so thumbnails from an
            // earlier call stay in place.
            String image1 = null;
            String image2 = null;
            String image3 = null;
            String image4 = null;

            if(list.listItemImages.size() == 0){
                listImageView.setVisibility(View.VISIBLE);
                gridImageView.setVisibility(View.INVISIBLE);
                listImageView.setImageResource(R.drawable.new_list_image);
            }else if(list.listItemImages.size() == 1){
                listImageView.setVisibility(View.VISIBLE);
                gridImageView.setVisibility(View.INVISIBLE);
                String imageUrl = list.listItemImages.get(0);
                // The string "null" gives the placeholder. A null or empty URL loads nothing, so
                // the large view keeps any earlier picture.
                if (imageUrl != null && imageUrl.equals("null")) {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listImageView);
                } else if (notNullOrEmpty(imageUrl)) {
                    Picasso.get().load(imageUrl).fit().centerInside().into(listImageView);
                }
            }else if(list.listItemImages.size() == 2) {
                // Two images fill opposite corners of the grid
                image1 = list.listItemImages.get(0);
                image4 = list.listItemImages.get(1);
            }else if(list.listItemImages.size() == 3) {
                image1 = list.listItemImages.get(0);
                image2 = list.listItemImages.get(1);
                image3 = list.listItemImages.get(2);
            }else if(list.listItemImages.size() >= 4){
                image1 = list.listItemImages.get(0);
                image2 = list.listItemImages.get(1);
                image3 = list.listItemImages.get(2);
                image4 = list.listItemImages.get(3);
            }

            // Each slot uses the same rule: "null" gives the placeholder, a non-empty URL is
            // loaded, and null or "" leaves the slot untouched. For two items only slots 1 and 4
            // are set.
            if (image1 != null && image1.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView1);
            } else if (notNullOrEmpty(image1)) {
                Picasso.get().load(image1).fit().centerInside().into(listItemImageView1);
            }

            if (image2 != null && image2.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView2);
            } else if (notNullOrEmpty(image2)) {
                Picasso.get().load(image2).fit().centerInside().into(listItemImageView2);

            }

            if (image3 != null && image3.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView3);
            } else if (notNullOrEmpty(image3)) {
                Picasso.get().load(image3).fit().centerInside().into(listItemImageView3);
            }

            if (image4 != null && image4.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView4);
            } else if (notNullOrEmpty(image4)) {
                Picasso.get().load(image4).fit().centerInside().into(listItemImageView4);
            }
        }
    }

    /**
     * Uses Object.equals, so only a String equal to "" counts as empty; whitespace is treated as a
     * real URL.
     */
    private boolean notNullOrEmpty(Object obj) {
        return obj != null && !obj.equals("");
    }
}
