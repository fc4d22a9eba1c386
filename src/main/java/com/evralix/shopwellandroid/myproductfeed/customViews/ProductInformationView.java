/*
 * Shows a product's header: image, brand, name, size, match text and score badge, tinted with a
 * colour derived from the fit score. updateWithProduct() stores the product and fills every part.
 * Tapping the image first notifies an optional callback with the stored product, then opens a
 * close-up dialog with the full image. The host sets the add-to-list button's click through a
 * setter, while the callback interface reports image taps.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.ProductImageCloseUpDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

public class ProductInformationView extends ConstraintLayout 
{
    public ProductScoreView productScoreView;
    public ImageButton addTolistButton;
    public TextView brandNameTextView;
    public TextView productNameTextView;
    public TextView quantityTextView;
    public TextView matchTextView;
    public ImageButton commentButton;
    public RelativeLayout cover_view;
    public ImageView productImageView;
    /**
     * Optional; while it is null, image taps only open the dialog.
     */
    private ProductInformationViewCallback mListener;
    /**
     * The last product passed to updateWithProduct(); read by the image click handler, and null
     * until the first update.
     */
    SWProduct product;
    SWPrefereneces prefereneces;

    public ProductInformationView(Context context) 
    {
        super(context);
        innit();
    }

    public ProductInformationView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        innit();
    }

    public ProductInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_information_view, this);
        prefereneces = new SWPrefereneces(getContext());
        productScoreView = findViewById(R.id.product_score_image_view);
        productImageView = findViewById(R.id.product_image_view);
        addTolistButton = findViewById(R.id.add_product_button);
        brandNameTextView = findViewById(R.id.brand_name_text_view);
        productNameTextView = findViewById(R.id.nutrition_name_text_view);
        quantityTextView = findViewById(R.id.quantity_text_view);
        matchTextView = findViewById(R.id.match_text_view);

        // On a tap, the callback runs before the dialog is built, and the dialog gets a null URL
        // when no product has been set yet.
        productImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if(ProductInformationView.this.mListener != null)
                {
                    ProductInformationView.this.mListener.onProductInformationImageTapped(ProductInformationView.this.product);
                }

                String imageUrl = ProductInformationView.this.product != null ? ProductInformationView.this.product.productImageFull : null;

                ProductImageCloseUpDialog dialog =  new ProductImageCloseUpDialog(getContext(), imageUrl);
                // A black drawable with alpha 0 makes the dialog window's background fully
                // transparent.
                ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
                colorDrawable.setAlpha(0);
                dialog.getWindow().setBackgroundDrawable(colorDrawable);
                // The dialog resizes its window when the soft keyboard shows, and it stays open on
                // touches outside it.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // updateWithProduct() paints this view's background with the score colour.
        this.cover_view = findViewById(R.id.cover_view);
    }

    /**
     * Requires innit() to have run, since it sets the listener on the looked-up button.
     */
    public void setAddTolistButtonOnClickListener(View.OnClickListener listener)
    {
        this.addTolistButton.setOnClickListener(listener);
    }
    
    public void setProductInformationViewCallback(ProductInformationViewCallback callback)
    {
        this.mListener = callback;
    }
    
    public void updateWithProduct(SWProduct product)
    {
        // A null product leaves both the previous content and the stored product unchanged.
        if(product == null) return;

        this.product = product;

        // Picasso loads the full image URL if it is non-empty, otherwise the placeholder drawable.
        // fit().centerInside() scales the image to fit within the view's size without cropping.
        if(product.productImageFull != null && !product.productImageFull.isEmpty())
        {
            Picasso.get().load(product.productImageFull).fit().centerInside().into(ProductInformationView.this.productImageView);
        }
        else
        {
            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(ProductInformationView.this.productImageView);
        }

        // Html.fromHtml renders markup and entities in the brand name rather than showing them
        // literally.
        this.brandNameTextView.setText(Html.fromHtml(product.productBrandName));
        this.productNameTextView.setText(product.productName);
       
        // The size shows only if it is positive and has a unit; for example, 500 and "g" give
        // "500.0 g". Otherwise the view is set to GONE so it takes no space.
        if(product.productSize > 0 && product.productSizeUnit != null)
        {
            quantityTextView.setVisibility(VISIBLE);
            String quantityString = String.format("%.1f %s", product.productSize, product.productSizeUnit);
            quantityTextView.setText(quantityString);
        }
        else
        {
            quantityTextView.setVisibility(GONE);
        }

        // There are three match messages: the product's own match string when it has a score,
        // "Missing Data." for a partial product, and "No Score Available." otherwise.
        if(product.hasScore())
        {
            String match = product.getMatchString();
            matchTextView.setText(match);
        }
        else 
        {
            if(product.isPartial())
            {
                matchTextView.setText("Missing Data.");
            }
            else
            {
                matchTextView.setText("No Score Available.");
            }
        }

        // The same colour string, derived from the fit score, tints both the match text and the
        // cover view. Color.parseColor throws IllegalArgumentException for a string it cannot
        // parse.
        matchTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));

        // Guests see the score as a smiley face; other users see the score itself. Both get the
        // score type.
        if(SWUtils.checkGuest())
        {
            this.productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);
        }
        else
        {
            this.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);
        }

        this.cover_view.setBackgroundColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));
    }
    
    /**
     * Lets the host react to image taps; it receives the stored product, which may be null before
     * the first update.
     */
    public interface ProductInformationViewCallback
    {
        void onProductInformationImageTapped(SWProduct product);
    }
}
