/*
 * Shows a list of past receipts in which each row has a tappable header that expands or collapses
 * a section holding a receipt-image button and a two-column grid of the receipt's products.
 * Binding a receipt turns each of its ApiTradeUp products into a JSON string with Gson and hands
 * those strings to the nested product adapter. That adapter parses each string back, both as a
 * JsonObject and as an ApiTradeUp, to fill a product card with its image, name, description,
 * fit-score badge, store availability and like count. User actions go out through the callback:
 * the receipt button requests an image zoom dialog, and a card tap requests the product by its
 * UPC. A like tap rates the product and adds it to the shopping list whose id Pref holds, fetching
 * that id from the server first when it is still zero.
 */
package com.evralix.shopwellandroid.util.listadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiReceiptHistory;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.models.ApiTradeUp;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.customviews.SquareImageView;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.evralix.shopwellandroid.util.interfaces.ReceiptHistoryAdapterCallback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * List adapter for the receipt history; each row can expand to show the receipt's products.
 */

public class ReceiptHistoryRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Receives image-zoom and show-product requests from this adapter and from the nested product
     * adapter.
     */
    private ReceiptHistoryAdapterCallback callback;

    /**
     * Receipts shown one per row; may be null, in which case getItemCount reports zero rows.
     */
    private List<ApiReceiptHistory> dataArray;
    /**
     * Set in onCreateViewHolder from the parent's context.
     */
    private LayoutInflater inflater;
    /**
     * Set in onCreateViewHolder; binding only runs on holders that were created first, so it is
     * ready by then.
     */
    private Context context;

    /**
     * Created in onCreateViewHolder and used during binding to serialize each product for the
     * nested adapter.
     */
    private Gson gson;

    /**
     * Keeps the given list reference as it is; later changes to that list show up once the adapter
     * is notified.
     */
    public ReceiptHistoryRecyclerAdapter(ReceiptHistoryAdapterCallback callback, List<ApiReceiptHistory> dataArray) {
        this.callback = callback;
        this.dataArray = dataArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_receipt_history, parent, false);

        // These three fields are reassigned on every holder creation; each value comes from the
        // same parent, so the results are equivalent.
        inflater = LayoutInflater.from(parent.getContext());
        context = parent.getContext();
        gson = new Gson();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A fresh two-column vertical grid manager is needed for each bind, because a layout
        // manager already attached to one RecyclerView cannot be set on another.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // The position always comes from RecyclerView within getItemCount, so the non-empty check
        // is the only bound guard needed here.
        if (dataArray != null && dataArray.size() > 0) {
            if (holder instanceof ReceiptHistoryRecyclerAdapter.ViewHolder) {
                final ReceiptHistoryRecyclerAdapter.ViewHolder viewHolder = (ReceiptHistoryRecyclerAdapter.ViewHolder) holder;

                final ApiReceiptHistory receiptHistory = dataArray.get(position);
                // Filled below with one JSON string per product and handed to the nested adapter.
                final List<String> products = new ArrayList<>();

                viewHolder.recyclerView.setLayoutManager(sglm);

                final RelativeLayout receiptHeaderRelativeLayout = viewHolder.receiptHeaderRelativeLayout;
                final LinearLayout expandedLinearLayout = viewHolder.expandedLinearLayout;
                final ImageView arrowImageView = viewHolder.arrowImageView;

                // The expanded state exists only as the view's visibility; each tap flips it and
                // swaps the arrow between down and up.
                receiptHeaderRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandedLinearLayout.getVisibility() == View.VISIBLE) {
                            expandedLinearLayout.setVisibility(View.GONE);
                            Picasso.get().load(R.drawable.ic_keyboard_arrow_down_black_24dp).noFade().into(arrowImageView);

                        } else {
                            expandedLinearLayout.setVisibility(View.VISIBLE);
                            Picasso.get().load(R.drawable.ic_keyboard_arrow_up_black_24dp).noFade().into(arrowImageView);
                        }
                    }
                });

                final Button viewReceiptButton = viewHolder.viewReceiptButton;
                // Clearing the listener stops a recycled holder from opening the image of the
                // receipt it showed before.
                if (receiptHistory.imageUrl == null) {
                    viewReceiptButton.setOnClickListener(null);
                }
                if (receiptHistory.imageUrl != null) {
                    viewReceiptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imageUrl = receiptHistory.imageUrl;

                            // The scheme check is case-sensitive, so only URLs beginning with
                            // lowercase http: or https: are passed through unchanged.
                            if (imageUrl != null && imageUrl.startsWith("http:") == false && imageUrl.startsWith("https:") == false) {
                                // prefix URLs that lack the http: scheme
                                imageUrl = "http:" + imageUrl;
                            }

                            callback.openImageZoomDialog(imageUrl);
                        }
                    });
                }

                TextView receiptDateTextView = (TextView) viewHolder.receiptDateTextView;
                if (receiptHistory.date != null) {
                    String dateStr = receiptHistory.date;

                    // Parses UTC timestamps with a literal trailing Z, so an input with an offset
                    // or fractional seconds fails to parse.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Writes an abbreviated month name, a period, a two-digit day, a comma and the
                    // year; month names follow the device's default locale.
                    SimpleDateFormat displayFormat = new SimpleDateFormat("MMM. dd, yyyy");
                    // Starts as the raw string so that, if parsing fails, the label still shows
                    // the value as received.
                    String displayDate = receiptHistory.date;

                    try{
                        // parse gives a Date, getTime gives milliseconds, and format accepts that
                        // number as an instant.
                        displayDate = displayFormat.format(inputFormat.parse(dateStr).getTime());
                    }
                    catch(ParseException ex) {
                        ex.printStackTrace();
                    }

                    receiptDateTextView.setText(displayDate);

                    // The button label includes the same formatted date, or the raw string when
                    // parsing failed.
                    viewReceiptButton.setText("View " + displayDate + " Receipt");
                } else {
                    // Both texts are reset so a recycled row does not keep the previous receipt's
                    // date.
                    viewReceiptButton.setText("View Receipt");
                    receiptDateTextView.setText("");
                }

                // A null products array hides the section; an empty array keeps it visible with an
                // empty grid.
                if (receiptHistory.products != null) {
                    viewHolder.productsLinearLayout.setVisibility(View.VISIBLE);

                    ApiTradeUp[] products_raw =  receiptHistory.products;

                    for (ApiTradeUp tradeUp : products_raw) {
                        // Each product is serialized because the nested adapter takes JSON strings
                        // and parses them again when binding.
                        String productJson = gson.toJson(tradeUp, ApiTradeUp.class);

                        products.add(productJson);
                    }

                    // A new nested adapter is attached on every bind, so the grid never shows
                    // products from a recycled row.
                    ReceiptProductsRecyclerAdapter adapter = new ReceiptProductsRecyclerAdapter(products);
                    viewHolder.recyclerView.setAdapter(adapter);
                } else {
                    viewHolder.productsLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataArray != null) {
            return dataArray.size();
        } else {
            return 0;
        }
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so callers must notify the adapter
     * themselves for rows to redraw.
     */
    public void setData(List<ApiReceiptHistory> dataArray) {
        this.dataArray = dataArray;
    }

    /**
     * Looks up each row's views once at creation so binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout gridLayout;
        protected SquareImageView topLeftImageView, topRightImageView,
                bottomLeftImageView, bottomRightImageView;

        protected Button viewReceiptButton;
        protected RelativeLayout receiptHeaderRelativeLayout;
        protected TextView receiptDateTextView;
        protected ImageView arrowImageView;
        protected LinearLayout productsLinearLayout, expandedLinearLayout;

        protected RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            viewReceiptButton = (Button) itemView.findViewById(R.id.viewReceiptButton);
            receiptHeaderRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.headerRelativeLayout);
            receiptDateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            arrowImageView = (ImageView) itemView.findViewById(R.id.arrowImageView);
            productsLinearLayout = (LinearLayout) itemView.findViewById(R.id.productsLinearLayout);
            expandedLinearLayout = (LinearLayout) itemView.findViewById(R.id.expandedLinearLayout);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Declared as a non-static inner class so its click handlers can reach the outer adapter's
     * callback.
     */
    public class ReceiptProductsRecyclerAdapter extends RecyclerView.Adapter<ReceiptHistoryRecyclerAdapter.ReceiptProductsRecyclerAdapter.ViewHolder> {
        /**
         * Each entry is the JSON form of one ApiTradeUp, as produced by the outer adapter's
         * binding.
         */
        private List<String> dataSource;

        /**
         * Set in onCreateViewHolder; used for resource lookup, for Pref and for the API requests
         * started on a like tap.
         */
        private Context context;

        // Product image width in pixels.
        private int imageWidthPixel;

        private final int DELETE_ITEM;

        /**
         * Holds one product card's views; the like, share and close controls are set to their
         * starting state here.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected RelativeLayout layout;
            protected TextView productNameTextView;
            protected ImageView shareSpinner;
            protected ImageView productImage;
            protected ImageView fitBackground;
            protected TextView fitScore;
            protected TextView description;

            protected ImageView likesImageView;
            protected Drawable defaultHeart;
            protected TextView likesText;
            protected LinearLayout likesLayout;
            protected LinearLayout shareLayout;

            // Stores chain information
            protected LinearLayout storesLinearLayout;
            protected TextView storesTextView;
            protected ImageView closeButton;

            public ViewHolder(View itemView) {
                super(itemView);

                layout = (RelativeLayout) itemView.findViewById(R.id.cardRelativeLayout);
                productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                shareSpinner = (ImageView) itemView.findViewById(R.id.shareSpinner);
                productImage = (ImageView) itemView.findViewById(R.id.productImage);
                fitBackground = (ImageView) itemView.findViewById(R.id.fit_background);
                fitScore = (TextView) itemView.findViewById(R.id.fit_score);
                description = (TextView) itemView.findViewById(R.id.descriptionTextView);

                likesImageView = (ImageView) itemView.findViewById(R.id.heartImageView);
                // The heart drawable from the layout is kept so that binding can restore it on a
                // recycled card.
                defaultHeart = likesImageView.getDrawable();
                likesText = (TextView) itemView.findViewById(R.id.heartTextView);
                // The like tap target is the view with id shareLayout, which is separate from the
                // share row below.
                likesLayout = (LinearLayout) itemView.findViewById(R.id.shareLayout);

                shareLayout = (LinearLayout) itemView.findViewById(R.id.shareLinearLayout);
                // The share row is hidden on every card created by this adapter.
                shareLayout.setVisibility(View.GONE);

                storesLinearLayout = (LinearLayout) itemView.findViewById(R.id.storesLinearLayout);
                storesTextView = (TextView) itemView.findViewById(R.id.storesTextView);
                closeButton = (ImageView) itemView.findViewById(R.id.closeButton);

                // Hidden at creation, but every successful bind sets it visible again.
                closeButton.setVisibility(View.GONE);
            }
        }

        public ReceiptProductsRecyclerAdapter(List<String> productDataSource) {
            DELETE_ITEM = 48934;
            this.dataSource = productDataSource;
        }

        /**
         * Replaces the product strings and redraws the whole grid.
         */
        public void setData(final List<String> data) {
            this.dataSource = data;
            notifyDataSetChanged();
        }

        @Override
        public ReceiptHistoryRecyclerAdapter.ReceiptProductsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem_productcard, parent, false);
            context = parent.getContext();
            // Stored from Global.convertToPx(context, 100), recomputed each time a card view is
            // created.
            imageWidthPixel = Global.convertToPx(context, 100);

            ReceiptHistoryRecyclerAdapter.ReceiptProductsRecyclerAdapter.ViewHolder viewHolder = new ReceiptHistoryRecyclerAdapter.ReceiptProductsRecyclerAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ReceiptHistoryRecyclerAdapter.ReceiptProductsRecyclerAdapter.ViewHolder holder, int position) {
            Log.v("evralix", "onbindviewholder position " + position);

            // A parse failure of this string throws JsonSyntaxException, which the catch at the
            // end logs, skipping the rest of this card's binding.
            final String productJson = dataSource.get(position).toString();

            TextView productNameTextView = holder.productNameTextView;
            ImageView fitBackground = holder.fitBackground;

            JsonParser parser = new JsonParser();
            JsonObject productJsonObject;

            try {
                productJsonObject = (JsonObject) parser.parse(productJson);
                JsonObject product_json = productJsonObject.getAsJsonObject("product_details");
                // Fall back to the top-level object when there is no product_details
                if (product_json == null) {
                    product_json = productJsonObject;
                }

                String image = "";
                String imageName = "na_large";
                String imageUrl = null;

                String productName = "";
                String upc = "";
                String description = "";
                String fitScore = "";
                String fitScoreType = "";

                // The image is read from the top-level object, not from product_details.
                image = JsonTools.parseStringOrSpace(productJsonObject,"product_image");

                String text = "";

                // When image is null neither branch runs and the image view keeps whatever it
                // showed before.
                if (image != null) {
                    image = image.replace("_thumb.jpg", "_thumb.png");
                    // For example, x_thumb.jpg becomes x_thumb.png and then imageUrl x_full.jpg,
                    // so both thumbnail forms load the full-size JPEG.
                    imageUrl = image.replace("_thumb.png", "_full.jpg");

                    if (image != null && !image.trim().isEmpty()) {
                        Picasso.get().load(imageUrl).noFade().placeholder(R.drawable.evralix_product_thumb).into(holder.productImage);
                    } else {
                        // Cancelling stops an earlier load from landing on this recycled view
                        // after the placeholder is set.
                        Picasso.get().cancelRequest(holder.productImage);
                        holder.productImage.setImageResource(R.drawable.evralix_product_thumb);
                    }
                }

                // Brand and product name are joined with one space.
                productName = JsonTools.parseStringOrSpace(product_json,"brand_name") + " " + JsonTools.parseStringOrSpace(product_json,"product_name");
                upc = JsonTools.parseStringOrSpace(product_json, "upc");
                // Description, size and size unit are joined with single spaces into one line.
                description = JsonTools.parseStringOrSpace(product_json,"description") + " " +
                        JsonTools.parseStringOrSpace(product_json, "product_size") + " " +
                        JsonTools.parseStringOrSpace(product_json,"product_size_unit");
                fitScore = JsonTools.parseStringOrSpace(product_json,"fit_score");
                fitScoreType = JsonTools.parseStringOrSpace(product_json,"fit_score_type");
                JsonTools.parseStringOrSpace(product_json, "matches_avoids");
                final String productID = JsonTools.parseStringOrSpace(product_json, "id");

                // The same JSON is parsed again as ApiTradeUp to read stores, rating_stats and
                // rating as typed fields.
                ApiTradeUp tradeUp = new Gson().fromJson(productJson, ApiTradeUp.class);
                if (tradeUp.stores != null && tradeUp.stores.length > 0) {

                    // chainCount counts store entries, not distinct chains. With three stores in
                    // chains A, A and B the text reads Available at 3 stores near you; with all
                    // three in chain A it reads Available at A.
                    int chainCount = tradeUp.stores.length;
                    // The single-chain text uses the first store's chain name; if that name is
                    // null the generic text is shown instead.
                    String store = tradeUp.stores[0].chain_name;
                    List<String> stores = new ArrayList<>();
                    for (ApiStore tempStore : tradeUp.stores) {
                        if (!stores.contains(tempStore.chain_name)) {
                            stores.add(tempStore.chain_name);
                        }
                    }
                    if (stores.size() > 1) {
                        holder.storesTextView.setText("Available at "+ chainCount +" stores near you");
                    } else if (store != null) {
                        holder.storesTextView.setText("Available at "+ store);
                    } else {
                        holder.storesTextView.setText("Available near you");
                    }

                    holder.storesLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.storesLinearLayout.setVisibility(View.GONE);
                }

                if (tradeUp.rating_stats != null) {
                    // likesText must hold a plain integer, because the like handler parses it to
                    // increment the count.
                    holder.likesText.setText((tradeUp.rating_stats.likes)+"");
                } else {
                    holder.likesText.setText("0");
                }
                holder.closeButton.setVisibility(View.VISIBLE);

                // TODO: how to remove onClickListener when user already rated?
                boolean haterFilter = true;
                // The default heart is restored first so a recycled card does not keep a filled
                // heart from another product.
                holder.likesImageView.setImageDrawable(holder.defaultHeart);
                // Any positive rating marks the product as already liked: the heart is filled and
                // no like listener is installed.
                if (tradeUp.rating != null && tradeUp.rating.rating > 0) {
                    // this represents the user's own rating only
                    haterFilter = false;
                    // User already rated product; show the filled heart
                    holder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                }

                if (haterFilter) {
                    // set onClickListner to like products
                    holder.likesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A new Pref is created on each tap to read the stored shopping list
                            // id.
                            Pref pref = new Pref(context);
                            // get shopping list ID from pref
                            Long listID = pref.getShoppingListID();
                            // An id of zero means none is stored yet. The handler fetches the
                            // user's lists, stores the id of the list named shopping list
                            // (case-insensitive; the last match wins), then runs this same onClick
                            // again if an id above zero was stored.
                            if (listID == 0) {
                                // just in case value was not set before, get from EvraLix API
                                new MobileAPI_Get(context) {
                                    @Override
                                    protected void onPostExecute(String listResult) {
                                        try {
                                            // Any exception while reading the response is logged
                                            // and skipped, and the id check below still runs.
                                            ShoppingLists lists = new Gson().fromJson(listResult, ShoppingLists.class);
                                            if (lists != null && lists.lists != null) {
                                                //Loop through lists and find shopping list and set shopping arg to string value
                                                for (int j = 0; j < lists.lists.length; j++) {
                                                    if (lists.lists[j].name.equalsIgnoreCase("shopping list")) {
                                                        // reset value to Pref
                                                        pref.setShoppingListID(lists.lists[j].id);
                                                        Log.v("evralix", "Shopping list id set from API! : " + pref.getShoppingListID());
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (pref.getShoppingListID() > 0) {
                                            // Re-entering onClick with the same view performs the
                                            // like once the id is stored; if the id is still zero,
                                            // nothing happens.
                                            onClick(v);
                                        }
                                    }
                                }.execute("http://", "/list/listMobile.json");
                                // Returning here keeps the like from running before the list id is
                                // known; it runs only through the callback above.
                                return;
                            }
                            // Only a positive id leads to a like; any other nonzero value makes
                            // the tap do nothing.
                            if (listID > 0) {
                                // increase like (thumbs up) count in UI
                                holder.likesText.setText((Integer.parseInt(holder.likesText.getText().toString()) + 1) + "");
                                // add product to shopping list
                                new MobileAPI_Get(context).execute("http://",
                                        "/list/addProductMobile/" + listID + ".json",
                                        "POST",
                                        "productId=" + productID);
                                // API request to set 'likes' feedback for this product
                                new MobileAPI_Get(context).execute("http://",
                                        "/rating/rateMobile.json",
                                        "POST",
                                        "productId=" + productID,
                                        "rating=1");
                                // change heart from white to red
                                ImageView likeImage = (ImageView) v.findViewById(R.id.heartImageView);
                                likeImage.setImageResource(R.drawable.heart_icon_filled);
                                // stop further taps from re-rating or re-adding to shopping list
                                v.setOnClickListener(null);
                            }
                        }
                    });
                } else {
                    // Cleared for rated products so a listener left from a recycled card cannot
                    // re-rate this product.
                    holder.likesLayout.setOnClickListener(null);
                }

                try {
                    // An allergy type shows the avoid badge with no text. Otherwise, for example,
                    // 85 is green, 55 is yellow, 12 is red and -1 is N/A, each number other than
                    // -1 showing as text. Non-numeric or blank scores throw NumberFormatException
                    // and also show N/A.
                    if (fitScoreType != null && fitScoreType.equalsIgnoreCase("allergy")) {
                        imageName = "avoid_large_2x";
                    } else if (Integer.parseInt(fitScore) >= 70) {
                        imageName = "green_large2x";
                        text = fitScore;
                    } else if (Integer.parseInt(fitScore) >= 40) {
                        imageName = "yellow_large2x";
                        text = fitScore;
                    } else if (Integer.parseInt(fitScore) < 0)
                    {
                        imageName = "na_large";
                        text = "N/A";
                    }
                    else {
                        imageName = "red_large2x";
                        text = fitScore;
                    }
                } catch (NumberFormatException N) {
                    imageName = "na_large";
                    text = "N/A";
                }

                // The badge drawable is looked up by name at runtime; getIdentifier returns 0 when
                // no drawable of that name exists.
                int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

                // The resource id is also kept as a string tag on the badge view.
                fitBackground.setTag(Integer.toString(resId));

                fitBackground.setImageResource(resId);

                // Tags the image view with the full-size URL, which may be null when no image was
                // given.
                holder.productImage.setTag(imageUrl);

                holder.fitScore.setText(text);
                holder.productNameTextView.setText(productName);
                // The UPC is stored as a tag so the card's click listener can read it back later.
                holder.productNameTextView.setTag(upc);
                holder.description.setText(description);

                final TextView nameTextView = productNameTextView;

                // Tapping a card sends the UPC stored in the name view's tag to the callback.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.showProductByUpc(nameTextView.getTag().toString());
                    }
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null data source yields an empty grid rather than an exception.
            return (dataSource != null) ? dataSource.size() : 0;
        }
    }
}
