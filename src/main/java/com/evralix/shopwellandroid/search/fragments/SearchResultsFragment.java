/*
 * Runs product search in one RecyclerView that shows either paged product results or suggested
 * search terms, picked by selectedContentType and read by the adapter and its view holders. Typing
 * fetches suggestions, while submitting a query or tapping a suggestion resets paging and calls
 * getSeachResult, which searches by category or by text according to searchResultsType. Each
 * first-page load bumps searchRequestId, and a reply carrying an older id is dropped. A tapped
 * product is added either through AddToListFragment, whose result is stored in onActivityResult
 * and acted on in onResume, or straight to the list passed in the arguments. Guests see a sign-in
 * panel in place of the search box, and onResume lays out the screen for the current user each
 * time.
 */
package com.evralix.shopwellandroid.search.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWSearchTerm;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.mylists.customview.GuestStartedView;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.AddToListFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends SWBasePaginationFragemnt implements GuestStartedView.OnGuestStartedViewButtonClickCallback {
    //keys
    private static final int CONTENT_TYPE_RESULTS = 0;
    /**
     * The switches in setSelectedContentType, the adapter and the view holder test the literals 0
     * and 1 rather than these names, so the two content types must keep the values 0 and 1.
     */
    private static final int CONTENT_TYPE_SUGGESTED = 1;
    /**
     * Values for searchResultsType, read from the search_results_type argument; only CATEGORY is
     * tested, so any other value, including the initial -1, runs a text search.
     */
    public static final int SEARCH_RESULTS_TYPE_CATEGORY = 0;
    public static final int SEARCH_RESULTS_TYPE_STRING = 1;
    SWPrefereneces prefereneces;
    //UI Elemenets
    private RecyclerView recyclerView;
    private SearchView searchView;
    private ImageButton backButton;
    private TextView suggestedLabelTextView;
    private ConstraintLayout noProductFoundView;
    private GuestStartedView guestStartedView;
    private ConstraintLayout searchPortion;
    private ConstraintLayout constraintLayout;
    /**
     * Decides which list the single adapter shows and which row layout it inflates; it starts on
     * results.
     */
    int selectedContentType = CONTENT_TYPE_RESULTS;
    // data
    private ArrayList<SWTradeUpProduct> searchResults;
    private ArrayList<SWSearchTerm> suggestedSearches = new ArrayList<>();
    /**
     * Read from the search_type argument: 0 sends an add tap to AddToListFragment and 1 adds
     * straight to listForItemAddition. With -1, when the argument is absent, a signed-in add tap
     * only logs and highlights the button.
     */
    private int searchType = -1;
    private int searchResultsType = -1;
    private String searchQuery = "";
    /**
     * Product ids added during this fragment's life, used to draw the pressed add icon; adding the
     * same product again appends a duplicate, and contains still matches.
     */
    private ArrayList<String> addedItems = new ArrayList<>();
    /**
     * Each first-page load increments this id, and each request captures it, so a reply that
     * carries an older id is ignored.
     */
    private int searchRequestId = 0;

    public SearchProductFragment.SearchProductSelectionCallback selectionCallback;

    /**
     * Set when an add button is tapped and read by addSelectedProductToList, which must not run
     * before a product has been chosen.
     */
    private SWTradeUpProduct selectedProduct;
    /**
     * Holds the AddToListFragment result from onActivityResult until onResume performs the add.
     */
    private Intent addProductIntent;
    private SWList listForItemAddition;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_results_fragments, container, false);
        prefereneces = new SWPrefereneces(getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Hooks the base class's paging onto this list; progressBar, assigned next, is the small
        // loader used for requests that do not show the full loader.
        setupPaginationForRecyclerView(recyclerView);
        progressBar = view.findViewById(R.id.progressBar3);
        searchView = view.findViewById(R.id.search_view);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setActivated(false);
        suggestedLabelTextView = view.findViewById(R.id.sugguested_text_view);
        noProductFoundView = view.findViewById(R.id.no_product_found_view);
        noProductFoundView.setVisibility(View.GONE);
        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabBarActivity) getActivity()).popFragments();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit stores the query, marks the search as a text search and reloads from
                // the first page in results mode.
                searchQuery = query;

                JSONObject prop = new JSONObject();
                try {
                    prop.put("Search Term", searchQuery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEvent("Add Items: Text Search", prop);
                searchResultsType = SEARCH_RESULTS_TYPE_STRING;
                // Clearing isLoading lets loadFirstPage run even while an earlier request is in
                // flight. That request's reply then fails the request-id check and returns before
                // touching isLoading or the results.
                isLoading = false;
                // Switching mode first installs a results adapter before the load calls
                // notifyDataSetChanged on it.
                setSelectedContentType(CONTENT_TYPE_RESULTS);
                loadFirstPage(true);

                // Any failure while hiding the keyboard, such as no activity being attached, is
                // only logged.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setNoProductFoundViewHidden(true);
                // When nothing is loaded yet, the suggested-searches label is kept hidden.
                if (searchResults.size() == 0) {
                    suggestedLabelTextView.setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty text shows suggestions and empty text returns to results. The mode is
                // set only when it actually changes, because setSelectedContentType replaces the
                // adapter and would otherwise rebuild the list on every keystroke.
                if (newText.length() > 0 && selectedContentType != CONTENT_TYPE_SUGGESTED) {
                    setSelectedContentType(CONTENT_TYPE_SUGGESTED);
                } else if (newText.length() == 0 && selectedContentType != CONTENT_TYPE_RESULTS) {
                    setSelectedContentType(CONTENT_TYPE_RESULTS);
                }

                if (newText.length() > 0) {
                    // Each keystroke with text sends a suggestion request; clearing the text sends
                    // none and keeps the current suggestions list.
                    getSuggestedSearchResults(newText);
                }

                setNoProductFoundViewHidden(true);
                if (searchResults.size() == 0) {
                    suggestedLabelTextView.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Replaces the SearchView's own clear-button behaviour. It hides the empty-state view and
        // sets an empty query without submitting, which reaches onQueryTextChange and switches
        // back to results, then drops focus.
        View close_btn_for_search_view = searchView.findViewById(R.id.search_close_btn);

        close_btn_for_search_view.setOnClickListener(view1 -> {
            setNoProductFoundViewHidden(true);
            searchView.setQuery("", false);
            searchView.clearFocus();
        });

        // Arguments configure the search. The null-or-empty guards keep values the instance
        // already holds, so a view rebuilt on returning to this fragment does not overwrite the
        // current query or results with the original arguments.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("search_type")) {
                searchType = bundle.getInt("search_type");
                // A search of type 1 adds items to one fixed list, passed in as list.
                if (searchType == 1) {
                    listForItemAddition = (SWList) bundle.getSerializable("list");
                }
            }

            if (searchResults == null || searchResults.size() == 0) {
                if (bundle.containsKey("search_results_type")) {
                    searchResultsType = bundle.getInt("search_results_type");
                }
            }


            if (searchQuery.equals("")) {
                if (bundle.containsKey("search_query")) {
                    searchQuery = bundle.getString("search_query");
                }

            }
            // After this block searchResults holds the passed results, a new empty list, or its
            // earlier non-empty contents.
            if (searchResults == null || searchResults.size() ==0){
                if (bundle.containsKey("search_results")) {
                    searchResults = (ArrayList<SWTradeUpProduct>) bundle.getSerializable("search_results");
                } else {
                    searchResults = new ArrayList<>();
                }
            }

        } else {
            searchResults = new ArrayList<>();
        }

        // Only text searches put their query back into the box; false sets the text without
        // submitting it.
        if (searchResultsType == SEARCH_RESULTS_TYPE_STRING) {
            searchView.setQuery(searchQuery, false);
        }

        searchView.clearFocus();
        // Installs the first Adapter. Later code calls recyclerView.getAdapter() without a null
        // check, so this call has to run here.
        setSelectedContentType(CONTENT_TYPE_RESULTS);
        setNoProductFoundViewHidden(true);

        // These views are looked up last, but they are only used from loadFlowUi, which onResume
        // calls after onCreateView.
        guestStartedView = view.findViewById(R.id.guest_View);
        guestStartedView.setVisibility(View.GONE);

        constraintLayout = view.findViewById(R.id.search_layout_container);
        searchPortion = view.findViewById(R.id.search_portion);

        return view;
    }

    /**
     * Lays out the screen for a guest or a signed-in user, then loads the first page if no results
     * are held. Because onResume calls it each time, returning to the screen keeps pages already
     * loaded.
     */
    public void loadFlowUi(boolean isGuest){
        if(isGuest){
            guestStartedView.setVisibility(View.VISIBLE);
            guestStartedView.bringToFront();
            guestStartedView.title.setText("Search for Products");
            guestStartedView.description.setText("Sign in or create account to search over 1 million products in Evralix.");
            guestStartedView.setOnGuestStartedViewButtonClickCallback(this);
            searchView.setVisibility(View.GONE);
            // Guests get the sign-in panel in place of the search box, and the results area is
            // re-anchored below that panel with an 8 px gap.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.search_portion,ConstraintSet.TOP,R.id.guest_View,ConstraintSet.BOTTOM, 8);
            set.applyTo(constraintLayout);
        }
        else {
            // Signed-in users get the results area re-anchored below relativeLayout8 and the
            // search box shown again.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.search_portion,ConstraintSet.TOP,R.id.relativeLayout8,ConstraintSet.BOTTOM, 8);
            set.applyTo(constraintLayout);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)searchPortion.getLayoutParams();
            // Overrides the 8 px margin the set just applied with a top margin of 100 raw pixels,
            // not dp.
            layoutParams.topMargin = 100;
            searchPortion.setLayoutParams(layoutParams);

            guestStartedView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);

        }

        if (searchResults.size() == 0) {
            setSelectedContentType(CONTENT_TYPE_RESULTS);
            // Empty results trigger a full-loader load in results mode, for guests as well, using
            // whatever searchQuery holds, possibly an empty string.
            loadFirstPage(true);
        }
    }

    /**
     * true shows the list, with the suggestions label visible only in suggestion mode; false hides
     * the list and label and shows the no-product view.
     */
    private void setNoProductFoundViewHidden(boolean hidden) {
        if (hidden) {
            suggestedLabelTextView.setVisibility(selectedContentType == CONTENT_TYPE_SUGGESTED ? View.VISIBLE : View.GONE);
            noProductFoundView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            suggestedLabelTextView.setVisibility(View.GONE);
            noProductFoundView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored add result is applied once here and then cleared. When onActivityResult
        // received null data, nothing is pending.
        if(addProductIntent!= null){
            addSelectedProductToList((SWList) addProductIntent.getSerializableExtra("list"));
            addProductIntent = null;
        }
        if (SWUtils.checkGuest()){
            loadFlowUi(true);
        }else{
            loadFlowUi(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Hides the keyboard whenever the screen leaves the foreground; a failure is only
            // logged.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders pick their layout from the mode at the time they are created, since viewType is
     * unused. Setting a fresh Adapter here makes the list build new rows for the new mode instead
     * of rebinding rows of the other layout.
     */
    private void setSelectedContentType(int contentType) {
        selectedContentType = contentType;
        switch (selectedContentType) {
            case 0:
                suggestedLabelTextView.setVisibility(View.GONE);
                break;

            case 1:
                suggestedLabelTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        setNoProductFoundViewHidden(true);
        recyclerView.setAdapter(new Adapter());
    }

    private void getSuggestedSearchResults(String term) {
        // The increment is paired with the decrement at the start of the reply, so an Espresso
        // idling resource waits for the request.
        EspressoIdlingResource.increment();
        SWNetworkLayer.getSharedInstance().getSuggestedSearchResults(term, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject errorObject, int statusCode) {
                EspressoIdlingResource.decrement();
                if (errorObject != null) {
                    try {
                        String message = errorObject.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The reply replaces the suggestion list, and the refresh shows it only while
                    // the adapter is in suggestion mode.
                    suggestedSearches = (ArrayList<SWSearchTerm>) responseObject;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void loadFirstPage(boolean shouldDisplayLoader) {
        // Does nothing while a request is loading. In other cases it clears results, resets paging
        // to offset 0 and bumps the request id, so any pending reply is discarded.
        if (isLoading) {
            return;
        }

        if (searchResults.size() > 0) {
            searchResults.clear();
        }
        isLastPage = false;
        currentPage = 0;
        searchRequestId++;
        getSeachResult(searchQuery, currentPage, shouldDisplayLoader);
    }

    @Override
    protected void loadNextPage() {
        if (isLoading) {
            return;
        }
        logEvent("Search: Results Scrolled");
        // The offset is the number of results already held: with 20 loaded, the next request asks
        // from offset 20.
        getSeachResult(searchQuery, searchResults.size(), false);
    }

    private void getSeachResult(String term, int offset, boolean shouldDisplayLoader) {
        // isLoading blocks further page loads until the matching reply arrives, and the id
        // captured next ties the reply to this search.
        isLoading = true;
        final int requestId = searchRequestId;
        EspressoIdlingResource.increment();
        // A first-page load may show the full "Searching..." loader; other loads use the inline
        // progressBar.
        if (shouldDisplayLoader) {
            displayLoadingIndicator("Searching...");
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // In suggestion mode the box keeps focus so typing continues.
        if (selectedContentType != CONTENT_TYPE_SUGGESTED) {
            searchView.clearFocus();
        }

        SWNetworkLayerCallback callback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject errorObject, int statusCode) {
                EspressoIdlingResource.decrement();
                // The loader is hidden before the stale check, so a dropped reply still removes
                // it. A dropped reply leaves isLoading alone, because the newer request owns that
                // flag.
                if (shouldDisplayLoader) {
                    hideLoadingIndicator();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // A reply for an earlier query is dropped.
                if (requestId != searchRequestId) {
                    return;
                }
                isLoading = false;
                if (errorObject != null) {
                    try {
                        String message = errorObject.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    ArrayList<SWTradeUpProduct> responseResults = (ArrayList<SWTradeUpProduct>) responseObject;
                    // An empty first page shows the no-product view and logs the event; a
                    // non-empty first page shows the list.
                    if (currentPage == 0) {
                        if (responseResults.size() == 0) {
                            logEvent("Search: Sad Onion");
                            setNoProductFoundViewHidden(false);
                        } else {
                            setNoProductFoundViewHidden(true);
                        }
                    }


                    // A short page ends paging: with pageSize 20, a reply of 13 items sets
                    // isLastPage, while exactly 20 keeps paging on.
                    if (responseResults.size() < pageSize) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                    }


                    // An empty holder is replaced by the reply list itself, so later clear calls
                    // empty that same list object.
                    if (searchResults.size() > 0) {
                        searchResults.addAll(responseResults);
                    } else {
                        searchResults = responseResults;
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        };
        // The category branch reads the searchQuery field, and the text branch uses term; both
        // callers pass searchQuery.
        if (searchResultsType == SEARCH_RESULTS_TYPE_CATEGORY) {
            SWNetworkLayer.getSharedInstance().searchByCategory(searchQuery, offset, pageSize, "", "", callback);
        } else {
            SWNetworkLayer.getSharedInstance().searchProduct(term, offset, pageSize, "", "", callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores the result, because the add is performed from onResume.
        if (requestCode == SearchProductFragment.ADD_PRODUCT_REQUEST_CODE) {
            addProductIntent = data;
        }
    }

    /**
     * Adds selectedProduct to selectedList, shows a notice on success and refreshes rows so the
     * product's add icon stays pressed.
     */
    private void addSelectedProductToList(SWList selectedList) {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Adding to list...");
        SWNetworkLayer.getSharedInstance().addProductToList("" + selectedProduct.productId, selectedList.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject errorObject, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                JSONObject prop = new JSONObject();
                try {
                    // The product's analytics properties replace the empty object. If adding List
                    // Name throws, prop still holds them.
                    prop = SWUtils.getProductMixpanelEventProperties(selectedProduct);
                    prop.put("List Name", selectedList.name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errorObject != null) {
                    try {
                        String message = errorObject.getString("message");
                        displaySimpleDialog("Error!", message);
                        prop.put("Error Reason", message);
                        logEvent("Product: Error Adding to List", prop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SWListItem responseItem = (SWListItem) responseObject;
                    // Increments the local item count so the list object stays in step without a
                    // refetch.
                    selectedList.listItemCount = selectedList.listItemCount + 1;
                    logEvent("Search: Added to list", prop);
                    // Tapping the notice opens the list's detail screen.
                    showNotifyView(null, selectedProduct.productImage, "Added " + selectedProduct.productName + " To " + selectedList.name, 3,
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showListDetail(selectedList);
                                }
                            });
                    // Passes the added item back through the optional selection callback.
                    if (selectionCallback != null) {
                        selectionCallback.productAddedToList(selectedList, responseItem);
                    }
                    addedItems.add(selectedProduct.productId);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    private void showListDetail(SWList list) {
        Fragment fragment = new ListDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        bundle.putBoolean("is_shared_list", false);
        fragment.setArguments(bundle);

        MainTabBarActivity lifecycleActivity = (MainTabBarActivity) getActivity();
        lifecycleActivity.pushFragments(lifecycleActivity.mCurrentTab, fragment, true);
    }

    /**
     * Drops the search_results argument so a rebuilt view will not restore it, then empties the
     * list. Scrolling is stopped first so no fling runs while the data shrinks.
     */
    private void resetSearchResults(){
        recyclerView.stopScroll();
        if(getArguments()!=null  && getArguments().containsKey("search_results")){
            getArguments().remove("search_results");
        }
        searchResults.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected String getScreenEventViewName() {
        return "Search: Add Items";
    }

    @Override
    public void onGuestViewSignInClicked() {
        JSONObject prop = new JSONObject();
        try {
            prop.put("Tapped From", "Add Items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Health: Sign in", prop);
        resetSearchResults();
    }

    @Override
    public void onGuestViewSignUpClicked() {
        JSONObject prop = new JSONObject();
        try {
            prop.put("Tapped From", "Add Items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Onboarding: Create Account", prop);
        resetSearchResults();
    }


    /**
     * Serves both modes from selectedContentType without view types, so an instance is used only
     * while its mode holds and setSelectedContentType replaces it on each change.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (selectedContentType) {
                case 0:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_result_recyclerview_items, parent, false);
                    break;
                case 1:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_suggested_term_recyclerview_item, parent, false);
                    break;
                default:
                    break;
            }
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            if (selectedContentType == CONTENT_TYPE_RESULTS) {
                final SWTradeUpProduct product = searchResults.get(position);
                // Analytics properties for the taps on this row are built once per bind and shared
                // by its click listener.
                final JSONObject prop = SWUtils.getProductMixpanelEventProperties(product);
                try {
                    prop.put("Tapped From", getScreenEventViewName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.productNameTextView.setText(product.productName);

                // Brand names go through Html.fromHtml, so markup or entities in them render as
                // text.
                holder.productCompanyNameTextView.setText(Html.fromHtml(product.productBrandName));

                // The size is shown only when positive and with a unit, one decimal place, e.g.
                // 12.0 oz; otherwise the text is cleared.
                if (product.productSize > 0 && product.productSizeUnit != null) {
                    holder.productQuantityTextView.setText(String.format("%.1f %s", product.productSize, product.productSizeUnit));
                } else {
                    holder.productQuantityTextView.setText("");
                }

                // The icon comes from addedItems on every bind, so a recycled row never keeps
                // another product's pressed state.
                if (addedItems.contains(product.productId)) {
                    holder.addButton.setBackgroundResource(R.drawable.add_to_list_pressed);
                } else {
                    holder.addButton.setBackgroundResource(R.drawable.add_to_list_normal);
                }


                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent("Product: Tap Bookmark Icon", prop);
                        // The icon turns pressed as soon as it is tapped, before any add
                        // completes; the next rebind resets it from addedItems.
                        holder.addButton.setBackgroundResource(R.drawable.add_to_list_pressed);
                        // Guests are sent to MyListsFragment instead of adding the product.
                        if (SWUtils.checkGuest()){
                            MainTabBarActivity lifecycleActivity = (MainTabBarActivity)getActivity();
                            lifecycleActivity.pushFragments(lifecycleActivity.mCurrentTab, new MyListsFragment(), true);
                        }else {
                            selectedProduct = product;
                            if (searchType == 0) {
                                AddToListFragment addToListFragment = new AddToListFragment();
                                // The target fragment and request code let AddToListFragment
                                // report the chosen list back through onActivityResult.
                                addToListFragment.setTargetFragment(SearchResultsFragment.this, SearchProductFragment.ADD_PRODUCT_REQUEST_CODE);
                                MainTabBarActivity tabBarActivity = (MainTabBarActivity) getActivity();
                                tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, addToListFragment, true);
                            } else if (searchType == 1) {
                                addSelectedProductToList(listForItemAddition);
                            }
                        }
                    }
                });
                // A missing image URL loads the bundled placeholder, with the animated loader
                // shown until either image arrives.
                if (product.productImage != null) {
                    Picasso.get().load(product.productImage)
                            .fit()
                            .placeholder(R.drawable.animation_loader)
                            .centerInside()
                            .into(holder.productImageView);
                } else {
                    Picasso.get().load(R.drawable.product_placeholder)
                            .placeholder(R.drawable.animation_loader)
                            .fit()
                            .centerInside()
                            .into(holder.productImageView);
                }


                // The match text appears only for scored products, while its colour is always set
                // from productFitScore.
                if(product.hasScore()){
                    holder.fitScoreLabelTextView.setText(product.getMatchString());
                }else {
                    holder.fitScoreLabelTextView.setText("");
                }

                holder.fitScoreLabelTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(product.productFitScore)));


                // Guests see a smiley for the fit score, and signed-in users see the score itself.
                if (SWUtils.checkGuest()){
                    holder.productScoreView.loadWithSmileyFace(product.productFitScore, product.productFitScoreType);
                }else {
                    holder.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);
                }

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the product's UPC and id, and is flagged as
                        // opened from a search result.
                        Fragment productDetailFragment = new ProductDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_upc", product.productUpc);
                        bundle.putString("product_id", product.productId);
                        bundle.putBoolean("is_search_result", true);
                        bundle.putString("Viewed From", "Search: Add Items");
                        productDetailFragment.setArguments(bundle);
                        MainTabBarActivity tabBarActivity = (MainTabBarActivity)getActivity();
                        tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, productDetailFragment, true);
                    }
                });



            } else if (selectedContentType == CONTENT_TYPE_SUGGESTED) {
                final SWSearchTerm searchTerm = suggestedSearches.get(position);
                holder.searchTermTextView.setText(searchTerm.term);

                holder.suggestionCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submitting the term through setQuery with true runs onQueryTextSubmit,
                        // which starts a text search for it.
                        searchView.setQuery(searchTerm.term, true);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // The count follows the current mode: result count, suggestion count, or 0 for any
            // other value.
            switch (selectedContentType) {
                case 0:
                    return searchResults.size();

                case 1:
                    return suggestedSearches.size();
                default:
                    return 0;
            }
        }

        /**
         * Only the fields for the mode at creation are looked up; the fields of the other mode
         * stay null.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;
            public ImageButton addButton;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public CardView cardView;
            public TextView searchTermTextView;
            public ConstraintLayout suggestionCardLayout;
            public TextView fitScoreLabelTextView;


            public MyViewHolder(View view) {
                super(view);
                switch (selectedContentType) {
                    case 0:
                        cardView = (CardView) view.findViewById(R.id.cardViewLatestPurchases);
                        fitScoreLabelTextView = (TextView) view.findViewById(R.id.fit_score_label_view);
                        productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
                        productCompanyNameTextView = (TextView) view.findViewById(R.id.brand_name_text_view);
                        productQuantityTextView = (TextView) view.findViewById(R.id.quantityTextView);
                        productImageView = (ImageView) view.findViewById(R.id.imageView);
                        productScoreView = (ProductScoreView) view.findViewById(R.id.product_score_image_view);
                        addButton = (ImageButton) view.findViewById(R.id.add_item_btn);
                        // Raises the add button above its sibling views in the row so it draws on
                        // top and gets the taps.
                        addButton.bringToFront();
                        break;
                    case 1:
                        suggestionCardLayout = (ConstraintLayout) view.findViewById(R.id.cardViewSuggestedSearch);
                        searchTermTextView = (TextView) view.findViewById(R.id.search_term_text_view);
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
