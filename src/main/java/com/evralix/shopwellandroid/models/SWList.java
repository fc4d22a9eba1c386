/*
 * Models a shopping list that is parsed from a server JSON object and stored through Realm. The
 * JSON constructor fills the stored fields and the unstored image list, keeps defaults for absent
 * or null keys, and picks a random palette colour when none is sent. updateFieldsForCachedList is
 * then called on the freshly parsed list with the cached copy of the same id to set isUpdated and
 * the added or removed item counts.
 */
package com.evralix.shopwellandroid.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RealmClass
public class SWList extends RealmObject implements Serializable {

    /**
     * Realm primary key; the JSON constructor leaves it null when the payload has no usable id.
     */
    @PrimaryKey
    public String id;

    public String shareId;
    public String name;
    public String description;
    public int listItemCount;
    public SWUser createdBy;
    public boolean isFollowing;
    public String listImageUrl;
    public int followersCount;
    public String colorHexString;

    @Ignore
    public ArrayList<String> listItemImages;

    private static String[] listColors = {"#277227", "#82CE71", "#BCA2EA", "#78CBE8", "#329ABF", "#FFBD24"};

    /**
     * Change markers written by updateFieldsForCachedList; both constructors start them at false
     * and zero.
     */
    public boolean isUpdated;
    public int itemsAdded;
    public int itemsRemoved;

    //empty constructor required for realm
    public SWList() {

        description = "";
        listItemCount = 0;
        isFollowing = false;
        listItemImages = new ArrayList<>();
        followersCount = 0;
        colorHexString = "#FFBD24";
        isUpdated = false;
        itemsAdded = 0;
        itemsRemoved = 0;

    }

    /**
     * Each key is read only when present and not JSON null, so missing keys keep the defaults set
     * above.
     */
    public SWList (JSONObject listJSON) {

        description = "";
        listItemCount = 0;
        isFollowing = false;
        listItemImages = new ArrayList<>();
        followersCount = 0;
        colorHexString = "#FFBD24";
        isUpdated = false;
        itemsAdded = 0;
        itemsRemoved = 0;

        // A JSONException, such as a key holding the wrong type, stops parsing at that key;
        // earlier fields keep their parsed values, later ones keep defaults, and the object is
        // still built.
        try {

            if (listJSON.has("id") && !listJSON.isNull("id")) {
                id = listJSON.getString("id");
            }

            if (listJSON.has("shareId") && !listJSON.isNull("shareId")) {
                shareId = listJSON.getString("shareId");
            }

            if (listJSON.has("name") && !listJSON.isNull("name")) {
                name = listJSON.getString("name");
            }

            if (listJSON.has("description") && !listJSON.isNull("description")) {
                description = listJSON.getString("description");
            }

            if (listJSON.has("listItemCount") && !listJSON.isNull("listItemCount")) {
                listItemCount = listJSON.getInt("listItemCount");
            }

            if (listJSON.has("createdBy") && !listJSON.isNull("createdBy")) {
                createdBy = new SWUser(listJSON.getJSONObject("createdBy"));
            }

            if (listJSON.has("isFollowing") && !listJSON.isNull("isFollowing")) {
                isFollowing = listJSON.getBoolean("isFollowing");
            }

            // The server's uploadImageUrl key feeds listImageUrl.
            if (listJSON.has("uploadImageUrl") && !listJSON.isNull("uploadImageUrl")) {
                listImageUrl = listJSON.getString("uploadImageUrl");
            }

            if (listJSON.has("imageUrl") && !listJSON.isNull("imageUrl")) {
                JSONArray imageUrls = listJSON.getJSONArray("imageUrl");
                for(int i=0; i<imageUrls.length(); ++i) {
                    listItemImages.add(imageUrls.getString(i));
                }
            }

            if (listJSON.has("followersCount") && !listJSON.isNull("followersCount")) {
                followersCount = listJSON.getInt("followersCount");
            }

            // Without a colour the list gets a random palette entry, so two parses of the same
            // list can differ; if parsing fails before this point the default colour stays.
            if (listJSON.has("colour") && !listJSON.isNull("colour")) {
                colorHexString = listJSON.getString("colour");
            } else {
                colorHexString = SWList.getRandomListColor();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares this freshly parsed list with its cached copy and records what changed. Both ids
     * must match; a null cachedList.id throws NullPointerException, as does a null cached
     * description.
     */
    public void updateFieldsForCachedList(SWList cachedList) {

        if (!cachedList.id.equals(id)) return;

        isUpdated = false;

        // For example, cached count 5 and new count 3 gives itemsRemoved 2; equal counts set
        // neither counter.
        if (cachedList.listItemCount > listItemCount) {
            itemsRemoved = cachedList.listItemCount - listItemCount;
            isUpdated = true;
        }

        if (cachedList.listItemCount < listItemCount) {
            itemsAdded = listItemCount - cachedList.listItemCount;
            isUpdated = true;
        }

        // The name check tolerates a null cached name, while description is compared directly.
        if ((cachedList.name == null ? name != null : !cachedList.name.equals(name))
                || !cachedList.description.equals(description)) {
            isUpdated = true;
        }

        // Image URLs count only when both sides have one, so a URL that appears or disappears does
        // not mark the list updated.
        if (cachedList.listImageUrl != null && listImageUrl != null) {
            if (!cachedList.listImageUrl.equals(listImageUrl)) {
                isUpdated = true;
            }
        }

    }

    public static String getRandomListColor() {
        Random rand = new Random();
        // A fresh Random is made per call; nextInt returns 0 through 5 for the six colours.
        int randomIndex = rand.nextInt(listColors.length);//0 to array length exclusive
        return listColors[randomIndex];
    }


}
