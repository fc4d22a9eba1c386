/*
 * Shows a list of recent scans and lets the user leave or open one of them. onCreateView inflates
 * the layout and wires two actions. One button pops the current tab back to its root fragment. A
 * tap on a list item pushes a product detail screen onto the current tab. The view ends by
 * starting the scan request, whose callback shows an error dialog or hands the product list to the
 * list view.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.RecentScanCustomView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSubmissionCompletedFragment extends SWBaseFragment {

    /**
     * Starts empty and is replaced as a whole by the network response, never appended to.
     */
    private ArrayList<SWTradeUpProduct> recentScans = new ArrayList<>();

    private RecentScanCustomView recentScanCustomView;
    private Button scanAnotherButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance)
    {
        View rootView = inflater.inflate(R.layout.fragment_product_submission_completed, parent, false);

        scanAnotherButton = rootView.findViewById(R.id.scan_another_button);

        scanAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is always MainTabBarActivity; any other host throws
                // ClassCastException on the tap.
                MainTabBarActivity mainTabBarActivity = (MainTabBarActivity)getActivity();
                mainTabBarActivity.popToRootFragment(mainTabBarActivity.mCurrentTab);
            }
        });

        recentScanCustomView = rootView.findViewById(R.id.recent_scans_view);

        // Set before getLatestScans runs, so item taps are routed to the detail screen once the
        // list is filled.
        recentScanCustomView.itemClickedCallback = new RecentScanCustomView.RecentScanItemClicked() {
            @Override
            public void itemClicked(SWTradeUpProduct product) {
                showProductDetailScreenForProduct(product);
            }
        };

        getLatestScans();

        return rootView;
    }

    // Data Calls
    private void getLatestScans() {

        displayLoadingIndicator("Loading...");

        SWNetworkLayer.getSharedInstance().getRecentScans(0, 15, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObj, JSONObject error, int statusCode)
            {
                // Hidden first so the indicator goes away on both the error and the success path.
                hideLoadingIndicator();

                if (error != null) {
                    try {
                        // If the error object has no "message", getString throws, no dialog
                        // appears, and the list keeps its old contents.
                        String errorMessage = error.getString("message");

                        displaySimpleDialog("Error", errorMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unchecked cast: on success the network layer is expected to deliver an
                    // ArrayList of SWTradeUpProduct.
                    recentScans = (ArrayList<SWTradeUpProduct>)responseObj;
                    recentScanCustomView.updateWithRecentScans(recentScans);
                }
            }
        });
    }

    // Private Methods

    private void showProductDetailScreenForProduct(SWTradeUpProduct tradeUpProduct) {
        Fragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_upc", tradeUpProduct.productUpc);
        bundle.putString("product_id", tradeUpProduct.productId);
        // The detail screen is always opened with is_search_result set to true, next to the code
        // and id of the tapped product.
        bundle.putBoolean("is_search_result", true);
        productDetailFragment.setArguments(bundle);
        MainTabBarActivity mainTabBarActivity = (MainTabBarActivity)getActivity();
        mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab,
                productDetailFragment,
                true);
    }
}
