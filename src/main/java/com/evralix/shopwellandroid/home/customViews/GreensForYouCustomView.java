/*
 * Shows trade-up products as a horizontal list of cards, with a button taking the list's place
 * when there are none. updateWithGreens replaces the items list and refreshes the adapter, which
 * reads that list directly for its count and for each card. A tap on a card hands its product to
 * itemClickedCallback if one is set at tap time. The button and the progress bar start hidden, and
 * only updateWithGreens switches between the button and the list.
 */
package com.evralix.shopwellandroid.home.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GreensForYouCustomView extends ConstraintLayout {

    public RecyclerView recyclerView;
    /**
     * Public so the host can reach the button and progress bar directly; innit hides both at
     * first.
     */
    public Button findYourGreensButton;
    public ProgressBar progressBar;
    /**
     * Shared with the adapter, which reads it on every count and bind; replace it only together
     * with notifyDataSetChanged, as updateWithGreens does.
     */
    List<SWTradeUpProduct> items = new ArrayList<>();
    /**
     * Read when a card is tapped, not when it is bound, so it can be set or changed at any time;
     * null means taps do nothing.
     */
    public MyScanItemClicked itemClickedCallback;
    SWPrefereneces prefereneces;


    /**
     * Receives the product of the card that was tapped.
     */
    public interface MyScanItemClicked {
        void itemClicked(SWTradeUpProduct product);
    }

    /**
     * Each constructor runs innit, so the view is wired whether it is built in code or inflated
     * from XML.
     */
    public GreensForYouCustomView(Context context) {
        super(context);
        innit();
    }

    public GreensForYouCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public GreensForYouCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innit();
    }

    /**
     * Inflates the layout into this view and wires the list; the other members rely on the views
     * looked up here. The button starts GONE, so it takes no space until an empty update shows it.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.greens_for_you_custom, this);
        prefereneces = new SWPrefereneces(getContext());
        findYourGreensButton = (Button)findViewById(R.id.find_your_greens_button);
        findYourGreensButton.setVisibility(View.GONE);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_green) ;
        recyclerView.setNestedScrollingEnabled(false);
        Adapter adapter  = new Adapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(INVISIBLE);
    }
    /**
     * greens must not be null, and the list is kept by reference rather than copied. Example: an
     * empty list shows the button and hides the list, while three items hide the button and show
     * three cards. Hidden views are INVISIBLE here, so they keep their layout space, unlike the
     * GONE set in innit.
     */
    public void updateWithGreens(ArrayList<SWTradeUpProduct> greens) {
        items = greens;
        // With no items the button stands in for the list.
        if(greens.size() == 0) {
            findYourGreensButton.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
            // Refreshing even while the list is hidden makes the adapter drop the previous cards,
            // so an empty update leaves no stale cards behind.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        else {
            findYourGreensButton.setVisibility(INVISIBLE);
            recyclerView.setVisibility(VISIBLE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Uses one card layout: every position gets the same item holder, and the count equals the
     * number of items with no footer cell, unlike the local scan list.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // viewType is not consulted, because getItemViewType is not overridden and every
            // position shares one type.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scan_recyclerview_item, parent, false);
            ItemViewHolder ivh = new GreensForYouCustomView.Adapter.ItemViewHolder(v);
            return ivh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

                if (holder instanceof ItemViewHolder) { // bind the Item View with the Model Class Items in List
                    // position stays within 0 to items.size() - 1, because getItemCount returns
                    // items.size().
                    SWTradeUpProduct product = items.get(position);

                    // A missing image URL falls back to the bundled placeholder; either way the
                    // loading animation shows until the image arrives, and the image is fitted and
                    // centred inside its view.
                    if (product.productImage != null)
                        Picasso.get().load(product.productImage).fit().placeholder(R.drawable.animation_loader).centerInside().into(((ItemViewHolder) holder).productImageView);
                    else
                        Picasso.get().load(R.drawable.product_placeholder).placeholder(R.drawable.animation_loader).fit().centerInside().into(((ItemViewHolder) holder).productImageView);
                    ((ItemViewHolder) holder).productNameTextView.setText(product.productName);
                    ((ItemViewHolder) holder).companyNameTextView.setText(product.productBrandName);
                    // The text colour is taken from productFitScore in both branches, so a product
                    // with no score still gets a colour from whatever its score field holds.
                    if(product.hasScore()) {
                        ((GreensForYouCustomView.Adapter.ItemViewHolder) holder).matchTextView.setText(product.getMatchString());
                    } else  {
                        ((GreensForYouCustomView.Adapter.ItemViewHolder) holder).matchTextView.setText("No Score Available.");
                    }
                    ((GreensForYouCustomView.Adapter.ItemViewHolder) holder).matchTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));
                    ((ItemViewHolder) holder).productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);

                    ((GreensForYouCustomView.Adapter.ItemViewHolder) holder).cardView.setOnClickListener(new OnClickListener() {
                        // A new listener is set on each bind, so a recycled card always reports
                        // the product it was bound to last.
                        @Override
                        public void onClick(View v) {
                            if (holder instanceof ItemViewHolder) {
                                if (itemClickedCallback != null) {
                                    itemClickedCallback.itemClicked(product);
                                }
                            }
                        }
                    });
                }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Looks up the card's views once, when the holder is created, so each bind only sets their
         * content.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView companyNameTextView;
            public CardView cardView;
            public TextView matchTextView;
            public ImageView productImageView;
            public TextView locationTextView;
            public ProductScoreView productScoreView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                cardView = (CardView) itemView.findViewById(R.id.card_view_fav_product);

                productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                companyNameTextView = (TextView) itemView.findViewById(R.id.company_name_text_view);
                locationTextView = (TextView)itemView.findViewById((R.id.location_text_view));
                matchTextView = itemView.findViewById(R.id.match_text_view);
                productImageView = itemView.findViewById(R.id.image_view);
                productScoreView = itemView.findViewById(R.id.product_score_image_view);
                // Raised so the score view draws above its sibling views in the card.
                productScoreView.bringToFront();
            }
        }

    }

}
