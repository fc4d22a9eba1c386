/*
 * Shows the user's saved products in a two-column staggered grid and lets them open or share one.
 * When the view is first created with an empty list, it requests the master list through
 * MobileAPI. The response returns to processResult tagged GET_MASTER_LIST, where each entry's
 * product is turned back into a JSON string and appended to dataArray, the same list the adapter
 * was built on. loadProduct requests a single product, and its LOAD_PRODUCT response is handed to
 * the product screen together with the UPC remembered at request time. shareDialogOnClick stores
 * the share details in fields and opens a dialog of share targets. An empty result swaps the grid
 * for a layout whose button leads to search history.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiTradeUp;
import com.evralix.shopwellandroid.models.ListItemResult;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listadapter.ProductFavoritesRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own AsyncResponse: both requests pass this fragment, so the one processResult must
 * tell their responses apart by id.
 */
public class FavoriteProductsFragment extends Fragment implements AsyncResponse
{
    private Context context;
    private TextView noResultsTextView;
    private Button noResultsButton;
    private RelativeLayout noResultsLayout;

    private Gson gson;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Belongs to the fragment instance rather than its view, so it survives view re-creation; the
     * adapter is built on this same list, and appending here followed by setData refreshes the
     * grid.
     */
    private List<String> dataArray = new ArrayList<>();
    private ProductFavoritesRecyclerAdapter adapter;
    /**
     * Request ids handed to MobileAPI; in this class they are only compared with each other in
     * processResult, so they must stay distinct.
     */
    private final int GET_MASTER_LIST = 4894;
    private final int LOAD_PRODUCT  = 5843;
    private int totalItemCount;
    private int visibleItemCount;
    private boolean loading = false;
    private final int ITEMS_PER_PAGE = 20;
    private int searchMAX = ITEMS_PER_PAGE;
    private int searchOFFSET = 0;
    private Pref pref;
    private String selectedUPC;

    // social share variables
    private String shareBarcode;
    private String shareFitScoreType;
    private String shareProductName;
    private String shareImageUrl;
    private String shareId;

    private long masterListID = 0;

    public class ProductListItem
    {
        protected String brandName;
        protected String fitScoreType;
        protected String imageUrl;
        protected String description;
        protected String productName;
        protected String score;
        protected long productId;
        protected long listItemId;
        protected String upc;
        protected boolean crossedOff;
        protected boolean matchesAvoids;
        protected boolean isHeaderWhatsLeft = false;
        protected boolean isHeaderGotIt = false;
    }

    /**
     * Gson target for the master-list response; the field names must match the JSON keys results
     * and results_size for parsing to fill them.
     */
    public class GetListItemsResult
    {
        public ListItemResult[] results;
        public int results_size;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.fragment_favorite_products, container, false);

        context = this.getContext();
        pref = new Pref(context);

        gson         		= new Gson();

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return myView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noResultsTextView = (TextView) view.findViewById(R.id.noResultsTextView);

        // Two vertically scrolling columns, in which items of unequal height pack into whichever
        // column is shorter.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        noResultsTextView = (TextView)view.findViewById(R.id.noResultsTextView);

