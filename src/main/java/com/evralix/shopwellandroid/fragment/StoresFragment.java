/*
 * Shows which stores carry one product. The product arrives as a JSON string argument, and
 * onViewCreated decodes it with Gson, writes a header naming the product and lists its stores in a
 * vertical RecyclerView. onCreateView must run first, because it sets up the host activity and
 * creates the Context and Gson fields that the later steps use. Tapping a store card opens a map
 * pinned at that store's coordinates.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiProduct;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoresFragment extends Fragment {

    /**
     * Captured in onCreateView; the adapter uses it both to inflate store cards and to start the
     * map activity.
     */
    private Context context;
    private RecyclerView recyclerView;
    private StoresRecyclerAdapter adapter;
    /**
     * Built in onViewCreated from the brand and product name; each store's click listener reads it
     * later as the map pin label.
     */
    private String productName;

    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stores, container, false);

        // Clears the user's flagged-avoid state and rebuilds the options menu before the screen is
        // set up; every getActivity cast assumes the host is an EvraLixActivity.
        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        ((EvraLixActivity) getActivity()).hideNavBar();
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Store Availability");

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.STORES);

        context = getContext();

        // Created here because onViewCreated, which the framework calls after this method returns
        // the view, decodes the product argument with it.
        gson = new Gson();

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        TextView headerTextView = (TextView) root.findViewById(R.id.headerTextView);

        // With no arguments or an empty productStr nothing below runs: the header keeps its layout
        // text and the RecyclerView gets no layout manager or adapter.
        if (getArguments() != null) {
            String productStr = getArguments().getString("productStr");

            if (productStr != null && productStr.length() > 0) {
                recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                ApiProduct product = gson.fromJson(productStr, ApiProduct.class);
                // For brand_name "Oat" and product_name "Flakes" this gives "Oat Flakes"; a null
                // part is concatenated as the text null.
                productName = product.brand_name + " " + product.product_name;
                headerTextView.setText("We found " + productName + " at the following stores: ");

                if (product.stores != null) {
                    // Arrays.asList gives a fixed-size view of the array, so it is copied into an
                    // ArrayList for the adapter to hold.
                    List<ApiStore> storeList = new ArrayList<>(Arrays.asList(product.stores));
                    adapter = new StoresRecyclerAdapter(storeList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    public class StoresRecyclerAdapter extends RecyclerView.Adapter<StoresRecyclerAdapter.StoresViewHolder> {
        private List<ApiStore> storeList;

        public StoresRecyclerAdapter(List<ApiStore> storeList) {
            this.storeList = storeList;
        }

        @Override
        public StoresViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View storeView = LayoutInflater.from(context).inflate(R.layout.card_store, viewGroup, false);
            return new StoresViewHolder(storeView);
        }

        @Override
        public void onBindViewHolder(StoresViewHolder storesViewHolder, int position) {
            final ApiStore store = storeList.get(position);
            storesViewHolder.nameTextView.setText(store.name);
            storesViewHolder.distanceTextView.setText(store.distance);

            // A listener is attached on each bind and replaces the one from the card's previous
            // store, so a recycled card opens the store it now shows.
            storesViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For lat 40.5, lon -75.25 and productName "Oat Flakes" the query becomes
                    // loc:40.5,-75.25 (Oat Flakes), which pins those coordinates with the product
                    // name as label.
                    String geoUri = "http://maps.google.com/maps?q=loc:" + store.lat + "," + store.lon + " (" + productName + ")";
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    // Naming the Google Maps activity explicitly opens that app directly instead
                    // of offering a chooser; the intent resolves only where that app is installed.
                    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(mapIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return storeList.size();
        }

        public class StoresViewHolder extends RecyclerView.ViewHolder {
            protected View layout;
            protected TextView nameTextView;
            protected TextView distanceTextView;

            public StoresViewHolder(View itemView) {
                super(itemView);

                this.layout = itemView.findViewById(R.id.card_view);
                this.nameTextView = (TextView) itemView.findViewById(R.id.storeNameTextView);
                this.distanceTextView = (TextView) itemView.findViewById(R.id.storeDistanceTextView);
            }
        }
    }

}
