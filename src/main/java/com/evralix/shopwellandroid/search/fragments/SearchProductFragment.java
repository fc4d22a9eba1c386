/*
 * Lets the user search a product catalog in a UI fragment and hands the results to a separate
 * results screen. With an empty query it shows a two-column grid of search categories, and while
 * text is typed it shows a one-column list of suggested search terms. Submitting a query, tapping
 * a suggestion or tapping a category runs a product search through the shared network layer.
 * Results are passed to a pushed SearchResultsFragment, or an empty-result panel is shown if
 * nothing came back. Guest users get a sign-in panel in place of the search box. A product chosen
 * through a separate add-to-list screen is added to a list once this fragment resumes.
 */
package com.evralix.shopwellandroid.search.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evralix.shopwellandroid.PageZero;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWSearchCategory;
import com.evralix.shopwellandroid.models.SWSearchTerm;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.mylists.customview.GuestStartedView;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWConnectionStateMonitor;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.onboarding.activities.OnBoardingActivity;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for searching product
 */
public class SearchProductFragment extends SWBaseFragment implements GuestStartedView.OnGuestStartedViewButtonClickCallback {

    /**
     * Default mode: the user is searching the catalog, and an added product is confirmed with a
     * notify view that opens the list.
     */
    static public final int SEARCH_TYPE_FIND_ITEMS = 0;
    /**
     * Mode used when the fragment is opened to fill a specific list; the target list comes from
     * the "list" argument and is forwarded to the results screen.
     */
    static public final int SEARCH_TYPE_ADD_ITEMS = 1;
    /**
     * Request code matched in onActivityResult to pick up the list chosen for selectedProduct; it
     * is static but not final, so any code can reassign it.
     */
    static public int ADD_PRODUCT_REQUEST_CODE = 445566;

    /**
     * Receives the list and the newly created item after a product is added; it extends
     * Serializable so the same callback can be handed on to SearchResultsFragment.
     */
    public interface SearchProductSelectionCallback extends Serializable {
        void productAddedToList(SWList list, SWListItem listItem);
    }

    private RecyclerView recyclerView;
    /**
     * Either SEARCH_TYPE_FIND_ITEMS or SEARCH_TYPE_ADD_ITEMS; it is read from the "search_type"
     * argument and otherwise stays 0, which is find-items.
     */
    int selectedSearchType = 0;
    private SearchView searchView;
    /**
     * Kept as a field so the categories grid reuses the same two-column manager each time the
     * content type switches back, while suggestions get a fresh LinearLayoutManager.
     */
    private StaggeredGridLayoutManager layoutManager;
    private static final int CONTENT_TYPE_CATEGORIES = 0;
    private static final int CONTENT_TYPE_SUGGESTED = 1;
    /**
     * The Adapter reads this field when it creates, binds and counts rows, so it must always match
     * the adapter installed on recyclerView.
     */
    int selectedContentType = 0;
    /**
     * Filled only by getSearchCategories; an empty list is the signal to fetch again from
     * onAvailable and loadFlowUi.
     */
    private ArrayList<SWSearchCategory> categories = new ArrayList<>();
    /**
     * Replaced wholesale by each suggestion response, never appended to.
     */
    private ArrayList<SWSearchTerm> suggestedSearches = new ArrayList<>();
    private TextView titleTextView;
    private ConstraintLayout noProductFoundView;
    private GuestStartedView guestStartedView;
    private ConstraintLayout constraintLayout;
    private ConstraintLayout searchPortion;
    /**
     * Product used by addSelectedProductToList for the id, name, image and analytics properties.
     */
    private SWTradeUpProduct selectedProduct;
    /**
     * Target list in add-items mode; it is read from the "list" argument and forwarded to the
     * results fragment.
     */
    private SWList listForItemAddition;
    /**
     * Result Intent held between onActivityResult and onResume, so the network call and UI work
     * for adding run once the fragment is resumed; it is cleared after use so the add is done only
     * once.
     */
    private Intent addProductIntent = null;
    SWPrefereneces prefereneces;
    /**
     * Product ids appended after each successful add.
     */
    private ArrayList<String> addedItems = new ArrayList<>();
    /**
     * Public so the opener can set it; it is passed on to the results fragment and called after a
     * successful add.
     */
    public SearchProductSelectionCallback selectionCallback;
    private int tapCount = 0;

