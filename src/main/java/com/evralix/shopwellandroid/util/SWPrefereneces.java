/*
 * Keeps app settings and cached user data in one private SharedPreferences file and offers typed
 * getters and setters over it. Building an instance reapplies the stored environment, or preprod
 * on first run, which rewrites the host name and Auth0 settings from string resources. The
 * logged-in profile, the selected family member and the family list are stored as JSON text and
 * parsed into SWUser objects on each read. The goal and preference title lookups resolve the
 * active user's ids against catalogs cached here or read from bundled assets. logout wipes the
 * file but carries the rate-us values and the environment across the wipe.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.provider.Settings;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances built from the same app share one preferences file, so a write through one instance is
 * seen by the others.
 */
public class SWPrefereneces {

    /**
     * Host names without a scheme; the environment setters copy one of them into KEY_HOST_NAME for
     * getHostName.
     */
    private static final String PROD_ENDPOINT = "api.example";
    private static final String PRE_PROD_ENDPOINT = "preprod-api.example";
    private static final String STAGE_ENDPOINT = "int-api.example";

    /**
     * Token keys written by setAuthToken and setRefreshToken; the logout wipe removes both.
     */
    private static final String KEY_AUTH_TOKEN = "jwt";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";


    /**
     * Name of the single preferences file that every method reads and writes.
     */
    private static final String SW_SHARED_PREFERENCES = "SW_SHARED_PREFERENCES";
    private static final String KEY_FAMILY_MEMBER = "familymember";
    private static final String KEY_CURRENT_USER = "currentUser";
    private static final String KEY_GET_USER_BY_NAME = "getUserByName";
    /**
     * These three key strings are also the type tags matched against element 0 of each entry in
     * preferences_list.json, so renaming them changes how that asset is sorted into wants,
     * don't-wants and avoids.
     */
    private static final String KEY_PREFERENCES_DONT_WANTS_LIST = "ALL_DECREASE_PREFERENCES";
    private static final String KEY_PREFERENCES_WANTS_LIST = "ALL_INCREASE_PREFERENCES";
    private static final String KEY_PREFERENCES_AVOIDS_LIST = "ALL_AVOID_PREFERENCES";
    /**
     * Catalog caches: preferences holds the full preferences list object, and preferenceSets holds
     * the goal catalog read by getUserGoalsTitles.
     */
    private static final String KEY_PREFERENCES_LIST = "preferences";
    private static final String KEY_GOALS_LIST = "preferenceSets";
    /**
     * Shared by setKeySwitchedUser, which writes a plain name, and storeSwitchedUser, which writes
     * a full JSON object; the last writer wins, and getKeySwitchedUser only succeeds when the
     * stored text parses as a JSON object.
     */
    private static final String KEY_SWITCHED_USER = "switchedUser";
    private static final String KEY_PREVIOUS_SELECTED_PROFILE = "previousSelectedProfile";
    private static final String KEY_IS_FAMILY = "isFamily";
    /**
     * Opened once in the constructor in private mode; every write uses apply(), so it reaches
     * memory at once and disk asynchronously.
     */
    private SharedPreferences preferences;

    //Key for Auth0 Config
    private static final String KEY_ENVIRONMENT = "environment";
    /**
     * Rewritten by the environment setters on each construction; the Auth0 getters return null
     * only while no environment has been applied.
     */
    private static final String KEY_HOST_NAME = "host_name";
    private static final String KEY_AUTH0_CLIENT_ID = "settings_auth0_client_id";
    private static final String KEY_AUTH0_GOOGLE_CLIENT_ID = "settings_auth0_goole_client_id";
    private static final String KEY_AUTH0_DOMAIN = "settings_auth0_domain";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Stored as floats, so coordinates keep only about seven significant digits.
     */
    private static final String KEY_DEVICE_LATITUDE = "KEY_DEVICE_LATITUDE";
    private static final String KEY_DEVICE_LONGITUDE = "KEY_DEVICE_LONGITUDE";


    /**
     * Long stored as given; getAuthExpirationTimeUTC returns -1 when it was never set.
     */
    private static final String KEY_AUTH_EXPIRATION_UTC = "expire_date_utc";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_EMAIL = "emailAddress";
    /**
     * Meant to hold one of the VALUE_LOGIN_TYPE_* strings below, though setLoginType stores any
     * string.
     */
    private static final String KEY_LOGIN_TYPE = "KEY_LOGIN_TYPE";

    public static final String VALUE_LOGIN_TYPE_EMAIL = "LOGIN_TYPE_EMAIL";
    public static final String VALUE_LOGIN_TYPE_GOOGLE = "LOGIN_TYPE_GOOGLE";
    public static final String VALUE_LOGIN_TYPE_FACEBOOK = "LOGIN_TYPE_FACEBOOK";

