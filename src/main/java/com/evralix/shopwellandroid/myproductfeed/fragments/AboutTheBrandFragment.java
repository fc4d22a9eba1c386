/*
 * Brand-content fragment that, on creation, copies optional arguments into its own login flag and
 * into the URL, product-list and UPC fields it inherits from BrandContentWebFragment.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class AboutTheBrandFragment extends BrandContentWebFragment {
    private boolean mIsUserLoggedIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an arguments bundle nothing is assigned, so the inherited fields keep whatever
        // values the parent gave them.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("is_logged_in_flow")) {
                mIsUserLoggedIn = bundle.getBoolean("is_logged_in_flow");
            }

            if (bundle.containsKey("url_1")) {
                webUrlOne = bundle.getString("url_1");
            }

            if (bundle.containsKey("url_2")) {
                webUrlTwo = bundle.getString("url_2");
            }

            // The serialized list is cast without a type check; when the key is absent the
            // products fall back to an empty list.
            if (bundle.containsKey("products")) {
                dataSource = (List) bundle.getSerializable("products");
            } else {
                dataSource = new ArrayList<>();
            }

            if (bundle.containsKey("product_upc")) {
                originProductUpc = bundle.getString("product_upc");
            }
        }
    }
}
