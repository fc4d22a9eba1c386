/*
 * Shows a product's quick facts from the "product" argument and logs analytics events when the
 * user expands or collapses the list. The fragment registers itself as the view's callback before
 * filling it, so the view's show-more and show-less taps reach the two callback methods below.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductQuickFactsView;
import com.evralix.shopwellandroid.util.SWUtils;

public class ProductQuickFactsFragment extends SWBaseFragment implements ProductQuickFactsView.ProductQuickFactsViewCallback {

    private SWProduct product;
    private ProductQuickFactsView productQuickFactsView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_benefits, container, false);
        this.productQuickFactsView = (ProductQuickFactsView) view.findViewById(R.id.product_benefits_section);
        this.productQuickFactsView.setProductQuickFactsViewCallback(this);

        if (this.getArguments() != null && this.getArguments().containsKey("product")) {
            this.product = (SWProduct) this.getArguments().getSerializable("product");
            if (this.product != null) {
                // Passes 2 when the fit label equals "Avoid" and 0 otherwise; the view decides
                // what that value means.
                if (this.product.productFitScoreLabel.equals("Avoid")) {
                    this.productQuickFactsView.updateWithBenefits(this.product.getQuickFacts(), 2);
                } else {
                    this.productQuickFactsView.updateWithBenefits(this.product.getQuickFacts(), 0);
                }
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //- ProductQuickFactsViewCallback


    @Override
    public void onShowMoreButtonTapped() {
        // Event properties come from the product read in onCreateView.
        this.logEvent("Product Summary: Tap Show More", SWUtils.getProductMixpanelEventProperties(this.product));
    }

    @Override
    public void onShowLessButtonTapped() {
        // Same properties as the show-more event, under a different event name.
        this.logEvent("Product Summary: Tap Show Less", SWUtils.getProductMixpanelEventProperties(this.product));
    }
}
