/*
 * Stand-in for the app's servers: the older API (the MobileAPI* classes, api.md §2.7) on the host
 * Config.SERVER_ENDPOINT. A session sign-in (/j_spring_security_check) sets a JSESSIONID cookie;
 * every other call needs it and is otherwise answered with a sign-in page (HTML), which the app
 * takes as an expired session. The answers are worked out from the seed data (products,
 * preferences, goals, the older accounts; data/legacy.json for the feed's missions, quick tips,
 * recipes, stores and the accounts' purchases) and the state each account builds up in memory.
 */
package server;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class LegacyRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /*-------------------------------------- Seed (data/legacy.json) -----------------------------*/

    static class Seed {
        List<MetaCategory> metaCategories;
        List<Store> stores;
        Store onlineStore;
        List<JsonObject> missions;
        List<QuickTip> quickTips;
        List<Page> healthNews;
        List<JsonObject> recipes;
        List<JsonObject> contentItems;
        List<Highlight> featureHighlights;
        List<Program> engagementPrograms;
        List<Notification> notifications;
        List<Event> events;
        List<AccountSeed> accounts;
    }

    static class MetaCategory {
        long id;
        String name;
        List<String> categories;
    }

    static class Store {
        long id;
        String chain_name;
        String name;
        String address;
        double lat;
        double lon;
    }

    static class QuickTip {
        long id;
        String name;
        String summary;
        String html;
        int daysAgo;
        List<String> preferenceSets;
    }

    static class Page {
        long id;
        String name;
        String html;
    }

    static class Highlight {
        long id;
        List<String> imageUrls;
    }

    static class Program {
        long id;
        String name;
        int receiptGoal;
    }

    static class AccountSeed {
        String email;
        String firstName;
        String lastName;
        Long connectedStore;
        Member profile;
        List<ReceiptSeed> receipts = new ArrayList<>();
    }

    static class ReceiptSeed {
        int daysAgo;
        long store;
        List<String> upcs;
    }

    /*-------------------------------------- State -----------------------------------------------*/

    /** The owner's or a linked profile; the REST side's Profile plus the older demographic. */
    static class Member extends ProfileRoutes.Profile {
        long id;
        String demographic;
    }

    static class Account {
        long id;
        String email;
        String password;
        String firstName;
        String lastName;
        boolean subscribe = true;
        boolean healthNewsAlert = true;
        Long connectedStore;
        Member owner;
        List<Member> linked = new ArrayList<>();
        /** By product id: the liked product's entry in the favorites (master) list. */
        Map<String, ListItem> likes = new LinkedHashMap<>();
        List<ShoppingList> lists = new ArrayList<>();
        List<String> scans = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Accepted> missions = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();
        List<Achievement> achievements = new ArrayList<>();
        Set<Long> likedTips = new LinkedHashSet<>();
        Set<Long> likedContent = new LinkedHashSet<>();
        Set<Long> likedRecipes = new LinkedHashSet<>();
        Set<Long> seenHighlights = new LinkedHashSet<>();
        Map<String, String> programAnswers = new LinkedHashMap<>();
        List<Integer> moods = new ArrayList<>();
        String persona;
        String calories;
    }

    static class ListItem {
        long id;
        String productId;
        long time;
    }

    static class ShoppingList {
        long id;
        String name;
        List<ListItem> items = new ArrayList<>();
    }

    static class Notification {
        long id;
        String type;
        String message;
        Long missionId;
        Long quickTipId;
        Long healthNewsId;
        long time;
        boolean read;
    }

    static class Event {
        long id;
        String type;
        String name;
        String text;
        String state = "active";
    }

    static class Accepted {
        long id;
        long missionId;
        String state = "ACCEPTED";
        Map<String, String> responses = new LinkedHashMap<>();
        int correct;
        int reward;
    }

    static class Receipt {
        long id;
        long time;
        long store;
        String imageUrl;
        List<String> upcs = new ArrayList<>();
    }

    static class Achievement {
        int points;
        String description;
        String upc;
    }

    static class ChatThread {
        long id;
        long time;
        String productId;
        List<Post> posts = new ArrayList<>();
    }

    static class Post {
        long id;
        long time;
        String text;
        String imageUrl;
        Account author;
    }

    static Seed seed;
    /** By lower-case e-mail. */
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** By JSESSIONID. */
    static final Map<String, Account> sessions = new HashMap<>();
    /** By product id. */
    static final Map<String, ChatThread> threads = new HashMap<>();
    /** Upload ids of crowdsourced products: upc, scanId, name, imageUrl. */
    static final Map<Long, Map<String, Object>> crowdsourced = new LinkedHashMap<>();
    private static long nextId = 1000;

    static long nextId() {
        return ++nextId;
    }

    /** The seed and the older accounts (Data.legacyUsers), on first use. */
    private static void load() {
        if (seed != null) {
            return;
        }
        try (InputStream in = Server.open("data/legacy.json")) {
            seed = Server.gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read stand-in data legacy.json", e);
        }
        for (Data.LegacyUser user : Data.legacyUsers) {
            Account account = newAccount(user.email, user.password);
            for (AccountSeed extra : seed.accounts) {
                if (extra.email.equalsIgnoreCase(user.email)) {
                    account.firstName = extra.firstName;
                    account.lastName = extra.lastName;
                    account.connectedStore = extra.connectedStore;
                    extra.profile.userName = "me";
                    account.owner = extra.profile;
                    for (ReceiptSeed receiptSeed : extra.receipts) {
                        Receipt receipt = new Receipt();
                        receipt.id = nextId();
                        receipt.time = System.currentTimeMillis() - receiptSeed.daysAgo * DAY;
                        receipt.store = receiptSeed.store;
                        receipt.upcs.addAll(receiptSeed.upcs);
                        account.receipts.add(receipt);
                    }
                }
            }
        }
    }

    /** A new account with its owner profile, a "Shopping list" and the seeded messages. */
    static Account newAccount(String email, String password) {
        Account account = new Account();
        account.id = nextId();
        account.email = email;
        account.password = password;
        account.owner = new Member();
        account.owner.userName = "me";
        ShoppingList list = new ShoppingList();
        list.id = nextId();
        list.name = "Shopping list";
        account.lists.add(list);
        for (Notification template : seed.notifications) {
            Notification notification = Server.gson.fromJson(Server.gson.toJson(template), Notification.class);
            notification.id = nextId();
            notification.time = System.currentTimeMillis();
            account.notifications.add(notification);
        }
        for (Event template : seed.events) {
            Event event = Server.gson.fromJson(Server.gson.toJson(template), Event.class);
            event.id = nextId();
            account.events.add(event);
        }
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    /*-------------------------------------- Dispatch --------------------------------------------*/

    static Server.Answer handle(Server.Req req) {
        load();
        String path = req.path;
        switch (path) {
            case "/j_spring_security_check":
                return signIn(req);
            case "/login/mobileGoogleSingleSignOn":
                return Server.json(200, Server.map("status", "failure", "message", "Google sign-in is not available here."));
            case "/user/save.json":
                return register(req);
            case "/logout.json":
                for (String id : sessionIds(req)) {
                    sessions.remove(id);
                }
                return ok();
            default:
                break;
        }
        // Pages the app opens in a web view, which carries no session.
        String[] segments;
        if ((segments = Server.segmentsAfter(path, "/quickTip/render")) != null && segments.length == 1) {
            QuickTip tip = quickTip(Long.parseLong(segments[0]));
            return tip == null ? page(404, "Quick tip not found") : html(tip.html);
        }
        if ((segments = Server.segmentsAfter(path, "/hn")) != null && segments.length >= 1) {
            for (Page news : seed.healthNews) {
                if (String.valueOf(news.id).equals(segments[0])) {
                    return html(news.html);
                }
            }
            return page(404, "Health news not found");
        }
        if (path.equals("/product/buy")) {
            return buy(req);
        }
        Account account = null;
        for (String id : sessionIds(req)) {
            if (account == null) {
                account = sessions.get(id);
            }
        }
        if (account == null) {
            return page(401, "Please sign in");
        }
        Member member = member(account, req.param("name"));
        if (path.startsWith("/product/show/")) {
            return productShow(req, account, member, path.substring("/product/show/".length()));
        }
        if (path.startsWith("/product/preferences/")) {
            return productPreferences(account, member, path.substring("/product/preferences/".length()));
        }
        if (path.startsWith("/product/ingredients/")) {
            return ingredients(member, path.substring("/product/ingredients/".length()));
        }
        if (path.startsWith("/product/nutritionLabel/")) {
            return nutritionLabel(account, member, path.substring("/product/nutritionLabel/".length()).replace(".json", ""));
        }
        if (path.startsWith("/list/addProductMobile/")) {
            return addToList(req, account, path.substring("/list/addProductMobile/".length()).replace(".json", ""));
        }
        if (path.startsWith("/engagement/getProgramPop/")) {
            return programPop(account, path.substring("/engagement/getProgramPop/".length()).replace(".json", ""));
        }
        if (path.startsWith("/featureHighlight/get/")) {
            return featureHighlight(req, account, Long.parseLong(path.substring("/featureHighlight/get/".length())));
        }
        if (path.startsWith("/recipe/get/")) {
            JsonObject recipe = recipe(account, Long.parseLong(path.substring("/recipe/get/".length())));
            return recipe == null ? Server.json(404, Server.map("status", "failure", "message", "Recipe not found")) : Server.json(200, recipe);
        }
        if (path.startsWith("/search/category/")) {
            return search(req, account, member, path.substring("/search/category/".length()).replace(".json", ""), null);
        }
        if (path.startsWith("/metaCategory/show/")) {
            return metaCategory(Long.parseLong(path.substring("/metaCategory/show/".length()).replace(".json", "")));
        }
        switch (path) {
            case "/home/mobileIndex.json":
                return Server.json(200, mobileIndex(account));
            case "/newsfeed/v1.json":
                return Server.json(200, newsFeed(account));
            case "/engagement/getEvents.json":
                return events(account);
            case "/engagement/dismissEvent":
                for (Event event : account.events) {
                    if (String.valueOf(event.id).equals(req.param("id"))) {
                        event.state = "dismissed";
                    }
                }
                return ok();
            case "/engagement/submitProgram":
                account.programAnswers.putAll(req.query);
                return ok();
            case "/engagement/updateGeofences.json":
                return geofences(req);
            case "/notification/markRead.json":
                return markRead(req, account);
            case "/notification/list.json":
                return notifications(req, account);
            case "/mission/listAvailable.json":
                return availableMissions(account);
            case "/quickTip/getRecentlyPublishedMatching":
                return recentQuickTips(req, account);
            case "/quickTip/saveThumb.json":
                account.likedTips.add(Long.parseLong(req.form().get("id")));
                return ok();
            case "/contentItem/saveThumb.json":
                account.likedContent.add(Long.parseLong(req.form().get("id")));
                return ok();
            case "/rating/rateMobile.json":
                return rate(req, account);
            case "/list/listMobile.json":
                return lists(account);
            case "/list/master.json":
                return masterList(account, member);
            case "/list/deleteMaster.json":
                return deleteMaster(req, account);
            case "/scan/list.json":
                return scanList(account, member);
            case "/search.json":
                return search(req, account, member, null, req.param("q"));
            case "/metaCategory/list.json":
                return Server.json(200, Server.map("meta_categories", metaCategories()));
            case "/crowdsourcedProduct/save.json":
                return crowdsourcedSave(req);
            case "/crowdsourcedProduct/uploadImage.json":
                return crowdsourcedImage(req);
            case "/shoppingHistory/getReceipts.json":
                return receipts(account, member);
            case "/shoppingHistory/getShoppingHistory.json":
                return shoppingHistory(req, account, member);
            case "/shoppingHistory/getShoppingHistorySummaryProducts":
                return summaryProducts(req, account, member);
            case "/shoppingHistory/uploadReceipt.json":
                return uploadReceipt(req, account);
            case "/preference/listPreferences.json":
                return Server.json(200, preferences());
            case "/preferenceSet/listGoals.json":
                return Server.json(200, goals());
            case "/profile/update.json":
                return updateProfile(req, account);
            case "/profile/edit.json":
                return Server.json(200, profileJson(member));
            case "/profile/addLinkedProfile.json":
                return addLinkedProfile(req, account);
            case "/profile/uploadLinkedProfileImage.json":
                return uploadLinkedImage(req, account);
            case "/profile/personalizedNutritionLabelUpdate":
                return personalizedCalories(req, account, member);
            case "/profile/saveTrackedParameter":
                if ("MOOD".equals(req.param("type"))) {
                    account.moods.add(Integer.parseInt(req.param("mood")));
                }
                return ok();
            case "/user/updateMobile.json":
                if (req.param("subscribe") != null) {
                    account.subscribe = Boolean.parseBoolean(req.param("subscribe"));
                }
                if (req.param("healthnews_notification") != null) {
                    account.healthNewsAlert = Boolean.parseBoolean(req.param("healthnews_notification"));
                }
                return ok();
            case "/acceptedMission/save":
                return acceptMission(req, account);
            case "/acceptedMission/saveSurveyResponses":
                return saveResponses(req, account);
            case "/acceptedMission/uploadSurveyImage.json":
                return surveyImage(req, account);
            case "/achievement/progress.json":
                return achievements(req, account);
            case "/chat/getMyPersona.json":
                return Server.json(200, account.persona == null ? null : persona(account));
            case "/chat/createMyPersona":
                return createPersona(req, account);
            case "/chat/newThread":
                return newThread(req, account);
            case "/chat/post":
                return post(req, account);
            default:
                return null;
        }
    }

    /*-------------------------------------- Answers and sessions --------------------------------*/

    private static Server.Answer ok() {
        return Server.json(200, Server.map("status", "success"));
    }

    private static Server.Answer html(String body) {
        return new Server.Answer(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** An HTML page, as the older server sends for its sign-in page or an error. */
    private static Server.Answer page(int status, String title) {
        return new Server.Answer(status, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Every JSESSIONID the request carries (the app sends its stored one and the client's cookie). */
    private static List<String> sessionIds(Server.Req req) {
        List<String> ids = new ArrayList<>();
        List<String> headers = req.exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("JSESSIONID") && !pair[1].isEmpty()) {
                        ids.add(pair[1]);
                    }
                }
            }
        }
        return ids;
    }

    /** A new session for the account: the cookie, and Location as Spring Security redirects. */
    private static Server.Answer startSession(Account account, Server.Answer answer) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, account);
        answer.headers.put("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
        return answer;
    }

    /** Success redirects home, failure to the sign-in page with "authfail"; no body either way. */
    private static Server.Answer signIn(Server.Req req) {
        Map<String, String> form = req.form();
        String email = form.get("j_username");
        Account account = email == null ? null : accounts.get(email.toLowerCase());
        String base = "https://" + req.host;
        if (account == null || !account.password.equals(form.get("j_password"))) {
            Server.Answer failure = new Server.Answer(302, "text/html", new byte[0]);
            failure.headers.put("Location", base + "/login/authfail?login_error=1");
            return failure;
        }
        Server.Answer success = new Server.Answer(302, "text/html", new byte[0]);
        success.headers.put("Location", base + "/home/index");
        return startSession(account, success);
    }

    private static Server.Answer register(Server.Req req) {
        Map<String, String> form = req.form();
        String email = form.get("email_address");
        String password = form.get("password");
        if (email == null || password == null || !email.contains("@") || password.isEmpty()) {
            return Server.json(200, Server.map("status", "failure", "message", "An e-mail address and a password are required."));
        }
        if (accounts.containsKey(email.toLowerCase())) {
            return Server.json(200, Server.map("status", "failure", "message", "This e-mail address is already registered."));
        }
        Account account = newAccount(email, password);
        account.subscribe = Boolean.parseBoolean(form.get("subscribe"));
        return startSession(account, Server.json(200, Server.map("status", "success", "user", user(account))));
    }

    /** The owner ("me", none or unknown name) or the linked profile called name. */
    private static Member member(Account account, String name) {
        for (Member member : account.linked) {
            if (member.userName.equalsIgnoreCase(String.valueOf(name))) {
                return member;
            }
        }
        return account.owner;
    }

    /** Every repeated value of one query parameter. */
    private static List<String> params(Server.Req req, String name) {
        List<String> values = new ArrayList<>();
        String raw = req.exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && Server.decode(parts[0]).equals(name)) {
                    values.add(Server.decode(parts[1]));
                }
            }
        }
        return values;
    }

    private static String date(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String iso(long time) {
        return date("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
    }

    /*-------------------------------------- Products --------------------------------------------*/

    /** Image URLs with the http: scheme, which the older screens put in front when it is missing. */
    static String image(Data.Product product, String size) {
        return "http://" + Server.STATIC_HOST + "/img/" + product.upc + "_" + size + ".jpg";
    }

    static int likes(Data.Product product) {
        int likes = 0;
        for (Account account : accounts.values()) {
            if (account.likes.containsKey(product.id)) {
                likes++;
            }
        }
        return likes;
    }

    /** The short product shape (ApiTradeUp, ApiSearchProduct, list and scan entries). */
    static Map<String, Object> shortProduct(Data.Product product, Account account, Member member) {
        ProductRoutes.Fit fit = ProductRoutes.fit(product, member);
        return Server.map(
                "id", Long.parseLong(product.id),
                "product_id", Long.parseLong(product.id),
                "upc", product.upc,
                "brand_name", product.brand,
                "product_name", product.name,
                "product_description", product.description,
                "product_image", image(product, "thumb"),
                "product_image_full", image(product, "full"),
                "product_size", product.size,
                "product_size_unit", product.unit,
                "fit_score", String.valueOf(fit.score),
                "fit_score_type", fit.type,
                "fit_score_label", fit.label,
                "matches_wants", !fit.wants.isEmpty(),
                "matches_dont_wants", !fit.dontWants.isEmpty(),
                "matches_avoids", !fit.avoids.isEmpty(),
                "show_additional_details", product.nutrition != null,
                "rating", account.likes.containsKey(product.id) ? Server.map("rating", 1) : null,
                "rating_stats", Server.map("likes", likes(product), "dislikes", 0));
    }

    /** The full product shape (ApiProduct). */
    static Map<String, Object> fullProduct(Server.Req req, Data.Product product, Account account, Member member) {
        ProductRoutes.Fit fit = ProductRoutes.fit(product, member);
        Map<String, Object> details = shortProduct(product, account, member);
        details.put("stores", stores(req));
        details.put("onlineStores", product.price == null ? new ArrayList<>() : java.util.Collections.singletonList(
                Server.map("id", seed.onlineStore.id, "name", seed.onlineStore.name)));
        details.put("comments", threads.containsKey(product.id) ? thread(threads.get(product.id), account) : null);
        List<String> avoidedBy = new ArrayList<>();
        for (Member each : allMembers(account)) {
            if (!ProductRoutes.fit(product, each).avoids.isEmpty()) {
                avoidedBy.add(each.userName);
            }
        }
        details.put("avoid_by_profiles", avoidedBy);
        details.put("matches_wants", matches(fit.wants));
        details.put("matches_dont_wants", matches(fit.dontWants));
        details.put("matches_avoids", matches(fit.avoids));
        details.put("actionRequest", null);
        return details;
    }

    private static List<Member> allMembers(Account account) {
        List<Member> all = new ArrayList<>();
        all.add(account.owner);
        all.addAll(account.linked);
        return all;
    }

    private static List<Object> matches(List<Data.Preference> preferences) {
        List<Object> matches = new ArrayList<>();
        for (Data.Preference preference : preferences) {
            matches.add(Server.map("label", preference.title, "name", preference.id));
        }
        return matches;
    }

    /** The seed stores, nearest first when the request carries lat and lon; every store has every product. */
    private static List<Object> stores(Server.Req req) {
        List<Object> stores = new ArrayList<>();
        for (Store store : seed.stores) {
            Map<String, Object> copy = Server.map("id", store.id, "chain_name", store.chain_name, "name", store.name,
                    "address", store.address, "lat", store.lat, "lon", store.lon);
            Double distance = distanceKm(req.param("lat"), req.param("lon"), store.lat, store.lon);
            if (distance != null) {
                copy.put("distance_full_precision", distance * 0.621371);
                copy.put("distance", String.format(Locale.US, "%.1f", distance * 0.621371));
                copy.put("distance_unit", "mi");
            }
            stores.add(copy);
        }
        stores.sort(Comparator.comparingDouble(store -> {
            Object distance = ((Map<?, ?>) store).get("distance_full_precision");
            return distance == null ? 0 : (Double) distance;
        }));
        return stores;
    }

    private static Double distanceKm(String lat, String lon, double toLat, double toLon) {
        try {
            double fromLat = Double.parseDouble(lat.replace(',', '.'));
            double fromLon = Double.parseDouble(lon.replace(',', '.'));
            double dLat = Math.toRadians(toLat - fromLat);
            double dLon = Math.toRadians(toLon - fromLon);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat))
                    * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Better-scoring products of the same category, best first, at most three. */
    private static List<Object> alternates(Data.Product product, Account account, Member member) {
        int score = ProductRoutes.fit(product, member).score;
        List<Data.Product> better = new ArrayList<>();
        for (Data.Product other : Data.products) {
            if (other != product && other.nutrition != null && !java.util.Collections.disjoint(other.categories, product.categories)
                    && ProductRoutes.fit(other, member).score > score && ProductRoutes.fit(other, member).avoids.isEmpty()) {
                better.add(other);
            }
        }
        better.sort(Comparator.comparingInt((Data.Product other) -> ProductRoutes.fit(other, member).score).reversed());
        List<Object> alternates = new ArrayList<>();
        for (Data.Product other : ProductRoutes.page(better, 0, 3)) {
            alternates.add(shortProduct(other, account, member));
        }
        return alternates;
    }

    /**
     * The product with its alternatives; f=scan records a scan (and an achievement). An unknown
     * UPC scanned is offered for crowdsourcing.
     */
    private static Server.Answer productShow(Server.Req req, Account account, Member member, String upc) {
        Data.Product product = Data.productByUpc(upc);
        boolean scan = "scan".equals(req.param("f"));
        if (product == null) {
            return scan ? Server.json(200, Server.map("product_details", null, "candidateCrowdsourcing", true, "scanId", nextId()))
                    : Server.json(200, Server.map("product_details", null));
        }
        if (scan) {
            account.scans.remove(upc);
            account.scans.add(0, upc);
            achieve(account, 5, "Scanned " + product.name, upc);
        }
        List<Object> alternates = alternates(product, account, member);
        return Server.json(200, Server.map(
                "product_details", fullProduct(req, product, account, member),
                "alternate_products", alternates,
                "trade_up_mode", !alternates.isEmpty()));
    }

    private static Server.Answer productPreferences(Account account, Member member, String upc) {
        Data.Product product = Data.productByUpc(upc);
        if (product == null) {
            return Server.json(200, Server.map("product_details", null));
        }
        ProductRoutes.Fit fit = ProductRoutes.fit(product, member);
        Map<String, Object> details = shortProduct(product, account, member);
        details.put("matches_avoids", matches(fit.avoids));
        return Server.json(200, Server.map(
                "product_details", details,
                "matching_increase_preferences", titles(fit.wants),
                "other_increase_preferences", titles(fit.otherWants),
                "matching_decrease_preferences", titles(fit.dontWants),
                "other_decrease_preferences", titles(fit.otherDontWants),
                "matching_avoid_preferences", titles(fit.avoids),
                "moderation_preference_notes", new ArrayList<>(),
                "avoid_preference_notes", new ArrayList<>()));
    }

    private static List<String> titles(List<Data.Preference> preferences) {
        List<String> titles = new ArrayList<>();
        for (Data.Preference preference : preferences) {
            titles.add(preference.title);
        }
        return titles;
    }

    /**
     * The ingredients as HTML; the keywords of the profile's matched preferences are links
     * "#|title|text" that the app shows as a dialog.
     */
    private static Server.Answer ingredients(Member member, String upcAndQuery) {
        Data.Product product = Data.productByUpc(upcAndQuery);
        if (product == null) {
            return Server.json(200, Server.map("ingredients_html", "<p>No ingredients known.</p>"));
        }
        Map<String, Data.Preference> byKeyword = new LinkedHashMap<>();
        for (String id : member.preferences) {
            Data.Preference preference = Data.preference(id);
            if (preference != null) {
                for (String keyword : preference.keywords) {
                    byKeyword.put(keyword, preference);
                }
            }
        }
        String text = product.ingredients == null ? "" : product.ingredients;
        if (!byKeyword.isEmpty()) {
            List<String> quoted = new ArrayList<>();
            for (String keyword : byKeyword.keySet()) {
                quoted.add(java.util.regex.Pattern.quote(keyword));
            }
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)\\b(" + String.join("|", quoted) + ")\\w*").matcher(text);
            StringBuffer linked = new StringBuffer();
            while (matcher.find()) {
                Data.Preference preference = byKeyword.get(matcher.group(1).toLowerCase());
                matcher.appendReplacement(linked, java.util.regex.Matcher.quoteReplacement("<a class=\"" + preference.kind + "\" href=\"#|"
                        + preference.title + "|Contains " + matcher.group() + ": one of your " + preference.kind.replace('_', ' ')
                        + " preferences.\">" + matcher.group() + "</a>"));
            }
            text = matcher.appendTail(linked).toString();
        }
        return Server.json(200, Server.map("ingredients_html", "<p>" + text + "</p>"));
    }

    /**
     * The label's values (nutritest.html's keys) per serving, with percent daily values of a
     * 2,000 calorie diet; rows of the profile's matched preferences and goals are highlighted.
     */
    private static Server.Answer nutritionLabel(Account account, Member member, String upc) {
        Data.Product product = Data.productByUpc(upc);
        if (product == null || product.nutrition == null) {
            return Server.json(200, Server.map("nutritionLabel", Server.map(), "highlight_want", new ArrayList<>(),
                    "highlight_dont_want", new ArrayList<>(), "highlight_avoid", new ArrayList<>(), "highlight_carb", new ArrayList<>()));
        }
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("servingSize", product.serving == null ? null : product.serving.get("servingSize"));
        label.put("servingsPerContainer", product.serving == null || product.serving.get("servingsPerContainer") == null ? null
                : number(((Number) product.serving.get("servingsPerContainer")).doubleValue()));
        label.put("totalCaloriesPerServing", number(product.nutrient("calories")));
        label.put("fatCaloriesPerServing", number(product.nutrient("fat") * 9));
        label.put("totalFatPerServing", number(product.nutrient("fat")));
        label.put("totalFatDVP", percent(product.nutrient("fat"), 78));
        label.put("saturatedFatPerServing", number(product.nutrient("saturatedFat")));
        label.put("saturatedFatDVP", percent(product.nutrient("saturatedFat"), 20));
        label.put("transFatPerServing", null);
        label.put("cholesterolPerServing", null);
        label.put("cholesterolDVP", null);
        label.put("sodiumPerServing", number(product.nutrient("sodium")));
        label.put("sodiumDVP", percent(product.nutrient("sodium"), 2300));
        label.put("carboPerServing", number(product.nutrient("carbs")));
        label.put("carboDVP", percent(product.nutrient("carbs"), 275));
        label.put("fiberPerServing", number(product.nutrient("fiber")));
        label.put("fiberDVP", percent(product.nutrient("fiber"), 28));
        label.put("sugarPerServing", number(product.nutrient("sugars")));
        label.put("sugarDVP", percent(product.nutrient("sugars"), 50));
        label.put("proteinPerServing", number(product.nutrient("protein")));
        label.put("vitaminADVP", null);
        label.put("vitaminCDVP", null);
        label.put("calciumDVP", null);
        label.put("ironDVP", null);
        // Carbohydrate exchanges: 15 g of carbohydrate each, to the half.
        label.put("carbohydratePerServings", number(Math.round(product.nutrient("carbs") / 15 * 2) / 2.0));
        ProductRoutes.Fit fit = ProductRoutes.fit(product, member);
        Map<String, Object> answer = Server.map("nutritionLabel", label,
                "highlight_want", rows(fit.wants), "highlight_dont_want", rows(fit.dontWants), "highlight_avoid", rows(fit.avoids),
                "highlight_carb", member.preferenceSets.contains("DIABETES")
                        ? java.util.Collections.singletonList(Server.map("name", "TOTAL_CARBOHYDRATE")) : new ArrayList<>());
        if (member == account.owner && account.calories != null) {
            double calories = Double.parseDouble(account.calories.replace(",", ""));
            answer.put("personalizedNutritionLabel", Server.map(
                    "totalFatDVP", percent(product.nutrient("fat"), 78 * calories / 2000),
                    "saturatedFatDVP", percent(product.nutrient("saturatedFat"), 20 * calories / 2000),
                    "carboDVP", percent(product.nutrient("carbs"), 275 * calories / 2000),
                    "fiberDVP", percent(product.nutrient("fiber"), 28 * calories / 2000)));
        }
        return Server.json(200, answer);
    }

    private static final List<String> LABEL_ROWS = java.util.Arrays.asList(
            "TOTAL_FAT", "SATURATED_FAT", "CHOLESTEROL", "SODIUM", "TOTAL_CARBOHYDRATE", "FIBER", "ADDED_SUGAR", "PROTEIN");

    private static List<Object> rows(List<Data.Preference> preferences) {
        List<Object> rows = new ArrayList<>();
        for (Data.Preference preference : preferences) {
            if (LABEL_ROWS.contains(preference.id)) {
                rows.add(Server.map("name", preference.id));
            }
        }
        return rows;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String percent(double quantity, double dailyValue) {
        return String.valueOf(Math.round(quantity / dailyValue * 100));
    }

    /** An HTML page of the online store for one product. */
    private static Server.Answer buy(Server.Req req) {
        Data.Product product = Data.productById(String.valueOf(req.param("productId")));
        if (product == null || !String.valueOf(seed.onlineStore.id).equals(req.param("storeId"))) {
            return page(404, "Product not sold here");
        }
        return html("<h1>" + seed.onlineStore.name + "</h1><p>" + product.brand + " " + product.name + "</p><p>$" + product.price + "</p>");
    }

    /** Products of a category or matching q, paged and sorted like the REST search. */
    private static Server.Answer search(Server.Req req, Account account, Member member, String categoryId, String q) {
        List<Data.Product> found = new ArrayList<>();
        String text = q == null ? null : q.toLowerCase().trim();
        for (Data.Product product : Data.products) {
            if (categoryId != null ? product.categories.contains(categoryId)
                    : (product.name + " " + product.brand).toLowerCase().contains(text)) {
                found.add(product);
            }
        }
        // score best first unless sortDir=asc; name A-Z unless sortDir=desc; else as found
        String sortBy = String.valueOf(req.param("sortBy"));
        if (sortBy.equals("score") || sortBy.equals("fit_score")) {
            found.sort(Comparator.comparingInt((Data.Product product) -> ProductRoutes.fit(product, member).score).reversed());
            if ("asc".equalsIgnoreCase(req.param("sortDir"))) {
                java.util.Collections.reverse(found);
            }
        } else if (sortBy.equals("name") || sortBy.equals("product_name")) {
            found.sort(Comparator.comparing((Data.Product product) -> product.name));
            if ("desc".equalsIgnoreCase(req.param("sortDir"))) {
                java.util.Collections.reverse(found);
            }
        }
        List<Object> results = new ArrayList<>();
        for (Data.Product product : ProductRoutes.page(found, req.intParam("offset", 0), req.intParam("max", 20))) {
            results.add(shortProduct(product, account, member));
        }
        return Server.json(200, Server.map("results", results, "results_size", found.size()));
    }

    private static List<Object> metaCategories() {
        List<Object> list = new ArrayList<>();
        for (MetaCategory meta : seed.metaCategories) {
            list.add(Server.map("id", meta.id, "name", meta.name,
                    "image", "http://" + Server.STATIC_HOST + "/img/metacategory/" + meta.name.toLowerCase().replaceAll("[^a-z]+", "_") + ".png"));
        }
        return list;
    }

    private static Server.Answer metaCategory(long id) {
        for (MetaCategory meta : seed.metaCategories) {
            if (meta.id == id) {
                List<Object> categories = new ArrayList<>();
                for (String categoryId : meta.categories) {
                    categories.add(Server.map("id", Long.parseLong(categoryId), "name", Data.categoryName(categoryId)));
                }
                return Server.json(200, Server.map("id", meta.id, "name", meta.name, "categories", categories));
            }
        }
        return Server.json(404, Server.map("status", "failure", "message", "Category not found"));
    }

    /** The account's scans, newest first (the owner's, as the older API kept them). */
    private static Server.Answer scanList(Account account, Member member) {
        List<Object> results = new ArrayList<>();
        for (String upc : account.scans) {
            results.add(shortProduct(Data.productByUpc(upc), account, member));
        }
        return Server.json(200, Server.map("results", results, "results_size", results.size()));
    }

    private static Server.Answer crowdsourcedSave(Server.Req req) {
        Map<String, String> form = req.form();
        String upc = form.get("upc");
        String name = form.get("name") == null ? "" : form.get("name").trim();
        if (upc == null || upc.isEmpty() || name.isEmpty()) {
            return Server.json(200, Server.map("success", false, "message", "A UPC and a product name are required."));
        }
        if (Data.productByUpc(upc) != null) {
            return Server.json(200, Server.map("success", false, "message", "This product is already known."));
        }
        long id = nextId();
        crowdsourced.put(id, Server.map("upc", upc, "scanId", form.get("scanId"), "name", name, "imageUrl", null));
        return Server.json(200, Server.map("success", true, "message", "Saved", "crowdsourcedProduct", Server.map("id", id, "upc", upc)));
    }

    private static Server.Answer crowdsourcedImage(Server.Req req) {
        Map<String, Object> product = crowdsourced.get((long) req.intParam("id", 0));
        byte[] image = req.multipart().get("imgfile");
        if (product == null || image == null) {
            return Server.json(200, Server.map("success", false, "message", "Unknown product or no picture."));
        }
        product.put("imageUrl", StaticRoutes.storeUpload(image, "crowdsourced"));
        return Server.json(200, Server.map("success", true, "message", "Saved"));
    }

    /*-------------------------------------- Ratings and lists -----------------------------------*/

    /** rating=1 likes a product (it joins the favorites list) or a recipe (type=RECIPE); 0 unlikes. */
    private static Server.Answer rate(Server.Req req, Account account) {
        Map<String, String> form = req.form();
        boolean like = !"0".equals(form.get("rating"));
        if ("RECIPE".equals(form.get("type"))) {
            long id = Long.parseLong(form.get("id"));
            if (like) {
                account.likedRecipes.add(id);
            } else {
                account.likedRecipes.remove(id);
            }
            return ok();
        }
        Data.Product product = Data.productById(String.valueOf(form.get("productId")));
        if (product == null) {
            return Server.json(200, Server.map("status", "failure", "message", "Product not found"));
        }
        if (!like) {
            account.likes.remove(product.id);
        } else if (!account.likes.containsKey(product.id)) {
            ListItem item = new ListItem();
            item.id = nextId();
            item.productId = product.id;
            item.time = System.currentTimeMillis();
            account.likes.put(product.id, item);
            achieve(account, 10, "Liked " + product.name, product.upc);
        }
        return ok();
    }

    private static Server.Answer lists(Account account) {
        List<Object> lists = new ArrayList<>();
        for (ShoppingList list : account.lists) {
            List<Object> items = new ArrayList<>();
            for (ListItem item : list.items) {
                items.add(Server.map("id", item.id, "product_id", Long.parseLong(item.productId), "quantity", 1,
                        "crossed_off", false, "date_created", iso(item.time)));
            }
            lists.add(Server.map("id", list.id, "name", list.name, "description", "", "listItemCount", items.size(), "items", items));
        }
        return Server.json(200, Server.map("lists", lists));
    }

    private static Server.Answer addToList(Server.Req req, Account account, String listId) {
        Data.Product product = Data.productById(String.valueOf(req.form().get("productId")));
        for (ShoppingList list : account.lists) {
            if (String.valueOf(list.id).equals(listId)) {
                if (product == null) {
                    return Server.json(200, Server.map("status", "failure", "message", "Product not found"));
                }
                for (ListItem item : list.items) {
                    if (item.productId.equals(product.id)) {
                        return Server.json(200, Server.map("status", "success", "listItemId", item.id));
                    }
                }
                ListItem item = new ListItem();
                item.id = nextId();
                item.productId = product.id;
                item.time = System.currentTimeMillis();
                list.items.add(item);
                return Server.json(200, Server.map("status", "success", "listItemId", item.id));
            }
        }
        return Server.json(200, Server.map("status", "failure", "message", "List not found"));
    }

    /** The favorites: the liked products, newest first. */
    private static Server.Answer masterList(Account account, Member member) {
        List<ListItem> items = new ArrayList<>(account.likes.values());
        java.util.Collections.reverse(items);
        List<Object> results = new ArrayList<>();
        for (ListItem item : items) {
            results.add(Server.map("id", item.id, "product", shortProduct(Data.productById(item.productId), account, member),
                    "quantity", 1, "crossed_off", false, "date_created", iso(item.time), "last_updated", iso(item.time)));
        }
        return Server.json(200, Server.map("results_size", results.size(), "results", results));
    }

    private static Server.Answer deleteMaster(Server.Req req, Account account) {
        String id = req.form().get("listItemId");
        for (ListItem item : account.likes.values()) {
            if (String.valueOf(item.id).equals(id)) {
                account.likes.remove(item.productId);
                return ok();
            }
        }
        return Server.json(200, Server.map("status", "failure", "message", "List item not found"));
    }

    /*-------------------------------------- Home ------------------------------------------------*/

    static Map<String, Object> user(Account account) {
        int completed = 0;
        for (Accepted accepted : account.missions) {
            if (accepted.state.equals("COMPLETED")) {
                completed++;
            }
        }
        return Server.map("id", account.id, "first_name", account.firstName, "last_name", account.lastName, "email", account.email,
                "num_lists", account.lists.size(), "subscribe", account.subscribe, "gender", account.owner.gender,
                "num_missions", completed, "num_achievements", account.achievements.size(), "num_new_recs", 0,
                "quick_tip_alert", true, "health_news_alert", account.healthNewsAlert, "kiip_running", false,
                "mission_notification", true);
    }

    static Map<String, Object> profileJson(Member member) {
        return Server.map("age", member.age == null ? "unknown" : member.age, "gender", member.gender == null ? "unknown" : member.gender,
                "demographic", member.demographic == null ? "" : member.demographic,
                "preferenceSets", member.preferenceSets, "preferences", member.preferences, "imageUrl", member.imageUrl);
    }

    static Map<String, Object> linkedJson(Member member) {
        return Server.map("profile_id", member.id, "name", member.userName, "imageUrl", member.imageUrl,
                "profile", profileJson(member));
    }

    private static Map<String, Object> mobileIndex(Account account) {
        List<Object> linked = new ArrayList<>();
        for (Member member : account.linked) {
            linked.add(linkedJson(member));
        }
        List<Object> programs = new ArrayList<>();
        for (Program program : seed.engagementPrograms) {
            programs.add(Server.map("id", program.id, "name", program.name, "completed", account.receipts.size() >= program.receiptGoal));
        }
        Map<String, Object> unread = new LinkedHashMap<>();
        for (String type : new String[]{"BASIC", "PRODUCT_RECOMMENDATIONS", "PROGRESS_REMINDER", "MISSION_AVAILABLE",
                "ACCEPTED_MISSION_REMINDER", "GOAL_AVAILABLE", "HEALTH_NEWS"}) {
            unread.put(type, Server.map("unread_count", 0));
        }
        for (Notification notification : account.notifications) {
            if (!notification.read) {
                Map<String, Object> count = (Map<String, Object>) unread.computeIfAbsent(notification.type, type -> Server.map("unread_count", 0));
                count.put("unread_count", (Integer) count.get("unread_count") + 1);
            }
        }
        List<Long> highlights = new ArrayList<>();
        for (Highlight highlight : seed.featureHighlights) {
            if (!account.seenHighlights.contains(highlight.id)) {
                highlights.add(highlight.id);
            }
        }
        Map<String, Object> index = Server.map(
                "user", user(account),
                "profile", profileJson(account.owner),
                "linkedProfiles", linked,
                "meta_categories", Server.map("meta_categories", metaCategories()),
                "engagementPrograms", programs,
                "unreadNotifications", unread,
                "featureHighlights", highlights);
        if (account.connectedStore != null) {
            index.put("shoppingHistoryUser", Server.map("storeId", account.connectedStore, "storeName", storeName(account.connectedStore)));
        }
        return index;
    }

    private static Map<String, Object> card(String type, Object details, long time) {
        String pattern = type.equals("content_item") ? "dd-MM-yyyy HH:mm" : "yyyy-MM-dd HH:mm";
        return Server.map("type", type, "details", Server.gson.toJson(details), "date", date(pattern, time));
    }

    /** The feed: missions, quick tips, recipes, content, the account's likes and purchases. */
    private static List<Object> newsFeed(Account account) {
        long now = System.currentTimeMillis();
        List<Object> cards = new ArrayList<>();
        for (JsonObject mission : seed.missions) {
            JsonObject details = mission.deepCopy();
            int responses = 0;
            for (Accepted accepted : account.missions) {
                if (accepted.missionId == mission.get("id").getAsLong() && accepted.state.equals("COMPLETED")) {
                    responses++;
                }
            }
            details.addProperty("totalResponses", responses);
            cards.add(card("available_" + mission.get("type").getAsString(), details, now));
        }
        for (QuickTip tip : seed.quickTips) {
            cards.add(card("quick_tip_published", quickTipJson(tip, account), now - tip.daysAgo * DAY));
        }
        for (JsonObject recipe : seed.recipes) {
            cards.add(card("recipe", recipe(account, recipe.get("id").getAsLong()), now));
        }
        for (JsonObject item : seed.contentItems) {
            cards.add(card("content_item", item, now));
        }
        if (!account.likes.isEmpty()) {
            List<Object> recent = new ArrayList<>();
            List<ListItem> items = new ArrayList<>(account.likes.values());
            java.util.Collections.reverse(items);
            for (ListItem item : ProductRoutes.page(items, 0, 3)) {
                recent.add(ratable(Data.productById(item.productId), account, 1));
            }
            cards.add(card("recent_ratables", recent, items.get(0).time));
        }
        List<Data.Product> trending = new ArrayList<>();
        for (Data.Product product : Data.products) {
            if (likes(product) > 0) {
                trending.add(product);
            }
        }
        if (!trending.isEmpty()) {
            trending.sort(Comparator.comparingInt(LegacyRoutes::likes).reversed());
            List<Object> top = new ArrayList<>();
            for (Data.Product product : ProductRoutes.page(trending, 0, 3)) {
                top.add(ratable(product, account, likes(product)));
            }
            cards.add(card("trending_ratables", top, now));
        }
        if (!account.receipts.isEmpty()) {
            cards.add(card("shopping_history", java.util.Collections.singletonList(history(account, account.owner, "date", 0, 5)), now));
            cards.add(card("shopping_history_summary", java.util.Collections.singletonList(summary(account)), now));
        }
        return cards;
    }

    private static Map<String, Object> ratable(Data.Product product, Account account, int count) {
        ProductRoutes.Fit fit = ProductRoutes.fit(product, account.owner);
        return Server.map("count", count, "fit_score", fit.score, "fit_score_type", fit.type, "fit_score_label", fit.label,
                "ratable", Server.map("id", Long.parseLong(product.id), "upc", product.upc, "type", "PRODUCT", "brand_name", product.brand,
                        "product_name", product.name, "product_description", product.description, "imageUrlThumb", image(product, "thumb"),
                        "rating", account.likes.containsKey(product.id) ? Server.map("rating", 1) : null,
                        "ratingStats", Server.map("likes", likes(product), "dislikes", 0)));
    }

    static QuickTip quickTip(long id) {
        for (QuickTip tip : seed.quickTips) {
            if (tip.id == id) {
                return tip;
            }
        }
        return null;
    }

    private static Map<String, Object> quickTipJson(QuickTip tip, Account account) {
        int likes = 0;
        for (Account each : accounts.values()) {
            if (each.likedTips.contains(tip.id)) {
                likes++;
            }
        }
        return Server.map("id", tip.id, "name", tip.name, "summary", tip.summary, "text", tip.summary,
                "body", "http://" + Server.LEGACY_HOST + "/quickTip/render/" + tip.id,
                "publishDate", iso(System.currentTimeMillis() - tip.daysAgo * DAY), "imageUrl", null,
                "preferenceSets", tip.preferenceSets, "rating_stats", Server.map("likes", likes, "dislikes", 0),
                "rating", account.likedTips.contains(tip.id) ? "THUMBS_UP" : null);
    }

    private static Server.Answer recentQuickTips(Server.Req req, Account account) {
        List<Object> tips = new ArrayList<>();
        for (QuickTip tip : seed.quickTips) {
            if (tip.daysAgo <= req.intParam("daysBack", 30)) {
                tips.add(quickTipJson(tip, account));
            }
        }
        return Server.json(200, tips);
    }

    /** A recipe with its likes; "rating" only when the account liked it. */
    private static JsonObject recipe(Account account, long id) {
        for (JsonObject recipe : seed.recipes) {
            if (recipe.get("id").getAsLong() == id) {
                JsonObject copy = recipe.deepCopy();
                int likes = 0;
                for (Account each : accounts.values()) {
                    if (each.likedRecipes.contains(id)) {
                        likes++;
                    }
                }
                copy.add("ratingStats", Server.gson.toJsonTree(Server.map("likes", likes, "dislikes", 0)));
                if (account.likedRecipes.contains(id)) {
                    copy.add("rating", Server.gson.toJsonTree(Server.map("rating", 1)));
                }
                return copy;
            }
        }
        return null;
    }

    private static Server.Answer events(Account account) {
        List<Object> events = new ArrayList<>();
        for (Event event : account.events) {
            events.add(Server.map("id", event.id, "state", event.state,
                    "details", Server.map("type", event.type, "id", event.id, "name", event.name, "text", event.text)));
        }
        return Server.json(200, events);
    }

    /** The program card: what the program asks for, the account's progress, a button and a mood field. */
    private static Server.Answer programPop(Account account, String id) {
        for (Program program : seed.engagementPrograms) {
            if (String.valueOf(program.id).equals(id)) {
                List<Object> layout = new ArrayList<>();
                layout.add(Server.map("type", "html", "html", "<b>" + program.name + "</b><br>Upload " + program.receiptGoal
                        + " receipts to complete the program."));
                layout.add(Server.map("type", "progress", "low", 0, "high", program.receiptGoal,
                        "current", Math.min(account.receipts.size(), program.receiptGoal), "text", "Receipts uploaded"));
                layout.add(Server.map("type", "button", "link", "receipt_scan", "icon", "receipt", "text", "Upload a receipt"));
                layout.add(Server.map("type", "input", "fields", java.util.Collections.singletonList(
                        Server.map("name", "mood", "label", "How do you feel today?", "format", "mood"))));
                return Server.json(200, Server.map("popmap", Server.map("layout", layout, "submit", "/engagement/submitProgram")));
            }
        }
        return Server.json(404, Server.map("status", "failure", "message", "Program not found"));
    }

    /** The stores within 10 km, each a fence of 200 m. */
    private static Server.Answer geofences(Server.Req req) {
        List<Object> fences = new ArrayList<>();
        for (Store store : seed.stores) {
            Double distance = distanceKm(req.param("latitude"), req.param("longitude"), store.lat, store.lon);
            if (distance != null && distance <= 10) {
                fences.add(Server.map("id", "store-" + store.id, "latitude", store.lat, "longitude", store.lon, "radiusKilometers", 0.2, "distanceKilometers", distance, "dwellSeconds", 60));
            }
        }
        return Server.json(200, Server.map("ttl_hours", 24, "radiusKilometers", 10, "fences", fences));
    }

    /** Marks the highlight seen; unmarkRead=1 ("show me later") marks it unseen again. */
    private static Server.Answer featureHighlight(Server.Req req, Account account, long id) {
        for (Highlight highlight : seed.featureHighlights) {
            if (highlight.id == id) {
                if ("1".equals(req.param("unmarkRead"))) {
                    account.seenHighlights.remove(id);
                } else {
                    account.seenHighlights.add(id);
                }
                return Server.json(200, Server.map("status", "success", "imageUrls", highlight.imageUrls));
            }
        }
        return Server.json(200, Server.map("status", "failure", "message", "Feature highlight not found"));
    }

    /*-------------------------------------- Notifications and missions --------------------------*/

    private static Server.Answer markRead(Server.Req req, Account account) {
        long from = Long.parseLong(req.param("fromId"));
        long to = Long.parseLong(req.param("toId"));
        int marked = 0;
        for (Notification notification : account.notifications) {
            if (notification.id >= from && notification.id <= to && !notification.read) {
                notification.read = true;
                marked++;
            }
        }
        return Server.json(200, Server.map("status", "success", "marked", marked));
    }

    /** Newest first, filtered by includeType/excludeType (repeatable); markRead=1 marks the page read. */
    private static Server.Answer notifications(Server.Req req, Account account) {
        List<String> include = params(req, "includeType");
        List<String> exclude = params(req, "excludeType");
        List<Notification> matching = new ArrayList<>();
        for (int i = account.notifications.size() - 1; i >= 0; i--) {
            Notification notification = account.notifications.get(i);
            if ((include.isEmpty() || include.contains(notification.type)) && !exclude.contains(notification.type)) {
                matching.add(notification);
            }
        }
        List<Object> page = new ArrayList<>();
        for (Notification notification : ProductRoutes.page(matching, req.intParam("offset", 0), req.intParam("max", 20))) {
            Map<String, Object> json = Server.map("id", notification.id, "date_created", iso(notification.time), "type", notification.type,
                    "is_read", notification.read, "message", notification.message, "message_body", notification.message,
                    "missionId", notification.missionId);
            if (notification.missionId != null && mission(notification.missionId) != null) {
                // what MyMessages and HealthNewsMessage show of a mission: its name and reward
                JsonObject mission = mission(notification.missionId);
                json.put("mission", Server.map("id", mission.get("id").getAsLong(), "name", mission.get("name").getAsString(),
                        "reward", mission.get("reward").getAsDouble()));
            }
            if (notification.quickTipId != null) {
                Map<String, Object> tip = quickTipJson(quickTip(notification.quickTipId), account);
                tip.put("notificationId", notification.id);
                json.put("quickTip", tip);
            }
            if (notification.healthNewsId != null) {
                for (Page news : seed.healthNews) {
                    if (news.id == notification.healthNewsId) {
                        // text and body: the title and the page's address, as HealthNewsMessage hands them to HealthNewsView
                        json.put("healthNews", Server.map("id", news.id, "name", news.name, "htmlBody", news.html,
                                "text", news.name, "body", "http://" + Server.LEGACY_HOST + "/hn/" + news.id + "/3/"));
                    }
                }
            }
            if ("1".equals(req.param("markRead"))) {
                notification.read = true;
            }
            page.add(json);
        }
        return Server.json(200, Server.map("results_size", matching.size(), "notifications", page));
    }

    private static JsonObject mission(long id) {
        for (JsonObject mission : seed.missions) {
            if (mission.get("id").getAsLong() == id) {
                return mission;
            }
        }
        return null;
    }

    /** Missions the account has not completed, and the points earned so far. */
    private static Server.Answer availableMissions(Account account) {
        List<Object> missions = new ArrayList<>();
        for (JsonObject mission : seed.missions) {
            boolean done = false;
            for (Accepted accepted : account.missions) {
                done |= accepted.missionId == mission.get("id").getAsLong() && accepted.state.equals("COMPLETED");
            }
            if (!done) {
                missions.add(mission);
            }
        }
        return Server.json(200, Server.map("missions", missions, "gift_card_summary", Server.map("available_points", points(account))));
    }

    private static Server.Answer acceptMission(Server.Req req, Account account) {
        JsonObject mission = mission(req.intParam("missionId", 0));
        if (mission == null) {
            return Server.json(200, Server.map("status", "failure", "message", "Mission not found"));
        }
        Accepted accepted = new Accepted();
        accepted.id = nextId();
        accepted.missionId = mission.get("id").getAsLong();
        account.missions.add(accepted);
        return Server.json(200, Server.map("status", "success", "accepted_mission", acceptedJson(accepted)));
    }

    private static Accepted accepted(Account account, String id) {
        for (Accepted accepted : account.missions) {
            if (String.valueOf(accepted.id).equals(id)) {
                return accepted;
            }
        }
        return null;
    }

    private static Map<String, Object> acceptedJson(Accepted accepted) {
        return Server.map("id", accepted.id, "reward", accepted.reward, "correctResponseCount", accepted.correct, "state", accepted.state);
    }

    /**
     * The answers (surveyQuestion-<id>=value) of an accepted mission; every question that is not
     * optional needs one. Quiz answers are scored against the correct responses; completing pays
     * the mission's reward once.
     */
    private static Server.Answer saveResponses(Server.Req req, Account account) {
        Accepted accepted = accepted(account, req.param("id"));
        if (accepted == null) {
            return Server.json(200, Server.map("success", "false", "message", "Mission not accepted"));
        }
        for (Map.Entry<String, String> entry : req.query.entrySet()) {
            if (entry.getKey().startsWith("surveyQuestion-")) {
                accepted.responses.put(entry.getKey().substring("surveyQuestion-".length()), entry.getValue());
            }
        }
        return complete(account, accepted);
    }

    private static Server.Answer complete(Account account, Accepted accepted) {
        JsonObject mission = mission(accepted.missionId);
        int correct = 0;
        for (com.google.gson.JsonElement element : mission.getAsJsonArray("survey_questions")) {
            JsonObject question = element.getAsJsonObject();
            String answer = accepted.responses.get(question.get("id").getAsString());
            boolean optional = question.has("optional") && question.get("optional").getAsBoolean();
            if (answer == null && !optional) {
                return Server.json(200, Server.map("success", "false", "message", "Please answer every question",
                        "accepted_mission", acceptedJson(accepted)));
            }
            if (question.has("correctResponse") && question.get("correctResponse").getAsString().equalsIgnoreCase(answer)) {
                correct++;
            }
        }
        accepted.correct = correct;
        if (!accepted.state.equals("COMPLETED")) {
            accepted.state = "COMPLETED";
            accepted.reward = mission.get("reward").getAsInt();
            achieve(account, accepted.reward, "Completed " + mission.get("name").getAsString(), null);
        }
        return Server.json(200, Server.map("success", "true", "accepted_mission", acceptedJson(accepted)));
    }

    private static Server.Answer surveyImage(Server.Req req, Account account) {
        Accepted accepted = accepted(account, req.param("id"));
        byte[] image = req.multipart().get("imgfile");
        if (accepted == null || image == null) {
            return Server.json(200, Server.map("success", "false", "message", "Mission not accepted or no picture"));
        }
        accepted.responses.put(String.valueOf(req.param("surveyQuestionId")), StaticRoutes.storeUpload(image, "survey"));
        return complete(account, accepted);
    }

    /*-------------------------------------- Achievements ----------------------------------------*/

    private static void achieve(Account account, int points, String description, String upc) {
        Achievement achievement = new Achievement();
        achievement.points = points;
        achievement.description = description;
        achievement.upc = upc;
        account.achievements.add(0, achievement);
    }

    private static int points(Account account) {
        int points = 0;
        for (Achievement achievement : account.achievements) {
            points += achievement.points;
        }
        return points;
    }

    /** 100 points a level, five levels; the recent achievements newest first. */
    private static Server.Answer achievements(Server.Req req, Account account) {
        int points = points(account);
        int level = Math.min(5, points / 100 + 1);
        int percent = level == 5 ? Math.min(100, points - 400) : points % 100;
        List<Object> results = new ArrayList<>();
        for (Achievement achievement : ProductRoutes.page(account.achievements, req.intParam("offset", 0), req.intParam("max", 10))) {
            results.add(Server.map("points", String.valueOf(achievement.points), "description", achievement.description, "upc", achievement.upc));
        }
        return Server.json(200, Server.map("total_points", String.valueOf(points),
                "level", Server.map("id", String.valueOf(level), "percent_complete", String.valueOf(percent)),
                "recent_achievements", Server.map("results_size", account.achievements.size(), "results", results)));
    }

    /*-------------------------------------- Receipts and shopping history -----------------------*/

    /** One purchase: a product of a receipt. */
    private static class Purchase {
        Receipt receipt;
        Data.Product product;
    }

    private static List<Purchase> purchases(Account account) {
        List<Purchase> purchases = new ArrayList<>();
        for (Receipt receipt : account.receipts) {
            for (String upc : receipt.upcs) {
                Purchase purchase = new Purchase();
                purchase.receipt = receipt;
                purchase.product = Data.productByUpc(upc);
                purchases.add(purchase);
            }
        }
        purchases.sort(Comparator.comparingLong((Purchase purchase) -> purchase.receipt.time).reversed());
        return purchases;
    }

    private static Server.Answer receipts(Account account, Member member) {
        List<Object> details = new ArrayList<>();
        List<Receipt> newestFirst = new ArrayList<>(account.receipts);
        newestFirst.sort(Comparator.comparingLong((Receipt receipt) -> receipt.time).reversed());
        for (Receipt receipt : newestFirst) {
            List<Object> products = new ArrayList<>();
            for (String upc : receipt.upcs) {
                products.add(shortProduct(Data.productByUpc(upc), account, member));
            }
            details.add(Server.map("id", receipt.id, "imageUrl", receipt.imageUrl, "date", iso(receipt.time), "products", products));
        }
        return Server.json(200, Server.map("status", "success", "details", details));
    }

    private static Server.Answer uploadReceipt(Server.Req req, Account account) {
        byte[] image = req.multipart().get("receipt");
        if (image == null) {
            return Server.json(200, Server.map("status", "failure", "message", "No receipt picture"));
        }
        Receipt receipt = new Receipt();
        receipt.id = nextId();
        receipt.time = System.currentTimeMillis();
        receipt.store = account.connectedStore == null ? 0 : account.connectedStore;
        receipt.imageUrl = StaticRoutes.storeUpload(image, "receipt");
        account.receipts.add(receipt);
        achieve(account, 25, "Uploaded a receipt", null);
        return Server.json(200, Server.map("status", "success", "receipt", Server.map("id", receipt.id, "date", iso(receipt.time))));
    }

    /** The purchases (each with better-scoring trade-ups), sorted by date, store or category. */
    private static Map<String, Object> history(Account account, Member member, String sortBy, int offset, int max) {
        List<Purchase> purchases = purchases(account);
        if ("store".equals(sortBy)) {
            purchases.sort(Comparator.comparing(purchase -> String.valueOf(storeName(purchase.receipt.store))));
        } else if ("category".equals(sortBy)) {
            purchases.sort(Comparator.comparing(purchase -> Data.categoryName(purchase.product.categories.get(0))));
        }
        List<Object> products = new ArrayList<>();
        for (Purchase purchase : ProductRoutes.page(purchases, offset, max)) {
            Map<String, Object> product = shortProduct(purchase.product, account, member);
            product.put("storeId", purchase.receipt.store);
            product.put("storeName", storeName(purchase.receipt.store));
            product.put("category", Data.categoryName(purchase.product.categories.get(0)));
            product.put("transactionId", purchase.receipt.id);
            product.put("transactionDate", iso(purchase.receipt.time));
            List<Object> tradeUps = new ArrayList<>();
            for (Object alternate : alternates(purchase.product, account, member)) {
                Map<String, Object> tradeUp = new LinkedHashMap<>((Map<String, Object>) alternate);
                tradeUp.put("fit_score", Integer.parseInt((String) tradeUp.get("fit_score")));
                tradeUps.add(tradeUp);
            }
            products.add(Server.map("product", product, "tradeUps", tradeUps));
        }
        return Server.map("products", products, "totalPurchases", purchases.size());
    }

    private static String storeName(long id) {
        for (Store store : seed.stores) {
            if (store.id == id) {
                return store.chain_name;
            }
        }
        return null;
    }

    private static Server.Answer shoppingHistory(Server.Req req, Account account, Member member) {
        Map<String, Object> history = history(account, member, req.param("sortBy"), req.intParam("offset", 0), req.intParam("max", 20));
        // A page past the last purchase has no products: the app reads that as the end of the list.
        if (((List<?>) history.get("products")).isEmpty()) {
            history.remove("products");
        }
        return Server.json(200, history);
    }

    /** The basket tracker's nutrients: id, title, description, default sort, unit, value per serving. */
    private static final String[][] NUTRIENTS = {
            {"sugar_per_serving", "Sugar", "Sugar per serving", "DESC", "g"},
            {"sodium_dvp", "Sodium", "Sodium daily value", "DESC", "%"},
            {"saturated_fat_dvp", "Saturated fat", "Saturated fat daily value", "DESC", "%"},
            {"carbo_dvp", "Carbohydrates", "Carbohydrate daily value", "DESC", "%"},
            {"fiber_dvp", "Fiber", "Fiber daily value", "ASC", "%"},
            {"protein_per_serving", "Protein", "Protein per serving", "ASC", "g"},
            {"calories_per_serving", "Calories", "Calories per serving", "DESC", ""}};

    private static double nutrient(Data.Product product, String id) {
        switch (id) {
            case "sugar_per_serving":
                return product.nutrient("sugars");
            case "sodium_dvp":
                return Math.round(product.nutrient("sodium") / 2300 * 100);
            case "saturated_fat_dvp":
                return Math.round(product.nutrient("saturatedFat") / 20 * 100);
            case "carbo_dvp":
                return Math.round(product.nutrient("carbs") / 275 * 100);
            case "fiber_dvp":
                return Math.round(product.nutrient("fiber") / 28 * 100);
            case "protein_per_serving":
                return product.nutrient("protein");
            default:
                return product.nutrient("calories");
        }
    }

    /** Per-nutrient averages of the purchased products (with nutrition data) in [from, to). */
    private static Map<String, Object> averages(List<Purchase> purchases, long from, long to) {
        Map<String, Object> values = new LinkedHashMap<>();
        int count = 0;
        for (String[] nutrient : NUTRIENTS) {
            double sum = 0;
            count = 0;
            for (Purchase purchase : purchases) {
                if (purchase.receipt.time >= from && purchase.receipt.time < to && purchase.product.nutrition != null) {
                    sum += nutrient(purchase.product, nutrient[0]);
                    count++;
                }
            }
            values.put(nutrient[0], count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        }
        values.put("count", count);
        return values;
    }

    /** The basket tracker: the last four weeks, the totals, and the last two weeks against all. */
    private static Map<String, Object> summary(Account account) {
        List<Purchase> purchases = purchases(account);
        long now = System.currentTimeMillis();
        List<Object> metadata = new ArrayList<>();
        for (String[] nutrient : NUTRIENTS) {
            metadata.add(Server.map("id", nutrient[0], "title", nutrient[1], "desc", nutrient[2], "defaultSort", nutrient[3], "uom", nutrient[4]));
        }
        List<Object> weekly = new ArrayList<>();
        for (int week = 3; week >= 0; week--) {
            long start = now - (week + 1) * 7 * DAY;
            Map<String, Object> values = averages(purchases, start, start + 7 * DAY);
            values.put("interval_start_date", date("yyyy-MM-dd", start));
            values.put("interval_end_date", date("yyyy-MM-dd", start + 7 * DAY));
            values.put("interval_num", 4 - week);
            values.put("produce_count", 0);
            values.put("type", "WEEK");
            values.put("latest_scrape_date", iso(now));
            weekly.add(values);
        }
        Map<String, Object> totals = averages(purchases, 0, Long.MAX_VALUE);
        totals.put("produce", 0);
        Map<String, Object> recent = averages(purchases, now - 14 * DAY, Long.MAX_VALUE);
        Map<String, Object> compared = new LinkedHashMap<>();
        for (String[] nutrient : NUTRIENTS) {
            double now14 = ((Number) recent.get(nutrient[0])).doubleValue();
            double all = ((Number) totals.get(nutrient[0])).doubleValue();
            compared.put(nutrient[0], Server.map("recent", now14, "reference", all, "percentile", 50,
                    "trend", now14 > all ? "UP" : now14 < all ? "DOWN" : "SAME", "desc", nutrient[2],
                    "change", all == 0 ? "0%" : Math.round((now14 - all) / all * 100) + "%"));
        }
        return Server.map(
                "metadata", metadata,
                "latestScrapeDate", iso(now),
                "message", null,
                "summary", Server.map("weekly", weekly, "totals", totals),
                "comparisons", Server.map(
                        "current_period", Server.map("interval_start_date", date("yyyy-MM-dd", now - 14 * DAY), "interval_end_date", date("yyyy-MM-dd", now),
                                "period_length", 2, "period_unit", "WEEK"),
                        "reference_period", Server.map("interval_start_date", date("yyyy-MM-dd", purchases.isEmpty() ? now : purchases.get(purchases.size() - 1).receipt.time),
                                "interval_end_date", date("yyyy-MM-dd", now), "period_length", 0, "period_unit", "WEEK"),
                        "title", "Your basket", "text", "The last two weeks compared with all your purchases.",
                        "values", compared));
    }

    /** The distinct products bought between startDate and endDate (yyyy-MM-dd), by one nutrient. */
    private static Server.Answer summaryProducts(Server.Req req, Account account, Member member) {
        long from;
        long to;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            from = format.parse(req.param("startDate")).getTime();
            to = format.parse(req.param("endDate")).getTime() + DAY;
        } catch (Exception e) {
            return Server.json(400, Server.map("status", "failure", "message", "startDate and endDate are yyyy-MM-dd"));
        }
        String item = req.param("item");
        Map<String, Data.Product> bought = new LinkedHashMap<>();
        for (Purchase purchase : purchases(account)) {
            if (purchase.receipt.time >= from && purchase.receipt.time < to && purchase.product.nutrition != null) {
                bought.put(purchase.product.id, purchase.product);
            }
        }
        List<Data.Product> products = new ArrayList<>(bought.values());
        products.sort(Comparator.comparingDouble(product -> nutrient(product, item)));
        if (!"ASC".equalsIgnoreCase(req.param("order"))) {
            java.util.Collections.reverse(products);
        }
        List<Object> answer = new ArrayList<>();
        for (Data.Product product : products) {
            Map<String, Object> json = shortProduct(product, account, member);
            json.put(item, number(nutrient(product, item)));
            answer.add(json);
        }
        return Server.json(200, answer);
    }

    /*-------------------------------------- Profile ---------------------------------------------*/

    /** {key: [kind, {id: title}]} for want, dont_want and avoid. */
    private static Map<String, Object> preferences() {
        Map<String, Object> catalogue = new LinkedHashMap<>();
        String[][] kinds = {{"want", "ALL_INCREASE_PREFERENCES"}, {"dont_want", "ALL_DECREASE_PREFERENCES"}, {"avoid", "ALL_AVOID_PREFERENCES"}};
        for (String[] kind : kinds) {
            Map<String, Object> entries = new LinkedHashMap<>();
            for (Data.Preference preference : Data.preferences) {
                if (preference.kind.equals(kind[0])) {
                    entries.put(preference.id, preference.title);
                }
            }
            catalogue.put(kind[0], new Object[]{kind[1], entries});
        }
        return catalogue;
    }

    /** {id: [title]}. */
    private static Map<String, Object> goals() {
        Map<String, Object> catalogue = new LinkedHashMap<>();
        for (Data.Goal goal : Data.goals) {
            catalogue.put(goal.id, new Object[]{goal.title});
        }
        return catalogue;
    }

    /** Applies the form's fields to the owner, or to the linked profile named by ?name=. */
    private static Server.Answer updateProfile(Server.Req req, Account account) {
        String name = req.param("name");
        Member member = member(account, name);
        if (name != null && !name.isEmpty() && member == account.owner && !name.equalsIgnoreCase("me")) {
            return Server.json(200, Server.map("status", "failure", "message", "No linked profile " + name));
        }
        Map<String, String> form = req.form();
        if (form.get("demographic") != null) {
            member.demographic = form.get("demographic");
        }
        if (form.get("preferences") != null) {
            member.preferences = ProfileRoutes.ids(form.get("preferences"));
        }
        if (form.get("preferenceSets") != null) {
            member.preferenceSets = ProfileRoutes.ids(form.get("preferenceSets"));
        }
        if (form.get("age") != null) {
            member.age = form.get("age");
        }
        if (form.get("gender") != null) {
            member.gender = form.get("gender");
        }
        return Server.json(200, Server.map("status", "success", "profile", profileJson(member)));
    }

    private static Server.Answer addLinkedProfile(Server.Req req, Account account) {
        String name = req.param("name") == null ? "" : req.param("name").trim();
        if (name.isEmpty() || name.equalsIgnoreCase("me")) {
            return Server.json(200, Server.map("status", "failure", "message", "A linked profile needs a name."));
        }
        if (member(account, name) != account.owner) {
            return Server.json(200, Server.map("status", "failure", "message", "A linked profile named " + name + " already exists."));
        }
        Member member = new Member();
        member.id = nextId();
        member.userName = name;
        account.linked.add(member);
        return Server.json(200, linkedJson(member));
    }

    private static Server.Answer uploadLinkedImage(Server.Req req, Account account) {
        Member member = member(account, req.param("name"));
        byte[] image = req.multipart().get("imgfile");
        if (member == account.owner || image == null) {
            return Server.json(200, Server.map("status", "failure", "message", "Unknown linked profile or no picture."));
        }
        member.imageUrl = StaticRoutes.storeUpload(image, "profile");
        return Server.json(200, Server.map("status", "success", "imageUrl", member.imageUrl));
    }

    /**
     * Estimated energy requirement (Institute of Medicine, adults) from weight (lb), height (ft,
     * in), age, the profile's gender and the activity level (or a daily step count); save=1 keeps
     * it for the owner's personalized labels.
     */
    private static Server.Answer personalizedCalories(Server.Req req, Account account, Member member) {
        try {
            double kilograms = Double.parseDouble(req.param("weight")) * 0.4536;
            double meters = (Double.parseDouble(req.param("heightInFeet")) * 12 + Double.parseDouble(req.param("heightInInches"))) * 0.0254;
            double age = Double.parseDouble(req.param("age"));
            boolean male = "male".equalsIgnoreCase(member.gender) || String.valueOf(member.demographic).endsWith("_male");
            int level = activityLevel(req);
            double activity = male ? new double[]{1.0, 1.11, 1.25, 1.48}[level] : new double[]{1.0, 1.12, 1.27, 1.45}[level];
            double calories = male ? 662 - 9.53 * age + activity * (15.91 * kilograms + 539.6 * meters)
                    : 354 - 6.91 * age + activity * (9.36 * kilograms + 726 * meters);
            String text = String.format(Locale.US, "%,d", Math.round(calories / 10) * 10);
            if ("1".equals(req.param("save")) && member == account.owner) {
                account.calories = text;
            }
            return Server.json(200, Server.map("result", Server.map("status", "success", "estimatedEnergyRequirement_text", text)));
        } catch (RuntimeException e) {
            return Server.json(200, Server.map("result", Server.map("status", "failure", "message", "weight, height and age are required")));
        }
    }

    /**
     * 0 sedentary .. 3 very active, from physicalActivityLevel (0-3, or the app's SEDENTARY, LOW
     * and HIGH) or dailyStepCount.
     */
    private static int activityLevel(Server.Req req) {
        String level = req.param("physicalActivityLevel");
        if (level != null && level.matches("[0-3]")) {
            return Integer.parseInt(level);
        }
        int named = java.util.Arrays.asList("SEDENTARY", "LOW", "HIGH").indexOf(String.valueOf(level).toUpperCase(Locale.US));
        if (named >= 0) {
            return named;
        }
        int steps = req.intParam("dailyStepCount", 0);
        return steps >= 12000 ? 3 : steps >= 9000 ? 2 : steps >= 6000 ? 1 : 0;
    }

    /*-------------------------------------- Chat ------------------------------------------------*/

    private static Map<String, Object> persona(Account account) {
        return Server.map("id", account.id, "userId", account.id, "name", account.persona, "imageUrl", null,
                "profileImageUrl", null, "moderator", false);
    }

    /** A screen name, unique over all accounts. */
    private static Server.Answer createPersona(Server.Req req, Account account) {
        String name = req.param("name") == null ? "" : req.param("name").trim();
        if (name.isEmpty()) {
            return Server.json(200, Server.map("result", "failure", "message", "A screen name is required."));
        }
        for (Account each : accounts.values()) {
            if (each != account && name.equalsIgnoreCase(each.persona)) {
                return Server.json(200, Server.map("result", "failure", "message", "This screen name is taken."));
            }
        }
        account.persona = name;
        return Server.json(200, Server.map("result", "success", "persona", persona(account)));
    }

    /** The product's comment thread, made on first use. */
    private static Server.Answer newThread(Server.Req req, Account account) {
        Data.Product product = Data.productById(String.valueOf(req.param("productId")));
        if (product == null || !"PRODUCT".equals(req.param("type"))) {
            return Server.json(200, Server.map("result", "failure", "message", "Product not found"));
        }
        ChatThread thread = threads.get(product.id);
        if (thread == null) {
            thread = new ChatThread();
            thread.id = nextId();
            thread.time = System.currentTimeMillis();
            thread.productId = product.id;
            threads.put(product.id, thread);
        }
        Map<String, Object> details = thread(thread, account);
        return Server.json(200, Server.map("result", "success", "details", details));
    }

    /** Posts text and/or a picture (imageUrl, or the multipart chatItemImage) to a thread. */
    private static Server.Answer post(Server.Req req, Account account) {
        ChatThread thread = null;
        for (ChatThread each : threads.values()) {
            if (String.valueOf(each.id).equals(req.param("id"))) {
                thread = each;
            }
        }
        if (thread == null) {
            return Server.json(200, Server.map("result", "failure", "message", "Thread not found"));
        }
        if (account.persona == null) {
            return Server.json(200, Server.map("result", "failure", "message", "A screen name is required."));
        }
        String imageUrl = req.param("imageUrl");
        if (req.method.equals("POST") && req.multipart().get("chatItemImage") != null) {
            imageUrl = StaticRoutes.storeUpload(req.multipart().get("chatItemImage"), "chat");
        }
        String text = req.param("text");
        if ((text == null || text.trim().isEmpty()) && imageUrl == null) {
            return Server.json(200, Server.map("result", "failure", "message", "Nothing to post"));
        }
        Post post = new Post();
        post.id = nextId();
        post.time = System.currentTimeMillis();
        post.text = text;
        post.imageUrl = imageUrl;
        post.author = account;
        thread.posts.add(post);
        Map<String, Object> json = thread(thread, account);
        return Server.json(200, Server.map("result", "success", "details", Server.map("thread", json)));
    }

    /** A thread (ApiChatThread) as the viewer sees it: its topic, the newest 100 posts, which are mine. */
    private static Map<String, Object> thread(ChatThread thread, Account viewer) {
        Data.Product product = Data.productById(thread.productId);
        ProductRoutes.Fit fit = ProductRoutes.fit(product, viewer.owner);
        List<Object> items = new ArrayList<>();
        for (Post post : ProductRoutes.page(thread.posts, Math.max(0, thread.posts.size() - 100), 100)) {
            items.add(Server.map("id", post.id, "dateCreated", date("yyyy-MM-dd HH:mm:ss", post.time), "text", post.text,
                    "imageUrl", post.imageUrl, "persona", persona(post.author), "myPost", post.author == viewer));
        }
        return Server.map("id", thread.id, "subject", product.name, "dateCreated", date("yyyy-MM-dd HH:mm:ss", thread.time),
                "state", "active", "postable", true, "count", thread.posts.size(), "items", items.isEmpty() ? null : items,
                "topic", Server.map("id", Long.parseLong(product.id), "name", product.name, "type", "PRODUCT", "upc", product.upc,
                        "brand_name", product.brand, "imageUrl", image(product, "thumb"), "imageUrlFull", image(product, "full"),
                        "fit_score", fit.score, "fit_score_label", fit.label, "fit_score_type", fit.type));
    }
}
