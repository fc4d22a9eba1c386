/*
 * Shows two web pages, one loaded from webUrlOne and one from webUrlTwo, together with a
 * horizontal carousel of trade-up products taken from dataSource. Whoever creates the fragment
 * must set webUrlOne, webUrlTwo, a non-null dataSource and originProductUpc before onCreateView
 * runs, because that method reads them directly. The inner Adapter reads dataSource and
 * originProductUpc through the enclosing fragment, so it always uses the fragment's current
 * references. Tapping a product card logs an event that carries the origin UPC. It then opens
 * ProductDetailFragment on the host activity's current tab.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandContentWebFragment extends SWBaseFragment {

    /**
     * Public so the creating code can fill in the views and URLs; onCreateView replaces the view
     * fields with the inflated views.
     */
    public WebView webViewOne;
    public WebView webViewTwo;
    public String webUrlOne;
    public String webUrlTwo;
    /**
     * Read by reference from both onCreateView and the adapter. Replacing or changing the list
     * after the view exists does not notify the adapter.
     */
    public List<SWTradeUpProduct> dataSource;
    private LinearLayout suggestedProductsView;
    private RecyclerView recyclerView;
    /**
     * Added to the tap event of every card, so the event links the tapped product to the product
     * it was suggested from.
     */
    protected String originProductUpc;

    /**
     * Both WebViews enable JavaScript, which is the lint warning suppressed here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        suggestedProductsView = (LinearLayout) rootView.findViewById(R.id.carousel_view);
        webViewOne = (WebView) rootView.findViewById(R.id.web_view_top);
        webViewTwo = (WebView) rootView.findViewById(R.id.web_view_bottom);

        // The top view also allows media playback without a user gesture, plugins and DOM storage;
        // the bottom view gets only JavaScript and autoplay.
        webViewOne.getSettings().setJavaScriptEnabled(true);
        webViewOne.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewOne.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewOne.getSettings().setDomStorageEnabled(true);
        webViewOne.setWebChromeClient(new WebChromeClient());

        // A plain WebViewClient makes link taps load inside this WebView instead of being handed
        // to an external browser.
        WebViewClient viewClient = new WebViewClient();
        webViewOne.setWebViewClient(viewClient);
        webViewOne.loadUrl(this.webUrlOne);

        webViewTwo.getSettings().setJavaScriptEnabled(true);
        webViewTwo.getSettings().setMediaPlaybackRequiresUserGesture(false);
        WebViewClient viewClientTwo = new WebViewClient();
        webViewTwo.setWebViewClient(viewClientTwo);
        WebChromeClient chromClient = new WebChromeClient();
        webViewTwo.setWebChromeClient(chromClient);
        webViewTwo.loadUrl(this.webUrlTwo);

        // Looked up without a cast, which relies on the generic return type of findViewById.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Hide the carousel when there are no suggested products
        if(dataSource.size() == 0) {
            suggestedProductsView.setVisibility(View.GONE);
        }else{
            suggestedProductsView.setVisibility(View.VISIBLE);
        }
        // Horizontal and not reversed, so the first item in dataSource appears at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is created with every view creation. Its item count follows dataSource, so
        // an empty list gives no cards as well as a hidden carousel.
        recyclerView.setAdapter(new Adapter());

        return rootView;
    }


    /**
     * Binds each SWTradeUpProduct in dataSource to a card built from
     * product_tradeup_recyclerview_item.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_tradeup_recyclerview_item, parent, false);
            return new Adapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // The position always indexes dataSource directly, so the list must not shrink between
            // getItemCount and binding without a notify call.
            final SWTradeUpProduct product = dataSource.get(position);

            // Picasso shows the animated loader until the remote image arrives. fit() with
            // centerInside() scales the image to the ImageView's laid-out size without cropping.
            if (product.productImage != null) {
                Picasso.get()
                        .load(product.productImage)
                        .placeholder(R.drawable.animation_loader)
                        .fit()
                        .centerInside()
                        .into(holder.productImageView);
            } else {
                // Loading the placeholder explicitly replaces any image left in a recycled holder
                // by an earlier product.
                Picasso.get()
                        .load(R.drawable.product_placeholder)
                        .fit()
                        .centerInside()
                        .into(holder.productImageView);

            }

            // Clearing the text matters for recycled holders, which would otherwise keep the
            // previous product's match string.
            if (product.hasScore())
                holder.matchTextView.setText(product.getMatchString());
            else
                holder.matchTextView.setText("");

            // Color.parseColor accepts only a colour string it recognises, such as "#RRGGBB".
            // getColorStringFor must therefore return one for every productFitScore, including
            // products without a score.
            holder.matchTextView.setTextColor(Color.parseColor(
                    ProductScoreView.getColorStringFor(product.productFitScore)));
            holder.productNameTextView.setText(product.productName);
            holder.companyNameTextView.setText(product.productBrandName);

            // Example: a size of 16 with unit "oz" shows "16.0 oz". A size of 0 or a null unit
            // hides the label. The decimal separator follows the default locale.
            if (product.productSize > 0 && product.productSizeUnit != null) {
                holder.quantityTextView.setVisibility(View.VISIBLE);
                holder.quantityTextView.setText(String.format("%.1f %s", product.productSize, product.productSizeUnit));
            } else {
                holder.quantityTextView.setVisibility(View.GONE);
            }

            // A fit score type of "" or the literal text "null" hides the score badge. INVISIBLE
            // keeps its space so card layouts stay aligned, as does a Java null type.
            if (product.productFitScoreType == null || product.productFitScoreType.equals("") || product.productFitScoreType.equals("null")) {
                holder.productScoreView.setVisibility(View.INVISIBLE);
            } else {
                holder.productScoreView.setVisibility(View.VISIBLE);
                // Guests get loadWithSmileyFace and other users get loadWithProductScore, both fed
                // the same score and score type.
                if (SWUtils.checkGuest()) {
                    holder.productScoreView.loadWithSmileyFace(
                            product.productFitScore,
                            product.productFitScoreType);
                } else {
                    holder.productScoreView.loadWithProductScore(
                            product.productFitScore,
                            product.productFitScoreType);
                }
            }

            // A new listener is set on every bind and captures this position's product, so a
            // recycled card always opens the product it currently shows.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If adding the origin UPC fails, the stack trace is printed and the event is
                    // still logged with the product properties alone.
                    JSONObject mixPanelEventProperties = SWUtils.getProductMixpanelEventProperties(product);
                    try {
                        mixPanelEventProperties.put("Origin UPC ", originProductUpc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Product: Brand Trade Up", mixPanelEventProperties);
                    //Navigate to product detail fragment with product detail
                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    // These argument keys and the two flags are what ProductDetailFragment
                    // receives to find the product and mark where it was opened from.
                    Bundle bundle = new Bundle();
                    bundle.putString("product_upc", product.productUpc);
                    bundle.putString("product_id", product.productId);
                    bundle.putBoolean("is_search_result", true);
                    bundle.putBoolean("is_brand_content", true);
                    productDetailFragment.setArguments(bundle);
                    // The cast requires the host activity to be a MainTabBarActivity. The detail
                    // screen is pushed onto that activity's current tab.
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, productDetailFragment, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        /**
         * Caches the card's child views once per inflated item so binding does no lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public List<SWProduct> datasource;
            public CardView cardView;
            public TextView productNameTextView;
            public TextView companyNameTextView;
            public TextView quantityTextView;
            public ImageView productImageView;
            public TextView matchTextView;
            public ProductScoreView productScoreView;
            public RelativeLayout promotedView;

            public MyViewHolder(View view) {
                super(view);
                this.cardView = view.findViewById(R.id.card_view_fav_product);
                this.productNameTextView = view.findViewById(R.id.nutrition_name_text_view);
                this.companyNameTextView = view.findViewById(R.id.company_name_text_view);
                this.quantityTextView = view.findViewById(R.id.quantity_text_view);
                this.productImageView = view.findViewById(R.id.image_view);
                this.matchTextView = view.findViewById(R.id.match_text_view);
                // bringToFront draws the score badge above its sibling views inside the card.
                this.productScoreView = (ProductScoreView)view.findViewById(R.id.product_score_image_view);
                this.productScoreView.bringToFront();
                this.promotedView = (RelativeLayout)view.findViewById(R.id.promoted_view);
                // Hidden once at creation; onBindViewHolder never changes it, so recycled cards
                // keep it hidden.
                this.promotedView.setVisibility(View.GONE);
            }
        }
    }
}
