/*
 * Shows a product's nutrition by passing the "product" argument to a calories view and a nutrient
 * quantity view when the layout is created; without that argument both views stay unfilled.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductCaloriesView;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductNutritionQuantityView;

public class ProductNutritionFragment extends SWBaseFragment {

    private SWProduct product;
    private ProductCaloriesView productCaloriesView;
    private ProductNutritionQuantityView productNutritionQuantityView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_nutrition, container, false);
        this.productCaloriesView = (ProductCaloriesView) view.findViewById(R.id.product_calories_view);
        this.productNutritionQuantityView = (ProductNutritionQuantityView) view.findViewById(R.id.product_nutrition_precentage_view);
        // Both views receive the same product object, and nothing is fetched from the network
        // here.
        if (this.getArguments() != null && this.getArguments().containsKey("product")) {
            this.product = (SWProduct) this.getArguments().getSerializable("product");
            if (this.product != null) {
                this.productNutritionQuantityView.updateWithProduct(this.product);
                this.productCaloriesView.updateWithProduct(this.product);
            }
        }
        return view;
    }

    /**
     * Only calls the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