    /**
     * Enabled in onStart and disabled in onStop, so category reloads on connectivity happen only
     * while the fragment is started.
     */
    private SWConnectionStateMonitor connectionStateMonitor;


    /**
     * Inflates the layout, reads the mode arguments, wires the search box so typing switches
     * between categories and suggestions, starts in the categories state and builds the
     * connectivity monitor. Data loading waits for onStart through loadFlowUi.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_product, container, false);

        prefereneces = new SWPrefereneces(getContext());
        // The arguments are optional; without them the fragment stays in find-items mode and
        // listForItemAddition stays null.
        if(getArguments() != null) {
            Bundle bundle = getArguments();
            if(bundle.containsKey("search_type")) {
                selectedSearchType = bundle.getInt("search_type");
            }
            // The list is read only in add-items mode; in find-items mode any "list" argument is
            // ignored.
            if(selectedSearchType == SEARCH_TYPE_ADD_ITEMS) {
                listForItemAddition = (SWList)bundle.getSerializable("list");
            }
        }


        noProductFoundView = view.findViewById(R.id.no_product_found_view);
        noProductFoundView.setVisibility(View.GONE);
        titleTextView = view.findViewById(R.id.title_text_view);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Two columns laid out vertically, the grid used for category cards.
        layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        searchView = view.findViewById(R.id.search_view);
        // Keeps the search field expanded instead of collapsed to an icon, and clearing focus
        // avoids opening the keyboard on arrival.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setActivated(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query triggers a full product search; suggestion lookups are not
                // involved.
                getSearchResult(query);
                try {
                    // getActivity() can be null if the fragment is detached; the catch absorbs the
                    // resulting exception so the search still goes ahead.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the empty-result panel while a new search is in flight, so an old "no
                // products" state does not linger.
                setNoProductFoundViewHidden(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Switches only on a transition. For example, typing "a" from the categories state
                // moves to suggestions and installs a list layout. Typing "ab" next keeps the same
                // adapter. Deleting back to "" returns to the categories grid.
                if(newText.length() > 0 && selectedContentType != CONTENT_TYPE_SUGGESTED) {
                    setSelectedContentType(CONTENT_TYPE_SUGGESTED);
                } else if(newText.length() == 0 && selectedContentType != CONTENT_TYPE_CATEGORIES) {
                    setSelectedContentType(CONTENT_TYPE_CATEGORIES);
                }

                // Empty text sends no suggestion request; the categories already loaded are shown
                // instead.
                if (newText.length() > 0) {
                    getSuggestedSearchResults(newText);
                }
                setNoProductFoundViewHidden(true);
                return true;
            }
        });





        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setNoProductFoundViewHidden(true);
                // Clears the text without submitting. The change listener still sees "" and
                // switches back to the categories grid.
                searchView.setQuery("", false);
                searchView.clearFocus();
                // Returning false lets the SearchView carry on with its own close handling.
                return false;
            }
        });
        // The guest panel starts hidden; loadFlowUi decides whether to show it.
        guestStartedView = view.findViewById(R.id.guest_View);
        guestStartedView.setVisibility(View.GONE);
        constraintLayout = view.findViewById(R.id.search_layout_container);
        searchPortion  = view.findViewById(R.id.search_portion);
        // Installs the first adapter; until categories load it reports zero rows.
        setSelectedContentType(CONTENT_TYPE_CATEGORIES);

        // Reload categories once the network becomes available
        connectionStateMonitor = new SWConnectionStateMonitor(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Refetches only when no categories are loaded yet, so a reconnect after a
                // successful load does no network work.
                if(categories.size() == 0) {
                    getSearchCategories();
                }
            }
        });
        return view;
    }

    /**
     * Arranges the screen for a guest or a signed-in user and then loads categories if none are
     * present. It runs from onStart on every start, so the constraints and margin are reapplied
     * each time.
     */
    public void loadFlowUi(boolean isGuest) {
        // Guests see the sign-in panel above the search portion, and the search box is hidden.
        // This fragment receives the panel's button callbacks.
        if(isGuest) {
            guestStartedView.setVisibility(View.VISIBLE);
            guestStartedView.bringToFront();
            guestStartedView.title.setText("Search for Products");
            guestStartedView.description.setText("Sign in or create account to search over 1 million products in Evralix.");
            guestStartedView.setOnGuestStartedViewButtonClickCallback(this);
            searchView.setVisibility(View.GONE);

            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(constraintLayout);
            // Anchors the top of the search portion to the bottom of the guest panel with an
            // 8-pixel margin, so the content sits below the panel.
            constraintSet1.connect(R.id.search_portion,ConstraintSet.TOP,R.id.guest_View,ConstraintSet.BOTTOM,8);
            constraintSet1.applyTo(constraintLayout);

        }
        else {

            // Signed-in layout: the search portion is anchored below relativeLayout8 instead of
            // the guest panel.
            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(constraintLayout);
            constraintSet1.connect(R.id.search_portion,ConstraintSet.TOP,R.id.relativeLayout8,ConstraintSet.BOTTOM,8);
            constraintSet1.applyTo(constraintLayout);


            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchPortion.getLayoutParams();
            // The layout params hold raw pixels, so 100 is not scaled for screen density.
            layoutParams.topMargin = 100;
            searchPortion.setLayoutParams(layoutParams);

            guestStartedView.setVisibility(View.GONE);

            searchView.setVisibility(View.VISIBLE);




        }

        // Both branches fetch categories, so a guest also has the category grid loaded behind the
        // panel.
        if(categories.size() == 0) {
            getSearchCategories();
        }
    }

