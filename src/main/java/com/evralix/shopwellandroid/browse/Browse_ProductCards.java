/*
 * Lists the products of one subcategory as cards in a two-column staggered grid, loading them one
 * page of 20 at a time. onCreate requests the first page with request code 99, and the scroll
 * listener requests each further page through loadMoreItems with code 4718. Both responses arrive
 * in processResult, which appends every result as a raw JSON string to dataArray, the list the
 * adapter reads. The loading flag ties these steps together: it starts true, is cleared only after
 * a page has been appended, and is set again before the next page is requested. If no shopping
 * list id is stored, one is also fetched in the background and saved to Pref.
 */
package com.evralix.shopwellandroid.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.fragment.BrowseProductFragment;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.cardview.ProductRecyclerAdapter;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Browse_ProductCards extends EvraLixActivity implements AsyncResponse {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private ListView mListView;
    private StaggeredGridLayoutManager layoutManager;

    private Context context;
    private String SubcategoryTitle, SubcategoryID;
    private Pref pref;
    private int imageWidthPixel;
    private String sortBy = "";
    private int sortON = R.drawable.sort_selected;
    private int sortOFF = R.drawable.sort_unselected;
    private int searchMAX = 20;
    private int searchOFFSET = 0;
    private View mActionBarView;
    private ArrayList<String> mArrayList = new ArrayList<String>();
    private boolean isloading = false;
    private int TOTAL_ITEMS = 100;
    private List<String> dataArray = new ArrayList<String>();
    /**
     * Starts true so that no scroll can request a second page before the first one has been
     * appended.
     */
    private boolean loading = true;
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Request code for follow-up pages; processResult tests the literal 4718, so the two values
     * must change together.
     */
    private final int GET_MORE_ITEMS = 4718;
    private View footer;
    private String sortDir;
    private long shoppingListId;
    private TextView sortRelevance;
    private TextView sortName;
    private TextView sortScore;
    private MobileAPI map;
    private String[] savedRequest;
    private String savedMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse__product_cards);

        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(ITEMS_PER_PAGE);
        // Two vertical columns, so findFirstCompletelyVisibleItemPositions below fills one
        // position per column.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        new MobileAPI(this, 1022, "Loading product...", true, "SWProduct");

        // The cards open a product through the fragment, which needs this activity; it shows no view.
        BrowseProductFragment productLoader = new BrowseProductFragment();
        // The fragment is added without a container, so it has no view. commitNow attaches it at
        // once, and capping it at CREATED keeps it from being started or resumed, so it can be
        // handed to the adapter on the next line.
        getSupportFragmentManager().beginTransaction().add(productLoader, null)
                .setMaxLifecycle(productLoader, Lifecycle.State.CREATED).commitNow();
        adapter = new ProductRecyclerAdapter(dataArray, productLoader);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems[] = {-1, -1};

                pastVisibleItems = layoutManager.findFirstCompletelyVisibleItemPositions(pastVisibleItems);
                // Loads more when the number of visible children plus the first fully visible
                // position in column one reaches the item count: for example, 6 visible plus
                // position 14 is at least 20 items. A position of 0 means the first card is still
                // fully shown, so nothing loads; an empty adapter is skipped as well.
                if ((visibleItemCount+pastVisibleItems[0]) >= totalItemCount) {
                    if(pastVisibleItems[0] == 0)
                        return;

                    if (loading != true) {
                        if (totalItemCount != 0) {
                            loading = true;
                            loadMoreItems();
                        }
                    }
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            SubcategoryTitle = bundle.getString("SubcategoryTitle");
            // This id goes into the search path of the first page and of every later page.
            SubcategoryID = bundle.getString("SubcategoryID");
        }

        pref = new Pref(this.context);
        imageWidthPixel = Global.convertToPx(this, 85);

        sortRelevance = (TextView) findViewById(R.id.sortRelevance);
        sortName = (TextView) findViewById(R.id.sortName);
        sortScore = (TextView) findViewById(R.id.sortScore);

        //get the shopping list id from Pref if it has been set otherwise get it from the API
        shoppingListId = pref.getShoppingListID();

        // An id of 0 is treated as not yet stored; only in that case is the list looked up.
        if (shoppingListId == 0) {
            // The lookup runs in the background, beside the first product search.
            new MobileAPI_Get(getApplicationContext()) {
                @Override
                protected void onPostExecute(String jsonResults) {
                    try {
                        ShoppingLists slists = new Gson().fromJson(jsonResults, ShoppingLists.class);

                        if (slists != null && slists.lists != null) {
                            for (int i = 0; i < slists.lists.length; i++) {
                                // The loop does not stop at a match, so if several lists have this
                                // name (compared ignoring case), the last one's id is kept. Saving
                                // it to Pref lets later visits skip this request.
                                if (slists.lists[i].name.equalsIgnoreCase("shopping list")) {
                                    shoppingListId = (long) slists.lists[i].id;
                                    pref.setShoppingListID(slists.lists[i].id);
                                    Log.v("evralix", "Shopping list id set from API! : " + pref.getShoppingListID());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute("https://", "/list/listMobile.json");

        }
        map = new MobileAPI(this, 99, "Loading...", false, "SWProduct");
        // With searchMAX at 20 and searchOFFSET at 0, this asks for results 0 through 19.
        savedRequest = new String[] { "https://", "/search/category/" + SubcategoryID + ".json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + User.getInstance().getApiFamilyString() } ;
        savedMessage = "Loading...";
        map.read(savedRequest);
    }

    /** The product page runs in HomePage: the card's product opens there, as a notification opens it. */
    @Override
    public void startFragment(FragmentState state, Bundle bundle, boolean checkScreen) {
        // HomePage receives the product as its UPC string under SCREEN_TO_OPEN_DATA; a null bundle
        // throws NullPointerException here.
        startActivity(new Intent(this, HomePage.class).putExtra("SCREEN_TO_OPEN", "product")
                .putExtra("SCREEN_TO_OPEN_DATA", bundle.getString("upc")));
    }

    private void loadMoreItems()
    {
        // The offset moves before the request, so later pages start at 20, 40, 60 and so on; the
        // page at offset 0 comes from onCreate.
        searchOFFSET += searchMAX;
        map = new MobileAPI(this, GET_MORE_ITEMS, "NOSHOW", false, "SWProduct");
        savedRequest = new String[] { "https://", "/search/category/" + SubcategoryID + ".json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + User.getInstance().getApiFamilyString() } ;
        savedMessage = "Loading...";
        map.read(savedRequest);
    }



    @Override
    public void processResult(String resultString, int which) {

        // which is the code the request was built with: 99 for the first page and 4718 for a later
        // one.
        if(which == 99)
        {
            try
            {
                Log.v("evralix", resultString);
                JsonParser parser = new JsonParser();
                JsonObject resultJSON = null;

                JsonElement testJSON = parser.parse(resultString);

                // A body that is the JSON literal null parses to JsonNull instead of throwing.
                // resultJSON then stays null, nothing is appended and loading stays true, so no
                // further pages are requested.
                if(!testJSON.isJsonNull())
                    resultJSON = (JsonObject) parser.parse(resultString);

                if(resultJSON != null)
                {
                    JsonArray productsArray = resultJSON.getAsJsonArray("results");

                    for (int i = 0; i < productsArray.size(); i++) {
                        String productString = productsArray.get(i).toString();
                        // Each product is stored as its raw JSON text, and these strings are what
                        // the adapter was given.
                        dataArray.add(productString);

                        try
                        {
                            JsonObject productJSON = (JsonObject) parser.parse(productsArray.get(i).toString());
                            JsonObject productDetailsJSON = productJSON.getAsJsonObject("product_details");

                            // Some results nest their fields under product_details; when that
                            // object is present, its image field is used instead of the top-level
                            // one.
                            if(productDetailsJSON != null)
                                productJSON = productDetailsJSON;

                            String imageURL = JsonTools.parseStringOrSpace(productJSON, "product_image");
                            // Swaps the thumbnail name for the full-size one, so a path ending in
                            // name_thumb.png becomes name_full.jpg. fetch only downloads the image
                            // into Picasso's cache, so a later load of the same URL can be served
                            // from it.
                            imageURL = imageURL.replace("_thumb.png", "_full.jpg");

                            Picasso.get().load(imageURL).fetch();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Cleared only after the new rows have been announced, which lets the scroll
                    // listener request the next page.
                    loading = false;
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        else if(which == 4718)
        {
            try
            {
                Log.v("evralix", resultString);
                JsonParser parser = new JsonParser();
                JsonObject resultJSON = null;

                JsonElement testJSON = parser.parse(resultString);

                if(!testJSON.isJsonNull())
                    resultJSON = (JsonObject) parser.parse(resultString);

                if(resultJSON != null)
                {
                    JsonArray productsArray = resultJSON.getAsJsonArray("results");

                    // Later pages are appended in the same way, but without the image prefetch.
                    for (int i = 0; i < productsArray.size(); i++) {
                        String productString = productsArray.get(i).toString();
                        dataArray.add(productString);
                    }

                    adapter.notifyDataSetChanged();
                    loading = false;
                }

            }
            catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

    } //end processResult


    public void actionbarBack(View view){
        finish();
        overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }

    protected void onStart() {
        super.onStart();
        // Reports this screen's start to Google Analytics; onStop reports its stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User.getInstance().resetFlaggedAvoid();
    }

    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
