/*
 * Renders a list's share card: item count, name, description, and either a single list image or a
 * four-slot thumbnail grid. innit inflates list_share_information_view and binds the children
 * once. updateWithList fills the text views and finishes with loadListImage, which chooses between
 * the single image view and the grid and hands URLs or drawables to Picasso. Grid slots that
 * receive no image are left as they were.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

public class ListShareInformationView extends ConstraintLayout {

    public ImageView listImageView, listItemImageView1, listItemImageView2, listItemImageView3, listItemImageView4;

    public TextView itemCount, listNameTextView, listDescriptionTextView;
    public GridLayout gridImageView;

    public ListShareInformationView(@NonNull Context context) {
        super(context);
        innit();
    }

    public ListShareInformationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ListShareInformationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.list_share_information_view, this);


        gridImageView = findViewById(R.id.gridLayout);
        // The grid stays hidden until loadListImage decides it is needed.
        gridImageView.setVisibility(INVISIBLE);

        listItemImageView1 = findViewById(R.id.thumbnail_image1);
        listItemImageView2 = findViewById(R.id.thumbnail_image2);
        listItemImageView3 = findViewById(R.id.thumbnail_image3);
        listItemImageView4 = findViewById(R.id.thumbnail_image4);

        listImageView = findViewById(R.id.list_image_view);
        itemCount = findViewById(R.id.item_count_text_view);
        listNameTextView = findViewById(R.id.list_name_text_view);
        listDescriptionTextView = findViewById(R.id.list_description_text_view);
    }

    public void updateWithList(SWList list) {
        // The list image URL is first requested into the first thumbnail slot. loadListImage runs
        // afterwards and, in the grid branches that set slot one, issues a later request into the
        // same view.
        Picasso.get().load(list.listImageUrl).fit().centerInside().into(listItemImageView1);
        itemCount.setText(String.format("%d items", list.listItemCount));
        listNameTextView.setText(list.name);
        // A null description shows empty text, since TextView treats a null CharSequence as empty.
        listDescriptionTextView.setText(list.description);

        loadListImage(list);
    }

    public void loadListImage(SWList list) {
        // A non-null URL wins even when item images exist; the grid is hidden and its slots are
        // not touched.
        if (list.listImageUrl != null) {
            listImageView.setVisibility(VISIBLE);
            gridImageView.setVisibility(INVISIBLE);
            Picasso.get().load(list.listImageUrl).fit().centerInside().into(listImageView);
        } else {
            listImageView.setVisibility(INVISIBLE);
            gridImageView.setVisibility(VISIBLE);
            String imageUrlOne = null;
            String imageUrlTwo = null;
            String imageUrlThree = null;
            String imageUrlFour = null;

            // Sizes above 4 use the first four images, as for exactly 4.
            switch (list.listItemImages.size()) {
                // Zero and one item images use the single image view, undoing the grid switch
                // above; zero shows the new_list_image drawable.
                case 0:
                    listImageView.setVisibility(VISIBLE);
                    gridImageView.setVisibility(INVISIBLE);
                    listImageView.setImageResource(R.drawable.new_list_image);
                    break;
                case 1:
                    listImageView.setVisibility(VISIBLE);
                    gridImageView.setVisibility(INVISIBLE);
                    String singleImageUrl = list.listItemImages.get(0);
                    // The text "null" maps to the product placeholder. An actual null or empty
                    // string loads nothing and keeps the previous image.
                    if (singleImageUrl != null && singleImageUrl.equals("null")) {
                        Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(listImageView);
                    } else if (notNullOrEmpty(singleImageUrl)) {
                        Picasso.get().load(singleImageUrl).fit().centerInside().into(listImageView);
                    }
                    break;
                case 2:
                    // two images go diagonally
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlFour = list.listItemImages.get(1);
                    break;
                // With three images, slot four receives nothing new and keeps whatever it showed
                // before.
                case 3:
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlTwo = list.listItemImages.get(1);
                    imageUrlThree = list.listItemImages.get(2);
                    break;
                case 4:
                default:
                    imageUrlOne = list.listItemImages.get(0);
                    imageUrlTwo = list.listItemImages.get(1);
                    imageUrlThree = list.listItemImages.get(2);
                    imageUrlFour = list.listItemImages.get(3);
                    break;
            }

            // Slots left null by the switch are skipped. For example, two images fill slots one
            // and four, while slots two and three keep their earlier content.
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
     * Compares through equals(""), so only a zero-length String counts as empty; a value of "  "
     * is passed to Picasso as a URL.
     */
    private boolean notNullOrEmpty(Object value) {
        return value != null && !value.equals("");
    }
}
