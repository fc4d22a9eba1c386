/*
 * Holds per-session user state in one shared instance: flagged avoid titles, a cache of
 * shopping-list product ids, queued feature-highlight ids and the selected family member. The
 * family member list is rebuilt from preferences on each request, with a "Me" entry placed first.
 * getApiFamilyString turns the current selection into a query-string fragment for API calls.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class User {

    private List<String> avoidList = new ArrayList<String>();
    // Local cache of product ids in the shopping list
    private List<Long> shoppingListIDs = new ArrayList<Long>();
    private List<Integer> featureHighlights;
    private String selectedFamilyMember;
    private List<LinkedFamilyMember> familyMemberList;

    /**
     * clearUser sets this to null, so the next getInstance returns a fresh, empty User. References
     * taken earlier keep the old object.
     */
    private static User user;

    private User() {
    }

    public static User getInstance() {
        if (user == null) {
            user = new User();
        }

        return user;
    }

    public void clearUser() {

        User.user = null;
    }

    public boolean isShoppingListCacheEmpty() {
        if (shoppingListIDs == null) {
            return true;
        }
        return shoppingListIDs.isEmpty();
    }

    public void addIdToShoppingList(long id) {
        if (shoppingListIDs == null) {
            shoppingListIDs = new ArrayList<Long>();
        }
        // Keeps the ids unique. The long is boxed to Long for both contains and add.
        if (!shoppingListIDs.contains(id)) {
            shoppingListIDs.add(id);
        }
    }

    public boolean isProductInShoppingList(long productId) {
        if (shoppingListIDs != null && shoppingListIDs.size() != 0) {
            return shoppingListIDs.contains(productId);
        }
        return false;
    }

    public void removeProductFromShoppingList(long productId) {
        if (shoppingListIDs != null && shoppingListIDs.size() !=0) {
            // Boxing to Long removes the first element equal to the id, not an element at that
            // index.
            shoppingListIDs.remove(Long.valueOf(productId));
        }
    }

    /**
     * The match ignores case and skips null entries, so "Nuts" matches a stored "nuts".
     */
    public boolean checkFlaggedAvoid(String avoidTitle) {
        if (avoidList != null) {
            for (String avoidItem: avoidList) {
                if (avoidItem != null && avoidItem.equalsIgnoreCase(avoidTitle)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only when some entry is non-null and non-empty. A list holding only "" or null
     * counts as having no flags.
     */
    public boolean checkAnyFlaggedAvoid() {
        if (avoidList != null && avoidList.size() > 0) {
            for (String avoidItem: avoidList) {
                if (avoidItem != null && avoidItem.length() > 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void resetFlaggedAvoid() {
        if (avoidList != null) {
            avoidList.clear();
        }
    }

    public void setFlaggedAvoid(String item) {

        // This duplicate check is case-sensitive, so "Nuts" and "nuts" can both be stored.
        if (!avoidList.contains(item)) {
            avoidList.add(item);
        }
    }

    public void setFeatureHighlightIds(List<Integer> featureHighlightIds){
        if(featureHighlightIds != null){
            // Stores the caller's list itself, not a copy.
            this.featureHighlights = featureHighlightIds;
        } else {
            this.featureHighlights = null;
        }
    }

    /**
     * Peeks at the first id without removing it, so repeated calls return the same id until the
     * list is replaced. A return of -1 means there is none.
     */
    public int getNextFeatureHighlightId(){
        if(featureHighlights != null && featureHighlights.size() > 0){
            return featureHighlights.get(0);
        } else {
            return -1;
        }
    }

    /**
     * Rebuilds the list from Pref on every call, replacing the field. It then inserts a "Me" entry
     * at index 0 built from the stored demographics, so the result always has at least one
     * element.
     */
    public List<LinkedFamilyMember> getFamilyMemberList(Context context) {
        Pref pref = new Pref(context.getApplicationContext());
        LinkedFamilyMember[] members = pref.getLinkedProfiles();
        if (members != null) {
            familyMemberList = new ArrayList<LinkedFamilyMember>(Arrays.asList(members));
        } else {
            familyMemberList = new ArrayList<LinkedFamilyMember>();
        }

        LinkedFamilyMember me = new LinkedFamilyMember();
        me.setName("Me");
        LinkedFamilyMember.LinkedProfile me_profile = new LinkedFamilyMember.LinkedProfile();
        me_profile.setDemographic(pref.getPrefDemographics());
        me.setProfile(me_profile);
        familyMemberList.add(0, me);
        return familyMemberList;
    }

    public void setSelectedFamilyMember(String member) {
        // A null argument is ignored, leaving the previous selection in place.
        if (member != null) {
            this.selectedFamilyMember = member;
        }
    }

    public String getSelectedFamilyMember() {
        if (selectedFamilyMember == null) {
            return "";
        }
        return selectedFamilyMember;
    }

    public String getApiFamilyString() {
        String apiName = "";
        // An unset or empty selection yields an empty string.
        if (selectedFamilyMember != null && selectedFamilyMember.length() > 0) {
            // Selecting "me" in any letter case adds no name parameter. Any other name is appended
            // URL encoded, for example "&name=Ann".
            if (selectedFamilyMember.equalsIgnoreCase("me")) {
                apiName = "";
            } else {
                apiName = "&name=" + Uri.encode(selectedFamilyMember);
            }
        } else {
            apiName = "";
        }
        return apiName;
    }
}