    private static final String APP_UNIQUE_ID = "APP_UNIQUE_ID";
    private static final String KEY_IS_LOCATION_POPUP_SHOWN = "KEY_IS_LOCATION_POPUP_SHOWN";
    /**
     * The four rate-us keys are the only user-level values that logout carries across its wipe.
     */
    public static final String KEY_RATE_US_HAS_SHOWN = "KEY_RATE_US_HAS_SHOWN";
    public static final String KEY_RATE_US_SCAN_COUNT = "KEY_RATE_US_SCAN_COUNT";
    public static final String KEY_RATE_US_SHOW_COUNTER = "KEY_RATE_US_SHOW_COUNTER";
    public static final String KEY_RATE_US_RESPONSE = "KEY_RATE_US_RESPONSE";

    //Filters Keys
    private static final String KEY_SELECTED_THRIVE_FILTER = "KEY_SELECTED_THRIVE_FILTER";

    //Grouped User preferences for store SWUser object
    private static final String KEY_USER_GENDER = "gender";
    private static final String KEY_USER_HEIGHT = "height";
    private static final String KEY_USER_WEIGHT = "weight";
    private static final String KEY_USER_DATE_OF_BIRTH = "dateOfBirth";
    private static final String KEY_USER_FULL_NAME = "userName";
    private static final String KEY_USER_BLOOD_PRESSURE = "currentBloodPressure";
    private static final String KEY_USER_SYSTOLIC = "systolic";
    private static final String KEY_USER_DIASTOLIC = "diastolic";
    private static final String KEY_USER_GOALS = "userPreferenceSets";
    private static final String KEY_USER_PREFERENCES = "userPreferences";
    private static final String KEY_USER_IMAGE_URL = "imageUrl";


    //Values for environment
    public static final String VALUE_ENVIRONMENT_PROD = "PROD";
    public static final String VALUE_ENVIRONMENT_PREPROD = "PREPROD";
    public static final String VALUE_ENVIRONMENT_STAGING = "STAGING";
    /**
     * Used to resolve the Auth0 string resources and the content resolver for the device id.
     */
    public Context context;