    /**
     * Shows the empty-result panel or the recycler view, never both at once.
     */
    private void setNoProductFoundViewHidden(boolean hidden) {
        if (hidden) {
            noProductFoundView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noProductFoundView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles the soft keyboard through the fragment's context; it does nothing when the fragment
     * has no activity.
     */
    public void showKeyboard (View view){
        if(getActivity()!=null) {
            InputMethodManager imm= (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
        }


    }

    /**
     * Asks the input method to show the keyboard for the given view; it skips the call when the
     * service is unavailable.
     */
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }




    /**
     * Finishes a pending add-to-list once the fragment is back on screen, then clears the search
     * box.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(addProductIntent != null) {
            // The result Intent is expected to carry the chosen list under "list".
            SWList list = (SWList)addProductIntent.getSerializableExtra("list");
            addSelectedProductToList(list);
            // Nulled straight after use so a later resume does not add the same product again.
            addProductIntent = null;
        }
        resetTheStateOfSearchView();
    }

    /**
     * Starts connectivity monitoring and picks the guest or signed-in layout each time the
     * fragment becomes visible, since sign-in state can change while it is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Networking
        connectionStateMonitor.enable(getContext());
        // SWUtils.checkGuest decides the layout; its result is fed straight to loadFlowUi.
        if(SWUtils.checkGuest()) {
            loadFlowUi(true);
        }
        else {
            loadFlowUi(false);
        }
        resetTheStateOfSearchView();

    }

    /**
     * Stops connectivity callbacks while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Networking
        connectionStateMonitor.disable(getContext());
    }

    /**
     * Hides the keyboard and clears the query so returning to this tab starts from the categories
     * grid.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resetTheStateOfSearchView also runs in onStart and onResume, so the query is cleared on
        // each of these lifecycle steps.
        resetTheStateOfSearchView();
    }

    /**
     * Stores the new content type before installing a new Adapter. The adapter reads the field for
     * every row, so the reverse order would build rows of the wrong kind.
     */
    private void setSelectedContentType(int selectedContentType) {
        this.selectedContentType = selectedContentType;

        // Categories reuse the stored two-column grid, and suggestions get a new single-column
        // vertical list.
        switch (selectedContentType) {
            case CONTENT_TYPE_CATEGORIES: recyclerView.setLayoutManager(layoutManager);
            break;
            case CONTENT_TYPE_SUGGESTED: recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            break;
        }
        setNoProductFoundViewHidden(true);
        // A fresh adapter drops every old view holder, because holders of the two kinds use
        // different layouts and fields.
        recyclerView.setAdapter(new Adapter());
    }

    /// RecyclerView Adapter to show content categories, suggestions
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        /**
         * Holds the views for one row. Only the fields for the current content type are set, and
         * the others stay null.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {


            //cards for other categories
            public CardView cardView;
            public ImageView image;
            public TextView name;

            public ConstraintLayout suggestionCardLayout;
            public TextView searchTermTextView;



            public MyViewHolder(View view) {
                super(view);
                // Reads the content type when the holder is built, which matches the row layout
                // inflated in onCreateViewHolder.
                switch (selectedContentType) {
                    case CONTENT_TYPE_CATEGORIES:
                        cardView = view.findViewById(R.id.card_view);
                        image = (ImageView) view.findViewById(R.id.category_image);
                        name = (TextView) view.findViewById(R.id.category_name);
                    break;
                    case CONTENT_TYPE_SUGGESTED:
                        suggestionCardLayout = view.findViewById(R.id.cardViewSuggestedSearch);
                        searchTermTextView = view.findViewById(R.id.search_term_text_view);
                    break;
                }
            }
        }


        /**
         * The viewType argument is not used. The row layout is chosen only from
         * selectedContentType, so every row in one adapter has the same kind.
         */
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                               int viewType) {
            View itemView = null;
            switch (selectedContentType) {
                case CONTENT_TYPE_CATEGORIES:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_category_recyclerview_item, parent, false);
                break;
                case CONTENT_TYPE_SUGGESTED:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_suggested_term_recyclerview_item, parent, false);
                break;
            }

