/*
 * Shows a paged list of the user's recent product scans, with pull-to-refresh, an empty-state
 * view, and per-row add-to-list and product-detail navigation. onStart reads optional arguments
 * and loads the first page if nothing is loaded yet. loadFirstPage and loadNextPage call
 * getLatestScans with an item offset, and its callback fills myListItems, which the inner adapter
 * reads on every bind. Adding to a list takes several steps: a row tap stores selectedProduct and
 * opens AddToListFragment, onActivityResult keeps the returned intent, and onResume passes its
 * list to addSelectedProductToList. The isLoading and isAdding flags stop overlapping requests.
 */
package com.evralix.shopwellandroid.home.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.mylists.CustomSwipeToRefresh;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.AddToListFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScanHistory extends SWBasePaginationFragemnt {
    /**
     * Passed as the target request code when AddToListFragment is pushed from a row's add button.
     */
    public static int ADD_PRODUCT_REQUEST_CODE = 445566;
    public RecyclerView recyclerView;
    private ConstraintLayout emptyScanView;
    public TextView titleTextView;
    /**
     * Backing data for the adapter, read by position in onBindViewHolder and getItemCount. It may
     * be replaced by the response list itself, so other code must not hold on to the old
     * reference.
     */
    public ArrayList<SWTradeUpProduct> myListItems;
    /**
     * Returns the field's current value, so the result depends on whether onStart has already
     * replaced it from the arguments.
     */
    @Override
    protected String getScreenEventViewName() {
        return mMixPanelEventScreenName;
    }

    /**
     * Default screen name. It is also sent as "Tapped From" and "Viewed From" in row events and
     * detail arguments.
     */
    private String mMixPanelEventScreenName = "Home: My Scans";
    /**
     * Event name logged when a row's add button is tapped. It stays null unless the arguments
     * supply "addItemEventName".
     */
    private String mAddItemEventName;

    SWPrefereneces prefereneces;
    
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        View view = inflator.inflate(R.layout.fragment_full_scan_history, container, false);
        prefereneces = new SWPrefereneces(getContext());
        emptyScanView = view.findViewById(R.id.empty_scan_view);
        // Hidden until the first response decides whether the empty view or the list is shown.
        emptyScanView.setVisibility(View.GONE);

        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        final CustomSwipeToRefresh swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLUE);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posting with zero delay runs the reload on a later pass of this thread's
                        // message loop, after onRefresh has returned.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner is stopped at once, so it does not stay visible
                                // while the request runs.
                                swipeRefreshLayout.setRefreshing(false);
                                loadFirstPage(true);
                            }
                        }, 0);
                    }
                }
        );


        // Created before the adapter is attached, so getItemCount never sees a null list.
        this.myListItems = new ArrayList<>();
        VerticalItemsAdapter purchasesAdapter = new VerticalItemsAdapter();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);


        // vertical RecyclerView
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(purchasesAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // True only when row 0 is completely visible. With no visible rows the call
                // returns -1, so this is false.
                boolean topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                // pull-to-refresh only when the list is scrolled to the top
                swipeRefreshLayout.setEnabled(topRowVerticalPosition);
            }
        });

        // Called after the layout manager and adapter are set on the recycler view.
        setupPaginationForRecyclerView(recyclerView);
        return view;
    }

    @Override
    protected void loadFirstPage(boolean animated) {
        // A request already in flight makes this return with no effect, so a refresh during a
        // next-page load is dropped.
        if (this.isLoading) {
            return;
        }

        // Clearing before the request empties the adapter until the response calls
        // notifyDataSetChanged.
        if (this.myListItems.size() > 0 ) {
            this.myListItems.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Resetting the paging state before requesting offset 0 lets further pages be requested
        // again after a refresh.
        this.isLastPage = false;
        this.currentPage = 0;
        this.getLatestScans(0);
    }

    @Override
    protected void loadNextPage() {
        if (this.isLoading) {
            return;
        }

        // The offset is the number of items already held. For example, with 40 rows loaded the
        // next request starts at 40.
        this.getLatestScans(this.myListItems.size());
    }

    @Override
    public void onStart() {
        super.onStart();

        String title = "My Scans";
        // When arguments exist, all three values come from them. A missing key gives null, which
        // leaves the title empty and makes the screen name null.
        if (getArguments()!= null) {
            title = getArguments().getString("title");
            mMixPanelEventScreenName = getArguments().getString("screenName");
            mAddItemEventName = getArguments().getString("addItemEventName");
        }
        this.titleTextView.setText(title);

        // Only an empty list triggers a load, so returning to this fragment keeps the rows already
        // fetched.
        if (myListItems.size() == 0 ) {
            this.loadFirstPage(false);
        }
    }

    /**
     * Product ids added to a list while this fragment lives. The adapter checks them with equals
     * to show the pressed add icon.
     */
    private ArrayList<String> addedItems = new ArrayList<>();

    private SWTradeUpProduct selectedProduct;
    /**
     * Holds the result intent from onActivityResult until onResume uses it.
     */
    private Intent addProductIntent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SearchProductFragment.ADD_PRODUCT_REQUEST_CODE) {
            // The intent is only stored here; the add request is sent from onResume.
            this.addProductIntent = data;
        }
    }

    /**
     * True while an add request is pending. A second call made during that time is ignored.
     */
    private boolean isAdding = false;
    private void addSelectedProductToList(final SWList list) {
        if (isAdding == true) {
            return;
        }
        isAdding = true;

        // Concatenating with an empty string turns productId into the String argument.
        // selectedProduct must have been set by a row's add button before this runs.
        SWNetworkLayer.getSharedInstance().addProductToList("" + selectedProduct.productId, list.id ,new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statusCode) {

                // Cleared first in the callback, so both the error and success paths allow another
                // add.
                isAdding = false;
                JSONObject eventProperties = new JSONObject();
                // If adding the list name throws, the partly built properties are still used for
                // the event below.
                try {
                    eventProperties = SWUtils.getProductMixpanelEventProperties(selectedProduct);
                    eventProperties.put("List Name", list.name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (error != null ) {
                    try {
                        // If the error has no "message", getString throws, so neither the dialog
                        // nor the error event happens.
                        String errorMessage = error.getString("message");
                        displaySimpleDialog("Error!",errorMessage);
                        eventProperties.put("Error Reason", errorMessage);
                        logEvent("Product: Error Adding to List", eventProperties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    SWListItem listItem = (SWListItem) response;
                    // Only the SWList object read from the result intent is incremented. The tap
                    // handler of the banner opens that list's detail screen.
                    list.listItemCount = list.listItemCount + 1;
                    logEvent("Search: Added to list", eventProperties);
                    showNotifyView(null,
                            selectedProduct.productImage, "Added " + selectedProduct.productName + " To " + list.name,
                            3,
                            null, new View.OnClickListener() {
                                @Override

                                public void onClick(View view) {
                                    showListDetail(list);
                                }
                            });
                    // The id is recorded before the full redraw, so the matching row rebinds with
                    // the pressed add icon.
                    addedItems.add(selectedProduct.productId);
                    recyclerView.getAdapter().notifyDataSetChanged();

                }
            }
        });
    }

    private void showListDetail(SWList item) {
        Fragment fragment = new ListDetailFragment();
        Bundle bundle = new Bundle();
        // The list is passed serialized under "list", and is_shared_list is false, as the
        // receiving fragment expects.
        bundle.putSerializable("list",item);
        bundle.putBoolean("is_shared_list", false);
        fragment.setArguments(bundle);
        MainTabBarActivity navigationController = (MainTabBarActivity) getActivity();
        navigationController.pushFragments(navigationController.mCurrentTab,fragment,true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending result is used once and then cleared, so a later resume does not add the
        // product again.
        if (this.addProductIntent != null) {
            SWList modifiedList = (SWList) addProductIntent.getSerializableExtra("list");
            this.addSelectedProductToList(modifiedList);
            addProductIntent = null;
        }
    }

    private void getLatestScans(final int offset) {
        // Both the loading flag and the idling counter are raised before the request and lowered
        // first thing in the callback. This keeps them balanced on every path through the
        // response.
        this.isLoading = true;
        EspressoIdlingResource.increment();

        SWNetworkLayer.getSharedInstance().getRecentScans(offset,SWBasePaginationFragemnt.pageSize,new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statusCode) {
                isLoading = false;
                EspressoIdlingResource.decrement();

                // On error the list, the views and isLastPage are left unchanged.
                if (error != null ) {
                    try {
                        error.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    ArrayList<SWTradeUpProduct> recentScans = (ArrayList<SWTradeUpProduct>) response;


                    // An empty first page shows the empty view and returns before isLastPage or
                    // the list are touched. An empty later page still shows the list.
                    if (offset == 0 && recentScans.size() == 0) {
                        loadUI(true);
                        return;
                    }else {
                        loadUI(false);
                    }

                    // A page with fewer items than pageSize marks the end. For example, if
                    // pageSize were 20 and 12 came back, no further page is requested.
                    if (recentScans.size() < SWBasePaginationFragemnt.pageSize) {
                        isLastPage = true;
                    }else {
                        isLastPage = false;
                    }
                    // When the list is empty the response list itself is adopted rather than
                    // copied. The adapter reads the field on each call, so it sees the new
                    // reference.
                    if (myListItems.size() > 0) {
                        myListItems.addAll(recentScans);
                    }else {
                        myListItems = recentScans;
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();

                }
            }
        });
    }


    public class VerticalItemsAdapter extends RecyclerView.Adapter<VerticalItemsAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;
            public TextView fitScoreLabelTextView;

            public ProductScoreView productScoreView;
            public ImageView productImageView;
            public CardView cardView;
            public ImageButton addButton;

            public MyViewHolder(View view) {
                super(view);

                cardView = (CardView)view.findViewById(R.id.cardViewLatestPurchases);
                fitScoreLabelTextView = (TextView)view.findViewById(R.id.fit_score_label_view);
                productNameTextView = (TextView)view.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = (TextView)view.findViewById(R.id.brand_name_text_view);
                productQuantityTextView = (TextView)view.findViewById(R.id.quantityTextView);

                productImageView = (ImageView)view.findViewById(R.id.imageView);
                productScoreView = (ProductScoreView) view.findViewById(R.id.product_score_image_view);

                addButton = (ImageButton)view.findViewById(R.id.add_item_btn);
                addButton.bringToFront();
            }
        }
        @Override
        public VerticalItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_result_recyclerview_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VerticalItemsAdapter.MyViewHolder holder, int position) {
            // Reads the current myListItems field, so this index must match the count from
            // getItemCount.
            final SWTradeUpProduct scan = myListItems.get(position);

            // Built on each bind and captured by the add button listener below, so the logged
            // event describes this row's product.
            final JSONObject analyticsProps = SWUtils.getProductMixpanelEventProperties(scan);
            try {
                analyticsProps.put("Tapped From", mMixPanelEventScreenName);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            holder.productNameTextView.setText(scan.productName);
            // The brand goes through Html.fromHtml, so markup and entities in the name show as
            // formatted text.
            holder.productCompanyNameTextView.setText(Html.fromHtml(scan.productBrandName));

            // Shows one decimal place, for example size 12 with unit "oz" gives "12.0 oz".
            // Otherwise the text is cleared, so a recycled row keeps no old quantity.
            if (scan.productSize > 0 && scan.productSizeUnit != null) {
                String quantity = String.format("%.1f %s",
                        scan.productSize,scan.productSizeUnit);
                holder.productQuantityTextView.setText(quantity);
            }else {
                holder.productQuantityTextView.setText("");
            }

            // A remote image shows an animated placeholder while it loads. A null image loads the
            // local product placeholder.
            if (scan.productImage != null) {
                Picasso.get()
                        .load(scan.productImage)
                        .placeholder(R.drawable.animation_loader)
                        .fit()
                        .centerInside()
                        .into(holder.productImageView);
            }else {
                Picasso.get()
                        .load(R.drawable.product_placeholder)
                        .fit()
                        .centerInside()
                        .into(holder.productImageView);
            }

            // Guests get the smiley-face rendering of the fit score, and signed-in users get the
            // score rendering.
            if (SWUtils.checkGuest()) {
                holder.productScoreView.loadWithSmileyFace(scan.productFitScore, scan.productFitScoreType);
            }else {
                holder.productScoreView.loadWithProductScore(scan.productFitScore, scan.productFitScoreType);
            }

            // The label text depends on hasScore, but the color below is always set from the fit
            // score.
            if (scan.hasScore()) {
                holder.fitScoreLabelTextView.setText(scan.getMatchString());
            }else {
                holder.fitScoreLabelTextView.setText("");
            }

            int fitScoreColor = Color.parseColor(ProductScoreView.getColorStringFor(scan.productFitScore));
            holder.fitScoreLabelTextView.setTextColor(fitScoreColor);

            // Both branches set the background, so a recycled holder never keeps another row's
            // pressed state.
            if (addedItems.contains(scan.productId)) {
                holder.addButton.setBackgroundResource(R.drawable.add_to_list_pressed);
            }else {
                holder.addButton.setBackgroundResource(R.drawable.add_to_list_normal);
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is logged before the guest check, so guests trigger it too. Guests
                    // are then sent to a tab instead of the add flow.
                    logEvent(mAddItemEventName, analyticsProps);
                    if (SWUtils.checkGuest()) {
                        ((MainTabBarActivity) getActivity()).selectNavigationMenuItem(R.id.tab_bar_icon_4);
                    }else {
                        // Remembered so addSelectedProductToList knows which product to add after
                        // AddToListFragment returns.
                        selectedProduct = scan;
                        AddToListFragment nextFragment = new AddToListFragment();
                        nextFragment.setTargetFragment(FullScanHistory.this, ADD_PRODUCT_REQUEST_CODE);
                        MainTabBarActivity navigationController = (MainTabBarActivity) getActivity();
                        navigationController.pushFragments(navigationController.mCurrentTab,nextFragment,true);
                    }
                }
            });


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets the product's UPC and id, the search-result flag, and
                    // this screen's name as its source.
                    ProductDetailFragment nextFragment = new ProductDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_upc",scan.productUpc);
                    bundle.putString("product_id", scan.productId);
                    bundle.putBoolean("is_search_result", true);
                    bundle.putString("Viewed From", mMixPanelEventScreenName);
                    nextFragment.setArguments(bundle);
                    MainTabBarActivity navigationController = (MainTabBarActivity) getActivity();
                    navigationController.pushFragments(navigationController.mCurrentTab,nextFragment,true);
                }
            });




        }

        @Override
        public int getItemCount() {
            return myListItems.size();
        }
    }

    /**
     * Switches which of the two views is visible. bringToFront keeps the one being shown drawn
     * above the other.
     */
    public void loadUI(boolean isEmpty) {
        if (isEmpty) {
            emptyScanView.setVisibility(View.VISIBLE);
            emptyScanView.bringToFront();
            recyclerView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.bringToFront();
            emptyScanView.setVisibility(View.GONE);
        }
    }
    
}
