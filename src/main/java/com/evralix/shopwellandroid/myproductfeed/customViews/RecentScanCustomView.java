/*
 * Shows recently scanned products as a vertical list of cards inside a custom ConstraintLayout. A
 * single adapter is created at construction and reads the outer recentScans field directly, so
 * updateWithRecentScans only swaps that list and asks for a full rebind. Each card shows name,
 * brand, size or description, image and fit score, and taps go to itemClickedCallback when one is
 * set.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentScanCustomView extends ConstraintLayout {
    public RecyclerView recyclerView;

    /**
     * Starts empty, so the list shows no rows until the first update.
     */
    public ArrayList<SWTradeUpProduct> recentScans = new ArrayList<>();

    public RecentScanItemClicked itemClickedCallback;
    public interface RecentScanItemClicked {
        void itemClicked(SWTradeUpProduct product);
    }

    public RecentScanCustomView(Context context) {
        super(context);
        innit();
    }

    public RecentScanCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public RecentScanCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.recent_scan_custom_view, this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // The adapter is attached here, so getAdapter() in updateWithRecentScans is non-null for
        // any constructed view.
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The raw ArrayList is stored as given, not copied; its elements must be SWTradeUpProduct or
     * binding throws ClassCastException, and a null list makes getItemCount throw.
     */
    public void updateWithRecentScans(ArrayList scans) {
        recentScans = scans;
        // A full rebind is needed because the adapter keeps no list of its own and only sees the
        // new data through recentScans.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;

            public ImageView productImageView;

            public ProductScoreView productScoreView;

            public RelativeLayout newLabelView;

            public MyViewHolder(View view) {
                super(view);

                cardView = (CardView) view.findViewById(R.id.cardViewLatestPurchases);
                productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = (TextView) view.findViewById(R.id.brand_name_text_view);
                productQuantityTextView = (TextView) view.findViewById(R.id.quantityTextView);

                productImageView = (ImageView) view.findViewById(R.id.imageView);

                productScoreView = view.findViewById(R.id.product_score_image_view);
                newLabelView = view.findViewById(R.id.new_view);
                // Always hidden; nothing in onBindViewHolder shows it again.
                newLabelView.setVisibility(GONE);
            }
        }

        public Adapter() {
            super();
        }

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tradeup_recyclerview_item, parent, false);
            return new Adapter.MyViewHolder(itemView);
        }

        public void onBindViewHolder(final Adapter.MyViewHolder myViewHolder, int position) {
            final SWTradeUpProduct product = recentScans.get(position);

            myViewHolder.productNameTextView.setText(product.productName);
            myViewHolder.productCompanyNameTextView.setText(product.productBrandName);

            // With size 500 and unit "g" the line reads "500.0 g"; otherwise it falls back to
            // productDescription, which may itself be null and leave the text empty.
            if (product.productSize > 0 && product.productSizeUnit != null) {
                myViewHolder.productQuantityTextView.setText(String.format("%.1f %s", product.productSize, product.productSizeUnit));
            } else {
                myViewHolder.productQuantityTextView.setText(product.productDescription);
            }

            if (product.productImage != null) {
                Picasso.get().load(product.productImage).fit().centerInside().into(myViewHolder.productImageView);
            } else {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(myViewHolder.productImageView);
            }

            // Unlike the trade-up row, there is no guest check here, so every user sees the
            // numeric score view.
            myViewHolder.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);

            myViewHolder.cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickedCallback != null) {
                        itemClickedCallback.itemClicked(product);
                    }
                }
            });
        }

        /**
         * Reads the current recentScans each time, so the count follows whichever list the last
         * update installed.
         */
        public int getItemCount() {
            return recentScans.size();
        }
    }
}
