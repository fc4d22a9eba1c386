/*
 * Builds a product model from a server JSON object. The constructor fills the identity, size,
 * fit-score, price, nutrition, quick-fact and category fields, and creates every list up front so
 * each stays empty rather than null. Trade-up and brand-content data arrive separately through
 * updateProductForCampaignTradeUps, which is called after construction and rebuilds
 * allTradeUpProducts from the trade-up lists. The score helpers turn productFitScoreType and
 * productFitScore into display text, and isPartial relies on getQuickFacts. The dummy lists are
 * read from a bundled asset through the application context and parsed with the same constructor.
 */
package com.evralix.shopwellandroid.models;

import com.evralix.shopwellandroid.util.SWApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, and the nested model classes are inner classes that implement it too,
 * so each nested object holds a reference to its enclosing product.
 */
public class SWProduct implements Serializable {

    public String productId;
    public String productName;
    public String productDescription;
    public String productImage;
    public String productImageFull;
    /**
     * Stays 0.0 when product_size is absent or null.
     */
    public double productSize;
    public String productSizeUnit;
    public String productUpc;
    public String productBrandName;

    /**
     * Set to "Not Applicable" when fit_score_label is missing, so it stays null only if parsing
     * fails before that key is reached.
     */
    public String productFitScoreLabel;
    /**
     * Compared with the ProductScoreType constants by the score helpers. A null value makes
     * hasScore false and getScoreString return "0".
     */
    public String productFitScoreType;

    public boolean isThriveProduct;
    public String thrivePageUrl;
    public String productPrice;

    /**
     * Gets one entry for each key of nutrition_labels except "serving", which fills servingInfo
     * instead.
     */
    public ArrayList<ProductNutrient> nutritionInformation;
    public ProductServingInfo servingInfo;

    /**
     * When this list has any entries, getQuickFacts returns only it and ignores the other four
     * quick-fact lists.
     */
    public ArrayList<SWProductQuickFact> matchesAvoids;
    public ArrayList<SWProductQuickFact> matchesDontWants;
    public ArrayList<SWProductQuickFact> matchesWants;
    public ArrayList<SWProductQuickFact> otherDontWants;
    public ArrayList<SWProductQuickFact> otherWants;

    /**
     * Appended last when allTradeUpProducts is rebuilt.
     */
    public ArrayList<SWTradeUpProduct> alternativeProducts;
    public ArrayList<SWTradeUpProduct> inBrandTradeupProducts;
    public ArrayList<SWTradeUpProduct> smartCategoryTradeUp;
    /**
     * Replaced by a new list on each call to updateProductForCampaignTradeUps.
     */
    public ArrayList<SWTradeUpProduct> allTradeUpProducts;

    public ArrayList<String> categoryNames;

    /*Brand content*/
    public boolean isBrandContent;
    /**
     * Keeps "BRAND INFO" unless a brandContent entry supplies tabTitle.
     */
    public String brandTabTitle;
    public String brandContentUrl;
    public String brandContentUrlTop;
    public String brandContentUrlBottom;
    public ArrayList<SWTradeUpProduct> brandContentSuggestedProducts;

    /**
     * Defaults to 0. getMatchString maps it onto bands from 0 to 100.
     */
    public int productFitScore;

