/*
 * Shows the user's favorites list. onViewCreated wires the add button and the nav-bar scroll
 * behaviour, then requests the master list; processResult parses the reply with Gson into
 * ProductListItem rows and records each product id in the User singleton. A non-empty list is
 * shown in a RecyclerView through ProductListItemAdapter, and an empty one shows the add button
 * over an empty-list background. Swiping a row deletes it on the server and locally. Tapping a row
 * stores its UPC in selectedUPC and requests that product; the GO_TO_PRODUCT reply then opens the
 * product fragment with that UPC and the raw JSON.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiTradeUp;
import com.evralix.shopwellandroid.models.ListItemResult;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListFragment extends Fragment implements AsyncResponse
{
    @Override
    public void gotoSignIn() {

    }

//  Master
    private MobileAPI map;
    /**
     * Replaced with a new MobileAPI for each delete request.
     */
    private MobileAPI updateListItemMap;
    /**
     * Overwritten by every parsed item that carries current list ids, so it ends up as the first
     * such id of the last item that had any.
     */
    private long masterListID = 0L;

    /**
     * Request codes given to MobileAPI and passed back as API_COMMAND, so processResult can tell
     * replies apart; UPDATE_LIST_ITEM replies are not handled there.
     */
    private final int UPDATE_LIST_ITEM = 98;
    private final int GET_MASTER_LIST = 99;
    private final int GO_TO_PRODUCT = 1023;

    private ProductListItemAdapter adapter;

    private Context context;
    private Pref pref;
    private FragmentManager fm;

    /**
     * Thumbnail width in pixels; Picasso resizes to this width with height 0, which keeps the
     * aspect ratio.
     */
    private int imageWidthPixel;

    private ImageButton addProductImageButton;
    private RecyclerView unCrossedRecList;
    private RelativeLayout layout;

    public ShoppingListFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.activity_shopping_list, container, false);

        fm = this.getActivity().getSupportFragmentManager();

        ((EvraLixActivity)this.getActivity()).setCurrentFragment(this);
        ((EvraLixActivity)this.getActivity()).setFragmentState(FragmentState.FAVORITES);
        ((EvraLixActivity)this.getActivity()).tryInvalidateOptionsMenu();
        // The fragment's own context, used here for resources, Picasso sizing and the layout
        // manager.
        context = this.getContext();

        try
        {
            ((EvraLixActivity)this.getActivity()).getSupportActionBar().setTitle(getTitle());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    public static String getTitle() {
        return "My Favorites";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        map = new MobileAPI(this, GET_MASTER_LIST, "Fetching list...", false, "ShoppingList");
        updateListItemMap = new MobileAPI(this, UPDATE_LIST_ITEM, "NOSHOW", false, "ShoppingList");
        pref = new Pref(context);
        // Converted once here and reused for every row bind.
        imageWidthPixel = Global.convertToPx(context, 50);

        addProductImageButton = (ImageButton) view.findViewById(R.id.addProductImageButton);
        addProductImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment switch is posted 250 ms after the tap and skipped if the fragment
                // has been detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((EvraLixActivity)ShoppingListFragment.this.getActivity()).startFragment( FragmentState.SEARCH_HISTORY, null, true );
                    }
                }, 250);
            }
        });

        unCrossedRecList = (RecyclerView) view.findViewById(R.id.uncrossedRecyclerView);
        unCrossedRecList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Records the last direction that crossed a threshold.
            private boolean scroll_down = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uneven thresholds: the nav bar hides after more than 10 px of downward scroll
                // but shows after more than 5 px upward. Small movements in between change
                // nothing. This cast assumes the host is HomePage, not just EvraLixActivity.
                if (dy > 10) {
                    scroll_down = true;
                    ((HomePage)ShoppingListFragment.this.getActivity()).hideNavBar();
                } else if (dy < -5) {
                    scroll_down = false;
                    ((HomePage)ShoppingListFragment.this.getActivity()).showNavBar();
                }
            }
        }); /* End of addOnScrollListener*/

        // Root layout whose background switches between the empty-list image and none, depending
        // on the result.
        layout = (RelativeLayout) view.findViewById(R.id.shoppingListActivityRelativeLayout);

        // Only starts the request; the list is filled later, when processResult receives
        // GET_MASTER_LIST.
        apiGetMasterList();
    }

    ///////////////////////////////////////////////////////
    //////////////          API METHODS     ///////////////
    ///////////////////////////////////////////////////////
    private void apiGetMasterList()
    {
        // A fresh MobileAPI per fetch, tagged GET_MASTER_LIST and showing "Fetching list...".
        this.map = new MobileAPI(this, GET_MASTER_LIST, "Fetching list...", false, "ShoppingList");
        this.map.read( "https://", "/list/master.json");
    }


    ///////////////////////////////////////////////////////
    //////////////         API RESULTS      ///////////////
    ///////////////////////////////////////////////////////
    private void setupList( List<ProductListItem> _productData )
    {
        // Copies the rows into a new list owned by the adapter, so swipe removals change only the
        // adapter's copy.
        List<ProductListItem> uncrossedProductData = new ArrayList<>();
        for (ProductListItem product : _productData) {
            uncrossedProductData.add(product);
        }

        addProductImageButton.setVisibility(View.GONE);
        unCrossedRecList.setVisibility(View.VISIBLE);

        // Tells the RecyclerView that changes to its items do not change its own size.
        unCrossedRecList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager lLayout = new LinearLayoutManager(context);
        lLayout.setOrientation(RecyclerView.VERTICAL);
        unCrossedRecList.setLayoutManager(lLayout);

        adapter = new ProductListItemAdapter(uncrossedProductData);
        unCrossedRecList.setAdapter(adapter);

        // No drag directions and swipe in both directions; either swipe deletes the row.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag directions are 0, so dragging never reaches this.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                if( swipeDir == ItemTouchHelper.LEFT || swipeDir == ItemTouchHelper.RIGHT ) {
                    // The server delete runs first because it reads the row's ids from
                    // productData; removing the row first would make it read the next row, or go
                    // out of range at the end.
                    int position = viewHolder.getAdapterPosition();
                    adapter.apiDeleteItem(position);
                    adapter.removeItem(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // During a swipe, paints a red band behind the row. A right swipe with dX 120 and
                // left edge 0 fills x 0 to 120; a left swipe with dX -120 and right edge 1080
                // fills x 960 to 1080. Outside the swipe state super is not called, so nothing is
                // drawn.
                if( actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    Paint display = new Paint();

                    if( dX > 0 ) {
                        display.setARGB(255, 204, 0, 0);
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), display);
                    } else {
                        display.setARGB(255, 204, 0, 0);
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), display);
                    }
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(unCrossedRecList);

        // Full refresh after the adapter and swipe helper are attached.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void processResult(String result, int API_COMMAND) {

        if( API_COMMAND == GET_MASTER_LIST) {
            // A null or empty reply leaves the screen as it is.
            if (result != null && result.length() > 0) {

                // Logs the whole raw response at verbose level.
                Log.v("evralix", result);
                List<ProductListItem> list = new ArrayList<>();

                try {
                    GetListItemsResult _result = new Gson().fromJson(result, GetListItemsResult.class);

                    // Rows are built only when results_size is positive and the results array is
                    // non-empty; null entries and entries without a product are skipped.
                    if (_result != null && _result.results_size > 0 ) {
                        if(_result.results != null && _result.results.length > 0) {
                            for (ListItemResult resultItem : _result.results) {
                                if (resultItem != null) {
                                    if(resultItem.product!=null) {
                                        ApiTradeUp _product = resultItem.product;

                                        ProductListItem productListItem = new ProductListItem();

                                        productListItem.score = _product.fit_score;
                                        productListItem.imageUrl = _product.product_image;
                                        productListItem.description = _product.product_description;
                                        productListItem.productName = _product.product_name;
                                        productListItem.brandName = _product.brand_name;
                                        productListItem.matchesAvoids = _product.matches_avoids;
                                        productListItem.fitScoreType = _product.fit_score_type;
                                        productListItem.crossedOff = resultItem.crossed_off;
                                        productListItem.productId = _product.id;

                                        // Only positive product ids are added to the User shopping
                                        // list.
                                        if (productListItem.productId > 0)
                                            User.getInstance().addIdToShoppingList(productListItem.productId);

                                        productListItem.listItemId = resultItem.id;
                                        productListItem.upc = _product.upc;

                                        if(resultItem.current_list_ids != null && resultItem.current_list_ids.length > 0){
                                            masterListID = resultItem.current_list_ids[0];
                                        }

                                        list.add(productListItem);
                                    }
                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // setBackground exists only from Jelly Bean (API 16) on; older versions use
                // setBackgroundDrawable.
                if (list.size() > 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        layout.setBackgroundDrawable(null);
                    else
                        layout.setBackground(null);
                    layout.setVisibility(View.VISIBLE);
                    setupList(list);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    unCrossedRecList.setVisibility(View.GONE);
                    addProductImageButton.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_list_background2x));
                    else
                        layout.setBackground(getResources().getDrawable(R.drawable.empty_list_background2x));
                }
            }
        } else if( API_COMMAND == GO_TO_PRODUCT) {
            // Posted 250 ms later; selectedUPC is read when the runnable runs, so it holds the
            // last UPC tapped.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("upc", selectedUPC);
                    bundle.putString("result", result);
                    ((EvraLixActivity)ShoppingListFragment.this.getActivity()).startFragment( FragmentState.PRODUCT, bundle, true);
                }
            }, 250 );
        }
    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    // Adapter for RecyclerView
    public class ProductListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * View types for the two header rows and ordinary items; processResult leaves both header
         * flags false, so rows built from the server reply are TYPE_ITEM.
         */
        private static final int TYPE_HEADER_GOT_IT = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER_WHATS_LEFT = 2;

        /**
         * The list copied in setupList; removeItem changes it in place.
         */
        private List<ProductListItem> productData;

        public ProductListItemAdapter(List<ProductListItem> _productData)
        {
            this.productData = _productData;
        }

        /**
         * Drops the product id from the User shopping list, then POSTs the row's listItemId (not
         * the product id) to the delete endpoint. No progress text is shown, and the reply reaches
         * processResult as UPDATE_LIST_ITEM, where nothing handles it.
         */
        public void apiDeleteItem( int position ) {
            User.getInstance().removeProductFromShoppingList(productData.get(position).productId);
            updateListItemMap = new MobileAPI(ShoppingListFragment.this, UPDATE_LIST_ITEM, "NOSHOW", false, "ShoppingList");
            updateListItemMap.read("https://", "/list/deleteMaster.json", "POST", "listItemId=" + productData.get(position).listItemId );
        }

        /**
         * Returns early on a null list; after removal it notifies the removal and then a full
         * refresh, logging any IndexOutOfBoundsException.
         */
        public void removeItem(int position) {
            if( productData == null || productData.size() < position ) {
                return;
            }

            productData.remove(position);
            try{
                adapter.notifyItemRemoved(position);
                adapter.notifyDataSetChanged();
            } catch(IndexOutOfBoundsException ex) { ex.printStackTrace(); }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        // table view item
        public class ProductListItemViewHolder extends RecyclerView.ViewHolder
        {
            protected ImageView productImage;
            protected CheckBox checkBox;
            protected LinearLayout productLinearLayout;
            protected ImageView productCircleImage;
            protected ImageView moderationFlag;

            protected TextView productName;
            protected TextView description;
            protected TextView productScore;

            public ProductListItemViewHolder(View itemView)
            {
                super(itemView);

                this.productName = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                this.description = (TextView) itemView.findViewById(R.id.productDescriptionText);
                this.productScore = (TextView) itemView.findViewById(R.id.productScoreText);

                this.productImage = (ImageView) itemView.findViewById(R.id.productImage);
                this.productCircleImage = (ImageView) itemView.findViewById(R.id.productCircleImage);
                this.moderationFlag = (ImageView) itemView.findViewById(R.id.warningImage);

                productLinearLayout = (LinearLayout) itemView.findViewById(R.id.productLinearLayout);
            }
        }

        /**
         * Chooses the layout from the view type returned by getItemViewType; anything other than
         * the two header types gets the product card.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if( viewType == TYPE_HEADER_GOT_IT ) {
                View headerTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_list_header, parent, false);

                HeaderViewHolder gotItViewHolder = new HeaderViewHolder(headerTextView);

                return gotItViewHolder;
            } else if( viewType == TYPE_HEADER_WHATS_LEFT ) {
                View headerTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_list_header_whatsleft, parent, false);

                HeaderViewHolder whatsLeftViewHolder = new HeaderViewHolder(headerTextView);

                return whatsLeftViewHolder;
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_list_card, parent, false);

                ProductListItemViewHolder viewHolder = new ProductListItemViewHolder(itemView);

                return viewHolder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checked in order, so a row with both flags set is treated as the "got it" header.
            if( productData.get(position).isHeaderGotIt ) {
                return TYPE_HEADER_GOT_IT;
            } else if( productData.get(position).isHeaderWhatsLeft ) {
                return TYPE_HEADER_WHATS_LEFT;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i)
        {
            // Header holders have no fields to fill, so only product rows are bound.
            if( viewHolder instanceof ProductListItemViewHolder ) {
                final ProductListItemViewHolder holder = (ProductListItemViewHolder)viewHolder;

                final ProductListItem product = productData.get(i);

                // filling views with data
                holder.description.setText(product.description);
                holder.productName.setText(product.brandName + " " + product.productName);
                // A new listener on each bind carries this row's UPC, so a recycled view opens the
                // product now bound to it.
                holder.productLinearLayout.setOnClickListener(new ProductViewOnClickListener( product.upc ));

                // Shows the product thumbnail placeholder until the image loads, scales to
                // imageWidthPixel wide, and skips the fade-in.
                Picasso.get()
                        .load(product.imageUrl)
                        .placeholder(R.drawable.evralix_product_thumb)
                        .resize(imageWidthPixel, 0)
                        .noFade()
                        .into(holder.productImage);

                // Scores at or above 70 are green, 40 to 69 yellow, and 0 to 39 red. A negative
                // score is N/A when the type is NOT_APPLICABLE, and otherwise shows red with "0".
                // A score of 85 gives green_large2x showing "85". Matched avoids override all of
                // these and show no number. A null or non-numeric score is treated as negative.
                String fitScore = product.score;

                int score;
                try {
                    score = Integer.parseInt(fitScore);
                } catch (NumberFormatException e) {
                    score = -1;
                }

                int lId;
                if( product.matchesAvoids ) {
                    // Drawables are looked up by name at run time with getIdentifier.
                    lId = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                    fitScore = "";
                } else if( score >= 70 ) {
                    lId = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                } else if( score >= 40 ) {
                    lId = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                } else if( score >= 0 ) {
                    lId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                } else if( product.fitScoreType!= null && product.fitScoreType.equalsIgnoreCase("NOT_APPLICABLE") ) {
                    lId = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                    fitScore = "N/A";
                } else {
                    lId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                    fitScore = "0";
                }

                // The chosen drawable's resource id is also stored on the image view as a String
                // tag.
                holder.productCircleImage.setTag( Integer.toString(lId));
                holder.productCircleImage.setImageResource(lId);

                holder.productScore.setText(fitScore);
            }
        }

        @Override
        public int getItemCount()
        {
            // Reports 0 rows for a null list.
            return (null == productData) ? 0 : productData.size();
        }

        // Selected Product Listener inner class
        public class ProductViewOnClickListener implements View.OnClickListener
        {
            private String upc;
            public ProductViewOnClickListener(String upc)
            {
                this.upc = upc;
            }

            @Override
            public void onClick(View view)
            {
                // An empty or null UPC makes the tap do nothing. Otherwise the UPC is saved for
                // the GO_TO_PRODUCT handler, and the product is requested with the user's family
                // string appended to the query.
                if( upc != null && upc.length() > 0 ) {
                    selectedUPC = upc;
                    MobileAPI map = new MobileAPI(ShoppingListFragment.this, GO_TO_PRODUCT, "Loading product...", false, "SWProduct");
                    map.read("https://", "/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
                }
            }
        }
    }

// List Item response container class
    public class GetListItemsResult
    {
        /**
         * Gson fills these fields from the JSON keys of the same names.
         */
        public ListItemResult[] results;
        public int results_size;
    }

    /**
     * Display model for one list row, built from each ListItemResult and its product.
     */
    public class ProductListItem
    {
        protected String upc;

        protected String imageUrl;
        protected String brandName;
        protected String productName;
        /**
         * Kept as the raw string and parsed only when the row is bound.
         */
        protected String score;
        protected String description;

        protected boolean matchesAvoids;
        protected String fitScoreType;
        protected boolean crossedOff;

        /**
         * Both header flags default to false.
         */
        protected boolean isHeaderWhatsLeft = false;
        protected boolean isHeaderGotIt = false;

        protected long productId;
        /**
         * Server id of the list entry; the delete request uses this, not productId.
         */
        protected long listItemId;
    }
    /**
     * Shared between the row click listener and the GO_TO_PRODUCT branch of processResult; each
     * tap overwrites it.
     */
    private String selectedUPC = null;
}
