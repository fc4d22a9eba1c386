/*
 * Shows favorite products as cards in a RecyclerView, where each product is stored as raw JSON
 * text. onBindViewHolder parses that text twice. JsonParser supplies the display strings, read
 * from "product_details" when present or else from the root. Gson builds an ApiTradeUp object that
 * supplies stores, likes, rating, the list item id and share data. Card and share taps call back
 * into the owning FavoriteProductsFragment. The close button removes the entry from dataSource and
 * posts a delete through MobileAPI. The heart adds the product to the shopping list and rates it,
 * first fetching the list id from the API when Pref holds 0.
 */
package com.evralix.shopwellandroid.util.listadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.FavoriteProductsFragment;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.models.ApiTradeUp;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductFavoritesRecyclerAdapter extends RecyclerView.Adapter<ProductFavoritesRecyclerAdapter.ViewHolder> {

    /**
     * Each entry is one product's JSON text. The constructor and setData keep the caller's list
     * reference without copying it, and the close button removes entries from that same list.
     */
    private List<String> dataSource;
    private FavoriteProductsFragment fragment;
    private Context context;
    /**
     * Holds 100 dp until the constructor replaces it with the pixel value returned by
     * Global.convertToPx.
     */
    private int imageWidthPixel = 100;//in dp
    /**
     * Request code passed to MobileAPI together with the fragment when a favorite is deleted.
     */
    private final int DELETE_ITEM = 48934;

    /**
     * Looks up each card's child views once per inflated item, so binding a recycled card needs no
     * further view searches. The heart's clickable area, likesLayout, is found by
     * R.id.shareLayout, while shareLayout comes from R.id.shareLinearLayout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        protected RelativeLayout layout;
        protected TextView productNameTextView;
        protected ImageView shareSpinner;
        protected ImageView productImage;
        protected ImageView fitBackground;
        protected TextView fitScore;
        protected TextView description;
        protected ImageView likesImageView;
        protected TextView likesText;
        protected LinearLayout likesLayout;
        protected LinearLayout shareLayout;
        protected LinearLayout storesLinearLayout;
        protected TextView storesTextView;
        protected ImageView closeButton;

        public ViewHolder(View itemView){
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.cardRelativeLayout);
            productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
            shareSpinner = (ImageView) itemView.findViewById(R.id.shareSpinner);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            fitBackground = (ImageView) itemView.findViewById(R.id.fit_background);
            fitScore = (TextView) itemView.findViewById(R.id.fit_score);
            description = (TextView) itemView.findViewById(R.id.descriptionTextView);
            likesImageView = (ImageView) itemView.findViewById(R.id.heartImageView);
            likesText = (TextView) itemView.findViewById(R.id.heartTextView);
            likesLayout = (LinearLayout) itemView.findViewById(R.id.shareLayout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.shareLinearLayout);
            storesLinearLayout = (LinearLayout) itemView.findViewById(R.id.storesLinearLayout);
            storesTextView = (TextView) itemView.findViewById(R.id.storesTextView);
            closeButton = (ImageView) itemView.findViewById(R.id.closeButton);
        }
    }


    public ProductFavoritesRecyclerAdapter(List<String> dataArgs, FavoriteProductsFragment frag){
        dataSource = dataArgs;
        fragment = frag;
        context = frag.getContext();
        // Must run after context is set, because the dp-to-pixel conversion needs it.
        imageWidthPixel = Global.convertToPx(context, imageWidthPixel);
    }

    public void setData(List<String> data) {
        dataSource = data;
        // No per-item change information exists here, so every visible card is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ProductFavoritesRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // The parent is passed so the card's root layout params apply, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listviewitem_productcard, parent, false);
        ProductFavoritesRecyclerAdapter.ViewHolder vh = new ProductFavoritesRecyclerAdapter.ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ProductFavoritesRecyclerAdapter.ViewHolder holder, final int position){

        Log.v("evralix", "onbindviewholder position " + position);
        String jsonStr = dataSource.get(position).toString();

        final TextView productNameTextView = holder.productNameTextView;
        TextView description = holder.description;
        TextView fitScore = holder.fitScore;
        ImageView productImage = holder.productImage;
        ImageView fitBackground = holder.fitBackground;

        //Parse the Json String
        JsonParser parser = new JsonParser();
        JsonObject json;
        try {
            // A JsonSyntaxException here or in the Gson parse is caught at the end of the method,
            // and the rest of the binding for this card is skipped.
            json = (JsonObject)parser.parse(jsonStr);
            // Text fields come from the nested "product_details" object when it exists, otherwise
            // from the top-level object. "product_image" is always read from the top level.
            JsonObject details = (JsonObject)json.getAsJsonObject("product_details");
            if (details == null) {
                details = (JsonObject)json;
            }

            String productName = "";
            String fit_score = "";
            String product_image_url = null;
            String matches_avoids_str = "";
            String upc = "";

            product_image_url = JsonTools.parseStringOrSpace(json, "product_image");
            if (product_image_url != null) {
                // Together the two replacements map both thumbnail suffixes to the full image. For
                // example, "a_thumb.jpg" becomes "a_thumb.png" and then "a_full.jpg".
                product_image_url = product_image_url.replace("_thumb.jpg", "_thumb.png");
                product_image_url = product_image_url.replace("_thumb.png", "_full.jpg");
                if (product_image_url != null && !product_image_url.trim().isEmpty()) {
                    Picasso.get()
                            .load(product_image_url)
                            .noFade()
                            .placeholder(R.drawable.evralix_product_thumb)
                            .into(productImage);
                } else {
                    // A blank URL cancels any pending Picasso load on this reused ImageView, so an
                    // earlier request cannot overwrite the placeholder.
                    Picasso.get().cancelRequest(productImage);
                    productImage.setImageResource(R.drawable.evralix_product_thumb);
                }
            }

            productName = JsonTools.parseStringOrSpace(details, "brand_name") +
                    " " + JsonTools.parseStringOrSpace(details, "product_name");
            upc = JsonTools.parseStringOrSpace(details, "upc");

            String descriptionString =
                    JsonTools.parseStringOrSpace(details, "product_description") + " " +
                            JsonTools.parseStringOrSpace(details, "product_size") + " " +
                            JsonTools.parseStringOrSpace(details, "product_size_unit");

            fit_score = JsonTools.parseStringOrSpace(details, "fit_score");
            String fit_score_type = JsonTools.parseStringOrSpace(details, "fit_score_type");
            matches_avoids_str = JsonTools.parseStringOrSpace(details, "matches_avoids");
            final String productID = JsonTools.parseStringOrSpace(details, "id");
            // Tag format is upc and id joined by a comma, for example "0123,45".
            String shareLinearLayoutTag = upc + "," + productID;

            //parse goodies
            Gson gson = new Gson();
            // Parsed a second time into a typed object so the listeners below can capture it.
            // Being final lets the anonymous classes reference it.
            final ApiTradeUp product = gson.fromJson(jsonStr, ApiTradeUp.class);
            // Example: three stores from two chains gives "Available at 3 stores near you",
            // counting every store entry. Stores all from one chain show the first store's chain
            // name, or the generic text when that name is null.
            if (product.stores != null && product.stores.length > 0) {
                int availableStoreCount = product.stores.length;
                String store_chain_name = product.stores[0].chain_name;
                List<String> chainNames = new ArrayList<String>();
                for (ApiStore store: product.stores) {
                    // contains uses equals, so duplicate chain names, including null, are counted
                    // once.
                    if (! chainNames.contains(store.chain_name)) {
                        chainNames.add(store.chain_name);
                    }
                }
                if (chainNames.size() > 1) {
                    holder.storesTextView.setText("Available at " + availableStoreCount + " stores near you");
                } else if (store_chain_name != null) {
                    holder.storesTextView.setText("Available at " + store_chain_name);
                } else {
                    holder.storesTextView.setText("Available near you");
                }
                holder.storesLinearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.storesLinearLayout.setVisibility(View.GONE);
            }
            if (product.rating_stats != null) {
                holder.likesText.setText("" + product.rating_stats.likes);
            } else {
                holder.likesText.setText("0");
            }
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the bound position goes stale once earlier items are removed
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The card is removed and animated locally before the request is made, so it
                    // disappears whatever the server replies.
                    dataSource.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                    //make an API call to delete
                    MobileAPI deleteProductTask = new MobileAPI(fragment, DELETE_ITEM, "NOSHOW");
                    // The server delete is keyed by the list item id, not the product id.
                    deleteProductTask.read("http://", "/list/deleteMaster.json", "POST", "listItemId=" + product.listItemId);
                }
            });

            boolean showHeart = true;
            // Reset on every bind so a recycled card does not keep the filled heart or listener of
            // a previous product.
            holder.likesImageView.setImageResource(R.drawable.like);
            holder.likesLayout.setOnClickListener(null);
            // A positive existing rating shows the filled heart and leaves no click listener
            // attached.
            if (product.rating != null && product.rating.rating > 0) {
                holder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                showHeart = false;
            }
            if (showHeart) {
                holder.likesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pref pref = new Pref(context);
                        Long list_id = pref.getShoppingListID();

                        // A stored id of 0 means no list is known yet. The lists are fetched, and
                        // the id of the list named "shopping list" (any case) is saved. onClick(v)
                        // is then called again, which now takes the positive-id branch, or a toast
                        // is shown if still none. The return keeps the add from running with id 0.
                        if (list_id == 0) {
                            new MobileAPI_Get(context) {
                                @Override
                                protected void onPostExecute(String result) {
                                    try {
                                        Gson gson = new Gson();
                                        ShoppingLists lists = gson.fromJson(result, ShoppingLists.class);
                                        if (lists != null && lists.lists != null) {
                                            for (int i = 0; i < lists.lists.length; i++) {
                                                //default list: set listid in pref
                                                if (lists.lists[i].name.equalsIgnoreCase("shopping list")) {
                                                    // If several lists match the name, the last one in
                                                    // the array is kept.
                                                    pref.setShoppingListID(lists.lists[i].id);
                                                    Log.v("evralix", "Shopping list id set from API! : " + pref.getShoppingListID());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even after a parse failure, so the retry depends only
                                    // on what Pref now holds.
                                    if (pref.getShoppingListID() > 0) {
                                        onClick(v);
                                    } else {
                                        Toast.makeText(context, "Could not add product to List", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute("http://", "/list/listMobile.json");
                            return;
                        }
                        if (list_id > 0) {
                            //update like count
                            holder.likesText.setText("" + (Integer.parseInt(holder.likesText.getText().toString()) + 1));
                            String addProductBase = "/list/addProductMobile/" + list_id + ".json";

                            MobileAPI_Get addProduct = new MobileAPI_Get(context);
                            // Adding to the list and rating with value 1 are sent as two separate
                            // requests.
                            addProduct.execute("http://", addProductBase, "POST", "productId=" + productID);
                            //rate
                            MobileAPI_Get rate = new MobileAPI_Get(context);
                            rate.execute("http://", "/rating/rateMobile.json", "POST", "productId=" + productID, "rating=1");

                            // v is the tapped likes layout, so the heart is found inside it.
                            // Removing the listener stops a second tap from adding and rating
                            // again.
                            ImageView imageView = (ImageView) v.findViewById(R.id.heartImageView);
                            imageView.setImageResource(R.drawable.heart_icon_filled);
                            v.setOnClickListener(null);

                            Toast.makeText(fragment.getActivity(), "Added product to List!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Could not add product to List", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            //populate fit score
            int drawable;
            try {
                // Example: a score of 55 is below 70 but at least 40, so it shows yellow. Allergy
                // type shows the avoid icon with no text. A score of 70 or more is green, 0 to 39
                // is red, and a negative score shows "N/A".
                if (fit_score_type != null && fit_score_type.equalsIgnoreCase("allergy")) {
                    // Resources are looked up by name at runtime; getIdentifier returns 0 when no
                    // drawable has that name.
                    drawable = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                    fit_score = "";
                } else if (Integer.parseInt(fit_score) >= 70) {
                    drawable = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                } else if (Integer.parseInt(fit_score) >= 40) {
                    drawable = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                } else if (Integer.parseInt(fit_score) < 0) {
                    drawable = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                    fit_score = "N/A";
                } else {
                    drawable = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                }
            } catch (NumberFormatException e) {
                // Any fit score text that is not an integer ends up here and shows the N/A badge.
                drawable = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                fit_score = "N/A";
            }

            // The tags store the drawable id as text, the image URL and the UPC on the views.
            fitBackground.setTag(Integer.toString(drawable));
            fitBackground.setImageResource(drawable);
            productImage.setTag(product_image_url);
            fitScore.setText(fit_score);
            productNameTextView.setText(productName);
            productNameTextView.setTag(upc);
            description.setText(descriptionString);
            holder.shareLayout.setTag(shareLinearLayoutTag);
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share values come from the Gson-built object rather than from the strings
                    // parsed above.
                    fragment.shareDialogOnClick(product.upc, product.id+"",
                                product.product_image, product.fit_score_type, product.brand_name + " " + product.product_name);
                }
            });

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The UPC is read from the name view's tag at click time, so it matches the
                    // product most recently bound to this card.
                    fragment.loadProduct(productNameTextView.getTag().toString());
                }
            });


        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty.
        return dataSource == null ? 0 : dataSource.size();
    }
}
