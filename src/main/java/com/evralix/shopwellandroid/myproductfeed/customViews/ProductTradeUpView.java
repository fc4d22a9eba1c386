/*
 * Shows a horizontal, scrollable row of trade-up product cards inside a custom ConstraintLayout.
 * Construction inflates the layout and configures the RecyclerView, but no adapter exists until
 * updateProductTradeUp supplies the full product list along with the alternate subset. That subset
 * is stored on the view and read by the adapter on every bind to decide which cards carry the
 * promoted label. Each bound card loads its image with Picasso, shows the fit score and size, and
 * forwards taps to itemClickedCallback when one is set.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductTradeUpView extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Only its size is used, to split promoted items from alternates; it is read on every bind, so
     * it must be non-null once updateProductTradeUp has run.
     */
    public List<SWTradeUpProduct> alternateProducts;

    /**
     * Read at tap time rather than bind time, so it can be set or cleared after cards are bound;
     * while it is null, taps do nothing.
     */
    public TradeUpItemClicked itemClickedCallback;
    public interface TradeUpItemClicked {
        void itemClicked(SWTradeUpProduct swProduct);
    }

    public ProductTradeUpView(Context context) {
        super(context);
        innit();
    }

    public ProductTradeUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductTradeUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Every constructor calls this, and inflate attaches the layout as children of this view,
     * which is why findViewById on the next lines can find the recycler.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.product_trade_up_view, this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * A new adapter is built on every call, so the whole list is rebound; alternativeProducts is
     * assigned first because binding reads it, and the promoted split treats the last
     * alternativeProducts.size() positions of swTradeUpProductList as the alternates.
     */
    public void updateProductTradeUp(List<SWTradeUpProduct> swTradeUpProductList, List<SWTradeUpProduct> alternativeProducts) {
        alternateProducts = alternativeProducts;
        Adapter adapter = new Adapter(swTradeUpProductList);
        recyclerView.setAdapter(adapter);
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView productNameTextView;
            public TextView companyNameTextView;
            public TextView quantityTextView;
            public TextView matchTextView;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public RelativeLayout promotedView;

            public List<SWProduct> datasource;

            public MyViewHolder(View view) {
                super(view);

                cardView = (CardView) view.findViewById(R.id.card_view_fav_product);
                productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
                companyNameTextView = (TextView) view.findViewById(R.id.company_name_text_view);
                quantityTextView = (TextView) view.findViewById(R.id.quantity_text_view);
                productImageView = (ImageView) view.findViewById(R.id.image_view);
                matchTextView = (TextView) view.findViewById(R.id.match_text_view);
                productScoreView = view.findViewById(R.id.product_score_image_view);
                // Raises the score view above its siblings in the same parent so the card's other
                // children don't draw over it.
                productScoreView.bringToFront();
                promotedView = view.findViewById(R.id.promoted_view);
                // Hidden by default; onBindViewHolder decides per position whether to show it.
                promotedView.setVisibility(View.GONE);
            }
        }

        private List<SWTradeUpProduct> dataSource;

        public Adapter(List<SWTradeUpProduct> swProductList) {
            dataSource = swProductList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_tradeup_recyclerview_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Example of the promoted rule below: with 5 items and 2 alternates, positions 0 to 2
            // show the label and 3 and 4 hide it; if alternates outnumber the list, the bound goes
            // negative and nothing is promoted.
            final SWTradeUpProduct product = dataSource.get(position);

            // items ahead of the alternate products show the promoted label
            if (position < dataSource.size() - alternateProducts.size()) {
                holder.promotedView.setVisibility(View.VISIBLE);
            } else {
                // GONE must be set explicitly because holders are recycled and may still show the
                // label from an earlier position.
                holder.promotedView.setVisibility(View.GONE);
            }

            if (product.productImage != null) {
                // The animated loader placeholder stays up while the remote image loads; fit()
                // scales to the ImageView's measured size and centerInside() keeps the whole image
                // visible.
                Picasso.get().load(product.productImage).placeholder(R.drawable.animation_loader).fit().centerInside().into(holder.productImageView);
            } else {
                // A null image still goes through Picasso with the bundled placeholder, so a
                // recycled holder does not keep the previous product's picture.
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.productImageView);
            }

            //match
            if (product.hasScore()) {
                holder.matchTextView.setText(product.getMatchString());
            } else {
                holder.matchTextView.setText("No Score Available.");
            }

            // The colour comes from productFitScore even when hasScore() is false, so the no-score
            // text is tinted by whatever ProductScoreView maps that value to.
            holder.matchTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));

            holder.productNameTextView.setText(product.productName);
            holder.companyNameTextView.setText(product.productBrandName);

            if (product.productSize > 0 && product.productSizeUnit != null) {
                holder.quantityTextView.setVisibility(VISIBLE);
                // With size 12 and unit "oz" this shows "12.0 oz"; String.format uses the default
                // locale, so the decimal separator can differ. A size of zero or less, or a null
                // unit, hides the view.
                holder.quantityTextView.setText(String.format("%.1f %s", product.productSize, product.productSizeUnit));
            } else {
                holder.quantityTextView.setVisibility(GONE);
            }

            // Guests get the smiley-face rendering of the same score and type; signed-in users get
            // the numeric score view.
            if (SWUtils.checkGuest()) {
                holder.productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);
            } else {
                holder.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);
            }

            // The listener captures this position's product, so a recycled holder reports the
            // product it was last bound to.
            holder.cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickedCallback != null) {
                        itemClickedCallback.itemClicked(product);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }
}
