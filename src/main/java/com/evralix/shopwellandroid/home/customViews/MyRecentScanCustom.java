/*
 * Shows a horizontal strip of recently scanned products, or an empty state with a start-scanning
 * button when there are none. updateWithMyScans replaces the list that the inner Adapter reads and
 * switches which of the two is visible. The adapter shows at most 20 product cards. When more
 * scans exist, it adds a 21st "view all" footer that opens FullScanHistory in the hosting
 * MainTabBarActivity. Taps on a product card go to itemClickedCallback, which the owner sets.
 */
package com.evralix.shopwellandroid.home.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.home.fragments.FullScanHistory;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyRecentScanCustom extends ConstraintLayout {

    public RecyclerView recyclerView;
    public Button startScanningButton;
    SWPrefereneces prefereneces;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    /**
     * Set by the owner; while it is null, card taps do nothing.
     */
    public MyScanItemClicked itemClickedCallback;

    public MyRecentScanCustom(Context context) {
        super(context);
        innit();
    }


    public MyRecentScanCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public MyRecentScanCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Backing list read by Adapter. updateWithMyScans swaps in the caller's list by reference, so
     * the caller's later changes show up on the next bind.
     */
    List<SWTradeUpProduct> items = new ArrayList<>();


    /**
     * Runs from every constructor. The layout must be inflated into this view before any
     * findViewById call. The recycler scrolls horizontally and has nested scrolling turned off, so
     * it does not pass scroll events to an enclosing scrolling parent.
     */
    public void innit() {

        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.my_recent_scan_custom_view, this);
        prefereneces = new SWPrefereneces(getContext());



        emptyImageView = (ImageView) this.findViewById(R.id.empty_image_view);
        emptyTextView = (TextView) this.findViewById(R.id.empty_text_view);

        startScanningButton = this.findViewById(R.id.start_scanning_btn);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_scan);
        recyclerView.setNestedScrollingEnabled(false);

        MyRecentScanCustom.Adapter adapter = new MyRecentScanCustom.Adapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
    }


    /**
     * items must be non-null because size() is called on it. An empty list shows the empty image,
     * text and button and removes the recycler with GONE. Otherwise the empty-state views become
     * INVISIBLE, which keeps their layout space, and the recycler is shown.
     */
    public void updateWithMyScans(List<SWTradeUpProduct> items) {

        this.items = items;

        // The recycler is hidden while rebinding; the branch below then decides whether it is
        // shown or removed.
        recyclerView.setVisibility(INVISIBLE);
        recyclerView.getAdapter().notifyDataSetChanged();

        if (this.items.size() == 0) {
            emptyTextView.setVisibility(VISIBLE);
            emptyImageView.setVisibility(VISIBLE);
            startScanningButton.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            emptyTextView.setVisibility(INVISIBLE);
            emptyImageView.setVisibility(INVISIBLE);
            startScanningButton.setVisibility(INVISIBLE);
            recyclerView.setVisibility(VISIBLE);
        }

    }


    /*
     * Gets the number of pixels from dp
     */
    protected int getPixelsFromDPs(int dps) {
        Resources r = getContext().getResources();
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics()));
        return px;
    }


    /**
     * Positions 0–19 bind product cards, and position 20 is the "view all" footer.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;


            // Builds holders for TYPE_ITEM (2) and TYPE_FOOTER (1); any other type leaves
            // viewHolder null.
            if (viewType == 2) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scan_recyclerview_item, parent, false);

                viewHolder = new MyRecentScanCustom.Adapter.ItemViewHolder(layoutView);

            } else if (viewType == 1) {

                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scan_footer_recyclerview_item, parent, false);

                viewHolder = new MyRecentScanCustom.Adapter.FooterViewHolder(layoutView);


            }


            return viewHolder;


        }

        /**
         * Footer views start GONE and are made visible in onBindViewHolder.
         */
        private class FooterViewHolder extends RecyclerView.ViewHolder {

            public CircularImageView viewAllImageView;
            public TextView viewAllTextView;

            public FooterViewHolder(View itemView) {
                super(itemView);


                viewAllImageView = itemView.findViewById(R.id.image_view);
                viewAllImageView.setVisibility(View.GONE);
                viewAllTextView = itemView.findViewById(R.id.view_all);
                viewAllTextView.setVisibility(View.GONE);

            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ImageView productImageView;

            public TextView productNameTextView, companyNameTextView, matchTextView, locationTextView;


            public ProductScoreView productScoreView;
            public CardView cardView;


            public ItemViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.card_view_fav_product);
                productNameTextView = itemView.findViewById(R.id.nutrition_name_text_view);
                companyNameTextView = itemView.findViewById(R.id.company_name_text_view);

                locationTextView = itemView.findViewById(R.id.location_text_view);
                matchTextView = itemView.findViewById(R.id.match_text_view);


                productImageView = itemView.findViewById(R.id.image_view);

                productScoreView = itemView.findViewById(R.id.product_score_image_view);

                // Raises the score badge above its siblings so it draws over the product image.
                productScoreView.bringToFront();

            }


        }

        @Override
        public int getItemViewType(int position) {


            // Position 20 exists only when getItemCount adds the extra slot for more than 20
            // scans. For example, 25 scans give 21 positions: 0–19 are items and 20 is the footer.
            if (position == 20) {
                return TYPE_FOOTER;  // This view is a footer
            }

            return TYPE_ITEM;  // Else its a item View
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyRecentScanCustom.Adapter.ItemViewHolder) {

                // Safe to index because item positions never exceed 19 and never exceed the list
                // size.
                final SWTradeUpProduct product = items.get(position);
                MyRecentScanCustom.Adapter.ItemViewHolder itemViewHolder = (MyRecentScanCustom.Adapter.ItemViewHolder) holder;

                itemViewHolder.cardView.setMaxCardElevation(getPixelsFromDPs(3));

                if (product.productImage != null) {
                    Picasso.get().load(product.productImage).fit().placeholder(R.drawable.animation_loader).centerInside().into(itemViewHolder.productImageView);

                } else {
                    Picasso.get().load(R.drawable.product_placeholder).placeholder(R.drawable.animation_loader).fit().centerInside().into(itemViewHolder.productImageView);
                }


                itemViewHolder.productNameTextView.setText(product.productName);
                // The brand name is parsed as HTML, so entities and simple markup in it are
                // rendered.
                itemViewHolder.companyNameTextView.setText(Html.fromHtml(product.productBrandName));


                if (product.hasScore()) {
                    itemViewHolder.matchTextView.setText(product.getMatchString());
                } else {
                    itemViewHolder.matchTextView.setText("");
                }

                // The text colour follows the score band even when the match text was cleared
                // above.
                itemViewHolder.matchTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));

                itemViewHolder.productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);

                // The listener is replaced on every bind and captures this position's product, so
                // a recycled card never reports the product it showed before.
                itemViewHolder.cardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickedCallback != null) {
                            itemClickedCallback.itemClicked(product);
                        }
                    }
                });


            }

            if (holder instanceof MyRecentScanCustom.Adapter.FooterViewHolder) {

                MyRecentScanCustom.Adapter.FooterViewHolder myViewHolder = (MyRecentScanCustom.Adapter.FooterViewHolder) holder;

                myViewHolder.viewAllImageView.setVisibility(View.VISIBLE);
                myViewHolder.viewAllTextView.setVisibility(View.VISIBLE);

                myViewHolder.viewAllImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Expects the view's context to be MainTabBarActivity; the cast fails for
                        // any other host. The bundle keys are handed to FullScanHistory, which is
                        // pushed onto the current tab's stack.
                        MainTabBarActivity activity = (MainTabBarActivity) getContext();
                        FullScanHistory myProductFeed = new FullScanHistory();

                        Bundle bundle = new Bundle();
                        bundle.putString("title", " My Scans");
                        bundle.putString("screenName", "Home: My Scans");
                        bundle.putString("addItemEventName", "Product: Tap Bookmark Icon");
                        myProductFeed.setArguments(bundle);

                        activity.pushFragments(activity.mCurrentTab, myProductFeed, true);
                    }
                });


            }




        }

        @Override
        public int getItemCount() {

            // Returns 0 when empty, the list size for 1–20 scans, and 21 (20 cards plus the
            // footer) for more than 20.
            if (items.isEmpty()) {
                return 0;

            } else if (items.size() > 20) {
                return 20 + 1;
            }

            return items.size();
        }


    }

    /**
     * Implemented by the owner to receive the product behind a tapped card.
     */
    public interface MyScanItemClicked {
        void itemClicked(SWTradeUpProduct product);

    }

}
