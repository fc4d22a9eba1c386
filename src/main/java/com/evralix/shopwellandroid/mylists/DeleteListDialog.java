/*
 * Confirmation dialog for deleting a list, showing its cover, name, author, item count and
 * follower count above delete and keep buttons. onCreate inflates the layout and looks up every
 * view, so updateWithList must be called after the dialog has been created. updateWithList fills
 * in the text and hands off to loadListImage. That method shows either one large image or a 2x2
 * grid of item thumbnails, depending on whether the list has its own image and on how many item
 * images it has.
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

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

/**
 * Allows user to delete a list when tapping on delete button
 */
public class DeleteListDialog extends Dialog implements View.OnClickListener {
    public Activity c;
    public Dialog d;
    public Button deleteBtn;
    public Button keepItBtn;
    public ImageView listItemImageView1;
    public ImageView listItemImageView2;
    public ImageView listItemImageView3;
    public ImageView listItemImageView4;
    public GridLayout gridImageView;
    public ImageView listImageView;
    public TextView followersCountTextView;
    public TextView listNameTextView;
    public TextView listDescriptionTextView;
    public TextView itemsQuantityTextView;

    public DeleteListDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    public void updateWithList(SWList list) {
        int followersCount = list.followersCount;
        // Counts of 1000 and up are shortened to thousands with one decimal: 1500 prints 1.5k
        // followers, while 999 prints 999 followers.
        if (followersCount >= 1000) {
            this.followersCountTextView.setText(String.format("%.1fk followers", followersCount/1000.0f));
        } else {
            this.followersCountTextView.setText(String.format("%d followers", followersCount));
        }
        this.listNameTextView.setText(list.name);
        // Requires createdBy to be set on the list.
        this.listDescriptionTextView.setText(String.format("by %s", list.createdBy.userName));
        this.itemsQuantityTextView.setText(String.format("%d items", list.listItemCount));

        // Update list images
        loadListImage(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_delete_list_dialog);

        this.gridImageView = findViewById(R.id.gridLayout2);
        // Kept hidden until loadListImage chooses between the grid and the single image view.
        this.gridImageView.setVisibility(View.INVISIBLE);
        this.listItemImageView1 = findViewById(R.id.thumbnail_image1);
        this.listItemImageView2 = findViewById(R.id.thumbnail_image2);
        this.listItemImageView3 = findViewById(R.id.thumbnail_image3);
        this.listItemImageView4 = findViewById(R.id.thumbnail_image4);
        this.listImageView = findViewById(R.id.list_image_view);
        this.listNameTextView = findViewById(R.id.list_name_text_view);
        this.listDescriptionTextView = findViewById(R.id.list_description_text_view);
        this.itemsQuantityTextView = findViewById(R.id.items_text_view);
        this.followersCountTextView = findViewById(R.id.list_followers_text_view);
        this.deleteBtn = findViewById(R.id.deleteBtn);
        this.keepItBtn = findViewById(R.id.keepItBtn);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /**
     * The list's own image URL wins; otherwise the number of item images picks the layout. Entries
     * equal to the text null get the placeholder, while null or empty entries leave their view as
     * it was.
     */
    public void loadListImage(SWList iList) {
        String image1 = null;
        String image2 = null;
        String image3 = null;
        String image4 = null;

        if (iList.listImageUrl != null) {
            this.listImageView.setVisibility(View.VISIBLE);
            this.gridImageView.setVisibility(View.INVISIBLE);
            // Scaled to fit inside the view without cropping.
            Picasso.get().load(iList.listImageUrl).fit().centerInside().into(this.listImageView);
        } else {
            this.listImageView.setVisibility(View.INVISIBLE);
            this.gridImageView.setVisibility(View.VISIBLE);

            // Pick the images for the grid cells
            switch (iList.listItemImages.size()) {
                case 1:
                    // A single image is shown in the large image view
                    this.listImageView.setVisibility(View.VISIBLE);
                    this.gridImageView.setVisibility(View.INVISIBLE);
                    String image = iList.listItemImages.get(0);
                    // The text null marks a missing image and gets the placeholder; a real null or
                    // an empty string loads nothing.
                    if (image != null && image.equals("null")) {
                        Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.listImageView);
                    } else {
                        if (notNullOrEmpty(image)) {
                            Picasso.get().load(image).fit().centerInside().into(this.listImageView);
                        }
                    }
                    // image1 to image4 remain null here, so the grid steps below skip every cell.
                    break;
                case 2:
                    // Two images go into opposite corners of the grid
                    image1 = iList.listItemImages.get(0);
                    // Cells 2 and 3 get no image and are skipped by the loading steps below.
                    image4 = iList.listItemImages.get(1);
                    break;
                case 3:
                    image1 = iList.listItemImages.get(0);
                    image2 = iList.listItemImages.get(1);
                    image3 = iList.listItemImages.get(2);
                    break;
                case 4:
                // More than four images fall through to here, so only the first four are shown;
                // for example, seven images fill cells 1 to 4 with entries 0 to 3.
                default:
                    image1 = iList.listItemImages.get(0);
                    image2 = iList.listItemImages.get(1);
                    image3 = iList.listItemImages.get(2);
                    image4 = iList.listItemImages.get(3);
                    break;
                // An empty list shows the bundled new-list image in the large view, and all four
                // names stay null, so the loading steps below do nothing.
                case 0:
                    this.listImageView.setVisibility(View.VISIBLE);
                    this.gridImageView.setVisibility(View.INVISIBLE);
                    this.listImageView.setImageResource(R.drawable.new_list_image);
                    break;
            }

            // Load each image into its grid cell with Picasso
            if (image1 != null && image1.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.listItemImageView1);
            } else {
                if (notNullOrEmpty(image1)) {
                    Picasso.get().load(image1).fit().centerInside().into(this.listItemImageView1);
                }
            }
            if (image2 != null && image2.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.listItemImageView2);
            } else {
                if (notNullOrEmpty(image2)) {
                    Picasso.get().load(image2).fit().centerInside().into(this.listItemImageView2);
                }
            }
            if (image3 != null && image3.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.listItemImageView3);
            } else {
                if (notNullOrEmpty(image3)) {
                    Picasso.get().load(image3).fit().centerInside().into(this.listItemImageView3);
                }
            }
            if (image4 != null && image4.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.listItemImageView4);
            } else {
                if (notNullOrEmpty(image4)) {
                    Picasso.get().load(image4).fit().centerInside().into(this.listItemImageView4);
                }
            }
        }
    }

    /**
     * False for null and for the empty string; any other value, including the text null, counts as
     * present.
     */
    private boolean notNullOrEmpty(Object object) {
        return object != null && !object.equals("");
    }
}
