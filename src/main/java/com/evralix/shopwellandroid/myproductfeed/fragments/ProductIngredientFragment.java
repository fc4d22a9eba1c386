/*
 * Fetches a product's ingredient data by UPC and shows it in an ingredients view, hiding the
 * progress bar once a successful response arrives. The inner ProductIngredientsModel parses the
 * JSON and keeps three things: the ingredient text, highlight ranges built by
 * ProductIngredientHighlight, and a deduplicated list of "avoid" substrings. The view then asks
 * the model for plain text, colored text and allergen strings. Highlight positions index into the
 * raw text, which still contains paragraph tags.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductIngredientsView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductIngredientFragment extends SWBaseFragment {

    public static String TAG = "ProductIngredientFragment";
    private SWProduct product;
    private ProductIngredientsView productIngredientsView;
    private ProgressBar pBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_ingredient, container, false);
        this.productIngredientsView = (ProductIngredientsView) view.findViewById(R.id.product_ingredients_view);
        this.pBar = view.findViewById(R.id.pBar);
        this.pBar.setVisibility(View.VISIBLE);
        // Without a "product" argument no request is made and the progress bar stays visible.
        if (this.getArguments() != null && this.getArguments().containsKey("product")) {
            this.product = (SWProduct) this.getArguments().getSerializable("product");
            if (this.product != null) {
                this.getProductIngredients();
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getProductIngredients() {
        //This code is also used by the idling resource to prevent espresso to enter a path when a call to the network is made.
        EspressoIdlingResource.increment();

        // Looks up ingredients by the product's UPC, not by an internal id.
        SWNetworkLayer.getSharedInstance().getProductIngredientsForUPC(product.productUpc, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorResponse, int statusCode) {
                //Once we have a response from the network, we need to decrement this
                EspressoIdlingResource.decrement();
                    try {
                        // On an error only the server message is logged; the progress bar stays
                        // visible and the view is not updated.
                        if (errorResponse != null){
                            Log.v(ProductIngredientFragment.TAG, errorResponse.getString("message"));
                        } else {
                            pBar.setVisibility(View.INVISIBLE);
                            parseIngredientsJson((JSONObject) response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Builds the model from the whole response object and hands it to the view, which reads the
     * text and allergen strings from it.
     */
    private void parseIngredientsJson(JSONObject ingredientsJson) {
        ProductIngredientsModel productIngredientsModel = new ProductIngredientsModel(ingredientsJson);
        this.productIngredientsView.updateWithIngredientsModel(productIngredientsModel);

    }

    /**
     * One colored range of the ingredient text; any field that is missing or null in the JSON
     * keeps its default, an empty string or 0.
     */
    public class ProductIngredientHighlight {
        public String preference = "";
        public String qualifier = "";
        public int startPosition = 0;
        public int stopPosition = 0;

        /**
         * A present but wrongly typed value throws, so the fields after it keep their defaults.
         */
        public ProductIngredientHighlight(JSONObject highlightAsJSON) {
            try {
                if (highlightAsJSON.has("preference") && !highlightAsJSON.isNull("preference")) {
                    this.preference = highlightAsJSON.getString("preference");
                }
                if (highlightAsJSON.has("qualifier") && !highlightAsJSON.isNull("qualifier")) {
                    this.qualifier = highlightAsJSON.getString("qualifier");
                }
                if (highlightAsJSON.has("start_position") && !highlightAsJSON.isNull("start_position")) {
                    this.startPosition = highlightAsJSON.getInt("start_position");
                }
                if (highlightAsJSON.has("stop_position") && !highlightAsJSON.isNull("stop_position")) {
                    this.stopPosition = highlightAsJSON.getInt("stop_position");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsed ingredient data; stopPosition is inclusive, so start 4 and stop 8 cover five
     * characters.
     */
    public class ProductIngredientsModel {
        private String ingredientsString = "";
        public int ingredientsCount = 0;
        public String HighlightQualifierWant = "want";
        public String HighlightQualifierDontWant = "dont_want";
        public String HighlightQualifierAvoid = "avoid";
        private ArrayList<ProductIngredientHighlight> highlights = new ArrayList<ProductIngredientHighlight>();
        private ArrayList<String>allergens = new ArrayList<String>();
        private ArrayList<String>facilityAllergens = new ArrayList<String>();

        public ProductIngredientsModel(JSONObject ingredientsJson) {
            try {
                if (ingredientsJson.has("ingredients") && !ingredientsJson.isNull("ingredients")) {
                    this.ingredientsString = ingredientsJson.getString("ingredients");
                }
                if (ingredientsJson.has("highlights") && !ingredientsJson.isNull("highlights")) {
                    JSONArray highlightsArray = ingredientsJson.getJSONArray("highlights");
                    for (int i = 0; i < highlightsArray.length(); i++) {
                        JSONObject highlightAsJson = highlightsArray.getJSONObject(i);
                        ProductIngredientHighlight highlight = new ProductIngredientHighlight(highlightAsJson);
                        highlights.add(highlight);
                    }

                    // Collects the text of each avoid range once, so two highlights that both
                    // cover "peanut" give one allergen entry; ranges index the raw text, tags
                    // included.
                    for(ProductIngredientHighlight highlight: highlights)
                    {
                        if (highlight.qualifier.equals(this.HighlightQualifierAvoid))
                        {
                            String allergen = this.ingredientsString.substring(highlight.startPosition,highlight.stopPosition + 1);
                            if (!this.allergens.contains(allergen)) {
                                this.allergens.add(allergen);
                            }

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Strips paragraph tags from the raw text without applying any highlights.
         */
        public String getIngredientsString() {
            String ingredients = this.ingredientsString.replace("<p>", "");
            ingredients = ingredients.replace("</p>","");
            return ingredients;
        }

        /**
         * Spans are set on the raw text while positions still match it, and the builder moves them
         * along as tags are removed. Want ranges are green, avoid and dont_want ranges are red,
         * and any other qualifier is left uncolored.
         */
        public Spannable getIngredientsColoredString() {
            SpannableStringBuilder ingredientsColoredString = new SpannableStringBuilder(this.ingredientsString);
            for (ProductIngredientHighlight highlight: this.highlights) {
                if (highlight.qualifier.equals(this.HighlightQualifierWant)) {
                    ingredientsColoredString.setSpan(new ForegroundColorSpan(Color.GREEN), highlight.startPosition, highlight.stopPosition + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (highlight.qualifier.equals(this.HighlightQualifierAvoid) || highlight.qualifier.equals(this.HighlightQualifierDontWant)) {
                    ingredientsColoredString.setSpan(new ForegroundColorSpan(Color.RED), highlight.startPosition, highlight.stopPosition + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // Every "<p>" and every "</p>" is removed here, as in
            // getIngredientsString.
            int ind = this.ingredientsString.indexOf("<p>");
            // Each search restarts at the same index, because the text after a removed tag has
            // moved three characters to the left.
            while (ind >= 0) { ingredientsColoredString.replace(ind, ind + 3, ""); ind = ingredientsColoredString.toString().indexOf("<p>", ind);}

            // Look up the closing tag in the already shortened text
            ind = ingredientsColoredString.toString().indexOf("</p>");
            // Restarts at the removal index, because the later text has moved four characters to
            // the left.
            while (ind >= 0) { ingredientsColoredString.replace(ind, ind + 4, ""); ind = ingredientsColoredString.toString().indexOf("</p>", ind);}

            return  ingredientsColoredString;
        }

        /**
         * Trims the brackets from the list's toString, so [milk, soy] becomes "milk, soy" and an
         * empty list gives an empty string.
         */
        public String getAllergensString()
        {
            String allergens = this.allergens.toString().replace("[", "");
            allergens = allergens.replace("]", "");
            return allergens;
        }

        public String getFacilityAllergensString()
        {
            String allergens = this.facilityAllergens.toString().replace("[", "");
            allergens = allergens.replace("]", "");
            return allergens;
        }

    }

}