    /**
     * Each construction rewrites the host and Auth0 values from resources for the stored
     * environment, so a changed resource takes effect the next time an instance is built; when
     * nothing is stored yet, preprod is chosen and recorded.
     */
    public SWPrefereneces(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(SW_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String environment = getEnvironmentName();
        if (environment != null) {
            setupEnvironment(environment);
        } else {
            setupEnvironment(VALUE_ENVIRONMENT_PREPROD);
        }
    }

    /**
     * setup shared preferences for different environment
     *
     * @param environment
     */

    public void setupEnvironment(String environment) {
        // Two different fallbacks: null selects production, while any unknown name, such as "QA",
        // falls to the default branch and selects staging.
        if (environment != null) {
            switch (environment) {
                case VALUE_ENVIRONMENT_PROD:
                    setProdEnvironment();
                    break;
                case VALUE_ENVIRONMENT_STAGING:
                    setStagingEnvironment();
                    break;
                case VALUE_ENVIRONMENT_PREPROD:
                    setPreProdEnvironment();
                    break;
                default:
                    setStagingEnvironment();
            }
        } else {
            setProdEnvironment();
        }
    }

    public void setStagingEnvironment() {

        // Each environment setter writes the same five keys, including KEY_ENVIRONMENT, so the
        // next constructor call selects the same environment again.
        preferences.edit().putString(KEY_HOST_NAME, STAGE_ENDPOINT).apply();
        preferences.edit().putString(KEY_AUTH0_CLIENT_ID, context.getString(R.string.auth0_client_id_staging)).apply();
        preferences.edit().putString(KEY_AUTH0_GOOGLE_CLIENT_ID, context.getString(R.string.auth0_google_client_id_staging)).apply();
        preferences.edit().putString(KEY_AUTH0_DOMAIN, context.getString(R.string.auth0_domain_staging)).apply();
        preferences.edit().putString(KEY_ENVIRONMENT, VALUE_ENVIRONMENT_STAGING).apply();
    }

    public void setProdEnvironment() {
        preferences.edit().putString(KEY_HOST_NAME, PROD_ENDPOINT).apply();
        preferences.edit().putString(KEY_AUTH0_CLIENT_ID, context.getString(R.string.auth0_client_id_prod)).apply();
        preferences.edit().putString(KEY_AUTH0_GOOGLE_CLIENT_ID, context.getString(R.string.auth0_google_client_id_prod)).apply();
        preferences.edit().putString(KEY_AUTH0_DOMAIN, context.getString(R.string.auth0_domain_prod)).apply();
        preferences.edit().putString(KEY_ENVIRONMENT, VALUE_ENVIRONMENT_PROD).apply();
    }

    public void setPreProdEnvironment() {
        preferences.edit().putString(KEY_HOST_NAME, PRE_PROD_ENDPOINT).apply();
        preferences.edit().putString(KEY_AUTH0_CLIENT_ID, context.getString(R.string.auth0_client_id_preprod)).apply();
        preferences.edit().putString(KEY_AUTH0_GOOGLE_CLIENT_ID, context.getString(R.string.auth0_google_client_id_prod)).apply();
        preferences.edit().putString(KEY_AUTH0_DOMAIN, context.getString(R.string.auth0_domain_preprod)).apply();
        preferences.edit().putString(KEY_ENVIRONMENT, VALUE_ENVIRONMENT_PREPROD).apply();
    }

    public String getEnvironmentName() {
        // Null means no environment is stored, which the constructor treats as first run.
        return preferences.getString(KEY_ENVIRONMENT, null);
    }

    public String getHostName() {
        // Empty string, not null, when no environment has been applied.
        return preferences.getString(KEY_HOST_NAME, "");
    }

    public String getAuth0ClientId() {
        return preferences.getString(KEY_AUTH0_CLIENT_ID, null);
    }

    public String getAuth0GoogleClientId() {
        return preferences.getString(KEY_AUTH0_GOOGLE_CLIENT_ID, null);
    }

    public String getAuth0Domain() {
        return preferences.getString(KEY_AUTH0_DOMAIN, null);
    }

    /**
     * store login type  like email, google, facebook
     *
     * @param type
     */
    public void setLoginType(String type) {
        // Overwrites any earlier login type; the logout wipe removes it.
        preferences.edit().putString(KEY_LOGIN_TYPE, type).apply();
    }

    /**
     * @return login type like email, google, facebook
     */
    public String getLoginType() {
        // Empty string when no login type was stored.
        return preferences.getString(KEY_LOGIN_TYPE, "");
    }


    /**
     * return unique client id for app
     *
     * @return
     */
    public String getUniqueId() {
        // Generated on first call and persisted, so later calls return the same UUID until logout
        // clears the file; after that a new one is generated.
        String uniqueId = preferences.getString(APP_UNIQUE_ID, null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putString(APP_UNIQUE_ID, uniqueId).apply();
        }
        return uniqueId;
    }

    /**
     * gives the current device id
     *
     * @return
     */

    public String getDeviceId() {
        String deviceid = preferences.getString(KEY_DEVICE_ID, null);
        // An empty cached value counts as missing, so the platform id is read again and cached.
        if (deviceid == null || deviceid.equals("")) {
            deviceid = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            preferences.edit().putString(KEY_DEVICE_ID, deviceid).apply();
        }

        return deviceid;
    }

    /**
     * store authentication token
     * called when new Authentication token come to client after successful login
     *
     * @param authToken
     */
    public void setAuthToken(String authToken) {
        // Overwrites any previous token; an empty string stored here is read back as null by
        // getAuthToken.
        preferences.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    /**
     * return AuthToken
     *
     * @return String AuthTokena
     */
    public String getAuthToken() {
        String authToken = preferences.getString(KEY_AUTH_TOKEN, null);
        // A stored empty token is reported as null, so callers need only a null check to detect a
        // missing token.
        if (authToken != null && authToken.equals("")) {
            return null;
        }

        return authToken;
    }


    /**
     * @return refresh token of auth0 user to generate new auth token
     */
    public String getRefreshToken() {
        // Null when no refresh token was stored or after logout.
        return preferences.getString(KEY_REFRESH_TOKEN, null);
    }

    /**
     * store refresh token
     *
     * @param refreshToken
     */
    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * return JWT expiration time in UTC
     *
     * @return
     */
    public long getAuthExpirationTimeUTC() {
        return preferences.getLong(KEY_AUTH_EXPIRATION_UTC, -1);
    }

    /**
     * storing JWT expiration time in UTC
     *
     * @param timeUTC
     */
    public void setAuthExpirationTimeUTC(long timeUTC) {
        preferences.edit().putLong(KEY_AUTH_EXPIRATION_UTC, timeUTC).apply();
    }

    /**
     * return current user's userId
     *
     * @return
     */
    public String getUserId() {
        // Taken from the stored profile rather than a separate key; an empty string, not null,
        // comes back when no profile is stored or it fails to parse.
        SWUser loggedInUser = getLoggedInUser();
        if (loggedInUser != null) {
            return loggedInUser.userId;
        }

        return "";
    }

    /**
     * return current user's email
     *
     * @return
     */
    public String getUserEmail() {

        // Same fallback as getUserId: an empty string when no parsable profile exists.
        SWUser loggedInUser = getLoggedInUser();
        if (loggedInUser != null) {
            return loggedInUser.email;
        }
        return "";
    }

    /**
     * return current device location
     *
     * @return latitude and longitude of current device location
     */
    public Location getDeviceLocation() {

        // Fixed fallback coordinates are used when nothing was stored, so this method returns a
        // new Location on every call.
        float lat = preferences.getFloat(KEY_DEVICE_LATITUDE, (float) 37.488926);
        float lon = preferences.getFloat(KEY_DEVICE_LONGITUDE, (float) -122.232110);
        // The provider name is only a label; the Location carries latitude and longitude and
        // nothing else.
        Location currentLocation = new Location("current_location");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(lon);
        return currentLocation;
    }

    /**
     * store latest latitude and longitude of current location
     *
     * @param location
     */
    public void setDeviceLocation(Location location) {

        // Doubles are narrowed to float, which is why getDeviceLocation reads floats back.
        preferences.edit().putFloat(KEY_DEVICE_LATITUDE, (float) location.getLatitude()).apply();
        preferences.edit().putFloat(KEY_DEVICE_LONGITUDE, (float) location.getLongitude()).apply();
    }

    /**
     * Store user's profile when user switching to other profile
     *
     * @param index
     */
    public void setKeySelectedProfileIndex(int index) {
        // getKeySelectedProfileIndex returns 0 when this was never set.
        preferences.edit().putInt(KEY_PREVIOUS_SELECTED_PROFILE, index).apply();
    }

    public int getKeySelectedProfileIndex() {
        return preferences.getInt(KEY_PREVIOUS_SELECTED_PROFILE, 0);
    }

    /**
     * To just store user name
     *
     * @param user
     */
    public void setKeySwitchedUser(String user) {
        // Writes the bare name under the key that storeSwitchedUser uses for full JSON, replacing
        // any stored profile there.
        preferences.edit().putString(KEY_SWITCHED_USER, user).apply();
    }

    /**
     * store Selected user full details: Stored SWUser JSONObject as String
     *
     * @param object JSONObject of SWUser
     */


    public void storeSwitchedUser(String oldNameOfUser, JSONObject object) {

        Gson gson = new Gson();
        // The selected member is stored as the raw JSONObject text, which getKeySwitchedUser
        // parses back.
        String json = object.toString();
        preferences.edit().putString(KEY_SWITCHED_USER, json).apply();
        /*This is for update previous data (when family member update details using edit profile so also need persist for familymember)*/

        SWUser user = new SWUser(object);

        // Mirror the edit into the family list: an entry is replaced when its userName equals the
        // new name or, with a non-empty oldNameOfUser, the old name. Example: stored [Ann, Bob],
        // oldNameOfUser "Bob", new name "Rob" replaces the second entry, giving [Ann, Rob]. Every
        // matching entry is replaced, and with no match the list is written back unchanged, with
        // nothing appended.
        ArrayList<SWUser> allFamilyMember = getAllFamilyMember();
        for (int i = 0; i < allFamilyMember.size(); i++) {
            if (!allFamilyMember.get(i).equals("")) {
                if (user.userName.equals(allFamilyMember.get(i).userName)) {
                    //Its for when its same name and update edit profile
                    allFamilyMember.set(i, user);
                } else if (!oldNameOfUser.equals("")) {
                    if (oldNameOfUser.equals(allFamilyMember.get(i).userName)) {
                        //Its the case when name of the user changed other than of current user Now, In persisted time need to replace old name with new user details.
                        allFamilyMember.set(i, user);
                    }
                }

            }
        }

        // The list is serialized by Gson from the SWUser fields and reparsed into a JSONArray
        // before storing; getAllFamilyMember later reads each element back through the SWUser
        // JSONObject constructor. A parse failure here leaves the previous family list in place.
        String finalJsonString = gson.toJson(allFamilyMember);
        try {
            JSONArray finalJsonArray = new JSONArray(finalJsonString);
            storeFamilyMembers(finalJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*Ends here*/
    }

    /**
     * gives current selected user's full details as SWUser object
     *
     * @return
     */
    public SWUser getKeySwitchedUser() {
        // Null when nothing is stored or the stored text is not a JSON object, such as a bare name
        // from setKeySwitchedUser.
        String user = preferences.getString(KEY_SWITCHED_USER, "");
        SWUser swUser = null;
        if (!user.equals("")) {
            try {
                swUser = new SWUser(new JSONObject(user));
                return swUser;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return swUser;
    }

    /**
     * update particular family member
     *
     * @param oldNameOfUser to search which family member have this user name and change details of
     * @param object        JSONObject of changed SWUser
     */
    public void updateParticularFamilyMember(String oldNameOfUser, JSONObject object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        /*This is for update previous data (when family member update details using edit profile so also need persist for familymember)*/

        SWUser user = new SWUser(object);

        // Same matching and write-back as storeSwitchedUser, but the selected-member key is left
        // untouched.
        ArrayList<SWUser> allFamilyMember = getAllFamilyMember();
        for (int i = 0; i < allFamilyMember.size(); i++) {
            if (!allFamilyMember.get(i).equals("")) {
                if (user.userName.equals(allFamilyMember.get(i).userName)) {
                    //Its for when its same name and update edit profile
                    allFamilyMember.set(i, user);
                } else if (!oldNameOfUser.equals("")) {
                    if (oldNameOfUser.equals(allFamilyMember.get(i).userName)) {
                        //Its the case when name of the user changed other than of current user Now, In persisted time need to replace old name with new user details.
                        allFamilyMember.set(i, user);
                    }
                }

            }
        }

        String finalJsonString = gson.toJson(allFamilyMember);
        try {
            JSONArray finalJsonArray = new JSONArray(finalJsonString);
            storeFamilyMembers(finalJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*Ends here*/

    }

    /**
     * store whether user logged as Family member (switch user) or its main user
     *
     * @param isFamilyMember if true then user is Family member else main user
     */
    public void setKeyIsFamily(String isFamilyMember) {
        // Kept as a string, not a boolean; getKeyIsFamily returns the empty string when unset.
        preferences.edit().putString(KEY_IS_FAMILY, isFamilyMember).apply();
    }

    public String getKeyIsFamily() {
        return preferences.getString(KEY_IS_FAMILY, "");
    }

    /**
     * getting String Json array as String and return array list of its elements as Strings
     *
     * @return list of String containing json array
     * @throws JSONException
     */
    public ArrayList<String> jsonStringToArray(String jsArray) throws JSONException {
        ArrayList<String> result = new ArrayList<String>();
        // Throws JSONException for text that is not a JSON array, including the empty default; the
        // callers catch it and carry on with an empty list.
        JSONArray jsonArray = new JSONArray(jsArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString turns non-string elements into their JSON text, so stored family member
            // objects come back as strings for reparsing.
            result.add(jsonArray.getString(i));
        }
        return result;
    }

    /**
     * @param name name of user to search other family member
     * @return return full details of the searched family member as SWUser object
     */
    public SWUser getUserByName(String name) {
        String concateJsonArray = preferences.getString(KEY_FAMILY_MEMBER, "");
        ArrayList<String> allFamilyMember = new ArrayList<>();
        try {
            allFamilyMember = jsonStringToArray(concateJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SWUser familyMember = null;
        // Scans every entry without stopping, so with duplicate names the last match wins; null
        // comes back when nothing matches or the list is missing, and entries that fail to parse
        // are skipped.
        for (int i = 0; i < allFamilyMember.size(); i++) {

            if (!allFamilyMember.get(i).equals("")) {
                try {
                    SWUser familyMemberObj = new SWUser(new JSONObject(allFamilyMember.get(i).toString()));
                    if (name.equals(familyMemberObj.userName)) {
                        familyMember = familyMemberObj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return familyMember;
    }

    /**
     * @return Current Logged in user
     */
    public SWUser getLoggedInUser() {

        // Null for an empty or unparsable stored profile.
        String user = preferences.getString(KEY_CURRENT_USER, "");
        SWUser swUser = null;
        if (!user.equals("")) {
            try {
                swUser = new SWUser(new JSONObject(user));
                return swUser;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param jsonObjectForUser to store full User profile
     */
    public void storeUserProfile(JSONObject jsonObjectForUser) {
        // Replaces the whole stored profile; setUserImageUrl writes its edited copy back through
        // here.
        preferences.edit().putString(KEY_CURRENT_USER, jsonObjectForUser.toString()).apply();

    }

    /**
     * return full details of all the family members
     *
     * @return
     */
    public ArrayList<SWUser> getAllFamilyMember() {
        ArrayList<SWUser> allFamilyMemberFullDetails = new ArrayList<>();
        // A missing or malformed list yields an empty result, and entries that fail to parse are
        // skipped one by one instead of failing the whole read.
        String concateJsonArray = preferences.getString(KEY_FAMILY_MEMBER, "");
        ArrayList<String> allFamilyMember = new ArrayList<>();
        try {
            allFamilyMember = jsonStringToArray(concateJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < allFamilyMember.size(); i++) {
            if (!allFamilyMember.get(i).equals("")) {
                try {
                    SWUser familyMemberObj = new SWUser(new JSONObject(allFamilyMember.get(i).toString()));
                    allFamilyMemberFullDetails.add(familyMemberObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return allFamilyMemberFullDetails;
    }

    /**
     * @param jsonArray return full details of all the family
     */

    public void storeFamilyMembers(JSONArray jsonArray) {
        // Overwrites the whole list, so callers merge their changes first.
        preferences.edit().putString(KEY_FAMILY_MEMBER, jsonArray.toString()).apply();
    }

    public void storeSelectedThriveFilter(List<String> selectedFilter) {

        // Same write as setSelectedFilters under the same key.
        setSelectedFilters(selectedFilter);
    }

    public void setSelectedFilters(List<String> selectedFilters) {
        // Stored in List.toString form, for example [A, B]; getSelectedFilters parses that form
        // back.
        preferences.edit().putString(KEY_SELECTED_THRIVE_FILTER, selectedFilters.toString()).apply();
    }

    public List<String> getSelectedFilters() {
        String storedFilters = preferences.getString(KEY_SELECTED_THRIVE_FILTER, "");
        // Brackets and every space are removed before splitting on commas, so [A, B] becomes A,B
        // and then the list [A, B]; items are expected to contain neither spaces nor commas, since
        // this parsing consumes both.
        String filterString = storedFilters.replace("[", "");
        filterString = filterString.replace("]", "");
        filterString = filterString.replace(" ", "");
        List<String> filters = new ArrayList<>();
        // Nothing stored gives an empty list.
        if (!storedFilters.equals("")) {
            String[] filtersStringArray;
            filtersStringArray = filterString.split(",");
            filters = new ArrayList<>(Arrays.asList(filtersStringArray));

        }
        return filters;
    }

    public void setUserImageUrl(String imageURL) {
        // Does nothing when no profile is stored; the URL is merged into the stored profile JSON
        // rather than kept under a key of its own.
        String user = preferences.getString(KEY_CURRENT_USER, "");
        if (!user.equals("")) {
            if(!imageURL.contains("http:") && !imageURL.contains("https:")){
                imageURL = "http:" + imageURL;
            }
            try {
                JSONObject jsonObject = new JSONObject(user);
                jsonObject.put(KEY_USER_IMAGE_URL, imageURL);
                storeUserProfile(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getUserGoals() {
        SWUser swUser;
        // SWUtils.checkIsFamilyMember picks the source: when it returns false the logged-in
        // profile is used, otherwise the selected family member.
        if (!SWUtils.checkIsFamilyMember()) {
            swUser = getLoggedInUser();
        }else {
            swUser = getKeySwitchedUser();
        }

        if (swUser != null) {
            return swUser.getUserGoals();
        }

        // An empty array when neither profile is available.
        return new JSONArray();

    }

    public JSONArray getUserPreferences() {
        SWUser swUser;
        if (!SWUtils.checkIsFamilyMember()) {
            swUser = getLoggedInUser();
        }else {
            swUser = getKeySwitchedUser();
        }

        // Same source rule as getUserGoals, with an empty array when no profile is available.
        if (swUser != null) {
            return swUser.getUserPreferences();
        }

        return new JSONArray();
    }

    public ArrayList<String> getUserGoalsTitles() {
        ArrayList<String> goalNames = new ArrayList<>();
        JSONArray userGoals = getUserGoals();
        // With no goals there is nothing to look up, so neither the cached catalog nor the asset
        // is read.
        if (userGoals.length() == 0) {
            return goalNames;
        }
        try {
            JSONObject goalsList = getGoalsListJson();
            // Without a cached catalog the bundled goals_list.json is read instead; this result is
            // not cached, so the asset is read on every call until setGoalsListJson stores a
            // catalog.
            if (goalsList.length() == 0) {
                //read json from asset folder
                InputStream is;
                is = SWApplication.getAppContext().getAssets().open("goals_list.json");
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String json = new String(buffer, "UTF-8");
                goalsList = new JSONObject(json);
            }
            for (int i = 0; i < userGoals.length(); i++) {
                // Each goal id maps to an array whose element 0 is its title: goals ["g1"] with
                // catalog {"g1":["Less salt"]} give ["Less salt"]. An id missing from the catalog
                // throws, which ends the loop and returns the titles gathered so far.
                JSONArray goal = goalsList.getJSONArray(userGoals.getString(i));
                goalNames.add(goal.getString(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return goalNames;
    }


    public HashMap<String, ArrayList<String>> getUserPreferencesTitles() {
        HashMap<String, ArrayList<String>> prefsHashMap = new HashMap<>();
        JSONArray userPrefsTitles = getUserPreferences();
        // No preference ids give an empty map without any of the three keys.
        if (userPrefsTitles.length() == 0) {
            return prefsHashMap;
        }
        JSONObject wantsList = getWantsListJson();
        JSONObject dontWantsList = getDontWantsListJson();
        JSONObject avoidsList = getAvoidsListJson();
        try {
            // Loading starts when any one of the three cached lists is empty; the asset is read
            // only when the full preferences list is also missing, and each asset entry is then
            // sorted by the type tag in element 0, with element 1 cached as that type's
            // id-to-title object.
            if ((wantsList.length() == 0) || (dontWantsList.length() == 0) || (avoidsList.length() == 0)) {
                JSONObject prefsList = getPreferencesListJson();
                if (prefsList.length() == 0) {
                    //read json from asset folder
                    InputStream is;
                    is = SWApplication.getAppContext().getAssets().open("preferences_list.json");
                    int size = is.available();

                    byte[] buffer = new byte[size];

                    is.read(buffer);

                    is.close();

                    String json = new String(buffer, "UTF-8");
                    prefsList = new JSONObject(json);
                    // For example, an entry ["ALL_INCREASE_PREFERENCES", {"p1":["Fiber"]}] is
                    // cached as the wants list; a tag matching none of the three keys is ignored.
                    for (int i = 0; i < prefsList.names().length(); i++) {
                        JSONArray prefsArray = prefsList.getJSONArray((String) prefsList.names().get(i));
                        String prefsType = prefsArray.getString(0);
                        if( prefsType.equals(KEY_PREFERENCES_WANTS_LIST)) {
                            setWantsListJson(prefsArray.getJSONObject(1));
                            wantsList = getWantsListJson();
                        } else if(prefsType.equals(KEY_PREFERENCES_DONT_WANTS_LIST)){
                            setDontWantsListJson(prefsArray.getJSONObject(1));
                            dontWantsList = getDontWantsListJson();
                        }else if(prefsType.equals(KEY_PREFERENCES_AVOIDS_LIST)) {
                            setAvoidsListJson(prefsArray.getJSONObject(1));
                            avoidsList = getAvoidsListJson();
                        }
                    }
                }

            }

            ArrayList<String> wantsPrefs = new ArrayList<>();
            ArrayList<String> dontWantsPrefs = new ArrayList<>();
            ArrayList<String> avoidsPrefs = new ArrayList<>();
            String prefsId;
            // Each preference id is looked up in all three lists, so an id present in more than
            // one list appears in each and an id in none is dropped; a failure on one id skips
            // only that id.
            for (int i = 0; i < userPrefsTitles.length(); i++) {
                try {
                    prefsId = (String) userPrefsTitles.get(i);
                    if (wantsList.has(prefsId)) {
                        wantsPrefs.add(wantsList.getJSONArray(prefsId).getString(0));
                    }

                    if (dontWantsList.has(prefsId)) {
                        dontWantsPrefs.add(dontWantsList.getJSONArray(prefsId).getString(0));
                    }

                    if (avoidsList.has(prefsId)) {
                        avoidsPrefs.add(avoidsList.getJSONArray(prefsId).getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The three keys are present whenever ids existed and nothing threw earlier; an
            // exception before this point returns the map empty.
            prefsHashMap.put("wants", wantsPrefs);
            prefsHashMap.put("dont_wants", dontWantsPrefs);
            prefsHashMap.put("avoids", avoidsPrefs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefsHashMap;
    }

    public JSONObject getGoalsListJson() {
        // Empty or unparsable stored text yields an empty object, which getUserGoalsTitles reads
        // as having no cache.
        String goalsList = preferences.getString(KEY_GOALS_LIST, "");
        JSONObject goalsJsonList = new JSONObject();
        try {
            if (!goalsList.equals("")) {
                goalsJsonList = new JSONObject(goalsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goalsJsonList;
    }

    public void setGoalsListJson(JSONObject goalsListJsonObject) {
        preferences.edit().putString(KEY_GOALS_LIST, goalsListJsonObject.toString()).apply();
    }

    public JSONObject getPreferencesListJson() {
        String preferencesList = preferences.getString(KEY_PREFERENCES_LIST, "");
        JSONObject preferencesJsonList = new JSONObject();
        try {
                // The empty default fails to parse here and the caught exception leaves the empty
                // object, so a missing list still comes back as an empty object.
                preferencesJsonList = new JSONObject(preferencesList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return preferencesJsonList;
    }

    public void setPreferencesListJson(JSONObject prefsListJsonObject) {
        preferences.edit().putString(KEY_PREFERENCES_LIST, prefsListJsonObject.toString()).apply();
    }

    public JSONObject getWantsListJson() {
        String preferencesList = preferences.getString(KEY_PREFERENCES_WANTS_LIST, "");
        JSONObject wantsJsonList = new JSONObject();
        try {
            // As in getPreferencesListJson, a missing or unparsable list gives an empty object.
            wantsJsonList = new JSONObject(preferencesList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wantsJsonList;
    }

    public void setWantsListJson(JSONObject prefsListJsonObject) {
        preferences.edit().putString(KEY_PREFERENCES_WANTS_LIST, prefsListJsonObject.toString()).apply();
    }

    public JSONObject getDontWantsListJson() {
        String preferencesList = preferences.getString(KEY_PREFERENCES_DONT_WANTS_LIST, "");
        JSONObject dontWantsJsonList = new JSONObject();
        try {
            // A missing or unparsable list gives an empty object.
            dontWantsJsonList = new JSONObject(preferencesList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dontWantsJsonList;
    }

    public void setDontWantsListJson(JSONObject prefsListJsonObject) {
        preferences.edit().putString(KEY_PREFERENCES_DONT_WANTS_LIST, prefsListJsonObject.toString()).apply();
    }

    public JSONObject getAvoidsListJson() {
        String preferencesList = preferences.getString(KEY_PREFERENCES_AVOIDS_LIST, "");
        JSONObject avoidsJsonList = new JSONObject();
        try {
            // Checks for the empty default before parsing; either way a missing list gives an
            // empty object.
            if (!preferencesList.equals("")) {
                avoidsJsonList = new JSONObject(preferencesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avoidsJsonList;
    }

    public void setAvoidsListJson(JSONObject prefsListJsonObject) {
        preferences.edit().putString(KEY_PREFERENCES_AVOIDS_LIST, prefsListJsonObject.toString()).apply();
    }

    public Boolean getIsLocationPopupDisplayed() {
        // False until setIsLocationPopupDisplayed stores true.
        return preferences.getBoolean(KEY_IS_LOCATION_POPUP_SHOWN, false);
    }

    public void setIsLocationPopupDisplayed(Boolean isLocationPopupDisplayed) {
        preferences.edit().putBoolean(KEY_IS_LOCATION_POPUP_SHOWN, isLocationPopupDisplayed).apply();
    }

    public Boolean getIsRateUsDisplayed() {
        return preferences.getBoolean(KEY_RATE_US_HAS_SHOWN, false);
    }

    public void setIsRateUsDisplayed(Boolean isRateUsDisplayed) {
        preferences.edit().putBoolean(KEY_RATE_US_HAS_SHOWN, isRateUsDisplayed).apply();
    }

    public int getScanCount() {
        return preferences.getInt(KEY_RATE_US_SCAN_COUNT, 0);
    }

    public void setScanCount(int scanCount) {
        preferences.edit().putInt(KEY_RATE_US_SCAN_COUNT, scanCount).apply();
    }

    public int getRateUsShowTarget() {
        // 5 when no target was stored.
        return preferences.getInt(KEY_RATE_US_SHOW_COUNTER, 5);
    }

    public void setRateUsShowTarget(int rateUsShowTarget) {
        preferences.edit().putInt(KEY_RATE_US_SHOW_COUNTER, rateUsShowTarget).apply();
    }

    public String getRateUsResponse() {
        // The default is the four-letter string "null", not a Java null, so callers compare text.
        return preferences.getString(KEY_RATE_US_RESPONSE, "null");
    }

    public void setRateUsResponse(String rateUsResponse) {
        preferences.edit().putString(KEY_RATE_US_RESPONSE, rateUsResponse).apply();
    }

    /**
     * clear all the shared preferences and request to set default environment
     */
    public void logout() {
        // Every value that must survive is read before clear(), because clear() empties the
        // in-memory map at once even though the disk write is asynchronous.
        String environment = preferences.getString(KEY_ENVIRONMENT, null);
        boolean hasShownRateUs = getIsRateUsDisplayed();
        int rateUsScanCount = getScanCount();
        int rateUsShowTarget = getRateUsShowTarget();
        String rateUsResponse = getRateUsResponse();
        // Removes everything else, including the tokens, the profiles, the family list, the cached
        // catalogs, the unique id and the device id cache; the next getUniqueId call creates a new
        // UUID.
        preferences.edit().clear().apply();
        // Making sure these set keys are NOT removed on resetting the others
        setIsRateUsDisplayed(hasShownRateUs);
        setScanCount(rateUsScanCount);
        setRateUsShowTarget(rateUsShowTarget);
        setRateUsResponse(rateUsResponse);
        // Restores the host and Auth0 values for the saved environment; if none was stored,
        // setupEnvironment(null) selects production.
        setupEnvironment(environment);
    }
}
