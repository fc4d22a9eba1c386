/*
 * Shows a dialog for editing a shopping list's name and description, with a header picture taken
 * from the list's own image or from up to four of its item images. The constructor only stores the
 * activity. onCreate inflates the layout and caches each view in a public field, and it runs on
 * the first show(), so updateWithList must be called after the dialog has been shown.
 * updateWithList fills the two text fields and passes the list to loadListImage, which picks
 * either the large image view or the four-slot grid and loads pictures through Picasso.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

public class RenameListsDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    public Dialog dialog;

    public ImageView listImageView;
    public EditText listNameEditText;
    public EditText listDescriptionEditText;
    public Button renameBtn;
    public ImageButton closeBtn;

    /**
     * The four grid slots, numbered to match the image1 to image4 locals in loadListImage.
     */
    public ImageView listItemImageView1;
    public ImageView listItemImageView2;
    public ImageView listItemImageView3;
    public ImageView listItemImageView4;
    public GridLayout gridImageView;

    public RenameListsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_lists_dialog);

        gridImageView = findViewById(R.id.gridLayout);
        // INVISIBLE keeps the grid's layout space, unlike GONE, until loadListImage decides which
        // header view to show.
        gridImageView.setVisibility(View.INVISIBLE);

        listItemImageView1 = findViewById(R.id.thumbnail_image1);
        listItemImageView2 = findViewById(R.id.thumbnail_image2);
        listItemImageView3 = findViewById(R.id.thumbnail_image3);
        listItemImageView4 = findViewById(R.id.thumbnail_image4);

        listImageView = findViewById(R.id.list_image_view);
        listNameEditText = findViewById(R.id.list_name_text_view);
        listDescriptionEditText = findViewById(R.id.list_description_text_view);
        renameBtn = findViewById(R.id.rename_button);
        closeBtn = findViewById(R.id.close_button);
    }

    /**
     * Requires a non-null list with a non-null name, because name.length() is read to place the
     * cursor.
     */
    public void updateWithList(SWList list){
        listNameEditText.setText(list.name);
        // Puts the cursor after the last character so typing appends to the current name; for
        // "Groceries" the selection index is 9.
        listNameEditText.setSelection(list.name.length());
        listDescriptionEditText.setText(list.description);
        loadListImage(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the soft keyboard to be shown whenever this window gets focus, so the name can
        // be edited straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Shows the list image if there is one; otherwise shows between zero and four item thumbnails.
     * Zero or one item falls back to the single large image view. More than four items shows
     * the first four thumbnails.
     */
    public void loadListImage(SWList list){
        // Any non-null URL takes this branch, even an empty one, and the item images are then
        // ignored.
        if(list.listImageUrl != null){
            listImageView.setVisibility(View.VISIBLE);
            gridImageView.setVisibility(View.INVISIBLE);
            Picasso.get().load(list.listImageUrl).fit().centerInside().into(listImageView);
        }else {
            listImageView.setVisibility(View.INVISIBLE);
            // Grid mode is the default for the item cases; the zero-item and one-item branches
            // below switch back to the large view.
            gridImageView.setVisibility(View.VISIBLE);

            // Slots that stay null are skipped by the loading steps below, so a slot without an
            // item image keeps whatever it showed before.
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
                // The four-character string "null" counts as a missing picture and gets the
                // product placeholder, while null or "" loads nothing and leaves the large view as
                // it was.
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

            // Each slot uses the same three-way rule as the single-item case. For three items
            // image4 stays null, so slot 4 is not loaded.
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
     * Uses Object.equals, so only a String equal to "" counts as empty; a blank value such as " "
     * is treated as a real URL.
     */
    private boolean notNullOrEmpty(Object obj) {
        return obj != null && !obj.equals("");
    }
}
