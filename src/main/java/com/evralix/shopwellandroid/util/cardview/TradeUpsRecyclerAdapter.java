/*
 * Fills product cards in a RecyclerView with the alternate products found in one JSON response.
 * The constructor parses the response once into ApiProductAndTradeUps and keeps its
 * alternate_products array. Each bind turns one ApiTradeUp back into JSON and reads the card text
 * from it. Taps on a row or its share area go to the owning QuickFactsFragment. The like tap uses
 * the shopping list id stored in Pref, fetching the lists first when none is stored and then
 * repeating the tap.
 */
package com.evralix.shopwellandroid.util.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.QuickFactsFragment;
import com.evralix.shopwellandroid.models.ApiProductAndTradeUps;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.models.ApiTradeUp;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TradeUpsRecyclerAdapter extends RecyclerView.Adapter<TradeUpsRecyclerAdapter.ViewHolder> {

    /**
     * The raw response as given, used only for logging and parsing in the constructor.
     */
    private String dataSource;
    /**
     * The parsed alternate products; their order sets the card positions, and their length is the
     * item count.
     */
    private ApiTradeUp[] tradeUps;
    private int imageWidthPixel;
    private Context context;
    /**
     * One Gson instance is reused for the serializing and parsing done on each bind.
     */
    private Gson gson = new Gson();

    private FragmentManager fragmentManager;

    /**
     * The owning fragment, which receives the share and row-tap callbacks and supplies the
     * activity for toasts.
     */
    private QuickFactsFragment quickFactsContext;

    /**
     * The response must be non-null, since its length is read before anything is parsed.
     */
    public TradeUpsRecyclerAdapter(String dataSource, QuickFactsFragment fragment) {
        this.dataSource = dataSource;

        // log the response in chunks of 1000 characters
        int strLen = dataSource.length();
        int singleLogLimit = 1000;
        // The bound is inclusive, so a 2500-character response logs [0,1000), [1000,2000) and
        // [2000,2500), and a length that is an exact multiple of 1000 also logs an empty final
        // chunk.
        for (int i = 0; i <= strLen/singleLogLimit; i++) {
            int start = i * singleLogLimit;
            int end = (i + 1) * singleLogLimit;
            end = end > dataSource.length() ? dataSource.length() : end;
            Log.v("evralix", dataSource.substring(start, end));
        }

        ApiProductAndTradeUps productTradeUps = new Gson().fromJson(this.dataSource, ApiProductAndTradeUps.class);
        // Any product fields outside alternate_products are not kept by this adapter.
        tradeUps = productTradeUps.alternate_products;

        // The context comes directly from the fragment, so the fragment must already be attached
        // when the adapter is built.
        this.context = fragment.getContext();
        this.quickFactsContext = fragment;
        this.imageWidthPixel = Global.convertToPx(this.context, 100);
    }

    @Override
    public TradeUpsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listviewitem_productcard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Serializing the model back to JSON lets the same key-based reads used for search results
        // work here. Keys follow ApiTradeUp's serialized field names, and by default Gson omits
        // null fields, so those keys fall back to parseStringOrSpace's default.
        final String jsonStringPosition = gson.toJson(tradeUps[position], ApiTradeUp.class);
        String fitScoreType;
        final String productID;
        final TextView productnametext = holder.productNameTextView;
        TextView description = holder.description;
        TextView fitScore = holder.fitScore;
        ImageView productImage = holder.productImage;
        ImageView fitBackground = holder.fitBackground;

        JsonParser jsonParser = new JsonParser();

        try {

            JsonObject jobject = (JsonObject) jsonParser.parse(jsonStringPosition);

            // Unlike search results, trade-up fields are all read from the top-level object.
            String imageUrl = JsonTools.parseStringOrSpace(jobject, "product_image");
            String finalImageUrl = null;


            // Both thumbnail forms end as the full-size JPEG; for example "b_thumb.jpg" becomes
            // "b_thumb.png" and then "b_full.jpg".
            if(imageUrl!= null) {

                // could be jpg or png
                // get thumbnail first to see whether it's png
                imageUrl= imageUrl.replace("_thumb.jpg", "_thumb.png");

                // get final image from thumbnail url found
                finalImageUrl= imageUrl.replace("_thumb.png", "_full.jpg");


                // An empty or blank URL skips loading and shows the placeholder thumbnail.
                if(imageUrl != null && !imageUrl.trim().isEmpty()) {
                    Picasso.get().load(finalImageUrl).noFade()
                            .placeholder(R.drawable.evralix_product_thumb)
                            .into(productImage);
                } else {
                    // Cancelling any load still pending for a recycled ImageView keeps the
                    // previous row's image from replacing the placeholder.
                    Picasso.get().cancelRequest(productImage);
                    productImage.setImageResource(R.drawable.evralix_product_thumb);
                }

            }

            String productName = JsonTools.parseStringOrSpace(jobject, "brand_name") + " " +  JsonTools.parseStringOrSpace(jobject, "product_name") ;
            final String productUPC = JsonTools.parseStringOrSpace(jobject, "upc");
            String descrip = JsonTools.parseStringOrSpace(jobject, "product_description") + " " + JsonTools.parseStringOrSpace(jobject, "product_size")+ " " + JsonTools.parseStringOrSpace(jobject, "product_size_unit") ;
            String fitScoreString = JsonTools.parseStringOrSpace(jobject, "fit_score");

            fitScoreType = JsonTools.parseStringOrSpace(jobject, "fit_score_type");
            JsonTools.parseStringOrSpace(jobject, "matches_avoids");

            // This id is sent with the add-to-list and rating requests.
            productID = JsonTools.parseStringOrSpace(jobject,"id");

            // The same JSON is parsed back into a model, giving typed access to ratings, stores
            // and the share fields.
            final ApiTradeUp product = gson.fromJson(jsonStringPosition, ApiTradeUp.class);

            if(product.rating_stats !=null)
            {
                // Shows the like count from rating_stats; the like tap parses this text back to an
                // integer.
                holder.likesTextView.setText(product.rating_stats.likes + "");
            }
            else
            {
                holder.likesTextView.setText("0");
            }

            // The tag stores the UPC and id as one comma-joined string, such as "012345,77".
            holder.shareLayout.setTag(productUPC + "," + productID);

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    quickFactsContext.shareDialogOnClick(product.upc, product.id + "", product.product_image, product.fit_score_type, product.brand_name + " " + product.product_name);
                }
            });

            // The stores row is shown only when the product has stores, and hidden otherwise.
            if(product.stores != null && product.stores.length > 0)
            {
                // Three stores from two chains show "Available at 3 stores near you"; three stores
                // of a single chain show that chain's name, and a single null chain name shows the
                // generic text.
                int count = product.stores.length;
                String onlyChainName = product.stores[0].chain_name;
                List<String> chainNames = new ArrayList<String>();

                for(ApiStore store : product.stores)
                {
                    if(!chainNames.contains(store.chain_name)) {
                        chainNames.add(store.chain_name);
                    }
                }

                if(chainNames.size() > 1)
                {
                    holder.storesTextView.setText("Available at " + count + " stores near you");
                } else {

                    if(onlyChainName != null) {
                        holder.storesTextView.setText("Available at " + onlyChainName);
                    } else {
                        holder.storesTextView.setText("Available near you");
                    }

                }

                holder.storesLinearLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.storesLinearLayout.setVisibility(View.GONE);
            }

            boolean isEnabled = true;
            // The saved drawable and the cleared listener reset whatever the recycled holder last
            // showed before this row's rating is checked.
            holder.likesImageView.setImageDrawable((Drawable) holder.likesImageView.getTag());
            holder.likesLayout.setOnClickListener(null);

            // A positive rating keeps the heart filled and leaves no listener, so already-rated
            // products cannot be liked again.
            if(product.rating != null && product.rating.rating > 0){
                isEnabled = false;
                holder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
            }

            if(isEnabled) {
                holder.likesLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        Pref pref = new Pref(context);
                        // Zero means no list id has been stored yet.
                        long listId = pref.getShoppingListID();

                        // With no stored list id, the lists are fetched in the background; the last
                        // list named "shopping list" provides the id, then the tap goes on.
                        if(listId == 0)
                        {
                            // Only this task overrides onPostExecute to read the response; the
                            // tasks that post the like and the list entry ignore theirs.
                            MobileAPI_Get task = new MobileAPI_Get(context) {
                                @Override
                                protected void onPostExecute(String listResultsJson) {
                                    try {
                                        Gson gson = new Gson();
                                        ShoppingLists shoppingLists = gson.fromJson(listResultsJson, ShoppingLists.class);

                                        if(shoppingLists != null && shoppingLists.lists != null) {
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
                                    // After the fetch, onClick runs again and rereads the id, so a
                                    // found list leads straight into the posting branch.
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
                            // The list and rating requests are sent one after the other, and their
                            // results are not awaited before the card changes.
                            addToListTask.execute("https://", "/list/addProductMobile/" + listId + ".json", "POST", "productId=" + productID);

                            MobileAPI_Get rateTask = new MobileAPI_Get(context);
                            rateTask.execute("https://", "/rating/rateMobile.json", "POST", "productId=" + productID, "rating=" + 1);

                            // The listener is cleared on the layout that received the click, so
                            // later clicks do not post again.
                            ImageView imageView = (ImageView)view.findViewById(R.id.heartImageView);
                            imageView.setImageResource(R.drawable.heart_icon_filled);
                            view.setOnClickListener(null);

                            // The shown count goes up by one, for example "4" becomes "5". Text
                            // that is not an integer makes parseInt throw.
                            int currLikes = Integer.parseInt(holder.likesTextView.getText().toString()) + 1;
                            holder.likesTextView.setText(currLikes + "");

                            Toast.makeText(quickFactsContext.getActivity(), "Added product to List!", Toast.LENGTH_SHORT).show();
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
                // A blank or non-integer score, such as the " " default, lands here and shows N/A.
                iconLink = "na_large";
                drawableResourceId = this.context.getResources().getIdentifier(iconLink, "drawable", this.context.getPackageName());
                fitScoreString = "N/A";
            }


            // The tag keeps the drawable id as a string, and it stays "0" if getIdentifier finds
            // no match.
            fitBackground.setTag(Integer.toString(drawableResourceId));
            fitBackground.setImageResource(drawableResourceId);

            productImage.setTag(finalImageUrl);
            fitScore.setText(fitScoreString);
            productnametext.setText(productName);
            productnametext.setTag(productUPC);
            description.setText(descrip);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A row tap hands this product's UPC to the fragment.
                    quickFactsContext.goToTradeUp(productUPC);

                }

            });

        } catch (JsonSyntaxException jse) {
            // A row that fails to parse keeps whatever its recycled holder last showed.
            jse.printStackTrace();
        }


    } // onBindViewHolder

    @Override
    public int getItemCount() {
        // The count is the alternate product array's length, fixed when the adapter is
        // constructed.
        return this.tradeUps.length;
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
        protected LinearLayout likesLayout;
        protected ImageView likesImageView;
        protected TextView likesTextView;
        protected LinearLayout shareLayout;
        protected LinearLayout storesLinearLayout;
        protected TextView storesTextView;

        public ViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.cardRelativeLayout);
            this.productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
            this.shareSpinner = (ImageView) view.findViewById(R.id.shareSpinner);
            this.productImage = (ImageView) view.findViewById(R.id.productImage);
            this.fitBackground = (ImageView) view.findViewById(R.id.fit_background);
            this.fitScore = (TextView) view.findViewById(R.id.fit_score);
            this.description = (TextView) view.findViewById(R.id.descriptionTextView);
            this.likesLayout = (LinearLayout) view.findViewById(R.id.likesLayout);
            this.likesImageView = (ImageView) view.findViewById(R.id.heartImageView);
            // The tag stores the layout's original heart drawable for restoring unliked rows.
            this.likesImageView.setTag(this.likesImageView.getDrawable());
            this.likesTextView = (TextView) view.findViewById(R.id.heartTextView);
            // This later lookup replaces the one above, so the like tap target is the view with id
            // shareLayout.
            this.likesLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
            this.shareLayout = (LinearLayout) view.findViewById(R.id.shareLinearLayout);
            this.storesLinearLayout = (LinearLayout) view.findViewById(R.id.storesLinearLayout);
            this.storesTextView = (TextView) view.findViewById(R.id.storesTextView);
        }
    }


}
