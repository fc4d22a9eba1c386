/*
 * Shows a product detail screen that reads its arguments once in onCreateView and then puts one
 * child fragment into its container. That child is a product overview built from a full product
 * object, a product overview built from a UPC, or a not-found screen when neither was passed. The
 * share and support buttons both read the shared product field and act only when it is set. Adding
 * to a list takes two steps: onActivityResult stores a copy of the option screen's result, and
 * onResume later reads it and, for the add-to-list option, calls the network layer and reports the
 * outcome with a notice and analytics events.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

public class ProductDetailFragment extends SWBaseFragment {

    public ConstraintLayout constraintLayout;
    /**
     * Request code matched in onActivityResult; only results that carry this code are kept for
     * onResume.
     */
    public static int PRODUCT_OPTION_REQUEST_CODE = 112233;


    /**
     * Set from the "product" argument or by setProduct; while it is null, share and support taps
     * do nothing and loadFragment falls back to the UPC or not-found branch.
     */
    private SWProduct product;
    /**
     * Filled only from the "product_id" argument, never from product, and sent as the product
     * identifier when adding to a list.
     */
    private String productId;
    /**
     * Filled only when no product object was passed, because the else-if lets "product" take
     * precedence over "product_upc".
     */
    private String tradeProductUpc;
    private String notFoundUpc;
    private String productViewedFrom = null;

    private FrameLayout frameLayout;
    private TextView titleTextView;
    public ImageButton shareButton;
    public ImageButton supportButton;
    /**
     * Holds the copied result between onActivityResult and onResume, and is cleared after use so
     * one result triggers at most one action.
     */
    private Intent productOptionIntent = null;
    private boolean isSearchResult = false;
    private boolean isBrandContent = false;
    private boolean isThriveProduct = false;

    /**
     * Values of the "selected_option" extra; onResume acts only on ProductOptionAddToList.
     */
    public static final int ProductOptionAddToList = 0;
    public static final int ProductOptionFavorite = 1;
    public static final int ProductOptionShare = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);

        // Each key is checked with containsKey, so a missing argument leaves the field default in
        // place; for example, isSearchResult stays false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("product_id")) {
                this.productId = args.getString("product_id");
            }
            // When both "product" and "product_upc" are present, the product wins and
            // tradeProductUpc stays null.
            if (args.containsKey("product")) {
                this.product = (SWProduct) args.getSerializable("product");
            } else if (args.containsKey("product_upc")) {
                this.tradeProductUpc = args.getString("product_upc");
            }
            if (args.containsKey("is_search_result")) {
                this.isSearchResult = args.getBoolean("is_search_result");
            }
            if (args.containsKey("not_found_upc")) {
                this.notFoundUpc = args.getString("not_found_upc");
            }
            if (args.containsKey("is_brand_content")) {
                this.isBrandContent = args.getBoolean("is_brand_content");
            }
            if(args.containsKey("is_thrive_product")) {
                this.isThriveProduct = args.getBoolean("is_thrive_product");
            }
            if (args.containsKey("Viewed From")){
                this.productViewedFrom =args.getString("Viewed From");
            }
        }

        // Views are looked up before loadFragment runs, because it sets the title on
        // titleTextView.
        this.frameLayout = (FrameLayout) view.findViewById(R.id.fragment_container);
        this.titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        this.shareButton = view.findViewById(R.id.upload_image_button);
        // Hidden at creation, and nothing in this class makes it visible again.
        this.shareButton.setVisibility(View.GONE);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) {
                    showShareActionChooserForObject(product);
                }
            }
        });

        this.supportButton = view.findViewById(R.id.support_button);
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) {
                    // Logs the tap first, then builds the support request fields from the product
                    // and the user data stored in preferences.
                    ProductDetailFragment.this.logEvent("Product: Tap Contact Us Icon", SWUtils.getProductMixpanelEventProperties(product));
                    // upload support ticket
                    SWPrefereneces prefereneces = new SWPrefereneces(getContext());
                    List<CustomField> customFields = new ArrayList<>();
                    // Joins name, brand and UPC with slashes; for example, the values Oats, Acme
                    // and 0123 give "Oats/Acme/0123".
                    customFields.add(new CustomField(360012429273L, String.format("%s/%s/%s", product.productName, product.productBrandName, product.productUpc)));
                    customFields.add(new CustomField(360012468454L, prefereneces.getUserEmail()));
                    customFields.add(new CustomField(76546067L, SWUtils.getAppVersionName()));
                    customFields.add(new CustomField(76982908L, String.format("%d", SWUtils.getAppVersionCode())));
                    customFields.add(new CustomField(360012468474L, "Android"));
                    customFields.add(new CustomField(360012432493L, prefereneces.getUserGoalsTitles().toString()));

                    HashMap userPreferences = prefereneces.getUserPreferencesTitles();
                    // With no stored preferences the same three fields are still added with empty
                    // values, so both branches send nine fields in total.
                    if (!userPreferences.isEmpty()) {
                        customFields.add(new CustomField(360012471934L, userPreferences.get("wants").toString()));
                        customFields.add(new CustomField(360012432533L, userPreferences.get("dont_wants").toString()));
                        customFields.add(new CustomField(360012432513L, userPreferences.get("avoids").toString()));
                    } else {
                        customFields.add(new CustomField(360012471934L, ""));
                        customFields.add(new CustomField(360012432533L, ""));
                        customFields.add(new CustomField(360012432513L, ""));
                    }
                    // Opens the support request screen with the product name as subject and the
                    // fields built above.
                    RequestActivity.builder()
                            .withRequestSubject(product.productName)
                            .withCustomFields(customFields)
                            .show(getContext());
                }
            }
        });
        // Runs after the argument fields are set, because it chooses the child fragment from them.
        loadFragment();
        return view;
    }

    /**
     * Affects the screen only if called before onCreateView, and a "product" argument present at
     * that point overwrites it.
     */
    public void setProduct(SWProduct product) {
        this.product = product;
    }

    /**
     * Chooses one of three child fragments by which data is present and replaces whatever
     * fragment_container holds; all three branches set the same title.
     */
    private void loadFragment() {
        if (this.product != null) {
            titleTextView.setText("Product Match");
            ProductOverviewFragment productOverviewFragment = new ProductOverviewFragment();
            Bundle productOverviewArgs = new Bundle();
            productOverviewArgs.putSerializable("product", this.product);
            productOverviewArgs.putBoolean("is_search_result", this.isSearchResult);
            productOverviewArgs.putString("Viewed From", this.productViewedFrom);
            productOverviewFragment.setArguments(productOverviewArgs);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.fragment_container, productOverviewFragment);
            transaction.commit();

            // Analytics are logged only in this full-product branch, and a partial product is
            // reported under its own event name.
            String eventName;
            if (this.product.isPartial()) {
                eventName = "Product: Partial Sad Onion Viewed";
            } else {
                eventName = "Product: Viewed";
            }
            JSONObject props = SWUtils.getProductMixpanelEventProperties(this.product);
            // The source tag is added only when it is non-empty, so a null or empty value leaves
            // props unchanged.
            if(this.productViewedFrom != null && !this.productViewedFrom.isEmpty()){
                try{
                    props.put("Viewed From", this.productViewedFrom);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            this.logEvent(eventName, props);
        } else if (this.tradeProductUpc != null) {
            titleTextView.setText("Product Match");
            ProductOverviewFragment productOverviewFragment = new ProductOverviewFragment();
            Bundle productOverviewArgs = new Bundle();
            productOverviewArgs.putString("product_upc", this.tradeProductUpc);
            productOverviewArgs.putBoolean("is_search_result", this.isSearchResult);
            productOverviewArgs.putBoolean("is_brand_content", this.isBrandContent);
            productOverviewArgs.putBoolean("is_thrive_product", this.isThriveProduct);
            productOverviewArgs.putString("Viewed From", this.productViewedFrom);
            productOverviewFragment.setArguments(productOverviewArgs);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.fragment_container, productOverviewFragment);
            transaction.commit();
        } else {
            titleTextView.setText("Product Match");
            ProductOverviewNotFoundFragment productOverviewNotFoundFragment = new ProductOverviewNotFoundFragment();
            Bundle productOverviewNotFoundArgs = new Bundle();
            productOverviewNotFoundArgs.putString("not_found_upc", this.notFoundUpc);
            productOverviewNotFoundFragment.setArguments(productOverviewNotFoundArgs);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.fragment_container, productOverviewNotFoundFragment);
            transaction.commit();
        }
    }

    /**
     * Increments the idling resource before the network call and decrements it once at the end of
     * the callback, on both error and success, so tests wait for the response.
     */
    private void addProductToList(SWList list)
    {
        EspressoIdlingResource.increment();
        this.displayLoadingIndicator("Adding to list...");
        // Sends productId from the arguments rather than a field of product; the callback captures
        // list so it can update and show it.
        SWNetworkLayer.getSharedInstance().addProductToList(this.productId, list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorReponse, int statusCode) {
                hideLoadingIndicator();
                // Starts as an empty object so both branches still have props even if building the
                // product properties throws.
                JSONObject props = new JSONObject();
                try
                {
                    props = SWUtils.getProductMixpanelEventProperties(product);
                    props.put("List Name", list.name);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A non-null error body means the add failed: its "message" is shown in a dialog
                // and logged, and a missing "message" throws before either happens.
                if (errorReponse != null)
                {
                    try
                    {
                        String message = errorReponse.getString("message");
                        displaySimpleDialog("Error!", message);
                        props.put("Error Reason", message);
                        logEvent("Product: Error Adding to List", props);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Increments the local count so the list object passed in reflects the
                    // addition without being reloaded.
                    list.listItemCount = list.listItemCount +1;
                    logEvent("Product: Added to list", props);
                    // Tapping the notice opens the detail screen of the same list.
                    showNotifyView(null, product.productImageFull, "Added " + product.productName + " To " + list.name, 3, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showListDetail(list);
                        }
                    });
                }
                EspressoIdlingResource.decrement();
            }
        });
    }

    /**
     * Pushes the list screen onto the current tab of the host, which must be a MainTabBarActivity
     * for the cast to succeed.
     */
    private void showListDetail(SWList list)
    {
        ListDetailFragment fragment = new ListDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putBoolean("is_shared_list", false);
        fragment.setArguments(args);
        MainTabBarActivity tabBarActivity = (MainTabBarActivity) getActivity();
        tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, fragment, true);
    }

    //- Lifecycle

    @Override
    public void onResume() {
        super.onResume();
        // -1 is the default when the extra is absent and matches no option constant, so nothing
        // runs in that case.
        if (this.productOptionIntent != null)
        {
            final int optionSelected =  this.productOptionIntent.getIntExtra("selected_option", -1);
            final SWList list = (SWList)this.productOptionIntent.getSerializableExtra("list");
            if (optionSelected == ProductDetailFragment.ProductOptionAddToList)
            {
                this.addProductToList(list);
            }
            // Cleared in every case so a later resume does not repeat the action.
            this.productOptionIntent = null;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (requestCode == ProductDetailFragment.PRODUCT_OPTION_REQUEST_CODE)
        {
            // Copies the result intent and keeps it until onResume; every result with data for this
            // request code is stored this way, whatever the result code.
            if (data != null) {
                this.productOptionIntent = new Intent(data);
            }
        }
    }
}
