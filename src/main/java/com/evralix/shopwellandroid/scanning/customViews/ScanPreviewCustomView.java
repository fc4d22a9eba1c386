/*
 * Builds the scanner's product preview panel from a layout and fills it with a scanned product.
 * Every constructor runs innit, which inflates the layout into this view and binds the public
 * fields, so they are set before the host attaches listeners or calls updateWithProduct.
 * updateWithProduct keeps the product and passes the bound views to ScanPreviewDialog.showProduct,
 * which fills them the same way the dialog does.
 */
package com.evralix.shopwellandroid.scanning.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.ScanPreviewDialog;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;

/**
 * Panel that slides up over the scanner with the scanned product: the content of
 * ScanPreviewDialog in a view, plus a close button. The host sets the listeners of seeDetailButton
 * and closeButton.
 */
public class ScanPreviewCustomView extends ConstraintLayout {

    public ImageView imageView;
    public TextView productNameText;
    public TextView companyNameText;
    public TextView fitLabelText;
    public Button seeDetailButton;
    public Button closeButton;
    public ProductScoreView productScoreView;

    private SWProduct product;

    public ScanPreviewCustomView(Context context) {
        super(context);
        innit();
    }

    public ScanPreviewCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ScanPreviewCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        // A hardware layer lets the panel be drawn from a cached texture while it moves, instead
        // of redrawing its children every frame.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Passing this as root attaches the inflated views as children, which is why the lookups
        // below find them.
        inflate(getContext(), R.layout.scan_preview_custom_view, this);

        productScoreView = findViewById(R.id.product_score_image_view);
        // Moves the score view last among its parent's children, so it is drawn over any sibling
        // it overlaps.
        productScoreView.bringToFront();

        imageView = findViewById(R.id.image_view);
        productNameText = findViewById(R.id.product_name_text_view);
        companyNameText = findViewById(R.id.product_company_text_view);
        fitLabelText = findViewById(R.id.fit_score_label_view);
        seeDetailButton = findViewById(R.id.see_detail_button);
        closeButton = findViewById(R.id.close_button);
    }

    /**
     * Shows the product's image, names and fit score. A null _product throws.
     */
    public void updateWithProduct(SWProduct _product) {
        product = _product;
        ScanPreviewDialog.showProduct(product, imageView, productNameText, companyNameText, productScoreView, fitLabelText);
    }
}
