/*
 * Shows the user's scans as a two-column grid of product cards and opens the product behind a
 * tapped card. onViewCreated builds the grid and the empty state, and requests the scan list only
 * when no list is held yet. processResult stores each result as a JSON string in dataArray, which
 * the adapter reads by position, and switches between the grid and the empty state. A card tap
 * calls loadProduct, which keeps the UPC and fetches the product; the reply is passed with the UPC
 * to the product screen 250 ms later. Both requests share processResult and are told apart by
 * their codes.
 */
package com.evralix.shopwellandroid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's scanned products, as the "Scans" page of FavoritesFragment and the SCAN_HISTORY
 * screen. Laid out like FavoriteProductsFragment (same grid and product cards); the list comes
 * from /scan/list.json (the key Pref.clearMyScan looks for), whose "results" hold one product
 * each. Tapping a card opens the product.
 */
public class ScanHistoryFragment extends Fragment implements AsyncResponse {

    /**
     * Request codes passed to MobileAPI and returned as id in processResult.
     */
    private final int GET_SCANS = 4895;
    private final int LOAD_PRODUCT = 5844;

    private RecyclerView recyclerView;
    private RelativeLayout noResultsLayout;
    private ScanHistoryAdapter adapter;
    // Kept with the fragment, so a re-created view shows the list without a new request
    private List<String> dataArray = new ArrayList<>();
    /**
     * The UPC of the last tapped card, read when its product reply arrives. A second tap before
     * then replaces it.
     */
    private String selectedUPC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the favorite products layout, so the recyclerView and noResults ids looked up
        // below come from it.
        View myView = inflater.inflate(R.layout.fragment_favorite_products, container, false);

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Two columns laid out vertically; the staggered manager lets each card keep its own
        // height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ScanHistoryAdapter();
        recyclerView.setAdapter(adapter);

        TextView noResultsTextView = (TextView) view.findViewById(R.id.noResultsTextView);
        noResultsTextView.setText("You have not scanned any products yet.");

        // As on the favorites page, the empty state leads to search
        Button noResultsButton = (Button) view.findViewById(R.id.noResultsButton);
        noResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EvraLixActivity) getActivity()).startFragment(FragmentState.SEARCH_HISTORY, null, true);
            }
        });

        noResultsLayout = (RelativeLayout) view.findViewById(R.id.noResultsLayout);
        // Hidden until a list reply decides between the grid and the empty state.
        noResultsLayout.setVisibility(View.GONE);

        // A re-created view with stored scans shows them at once. The list is fetched only when it
        // is empty, so an empty reply is fetched again the next time the view is built.
        if (dataArray.size() == 0) {
            MobileAPI api = new MobileAPI(this, GET_SCANS, "Fetching scans...");
            api.read("http://", "/scan/list.json");
        }
    }

    public void loadProduct(String upc) {
        selectedUPC = upc;

        MobileAPI api = new MobileAPI(this, LOAD_PRODUCT, "Loading product...");
        // The product query ends with User's family string, appended as it is.
        api.read("http://", "/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
    }

    @Override
    public void processResult(final String result, int id) {
        // A null reply changes nothing: the list, the empty state and the product screen all stay
        // as they were.
        if (result == null) {
            return;
        }

        if (id == GET_SCANS) {
            try {
                JsonArray results = ((JsonObject) new JsonParser().parse(result)).getAsJsonArray("results");
                // Cleared before filling, so a repeated fetch replaces the list instead of adding
                // to it.
                dataArray.clear();
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        // Each entry is kept as its JSON text, and the adapter parses it again on
                        // every bind.
                        dataArray.add(results.get(i).toString());
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // After a syntax error the list is the same as before, because parsing fails before
            // the clear.
            adapter.notifyDataSetChanged();

            // For example, a reply with "results": [] or with no results key leaves dataArray
            // empty, so the empty state shows and the grid hides.
            if (dataArray.size() == 0) {
                noResultsLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noResultsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (id == LOAD_PRODUCT) {
            // Waits 250 ms on the main looper. The check inside skips the start if the fragment
            // has lost its Activity by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Bundle args = new Bundle();
                    args.putString("upc", selectedUPC);
                    // The product screen receives the raw reply as well as the UPC.
                    args.putString("result", result);

                    if (getActivity() == null) {
                        return;
                    }
                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, args, true);
                }
            }, 250L);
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

    @Override
    public void gotoSignIn() {

    }

    /**
     * Product cards (listviewitem_productcard) showing name, description, picture and fit score.
     * Product fields may sit under "product_details", the picture at the top level, as in the
     * other product card adapters.
     */
    private class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout layout;
            TextView productNameTextView;
            TextView description;
            TextView fitScore;
            ImageView productImage;

            ViewHolder(View itemView) {
                super(itemView);
                layout = (RelativeLayout) itemView.findViewById(R.id.cardRelativeLayout);
                productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                description = (TextView) itemView.findViewById(R.id.descriptionTextView);
                fitScore = (TextView) itemView.findViewById(R.id.fit_score);
                productImage = (ImageView) itemView.findViewById(R.id.productImage);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_productcard, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                JsonObject json = (JsonObject) new JsonParser().parse(dataArray.get(position));
                // getAsJsonObject returns null when the key is absent, so flat entries fall back
                // to the entry itself.
                JsonObject details = json.getAsJsonObject("product_details");
                if (details == null) {
                    details = json;
                }

                // The brand and product names are joined with a space.
                holder.productNameTextView.setText(JsonTools.parseStringOrSpace(details, "brand_name") + " "
                        + JsonTools.parseStringOrSpace(details, "product_name"));
                holder.description.setText(JsonTools.parseStringOrSpace(details, "product_description") + " "
                        + JsonTools.parseStringOrSpace(details, "product_size") + " "
                        + JsonTools.parseStringOrSpace(details, "product_size_unit"));
                holder.fitScore.setText(JsonTools.parseStringOrSpace(details, "fit_score"));

                // The picture URL is read from the top-level entry, not from the details.
                String imageUrl = JsonTools.parseStringOrSpace(json, "product_image");
                // A blank URL skips the load, since Picasso rejects an empty path.
                if (imageUrl.trim().length() > 0) {
                    Picasso.get().load(imageUrl).placeholder(R.drawable.evralix_product_thumb).into(holder.productImage);
                }

                // Captured on each bind, so every card opens its own UPC.
                final String upc = JsonTools.parseStringOrSpace(details, "upc");
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProduct(upc);
                    }
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared dataArray, so notifyDataSetChanged after a fetch resizes the grid.
            return dataArray.size();
        }
    }
}
