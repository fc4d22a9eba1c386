/*
 * Shows the products recognised from a scanned photo and lets the user rename the resulting list.
 * When the view is created it reads the title, photo file and image id from the arguments, then
 * asks FoodRecognitionService for the UPC codes found in that image. Each UPC is looked up through
 * SWNetworkLayer, and each product that comes back is appended to the shared products list. The
 * inner adapter renders that same list. A new title comes back through onActivityResult. The image
 * button and the save button hand navigation to the hosting MainTabBarActivity.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.mylists.activities.ChangeListNameActivity;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.scanning.foodRecognition.FoodRecognitionService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ScanResultsFragment extends SWBaseFragment {
    /**
     * The edit-title click launches with this code and onActivityResult matches on it, so both
     * sides must keep using the same value.
     */
    public static int CHANGE_NAME_REQUEST_CODE = 123;

    private RecyclerView recyclerView;
    /**
     * Written by the product-detail callbacks and read by the adapter, so row order is the order
     * in which replies arrive; productAlreadyAdded keeps productIds unique within it.
     */
    private ArrayList<SWProduct> products = new ArrayList<>();
    private TextView titleTextView;
    private ImageButton editTitle;
    private ImageButton imageButton;
    private ProgressBar pgsBar;
    private ImageView searchLoadingImage;
    /**
     * Stays null when the "picture_file" argument is absent.
     */
    private File scannedImageFile = null;
    private Button saveListBtn;
    /**
     * Stays null when "image_id" is absent, and then no recognition lookup is made.
     */
    private String scannedImageId = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scans_result_item, container, false);

        ListDetailItemsAdapter listDetailItemsAdapter = new ListDetailItemsAdapter();

        searchLoadingImage = view.findViewById(R.id.search_loading_image);
        pgsBar = view.findViewById(R.id.pBar);
        pgsBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.recyclerviewView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listDetailItemsAdapter);

        String name = "";

        // The fragment must be created with an arguments Bundle; each key is optional and leaves
        // its default when missing.
        if (getArguments().containsKey("title")) {
            name = getArguments().getString("title");
        }

        if (getArguments().containsKey("picture_file")) {
            // The file must have been stored as a Serializable under "picture_file"; it is handed
            // on the same way to ImageAnalyzingFragment.
            scannedImageFile = (File)getArguments().getSerializable("picture_file");
        }

        if (getArguments().containsKey("image_id")) {
            scannedImageId = getArguments().getString("image_id");
        }

        titleTextView = view.findViewById(R.id.nameTextView);
        titleTextView.setText(name);

        editTitle = view.findViewById(R.id.change_name_button);
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangeListNameActivity.class);
                // The current title goes out trimmed under "title"; the reply is read in
                // onActivityResult under "list_name".
                intent.putExtra("title", titleTextView.getText().toString().trim());
                startActivityForResult(intent, CHANGE_NAME_REQUEST_CODE);
            }
        });

        imageButton = view.findViewById(R.id.image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ImageAnalyzingFragment();
                Bundle args = new Bundle();
                // Passed on as is, so it is null when no file came in with the arguments.
                args.putSerializable("picture_file", scannedImageFile);
                fragment.setArguments(args);
                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                // The cast requires the host activity to be MainTabBarActivity; the new screen is
                // pushed onto the current tab's stack.
                activity.pushFragments(activity.mCurrentTab, fragment, true);
            }
        });

        // setting image view
        if (scannedImageFile != null) {
            // Only set when a file was supplied; otherwise the button keeps whatever image the
            // layout gives it.
            imageButton.setImageURI(Uri.fromFile(scannedImageFile));
        }

        saveListBtn= view.findViewById(R.id.save_list_btn);
        saveListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to the root of the current tab
                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                // Only navigates, popping the current tab back to its root and leaving this screen
                // behind.
                activity.popToRootFragment(activity.mCurrentTab);
            }
        });

        // The loading views start hidden; the lookup below immediately shows them again.
        setSearchingViewHidden(true);
        getScannedResultsForScannedImageId();

        return view;
    }

    /**
     * Moves both loading views together between GONE and VISIBLE; GONE also removes them from
     * layout.
     */
    public void setSearchingViewHidden(boolean hidden) {
        if (hidden) {
            searchLoadingImage.setVisibility(View.GONE);
            pgsBar.setVisibility(View.GONE);
        } else {
            searchLoadingImage.setVisibility(View.VISIBLE);
            pgsBar.setVisibility(View.VISIBLE);
        }
    }

    private void getScannedResultsForScannedImageId() {
        // The loading views stay shown until an error, an empty result, or getProducts receiving
        // status "DONE" hides them.
        setSearchingViewHidden(false);

        if (scannedImageId != null) {
            FoodRecognitionService foodRecognitionService = FoodRecognitionService.getSharedInstance();
            foodRecognitionService.fetchResultsForImageId(scannedImageId, new FoodRecognitionService.FoodRecognitionResultsCallback() {
                @Override
                public void responseReceived(@Nullable String status, @Nullable Object resultObj, @Nullable JSONObject errorDictionary) {
                    // An error dictionary takes precedence over any result; a non-null result is
                    // treated as the UPC list, and anything else counts as "no products".
                    if (errorDictionary != null) {
                        setSearchingViewHidden(true);
                        displayErrorDialog(errorDictionary);
                    } else if (resultObj != null) {
                        // This unchecked cast requires the service to deliver an ArrayList of
                        // String; another type throws ClassCastException here.
                        ArrayList<String> upcs = (ArrayList<String>) resultObj;
                        getProducts(status, upcs);
                    } else {
                        setSearchingViewHidden(true);
                        displaySimpleDialog("Alert!", "No products found.");
                    }
                }
            });
        }
    }

    /**
     * Starts one detail request per UPC, then sets the loading views from status straight away
     * rather than waiting for those replies.
     */
    private void getProducts(String status, ArrayList<String> upcs) {
        if (upcs != null) {
            for (String upc : upcs) {
                SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan(upc, new SWNetworkLayerCallback() {
                    @Override
                    public void responseReceived(@Nullable Object resultObj, @Nullable JSONObject errorDictionary, int status) {
                        if (errorDictionary != null) {
                            // A failed UPC shows its own dialog and is skipped, while the other
                            // requests carry on, so several dialogs can appear.
                            displayErrorDialog(errorDictionary);
                        } else {
                            Log.e("status", String.valueOf(status));
                            // With no error the result must be a non-null SWProduct, because
                            // productAlreadyAdded reads its productId.
                            SWProduct product = (SWProduct) resultObj;
                            // For example, if UPCs A and B both resolve to productId 42, only
                            // whichever reply arrives first is added.
                            if (!productAlreadyAdded(product)) {
                                products.add(product);
                                // Rebinds every row, since the adapter reads the products list
                                // directly.
                                recyclerView.getAdapter().notifyDataSetChanged(); // setting new data
                            }
                        }
                    }
                });
            }
        }

        // status may be null. Only "DONE" hides the loading views, and any other value, null
        // included, keeps them shown.
        if ("DONE".equals(status)) {
            setSearchingViewHidden(true);
        } else {
            setSearchingViewHidden(false);
        }
    }

    /**
     * Scans the list linearly, matching on productId with equals; every stored product therefore
     * needs a non-null productId.
     */
    private boolean productAlreadyAdded(SWProduct product) {
        boolean exists = false;
        for (SWProduct prod : products) {
            if (prod.productId.equals(product.productId)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a null intent are ignored; resultCode is not consulted, so any
        // reply carrying "list_name" updates the title.
        if (requestCode == CHANGE_NAME_REQUEST_CODE && data != null) {
            if (data.hasExtra("list_name")) {
                // set new title
                String newTitle = data.getStringExtra("list_name");
                titleTextView.setText(newTitle);
            }
        }
    }

    /**
     * As a non-static inner class it reads the enclosing fragment's products list, so getItemCount
     * always equals products.size().
     */
    public class ListDetailItemsAdapter extends RecyclerView.Adapter<ListDetailItemsAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_latest_purchases_vertical_recyclerview_item,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            SWProduct product = products.get(position);
            holder.productNameTextView.setText(product.productName);
            holder.productCompanyNameTextView.setText(product.productBrandName);

            // The quantity is shown only with a positive size and a unit; for example, size 12
            // with unit "oz" renders "12.0 oz" in the device's default locale.
            if (product.productSize > 0 && product.productSizeUnit != null) {
                holder.productQuantityTextView.setVisibility(View.VISIBLE);
                holder.productQuantityTextView.setText(String.format("%.1f %s", product.productSize, product.productSizeUnit));
            } else {
                holder.productQuantityTextView.setVisibility(View.GONE);
            }


            // setting image view
            if (product.productImageFull != null && !product.productImageFull.isEmpty()) {
                Picasso.get().load(product.productImageFull).fit().centerInside().into(holder.productImageView);
            } else {
                Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.productImageView);
            }

            // setting Evralix scores
            holder.productScoreView.loadWithProductScore(product.productFitScore, product.productFitScoreType);

            // setting on card click listener
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ProductDetailFragment();

                    Bundle args = new Bundle();
                    // Both the whole product and its id are passed, with is_search_result set to
                    // false.
                    args.putSerializable("product", product);
                    args.putString("product_id", product.productId);
                    args.putBoolean("is_search_result", false);
                    fragment.setArguments(args);
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, fragment, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Looks up the row's child views once per created row, so binding does not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                cardView =view.findViewById(R.id.cardViewLatestPurchases);
                productNameTextView = view.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = view.findViewById(R.id.brand_name_text_view);
                productQuantityTextView = view.findViewById(R.id.quantityTextView);
                productImageView = view.findViewById(R.id.imageView);
                productScoreView = view.findViewById(R.id.product_score_view);
            }
        }
    }
}
