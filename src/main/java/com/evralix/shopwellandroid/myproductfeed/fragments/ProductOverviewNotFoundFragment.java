/*
 * Shows the screen for a product with no match and keeps the UPC from its arguments for the submit
 * step. The submit button passes that UPC to SubmitProductFragment, which it pushes onto the
 * current tab of the hosting activity. The search count text is set to a fixed value.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.customViews.HowToSubmitProductCustomView;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductNotFoundInformationView;

public class ProductOverviewNotFoundFragment extends Fragment {
    private HowToSubmitProductCustomView howToSubmitProductCustomView;
    private Button submitItemButton;
    private TextView numberOfSearch;
    private String notFoundUpc;
    private ProductNotFoundInformationView productNotFoundInformationView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_overview_not_found, container, false);
        // Calls getArguments without a null check, so this fragment must be created with an
        // arguments bundle, as ProductDetailFragment does; the UPC key itself may be missing and
        // then stays null.
        if (this.getArguments().containsKey("not_found_upc")) {
            this.notFoundUpc = this.getArguments().getString("not_found_upc");
        }
        this.howToSubmitProductCustomView = (HowToSubmitProductCustomView) view.findViewById(R.id.how_to_submit_product_custom_view);
        this.submitItemButton = (Button) view.findViewById(R.id.submit_item_button);
        this.submitItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitProductFragment submitProductFragment = new SubmitProductFragment();
                Bundle args = new Bundle();
                // Forwards the UPC read at creation, which may be null.
                args.putString("not_found_upc", ProductOverviewNotFoundFragment.this.notFoundUpc);
                submitProductFragment.setArguments(args);
                // The host must be a MainTabBarActivity for the cast to succeed; the submit screen
                // is pushed onto its currently selected tab.
                MainTabBarActivity tabBarActivity = (MainTabBarActivity) getActivity();
                tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, submitProductFragment, true);
            }

        });
        this.numberOfSearch = (TextView) view.findViewById(R.id.number_of_search_text_view);
        // Fixed text that does not depend on the UPC or on any loaded data.
        this.numberOfSearch.setText("30");

        return view;
    }
}
