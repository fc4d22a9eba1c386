/*
 * Lists products for either a subcategory or a search query in a two-column staggered grid,
 * fetched page by page from the mobile API. onViewCreated reads the arguments to choose browse or
 * search mode and the default sort. requestAPIBrowse then clears the list and asks for the first
 * page, and processResult receives every response and tells them apart by request code. Scrolling
 * near the end calls loadMoreItems, which raises the offset and fetches the next page, while the
 * loading flag stops scrolling from starting another page request while one is pending. Tabs on
 * the activity's tab layout change the sort and restart the list; loadProduct fetches one product
 * and opens its detail screen; shareDialogOnClick shows a share dialog.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.cardview.ProductRecyclerAdapter;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseProductFragment extends Fragment implements AsyncResponse, TabLayout.OnTabSelectedListener {

    private int sortON = R.drawable.sort_selected;
    private int sortOFF = R.drawable.sort_unselected;
    /**
     * Page size sent as max in every request; loadMoreItems advances the offset by ITEMS_PER_PAGE,
     * which has the same value 20, so each request continues right after the previous page.
     */
    private int searchMAX = 20;
    /**
     * Offset of the next page request; requestAPIBrowse resets it to 0 and loadMoreItems raises it
     * before each call.
     */
    private int searchOFFSET = 0;

    private ArrayList<String> mArrayList = new ArrayList<String>();
    private boolean isloading = false;
    private int TOTAL_ITEMS = 100;

    private String SubcategoryID, SubcategoryTitle;

    /**
     * Each entry is the JSON text of one product result; the adapter reads this list directly, so
     * every change is followed by notifyDataSetChanged.
     */
    private List<String> dataArray = new ArrayList<>(); //The data source for adapter
    private ListView mListView;
    /**
     * Starts true so scrolling cannot ask for more pages until the first list response arrives; it
     * is cleared only after a list or page response parses to a non-null object.
     */
    private boolean loading = true;
    private View footer;
    private Context context;
    private Pref pref;
    private Gson gson;

    private int pastVisibleItems, visibleItemCount, totalItemCount;

    private StaggeredGridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int imageWidthPixel;
    private final int ITEMS_PER_PAGE = 20;

    /**
     * Request codes passed to MobileAPI and returned to processResult to tell the three kinds of
     * response apart.
     */
    private final int GET_MORE_ITEMS = 4718;
    private final int LOAD_PRODUCT = 2015;
    private final int LOAD_LIST = 2314;

    private String savedMessage;
    /**
     * Host and path of the last page request in the form passed to mobileAPI.read; loadMoreItems
     * builds it and then reads from it.
     */
    private String[] savedRequest;

    private TextView sortRelevance;
    private TextView sortName;
    private TextView sortScore;

    /**
     * Sort field and direction put into every list URL; onViewCreated picks the field by mode and
     * onTabSelected changes both.
     */
    private String sortBy = "score";
    private String sortDir = "desc";

    private boolean fromSearch = false;
    private String searchTermSource, searchQ;

    /**
     * Barcode of the product requested by loadProduct, kept because the LOAD_PRODUCT response
     * carries only the body and the code.
     */
    private String selectedUPC;

    private long shoppingListId;

    //share
    private String shareBarcode,shareId,shareImageUrl,shareFitScoreType,shareProductName;

    private View mActionBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_browse__product_cards, container, false);

        context = getContext();

        pref = new Pref(context);
        gson=new Gson();

        //reinitialize flagged avoids
        User.getInstance().resetFlaggedAvoid();

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.BROWSE_PRODUCT);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return rootView;

    }

    /**
     * Family member the list was last loaded for; it stays on the instance, so a later
     * onViewCreated on the same fragment can tell that the selected member changed.
     */
    private String currentFamilyMember = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.BROWSE_PRODUCT);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Keeps up to one page of off-screen item views cached.
        recyclerView.setItemViewCacheSize(ITEMS_PER_PAGE);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        adapter = new ProductRecyclerAdapter(dataArray, this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                // Trigger for the next page: with two spans, the first completely visible position
                // of the first span is compared with the counts. For example, with 20 items
                // loaded, first visible 14 and 6 children attached, 6 + 14 >= 20 starts a load.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();

                int[] visibleItems = layoutManager.findFirstCompletelyVisibleItemPositions(new int[] {-1, -1});
                int firstVisibleItem = visibleItems[0];

                // Position 0 means the top of the list is showing, so no paging is attempted.
                if (firstVisibleItem == 0) {
                    return;
                }

                // loading is set before the call, so further scroll events do nothing until
                // processResult clears it; an empty list never triggers paging.
                if (visibleItemCount + firstVisibleItem >= totalItemCount && !loading && totalItemCount != 0) {
                    loading = true;
                    loadMoreItems(); //load more items
                }
            }
        });

        ((EvraLixActivity) getActivity()).showTabLayout();
        ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A second listener drives the navigation bar from each scroll step: a downward step of
        // more than 10 pixels hides it, an upward step of more than 5 shows it, and smaller steps
        // leave it as it is. A null activity raises NullPointerException, which is caught and
        // printed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean scroll_down = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 10 ) { //check for scroll down
                    scroll_down = true;
                    try{
                    ((HomePage) getActivity()).hideNavBar();
                    }catch(NullPointerException e){e.printStackTrace();}
                }else{
                    if (dy < -5  ){
                        scroll_down = false;
                        try{
                        ((HomePage) getActivity()).showNavBar();
                        }catch(NullPointerException e){e.printStackTrace();}
                    }
                }
            }
        });

        // A non-empty SubcategoryTitle selects browse mode and wins over SearchSTR; with neither,
        // fromSearch keeps its previous value.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            if (bundle.getString("SubcategoryTitle") != null && bundle.getString("SubcategoryTitle").length() > 0) {
                SubcategoryTitle = bundle.getString("SubcategoryTitle");
                SubcategoryID = bundle.getString("SubcategoryID");
                fromSearch = false;

                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Browse " + SubcategoryTitle);
            } else if (bundle.getString("SearchSTR") != null && bundle.getString("SearchSTR").length() > 0) {
                searchQ = bundle.getString("SearchSTR");
                searchTermSource = bundle.getString("searchTermSource");

                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Search " + searchQ);

                fromSearch = true;
            }
        }

        // Search starts sorted by relevance score and browse by the protein fit field; sortDir is
        // not reset here, so it keeps whatever a tab set earlier.
        if (fromSearch) {
            sortBy = "score";
            ((EvraLixActivity) getActivity()).setupTabLayout(EvraLixActivity.TabState.SEARCH);
        } else {
            sortBy = "product_benefit_fit_protein";
            ((EvraLixActivity) getActivity()).setupTabLayout(EvraLixActivity.TabState.BROWSE);
        }

        pref = new Pref(context);
        imageWidthPixel = Global.convertToPx(context, 85);

        sortRelevance = (TextView) view.findViewById(R.id.sortRelevance);
        sortName = (TextView) view.findViewById(R.id.sortName);
        sortScore = (TextView) view.findViewById(R.id.sortScore);

        // Data is fetched again only when the list is empty or the selected family member differs
        // from the one recorded last time; on the first pass currentFamilyMember is null, so only
        // the empty-list check applies.
        boolean firstLoad = dataArray.size() == 0;
        boolean familyMemberChanged = currentFamilyMember != null && !currentFamilyMember.equalsIgnoreCase(User.getInstance().getSelectedFamilyMember());

        if (firstLoad || familyMemberChanged) {
            requestAPIBrowse();
        }

        // Recorded after the check so the next onViewCreated compares against the member the
        // current data was loaded for.
        currentFamilyMember = User.getInstance().getSelectedFamilyMember();
    }

    private void requestAPIBrowse() {

        // The list is emptied and the adapter told at once, so old rows vanish before the new
        // first page arrives.
        dataArray.clear();
        adapter.notifyDataSetChanged();
        // the list starts over, so paging starts from the first page again
        searchOFFSET = 0;

        if (!fromSearch) {

            // Browse mode puts the category id into the path and the paging, sort and family
            // parameters into the query.
            MobileAPI mobileAPI = new MobileAPI(this, LOAD_LIST, "Loading...");
            savedRequest = new String[] { "http://", "/search/category/" + SubcategoryID + ".json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + User.getInstance().getApiFamilyString() };
            savedMessage = "Loading...";
            mobileAPI.read("http://", "/search/category/" + SubcategoryID + ".json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + User.getInstance().getApiFamilyString());
        } else {

            MobileAPI mobileAPI = new MobileAPI(this,LOAD_LIST, "Loading...");
            String searchString = searchQ;
            try {
                // The query is URL-encoded as UTF-8; if encoding fails the raw text is used.
                searchString = URLEncoder.encode(searchQ, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            searchString = "/search.json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&uq=1&q=" + searchString + User.getInstance().getApiFamilyString();
            // mobileInitAvoids=1 is added only when sorting by score.
            if (sortBy.equalsIgnoreCase("score")) {
                searchString += "&mobileInitAvoids=1";
            }


            // searchTermSource is appended only when it is non-null and non-empty.
            mobileAPI.read("http://", searchTermSource != null && !searchTermSource.isEmpty() ? searchString + "&searchTermSource=" + searchTermSource : searchString);
        }

    }

    public void onTabSelected(TabLayout.Tab tab) {
        // Tab text is matched ignoring case; text other than relevance, name or score keeps the
        // current sort, but the list is still reloaded from the first page.
        String name = tab.getText().toString().toLowerCase();
        Log.v("evralix", "selected " + name);

        if (name.equalsIgnoreCase("relevance")) {
            sortBy = "score";
            sortDir = "desc";
        } else if (name.equalsIgnoreCase("name")) {
            sortBy = "brandNameFacet";
            sortDir = "asc";
        }  else if (name.equalsIgnoreCase("score")) {
            sortBy = "product_benefit_fit_protein";
            sortDir = "desc";
        }

        requestAPIBrowse();
    }

    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void loadMoreItems() {
        // The offset moves first, so the second page is requested with offset 20 and the third
        // with 40.
        searchOFFSET += ITEMS_PER_PAGE;
        // Uses GET_MORE_ITEMS so processResult appends the rows instead of starting a new list.
        MobileAPI mobileAPI = new MobileAPI(this, GET_MORE_ITEMS, "NOSHOW", Boolean.valueOf(false), "SWProduct");

        if (!fromSearch) {
            // Same URLs as requestAPIBrowse at the new offset; they are stored in savedRequest and
            // passed to read from there.
            savedRequest = new String[] { "http://", "/search/category/" + SubcategoryID + ".json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + User.getInstance().getApiFamilyString() };

        } else {

            String encodedQuery = searchQ;
            try {
                encodedQuery = URLEncoder.encode(searchQ, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String searchString = "/search.json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET) + "&sortBy=" + sortBy + "&sortDir=" + sortDir + "&uq=1&q=" + encodedQuery + User.getInstance().getApiFamilyString();
            if (sortBy.equalsIgnoreCase("score")) {
                searchString += "&mobileInitAvoids=1";
            }
            savedRequest = new String[] { "http://",  searchTermSource != null && !searchTermSource.isEmpty() ? searchString + "&searchTermSource=" + searchTermSource : searchString };
        }

        savedMessage = "Loading...";

        mobileAPI.read(savedRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab layout belongs to the activity, so the listener is removed while paused to keep
        // tab taps on other screens from re-sorting this list; a NullPointerException from a
        // missing activity or tab layout is printed.
        try{
        ((EvraLixActivity)getActivity()).getTabLayout().setOnTabSelectedListener(null);
        }catch(NullPointerException e){e.printStackTrace();}
    }

    @Override
    public void onResume() {

        super.onResume();

        // The listener detached in onPause is reattached on every resume.
        if (adapter != null) {
            try{
            ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);
            }catch(NullPointerException e){e.printStackTrace();}
        }
    }

    public void loadProduct(String UPC) {

        // The UPC is remembered so the response handler can pass it on with the product data.
        MobileAPI mobileAPI = new MobileAPI(this, LOAD_PRODUCT, "Loading product...",Boolean.valueOf(true),"SWProduct");
        this.selectedUPC = UPC;

        mobileAPI.read("http://", "/product/show/" + UPC + "?format=json" + User.getInstance().getApiFamilyString());
    }

    /**
     * Called with the response body and the code given to MobileAPI; codes other than the three
     * known ones are ignored.
     */
    public void processResult(final String result,int requestCode){

        JsonObject parsed = null;
        JsonParser parser = null;

        if (requestCode == LOAD_LIST) { //Populate Data
            try {
                Log.v("evralix", result);

                parser = new JsonParser();
                // A JSON null body leaves parsed null, so nothing is added and loading stays true;
                // otherwise the body must be an object holding a results array.
                if (!parser.parse(result).isJsonNull()) { parsed = (JsonObject) parser.parse(result); }

                if (parsed != null) {
                    JsonArray resultsArray = parsed.getAsJsonArray("results");
                    for (int i = 0; i < resultsArray.size(); i++) {
                        dataArray.add(resultsArray.get(i).toString());

                        try {
                            JsonObject source = (JsonObject) parser.parse(resultsArray.get(i).toString());
                            // When a result nests its data under product_details, the image is
                            // read from there.
                            if (source.getAsJsonObject("product_details") != null) { source = source.getAsJsonObject("product_details"); }

                            String base = JsonTools.parseStringOrSpace(source, "product_image");
                            // The thumbnail address is rewritten to the full-size image, e.g.
                            // x_thumb.png becomes x_full.jpg, and fetched into Picasso's cache
                            // without being shown; a malformed entry is skipped for prefetching
                            // but stays in the list.
                            base = base.replace("_thumb.png", "_full.jpg");

                            Picasso.get().load(base).fetch();

                        } catch (JsonSyntaxException jse) {
                            jse.printStackTrace();
                        }
                    }

                    adapter.notifyDataSetChanged();

                    // Clearing loading here lets scroll paging start again.
                    loading = false;

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        else if (requestCode == GET_MORE_ITEMS) { // infinite_loading
            try {
                Log.v("evralix", result);

                parser = new JsonParser();
                if (!parser.parse(result).isJsonNull()) { parsed = (JsonObject) parser.parse(result); }

                if (parsed != null) {
                    // Later pages are appended the same way but without image prefetching.
                    JsonArray resultsArray = parsed.getAsJsonArray("results");
                    for (int i = 0; i < resultsArray.size(); i++) {
                        dataArray.add(resultsArray.get(i).toString());
                    }

                    adapter.notifyDataSetChanged();

                    loading = false;

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        else if (requestCode == LOAD_PRODUCT) {
            final ProductFragment productFragment = new ProductFragment();
            final Handler handler = new Handler();
            // The product screen opens 250 ms later with the UPC and the raw response in its
            // arguments; if the fragment has been detached by then, nothing happens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("upc", selectedUPC);
                    bundle.putString("result", result);

                    ((EvraLixActivity)(getActivity())).startFragment(FragmentState.PRODUCT, bundle, true);
                }
                },
            250);
        }

    }

    /**
     * These hooks have empty bodies, so server, connection and timeout problems and sign-in
     * requests produce no dialog or navigation from this fragment.
     */
    public void displayServerDialog() {

    }

    public void displayConnectionDialog() {

    }

    public void displayTimeoutDialog() {

    }

    public void gotoSignIn() {

    }

    //share manager
    public void shareDialogOnClick(String barcode, String id, String imageUrl, String fitScoreType, String productName) {

        // Stored in fields because the dialog's click listeners run later and read these values.
        shareBarcode = barcode;
        shareId = id;
        shareImageUrl = imageUrl;
        shareFitScoreType = fitScoreType;
        shareProductName = productName;

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        // Touching outside does not close the dialog; only the close icon, the close text or a
        // share choice dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView closeButtonText = (TextView) dialog.findViewById(R.id.textButtonClose);
        closeButtonText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView taf_sms = (ImageView) dialog.findViewById(R.id.TAF_SMS);
        taf_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the share intent is built; any exception while building
                // it is logged and swallowed.
                dialog.dismiss();
                try{
                    new SocialShareManager().generateProductSMSIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl,shareBarcode, getActivity());
                }
                catch(Exception e){
                    Log.d("SWA", "CATCH-TAF_SMS");
                }
            }
        });

        ImageView taf_email = (ImageView) dialog.findViewById(R.id.TAF_Email);
        taf_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try{
                    new SocialShareManager().generateProductEmailIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl,shareBarcode, getActivity());
                }
                catch(Exception e){
                    Log.d("SWA", "CATCH-TAF_Email");
                }
            }
        });

        ImageView taf_facebook = (ImageView) dialog.findViewById(R.id.TAF_FaceBook);

        ImageView taf_twitter = (ImageView) dialog.findViewById(R.id.TAF_twitter);
        // The Twitter choice closes the dialog and calls postToTwitter, logging any exception.
        taf_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try{
                    postToTwitter();
                }
                catch(Exception e){
                    Log.d("SWA", "CATCH-TAF_FaceBook");
                }
            }
        });

        dialog.show();

    }


    /**
     * Builds the post fields from the stored share data; the fit score maps to a label: low to
     * weak, medium to medium, high to strong, avoid to allergy, and any other value keeps medium.
     */
    private HashMap<String, String> getTwitterPostParams(){

        HashMap<String, String> hm = new HashMap<String, String>();

        String matchLabel = "medium";

        if(shareFitScoreType.equalsIgnoreCase("low")){
            matchLabel = "weak";
        }
        else if(shareFitScoreType.equalsIgnoreCase("medium")){
            matchLabel = "medium";
        }
        else if(shareFitScoreType.equalsIgnoreCase("high")){
            matchLabel = "strong";
        }
        else if(shareFitScoreType.equalsIgnoreCase("avoid")){
            matchLabel = "allergy";
        }


        String name = shareProductName;
        // Names longer than 20 characters are cut for the text: a 25-character name becomes its
        // first 20 characters plus three dots, while the name entry keeps the full name.
        if(shareProductName != null && shareProductName.length() > 20){
            name = shareProductName.substring(0,20) + "...";  //max size of name on post
        }

        String textString = name + " is a " +
                matchLabel +
                " match for me. Get the @EvraLix app to eat better and earn rewards!";

        hm.put("name", shareProductName);
        hm.put("text", textString);
        hm.put("picture", shareImageUrl);
        hm.put("url", "http://www.evralix.com/pr/" + shareBarcode + "/1/2");

        return hm;
    }

    private void postToTwitter() {
    }

}
