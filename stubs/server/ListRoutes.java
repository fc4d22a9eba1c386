/*
 * Stand-in for the app's servers: the REST API's list calls (a user's own and followed lists,
 * their items, photos, sharing by shareId and following). Counts, collages and follow state are
 * worked out from the stored lists on every call.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ListRoutes {

    static class ShoppingList {
        String id;
        String shareId;
        String name;
        String description = "";
        String colour;
        String uploadImageUrl;
        AuthRoutes.User owner;
        /** Subs of the users who follow the list. */
        Set<String> followers = new HashSet<>();
        List<Item> items = new ArrayList<>();
    }

    static class Item {
        String id;
        String productId;
    }

    /** By id, oldest first. */
    static final Map<String, ShoppingList> lists = new LinkedHashMap<>();
    private static int lastListId = 0;
    private static int lastItemId = 0;

    static Server.Answer handle(Server.Req req) {
        String[] path = Server.segmentsAfter(req.path, Server.V2 + "/list");
        if (path == null) {
            return null;
        }
        Server.Caller caller = Server.caller(req);
        if (caller.user == null) {
            return Server.signInRequired();
        }
        AuthRoutes.User user = caller.user;
        ProfileRoutes.Profile profile = ProfileRoutes.active(req, caller);
        String route = req.method + " " + path.length;
        if (path.length == 0) {
            return route.equals("GET 0") ? myLists(user) : route.equals("POST 0") ? create(req, user) : null;
        }
        if (path[0].equals("share")) {
            ShoppingList list = byShareId(req.param("share_id"));
            if (list == null) {
                return Server.failure(404, "List not found.");
            }
            if (route.equals("GET 1")) {
                return Server.success(json(list, user));
            }
            return route.equals("GET 2") && path[1].equals("items") ? items(req, list, profile) : null;
        }
        if (route.equals("DELETE 2") && path[0].equals("item")) {
            return deleteItem(path[1], user);
        }
        ShoppingList list = lists.get(path[0]);
        if (list == null) {
            return Server.failure(404, "List not found.");
        }
        String action = path.length > 1 ? path[1] : "";
        switch (route + " " + action) {
            case "PUT 1 ":
                return update(req, list, user);
            case "DELETE 1 ":
                if (list.owner != user) {
                    return Server.failure(403, "Can not delete a list you did not create.");
                }
                lists.remove(list.id);
                return Server.successMessage("List deleted.");
            case "GET 2 items":
                return items(req, list, profile);
            case "POST 2 item":
                return addItem(req, list, user, profile);
            case "POST 2 image":
                if (list.owner != user) {
                    return Server.failure(403, "Can not change a list you did not create.");
                }
                list.uploadImageUrl = StaticRoutes.storeUpload(req.multipart().get("imgfile"), "list");
                return Server.success(Server.map("uploadImageUrl", list.uploadImageUrl));
            case "POST 2 follow":
                if (list.owner == user) {
                    return Server.failure(400, "Can not follow your own list.");
                }
                list.followers.add(user.sub);
                return Server.successMessage("You are now following " + list.name + ".");
            case "DELETE 2 unfollow":
                if (!list.followers.remove(user.sub)) {
                    return Server.failure(400, "You are not following " + list.name + ".");
                }
                return Server.successMessage("You are no longer following " + list.name + ".");
            default:
                return null;
        }
    }

    /**
     * The app's SWList shape, seen by viewer: isFollowing is the viewer's, imageUrl holds the
     * pictures of the newest (up to) four items.
     */
    static Map<String, Object> json(ShoppingList list, AuthRoutes.User viewer) {
        ProfileRoutes.Profile owner = ProfileRoutes.owner(list.owner);
        List<String> images = new ArrayList<>();
        for (int i = list.items.size() - 1; i >= 0 && images.size() < 4; i--) {
            images.add(ProductRoutes.image(Data.productById(list.items.get(i).productId), "thumb"));
        }
        return Server.map(
                "id", list.id,
                "shareId", list.shareId,
                "name", list.name,
                "description", list.description,
                "listItemCount", list.items.size(),
                "followersCount", list.followers.size(),
                "isFollowing", list.followers.contains(viewer.sub),
                "createdBy", Server.map("emailAddress", list.owner.email, "userName", owner.userName, "imageUrl", owner.imageUrl),
                "imageUrl", images,
                "uploadImageUrl", list.uploadImageUrl,
                "colour", list.colour);
    }

    private static ShoppingList byShareId(String shareId) {
        for (ShoppingList list : lists.values()) {
            if (list.shareId.equals(shareId)) {
                return list;
            }
        }
        return null;
    }

    /** The user's own lists and the lists the user follows. */
    private static Server.Answer myLists(AuthRoutes.User user) {
        List<Object> mine = new ArrayList<>();
        for (ShoppingList list : lists.values()) {
            if (list.owner == user || list.followers.contains(user.sub)) {
                mine.add(json(list, user));
            }
        }
        return Server.success(mine);
    }

    private static Server.Answer create(Server.Req req, AuthRoutes.User user) {
        JsonObject body = req.json();
        String name = body.has("name") ? body.get("name").getAsString().trim() : "";
        if (name.isEmpty()) {
            return Server.failure(400, "A list needs a name.");
        }
        ShoppingList list = new ShoppingList();
        list.id = String.valueOf(++lastListId);
        list.shareId = UUID.randomUUID().toString().substring(0, 8);
        list.name = name;
        list.colour = body.has("colour") ? body.get("colour").getAsString() : "#FFBD24";
        list.owner = user;
        lists.put(list.id, list);
        return Server.success(json(list, user));
    }

    private static Server.Answer update(Server.Req req, ShoppingList list, AuthRoutes.User user) {
        if (list.owner != user) {
            return Server.failure(403, "Can not change a list you did not create.");
        }
        JsonObject body = req.json();
        if (body.has("name") && !body.get("name").getAsString().trim().isEmpty()) {
            list.name = body.get("name").getAsString().trim();
        }
        if (body.has("description")) {
            list.description = body.get("description").getAsString();
        }
        return Server.success(json(list, user));
    }

    /** Sorted by id (sortBy=id; sortDir=desc gives newest first), paged by offset and max. */
    private static Server.Answer items(Server.Req req, ShoppingList list, ProfileRoutes.Profile profile) {
        List<Item> items = new ArrayList<>(list.items);
        if ("id".equals(req.param("sortBy")) && "desc".equals(req.param("sortDir"))) {
            Collections.reverse(items);
        }
        List<Object> entries = new ArrayList<>();
        for (Item item : ProductRoutes.page(items, req.intParam("offset", 0), req.intParam("max", 0))) {
            entries.add(itemJson(item, profile));
        }
        return Server.success(entries);
    }

    /** The app's SWListItem shape, its product scored for profile. */
    private static Map<String, Object> itemJson(Item item, ProfileRoutes.Profile profile) {
        Data.Product product = Data.productById(item.productId);
        return Server.map("id", item.id, "label", product.name, "note", "", "quantity", 1, "quantity_unit", "",
                "product", ProductRoutes.tradeUp(product, profile));
    }

    private static Server.Answer addItem(Server.Req req, ShoppingList list, AuthRoutes.User user, ProfileRoutes.Profile profile) {
        if (list.owner != user) {
            return Server.failure(403, "Can not add to a list you did not create.");
        }
        JsonObject body = req.json();
        String productId = body.has("productId") ? body.get("productId").getAsString() : null;
        if (Data.productById(String.valueOf(productId)) == null) {
            return Server.failure(404, "Product not found");
        }
        Item item = new Item();
        item.id = String.valueOf(++lastItemId);
        item.productId = productId;
        list.items.add(item);
        return Server.success(itemJson(item, profile));
    }

    /** Removes the item and answers its list as it now is. */
    private static Server.Answer deleteItem(String itemId, AuthRoutes.User user) {
        for (ShoppingList list : lists.values()) {
            for (Item item : list.items) {
                if (item.id.equals(itemId)) {
                    if (list.owner != user) {
                        return Server.failure(403, "Can not change a list you did not create.");
                    }
                    list.items.remove(item);
                    return Server.success(json(list, user));
                }
            }
        }
        return Server.failure(404, "List item not found.");
    }
}
