/*
 * Untitled dialog that shows one product image close up with Picasso. It falls back to a bundled
 * placeholder when no URL was given, and its cancel button dismisses it.
 */
package com.evralix.shopwellandroid.myproductfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evralix.shopwellandroid.R;
import com.squareup.picasso.Picasso;

public class ProductImageCloseUpDialog extends Dialog implements android.view.View.OnClickListener {

    public ImageButton cancelBtn;
    public ImageView productImage;
    /**
     * Set at construction and read once in onCreate; may be null.
     */
    private String imageUrl;

    public ProductImageCloseUpDialog(Context c, String imageUrlString) {
        super(c);
        this.imageUrl = imageUrlString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_image_close_up_dialog);

        cancelBtn = findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        productImage = findViewById(R.id.product_image);

        // A null URL loads the placeholder drawable instead; fit and centerInside scale the image
        // to the view without cropping.
        if(imageUrl != null) {
            Picasso.get().load(imageUrl).fit().centerInside().into(productImage);
        } else {
            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(productImage);
        }
    }

    @Override
    public void onClick(View v) {}

}
