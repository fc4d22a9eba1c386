/*
 * Renders a list's summary card: either a list image or a four-slot thumbnail grid, plus the item
 * count, name, creator and follower count. innit inflates list_detail_information_view and looks
 * up the child views once. updateWithList then fills the texts from an SWList and calls
 * loadListImage, which chooses between the single image view and the grid and feeds URLs or
 * drawables to Picasso. After loadListImage returns, exactly one of the single image view and the
 * grid is visible.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

public class ListDetailInformationView extends ConstraintLayout {

    public ImageView listImageView, listItemImageView1, listItemImageView2, listItemImageView3, listItemImageView4;
    public CardView imageCardView;

    public TextView itemCountTextView, followersCountTextView, listNameTextView, description;
    public GridLayout gridImageView;

    public ListDetailInformationView(@NonNull Context context) {
        super(context);
        innit();
    }

    public ListDetailInformationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ListDetailInformationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.list_detail_information_view, this);

        imageCardView = findViewById(R.id.card_view);
        gridImageView = findViewById(R.id.gridLayout);
        // The grid starts hidden; loadListImage shows it only when there is no list image URL and
        // there are two or more item images.
        gridImageView.setVisibility(INVISIBLE);

        // This text view holds the creator line, which updateWithList fills as "by <userName>".
        description = findViewById(R.id.list_creator_name_text_view);

        followersCountTextView = findViewById(R.id.followers_count_text_view);
        itemCountTextView = findViewById(R.id.item_count_text_view);

        listItemImageView1 = findViewById(R.id.thumbnail_image1);
        listItemImageView2 = findViewById(R.id.thumbnail_image2);
        listItemImageView3 = findViewById(R.id.thumbnail_image3);
        listItemImageView4 = findViewById(R.id.thumbnail_image4);

        listImageView = findViewById(R.id.list_image_view);
        listNameTextView = findViewById(R.id.list_name_text_view);

    }

    /**
     * Requires list, list.createdBy and list.listItemImages to be non-null, since each is
     * dereferenced without a check.
     */
    public void updateWithList(SWList list) {
        loadListImage(list);
        itemCountTextView.setText(String.format("%d items", list.listItemCount));
        listNameTextView.setText(list.name);
        description.setText(String.format("by %s", list.createdBy.userName));

        int followersCount = list.followersCount;

        // Counts of 1000 and up are shown in thousands with one decimal: 1500 gives "1.5k
        // followers" and 1000 gives "1.0k followers". Exactly 1 uses the singular, while 0 and 999
        // use "followers". String.format uses the default locale, so the decimal separator can
        // vary.
        if (followersCount >= 1000) {
            followersCountTextView.setText(String.format("%.1fk followers", followersCount/1000.0f));
        } else if (followersCount == 1) {
            followersCountTextView.setText(String.format("%d follower", followersCount));
        } else {
            followersCountTextView.setText(String.format("%d followers",  followersCount));
        }
    }

    /**
     * A non-null list image URL always wins. Otherwise listItemImages fills the grid. Sizes of 4
     * and above fill the grid with the first four images.
     */
    public void loadListImage(SWList list) {
        if (list.listImageUrl != null) {
            listImageView.setVisibility(VISIBLE);
            gridImageView.setVisibility(INVISIBLE);
            // fit() waits until the view is measured and scales the image to its size;
            // centerInside keeps the whole image visible without cropping.
            Picasso.get().load(list.listImageUrl).fit().centerInside().into(listImageView);
        } else {
            listImageView.setVisibility(INVISIBLE);
            gridImageView.setVisibility(VISIBLE);
            String imageUrlOne = null;
            String imageUrlTwo = null;
            String imageUrlThree = null;
            String imageUrlFour = null;

            // The size decides the layout. Cases 0 and 1 switch back to the single image view
            // after the grid was just shown, so only two or more images keep the grid.
            switch (list.listItemImages.size()) {
                case 0:
                    listImageView.setVisibility(VISIBLE);
                    gridImageView.setVisibility(INVISIBLE);
                    // An empty image list shows the bundled new_list_image drawable.
                    listImageView.setImageResource(R.drawable.new_list_image);
                    break;
                case 1:
                    listImageView.setVisibility(VISIBLE);
                    gridImageView.setVisibility(INVISIBLE);
                    String singleImageUrl = list.listItemImages.get(0);
                    // An entry equal to the text "null" gets the product placeholder. An actual
                    // null or an empty string loads nothing and leaves the image view showing what
                    // it had.
                    if (singleImageUrl != null && singleImageUrl.equals("null")) {
                        Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listImageView);
                    } else if (notNullOrEmpty(singleImageUrl)) {
                        Picasso.get().load(singleImageUrl).fit().centerInside().into(listImageView);
                    }
                    break;
                case 2:
                    // two images go diagonally, the other corners get placeholder thumbnails
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlFour = list.listItemImages.get(1);
                    Picasso.get().load(R.drawable.list_thumbnail2).fit().centerInside().into(listItemImageView2);
                    Picasso.get().load(R.drawable.list_thumbnail3).fit().centerInside().into(listItemImageView3);
                    break;
                case 3:
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlTwo = list.listItemImages.get(1);
                    imageUrlThree = list.listItemImages.get(2);
                    // With three images the fourth slot gets list_thumbnail4, so that corner does
                    // not stay blank.
                    Picasso.get().load(R.drawable.list_thumbnail4).fit().centerInside().into(listItemImageView4);
                    break;
                default:
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlTwo = list.listItemImages.get(1);
                    imageUrlThree = list.listItemImages.get(2);
                    imageUrlFour = list.listItemImages.get(3);
                    break;
            }

            // Each slot follows the same rule as the single-image case: the text "null" maps to
            // the placeholder, null or empty leaves the slot untouched, and anything else is
            // loaded as a URL. Slots the switch did not set stay null and are skipped, so with two
            // images slots two and three keep the thumbnails loaded above.
            if (imageUrlOne != null && imageUrlOne.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView1);
            } else if (notNullOrEmpty(imageUrlOne)) {
                Picasso.get().load(imageUrlOne).fit().centerInside().into(listItemImageView1);
            }

            if (imageUrlTwo != null && imageUrlTwo.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView2);
            } else if (notNullOrEmpty(imageUrlTwo)) {
                Picasso.get().load(imageUrlTwo).fit().centerInside().into(listItemImageView2);
            }

            if (imageUrlThree != null && imageUrlThree.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView3);
            } else if (notNullOrEmpty(imageUrlThree)) {
                Picasso.get().load(imageUrlThree).fit().centerInside().into(listItemImageView3);
            }

            if (imageUrlFour != null && imageUrlFour.equals("null")) {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listItemImageView4);
            } else if (notNullOrEmpty(imageUrlFour)) {
                Picasso.get().load(imageUrlFour).fit().centerInside().into(listItemImageView4);
            }
        }


    }

    /**
     * Takes Object and uses equals(""), so only a zero-length String counts as empty; whitespace
     * is not trimmed and would be loaded as a URL.
     */
    private boolean notNullOrEmpty(Object value) {
        return value != null && !value.equals("");
    }
}