            return new Adapter.MyViewHolder(itemView);
        }

        /**
         * Binds the item at the position from the list that matches the current content type. A
         * tap logs an analytics event and then starts the matching search.
         */
        @Override
        public void onBindViewHolder(final Adapter.MyViewHolder holder, final int position) {
            switch (selectedContentType) {
                case CONTENT_TYPE_CATEGORIES: {
                    final SWSearchCategory category = categories.get(position);
                    holder.name.setText(category.name);
                    // Picasso loads the category image asynchronously and scales it to fit inside
                    // the image view.
                    Picasso.get().load(category.imageUrl).fit().centerInside().into(holder.image);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject property = new JSONObject();
                            try {
                                property.put("Category Name", category.name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            logEvent("Search: Category Selected", property);
                            // A category tap searches by category id through
                            // searchProductsForCategory.
                            searchProductsForCategory(category);
                        }
                    });
                }
                break;
                case CONTENT_TYPE_SUGGESTED: {
                    // Suggestion rows come from suggestedSearches, which is replaced by each
                    // suggestion response.
                    final SWSearchTerm searchTerm = suggestedSearches.get(position);
                    holder.searchTermTextView.setText(searchTerm.term);

                    holder.suggestionCardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject property = new JSONObject();
                            try {
                                property.put("Selected Suggestion", searchTerm.term);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            logEvent("Search: Selected Search suggestion", property);
                            // Runs the same text search as a submitted query, with the term used
                            // as the query text.
                            getSearchResult(searchTerm.term);
                        }
                    });
                }
                break;
            }

        }

        /**
         * Counts the list that matches the current content type. A late suggestion response that
         * arrives while categories are shown only refreshes the category grid.
         */
        @Override
        public int getItemCount() {
            switch (selectedContentType) {
                case CONTENT_TYPE_CATEGORIES: return categories.size();
                case CONTENT_TYPE_SUGGESTED: return suggestedSearches.size();
            }
            // Any value other than the two content types yields an empty list.
            return  0;
        }
    }

    /// Fetch Categories from API
    private boolean isFetchingCategories = false;
    /**
     * Loads the category list once at a time, with a loading indicator, and stores it for the
     * grid.
     */
    private void getSearchCategories() {

        // Guards against duplicate fetches when loadFlowUi and the connectivity callback both ask
        // at once.
        if(isFetchingCategories) {
            return;
        }
        isFetchingCategories = true;
        displayLoadingIndicator("Loading categories...");
        // Counts the request as pending for the Espresso idling resource; every response path
        // decrements it once.
        EspressoIdlingResource.increment();

        SWNetworkLayer.getSharedInstance().getSearchCategories(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object rs, JSONObject error, int statusCode) {
                // Cleared before the error check so that a failed fetch can be retried on the next
                // reconnect or start.
                isFetchingCategories = false;
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                // A JSON error is shown as a dialog using its "message" field, and the category
                // list stays unchanged.
                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                // The response object is cast to a category list, which replaces the field
                // outright.
                SearchProductFragment.this.categories = (ArrayList<SWSearchCategory>) rs;
                // Refreshes whichever adapter is installed; if suggestions are showing, the new
                // categories appear once the query is cleared.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /// Get Suggested Search result
    private boolean isSearching = false;
    private void getSuggestedSearchResults(String searchText) {
        // This flag only guards suggestion requests. getSearchResult uses its own flag, so a
        // submitted search is never blocked by a pending suggestion. Typing fast sends at most one
        // suggestion request at a time, so keystrokes during a request get no lookup of their own.
        if(isSearching) {
            return;
        }
        isSearching = true;
        EspressoIdlingResource.increment();

        SWNetworkLayer.getSharedInstance().getSuggestedSearchResults(searchText, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object rs, JSONObject error, int statusCode) {
                // Clearing the flag first lets the next keystroke send a new request even if this
                // one failed.
                isSearching = false;
                EspressoIdlingResource.decrement();
                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                // Replaces the suggestion list with the response.
                SearchProductFragment.this.suggestedSearches = (ArrayList<SWSearchTerm>) rs;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /// Fetch all products for search Text
    private boolean isSearchingProducts = false;
    /**
     * Runs a text search for the first page and opens the results screen. A second request sent
     * while one is running is dropped.
     */
    private void getSearchResult(final String searchText) {
        if(isSearchingProducts) {
            return;
        }
        isSearchingProducts = true;
        EspressoIdlingResource.increment();

        // Logs the search term as an analytics property before any network work starts.
        JSONObject property = new JSONObject();
        try {
            property.put("Search Term", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Search: Text Search", property);

        displayLoadingIndicator("Searching...");
        searchView.clearFocus();

        // Requests page 0 with the shared pageSize from SWBasePaginationFragemnt; the two empty
        // strings are passed as given.
        SWNetworkLayer.getSharedInstance().searchProduct(
                searchText,
                0,
                SWBasePaginationFragemnt.pageSize,
                "",
                "",
                new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object rs, JSONObject error, int statusCode) {
                // Cleared on both success and error, so a failed search does not block the next
                // one.
                isSearchingProducts = false;
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                ArrayList products = (ArrayList) rs;
                // Result type 1 marks a text search, and the text itself is passed as the query.
                showResultsScreenForResults(products, 1, searchText);
            }
        });
    }

    /// Clear the search text and focus shortly after the view state changes
    private void resetTheStateOfSearchView() {
        // Uses a Handler on the main looper so the changes run on the UI thread.
        Handler h = new Handler(getContext().getMainLooper());
        // The 10 ms delay lets the query clear and focus loss run after the current lifecycle or
        // view work finishes.
        h.postDelayed(new Runnable(){
            public void run(){
                searchView.setQuery("", false);
                searchView.clearFocus();

            }
        }, 10);
    }

    /// Get productes for a category
    /**
     * @param category category for which products needs to search
     */
    private void searchProductsForCategory(final SWSearchCategory category) {
        // No in-flight flag guards this call, so quick repeated taps can send several category
        // searches.
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Searching for " + category.name + "...");
        // Uses the same page 0 and pageSize as text searches, but keyed by category id.
        SWNetworkLayer.getSharedInstance().searchByCategory(
                category.id,
                0,
                SWBasePaginationFragemnt.pageSize,
                "",
                "",
                new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object rs, JSONObject error, int statusCode) {
                EspressoIdlingResource.decrement();
                hideLoadingIndicator();

                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                ArrayList products = (ArrayList) rs;
                // Result type 0 marks a category search, and the category id is passed as the
                // query.
                showResultsScreenForResults(products, 0, category.id);
            }
        });
    }

    /// Show searc results.
    /**
     * @param searchResults contain list of products
     * @param searchResultsType search result type, 0 for a category search, 1 for a text search
     * @param searchQuery, if search type is a category search then categoryId else search text
     */
    private void showResultsScreenForResults(
            ArrayList searchResults,
            int searchResultsType,
            String searchQuery) {
        // An empty result logs an event and shows the no-products panel instead of opening the
        // results screen.
        if(searchResults.size() == 0) {
            logEvent("Search: Sad Onion");
            setNoProductFoundViewHidden(false);
            return;
        }
        setNoProductFoundViewHidden(true);
        // The results fragment receives the mode, the target list when adding items, the result
        // type, the query and the first page of results through its arguments.
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle bundle = new Bundle();
        // For example, a text search for "milk" in find-items mode sends search_type 0,
        // search_results_type 1 and search_query "milk".
        bundle.putInt("search_type", selectedSearchType);
        if(selectedSearchType == SEARCH_TYPE_ADD_ITEMS) {
            bundle.putSerializable("list", listForItemAddition);
        }
        bundle.putInt("search_results_type", searchResultsType);
        bundle.putString("search_query", searchQuery);
        bundle.putSerializable("search_results", searchResults);
        fragment.setArguments(bundle);
        // Hands the add-to-list callback on so the results screen can report additions to this
        // fragment's opener.
        if(selectionCallback != null) {
            fragment.selectionCallback = selectionCallback;
        }
        // The cast assumes this fragment is hosted by MainTabBarActivity.
        MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
        // In add-items mode popFragments is called first, then the results screen is pushed on the
        // current tab.
        if(selectedSearchType == SEARCH_TYPE_ADD_ITEMS) {
            mainTabBarActivity.popFragments();
        }
        mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab, fragment, true);
    }

    /**
     * Only records the result for ADD_PRODUCT_REQUEST_CODE; the add itself is run in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The resultCode is not checked, so data may be null, and onResume then does nothing for
        // it.
        if(requestCode == ADD_PRODUCT_REQUEST_CODE) {
            addProductIntent = data;
        }

    }

    /// Add product to list
    /**
     * @param list selected list
     */
    private void addSelectedProductToList(final SWList list) {
        // Adds selectedProduct to the given list on the server. On success it updates the local
        // count, notifies the callback and then leaves the screen or shows a confirmation.
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Adding to list...");
        // The product id is concatenated with an empty string, so it is sent as a string whatever
        // its declared type.
        SWNetworkLayer.getSharedInstance().addProductToList(
                selectedProduct.productId + "",
                list.id,
                new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object rs, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();

                // Analytics properties are built before the error check so that failure and
                // success events both carry the product details and list name.
                JSONObject property = new JSONObject();
                try {
                    property = SWUtils.getProductMixpanelEventProperties(selectedProduct);
                    property.put("List Name", list.name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A failure shows the message, records it under "Error Reason" and logs a failure
                // event, with no change to the list.
                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error!", message);
                        property.put("Error Reason", message);
                        logEvent("Product: Error Adding to List", property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                SWListItem item = (SWListItem)rs;
                // Only the local list object is updated, so the count stays current for callers
                // that hold the same instance.
                list.listItemCount = list.listItemCount + 1;

                logEvent("Search: Added to list", property);


                // The callback runs before any navigation, so the opener hears of the item before
                // this fragment is popped.
                if(selectionCallback != null) {
                    selectionCallback.productAddedToList(list, item);
                }
                // Add-items mode calls popFragments, while find-items mode shows a notify view
                // whose tap opens the list detail.
                if(selectedSearchType == SEARCH_TYPE_ADD_ITEMS) {
                    ((MainTabBarActivity)getActivity()).popFragments();
                }
                else if (selectedSearchType == SEARCH_TYPE_FIND_ITEMS) {
                    // The notify view shows the product image and an "Added X To Y" message; the 3
                    // and the nulls are passed as given to showNotifyView.
                    showNotifyView(null, selectedProduct.productImage, "Added " + selectedProduct.productName + " To " + list.name, 3, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showListDetail(list);
                        }
                    });
                }
                // Records the product id and refreshes the grid or list currently shown.
                addedItems.add(selectedProduct.productId);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /// show list detail view for recently added list
    /**
     * @param list selected list
     */
    private void showListDetail(SWList list) {
        // Opens the detail screen for the list that just received a product, pushed on the current
        // tab of MainTabBarActivity.
        Fragment fragment = new ListDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        // Marks the list as the user's own list, not a shared one.
        bundle.putBoolean("is_shared_list", false);
        fragment.setArguments(bundle);
        MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        activity.pushFragments(activity.mCurrentTab, fragment, true);
    }


    /**
     * Builds a non-cancellable chooser with four choices. The dialog is always dismissed first,
     * and "Cancel", index 3, matches no case and so does nothing more.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder taskBuilder = new AlertDialog.Builder(getActivity());
        taskBuilder.setTitle("Select");
        taskBuilder.setCancelable(false);
        // The array indexes match the switch cases below: 0 onboarding, 1 clear token, 2 log out.
        CharSequence[] items = {"On Boarding", "Test Expired Token", "Log Out", "Cancel"};
        taskBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (which) {
                    case 0:
                        gotoOnBoarding();
                    break;
                    case 1:
                        removeAuth0Token();
                    break;
                    case 2:
                        logOut();
                    break;
                }
            }
        });
        taskBuilder.create().show();
    }

    /**
     * Starts onboarding as a signed-in user; NEW_TASK with CLEAR_TOP sends it to a fresh task and
     * clears activities above an existing instance.
     */
    private void gotoOnBoarding() {
        Intent i = new Intent(getActivity(), OnBoardingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("is_logged_user", true);
        startActivity(i);
    }

    /**
     * Overwrites the stored auth token with an empty value through a new preferences instance;
     * nothing else in the session is touched.
     */
    private void removeAuth0Token() {
        SWPrefereneces prefereneces = new SWPrefereneces(getContext());
        prefereneces.setAuthToken("");
    }

    /**
     * Clears the stored session through SWPrefereneces.logout and then returns to PageZero.
     */
    private void logOut() {
        SWPrefereneces prefereneces = new SWPrefereneces(getContext());
        prefereneces.logout();
        Intent i = new Intent(getActivity(), PageZero.class);
        // CLEAR_TOP removes activities above an existing PageZero, and the extra tells it that it
        // was opened from inside the app.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("did_opened_in_app",true);
        startActivity(i);
    }


    //GuestViewCallback
    @Override
    public void onGuestViewSignInClicked() {
        // Only logs the tap with its source screen; the guest view itself handles any navigation.
        JSONObject property = new JSONObject();
        try {
            property.put("Tapped From", "Search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Health: Sign in", property);
    }

    /**
     * Logs the create-account tap with the same "Tapped From" property as sign-in.
     */
    @Override
    public void onGuestViewSignUpClicked() {
        JSONObject property = new JSONObject();
        try {
            property.put("Tapped From", "Search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Onboarding: Create Account", property);
    }


    /**
     * Sets the screen name for analytics: "Search" in add-items mode, otherwise "No Event".
     */
    @Override
    protected String getScreenEventViewName() {
        return selectedSearchType == SEARCH_TYPE_ADD_ITEMS ? "Search" : "No Event";
    }
}
