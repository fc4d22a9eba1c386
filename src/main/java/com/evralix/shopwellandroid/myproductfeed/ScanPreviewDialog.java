/*
 * Bottom-anchored preview dialog for a scanned product: onCreate positions the window and looks up
 * the views, then updateWithProduct stores a product and fills those views through the static
 * showProduct helper. The helper loads the image with Picasso, sets name and brand, draws the
 * score face and writes a colored fit label. Window setup matches the product-submitted dialog:
 * full width, bottom-left, offset upward.
 */
package com.evralix.shopwellandroid.myproductfeed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.squareup.picasso.Picasso;

public class ScanPreviewDialog extends Dialog implements android.view.View.OnClickListener {

    public ImageView imageView;
    public TextView productNameText;
    public TextView companyNameText;
    public TextView fitLabelText;
    public Button seeDetailButton;
    public ProductScoreView productScoreView;

    private SWProduct product;

    public ScanPreviewDialog(Context c) {
        super(c);
    }

    /**
     * Call only after the dialog is shown, since the view fields are set in onCreate and are null
     * before it.
     */
    public void updateWithProduct(SWProduct _product) {
        product = _product;
        showProduct(product, imageView, productNameText, companyNameText, productScoreView, fitLabelText);
    }

    /**
     * Shows the product's image, names and fit score in these views; ScanPreviewCustomView shows
     * it the same way.
     */
    public static void showProduct(SWProduct product, ImageView imageView, TextView productNameText,
                                   TextView companyNameText, ProductScoreView productScoreView, TextView fitLabelText) {
        // A null image URL loads the placeholder drawable; either way the loader animation shows
        // until the load finishes.
        if (product.productImage != null){
            Picasso.get().load(product.productImage).placeholder(R.drawable.animation_loader).fit().centerInside().into(imageView);
        }
        else {
            Picasso.get().load(R.drawable.product_placeholder).placeholder(R.drawable.animation_loader).fit().centerInside().into(imageView);
        }

        productNameText.setText(product.productName);
        companyNameText.setText(product.productBrandName);
        productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);

        if(product.hasScore()) {
            // Drops the trailing phrase, so for example "Good match for you" becomes "Good
            // match!".
            fitLabelText.setText(product.productFitScoreLabel.replace(" for you", "!"));
        }
        else {
            fitLabelText.setText("Missing Data");
        }

        // The color comes from the fit score itself, in the no-score case as well;
        // Color.parseColor throws IllegalArgumentException if the returned string is not a color
        // it understands.
        fitLabelText.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_preview_dialog);

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wlp.y = 170;   //y position
        wlp.windowAnimations = R.style.DialogAnimation;

        // The dim-behind flag is cleared, so the screen behind stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);

        productScoreView = findViewById(R.id.product_score_image_view);
        // Raises the score view in its parent's drawing order so it is drawn on top of overlapping
        // siblings.
        productScoreView.bringToFront();

        imageView = findViewById(R.id.image_view);
        productNameText = findViewById(R.id.product_name_text_view);
        companyNameText = findViewById(R.id.product_company_text_view);
        fitLabelText = findViewById(R.id.fit_score_label_view);

        seeDetailButton = findViewById(R.id.see_detail_button);
        seeDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
