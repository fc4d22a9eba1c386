/*
 * Builds the home tab, with a horizontal row of recent scans, a greens row and a product list
 * backed by `thriveproducts`. `onStart` scrolls to the top and calls `loadFlowUI`, which shows any
 * lists already cached in this fragment and then asks the shared `SWNetworkLayer` for fresh recent
 * scans. Each network callback replaces its cached list and hands it to the matching custom view.
 * Item taps from all three lists go through `showProductDetailScreenForProduct`, which pushes a
 * `ProductDetailFragment` onto the host activity's current tab. Pagination fields inherited from
 * `SWBasePaginationFragemnt` are reset in `loadFirstPage`, which also snapshots the saved filters.
 */
package com.evralix.shopwellandroid.home.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.home.customViews.GreensForYouCustomView;
import com.evralix.shopwellandroid.home.customViews.MyRecentScanCustom;
import com.evralix.shopwellandroid.home.customViews.ThriveCustomView;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragement extends SWBasePaginationFragemnt {

    private static final String TAG = "HomeFragement";
    private StickyScrollView nestedScrollView;
    private ProgressBar progressBar;
    private ProgressBar pagginationProgressBar;
    private MyRecentScanCustom myRecentScanCustom;
    private GreensForYouCustomView greensForYouCustomView;
    public RelativeLayout referenceLayout;
    // Thrive Section
    public ConstraintLayout thriveProductSection;
    /**
     * Custom view for the thrive section; its list is drawn through `thriveRecyclerView` and the
     * `Adapter` below.
     */
    private ThriveCustomView thriveCustomView;

    // Thrive Section propertyies
    public RecyclerView thriveRecyclerView;

    private SWPrefereneces prefereneces;

    /**
     * Cached results kept across stop and start, so `loadFlowUI` can redraw rows at once before
     * the network replies.
     */
    private ArrayList<SWTradeUpProduct> greensForYou = new ArrayList<>();
    private ArrayList<SWTradeUpProduct> recentScans = new ArrayList<>();
    private ArrayList<SWTradeUpProduct> thriveproducts = new ArrayList<>();
    private JSONArray thriveFilters = new JSONArray();
    /**
     * Snapshot of the saved filters, taken from preferences each time `loadFirstPage` passes its
     * guard.
     */
    public List<String> previousFilters;
    public String filter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_fragement, container, false);

        // Created here because `onCreateView` runs before `onStart` and `onResume`, both of which
        // reach `loadFirstPage`, which reads `prefereneces`.
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        nestedScrollView = view.findViewById(R.id.nested_scroll);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls as usual.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        myRecentScanCustom = view.findViewById(R.id.my_scan_view);
        myRecentScanCustom.itemClickedCallback = new MyRecentScanCustom.MyScanItemClicked() {
            @Override
            public void itemClicked(SWTradeUpProduct product) {
                showProductDetailScreenForProduct(product, false, "Home: Scan History List");
            }
        };
        // The cast assumes the host activity is `MainTabBarActivity`; the tap switches the bottom
        // navigation to the scan tab.
        myRecentScanCustom.startScanningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Home: Tap Start Scanning");
                ((MainTabBarActivity) getActivity()).selectNavigationMenuItem(R.id.tab_bar_icon_3);
            }
        });

        // Initialize properties
        greensForYouCustomView = view.findViewById(R.id.greens_view);
        // Hidden at creation; whether it reappears depends on `updateWithGreens`.
        greensForYouCustomView.setVisibility(View.GONE);
        greensForYouCustomView.itemClickedCallback = new GreensForYouCustomView.MyScanItemClicked() {
            @Override
            public void itemClicked(SWTradeUpProduct product) {
                showProductDetailScreenForProduct(product, false, "Home: Greens For You List");
            }
        };
        // Switches the bottom navigation to the fifth tab icon without logging an event.
        greensForYouCustomView.findYourGreensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabBarActivity) getActivity()).selectNavigationMenuItem(R.id.tab_bar_icon_5);
            }
        });

        referenceLayout = view.findViewById(R.id.reference_layout);
        return view;
    }

    // MARK: Helper Methods
    public String convertListToString(List<String> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                str = str + list.get(i);
            else
                str = str + "," + list.get(i);
        }
        return str;
    }

    @Override
    public void onStart() {
        super.onStart();
        // `scrollTo` resets at once, and the posted `fullScroll` runs after the pending layout
        // pass, when child heights are known, so the view still ends at the top.
        nestedScrollView.scrollTo(0, 0);
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_UP);
            }
        });
        // The guest check result is passed straight through as the `loggedInUser` argument.
        if (SWUtils.checkGuest()) {
            loadFlowUI(true);
        } else {
            loadFlowUI(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        nestedScrollView.scrollTo(0, 0);
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_UP);
            }
        });
        // Resets both horizontal rows to their first item each time the fragment resumes.
        greensForYouCustomView.recyclerView.scrollToPosition(0);
        myRecentScanCustom.recyclerView.scrollToPosition(0);
        // Runs after `onStart`'s own `loadFirstPage`, so a fresh start reaches it twice; the
        // `isLoading` guard covers an in-flight load.
        loadFirstPage(false);
    }

    // MARK: Private Methods
    public void loadFlowUI(boolean loggedInUser) {
        // Cached lists are redrawn only when non-empty, so an empty cache leaves whatever the view
        // already shows.
        if (greensForYou.size() > 0) {
            greensForYouCustomView.updateWithGreens(greensForYou);
        }

        if (thriveproducts.size() > 0) {
            thriveRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (recentScans.size() > 0) {
            myRecentScanCustom.updateWithMyScans(recentScans);
        }
        // Fires asynchronously; `loadFirstPage` below runs without waiting for it.
        getRecentScans();
        // For Thirve Section
        loadFirstPage(false);
    }

    @Override
    protected void loadFirstPage(boolean refreshData) {
        // While a page load is in flight (`isLoading` from the base class), the reset is skipped
        // entirely.
        if (isLoading) {
            return;
        }
        // Resets paging to page 0 and clears the last-page flag before re-reading the filters.
        currentPage = 0;
        isLastPage = false;
        previousFilters = prefereneces.getSelectedFilters();
    }

    @Override
    protected void loadNextPage() {
        // Same in-flight guard as `loadFirstPage`.
        if (isLoading) {
            return;
        }
    }

    // MARK: Access Webservices
    private void getGreensForYou() {
        // The spinner appears only when nothing is cached, so a refresh keeps old items visible
        // while loading.
        if (greensForYou.size() == 0) {
            greensForYouCustomView.progressBar.setVisibility(View.VISIBLE);
        }
        // Marks the app busy for Espresso; the callback decrements once on both success and error,
        // keeping the count balanced.
        EspressoIdlingResource.increment();

        SWNetworkLayer.getSharedInstance().getAllUsersRecentScans(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object obj, JSONObject error, int code) {
                // Hidden before branching, so the spinner clears on both outcomes.
                greensForYouCustomView.progressBar.setVisibility(View.INVISIBLE);
                EspressoIdlingResource.decrement();

                // On error only the "message" field is logged; if that key is absent, `getString`
                // throws and the stack trace is printed instead.
                if (error != null) {
                    try {
                        Log.v("getGreensForYou " + "Error", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unchecked cast: the callback's `obj` is taken to be an `ArrayList` of
                    // `SWTradeUpProduct`, and it replaces the cache wholesale.
                    greensForYou = (ArrayList<SWTradeUpProduct>) obj;
                    greensForYouCustomView.updateWithGreens(greensForYou);
                }
            }
        });
    }

    private void getRecentScans() {
        // Unlike `getGreensForYou`, this request shows no spinner and does not touch the Espresso
        // idling counter.
        SWNetworkLayer.getSharedInstance().getRecentScans(0, 30, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object obj, JSONObject error, int code) {
                if (error != null) {
                    try {
                        Log.v("getRecentScans " + "Error", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    recentScans = (ArrayList<SWTradeUpProduct>) obj;
                    myRecentScanCustom.updateWithMyScans(recentScans);
                }
            }
        });
    }

    // MARK: Fragment Navigation
    private void showProductDetailScreenForProduct(SWTradeUpProduct product, boolean isThriveProduct, String viewedFrom) {
        // Every entry point here sets "is_search_result" to true; only "is_thrive_product" and the
        // "Viewed From" label differ between callers.
        Fragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_upc", product.productUpc);
        bundle.putString("product_id", product.productId);
        bundle.putBoolean("is_thrive_product", isThriveProduct);
        bundle.putBoolean("is_search_result", true);
        bundle.putString("Viewed From", viewedFrom);
        productDetailFragment.setArguments(bundle);
        MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        // Pushes onto the activity's current tab with the flag true, so the detail screen stacks
        // inside the home tab.
        activity.pushFragments(activity.mCurrentTab, productDetailFragment, true);
    }

    // MARK: Mixpanel
    private void logProductViewEvent(SWTradeUpProduct product, String eventName) {
        // Builds Mixpanel properties from the product and logs them under the given event name.
        JSONObject eventProps = SWUtils.getProductMixpanelEventProperties(product);
        logEvent(eventName, eventProps);
    }

    //Thrive Adapter
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.thrive_recyclerview_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Declared final so the click listener below can capture it.
            final SWTradeUpProduct product = thriveproducts.get(position);
            holder.productNameTextView.setText(product.productName);
            // `Html.fromHtml` renders markup and entities in the brand name, e.g. "&amp;" shows as
            // "&".
            holder.productCompanyNameTextView.setText(Html.fromHtml(product.productBrandName));

            // A null image URL loads the bundled placeholder drawable; both paths show the
            // animated loader meanwhile, and `fit()` waits for the view's measured size.
            if (product.productImage != null) {
                Picasso.get()
                        .load(product.productImage)
                        .fit()
                        .placeholder(R.drawable.animation_loader)
                        .centerInside()
                        .into(holder.productImageView);
            } else {
                Picasso.get()
                        .load(R.drawable.product_placeholder)
                        .placeholder(R.drawable.animation_loader)
                        .fit()
                        .centerInside()
                        .into(holder.productImageView);
            }
            // Shown as the price value with a dollar sign prefixed; the struck-through old price
            // stays hidden.
            holder.newPriceTextVew.setText("$" + product.productPrice);

            // Guests see a smiley face; signed-in users see the numeric fit score.
            if (SWUtils.checkGuest()) {
                holder.productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);
            } else {
                holder.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);
            }
            // The listener is set on every bind because recycled holders must point at their
            // current product.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDetailScreenForProduct(product, true, "Home: Thrive Market List");
                }
            });

        }

        @Override
        public int getItemCount() {

            // The row count follows `thriveproducts` directly, so replacing that list needs a
            // notify call to redraw.
            return thriveproducts.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView oldPriceTextVew;
            public TextView newPriceTextVew;
            public TextView productCompanyNameTextView;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.cardView);
                productNameTextView = view.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = view.findViewById(R.id.brand_name_text_view);
                oldPriceTextVew = view.findViewById(R.id.old_price_text);
                // The strike-through flag is ORed in, so paint flags already set are kept.
                oldPriceTextVew.setPaintFlags(oldPriceTextVew.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTextVew.setVisibility(View.GONE);
                newPriceTextVew = view.findViewById(R.id.new_price_text);
                productImageView = view.findViewById(R.id.imageView);
                productScoreView = view.findViewById(R.id.product_score_image_view);
            }
        }
    }

    @Override
    protected String getScreenEventViewName() {
        // A fixed placeholder name is reported for this screen's view event.
        return "No Event";
    }
}
