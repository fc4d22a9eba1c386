/*
 * Stand-in for the app's servers: the REST API's product calls (lookup by UPC, ingredients, recent
 * scans, search, suggestions, categories, photo submission of unknown products, votes). Every
 * product is scored for the active profile by one plain rule (see fit).
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ProductRoutes {

    static class Scan {
        String upc;
        long time;
        Double latitude;
        Double longitude;
    }

    /** By caller key and profile name ("" = owner or guest); newest last. */
    static final Map<String, List<Scan>> scans = new HashMap<>();
    /** Photo submissions for unknown products: upc, objectKeys, caller. */
    static final List<Map<String, Object>> submissions = new ArrayList<>();
    /** By UPC: the callers who voted for the product. */
    static final Map<String, Set<String>> votes = new HashMap<>();

    static Server.Answer handle(Server.Req req) {
        String[] path = Server.segmentsAfter(req.path, Server.V2);
        if (path == null || path.length == 0) {
            return null;
        }
        String route = req.method + " " + String.join("/", path);
        if (!route.startsWith("GET product") && !route.equals("POST product/vote") && !route.equals("GET category/getSpecificCategory")
                && !route.equals("GET aws/signedUrl") && !route.equals("POST userProduct")) {
            return null;
        }
        Server.Caller caller = Server.caller(req);
        if (caller.invalid) {
            return Server.signInRequired();
        }
        ProfileRoutes.Profile profile = ProfileRoutes.active(req, caller);
        switch (route) {
            case "GET product":
                return product(req, caller, profile);
            case "GET product/ingredients":
                return ingredients(req, profile);
            case "GET product/scan/list":
                return recentScans(req, caller, profile);
            case "GET product/search":
                return search(req, profile);
            case "GET product/search/suggest":
                return suggest(req);
            case "GET category/getSpecificCategory":
                return categories();
            case "GET aws/signedUrl":
                return signedUrls(req);
            case "POST userProduct":
                return submitProduct(req, caller);
            case "POST product/vote":
                return vote(req, caller);
            default:
                if (path.length == 4 && route.startsWith("GET product/search/category/")) {
                    return searchByCategory(req, path[3], profile);
                }
                return null;
        }
    }

    /*-------------------------------------- Scoring ---------------------------------------------*/

    /** A product's fit for one profile. */
    static class Fit {
        int score;
        String type;
        String label;
        List<Data.Preference> avoids = new ArrayList<>();
        List<Data.Preference> dontWants = new ArrayList<>();
        List<Data.Preference> wants = new ArrayList<>();
        List<Data.Preference> otherWants = new ArrayList<>();
        List<Data.Preference> otherDontWants = new ArrayList<>();
    }

    static boolean matches(Data.Preference preference, Data.Product product) {
        for (String tag : preference.tags) {
            if (product.tags.contains(tag)) {
                return true;
            }
        }
        for (String keyword : preference.keywords) {
            if (product.ingredients != null && product.ingredients.toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return preference.nutrient != null && product.nutrition != null && product.nutrient(preference.nutrient) >= preference.min;
    }

    /**
     * The rule: 60, plus 3 a gram of fibre (up to 5 g) and 1 a gram of protein (up to 10 g), less
     * 1 a gram of sugars (up to 20 g), 1 per 50 mg of sodium (up to 15) and 2 a gram of saturated
     * fat (up to 5 g); then 10 more per selected want and 10 less per selected don't-want the
     * product matches, plus each selected goal's weight times the nutrient; rounded and kept in
     * 0-100. A matched avoid makes it ALLERGY with score 0; no nutrition data makes it NO_SCORE.
     */
    static Fit fit(Data.Product product, ProfileRoutes.Profile profile) {
        Fit fit = new Fit();
        List<String> selected = profile == null ? new ArrayList<>() : profile.preferences;
        for (Data.Preference preference : Data.preferences) {
            if (!matches(preference, product)) {
                continue;
            }
            boolean chosen = selected.contains(preference.id);
            if (preference.kind.equals("avoid") && chosen) {
                fit.avoids.add(preference);
            } else if (preference.kind.equals("want")) {
                (chosen ? fit.wants : fit.otherWants).add(preference);
            } else if (preference.kind.equals("dont_want")) {
                (chosen ? fit.dontWants : fit.otherDontWants).add(preference);
            }
        }
        if (product.nutrition == null) {
            fit.type = "NO_SCORE";
            fit.label = "Not Scored";
            return fit;
        }
        double score = 60
                + 3 * Math.min(product.nutrient("fiber"), 5)
                + Math.min(product.nutrient("protein"), 10)
                - Math.min(product.nutrient("sugars"), 20)
                - Math.min(product.nutrient("sodium") / 50, 15)
                - 2 * Math.min(product.nutrient("saturatedFat"), 5)
                + 10 * fit.wants.size()
                - 10 * fit.dontWants.size();
        if (profile != null) {
            for (String goalId : profile.preferenceSets) {
                Data.Goal goal = Data.goal(goalId);
                if (goal != null) {
                    for (Map.Entry<String, Double> weight : goal.weights.entrySet()) {
                        score += weight.getValue() * product.nutrient(weight.getKey());
                    }
                }
            }
        }
        fit.score = (int) Math.max(0, Math.min(100, Math.round(score)));
        if (!fit.avoids.isEmpty()) {
            fit.score = 0;
            fit.type = "ALLERGY";
            fit.label = "Avoid";
        } else if (fit.score >= 70) {
            fit.type = "HIGH";
            fit.label = fit.score >= 85 ? "Excellent Match" : "Good Match";
        } else if (fit.score >= 30) {
            fit.type = "MEDIUM";
            fit.label = "Okay Match";
        } else {
            fit.type = "LOW";
            fit.label = "Weak Match";
        }
        return fit;
    }

    /*-------------------------------------- Product shapes --------------------------------------*/

    static String image(Data.Product product, String size) {
        return "https://" + Server.STATIC_HOST + "/img/" + product.upc + "_" + size + ".jpg";
    }

    /** The short product shape the app reads as SWTradeUpProduct (search, scans, list items, trade-ups). */
    static Map<String, Object> tradeUp(Data.Product product, ProfileRoutes.Profile profile) {
        Fit fit = fit(product, profile);
        return Server.map(
                "id", product.id,
                "product_name", product.name,
                "product_description", product.description,
                "product_image", image(product, "thumb"),
                "product_size", product.size,
                "product_size_unit", product.unit,
                "upc", product.upc,
                "brand_name", product.brand,
                "fit_score", fit.score,
                "fit_score_label", fit.label,
                "fit_score_type", fit.type,
                "thrivePageUrl", null,
                "productPrice", product.price,
                "matches_avoids", !fit.avoids.isEmpty(),
                "matches_dont_wants", !fit.dontWants.isEmpty(),
                "matches_wants", !fit.wants.isEmpty());
    }

    /** The full product shape the app reads as SWProduct. */
    static Map<String, Object> details(Data.Product product, ProfileRoutes.Profile profile) {
        Fit fit = fit(product, profile);
        List<String> categoryNames = new ArrayList<>();
        for (String categoryId : product.categories) {
            categoryNames.add(Data.categoryName(categoryId));
        }
        return Server.map(
                "id", product.id,
                "product_name", product.name,
                "product_description", product.description,
                "product_image", image(product, "thumb"),
                "product_image_full", image(product, "full"),
                "product_size", product.size,
                "product_size_unit", product.unit,
                "upc", product.upc,
                "brand_name", product.brand,
                "fit_score", fit.score,
                "fit_score_label", fit.label,
                "fit_score_type", fit.type,
                "isThrive", false,
                "thrivePageUrl", null,
                "productPrice", product.price,
                "nutrition_labels", nutritionLabels(product),
                "matches_avoids", facts(fit.avoids),
                "matches_dont_wants", facts(fit.dontWants),
                "matches_wants", facts(fit.wants),
                "other_wants", facts(fit.otherWants),
                "other_dont_wants", facts(fit.otherDontWants),
                "categoryNames", categoryNames);
    }

    private static List<Object> facts(List<Data.Preference> preferences) {
        List<Object> facts = new ArrayList<>();
        for (Data.Preference preference : preferences) {
            facts.add(Server.map("name", preference.id, "label", preference.title));
        }
        return facts;
    }

    /** Per-serving amounts with their share of a 2,000 calorie daily value. */
    private static Map<String, Object> nutritionLabels(Data.Product product) {
        if (product.nutrition == null) {
            return null;
        }
        Map<String, Object> labels = Server.map(
                "Calories", nutrient(product, "calories", 2000, "kcal", null),
                "Fat", nutrient(product, "fat", 78, "g", Server.map("Saturated Fat", sub(product, "saturatedFat", 20))),
                "Carbs", nutrient(product, "carbs", 275, "g", Server.map("Fiber", sub(product, "fiber", 28), "Sugars", sub(product, "sugars", 50))),
                "Protein", nutrient(product, "protein", 50, "g", null),
                "Sodium", nutrient(product, "sodium", 2300, "mg", null));
        if (product.serving != null) {
            Object perContainer = product.serving.get("servingsPerContainer");
            labels.put("serving", Server.map(
                    "servingSize", product.serving.get("servingSize"),
                    "servingSizeAmount", product.serving.get("servingSizeAmount"),
                    "servingsPerContainer", perContainer == null ? null : ((Number) perContainer).intValue()));
        }
        return labels;
    }

    private static Map<String, Object> nutrient(Data.Product product, String name, double dailyValue, String uom, Map<String, Object> breakdown) {
        double quantity = product.nutrient(name);
        return Server.map("total_quantity", quantity, "total_percentage", percent(quantity, dailyValue), "uom", uom, "breakdown", breakdown);
    }

    private static Map<String, Object> sub(Data.Product product, String name, double dailyValue) {
        double quantity = product.nutrient(name);
        return Server.map("quantity", quantity, "percentage", percent(quantity, dailyValue));
    }

    private static double percent(double quantity, double dailyValue) {
        return Math.round(quantity / dailyValue * 1000) / 10.0;
    }

    /*-------------------------------------- Lookup and scans ------------------------------------*/

    static String scanKey(Server.Caller caller, ProfileRoutes.Profile profile) {
        boolean owner = profile == null || caller.user == null || profile == caller.user.profile;
        return caller.key + "|" + (owner ? "" : profile.userName);
    }

    /**
     * The product with its score, trade-ups of the same brand and better-scoring alternatives of
     * the same category, and, when the product has brand content, its brand's two pages and the
     * brand's other products; f=scan also records a scan (with lat/lon when sent).
     */
    private static Server.Answer product(Server.Req req, Server.Caller caller, ProfileRoutes.Profile profile) {
        Data.Product product = Data.productByUpc(String.valueOf(req.param("upc")));
        if (product == null) {
            return Server.failure(404, "Product not found");
        }
        if ("scan".equals(req.param("f"))) {
            Scan scan = new Scan();
            scan.upc = product.upc;
            scan.time = System.currentTimeMillis();
            scan.latitude = coordinate(req.param("lat"));
            scan.longitude = coordinate(req.param("lon"));
            scans.computeIfAbsent(scanKey(caller, profile), key -> new ArrayList<>()).add(scan);
        }
        Fit fit = fit(product, profile);
        List<Object> inBrand = new ArrayList<>();
        List<Object> alternates = new ArrayList<>();
        for (Data.Product other : byScore(Data.products, profile)) {
            if (other == product || other.nutrition == null || fit(other, profile).score <= fit.score) {
                continue;
            }
            if (other.brand.equals(product.brand)) {
                inBrand.add(tradeUp(other, profile));
            } else if (shareCategory(other, product) && alternates.size() < 3) {
                alternates.add(tradeUp(other, profile));
            }
        }
        List<Object> campaigns = new ArrayList<>();
        campaigns.add(Server.map("type", "inBrandTradeUp", "data", Server.map("products", inBrand)));
        if (product.brandTabTitle != null) {
            List<Object> suggested = new ArrayList<>();
            for (Data.Product other : Data.products) {
                if (other != product && other.brand.equals(product.brand)) {
                    suggested.add(tradeUp(other, profile));
                }
            }
            campaigns.add(Server.map("type", "brandContent", "data", Server.map(
                    "tabTitle", product.brandTabTitle,
                    "top", StaticRoutes.brandPageUrl(product, "top"),
                    "bottom", StaticRoutes.brandPageUrl(product, "bottom"),
                    "products", suggested)));
        }
        return Server.success(Server.map(
                "product_details", details(product, profile),
                "alternate_products", alternates,
                "campaignTradeUps", campaigns));
    }

    /** lat and lon come as "%f" in the phone's locale, so "40,712800" is read too. */
    private static Double coordinate(String text) {
        try {
            return text == null ? null : Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean shareCategory(Data.Product one, Data.Product other) {
        for (String category : one.categories) {
            if (other.categories.contains(category)) {
                return true;
            }
        }
        return false;
    }

    private static List<Data.Product> byScore(List<Data.Product> products, ProfileRoutes.Profile profile) {
        List<Data.Product> sorted = new ArrayList<>(products);
        sorted.sort(Comparator.comparingInt((Data.Product product) -> fit(product, profile).score).reversed());
        return sorted;
    }

    /** The ingredients with the spans (stop inclusive) of the active profile's preference keywords. */
    private static Server.Answer ingredients(Server.Req req, ProfileRoutes.Profile profile) {
        Data.Product product = Data.productByUpc(String.valueOf(req.param("upc")));
        if (product == null) {
            return Server.failure(404, "Product not found");
        }
        String text = product.ingredients == null ? "" : product.ingredients;
        String lower = text.toLowerCase();
        List<Map<String, Object>> highlights = new ArrayList<>();
        for (String id : profile == null ? new ArrayList<String>() : profile.preferences) {
            Data.Preference preference = Data.preference(id);
            if (preference == null) {
                continue;
            }
            for (String keyword : preference.keywords) {
                for (int start = lower.indexOf(keyword); start >= 0; start = lower.indexOf(keyword, start + 1)) {
                    highlights.add(Server.map("preference", preference.id, "qualifier", preference.kind,
                            "start_position", start, "stop_position", start + keyword.length() - 1));
                }
            }
        }
        highlights.sort(Comparator.comparingInt(highlight -> (Integer) highlight.get("start_position")));
        return Server.success(Server.map("ingredients", text, "highlights", highlights));
    }

    /** Newest first, one entry per product (its latest scan), paged by offset and max. */
    private static Server.Answer recentScans(Server.Req req, Server.Caller caller, ProfileRoutes.Profile profile) {
        List<Scan> all = scans.getOrDefault(scanKey(caller, profile), new ArrayList<>());
        List<Object> entries = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Scan scan = all.get(i);
            if (seen.add(scan.upc)) {
                Map<String, Object> entry = tradeUp(Data.productByUpc(scan.upc), profile);
                entry.put("geoLocation", Server.map("latitude", scan.latitude, "longitude", scan.longitude));
                entries.add(entry);
            }
        }
        return Server.success(Server.map("scans", page(entries, req.intParam("offset", 0), req.intParam("max", 30))));
    }

    static <T> List<T> page(List<T> items, int offset, int max) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = max > 0 ? Math.min(items.size(), from + max) : items.size();
        return new ArrayList<>(items.subList(from, to));
    }

    /*-------------------------------------- Search ----------------------------------------------*/

    /**
     * Products whose name, brand or category contains q (any case): name matches first, then
     * brand, then category, unless sortBy is "score" or "name" (sortDir "asc"/"desc").
     */
    private static Server.Answer search(Server.Req req, ProfileRoutes.Profile profile) {
        String q = String.valueOf(req.param("q") == null ? "" : req.param("q")).toLowerCase().trim();
        Set<Data.Product> found = new LinkedHashSet<>();
        for (int field = 0; field < 3; field++) {
            for (Data.Product product : Data.products) {
                if (fieldText(product, field).contains(q)) {
                    found.add(product);
                }
            }
        }
        return results(req, new ArrayList<>(found), profile);
    }

    private static String fieldText(Data.Product product, int field) {
        if (field == 0) {
            return product.name.toLowerCase();
        }
        if (field == 1) {
            return product.brand.toLowerCase();
        }
        StringBuilder names = new StringBuilder();
        for (String categoryId : product.categories) {
            names.append(Data.categoryName(categoryId).toLowerCase()).append('\n');
        }
        return names.toString();
    }

    private static Server.Answer searchByCategory(Server.Req req, String categoryId, ProfileRoutes.Profile profile) {
        List<Data.Product> found = new ArrayList<>();
        for (Data.Product product : Data.products) {
            if (product.categories.contains(categoryId)) {
                found.add(product);
            }
        }
        return results(req, found, profile);
    }

    private static Server.Answer results(Server.Req req, List<Data.Product> found, ProfileRoutes.Profile profile) {
        String sortBy = String.valueOf(req.param("sortBy"));
        boolean descending = "desc".equals(req.param("sortDir"));
        if (sortBy.equals("score")) {
            found = byScore(found, profile);
            if ("asc".equals(req.param("sortDir"))) {
                Collections.reverse(found);
            }
        } else if (sortBy.equals("name")) {
            found.sort(Comparator.comparing((Data.Product product) -> product.name));
            if (descending) {
                Collections.reverse(found);
            }
        }
        List<Object> results = new ArrayList<>();
        for (Data.Product product : page(found, req.intParam("offset", 0), req.intParam("max", 20))) {
            results.add(tradeUp(product, profile));
        }
        return Server.success(Server.map("results", results));
    }

    /** Distinct product names, brands and category names containing q, as {term, source}. */
    private static Server.Answer suggest(Server.Req req) {
        String q = String.valueOf(req.param("q") == null ? "" : req.param("q")).toLowerCase().trim();
        Map<String, String> terms = new LinkedHashMap<>();
        for (Data.Product product : Data.products) {
            if (product.name.toLowerCase().contains(q)) {
                terms.putIfAbsent(product.name, "product");
            }
        }
        for (Data.Product product : Data.products) {
            if (product.brand.toLowerCase().contains(q)) {
                terms.putIfAbsent(product.brand, "brand");
            }
        }
        for (Data.Category category : Data.categories) {
            if (category.name.toLowerCase().contains(q)) {
                terms.putIfAbsent(category.name, "category");
            }
        }
        List<Object> results = new ArrayList<>();
        for (Map.Entry<String, String> term : terms.entrySet()) {
            results.add(Server.map("term", term.getKey(), "source", term.getValue()));
        }
        return Server.success(Server.map("results", page(results, 0, req.intParam("max", 20))));
    }

    private static Server.Answer categories() {
        List<Object> categories = new ArrayList<>();
        for (Data.Category category : Data.categories) {
            categories.add(Server.map("id", category.id, "name", category.name,
                    "imageUrl", "https://" + Server.STATIC_HOST + "/img/category_" + category.id + ".png"));
        }
        return Server.success(categories);
    }

    /*-------------------------------------- Unknown products ------------------------------------*/

    /** urlCount upload addresses on the static host, each with the objectKey to report back. */
    private static Server.Answer signedUrls(Server.Req req) {
        List<Object> urls = new ArrayList<>();
        int count = req.intParam("urlCount", 1);
        for (int i = 0; i < count; i++) {
            String key = req.param("upc") + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
            StaticRoutes.expectUpload(key);
            urls.add(Server.map("url", StaticRoutes.uploadUrl("https", key), "objectKey", key));
        }
        return Server.success(urls);
    }

    /** Records a submission once every named photo has been uploaded. */
    private static Server.Answer submitProduct(Server.Req req, Server.Caller caller) {
        JsonObject body = req.json();
        String upc = body.has("upc") ? body.get("upc").getAsString() : null;
        List<String> keys = new ArrayList<>();
        for (String key : (body.has("userProductImages") ? body.get("userProductImages").getAsString() : "").split(",")) {
            if (!key.isEmpty()) {
                if (!StaticRoutes.isUploaded(key)) {
                    return Server.failure(400, "Photo " + key + " was not uploaded.");
                }
                keys.add(key);
            }
        }
        if (upc == null || keys.isEmpty()) {
            return Server.failure(400, "A UPC and its photos are required.");
        }
        submissions.add(Server.map("upc", upc, "objectKeys", keys, "caller", caller.key));
        return Server.success(Server.map());
    }

    /** One vote per caller and product. */
    private static Server.Answer vote(Server.Req req, Server.Caller caller) {
        JsonObject body = req.json();
        String upc = body.has("upc") ? body.get("upc").getAsString() : null;
        if (upc == null) {
            return Server.failure(400, "A UPC is required.");
        }
        if (!votes.computeIfAbsent(upc, key -> new HashSet<>()).add(caller.key)) {
            return Server.failure(400, "You already voted for this product.");
        }
        return Server.success(Server.map());
    }
}
