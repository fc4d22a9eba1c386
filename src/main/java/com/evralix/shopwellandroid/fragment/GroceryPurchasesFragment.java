/*
 * Shows a purchase history as a scrolling list of product cards, fetched ten at a time from the
 * shopping-history endpoint. Each card has a sideways pager of trade-up products. onViewCreated
 * picks the sort key and sends the first request through MobileAPI. processResult receives every
 * response and tells them apart by request code: it either rebuilds the list, appends a page, or
 * opens the product screen. The scroll listener and onTabSelected share searchOFFSET, sortBy and
 * the loading flag. Scrolling to the end advances the offset by one page, while a tab change
 * resets it to zero and replaces the list. Tapping a card or trade-up page stores its UPC,
 * requests that product, and passes the response on.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiShoppingHistory;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each MobileAPI here is given this fragment as its AsyncResponse, so every request ends in
 * processResult carrying one of the three request codes below. The fragment becomes the tab
 * listener only once items are on screen.
 */
public class GroceryPurchasesFragment extends Fragment implements AsyncResponse, TabLayout.OnTabSelectedListener {

    /**
     * Request codes that processResult switches on; they must stay distinct or a product response
     * would be parsed as a history page.
     */
    private final int GO_TO_PRODUCT = 1234;
    private final int GET_GROCERY_PURCHASES = 1235;
    private final int LOAD_MORE_ITEMS = 1236;
    private GroceryPurchasesAdapter adapter;
    /**
     * One list instance shared with the adapter, which keeps the reference it is given. A
     * first-page response replaces it and a load-more response appends to it. It stays null until
     * the first non-empty page arrives.
     */
    private ArrayList<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> list;
    private Gson gson;
    private Pref pref;
    private Context context;
    private String selectedUPC;
    private Button connectStoresButton;
    /**
     * Set in onCreateView to 20 converted to pixels by Global.convertToPx, and used as the gap
     * between trade-up pages in every card's pager.
     */
    private int pixelWidthMargin;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private LinearLayout noPurchasesLinearLayout;
    private Button connectAnotherStoreButton;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Starts true so the scroll listener cannot fire loadMoreItems before the first response
     * arrives. The listener sets it true when a page load starts, and processResult clears it
     * whenever a non-empty result comes back.
     */
    private boolean loading = true;
    /**
     * Page size, sent as the max parameter and also used as the step by which loadMoreItems
     * advances searchOFFSET.
     */
    private final int MAX_API_REQUEST = 10;
    /**
     * Offset of the first item in the most recent history request. With a page size of 10,
     * successive load-more calls send 10, 20, 30, and a tab change sets it back to 0.
     */
    private int searchOFFSET = 0;
    /**
     * Sort key sent with every history request; set from the arguments in onViewCreated and from
     * the tab text in onTabSelected.
     */
    private String sortBy;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grocery_purchases, container, false);

        context = getContext();
        pref = new Pref(context);
        gson = new Gson();
        pixelWidthMargin = Global.convertToPx(context, 20);


        ((EvraLixActivity)getActivity()).setFragmentState(FragmentState.GROCERY_PURCHASES);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Connected Stores");
        ((EvraLixActivity)getActivity()).setNavigationState(EvraLixActivity.NavigationState.GROCERY_PURCHASES);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Date / Store / Category tabs this fragment listens to (onTabSelected).
        ((EvraLixActivity) getActivity()).setupTabLayout(EvraLixActivity.TabState.GROCERY_PURCHASES);
        ((EvraLixActivity) getActivity()).showTabLayout();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noPurchasesLinearLayout = (LinearLayout) view.findViewById(R.id.noPurchasesLayout);
        connectStoresButton = (Button) view.findViewById(R.id.connectStoreButton);

        connectAnotherStoreButton = (Button) view.findViewById(R.id.connectAnotherStoreButton);
        connectAnotherStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The list is shown by default; showNoPurchasesLayout swaps to the empty-state layout only
        // when the first page comes back empty.
        recyclerView.setVisibility(View.VISIBLE);
        noPurchasesLinearLayout.setVisibility(View.GONE);

        connectStoresButton.setOnClickListener(null);
        connectStoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // llm is kept as a field because the scroll listener below reads its counts on every
        // scroll event.
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The trigger fires when the visible rows reach the end of the data. For example,
                // with 5 children on screen, the first fully visible row at position 15 and 20
                // items in total, 5 + 15 >= 20 starts a load.
                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                int firstPosition = llm.findFirstCompletelyVisibleItemPosition();

                // Nothing to load while the first item is fully visible
                if (firstPosition == 0) {
                    return;
                }

                // The loading flag keeps one request in flight at a time, and the zero check stops
                // an empty list from asking for more.
                if ((visibleItemCount + firstPosition) >= totalItemCount && !loading && totalItemCount != 0) {
                    loading = true;
                    loadMoreItems();
                }
            }
        });

        // Based on which tab selected
        Bundle bundle = getArguments();
        // Falls back to "date" both when there are no arguments and when the arguments carry no
        // sortBy string.
        sortBy = "date";
        if (bundle != null) {
            sortBy = bundle.getString("sortBy");
            if (sortBy == null) {
                sortBy = "date";
            }
        }

        // Reuse previously loaded items, otherwise request them
        if (adapter != null && adapter.getItemCount() > 0) {
            // adapter and list are fields, so when the fragment instance outlives its view, loadUI
            // rebuilds the adapter from the kept list without a new request.
            loadUI();
        } else {
            requestApiGroceryPurchases(sortBy);
        }

    }

    @Override
    public void onPause() {
        // Detaches the tab listener so tab taps made while this fragment is paused do not start
        // requests here. A NullPointerException from a missing activity or tab layout is caught
        // and only logged.
        super.onPause();

        try {
            ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(null);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Reattaches the tab listener only once items exist; before that, processResult attaches
        // it when the first non-empty page is shown.
        super.onResume();

        if (adapter != null && adapter.getItemCount() > 0) {

            try {
                ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh adapter over the current list and adds a scroll listener that hides or shows
     * the host's navigation bar. The host must be a HomePage for those calls.
     */
    private void loadUI() {
        adapter = new GroceryPurchasesAdapter(list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scroll_down = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Downward moves above 10 pixels hide the bar and upward moves beyond 5 pixels
                // show it. Smaller movements leave the bar as it is.
                if (dy > 10) {
                    scroll_down = true;
                    ((HomePage) getActivity()).hideNavBar();
                } else if (dy < -5) {
                    scroll_down = false;
                    ((HomePage) getActivity()).showNavBar();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the current searchOFFSET field, so callers set the offset first. For example, offset 0
     * and sort "date" give the path ending "max=10&offset=0&sortBy=date". The family string is
     * appended only when a selected family member is set, non-empty and not "me" in any letter
     * case.
     */
    private void requestApiGroceryPurchases(String sortBy) {
        MobileAPI a = new MobileAPI(this, GET_GROCERY_PURCHASES, "Loading purchases...");
        if (User.getInstance().getSelectedFamilyMember() != null && User.getInstance().getSelectedFamilyMember().length() > 0 && !User.getInstance().getSelectedFamilyMember().equalsIgnoreCase("me")) {
            a.read("https://", "/shoppingHistory/getShoppingHistory.json?max=" + MAX_API_REQUEST + "&offset=" + searchOFFSET + "&sortBy=" + sortBy + User.getInstance().getApiFamilyString());
        } else {
            a.read("https://", "/shoppingHistory/getShoppingHistory.json?max=" + MAX_API_REQUEST + "&offset=" + searchOFFSET + "&sortBy=" + sortBy);
        }
    }

    /**
     * Advances the offset before sending, so the request asks for the page after the items already
     * held. The query is built the same way as in requestApiGroceryPurchases, and the response
     * arrives under LOAD_MORE_ITEMS.
     */
    private void loadMoreItems() {

        searchOFFSET += MAX_API_REQUEST;
        MobileAPI a = new MobileAPI(this, LOAD_MORE_ITEMS, "Loading more...");
        if (User.getInstance().getSelectedFamilyMember() != null && User.getInstance().getSelectedFamilyMember().length() > 0 && !User.getInstance().getSelectedFamilyMember().equalsIgnoreCase("me")) {
            a.read("https://", "/shoppingHistory/getShoppingHistory.json?max=" + MAX_API_REQUEST + "&offset=" + searchOFFSET + "&sortBy=" + sortBy + User.getInstance().getApiFamilyString());
        } else {
            a.read("https://", "/shoppingHistory/getShoppingHistory.json?max=" + MAX_API_REQUEST + "&offset=" + searchOFFSET + "&sortBy=" + sortBy);
        }
    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's visible text, lower-cased, is sent as the sortBy value. Tab labels therefore
        // have to match the sort keys the server accepts. The new order starts from the first page.
        sortBy = tab.getText().toString().toLowerCase();
        // Resetting the offset before the request makes the new sort start at the first page. The
        // GET_GROCERY_PURCHASES response then replaces the list instead of appending to it.
        searchOFFSET = 0;
        requestApiGroceryPurchases(sortBy);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // switches to "No Purchases Layout"
    private void showNoPurchasesLayout() {
        recyclerView.setVisibility(View.GONE);
        noPurchasesLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResult(final String result, int request) {

        if (result != null && result.length() > 0) {
            if (request == GET_GROCERY_PURCHASES) {

                loading = false;

                // Gson maps the JSON onto ApiShoppingHistory. A response without products leaves
                // the array null, which produces an empty list and the no-purchases layout.
                ApiShoppingHistory shoppingHistory = gson.fromJson(result, ApiShoppingHistory.class);

                final ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps[] products = shoppingHistory.products;
                // A new list is built rather than appended to, so a re-sort or first load shows
                // only this page.
                list = new ArrayList<>();
                if (products != null) {
                    for(ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps item : products) {
                        list.add(item);
                    }
                }

                if (list != null && list.size() > 0) {
                    loadUI();
                    // Items show now: the tabs may re-sort them (see onResume).
                    ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);
                } else {
                    showNoPurchasesLayout();
                }

            } else if (request == GO_TO_PRODUCT) {
                // The product screen opens 250 ms later through a Handler. The activity check
                // skips the transition if the fragment was detached during that delay.
                loading = false;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The bundle carries the UPC saved by ProductViewOnClickListener together
                        // with the raw JSON of the product response.
                        bundle.putString("upc", selectedUPC);
                        bundle.putString("result", result);
                        if (getActivity() == null) {
                            return;
                        }
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);
                    }
                }, 250);
            } else if (request == LOAD_MORE_ITEMS) {
                loading = false;

                // Appends to the same list the adapter was built on. If the page has no products,
                // nothing is added, but loading is still cleared, so the next scroll to the end
                // asks for the following offset.
                ApiShoppingHistory shoppingHistory = gson.fromJson(result, ApiShoppingHistory.class);
                final ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps[] products = shoppingHistory.products;

                if (products != null) {
                    for(ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps item : products) {
                        list.add(item);
                    }

                    // setAdapter on a new adapter resets the scroll position, so the layout
                    // manager state is saved first and restored afterwards to keep the user at the
                    // same row.
                    Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    adapter = new GroceryPurchasesAdapter(list);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore

                }
            }
        }
    }


    /**
     * Binds each purchase into a card_grocery_purchase view. It holds the list reference it is
     * given, so changes to the fragment's list show up after a notify.
     */
    public class GroceryPurchasesAdapter extends RecyclerView.Adapter<GroceryPurchasesAdapter.GroceryPurchasesViewHolder> {

        private List<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> list;

        /**
         * Looks up each card's views once when the card is inflated, so binding a recycled card
         * only sets values.
         */
        public class GroceryPurchasesViewHolder extends RecyclerView.ViewHolder {

            protected TextView productNameTextView;
            protected ImageView productImage;
            protected TextView fitScoreTextView;
            protected ImageView fitBackgroundImageView;
            protected TextView dateTextView;
            protected TextView productDescriptionText;
            protected TextView storesTextView;
            protected LinearLayout storesLayout;
            protected ViewPager viewPager;
            protected RadioGroup radioGroup;
            protected LinearLayout leftLayout;
            protected LinearLayout noTradeupLayout;
            protected LinearLayout onlineStoreLinearLayout;
            protected Button onlineStoreButton;

            public GroceryPurchasesViewHolder(View view) {
                super(view);

                this.productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
                this.productImage = (ImageView) view.findViewById(R.id.productImage);
                this.fitScoreTextView = (TextView) view.findViewById(R.id.fit_score);
                this.fitBackgroundImageView = (ImageView) view.findViewById(R.id.fit_background);
                this.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                this.productDescriptionText = (TextView) view.findViewById(R.id.productDescriptionTextView);
                this.storesTextView = (TextView) view.findViewById(R.id.storesTextView);
                this.storesLayout = (LinearLayout) view.findViewById(R.id.storesLinearLayout);
                this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                this.radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
                this.leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
                this.noTradeupLayout = (LinearLayout) view.findViewById(R.id.noTradeupLayout);

                this.onlineStoreLinearLayout = (LinearLayout) view.findViewById(R.id.onlineStoreLinearLayout);
                this.onlineStoreButton = (Button) view.findViewById(R.id.onlineStoreButton);
            }
        }



        public GroceryPurchasesAdapter(List<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> list) {
            this.list = list;
        }

        @Override
        public GroceryPurchasesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grocery_purchase, parent, false);
            return new GroceryPurchasesViewHolder(cardView);
        }

        /**
         * Adds to the list passed to the constructor, which is the fragment's own list when
         * created here, then redraws every row.
         */
        public void add(List<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> forAdding) {
            list.addAll(forAdding);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final GroceryPurchasesViewHolder holder, int position) {
            final ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps item = list.get(position);

            final ApiShoppingHistory.ApiShoppingHistoryProduct product = item.product;
            ApiShoppingHistory.ApiShoppingHistoryTradeUp[] tradeUps = item.tradeUps;

            if (tradeUps != null && tradeUps.length != 0) {
                holder.noTradeupLayout.setVisibility(View.GONE);
                holder.viewPager.setVisibility(View.VISIBLE);
                holder.radioGroup.setVisibility(View.VISIBLE);

                // A new pager adapter is made on each bind. Its constructor also shows or hides
                // this card's indicator buttons to match the number of trade-ups.
                holder.viewPager.setAdapter(new GroceryPurchasesTradeUpsAdapter(tradeUps, holder, context));
                // With clipping off, neighbouring pages can draw into the pager's padding, and
                // pixelWidthMargin separates them.
                holder.viewPager.setClipToPadding(false);
                holder.viewPager.setPageMargin(pixelWidthMargin);
                // Keeps the radio group's checked button in step with the page being shown.
                holder.viewPager.setOnPageChangeListener(new TradeUpsOnPageChangedListener(holder.radioGroup));

            } else {
                holder.noTradeupLayout.setVisibility(View.VISIBLE);
                holder.viewPager.setVisibility(View.GONE);
                holder.radioGroup.setVisibility(View.GONE);
            }
            final long product_id = product.product_id;
            final String upc = product.upc;

            holder.productNameTextView.setText(product.brand_name + " " + product.product_name);
            holder.productDescriptionText.setText(product.product_description);

            final String product_image = product.product_image;
            // Asks for the full-size image instead of the thumbnail, for example "x_thumb.png"
            // becomes "x_full.jpg"; a null image path is passed on unchanged.
            String new_product_image = (product.product_image != null) ? product.product_image.replace("_thumb.png", "_full.jpg") : product_image;
            Picasso.get().load(new_product_image)
                    .noFade()
                    .placeholder(R.drawable.evralix_product_thumb)
                    .into(holder.productImage);
            // Only the left part of the card opens the product; the trade-up pages have their own
            // click listeners.
            holder.leftLayout.setOnClickListener(new ProductViewOnClickListener(upc, holder.productImage));

            String fit_score_type = product.fit_score_type;
            String fit_score = product.fit_score;

            int image_id;

            // Maps the fit type, in any letter case, to a drawable found by name at run time.
            // "allergy" blanks the score text, and any other type shows "N/A" over the na_large
            // background.
            if (fit_score_type.equalsIgnoreCase("high")) {
                image_id = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("medium")) {
                image_id = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("low")) {
                image_id = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("allergy")) {
                image_id = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                fit_score = "";
            } else {
                image_id = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                fit_score = "N/A";
            }

            holder.fitBackgroundImageView.setTag(Integer.toString(image_id));
            Picasso.get().load(image_id).fit().into(holder.fitBackgroundImageView);
            holder.fitScoreTextView.setText(fit_score);

            holder.storesTextView.setText(product.storeName);

            // Parse the transaction date and show it in a short form
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The input pattern expects UTC timestamps ending in a literal Z. The output uses the
            // device's default locale and time zone, giving an abbreviated month, a two-digit day
            // and a two-digit year.
            sdfInput.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date inputDate;
            try {
                inputDate = sdfInput.parse(product.transactionDate);
                SimpleDateFormat sdfOutput = new SimpleDateFormat("MMM dd yy");

                String outputDate = sdfOutput.format(inputDate);
                holder.dateTextView.setText(outputDate);
            } catch (ParseException e) {
                e.printStackTrace();
                // A timestamp that fails to parse leaves the date blank instead of keeping the
                // text from a recycled card.
                holder.dateTextView.setText("");
            }



        }


        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Checks the indicator button that matches the selected trade-up page. Positions 0 to 8 each
     * map to one button; any later position leaves the current check unchanged.
     */
    public class TradeUpsOnPageChangedListener implements ViewPager.OnPageChangeListener {

        private RadioGroup radioGroup;

        public TradeUpsOnPageChangedListener(RadioGroup radioGroup) {
            this.radioGroup = radioGroup;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioGroup.check(R.id.radioButton);
                    break;
                case 1:
                    radioGroup.check(R.id.radioButton2);
                    break;
                case 2:
                    radioGroup.check(R.id.radioButton3);
                    break;
                case 3:
                    radioGroup.check(R.id.radioButton4);
                    break;
                case 4:
                    radioGroup.check(R.id.radioButton5);
                    break;
                case 5:
                    radioGroup.check(R.id.radioButton6);
                    break;
                case 6:
                    radioGroup.check(R.id.radioButton7);
                    break;
                case 7:
                    radioGroup.check(R.id.radioButton8);
                    break;
                case 8:
                    radioGroup.check(R.id.radioButton9);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Supplies one page_product page per trade-up to a card's ViewPager, binding each page the
     * same way the card binds its main product.
     */
    public class GroceryPurchasesTradeUpsAdapter extends PagerAdapter {

        private List<ApiShoppingHistory.ApiShoppingHistoryTradeUp> tradeUps;
        private Context mContext;
        private String title;
        private GroceryPurchasesAdapter.GroceryPurchasesViewHolder holder;

        public GroceryPurchasesTradeUpsAdapter(ApiShoppingHistory.ApiShoppingHistoryTradeUp[] tradeUps, GroceryPurchasesAdapter.GroceryPurchasesViewHolder holder, Context mContext) {
            // Arrays.asList wraps the given array as a fixed-size list, so getCount and the page
            // lookups follow that array.
            this.tradeUps = Arrays.asList(tradeUps);
            this.mContext = mContext;
            this.holder = holder;

            RadioButton firstRadioButton = holder.radioGroup.findViewById(R.id.radioButton);
            RadioButton secondRadioButton = holder.radioGroup.findViewById(R.id.radioButton2);
            RadioButton thirdRadioButton = holder.radioGroup.findViewById(R.id.radioButton3);
            RadioButton fourthRadioButton = holder.radioGroup.findViewById(R.id.radioButton4);
            RadioButton fifthRadioButton = holder.radioGroup.findViewById(R.id.radioButton5);
            RadioButton sixthRadioButton = holder.radioGroup.findViewById(R.id.radioButton6);
            RadioButton seventhRadioButton = holder.radioGroup.findViewById(R.id.radioButton7);
            RadioButton eighthRadioButton = holder.radioGroup.findViewById(R.id.radioButton8);

            // Hides the indicator buttons beyond the number of trade-ups. For example, 3 trade-ups
            // leave the first three buttons visible and hide buttons four to eight. Sizes of 8 or
            // more hide none. All eight are made visible first, so a recycled row does not keep
            // the visibility set by its previous binding.
            firstRadioButton.setVisibility(View.VISIBLE);
            secondRadioButton.setVisibility(View.VISIBLE);
            thirdRadioButton.setVisibility(View.VISIBLE);
            fourthRadioButton.setVisibility(View.VISIBLE);
            fifthRadioButton.setVisibility(View.VISIBLE);
            sixthRadioButton.setVisibility(View.VISIBLE);
            seventhRadioButton.setVisibility(View.VISIBLE);
            eighthRadioButton.setVisibility(View.VISIBLE);
            switch (this.tradeUps.size()) {
                case 0:
                    firstRadioButton.setVisibility(View.GONE);
                    secondRadioButton.setVisibility(View.GONE);
                    thirdRadioButton.setVisibility(View.GONE);
                    fourthRadioButton.setVisibility(View.GONE);
                    fifthRadioButton.setVisibility(View.GONE);
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 1:
                    secondRadioButton.setVisibility(View.GONE);
                    thirdRadioButton.setVisibility(View.GONE);
                    fourthRadioButton.setVisibility(View.GONE);
                    fifthRadioButton.setVisibility(View.GONE);
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 2:
                    thirdRadioButton.setVisibility(View.GONE);
                    fourthRadioButton.setVisibility(View.GONE);
                    fifthRadioButton.setVisibility(View.GONE);
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 3:
                    fourthRadioButton.setVisibility(View.GONE);
                    fifthRadioButton.setVisibility(View.GONE);
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 4:
                    fifthRadioButton.setVisibility(View.GONE);
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 5:
                    sixthRadioButton.setVisibility(View.GONE);
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 6:
                    seventhRadioButton.setVisibility(View.GONE);
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
                case 7:
                    eighthRadioButton.setVisibility(View.GONE);
                    break;
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.page_product, container, false);

            TextView productNameTextView = (TextView) layout.findViewById(R.id.nutrition_name_text_view);
            TextView productDescriptionText = (TextView) layout.findViewById(R.id.productDescriptionTextView);
            ImageView productImage = (ImageView) layout.findViewById(R.id.productImage);

            ImageView fitBackgroundImageView = (ImageView) layout.findViewById(R.id.fit_background);
            TextView fitScoreTextView = (TextView) layout.findViewById(R.id.fit_score);

            ApiShoppingHistory.ApiShoppingHistoryTradeUp tradeUp = tradeUps.get(position);

            final long productID = tradeUp.product_id;
            String fit_score_type = tradeUp.fit_score_type;
            // Trade-up scores arrive as ints and are turned into text here, while the card's own
            // product score is already a String.
            String fit_score = Integer.toString(tradeUp.fit_score);
            final String upc = tradeUp.upc;
            int image_id;

            productNameTextView.setText(tradeUp.brand_name + " " + tradeUp.product_name);
            productDescriptionText.setText(tradeUp.product_description);

            String product_image = tradeUp.product_image;
            String new_product_image = (tradeUp.product_image != null) ? tradeUp.product_image.replace("_thumb.png", "_full.jpg") : product_image;

            Picasso.get().load(new_product_image)
                    .noFade()
                    .placeholder(R.drawable.evralix_product_thumb)
                    .into(productImage);

            // Tapping anywhere on a page opens that trade-up's product through the same flow as
            // the card.
            layout.setOnClickListener(new ProductViewOnClickListener(upc, productImage));

            // Resources are looked up through the fragment's context field, while the inflater
            // uses the context passed to the constructor.
            if (fit_score_type.equalsIgnoreCase("high")) {
                image_id = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("medium")) {
                image_id = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("low")) {
                image_id = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
            } else if (fit_score_type.equalsIgnoreCase("allergy")) {
                image_id = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                fit_score = "";
            } else {
                image_id = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                fit_score = "N/A";
            }

            fitBackgroundImageView.setTag(Integer.toString(image_id));
            Picasso.get().load(image_id).fit().into(fitBackgroundImageView);

            fitScoreTextView.setText(fit_score);

            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which is the object the ViewPager hands
            // back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tradeUps.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by their own view, so identity comparison is enough.
            return arg0 == arg1;
        }

    }

    /**
     * Opens a product by UPC through a details request; the response is handled in processResult
     * under GO_TO_PRODUCT.
     */
    public class ProductViewOnClickListener implements View.OnClickListener {

        private String upc;
        private ImageView imageView;

        public ProductViewOnClickListener(String upc, ImageView imageView) {
            this.upc = upc;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {

            // A null or empty UPC does nothing, so items without one cannot be opened.
            if (upc != null && upc.length() > 0) {
                // The UPC is stored in the fragment because the response handler reads it from
                // there. A second tap before the first response arrives overwrites it.
                selectedUPC = upc;
                MobileAPI a = new MobileAPI(GroceryPurchasesFragment.this, GO_TO_PRODUCT, "Loading product...", true, "SWProduct");
                a.read("https://", "/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
            }
        }
    }


}
