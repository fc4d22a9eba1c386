/*
 * Shows one product's overview screen: an information header with its score, a tabbed pager of
 * overview, nutrition and ingredient pages plus an optional brand page, and a horizontal list of
 * trade-up products. The product comes either as a serialized "product" argument or is fetched by
 * UPC through SWNetworkLayer. Both paths end in loadUIWithProduct, which builds the pager, binds
 * the tabs to it and fills the trade-up list. Taps cast the host to MainTabBarActivity and the
 * parent to ProductDetailFragment to push new screens onto the current tab, and most actions send
 * an analytics event through logEvent.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.ObjectAtPositionInterface;
import com.evralix.shopwellandroid.myproductfeed.ProductOverviewViewPager;
import com.evralix.shopwellandroid.myproductfeed.ScoreRangesDialog;
import com.evralix.shopwellandroid.myproductfeed.VoteConfirmationDialog;
import com.evralix.shopwellandroid.myproductfeed.customViews.DataMissingCustomView;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductInformationView;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.userProfile.fragments.UserProfileFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOverviewFragment extends LocationFragment implements ProductInformationView.ProductInformationViewCallback {
    private static final String TAG = "ProductOverviewFragment";
    private ProductOverviewViewPager viewPager;
    private LinearLayout productTradeupView;
    private RecyclerView recyclerView;
    /**
     * The product on screen, set from the arguments or from the network response. The tab
     * listener, setupViewPager and TradeUpAdapter all dereference it, so it must be set before any
     * of them runs.
     */
    private SWProduct product;
    private ProductInformationView productInformationView;
    /**
     * Chooses the network endpoint in getProductDetails: the search-result lookup when true, the
     * scan lookup otherwise.
     */
    private boolean isSearchResult = false;
    /**
     * When true, a successfully fetched product that is not partial is logged as a complementary
     * product view instead of a plain view.
     */
    private boolean isBrandContent = false;
    private boolean isThriveProduct = false;
    private DachshundTabLayout tabLayout;
    private DataMissingCustomView dataMissingCustomView;
    /**
     * Debounce flag for the add-to-list button. The first tap sets it, and further taps return
     * early until a delayed runnable clears it.
     */
    private boolean isClicked = false;
    private boolean isCalling = false;
    public Button optionOptionButton;
    public Button findAllegiesButton;
    private ScrollView scrollView;
    /**
     * Copied from the "Viewed From" argument and attached to the product-viewed event only when it
     * is non-empty.
     */
    private String productViewedFrom = null;
    private SWPrefereneces prefereneces;
    private LocationManager locationManager;
    /**
     * Refreshed on every onResume, so it follows the current environment setting.
     */
    private String zipCode = "";

    /**
     * Created on the first score tap and then reused, so later taps only show it again and taps
     * while it is showing do nothing.
     */
    private ScoreRangesDialog scoreRangesDialog;

    /**
     * Registered in onStart and unregistered in onPause, so it listens for location provider
     * changes only while the fragment is visible.
     */
    private BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every listener first, then reads the arguments, which
        // either load the product at once or start a fetch.
        View view = inflater.inflate(R.layout.fragment_product_overview, container, false);

        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        this.viewPager = view.findViewById(R.id.viewpager);
        // A limit of four keeps every page of this pager (three or four) alive on each side, so
        // switching tabs never recreates the page fragments.
        this.viewPager.setOffscreenPageLimit(4);
        this.tabLayout = view.findViewById(R.id.result_tabs);
        LineMoveIndicator indicator = new LineMoveIndicator(tabLayout);
        this.tabLayout.setAnimatedIndicator(indicator);
        this.tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#44bc43"));
        this.scrollView = view.findViewById(R.id.scrollView);
        this.optionOptionButton = view.findViewById(R.id.other_option_button);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        productTradeupView = view.findViewById(R.id.product_tradeup_view);
        findAllegiesButton = view.findViewById(R.id.find_allergies_button);
        // Hidden at creation; onStart shows it only for guests.
        findAllegiesButton.setVisibility(View.GONE);

        findAllegiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host must be MainTabBarActivity, because the profile screen is pushed onto
                // its current tab.
                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                logEvent("Product: Tap Find out Allergies and Evralix Score", SWUtils.getProductMixpanelEventProperties(ProductOverviewFragment.this.product));
                activity.pushFragments(activity.mCurrentTab, new UserProfileFragment(), true);
            }
        });

        this.dataMissingCustomView = view.findViewById(R.id.data_missing_view);
        this.dataMissingCustomView.setVisibility(View.GONE);
        dataMissingCustomView.votButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Product: Partial Sad Onion Vote", SWUtils.getProductMixpanelEventProperties(product));
                voteForPartialProduct();
            }
        });
        this.productInformationView = view.findViewById(R.id.product_information_section);
        this.productInformationView.setAddTolistButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeat taps while an earlier tap is still being handled.
                if (isClicked) {
                    return;
                } else {
                    isClicked = true;
                }

                JSONObject properties = SWUtils.getProductMixpanelEventProperties(product);
                try {
                    properties.put("Tapped From", getScreenEventViewName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEvent("Product: Tap Bookmark Icon", properties);

                // The pressed background is set before the guest check, so guests and signed-in
                // users both see it.
                productInformationView.addTolistButton.setBackgroundResource(R.drawable.add_to_list_pressed);

                // Guests are sent to the tab_bar_icon_4 navigation item instead of the list
                // picker.
                if (SWUtils.checkGuest()) {
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.selectNavigationMenuItem(R.id.tab_bar_icon_4);
                    isClicked = false;
                } else {

                    AddToListFragment addToListFragment = new AddToListFragment();

                    // The parent ProductDetailFragment becomes the target with
                    // PRODUCT_OPTION_REQUEST_CODE, so the list picker reports back to the parent
                    // and not to this page. Any other parent type fails this cast.
                    addToListFragment.setTargetFragment((ProductDetailFragment) getParentFragment(),
                            ProductDetailFragment.PRODUCT_OPTION_REQUEST_CODE);

                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();

                    activity.pushFragments(activity.mCurrentTab, addToListFragment, true);

                    // A Handler built without a Looper posts to the current thread's looper, here
                    // the UI thread. It re-enables the button 1000 ms after the push.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                }
            }
        });

        this.productInformationView.productScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreRangesDialog == null) {
                    logEvent("Product: View Score Definition", SWUtils.getProductMixpanelEventProperties(product));
                    ScoreRangesDialog alert = new ScoreRangesDialog(getContext());
                    // Black with alpha 0 gives the dialog window a fully transparent background,
                    // so only the dialog's own layout is drawn.
                    ColorDrawable back = new ColorDrawable(Color.BLACK);
                    back.setAlpha(0);
                    alert.getWindow().setBackgroundDrawable(back);
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // Outside taps don't dismiss it, so the user has to close it from the dialog
                    // itself.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                    scoreRangesDialog = alert;
                } else if(!scoreRangesDialog.isShowing()) {
                    logEvent("Product: View Score Definition", SWUtils.getProductMixpanelEventProperties(product));
                    scoreRangesDialog.show();
                }
            }
        });

        ProductDetailFragment parent = (ProductDetailFragment) getParentFragment();
        this.productInformationView.setProductInformationViewCallback(this);

        // Arguments must be set before the view is created, since these first lookups call
        // getArguments() without a null check.
        if (getArguments().containsKey("is_search_result")) {
            this.isSearchResult = getArguments().getBoolean("is_search_result");
        }

        // "product" takes precedence over "product_upc": a serialized product loads the UI at
        // once, and a UPC alone loads it only after the network response.
        if (getArguments().containsKey("product")) {
            product = (SWProduct) getArguments().getSerializable("product");
            if (product != null) {
                loadUIWithProduct();
            }
        } else if (getArguments().containsKey("product_upc")) {
            String upc = getArguments().getString("product_upc");
            // No fetch is started when the fragment already holds a product.
            if (product == null) {
                getProductDetails(upc);
            }
        }

        if (getArguments() != null && getArguments().containsKey("is_brand_content")) {
            this.isBrandContent = getArguments().getBoolean("is_brand_content");
        }

        if (getArguments() != null && getArguments().containsKey("is_thrive_product")) {
            this.isThriveProduct = getArguments().getBoolean("is_thrive_product");
        }

        if (getArguments() != null && getArguments().containsKey("Viewed From")) {
            this.productViewedFrom = getArguments().getString("Viewed From");
        }

        // Child 0 of the tab layout is the strip that holds the tab views. Turning off motion
        // event splitting stops two tabs from taking touches from different fingers at once.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        slidingTabStrip.setMotionEventSplittingEnabled(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The trade-up list is hidden only on the brand content tab
                if (product.allTradeUpProducts.size() > 0) {
                    // Positions follow the page order added in setupViewPager. With no trade-ups
                    // the list stays hidden, as loadUIWithProduct left it.
                    switch (tab.getPosition()) {
                        case 0: {
                            productTradeupView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 1: {
                            productTradeupView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 2: {
                            productTradeupView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 3: {
                            productTradeupView.setVisibility(View.GONE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so the button follows the current guest state.
        if (SWUtils.checkGuest()) {
            findAllegiesButton.setVisibility(View.VISIBLE);
        } else {
            findAllegiesButton.setVisibility(View.GONE);
        }

        // Registration errors are ignored; onPause guards its unregister the same way.
        try {
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            getActivity().registerReceiver(locationSwitchStateReceiver, filter);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the "PROD" environment asks getZipCode() for a value; every other environment uses
        // a fixed zip string.
        if (("PROD").equals(prefereneces.getEnvironmentName())){
            zipCode = getZipCode();
        }else {
            zipCode = "55318";
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when registration failed in onStart, so the failure is
        // swallowed.
        try {
            getActivity().unregisterReceiver(locationSwitchStateReceiver);
        } catch (Exception ignore) {
        }
    }

    private void getProductDetails(String upc) {
        // Shows a loader and raises the Espresso idling counter so UI tests wait until the
        // response arrives.
        displayLoadingIndicator("Loading Product...");

        EspressoIdlingResource.increment();
        SWNetworkLayerCallback callback = new SWNetworkLayerCallback() {

            @Override
            public void responseReceived(Object responseData, JSONObject errorData, int errorCode) {

                hideLoadingIndicator();

                // An error response shows the server's "message" text and leaves the product
                // unchanged.
                if (errorData != null) {
                    EspressoIdlingResource.decrement();
                    try {
                        displaySimpleDialog("Error!", errorData.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    product = (SWProduct) responseData;

                    ProductDetailFragment parent = (ProductDetailFragment) getParentFragment();
                    if (product != null) {
                        // Hands the fetched product to the parent so both fragments hold the same
                        // object, then builds this page's UI.
                        parent.setProduct(product);
                        ProductOverviewFragment.this.loadUIWithProduct();
                    }
                    EspressoIdlingResource.decrement();
                    String eventName;

                    // The checks run in order, so a partial product is logged as a partial view
                    // even when isBrandContent is true.
                    if (product.isPartial()) {
                        eventName = "Product: Partial Sad Onion Viewed";
                    } else if (isBrandContent) {
                        eventName = "Product: Viewed Complementary Product";
                    } else {
                        eventName = "Product: Viewed";
                    }

                    JSONObject properties = SWUtils.getProductMixpanelEventProperties(product);

                    if (productViewedFrom != null && !productViewedFrom.isEmpty()) {
                        try {
                            properties.put("Viewed From", productViewedFrom);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    logEvent(eventName, properties);
                }
            }
        };

        // Both endpoints report through the same callback, so only the lookup differs.
        if (this.isSearchResult) {
            SWNetworkLayer.getSharedInstance().getProductDetailsForUpcSearchResult(upc, callback);

        } else {
            SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan(upc, callback);
        }
    }


    /**
     * Makes the view visible but fully transparent first, so it never flashes at its final spot
     * before the slide starts.
     */
    public static void slideUpAnimation(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0F);

        // A view that has not been laid out reports height 0, and a zero start offset would give
        // no slide. Posting to the view's queue delays the start until after layout, when the real
        // height is known.
        if (view.getHeight() > 0) {
            ProductOverviewFragment.slideUpNow(view);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    slideUpNow(view);
                }
            });
        }
    }

    private static void slideUpNow(final View view) {
        // Starts one full height below its place, for example 120 px down, and animates back to 0
        // while fading from alpha 0 to 1. The end listener pins the final visibility and alpha.
        view.setTranslationY(view.getHeight());
        view.animate()
                .translationY(0F)
                .alpha(1F)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1F);
                    }
                });
    }

    private void slideDownAnimation(View myView) {
        // Moves only the drawing down by the view's height over 100 ms. fillAfter is false, so the
        // view snaps back when the animation ends, and its visibility and layout never change.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, myView.getHeight());
        animate.setDuration(100);
        animate.setFillAfter(false);
        myView.startAnimation(animate);
    }

    private boolean locationPermissionGranted() {
        // True when either fine or coarse location is granted; one of the two is enough.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected String getScreenEventViewName() {
        // Also used as the "Tapped From" value for the bookmark event.
        return "Product Match";
    }

    private void loadUIWithProduct() {
        // setupViewPager must set the adapter before setupWithViewPager runs, because the tabs are
        // created from the adapter's page titles.
        this.setupViewPager();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                JSONObject properties = SWUtils.getProductMixpanelEventProperties(product);
                // The cases match the page order in setupViewPager: overview, nutrition,
                // ingredients, then the brand page when one exists.
                switch (position) {
                    case 0: {
                        logEvent("Product: Viewed Summary", properties);
                        break;
                    }
                    case 1: {
                        logEvent("Product: Viewed Nutrition", properties);
                        break;
                    }
                    case 2: {
                        logEvent("Product: Viewed Ingredients", properties);
                        break;
                    }
                    case 3: {
                        logEvent("Product: Viewed Brand Content", properties);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.productInformationView.updateWithProduct(this.product);
        // The button text is updated once per alternative, in list order, and stops at the first
        // one that does not score above the current product. For example, with a product score of
        // 60 and alternatives scoring 70 and 50, the first sets BetterMatches and the second sets
        // OtherOption and stops. With 70 and 80 the text stays BetterMatches, and an empty list
        // leaves the layout's text.
        if ((product.allTradeUpProducts.size() > 0)) {
            TradeUpAdapter adapter = new TradeUpAdapter(product.allTradeUpProducts);
            this.recyclerView.setAdapter(adapter);
            for (SWTradeUpProduct altProduct : this.product.alternativeProducts) {
                if (altProduct.productFitScore > product.productFitScore) {
                    optionOptionButton.setText(getText(R.string.BetterMatches));
                    continue;
                } else {
                    optionOptionButton.setText(getText(R.string.OtherOption));
                    break;
                }
            }
        } else {
            // Without trade-ups, both the list and its button are removed from the layout.
            this.productTradeupView.setVisibility(View.GONE);
            this.optionOptionButton.setVisibility(View.GONE);
        }
    }

    public void gpsStatusCheck() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so the prompt appears even when network location is
        // on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog can't be cancelled with back or outside taps. "Yes" opens the system location
        // settings and "No" closes the dialog.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void setupViewPager() {
        // Three pages are always added. A partial or missing product still gets them built, but
        // its tab strip and pager are hidden behind the data-missing view.
        Adapter adapter = new Adapter(getChildFragmentManager());
        ProductQuickFactsFragment quickFactsFragment = new ProductQuickFactsFragment();
        ProductIngredientFragment productIngredientFragment = new ProductIngredientFragment();
        ProductNutritionFragment productNutritionFragment = new ProductNutritionFragment();


        if (product == null || product.isPartial()) {
            this.tabLayout.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.GONE);
            dataMissingCustomView.setVisibility(View.VISIBLE);
        }
        if (product != null) {
            // One bundle instance is shared as the arguments of all three page fragments.
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            productNutritionFragment.setArguments(bundle);
            quickFactsFragment.setArguments(bundle);
            productIngredientFragment.setArguments(bundle);
        }
        adapter.addFragment(quickFactsFragment, "OVERVIEW");
        adapter.addFragment(productNutritionFragment, "NUTRITION");
        adapter.addFragment(productIngredientFragment, "INGREDIENTS");
        if (this.product.isBrandContent == true) {
            Bundle bundle = new Bundle();

            String urlString;
            // brandContentUrl is used unless it is exactly the empty string; then
            // brandContentUrlTop takes its place.
            if (this.product.brandContentUrl.equals("")) {
                urlString = this.product.brandContentUrlTop;
            } else {
                urlString = this.product.brandContentUrl;
            }

            // appendQueryParameter keeps any existing query, so a URL whose query is a=1 ends with
            // a=1&isMobile=true.
            urlString = Uri.parse(urlString).buildUpon().appendQueryParameter("isMobile", "true").toString();
            String urlString2 = Uri.parse(this.product.brandContentUrlBottom).buildUpon().appendQueryParameter("isMobile", "true").toString();

            bundle.putSerializable("url_1", urlString);
            bundle.putSerializable("url_2", urlString2);
            bundle.putSerializable("products", this.product.brandContentSuggestedProducts);
            bundle.putSerializable("product_upc", this.product.productUpc);

            AboutTheBrandFragment aboutTheBrandFragment = new AboutTheBrandFragment();
            aboutTheBrandFragment.setArguments(bundle);
            // The fourth tab's title comes from the product's brandTabTitle, not from a fixed
            // label.
            adapter.addFragment(aboutTheBrandFragment, this.product.brandTabTitle);

        }
        // The adapter is set only after every page has been added, because the page count must not
        // change after the pager reads it.
        this.viewPager.setAdapter(adapter);
    }

    private void voteForPartialProduct() {
        // Raises the idling counter and shows a loader before the vote request, and both are
        // undone as soon as any response arrives.
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Voting...");

        // The vote is keyed only by the product's UPC. A successful vote shows a confirmation
        // dialog styled like the score dialog.
        SWNetworkLayer.getSharedInstance().votePartialProduct(product.productUpc, new SWNetworkLayerCallback() {

            @Override
            public void responseReceived(Object responseData, JSONObject errorData, int errorCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement();

                if (errorData != null) {
                    try {
                        displaySimpleDialog("Error!", errorData.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    VoteConfirmationDialog alert = new VoteConfirmationDialog(getContext());
                    ColorDrawable back = new ColorDrawable(Color.BLACK);
                    back.setAlpha(0);
                    alert.getWindow().setBackgroundDrawable(back);
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();

                }
            }
        });
    }

    @Override
    public void onProductInformationImageTapped(SWProduct product) {
        // Logs with the product passed in by ProductInformationView, which may differ from this
        // fragment's field.
        this.logEvent("Product: Tap Product Closeup View", SWUtils.getProductMixpanelEventProperties(product));
    }


    /**
     * Pager adapter that keeps two parallel lists. addFragment always appends to both, so index i
     * of each refers to the same page and title. Being static, it keeps no reference to the
     * enclosing fragment.
     */
    static class Adapter extends FragmentPagerAdapter implements ObjectAtPositionInterface {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages are added only before the adapter is handed to the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        // Out-of-range positions fall back to the last page
        @Override
        public Object getObjectAtPosition(int position) {
            // The fallback indices are fixed, so they hit the last page only for lists of three or
            // four pages, as setupViewPager builds them. For example, position 5 returns page 3
            // with four pages and page 2 with three.
            if (position < mFragmentList.size()) {
                return this.getItem(position);
            } else if (mFragmentList.size() == 4) {
                return this.getItem(3);
            } else {
                return this.getItem(2);
            }
        }
    }


    /**
     * Inner class, so it can read the enclosing product, logEvent and host activity. Its list is
     * the product's allTradeUpProducts: the leading entries count as promoted, and the last
     * alternativeProducts.size() entries count as regular trade-ups.
     */
    public class TradeUpAdapter extends RecyclerView.Adapter<TradeUpAdapter.MyViewHolder> {
        private List<SWTradeUpProduct> dataSource;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView productNameTextView;
            public TextView companyNameTextView;
            public TextView quantityTextView;
            public ImageView productImageView;
            public TextView matchTextView;
            public List<SWProduct> datasource;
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
                this.productScoreView = view.findViewById(R.id.product_score_image_view);
                // Draws the score view above its sibling views in the card.
                this.productScoreView.bringToFront();
                this.promotedView = view.findViewById(R.id.promoted_view);
                // Hidden until onBindViewHolder decides, since every bind sets it again.
                this.promotedView.setVisibility(View.GONE);
            }
        }

        public TradeUpAdapter(List<SWTradeUpProduct> dataSource) {
            this.dataSource = dataSource;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_tradeup_recyclerview_item, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

            final SWTradeUpProduct datum = this.dataSource.get(position);
            // With 5 trade-ups and 3 alternatives, positions 0 and 1 show the promoted badge and
            // positions 2 to 4 don't. Both branches set the visibility because holders are reused,
            // and the click listener later reads it to name the event. INVISIBLE keeps the badge's
            // space so cards line up.
            if (position < this.dataSource.size()-product.alternativeProducts.size()) {
                holder.promotedView.setVisibility(View.VISIBLE);
            } else {
                holder.promotedView.setVisibility(View.INVISIBLE);
            }
            if (datum.productImage != null) {
                // The animated loader shows while Picasso fetches the image. A null image loads
                // the local placeholder instead, and fit() scales either to the image view.
                Picasso.get().load(datum.productImage).placeholder(R.drawable.animation_loader).fit().centerInside().into(holder.productImageView);
            } else {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.productImageView);
            }

            if (datum.hasScore()) {
                holder.matchTextView.setText(datum.getMatchString());
            } else {
                holder.matchTextView.setText("No Score Available.");
            }

            // The text color comes from the fit score even when "No Score Available." is shown.
            holder.matchTextView.setTextColor(Color.parseColor(ProductScoreView.getColorStringFor(datum.productFitScore)));

            holder.productNameTextView.setText(datum.productName);
            holder.companyNameTextView.setText(datum.productBrandName);

            if (datum.productSize > 0 && datum.productSizeUnit != null) {
                holder.quantityTextView.setVisibility(View.VISIBLE);
                // Shown only for a positive size with a unit, and formatted to one decimal: 12 and
                // "oz" become "12.0 oz". String.format without a Locale uses the device's default,
                // so the decimal separator can differ.
                holder.quantityTextView.setText(String.format("%.1f %s", datum.productSize, datum.productSizeUnit));
            } else {
                holder.quantityTextView.setVisibility(View.GONE);
            }
            // Guests get the smiley-face rendering of the score, and signed-in users get the score
            // rendering.
            if (SWUtils.checkGuest()) {
                holder.productScoreView.loadWithSmileyFace(datum.productFitScore, datum.productFitScoreType);
            } else {
                holder.productScoreView.loadWithProductScore(datum.productFitScore, datum.productFitScoreType);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String eventName;
                    // The event name is chosen from the badge visibility at tap time, which
                    // onBindViewHolder set from the item's position.
                    if (holder.promotedView.getVisibility() == View.VISIBLE) {
                        //Brand Ad
                        eventName = "Product: Brand Trade Up";
                    } else {
                        //Regular Trade up
                        eventName = "Product: Trade Up";
                    }
                    JSONObject properties = SWUtils.getProductMixpanelEventProperties(datum);

                    try {
                        properties.put("Origin UPC ", product.productUpc);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logEvent(eventName, properties);

                    // Opens a new detail screen by UPC. is_search_result makes it use the
                    // search-result lookup, and "Viewed From" carries this event name into that
                    // screen's viewed event.
                    Fragment fragment = new ProductDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_upc", datum.productUpc);
                    bundle.putString("product_id", datum.productId);
                    bundle.putBoolean("is_search_result", true);
                    bundle.putString("Viewed From", eventName);

                    // Uses the current product's thrivePageUrl, not the tapped item's. Any value
                    // other than the empty string, including null, marks the new screen as a
                    // thrive product.
                    if (!"".equals(product.thrivePageUrl)) {
                        bundle.putBoolean("is_thrive_product", true);
                    }

                    fragment.setArguments(bundle);
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, fragment, true);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return this.dataSource.size();
        }
    }
}
