/*
 * Shows a vertical card list of recent product scans and opens a product detail screen when a card
 * is tapped. onCreateView builds the list with an empty data set, attaches the adapter, then
 * requests the scans. The network callback either shows the server's error message in a dialog or
 * swaps in the returned list and tells the adapter to redraw. The inner adapter reads the outer
 * myListItems field on every bind and count, so replacing that field's reference is enough for the
 * new rows to appear.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestScansFragment extends SWBaseFragment {

    public RecyclerView recyclerView;
    public ArrayList<SWTradeUpProduct> myListItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lastest_scans, container, false);

        // Starting with an empty list lets the adapter report zero rows until the response
        // arrives.
        myListItems = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.latestScansRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // With nested scrolling off, this list does not join nested scrolling with a parent that
        // supports it.
        recyclerView.setNestedScrollingEnabled(false);

        VerticalItemsAdapter verticalItemsAdapter = new VerticalItemsAdapter();
        recyclerView.setAdapter(verticalItemsAdapter);

        // The request goes out after the adapter is attached, so the callback's
        // notifyDataSetChanged always finds an adapter to notify.
        getLatestScans();

        return v;
    }

    private void getLatestScans() {
        displayLoadingIndicator("Loading...");
        // A single call with 0 and 15 is made and no further pages are requested here, so the list
        // holds only what this one response returns.
        SWNetworkLayer.getSharedInstance().getRecentScans(0, 15, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseData, JSONObject error, int statusCode) {
                // The indicator is hidden before branching so that both the error path and the
                // success path clear it.
                hideLoadingIndicator();
                if (error != null) {
                    try {
                        // If the error object has no "message" string, the JSONException is only
                        // printed and no dialog is shown.
                        String errorMessage = error.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The adapter reads this field directly, so after the reference is replaced,
                    // notifyDataSetChanged redraws with the new rows.
                    myListItems = (ArrayList<SWTradeUpProduct>) responseData;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getScreenEventViewName() {
        return "Scan: Latest Scans";
    }

    /**
     * Binds each SWTradeUpProduct in myListItems to a card, using the outer fragment's list and
     * activity.
     */
    public class VerticalItemsAdapter extends RecyclerView.Adapter<VerticalItemsAdapter.MyViewHolder> {
        @NonNull
        @Override
        public VerticalItemsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_latest_purchases_vertical_recyclerview_item, parent, false);
            return new VerticalItemsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VerticalItemsAdapter.MyViewHolder holder, final int position) {

            final SWTradeUpProduct scan = myListItems.get(position);

            holder.productNameTextView.setText(scan.productName);
            holder.productCompanyNameTextView.setText(scan.productBrandName);

            // The size is shown with one decimal only when it is positive and has a unit; for
            // example 12.5 with "oz" gives "12.5 oz", while a size of 0 or a null unit falls back
            // to the description.
            if (scan.productSize > 0 && scan.productSizeUnit != null) {
                holder.productQuantityTextView.setText(String.format("%.1f %s", scan.productSize, scan.productSizeUnit));
            } else {
                holder.productQuantityTextView.setText(scan.productDescription);
            }

            // The placeholder is loaded explicitly when there is no image, so a recycled card does
            // not keep the previous product's picture.
            if (scan.productImage != null) {
                Picasso.get().load(scan.productImage).fit().centerInside().into(holder.productImageView);
            } else {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.productImageView);
            }

            holder.productScoreView.loadWithProductScore(scan.productFitScore, scan.productFitScoreType);

            // The captured scan makes the click open the product bound at this position rather
            // than whatever the holder shows later.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_upc", scan.productUpc);
                    bundle.putString("product_id", scan.productId);
                    bundle.putBoolean("is_search_result", true);
                    // This matches the value returned by getScreenEventViewName.
                    bundle.putString("Viewed From", "Scan: Latest Scans");
                    productDetailFragment.setArguments(bundle);
                    // The cast assumes the fragment is hosted by MainTabBarActivity, and the
                    // detail screen is pushed onto the current tab's stack.
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, productDetailFragment, true);

                }
            });

        }

        @Override
        public int getItemCount() {
            return myListItems.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public CardView cardView;

            /**
             * Child views are looked up once per holder, so binding only sets values.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cardViewLatestPurchases);
                productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = (TextView) itemView.findViewById(R.id.brand_name_text_view);
                productQuantityTextView = (TextView) itemView.findViewById(R.id.quantityTextView);
                productImageView = (ImageView) itemView.findViewById(R.id.imageView);
                productScoreView = (ProductScoreView) itemView.findViewById(R.id.product_score_view);

            }
        }
    }
}
