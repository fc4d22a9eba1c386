/*
 * Non-dimming notice dialog pinned to the top of the screen. It reports a list or list-item action
 * with a message, an action icon, and either one image or a 2x2 grid of list thumbnails. The
 * constructor only stores the list, image URL, message and type. onCreate inflates the layout,
 * positions the window, and then switches on the type to pick the icon and which image view is
 * visible. Only the list-deleted type calls loadListImage, which needs the stored list to be
 * non-null.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.squareup.picasso.Picasso;

/**
 * Dialog window for notifying user of user actions in tab view lists
 */
public class NotifyDialog extends Dialog {
    /**
     * Type codes passed in through the constructor's theType argument and matched in onCreate.
     */
    public static final int NotifyDialogTypeListAddedToLists = 0;
    public static final int NotifyDialogTypeListDeletedFromLists = 1;
    public static final int NotifyDialogTypeListShared = 2;
    public static final int NotifyDialogTypeListItemAddedToList = 3;
    public static final int NotifyDialogTypeListItemDeletedFromList = 4;
    public static final int NotifyDialogTypeListItemShared = 5;
    public static final int NotifyDialogTypeProductShared = 6;

    public Button tapButton;
    public TextView messageTextView;
    public ImageView listItemImageView1;
    public ImageView listItemImageView2;
    public ImageView listItemImageView3;
    public ImageView listItemImageView4;
    public GridLayout gridLayout;
    public ImageView itemImageView;
    public ImageView actionImageView;
    /**
     * Stored by the constructor and read only in onCreate, so changing them after the dialog has
     * been created does not change what is shown.
     */
    public String message;
    public String image;
    public int type;
    public SWList list;

    /**
     * Only stores values; no view exists until onCreate runs on the first show.
     */
    public NotifyDialog(Activity activity, SWList theList, String theImage, String theMessage, int theType, Object obj) {
        super(activity);
        this.image = theImage;
        this.message = theMessage;
        this.type = theType;
        this.list = theList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_dialog);