    /**
     * Every list is created before parsing, so a failed parse still leaves usable empty lists.
     * Each key is read only when it is present and not JSON null. A JSONException, from a value of
     * the wrong type or a quick-fact item without name or label, ends parsing at that point.
     * Fields set before it keep their values and later ones keep the defaults.
     */
    public SWProduct(JSONObject jsonObj) {
        isThriveProduct = false;

        productFitScore = 0;
        nutritionInformation = new ArrayList<>();
        matchesAvoids = new ArrayList<>();
        matchesDontWants = new ArrayList<>();
        matchesWants = new ArrayList<>();
        otherDontWants = new ArrayList<>();
        otherWants = new ArrayList<>();

        alternativeProducts = new ArrayList<>();
        inBrandTradeupProducts = new ArrayList<>();
        smartCategoryTradeUp = new ArrayList<>();
        allTradeUpProducts = new ArrayList<>();

        categoryNames = new ArrayList<>();

        /*Brand Content*/
        isBrandContent = false;
        brandTabTitle = "BRAND INFO";
        brandContentUrl = "";
        brandContentUrlTop = "";
        brandContentUrlBottom = "";
        brandContentSuggestedProducts = new ArrayList<>();


        // One try block covers every key, so the first failure skips all keys that follow it.
        try {


            if (jsonObj.has("id") && !jsonObj.isNull("id")) {
                productId = jsonObj.getString("id");
            }
            if (jsonObj.has("product_name") && !jsonObj.isNull("product_name")) {
                productName = jsonObj.getString("product_name");
            }
            if (jsonObj.has("product_description") && !jsonObj.isNull("product_description")) {
                productDescription = jsonObj.getString("product_description");
            }
            if (jsonObj.has("product_image") && !jsonObj.isNull("product_image")) {
                productImage = jsonObj.getString("product_image");
            }
            if (jsonObj.has("product_image_full") && !jsonObj.isNull("product_image_full")) {
                productImageFull = jsonObj.getString("product_image_full");
            }
            if (jsonObj.has("product_size") && !jsonObj.isNull("product_size")) {
                productSize = jsonObj.getDouble("product_size");
            }
            if (jsonObj.has("product_size_unit") && !jsonObj.isNull("product_size_unit")) {
                productSizeUnit = jsonObj.getString("product_size_unit");
            }
            if (jsonObj.has("upc") && !jsonObj.isNull("upc")) {
                productUpc = jsonObj.getString("upc");
            }
            if (jsonObj.has("brand_name") && !jsonObj.isNull("brand_name")) {
                productBrandName = jsonObj.getString("brand_name");
            }
            if (jsonObj.has("fit_score") && !jsonObj.isNull("fit_score")) {
                productFitScore = jsonObj.getInt("fit_score");
            }
            if (jsonObj.has("fit_score_label") && !jsonObj.isNull("fit_score_label")) {
                productFitScoreLabel = jsonObj.getString("fit_score_label");
            } else {
                // set available score label just for UI sake
                productFitScoreLabel = "Not Applicable";
            }
            if (jsonObj.has("fit_score_type") && !jsonObj.isNull("fit_score_type")) {
                productFitScoreType = jsonObj.getString("fit_score_type");
            }

            if (jsonObj.has("isThrive") && !jsonObj.isNull("isThrive")) {
                isThriveProduct = jsonObj.getBoolean("isThrive");
            }
            if (jsonObj.has("thrivePageUrl") && !jsonObj.isNull("thrivePageUrl")) {
                thrivePageUrl = jsonObj.getString("thrivePageUrl");
            }

            if (jsonObj.has("productPrice") && !jsonObj.isNull("productPrice")) {
                productPrice = jsonObj.getString("productPrice");
            }

            // Every key other than "serving" must map to an object. For example,
            // {"fat":{…},"sugar":{…},"serving":{…}} yields two nutrients plus servingInfo.
            if (jsonObj.has("nutrition_labels") && !jsonObj.isNull("nutrition_labels")) {
                JSONObject nutritionObj = jsonObj.getJSONObject("nutrition_labels");
                Iterator<String> names = nutritionObj.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    if (!name.equals("serving")) {
                        ProductNutrient nutrient = new ProductNutrient(name, nutritionObj.getJSONObject(name));
                        nutritionInformation.add(nutrient);
                    }
                }
                if (nutritionObj.has("serving") && !nutritionObj.isNull("serving")) {
                    servingInfo = new ProductServingInfo(nutritionObj.getJSONObject("serving"));
                }
            }


            /*Quick Facts*/
            if (jsonObj.has("matches_avoids") && !jsonObj.isNull("matches_avoids")) {
                // Each quick-fact item must be an object with string name and label. getString
                // throws if either is missing, which ends all further parsing.
                JSONArray array = jsonObj.getJSONArray("matches_avoids");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProductQuickFact product = new SWProductQuickFact();
                    product.quickFactName = itemObj.getString("name");
                    product.quickFactLabel = itemObj.getString("label");
                    product.quickFactColorString = "#ff0000";    // RED FOR AVOIDS

                    matchesAvoids.add(product);
                }
            }
            if (jsonObj.has("matches_dont_wants") && !jsonObj.isNull("matches_dont_wants")) {
                JSONArray array = jsonObj.getJSONArray("matches_dont_wants");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProductQuickFact product = new SWProductQuickFact();
                    product.quickFactName = itemObj.getString("name");
                    product.quickFactLabel = itemObj.getString("label");
                    product.quickFactColorString = "#ff0000";    // RED FOR DONTWANTS
                    matchesDontWants.add(product);
                }
            }
            if (jsonObj.has("matches_wants") && !jsonObj.isNull("matches_wants")) {
                JSONArray array = jsonObj.getJSONArray("matches_wants");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProductQuickFact product = new SWProductQuickFact();
                    product.quickFactName = itemObj.getString("name");
                    product.quickFactLabel = itemObj.getString("label");
                    product.quickFactColorString = "#00ff00";         // GREEN FOR WANTS
                    matchesWants.add(product);
                }
            }
            if (jsonObj.has("other_dont_wants") && !jsonObj.isNull("other_dont_wants")) {
                JSONArray array = jsonObj.getJSONArray("other_dont_wants");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProductQuickFact product = new SWProductQuickFact();
                    product.quickFactName = itemObj.getString("name");
                    product.quickFactLabel = itemObj.getString("label");
                    product.quickFactColorString = "#ff0000";         // RED FOR OTHER DONTWANTS
                    otherDontWants.add(product);
                }
            }
            if (jsonObj.has("other_wants") && !jsonObj.isNull("other_wants")) {
                JSONArray array = jsonObj.getJSONArray("other_wants");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProductQuickFact product = new SWProductQuickFact();
                    product.quickFactName = itemObj.getString("name");
                    product.quickFactLabel = itemObj.getString("label");
                    product.quickFactColorString = "#00ff00";       // GREEN FOR OTHER WANTS
                    otherWants.add(product);
                }
            }


            // Each category name is read as a string.
            if (jsonObj.has("categoryNames") && !jsonObj.isNull("categoryNames")) {
                JSONArray array = jsonObj.getJSONArray("categoryNames");

                for (int i = 0; i < array.length(); i++) {
                    String itemName = array.getString(i);
                    categoryNames.add(itemName);
                }
            }


        } catch (JSONException e) {
            // The exception is only printed, so callers receive a partly filled product with no
            // signal.
            e.printStackTrace();
        }
    }


    /**
     * Handles each entry according to its type string and skips unknown types. Entries add to
     * inBrandTradeupProducts, smartCategoryTradeUp and brandContentSuggestedProducts without
     * clearing them, so a second call with the same array doubles those lists. allTradeUpProducts
     * is rebuilt from scratch each time. For example, entries of type inBrandTradeUp with 2
     * products and smartCategoryTradeUp with 3 give allTradeUpProducts 5 items.
     */
    public void updateProductForCampaignTradeUps(JSONArray allTradeUpJsonArray) {
        try {

            for (int i = 0; i < allTradeUpJsonArray.length(); i++) {

                JSONObject tradeUpObj = allTradeUpJsonArray.getJSONObject(i);

                // Every entry needs a "type" string and a "data" object. A missing one throws and
                // stops the loop.
                if (tradeUpObj.getString("type").equals("inBrandTradeUp")) {
                    JSONObject dataObj = tradeUpObj.getJSONObject("data");

                    if (dataObj.has("products")) {
                        JSONArray productsArray = dataObj.getJSONArray("products");

                        for (int j = 0; j < productsArray.length(); j++) {
                            JSONObject productObj = productsArray.getJSONObject(j);
                            inBrandTradeupProducts.add(new SWTradeUpProduct(productObj));
                        }
                    }
                }

                if (tradeUpObj.getString("type").equals("smartCategoryTradeUp")) {
                    JSONObject dataObj = tradeUpObj.getJSONObject("data");

                    if (dataObj.has("products")) {
                        JSONArray productsArray = dataObj.getJSONArray("products");

                        for (int j = 0; j < productsArray.length(); j++) {
                            JSONObject productObj = productsArray.getJSONObject(j);
                            smartCategoryTradeUp.add(new SWTradeUpProduct(productObj));
                        }
                    }
                }

                // A brandContent entry turns on isBrandContent and overrides only the fields whose
                // keys are present. A later brandContent entry overwrites earlier values and adds
                // more suggested products.
                if (tradeUpObj.getString("type").equals("brandContent")) {
                    isBrandContent = true;
                    JSONObject dataObj = tradeUpObj.getJSONObject("data");

                    if (dataObj.has("tabTitle")) {
                        brandTabTitle = tradeUpObj.getJSONObject("data").getString("tabTitle");
                    }
                    if (dataObj.has("url")) {
                        brandContentUrl = tradeUpObj.getJSONObject("data").getString("url");
                    }
                    if (dataObj.has("top")) {
                        brandContentUrlTop = tradeUpObj.getJSONObject("data").getString("top");
                    }
                    if (dataObj.has("bottom")) {
                        brandContentUrlBottom = tradeUpObj.getJSONObject("data").getString("bottom");
                    }

                    if (dataObj.has("products")) {
                        JSONArray productsArray = dataObj.getJSONArray("products");

                        for (int j = 0; j < productsArray.length(); j++) {
                            JSONObject productObj = productsArray.getJSONObject(j);
                            brandContentSuggestedProducts.add(new SWTradeUpProduct(productObj));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed, and execution falls through, so allTradeUpProducts is
            // still rebuilt from the items added before the failure.
            e.printStackTrace();
        }

        // allTradeUpProducts starts as a copy of inBrandTradeupProducts, so the addAll calls below
        // leave inBrandTradeupProducts as it is. For example, 2 in-brand plus 3 smart-category
        // trade-ups give 5 items in all and 2 in brand.
        allTradeUpProducts = new ArrayList<>(inBrandTradeupProducts);
        allTradeUpProducts.addAll(smartCategoryTradeUp);
        // The resulting order is in-brand trade-ups, then smart-category trade-ups, then
        // alternativeProducts.
        allTradeUpProducts.addAll(alternativeProducts);
    }


    /**
     * True only when the type is non-null and is none of NOT_APPLICABLE, NO_SCORE, the empty
     * string, or the literal text "null". For example, "HIGH" gives true and "NO_SCORE" gives
     * false.
     */
    public boolean hasScore() {
        return productFitScoreType != null
                && !productFitScoreType.equals(ProductScoreTypeNone)
                && !productFitScoreType.equals(ProductScoreTypeNoScore)
                && !productFitScoreType.equals("")
                && !productFitScoreType.equals("null");
    }

    /**
     * A null type gives "0", NOT_APPLICABLE gives "N/A" and NO_SCORE gives "0". Any other type,
     * including the empty string, formats productFitScore, so a score of 72 gives "72".
     */
    public String getScoreString() {
        String scoreString = "0";

        if (productFitScoreType != null) {
            if (productFitScoreType.equals(ProductScoreTypeNone)) {
                scoreString = "N/A";
            } else if (productFitScoreType.equals(ProductScoreTypeNoScore)) {
                scoreString = "0";
            } else {
                scoreString = String.format("%d", productFitScore);
            }
        }
        return scoreString;
    }

    /**
     * True when there are no nutrients or no quick facts. getQuickFacts may build a new list on
     * each call.
     */
    public boolean isPartial() {
        if (nutritionInformation.size() == 0 || getQuickFacts().size() == 0)
            return true;

        return false;
    }

    /**
     * These constants are plain public statics, not final. They are compared with equals, so
     * server type strings must match their case exactly.
     */
    public static String ProductScoreTypeAllergy = "ALLERGY";
    public static String ProductScoreTypeHigh = "HIGH";
    public static String ProductScoreTypeMedium = "MEDIUM";
    public static String ProductScoreTypeLow = "LOW";
    public static String ProductScoreTypeNoScore = "NO_SCORE";
    public static String ProductScoreTypeNone = "NOT_APPLICABLE";


    /**
     * Avoids take precedence: when any exist, the live matchesAvoids list is returned, and changes
     * to it change the product. Otherwise a new list is built with wants, then don't-wants, then
     * other wants, then other don't-wants.
     */
    public List<SWProductQuickFact> getQuickFacts() {
        if (matchesAvoids.size() > 0)
            return matchesAvoids;
        else {
            ArrayList<SWProductQuickFact> facts = new ArrayList<>();
            facts.addAll(matchesWants);
            facts.addAll(matchesDontWants);
            facts.addAll(otherWants);
            facts.addAll(otherDontWants);
            return facts;
        }
    }


    /**
     * Returns null when parsing the asset text throws JSONException. Otherwise returns one product
     * per array element.
     */
    public static ArrayList<SWProduct> getDummyListItems() {
        String jsonString = getJsonStringForDummyData();

        ArrayList<SWProduct> products = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonString);
            for (int i = 0; i < jArray.length(); ++i) {
                // The cast assumes every element of the array is a JSON object.
                JSONObject obj = (JSONObject) jArray.get(i);

                SWProduct newProduct = new SWProduct(obj);
                products.add(newProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return products;
    }

    /**
     * Sizes the buffer from available(), decodes the bytes read as UTF-8, and returns null on any
     * IOException.
     */
    private static String getJsonStringForDummyData() {
        String jsonString = null;

        InputStream is;
        try {
            is = SWApplication.getAppContext().getAssets().open("dummy/product/products.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return jsonString;
    }


    /**
     * An ALLERGY type returns "Avoid!" whatever the score. Otherwise the score picks a band: 0–29
     * Weak, 30–69 Okay, 70–84 Good, 85–100 Excellent. For example, 75 gives "Good Match!". No
     * score, or a score outside 0–100, gives "N/A".
     */
    public String getMatchString() {

        if (hasScore()) {

            if (productFitScoreType.equals(ProductScoreTypeAllergy)) {
                return "Avoid!";
            }

            if (productFitScore >= 0 && productFitScore <= 29)
                return "Weak Match!";
            else if (productFitScore >= 30 && productFitScore <= 69)
                return "Okay Match!";
            else if (productFitScore >= 70 && productFitScore <= 84)
                return "Good Match!";
            else if (productFitScore >= 85 && productFitScore <= 100)
                return "Excellent Match!";
        }

        return "N/A";
    }


    /**
     * Builds an asset-relative path. A null productImage is concatenated as the text "null".
     */
    public String getDummyImagePath() {
        return "dummy/product/" + this.productImage;
    }


    /**
     * Absent or null keys leave the strings null and the count 0. A parse error keeps any values
     * already read.
     */
    public class ProductServingInfo implements Serializable {
        public String servingSize;
        public String servingSizeAmount;
        public int servingPerContainer;

        public ProductServingInfo(JSONObject jsonObj) {
            try {


                if (jsonObj.has("servingSize") && !jsonObj.isNull("servingSize")) {
                    servingSize = jsonObj.getString("servingSize");
                }
                if (jsonObj.has("servingSizeAmount") && !jsonObj.isNull("servingSizeAmount")) {
                    servingSizeAmount = jsonObj.getString("servingSizeAmount");
                }
                if (jsonObj.has("servingsPerContainer") && !jsonObj.isNull("servingsPerContainer")) {
                    // The JSON key servingsPerContainer is read as an int.
                    servingPerContainer = jsonObj.getInt("servingsPerContainer");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Filled only by ProductNutrient from a "breakdown" entry.
     */
    public class ProductSubNutrient implements Serializable {
        public String subNutritionName;
        public double quantity;
        public double percentage;


    }

    /**
     * nutritionName is the key this nutrient had inside nutrition_labels.
     */
    public class ProductNutrient implements Serializable {
        public String nutritionName;
        public double totalQuantity;
        public double totalPercentage;
        public String uom;
        public ArrayList<ProductSubNutrient> subQuantities;

        public ProductNutrient(String name, JSONObject jsonObj) {
            subQuantities = new ArrayList<>();
            nutritionName = name;

            try {

                if (jsonObj.has("total_quantity") && !jsonObj.isNull("total_quantity")) {
                    totalQuantity = jsonObj.getDouble("total_quantity");
                }
                if (jsonObj.has("total_percentage") && !jsonObj.isNull("total_percentage")) {
                    totalPercentage = jsonObj.getDouble("total_percentage");
                }
                if (jsonObj.has("uom") && !jsonObj.isNull("uom")) {
                    uom = jsonObj.getString("uom");
                }


                // Each breakdown entry must be an object with numeric quantity and percentage.
                // Entries with a quantity of 0 or less are dropped. For example,
                // {"saturated":{"quantity":1.5,…},"trans":{"quantity":0,…}} keeps only saturated.
                if (jsonObj.has("breakdown") && !jsonObj.isNull("breakdown")) {
                    JSONObject nutritionObj = jsonObj.getJSONObject("breakdown");
                    Iterator<String> names = nutritionObj.keys();
                    while (names.hasNext()) {
                        String subName = names.next();
                        ProductSubNutrient subNutrient = new ProductSubNutrient();
                        subNutrient.subNutritionName = subName;
                        subNutrient.quantity = nutritionObj.getJSONObject(subName).getDouble("quantity");
                        subNutrient.percentage = nutritionObj.getJSONObject(subName).getDouble("percentage");

                        if (subNutrient.quantity > 0)
                            subQuantities.add(subNutrient);
                    }

                }

            } catch (JSONException e) {
                // A failure partway through the breakdown keeps the sub-nutrients added so far.
                e.printStackTrace();
            }
        }
    }

}
