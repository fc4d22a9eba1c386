/*
 * Fills product cards in a RecyclerView from one JSON string per row. onBindViewHolder parses each
 * string twice: once as a loose JsonObject for the name, description, UPC, id and fit score, and
 * once through Gson into ApiSearchProduct for stores, likes, rating and online stores. Taps are
 * handed to the owning BrowseProductFragment for loading and sharing, to the hosting
 * EvraLixActivity for the online-order web view, and to MobileAPI_Get requests for liking. The
 * like flow reads the shopping list id from Pref; when none is stored, it fetches the lists first
 * and then repeats the tap.
 */
package com.evralix.shopwellandroid.util.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evralix.shopwellandroid.fragment.BrowseProductFragment;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.models.ApiOnlineStore;
import com.evralix.shopwellandroid.models.ApiSearchProduct;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ViewHolder> {

    /**
     * One JSON object string per card, read by position in onBindViewHolder; a null list is
     * treated as empty by getItemCount.
     */
    private List<String> dataSource;
    /**
     * Owner of the cards; row and share taps call back into it, and its activity hosts toasts and
     * the web view.
     */
    private BrowseProductFragment fragment;
    private int imageWidthPixel;
    private Context context;

    public ProductRecyclerAdapter(List<String> dataSource, BrowseProductFragment fragment) {
        this.dataSource = dataSource;
        this.fragment = fragment;
        // A fragment never attached (the one Browse_ProductCards makes) has no context; the
        // application's is used then.
        this.context = fragment.getContext() != null ? fragment.getContext() : SWApplication.getAppContext();
        this.imageWidthPixel = Global.convertToPx(this.context, 100);
    }

    @Override
    public ProductRecyclerAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Every view type inflates the same card layout, and the holder looks up all its child
        // views once here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listviewitem_productcard, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Because holders are recycled, each branch below sets a view both ways (visible or gone,
     * listener set or cleared) so no state from a previous row is left behind.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String jsonStringPosition = dataSource.get(position).toString();
        String fitScoreType;
        final String productID;
        final TextView productnametext = holder.productNameTextView;
        TextView description = holder.description;
        TextView fitScore = holder.fitScore;
        ImageView productImage = holder.productImage;
        ImageView fitBackground = holder.fitBackground;

        JsonParser jsonParser = new JsonParser();

        try {

            // The cast assumes the row is a JSON object; only JsonSyntaxException is caught below,
            // so other parse failures propagate.
            JsonObject jobject = (JsonObject) jsonParser.parse(jsonStringPosition);

            // Product fields may sit under "product_details" or at the top level; getAsJsonObject
            // yields null when the member is absent, which selects the top-level object.
            JsonObject jdetails = jobject.getAsJsonObject("product_details");

            if(jdetails==null) {
                jdetails = jobject;
            }

            // The image URL is always read from the top level, even when the other fields come
            // from product_details.
            String imageUrl = JsonTools.parseStringOrSpace(jobject, "product_image");
            String finalImageUrl = null;


            // Both thumbnail forms end as the full-size JPEG; for example "a_thumb.jpg" becomes
            // "a_thumb.png" and then "a_full.jpg", and "a_thumb.png" goes straight to
            // "a_full.jpg".
            if(imageUrl!= null) {

                // could be jpg or png
                // get thumbnail first to see whether it's png
                imageUrl= imageUrl.replace("_thumb.jpg", "_thumb.png");

                // get final image from thumbnail url found
                finalImageUrl= imageUrl.replace("_thumb.png", "_full.jpg");


            // An empty or blank URL (parseStringOrSpace gives " " when none is sent) skips Picasso
            // and shows the placeholder thumbnail instead.
            if(imageUrl != null && !imageUrl.trim().isEmpty()) {
                Picasso.get().load(finalImageUrl).noFade()
                        .placeholder(R.drawable.evralix_product_thumb)
                        .into(productImage);
            } else {
                // A recycled ImageView may still have a load pending from its previous row;
                // cancelling it keeps that image from replacing the placeholder.
                Picasso.get().cancelRequest(productImage);
                productImage.setImageResource(R.drawable.evralix_product_thumb);
            }

            }

            String productName = JsonTools.parseStringOrSpace(jdetails, "brand_name") + " " +  JsonTools.parseStringOrSpace(jdetails, "product_name") ;
            final String productUPC = JsonTools.parseStringOrSpace(jdetails, "upc");
            String descrip = JsonTools.parseStringOrSpace(jdetails, "product_description") + " " + JsonTools.parseStringOrSpace(jdetails, "product_size")+ " " + JsonTools.parseStringOrSpace(jdetails, "product_size_unit") ;
            String fitScoreString = JsonTools.parseStringOrSpace(jdetails, "fit_score");

            fitScoreType = JsonTools.parseStringOrSpace(jdetails, "fit_score_type");
            JsonTools.parseStringOrSpace(jdetails, "matches_avoids");

            // This id, taken from product_details when present, is the one sent with the
            // add-to-list and rating requests below.
            productID = JsonTools.parseStringOrSpace(jdetails,"id");

            // Gson reads the whole row, not product_details, so stores, ratings, online stores and
            // the share fields come from the top level.
            final ApiSearchProduct searchProduct = new Gson().fromJson(jsonStringPosition, ApiSearchProduct.class);



            // The stores row is shown here and hidden when the product has no stores.
            if(searchProduct.stores!= null && searchProduct.stores.length  > 0)
            {
                // The count is of store entries, while the text choice depends on distinct chain
                // names; for example, three stores from two chains show "Available at 3 stores
                // near you", and three stores of one chain show that chain's name.
                int count = searchProduct.stores.length;
                String onlyChainName = searchProduct.stores[0].chain_name;
                List<String> chainNames = new ArrayList<String>();

                for(ApiStore store : searchProduct.stores)
                {
                    if(!chainNames.contains(store.chain_name)) {
                        chainNames.add(store.chain_name);
                    }
                }

                if(chainNames.size() > 1)
                {
                    holder.storesTextView.setText("Available at " + count + " stores near you");
                } else {

                    // If every store has a null chain name, the single distinct entry is null and
                    // the generic text is shown.
                    if(onlyChainName != null) {
                        holder.storesTextView.setText("Available at " + onlyChainName);
                    } else {
                        holder.storesTextView.setText("Available near you");
                    }

                }

                holder.storesLinearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.storesLinearLayout.setVisibility(View.GONE);
            }

            if(searchProduct.rating_stats !=null)
            {
                // Shows the server's like count; the like tap later parses this text back to an
                // integer.
                holder.likesText.setText(searchProduct.rating_stats.likes + "");
            } else {
                holder.likesText.setText("0");
            }

            // Zero means no usable online store; the first entry with a positive id wins, so ids
            // 0, 7, 9 select 7.
            int onlineStoreApiStoreId = 0;

            // if there's at least one online store given to us in the api response, display the "ORDER ONLINE" button

            if(searchProduct.onlineStores != null && searchProduct.onlineStores.length > 0)
            {
                for(ApiOnlineStore onlineStore: searchProduct.onlineStores)
                {
                    if(onlineStore.id > 0) {
                        onlineStoreApiStoreId = onlineStore.id;
                        break;
                    }
                }
            }

            if(onlineStoreApiStoreId > 0)
            {
                holder.onlineStoreLinearLayout.setVisibility(View.VISIBLE);

                final int apiOnlineStoreIdFinal = onlineStoreApiStoreId;
                holder.onlineStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Handler posts on the thread that handles the click, and the web view
                        // fragment is started 50 ms later; the cast requires the fragment's
                        // activity to be an EvraLixActivity.
                        Handler handler = new Handler();
                        final Bundle bundle = new Bundle();
                        // The buy URL combines the configured server host with the chosen online
                        // store id and the Gson-parsed product id.
                        bundle.putString("url", "https://" +  Global.getServerUrl(context) + "/product/buy?storeId=" + apiOnlineStoreIdFinal + "&productId=" + searchProduct.id);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((EvraLixActivity) fragment.getActivity()).startFragment(FragmentState.WEBVIEW, bundle, true);
                            }
                        }, 50);
                    }
                });

            } else {
                holder.onlineStoreLinearLayout.setVisibility(View.GONE);
            }

            boolean isEnabled = true;

            // A positive rating marks the product as already liked: the heart stays filled and
            // taps do nothing.
            if(searchProduct.rating != null && searchProduct.rating.rating > 0){
                isEnabled = false;
                holder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                holder.likesLayout.setOnClickListener(null);
            } else {
                // Restores the heart drawable saved in the tag by the ViewHolder constructor,
                // replacing any filled heart left by an earlier row.
                holder.likesImageView.setImageDrawable((Drawable) holder.likesImageView.getTag());
            }

            if(isEnabled) {
                // The like listener is set for unrated products and cleared for rated ones.
                holder.likesLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        Pref pref = new Pref(context);

                        long listId = pref.getShoppingListID();

                        // A list id of 0 means none is stored yet; it is fetched in the background
                        // and matched by the name "shopping list", then the tap goes on.
                        if(listId == 0)
                        {
                            // The anonymous subclass overrides onPostExecute to handle the list
                            // response, while the plain tasks below only send their requests.
                            MobileAPI_Get task = new MobileAPI_Get(context) {
                                @Override
                                protected void onPostExecute(String listResultsJson) {
                                    try {
                                        Gson gson = new Gson();
                                        ShoppingLists shoppingLists = gson.fromJson(listResultsJson, ShoppingLists.class);

                                        if(shoppingLists != null && shoppingLists.lists != null) {
                                            // Every list named "shopping list", ignoring case,
                                            // overwrites the stored id, so the last match is the
                                            // one kept.
                                            for(int i = 0; i < shoppingLists.lists.length; i++)
                                            {
                                                if(shoppingLists.lists[i].name.equalsIgnoreCase("shopping list"))
                                                {
                                                    pref.setShoppingListID(shoppingLists.lists[i].id);
                                                    Log.v("evralix", "Shopping list id set from API! : " + pref.getShoppingListID());
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Calling onClick again rereads the id from Pref; once it is
                                    // positive, the second pass takes the posting branch instead
                                    // of fetching again.
                                    if (pref.getShoppingListID() > 0) {
                                        onClick(view);
                                    } else {
                                        Toast.makeText(context, "Could not add product to List", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            task.execute("https://", "/list/listMobile.json");
                            return;
                        }

                        if(listId > 0) {

                            MobileAPI_Get addToListTask = new MobileAPI_Get(context);
                            // Two separate requests go out, one adding the product to the list and
                            // one rating it 1. Their results are not awaited, so the count and
                            // heart change at once.
                            addToListTask.execute("https://", "/list/addProductMobile/" + listId + ".json", "POST", "productId=" + productID);

                            MobileAPI_Get rateTask = new MobileAPI_Get(context);
                            rateTask.execute("https://", "/rating/rateMobile.json", "POST", "productId=" + productID, "rating=" + 1);

                            // The count is raised on screen only once the like is sent; text
                            // that is not an integer throws here.
                            int numLikes = Integer.parseInt(holder.likesText.getText().toString()) + 1;

                            holder.likesText.setText(numLikes + "");

                            // The heart is looked up inside the clicked layout, and its own
                            // listener is cleared along with the layout's listener.
                            ImageView imageView = (ImageView)view.findViewById(R.id.heartImageView);
                            // The heart found here is the one inside the tapped view.
                            imageView.setImageResource(R.drawable.heart_icon_filled);
                            imageView.setOnClickListener(null);
                            holder.likesLayout.setOnClickListener(null);

                            Toast.makeText(fragment.getActivity(), "Added product to List!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Could not add product to List", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
            }


            String iconLink;
            int drawableResourceId = 0;

            // allergy
            try {
                // Worked cases: type "allergy" shows the avoid icon with no number; "85" shows
                // green; "55" shows yellow; "20" shows red; "-1" shows the N/A icon and text. The
                // boundaries are inclusive at 70 and 40.
                if (fitScoreType != null && fitScoreType.equalsIgnoreCase("allergy")) {
                    iconLink = "avoid_large_2x";
                    drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                    fitScoreString = "";
                }
                else if (Integer.parseInt(fitScoreString) >= 70) { //green
                    iconLink = "green_large2x";
                    drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                } else if (Integer.parseInt(fitScoreString) >= 40) { //yellow
                    iconLink = "yellow_large2x";
                    drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                } else if (Integer.parseInt(fitScoreString) < 0) {
                    iconLink = "na_large";
                    drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                    fitScoreString = "N/A";
                } // N/A
                else {
                    iconLink = "red_large2x";
                    drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                } // red xmark
            }
            catch(NumberFormatException nfe)
            {
                // A blank score (parseStringOrSpace gives " ") or any non-integer text makes
                // parseInt throw, and the row falls back to the N/A icon and text.
                iconLink = "na_large";
                drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                fitScoreString = "N/A";
            }


            // The tag keeps the chosen drawable id as a string, and it stays "0" if getIdentifier
            // finds no match.
            fitBackground.setTag(Integer.toString(drawableResourceId));
            fitBackground.setImageResource(drawableResourceId);

            // The image tag carries the full-size URL, which is null when the row had no image
            // URL.
            productImage.setTag(finalImageUrl);
            fitScore.setText(fitScoreString);
            productnametext.setText(productName);
            // The UPC stored in the name tag is what the row tap later passes to loadProduct.
            productnametext.setTag(productUPC);
            description.setText(descrip);


            // The tag stores the UPC and id as one comma-joined string, such as "012345,77".
            holder.shareLayout.setTag(productUPC + "," + productID);

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // Sharing uses the Gson-parsed top-level fields rather than the
                        // product_details values shown on the card.
                        fragment.shareDialogOnClick(searchProduct.upc, searchProduct.id + "", searchProduct.product_image, searchProduct.fit_score_type, searchProduct.brand_name + " " + searchProduct.product_name);
                }
            });

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.loadProduct(productnametext.getTag().toString());

                }

            });

        } catch (JsonSyntaxException jse) {
            // A row that fails to parse keeps whatever its recycled holder last showed.
            jse.printStackTrace();
        }

    } // onBindViewHolder

    @Override
    public int getItemCount() {
        // The count follows the list size, so the list must be changed in step with any adapter
        // notification.
        return (this.dataSource != null ? this.dataSource.size() : 0);
    }

    /**
     * Holds the card's child views, found once when the view is inflated so each bind can reuse
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout layout;
        protected TextView productNameTextView;
        protected ImageView shareSpinner;
        protected ImageView productImage;
        protected ImageView fitBackground;
        protected TextView fitScore;
        protected TextView description;
        protected ImageView likesImageView;
        protected LinearLayout likesLayout;
        protected TextView likesText;
        protected LinearLayout shareLayout;
        protected LinearLayout storesLinearLayout;
        protected TextView storesTextView;
        protected LinearLayout onlineStoreLinearLayout;
        protected Button onlineStoreButton;

        public ViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.cardRelativeLayout);
            this.productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
            this.shareSpinner = (ImageView) view.findViewById(R.id.shareSpinner);
            this.productImage = (ImageView) view.findViewById(R.id.productImage);
            this.fitBackground = (ImageView) view.findViewById(R.id.fit_background);
            this.fitScore = (TextView) view.findViewById(R.id.fit_score);
            this.description = (TextView) view.findViewById(R.id.descriptionTextView);
            this.likesImageView = (ImageView) view.findViewById(R.id.heartImageView);
            // The tag stores the layout's original heart drawable, which the bind uses to restore
            // unliked rows.
            this.likesImageView.setTag(this.likesImageView.getDrawable());
            this.likesText = (TextView) view.findViewById(R.id.heartTextView);
            // The like tap target is the view with id shareLayout, while shareLayout below is
            // bound to shareLinearLayout.
            this.likesLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
            this.shareLayout = (LinearLayout) view.findViewById(R.id.shareLinearLayout);
            this.storesLinearLayout = (LinearLayout) view.findViewById(R.id.storesLinearLayout);
            this.storesTextView = (TextView) view.findViewById(R.id.storesTextView);
            this.onlineStoreButton = (Button) view.findViewById(R.id.onlineStoreButton);
            this.onlineStoreLinearLayout = (LinearLayout) view.findViewById(R.id.onlineStoreLinearLayout);
        }
    }


}