        adapter = new ProductFavoritesRecyclerAdapter(dataArray, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Button
        noResultsButton = view.findViewById(R.id.noResultsButton);
        noResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*
                * Wait 50 ms, then open the search history
                *  - the pause is for the 'touch sensitive' graphic to fade out
                * -------------------------- */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.SEARCH_HISTORY, null, true);
                    }
                }, 50L);

            }
        });

        // hide layout in case there are no results
        noResultsLayout = view.findViewById(R.id.noResultsLayout);
        // Starts hidden; processResult shows it only after a master-list response leaves dataArray
        // empty.
        noResultsLayout.setVisibility(View.GONE);

        //set on scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean scroll_down = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                /*
                Scrolling down by more than 10 hides the nav bar,
                scrolling up by more than 5 shows it again
                * ---------------------- */
                if (dy > 10){
                    scroll_down = true;
                    // A NullPointerException from the activity call is printed and swallowed, so
                    // scrolling itself carries on.
                    try {
                        ((HomePage) getActivity()).hideNavBar();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }

                // Between the two thresholds, for example dy = 7 or dy = -3, neither branch runs
                // and the nav bar keeps its current state.
                if (dy < -5){
                    scroll_down = false;
                    try {
                        ((HomePage) getActivity()).showNavBar();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Fetches only when the list is empty, because processResult appends rather than replaces;
        // re-creating the view of a fragment that already holds items would otherwise add every
        // item a second time.
        if (dataArray != null && dataArray.size() == 0)
        {
            apiGetMasterList();
        }

    }


    // ------------------------------------------------- BASIC METHODS ---------------------------------------------------------//

    private void apiGetMasterList()
    {
        String apiString = "/list/master.json";

        // The response arrives asynchronously in processResult with id GET_MASTER_LIST; the third
        // argument is the text MobileAPI is given for this request.
        MobileAPI api = new MobileAPI(this, GET_MASTER_LIST, "Fetching list...");
        api.read("http://", apiString);
    }

    public void loadProduct(String upc) {

        MobileAPI api = new MobileAPI(this, LOAD_PRODUCT, "Loading product...", true, "SWProduct");
        // Stored before the request goes out so the delayed navigation in processResult can pass
        // it on; only one UPC is held, so a later call replaces it before an earlier response is
        // handled.
        selectedUPC = upc;

        // Path is "/product/show/" + upc + "?format=json" followed directly by whatever
        // getApiFamilyString returns, e.g. upc 012345 gives "/product/show/012345?format=json"
        // plus that suffix.
        api.read("http://", "/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
    }

    /**
     * One callback for both requests, dispatched on id; a null result is ignored for either id, so
     * in that case the empty-state layout is not shown either.
     */
    public void processResult(final String result, int id)
    {
        if (result == null)
        {
            // PASS ...
        }
        else
        {
            if (id == GET_MASTER_LIST)
            {
                // An empty string skips parsing and falls through to the empty-list check below,
                // which shows the no-results layout.
                if (result != null && result.length() > 0)
                {
                    Log.v("examplebrand", result);

                    final List<ProductListItem> list = new ArrayList<>();

                    // Any exception during parsing or the loop is printed and swallowed; control
                    // still reaches the empty-list check.
                    try
                    {
                        Gson gson = new Gson();
                        GetListItemsResult parsedResult = gson.fromJson(result, GetListItemsResult.class);

                        // Both the count and the array must be positive, so a response that has
                        // results but reports results_size 0 adds nothing.
                        if (parsedResult != null && parsedResult.results_size > 0 &&
                                parsedResult.results != null && parsedResult.results.length > 0)
                        {
                            // Get all list items
                            for (ListItemResult listItemResult : parsedResult.results) {

                                // Entries without a product are skipped and leave no row.
                                if (listItemResult != null && listItemResult.product != null) {

                                    ApiTradeUp apiProduct = listItemResult.product;
                                    // Copies the list entry's id into the product before
                                    // serialization, so the stored string carries both; e.g. entry
                                    // id 17 yields a product JSON whose listItemId is 17.
                                    apiProduct.listItemId = listItemResult.id;

                                    String productString = gson.toJson(apiProduct);

                                    // Add item
                                    dataArray.add(productString);
                                    // Set for every added item, so an earlier empty state is
                                    // cleared as soon as one item arrives.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noResultsLayout.setVisibility(View.GONE);
                                }
                            }

                            // Pass the items to the adapter
                            adapter.setData(dataArray);
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Runs whether parsing succeeded or not, so a failed or itemless response ends
                // with the grid hidden and the no-results layout shown.
                if (dataArray != null && dataArray.size() == 0) {
                    // Show no results layout
                    noResultsLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            else if (id == LOAD_PRODUCT) {

                // Take user to product view
                final ProductFragment productFragment = new ProductFragment();

                Handler handler = new Handler();
                // After 250 ms the product screen is started with the UPC from loadProduct under
                // "upc" and the raw response JSON under "result", so that screen receives the
                // product data already fetched.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        Bundle args = new Bundle();
                        args.putString("upc", selectedUPC);
                        args.putString("result", result);

                        EvraLixActivity activity = (EvraLixActivity) getActivity();
                        if (activity != null) {
                            activity.startFragment(FragmentState.PRODUCT, args, true);
                        }
                    }
                }, 250L);
            }
        }
    }

    /**
     * Copies the arguments into the share fields before building the dialog; the SMS and email
     * handlers below use the captured arguments, except the barcode, which they read back from
     * shareBarcode.
     */
    public void shareDialogOnClick(final String barcode, final String shareid, final String imageUrl, final String fittedTo, final String productName ) {
        shareBarcode = barcode;
        shareId = shareid;
        shareImageUrl = imageUrl;
        shareFitScoreType = fittedTo;
        shareProductName = productName;

        final Dialog shareDialog = new Dialog(getActivity(), R.style.CustomDialog);
        // Touching outside does not close it; only the X button, the text close button or picking
        // a share target dismisses it.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setContentView(R.layout.dialog_product_share);

        ImageButton btn_close = (ImageButton) shareDialog.findViewById(R.id.imageButtonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        // should dismiss when user clicks on the 'close' button (text not x-button)
        TextView btn_close_txt = (TextView) shareDialog.findViewById(R.id.textButtonClose);
        btn_close_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        ImageView SMS = (ImageView) shareDialog.findViewById(R.id.TAF_SMS);
        SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then builds the share intent; any exception from
                // SocialShareManager is only logged, so a failed share leaves neither dialog nor
                // message.
                shareDialog.dismiss();
                try{
                    SocialShareManager share = new SocialShareManager();
                    share.generateProductSMSIntent(shareid, productName, fittedTo, imageUrl, shareBarcode, getActivity());
                } catch(Exception e) {
                    Log.d("SWA","CATCH-TAF_SMS");
                }

            }
        });
        ImageView Email = (ImageView) shareDialog.findViewById(R.id.TAF_Email);
        Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                try{
                    SocialShareManager share = new SocialShareManager();
                    share.generateProductEmailIntent(shareid, productName, fittedTo, imageUrl, shareBarcode, getActivity());
                } catch(Exception e) {
                    Log.d("SWA","CATCH-TAF_Email");
                }

            }
        });
        // Facebook button gets no click listener
        ImageView FaceBook = (ImageView) shareDialog.findViewById(R.id.TAF_FaceBook);

        ImageView twitter = (ImageView) shareDialog.findViewById(R.id.TAF_twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                try{
                    postToTwitter();
                } catch(Exception e) {
                    Log.d("SWA","CATCH-TAF_FaceBook");
                }

            }
        });

        shareDialog.show();


    }

    private HashMap<String, String> getTwitterPostParams(){
        String fittedTo = "medium";

        if(shareFitScoreType.equalsIgnoreCase("low"))
            fittedTo = "weak";
        else if(shareFitScoreType.equalsIgnoreCase("medium"))
            fittedTo = "medium";
        else if(shareFitScoreType.equalsIgnoreCase("high"))
            fittedTo = "strong";
        else if(shareFitScoreType.equalsIgnoreCase("avoid"))
            fittedTo = "allergy";

        String shortName = shareProductName;

        if(shortName != null && shortName.length() > 20){
            shortName = shortName.substring(0, 20) + "...";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", shareProductName);
        params.put("text", shortName + " is a " + fittedTo + " match for me. Get the @ExampleBrand app to eat better and earn rewards!");
        params.put("picture", shareImageUrl);
        String new_url = "http://www.brand.example/pr/" + shareBarcode + "/1/2";
        params.put("url", new_url);
        return params;
    }


    private void postToTwitter(){
    }

    /**
     * The AsyncResponse error and sign-in callbacks do nothing here, so a failed request leaves
     * the screen as it was.
     */
    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

}
