/*
 * Shows scanned products as a horizontal list of cards followed by a single footer cell.
 * updateWithLocalScans swaps in a new product list and refreshes the adapter, which reads that
 * list for its count, for each card and for the footer's position. Each card shows an image, a
 * name, a brand, a two-decimal location and a product score. A tap passes the card's product to
 * itemClickedCallback if one is set.
 */
package com.evralix.shopwellandroid.home.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LocalScanView extends ConstraintLayout {

    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; its size decides where the footer sits, so replace it through
     * updateWithLocalScans, which also refreshes the adapter.
     */
    List<SWTradeUpProduct> items = new ArrayList<>();
    /**
     * Read at tap time; null means taps do nothing.
     */
    public LocalScanItemClicked itemClickedCallback;


    public interface LocalScanItemClicked {
        void itemClicked(SWTradeUpProduct product);
    }

    /**
     * All three constructors call innit, so the view works whether made in code or from XML.
     */
    public LocalScanView(Context context) {
        super(context);
        innit();
    }

    public LocalScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public LocalScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innit();
    }

    /**
     * Must run before updateWithLocalScans, which uses the recycler view found here; with nested
     * scrolling off, the list takes no part in a parent's nested scrolling.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.local_scan_view, this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        Adapter adapter  = new Adapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
    }

    /**
     * tradeUpProducts must not be null; the list itself is kept, not copied, so later changes to
     * it show only after the next refresh.
     */
    public void updateWithLocalScans(List<SWTradeUpProduct> tradeUpProducts) {
        items = tradeUpProducts;
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM = 2;


        /**
         * The position one past the last item is the footer. For example, with 3 items, positions
         * 0 to 2 are cards and 3 is the footer; with no items, position 0 is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == items.size())
                return  TYPE_FOOTER;
            else
                return TYPE_ITEM;
        }

        /**
         * Only the two types returned by getItemViewType arrive here, so the null branch is not
         * reached by this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                //Inflating recycle view item layout
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scan_recyclerview_item, parent, false);
                LocalScanView.Adapter.ItemViewHolder itemViewHolder = new LocalScanView.Adapter.ItemViewHolder(v);
                return itemViewHolder;
            } else if (viewType == TYPE_FOOTER) {
                //Inflating footer view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scan_footer_recyclerview_item, parent, false);
                LocalScanView.Adapter.FooterViewHolder itemViewHolder = new LocalScanView.Adapter.FooterViewHolder(v);
                return itemViewHolder;
            } else return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

                // Footer holders skip this branch and keep their inflated layout; only positions
                // below items.size() reach items.get.
                if (holder instanceof LocalScanView.Adapter.ItemViewHolder) { // bind the Item View with the Model Class Items in List
                    // The product needs a non-null geoLocation for the location text; for example,
                    // latitude 40.7128 and longitude -74.0060 show as 40.71, -74.01.
                    final SWTradeUpProduct product = items.get(position);

                    // A missing image URL falls back to the bundled placeholder, with the loading
                    // animation shown until either image appears.
                    if (product.productImage != null)
                        Picasso.get().load(product.productImage).placeholder(R.drawable.animation_loader).fit().centerInside().into(((ItemViewHolder) holder).productImageView);
                    else
                        Picasso.get().load(R.drawable.product_placeholder).placeholder(R.drawable.animation_loader).fit().centerInside().into(((LocalScanView.Adapter.ItemViewHolder) holder).productImageView);
                    ((ItemViewHolder) holder).productNameTextView.setText(product.productName);
                    ((ItemViewHolder) holder).companyNameTextView.setText(product.productBrandName);
                    ((ItemViewHolder) holder).locationTextView.setText(String.format("%.2f, %.2f", product.geoLocation.getLatitude(), product.geoLocation.getLongitude()));
                    ((ItemViewHolder) holder).productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);

                    ((LocalScanView.Adapter.ItemViewHolder) holder).cardView.setOnClickListener(new OnClickListener() {
                        // Set again on each bind, so a recycled card reports the product it shows
                        // now; the callback is looked up at tap time.
                        @Override
                        public void onClick(View v) {
                            if (itemClickedCallback != null) {
                                itemClickedCallback.itemClicked(product);
                            }
                        }
                    });
                }
        }

        @Override
        public int getItemCount() {
            // One more than the item count, to make room for the footer, so even an empty list
            // shows one cell.
            return items.size() + 1;
        }

        /**
         * Holds the footer view exactly as inflated; nothing is bound to it.
         */
        private class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);


            }
        }

        /**
         * Finds the card's views once, when the holder is made; locationTextView receives the
         * formatted coordinates on each bind.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView companyNameTextView;
            public CardView cardView;
            public ImageView productImageView;
            public TextView locationTextView;
            public ProductScoreView productScoreView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                cardView = (CardView) itemView.findViewById(R.id.card_view_fav_product);

                productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                companyNameTextView = (TextView) itemView.findViewById(R.id.company_name_text_view);
                locationTextView = (TextView)itemView.findViewById((R.id.location_text_view));
                productImageView = itemView.findViewById(R.id.image_view);
                productScoreView = itemView.findViewById(R.id.product_score_image_view);
                // Raised so the score view draws above its sibling views in the card.
                productScoreView.bringToFront();
            }
        }

    }
}
