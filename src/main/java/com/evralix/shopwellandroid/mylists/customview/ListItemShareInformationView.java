/*
 * Inflates the share card for a single list item and exposes product, company and quantity text
 * views plus a ProductScoreView. innit binds these children and loads the score view with fixed
 * values, so the card shows that score until a caller changes it.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;

public class ListItemShareInformationView extends ConstraintLayout {

    public TextView product, company, quantity;
    public ProductScoreView productScoreView;

    public ListItemShareInformationView(@NonNull Context context) {
        super(context);
        innit();
    }

    public ListItemShareInformationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ListItemShareInformationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Called from every constructor, so construction in code and from XML produce the same
     * children.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.list_item_share_information_view, this);

        company = findViewById(R.id.company_name_text_view);
        product = findViewById(R.id.nutrition_name_text_view);
        quantity = findViewById(R.id.quantity_text_view);
        productScoreView = findViewById(R.id.product_score_image_view);
        // The score view is raised above its siblings so that overlapping views do not cover it.
        productScoreView.bringToFront();

        productScoreView.loadWithProductScore(51,"MEDIUM");
    }

    public void updateWithItemInformation(SWProduct item) {

    }
}
