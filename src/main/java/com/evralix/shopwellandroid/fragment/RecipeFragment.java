/*
 * Shows one recipe passed in as JSON. onCreateView parses the "jsondata" argument into an
 * ApiRecipe, sets the action bar title and reads an HTML nutrition template from assets into
 * nutritionHtmlString. onViewCreated loads the recipe image, attaches a three-page pager
 * (nutrition, steps, ingredients) to the tab strip and sends a MobileAPI request whose answer
 * returns through processResult. The nutrition page fills the template by turning recipeNutrition
 * into a JsonObject and swapping each key-named token for its value, then writing "--" into the
 * tokens that remain. Tapping an ingredient that has a linked UPC requests that product, and
 * processResult opens the product fragment 250 ms later.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiRecipe;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeFragment extends Fragment implements AsyncResponse {

    /**
     * Application context set in onCreateView; it is also handed to the pager adapter for
     * inflating pages.
     */
    private Context context;
    private Gson gson;
    private Pref pref;
    /**
     * UPC of the most recently tapped linked ingredient; processResult reads it when it builds the
     * product bundle.
     */
    private String selectedUPC;
    /**
     * Template HTML that setupWebView and its helpers rewrite in place, so each replacement works
     * on the output of the one before.
     */
    private String nutritionHtmlString;

    private ApiRecipe apiRecipe;
    /**
     * Recipe nutrition as a JSON object whose keys are also the token names in the template;
     * setupWebView sets it before replaceToken walks it.
     */
    JsonObject nutritionList;

    private ImageView recipeImageView;

    private MobileAPI mobileAPI;
    private ViewPager viewPager;

    // Request ids for MobileAPI callbacks
    private final int GO_TO_PRODUCT = 4328;
    private final int GET_RECIPE = 4327;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recipe, container, false);

        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        // The application context, unlike the fragment, outlives this view; it backs Pref, the
        // asset read and the adapter's inflater.
        context = this.getContext().getApplicationContext();

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity)getActivity()).setFragmentState(FragmentState.RECIPE);

        // Hide the nav bar
        ((EvraLixActivity) getActivity()).hideNavBar();

        pref = new Pref(context);
        gson = new Gson();

        // getArguments() must be non-null here; if the "jsondata" key is missing, apiRecipe stays
        // null, and onViewCreated checks for that before building the pager.
        String jsonData = getArguments().getString("jsondata");

        if(jsonData != null){
            apiRecipe = gson.fromJson(jsonData, ApiRecipe.class);
        }

        // With a null apiRecipe the title expression throws; the exception is caught and printed,
        // so the view is still returned.
        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<small>" + apiRecipe.shortTitle + "</small>"));
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The tokens in this asset are nutrition field names that replaceHtml later swaps for
            // values.
            InputStream is = context.getAssets().open("recipe_nutritest.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            nutritionHtmlString = new String(buffer);

        } catch (IOException e) {
        }

        return view;
    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        recipeImageView = (ImageView) view.findViewById(R.id.recipeImageView);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);

        // All setup below needs the parsed recipe; without one the pager gets no adapter and no
        // request is sent.
        if (apiRecipe != null) {

            if (apiRecipe.imageUrl != null) {
                String _thumbnailUrl = apiRecipe.imageUrl.replace("https:", "http:");

                Picasso.get().load(_thumbnailUrl).into(recipeImageView);
            }

            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(apiRecipe, context);
            viewPager.setAdapter(customPagerAdapter);

            // The tab strip takes its tab titles from the adapter's getPageTitle, so it is
            // attached after setAdapter.
            tabs.setViewPager(viewPager);

            // Set the current item to "Steps" tab (index 1)
            viewPager.setCurrentItem(1);

            float density = getContext().getResources().getDisplayMetrics().density;
            // Converts 14 dp to pixels and rounds to the nearest; e.g. density 2.0 gives 28.5,
            // which the cast turns into 28.
            float scaledPixels = 14 * density + 0.5f;

            tabs.setTextSize((int) scaledPixels);

            // The answer comes back to processResult under GET_RECIPE; the path is built from the
            // recipe id plus the user's family string.
            new MobileAPI(this, GET_RECIPE, "Loading...")
                    .read("http://", "/recipe/get/" + apiRecipe.id + "?format=json" + User.getInstance().getApiFamilyString());
        }

    }

    /**
     * Builds each page when asked: position 0 is the nutrition WebView, 1 the steps list and any
     * other position the ingredients list. Each page is added to the container and returned as its
     * own key, which is what isViewFromObject and destroyItem rely on.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private ApiRecipe mRecipe;
        private Context mContext;

        public CustomPagerAdapter(ApiRecipe recipe, Context context) {
            mContext = context;
            mRecipe = recipe;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = null;

            // Nutrition
            if (position == 0){
                // Inflated without attaching, then added to the container explicitly below.
                layout = (ViewGroup) inflater.inflate(R.layout.page_recipe_nutrition, collection, false);

                final WebView webView = (WebView) layout.findViewById(R.id.webView);

                // Fills the fragment's template from apiRecipe before the page is shown, so
                // onCreateView must already have loaded nutritionHtmlString.
                setupWebView(webView);
                collection.addView(layout);
            }
            // Steps
            else if (position == 1) {
                layout = (ViewGroup) inflater.inflate(R.layout.page_recipe_steps, collection, false);
                LinearLayout stepsLayout = (LinearLayout) layout.findViewById(R.id.stepsLayout);

                if (mRecipe != null){

                    if (mRecipe.steps != null) {

                        // The loop reads the fragment's apiRecipe while the null checks read
                        // mRecipe; onViewCreated passes apiRecipe in, so both are the same object.
                        for (ApiRecipe.ApiRecipeStep step : apiRecipe.steps) {

                            LinearLayout recipeStepView = (LinearLayout) inflater.inflate(R.layout.row_recipe_step, null, false);

                            TextView recipeStepTextView = (TextView) recipeStepView.findViewById(R.id.recipeStepTextView);

                            recipeStepTextView.setText(step.text);

                            stepsLayout.addView(recipeStepView);
                        }
                    }
                }

                collection.addView(layout);
            }
            // Ingredients
            else{
                layout = (ViewGroup) inflater.inflate(R.layout.page_recipe_ingredients, collection, false);
                LinearLayout ingredientsLayout = (LinearLayout) layout.findViewById(R.id.ingredientsLayout);

                if (mRecipe != null) {

                    if (mRecipe.ingredients != null) {

                        for (final ApiRecipe.ApiRecipeIngredient ingredient : apiRecipe.ingredients) {

                            LinearLayout ingredientView = (LinearLayout) inflater.inflate(R.layout.row_recipe_ingredient, null, false);

                            TextView ingredientTextView = (TextView) ingredientView.findViewById(R.id.recipeIngredientTextView);
                            TextView ingredientQuantityTextView = (TextView) ingredientView.findViewById(R.id.recipeIngredientQuantityTextView);

                            // The comment is appended after a space only when it is non-empty,
                            // e.g. name "onion" and comment "chopped" give "onion chopped".
                            if (ingredient.comment != null && ingredient.comment.length() > 0) {
                                ingredientTextView.setText(ingredient.name + " " + ingredient.comment);
                            } else {
                                ingredientTextView.setText(ingredient.name);
                            }

                            // A non-empty unit is shown after the quantity, e.g. "2 cups"; with no
                            // unit the quantity is shown alone; with neither, the view keeps its
                            // layout text.
                            if (ingredient.unitOfMeasurement != null && ingredient.unitOfMeasurement.length() > 0) {
                                ingredientQuantityTextView.setText(ingredient.quantity + " " + ingredient.unitOfMeasurement);
                            } else if (ingredient.quantity != null) {
                                ingredientQuantityTextView.setText(ingredient.quantity);
                            }

                            // If the ingredient has a linked product, create its onClickListener
                            if (ingredient.linkedProductUpc != null && ingredient.linkedProductUpc.length() > 0)
                            {
                                ingredientView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Kept in a fragment field so the delayed navigation in
                                        // processResult can put it in the bundle.
                                        selectedUPC = ingredient.linkedProductUpc;

                                        // The product response comes back to processResult under
                                        // GO_TO_PRODUCT.
                                        new MobileAPI(RecipeFragment.this, GO_TO_PRODUCT, "Loading product...", true, "SWProduct")
                                                .read("http://", "/product/show/" + ingredient.linkedProductUpc + "?format=json" + User.getInstance().getApiFamilyString());
                                    }
                                });
                            }

                            ingredientsLayout.addView(ingredientView);
                        }
                    }

                }

                collection.addView(layout);

            }

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Fixed at three pages; positions 0 to 2 match the titles in getPageTitle.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the page views themselves, so an identity check is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0){
                return "Nutrition";
            } else if (position == 1){
                return "Steps";
            } else if (position == 2){
                return "Ingredients";
            }
            // Returned only for positions outside 0 to 2, which getCount of 3 keeps the pager from
            // asking for.
            return  "Preparation";
        }
    }



    @Override
    public void processResult(String json, int id) {
        // A null response is ignored for every request id.
        if (json != null) {
            switch (id) {
                case GO_TO_PRODUCT:
                    final String result = json;
                    // The Handler is bound to the looper of the thread that calls processResult,
                    // and the navigation runs 250 ms later on it.
                    final Handler H = new Handler();
                    H.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached during the delay; in that case
                            // the navigation is dropped.
                            if (getActivity() == null) return;
                            Bundle bundle = new Bundle();
                            // selectedUPC is read when the runnable runs, so a later tap within
                            // the 250 ms would replace it.
                            bundle.putString("upc", selectedUPC);
                            bundle.putString("result", result);
                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);
                        }
                    }, 250);
                    break;

                case GET_RECIPE:

                    break;
            }
        }
    }

    /**
     * Steps run in a set order: find the optional fields, strip the template sections of those
     * that are absent, put in real values, then "--" for leftover tokens, then load the page.
     */
    private void setupWebView(WebView webView) {

        Gson gson = new Gson();
        boolean carbohydrate = false;
        boolean sugarDVP = false;

        JsonElement nutritionElement = new JsonParser().parse(gson.toJson(apiRecipe.recipeNutrition, ApiRecipe.ApiRecipeNutrition.class));
        // A null recipeNutrition serializes to "null", which parses to JsonNull; an empty object
        // is used instead, and every token then ends up as "--".
        nutritionList = nutritionElement.isJsonObject() ? (JsonObject) nutritionElement : new JsonObject();

        for (Map.Entry<String, JsonElement> entry : nutritionList.entrySet()) {
            String recipeEntryKey = entry.getKey();

            // Marks whether these two optional fields exist as keys; a missing one has its label
            // and token removed from the template.
            if (recipeEntryKey.equalsIgnoreCase("carbohydratePerServings")){
                carbohydrate = true;
            }
            if (recipeEntryKey.equalsIgnoreCase("sugarDVP")){
                sugarDVP = true;
            }
        }


        // Stripping runs before replaceToken, so the removed token names never receive a value.
        if (!carbohydrate) {
            removeCarbohydrateServingFromHtml();
        }
        if (!sugarDVP) {
            removeSugarDVPFromHtml();
        }

        // Real values go in first; the placeholder pass below only hits tokens still left in the
        // text.
        replaceToken();

        // Tokens still left in the HTML get a placeholder
        replaceHtml("totalFatPerServing", "--");
        replaceHtml("saturatedFatPerServing", "--");
        replaceHtml("totalFatDVP", "--");
        replaceHtml("saturatedFatDVP", "--");
        replaceHtml("cholesterolPerServing", "--");
        replaceHtml("fatCaloriesPerServing", "--");
        replaceHtml("transFatPerServing", "--");
        replaceHtml("vitaminADVP", "--");
        replaceHtml("vitaminCDVP", "--");
        replaceHtml("calciumDVP", "--");
        replaceHtml("ironDVP", "--");
        replaceHtml("copperDVP", "--");
        replaceHtml("cholesterolDVP", "--");
        replaceHtml("folicAcidDVP", "--");
        replaceHtml("iodineDVP", "--");
        replaceHtml("magnesiumDVP", "--");
        replaceHtml("niacinDVP", "--");
        replaceHtml("phosphorusDVP", "--");
        replaceHtml("riboflavinDVP", "--");
        replaceHtml("thiaminDVP", "--");
        replaceHtml("vitaminB12DVP", "--");
        replaceHtml("vitaminB6DVP", "--");
        replaceHtml("vitaminDDVP", "--");
        replaceHtml("vitaminEDVP", "--");
        replaceHtml("zincDVP", "--");
        replaceHtml("niacinDVP", "--");
        replaceHtml("phosphorusDVP", "--");

        // A base URL of the assets folder lets relative references in the template load from
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", nutritionHtmlString, "text/html", "UTF-8", null);
    }

    private void replaceToken() {

        // Replace every token with its value; null values become "---".
        for (Map.Entry<String, JsonElement> recipeEntry : nutritionList.entrySet()) {

            if (recipeEntry.getValue().isJsonNull()) {

                replaceHtml(recipeEntry.getKey(), "---");
            } else {

                // getAsString works on primitive values; a nested object or array value would
                // throw here.
                replaceHtml(recipeEntry.getKey(), recipeEntry.getValue().getAsString());
            }

        }
    }

    /**
     * Replace the values found in the given objects with the given color
     *
     * @param color
     */
    private void replaceHighLight(String color, JsonArray elements) {
        for (int i = 0; i < elements.size(); i++) {

            for (Map.Entry<String, JsonElement> recipeEntry : ((JsonObject) elements.get(i)).entrySet()) {

                if (!recipeEntry.getValue().isJsonNull()) {

                    replaceHtml(recipeEntry.getValue().getAsString(), color);
                }
            }
        }
    }

    /**
     * Replaces whole-word matches of jsonKey in the template. For keys that contain "serving" in
     * any case, the value is rounded to a whole number, e.g. "12.6" becomes "13". A value that
     * does not parse, such as "--" or "---", throws; the exception is printed and the value is
     * used as is.
     */
    private void replaceHtml(String jsonKey, String value) {
        try {

            if (jsonKey != null) {
                if (jsonKey.toLowerCase().contains("serving")) {
                    DecimalFormat precision = new DecimalFormat("#");
                    value = precision.format(Double.parseDouble(value));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The word boundaries keep a key from matching inside a longer token, e.g. "totalFat"
        // would not hit "totalFatDVP". Pattern.quote makes the key literal, the value is
        // HTML-escaped, and quoteReplacement keeps any $ or backslash in it literal.
        nutritionHtmlString = nutritionHtmlString.replaceAll("\\b" + Pattern.quote(jsonKey) + "\\b", Matcher.quoteReplacement(Html.escapeHtml(value)));
    }

    /**
     * Plain literal replacements without word boundaries; they remove the heading and the token
     * together.
     */
    private void removeCarbohydrateServingFromHtml() {
        nutritionHtmlString = nutritionHtmlString.replace("Carbohydrate Exchanges", "");
        nutritionHtmlString = nutritionHtmlString.replace("carbohydratePerServings", "");
    }

    /**
     * Removes the token, its marker and the footnote text together, so no part of the sugar line
     * is left behind.
     */
    private void removeSugarDVPFromHtml() {
        nutritionHtmlString = nutritionHtmlString.replace("sugarDVP", "");
        nutritionHtmlString = nutritionHtmlString.replace("&#134;", "");
        nutritionHtmlString = nutritionHtmlString.replace("Percentage Daily Value for Sugar is based on World Health Organization guidelines.", "");
    }
}