        Window window = this.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pins the dialog to the top edge; clearing FLAG_DIM_BEHIND leaves the screen behind
        // undimmed.
        wlp.gravity = Gravity.TOP;
        wlp.windowAnimations = R.style.dialog_animation;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);

        this.listItemImageView1 = findViewById(R.id.thumbnail_image1);
        this.listItemImageView2 = findViewById(R.id.thumbnail_image2);
        this.listItemImageView3 = findViewById(R.id.thumbnail_image3);
        this.listItemImageView4 = findViewById(R.id.thumbnail_image4);

        this.gridLayout = findViewById(R.id.gridLayout);
        // Collapsed until the type switch below decides whether the grid is shown.
        this.gridLayout.setVisibility(View.GONE);
        this.itemImageView = findViewById(R.id.item_image);
        this.actionImageView = findViewById(R.id.action_image);
        // Keeps the action icon drawn above the images.
        this.actionImageView.bringToFront();
        this.messageTextView = findViewById(R.id.message);
        this.messageTextView.setText(this.message);
        this.tapButton = findViewById(R.id.tap_button);

        // A type with no case here, such as NotifyDialogTypeProductShared or any other value,
        // keeps the grid gone and the item image as laid out, so the dialog shows only the message
        // and the layout's icon.
        switch (this.type) {
            // For a list that was added or shared, the grid is made visible but no thumbnails are
            // loaded here, so the cells show whatever the layout provides.
            case NotifyDialogTypeListAddedToLists:
                itemImageView.setVisibility(View.INVISIBLE);
                this.gridLayout.setVisibility(View.VISIBLE);
                this.actionImageView.setImageResource(R.drawable.add_icon);
                break;
            case NotifyDialogTypeListItemAddedToList:
                itemImageView.setVisibility(View.VISIBLE);
                // A null item image URL falls back to the bundled placeholder.
                if (this.image != null) {
                    Picasso.get().load(this.image).fit().centerInside().into(this.itemImageView);
                } else {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.itemImageView);
                }
                this.gridLayout.setVisibility(View.INVISIBLE);
                this.actionImageView.setImageResource(R.drawable.add_icon);
                break;
            case NotifyDialogTypeListDeletedFromLists:
                itemImageView.setVisibility(View.INVISIBLE);
                this.gridLayout.setVisibility(View.VISIBLE);
                this.actionImageView.setImageResource(R.drawable.delete_red);
                // Runs after the visibility set just above, and loadListImage may switch back to
                // the single image view, so its choice is the one that shows.
                loadListImage(this.list);
                break;
            case NotifyDialogTypeListItemDeletedFromList:
                itemImageView.setVisibility(View.VISIBLE);
                if (this.image != null) {
                    Picasso.get().load(this.image).fit().centerInside().into(this.itemImageView);
                } else {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.itemImageView);
                }
                this.gridLayout.setVisibility(View.INVISIBLE);
                this.actionImageView.setImageResource(R.drawable.delete_red);
                break;
            case NotifyDialogTypeListShared:
                itemImageView.setVisibility(View.INVISIBLE);
                this.gridLayout.setVisibility(View.VISIBLE);
                this.actionImageView.setImageResource(R.drawable.share_notify_icon);
                break;
            case NotifyDialogTypeListItemShared:
                itemImageView.setVisibility(View.VISIBLE);
                if (this.image != null) {
                    Picasso.get().load(this.image).fit().centerInside().into(this.itemImageView);
                } else {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.itemImageView);
                }
                this.gridLayout.setVisibility(View.INVISIBLE);
                this.actionImageView.setImageResource(R.drawable.share_notify_icon);
                break;
        }
    }

    /**
     * The list's own URL wins and is shown in itemImageView; otherwise the number of item images
     * picks either the single image view or the grid, which is filled in a fixed cell order.
     */
    public void loadListImage(SWList iList) {
        String image1 = null;
        String image2 = null;
        String image3 = null;
        String image4 = null;

        if (iList.listImageUrl != null) {
            this.itemImageView.setVisibility(View.VISIBLE);
            this.gridLayout.setVisibility(View.INVISIBLE);
            Picasso.get().load(iList.listImageUrl).fit().centerInside().into(this.itemImageView);
        } else {
            this.itemImageView.setVisibility(View.INVISIBLE);
            this.gridLayout.setVisibility(View.VISIBLE);

            // Pick the images for the grid cells
            switch (iList.listItemImages.size()) {
                case 1:
                    // A single image is shown in the large image view
                    this.itemImageView.setVisibility(View.VISIBLE);
                    this.gridLayout.setVisibility(View.INVISIBLE);
                    String singleImage = iList.listItemImages.get(0);
                    // The text null stands for a missing image and gets the placeholder; a real
                    // null or an empty string loads nothing.
                    if (singleImage != null && singleImage.equals("null")) {
                        Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(this.itemImageView);
                    } else {
                        if (notNullOrEmpty(singleImage)) {
                            Picasso.get().load(singleImage).fit().centerInside().into(this.itemImageView);
                        }
                    }
                    // image1 to image4 remain null here, so every grid step below is skipped.
                    break;
                case 2:
                    // Two images go into opposite corners of the grid
                    image1 = iList.listItemImages.get(0);
                    // Cells 2 and 3 stay null and are skipped by the loading steps below.
                    image4 = iList.listItemImages.get(1);
                    break;
                case 3:
                    image1 = iList.listItemImages.get(0);
                    image2 = iList.listItemImages.get(1);
                    image3 = iList.listItemImages.get(2);
                    break;
                case 4:
                // Lists with more than four item images fall through to here and show only the
                // first four; five images fill cells 1 to 4 with entries 0 to 3.
                default:
                    image1 = iList.listItemImages.get(0);
                    image2 = iList.listItemImages.get(1);
                    image3 = iList.listItemImages.get(2);
                    image4 = iList.listItemImages.get(3);
                    break;
                // With no item images, the bundled new-list image goes in the large view and all
                // four names stay null, so no cell is loaded.
                case 0:
                    this.itemImageView.setVisibility(View.VISIBLE);
                    this.gridLayout.setVisibility(View.INVISIBLE);
                    this.itemImageView.setImageResource(R.drawable.new_list_image);
                    break;
            }

            // Load each image into its grid cell with Picasso
            if (image1 != null && image1.equals("null")) {
                // The text null loads the placeholder; each of the four cells follows this rule,
                // with a non-empty URL loading that image and null or empty loading nothing.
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
     * False for null or the empty string; any other value, including the text null, counts as
     * present.
     */
    private boolean notNullOrEmpty(Object object) {
        return object != null && !object.equals("");
    }
}
