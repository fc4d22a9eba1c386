/*
 * Confirmation dialog that shows a list item's product, with its score, image, brand, name and
 * size, above delete and keep buttons. onCreate inflates the layout and caches the views in public
 * fields, where the caller can attach button handlers. updateWithListItem then fills those views,
 * so it must be called after the dialog has been created.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.squareup.picasso.Picasso;

/**
 * Allows users to delete items from list
 */
public class DeleteItemDialog extends Dialog implements View.OnClickListener {
    public Activity c;
    public Dialog d;
    public Button deleteBtn;
    public Button keepItBtn;
    public ProductScoreView productScoreView;
    public ImageView productImageView;
    public TextView productBrandTextView;
    public TextView productNameTextView;
    public TextView productQuantityTextView;

    public DeleteItemDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog whenever this object is used as a click listener.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_item_dialog);

        this.productScoreView = findViewById(R.id.product_score_image_view);
        this.productImageView = findViewById(R.id.imageView);
        this.deleteBtn = findViewById(R.id.deleteBtn);
        this.keepItBtn = findViewById(R.id.keepItBtn);
        this.productBrandTextView = findViewById(R.id.brand_name_text_view);
        this.productNameTextView = findViewById(R.id.nutrition_name_text_view);
        this.productQuantityTextView = findViewById(R.id.quantityTextView);

        // Update view layering
        this.productImageView.bringToFront();
        // Raised after the image so the score badge ends up drawn above the product image.
        this.productScoreView.bringToFront();
    }

    public void updateWithListItem(SWListItem iListItem){
        // Everything is read through iListItem.product, so the item must carry a product.
        this.productScoreView.loadWithProductScore(iListItem.product.productFitScore, iListItem.product.productFitScoreType);

        // product image
        if (iListItem.product.productImage != null) {
            Picasso.get().load(iListItem.product.productImage).fit().centerInside().into(productImageView);
        } else {
            // Without an image URL the bundled placeholder is loaded instead of leaving the view
            // empty.
            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(productImageView);
        }

        // brand name
        this.productBrandTextView.setText(iListItem.product.productBrandName);

        // product name
        this.productNameTextView.setText(iListItem.product.productName);

        // product quantity
        if (iListItem.product.productSize > 0 && iListItem.product.productSizeUnit != null) {
            // Size and unit are shown only when the size is positive and a unit exists; size 500
            // with unit g prints 500.0 g, and the decimal separator follows the default locale.
            this.productQuantityTextView.setText(String.format("%.1f %s", iListItem.product.productSize, iListItem.product.productSizeUnit));
        } else {
            this.productQuantityTextView.setText(iListItem.product.productDescription);    // fallback on product description if product size and unit is not found
        }
    }
}
