/*
 * Shows a product that was shared with the user as a small card with its picture, name and brand.
 * onCreate removes the title bar, inflates the layout and caches the views in public fields.
 * loadUIWithProduct then stores the product and fills those views, so it must run after the dialog
 * has been shown.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.squareup.picasso.Picasso;

public class SharedProductDialog extends Dialog implements
        android.view.View.OnClickListener {

    public SWProduct product;
    public ConstraintLayout loadingLayout;
    public ImageView itemImageView;
    public TextView itemNameTextView;
    public TextView productBrandTextView;
    public Button viewButton;
    public Button ignoreButton;

    public SharedProductDialog(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shared_product_dialog);

        loadingLayout = findViewById(R.id.loading_layout);
        itemImageView = findViewById(R.id.imageView);
        itemNameTextView = findViewById(R.id.item_name_text_view);
        productBrandTextView = findViewById(R.id.product_brand_text_view);
        viewButton = findViewById(R.id.view_list_button);
        ignoreButton = findViewById(R.id.ignore_button);

    }

    /**
     * Requires a non-null product, and the view fields must already have been set by onCreate.
     */
    public void loadUIWithProduct(SWProduct product){
        this.product = product;

        // A null or empty URL string falls back to the placeholder.
        if(this.product.productImageFull != null && !this.product.productImageFull.isEmpty()){
            Picasso.get().load(this.product.productImageFull).fit().centerInside().into(itemImageView);
        }else {
            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(itemImageView);
        }
        itemNameTextView.setText(this.product.productName);
        // A null brand name prints as "by null", since %s formats null as that word.
        productBrandTextView.setText(String.format("by %s", this.product.productBrandName));
    }

    @Override
    public void onClick(View v) {

    }
}
