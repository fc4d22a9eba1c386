/*
 * Keeps the app's locally persisted state in Android SharedPreferences: login and account values,
 * profile settings, scan and search history, and several keyed caches of URL responses with their
 * timeouts. Each named file has one reader and one long-lived editor, opened once in the
 * constructor and shared by every method that touches that file. Most setters write one key and
 * commit at once, so values are on disk when the setter returns. Lists are stored as a size key
 * plus one key per index, and callers usually read the current array, change it, and pass it back
 * to an add or remove method.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Create one instance per Context; every getter and setter works against the files opened in the
 * constructor, and several instances share the same underlying files by name.
 */
public class Pref
{
    public Context context;
    /**
     * One SharedPreferences and one Editor per file. Because each editor lives as long as this
     * object, a change queued on it without a commit stays pending and is written by the next
     * commit on that same editor, whichever method makes it.
     */
    private SharedPreferences Login_pref;
    private SharedPreferences.Editor Login_editor;
    private SharedPreferences Profile_pref;
    private SharedPreferences.Editor Profile_editor;
    private SharedPreferences.Editor RecentSearches_editor;
    private SharedPreferences Myscans_pref;
    private SharedPreferences.Editor Myscans_editor;
    private SharedPreferences RecentSearches_pref;
    private SharedPreferences CacheMain_pref;
    private SharedPreferences.Editor CacheMain_editor;
    private SharedPreferences CacheProduct_pref;
    private SharedPreferences.Editor CacheProduct_editor;
    private SharedPreferences CacheMission_pref;
    private SharedPreferences.Editor CacheMission_editor;
    private SharedPreferences CacheAchievement_pref;
    private SharedPreferences.Editor CacheAchievement_editor;
    private SharedPreferences CacheElse_pref;
    private SharedPreferences.Editor CacheElse_editor;

    public void setWhichLinkedProfileSelected(int whichLinkedProfileSelected) {
    }

    /**
     * Opens all nine named files up front, so every method can assume its file and editor are
     * ready; the context must be non-null or this throws.
     */
    public Pref(Context context)
    {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so these files are readable only by this app.
        Login_pref = context.getSharedPreferences(P_LOGIN, 0);
        Login_editor = Login_pref.edit();
        Profile_pref = context.getSharedPreferences(P_PROFILE, 0);
        Profile_editor = Profile_pref.edit();
        Myscans_pref = context.getSharedPreferences(P_MYSCANS, 0);
        Myscans_editor = Myscans_pref.edit();
        RecentSearches_pref = context.getSharedPreferences(P_RECENTSEARCHES, 0);
        RecentSearches_editor = RecentSearches_pref.edit();
        CacheMain_pref = context.getSharedPreferences(P_CacheMain, 0);
        CacheMain_editor = CacheMain_pref.edit();
        CacheProduct_pref = context.getSharedPreferences(P_CacheProduct, 0);
        CacheProduct_editor = CacheProduct_pref.edit();
        CacheMission_pref = context.getSharedPreferences(P_CacheMission, 0);
        CacheMission_editor = CacheMission_pref.edit();
        CacheAchievement_pref = context.getSharedPreferences(P_CacheAchievement, 0);
        CacheAchievement_editor = CacheAchievement_pref.edit();
        CacheElse_pref = context.getSharedPreferences(P_CacheElse, 0);
        CacheElse_editor = CacheElse_pref.edit();
    }

    /**
     * File names for the nine separate preference files; the cache types used by setURLCache and
     * its siblings map onto the last five of these.
     */
    private static final String P_LOGIN = "Login";
    private static final String P_PROFILE = "Profile";
    private static final String P_MYSCANS = "Myscans";
    private static final String P_RECENTSEARCHES = "RecentSearches";
    private static final String P_CacheMain = "Main";
    private static final String P_CacheProduct = "SWProduct";
    private static final String P_CacheMission = "Mission";
    private static final String P_CacheAchievement = "Achievement";
    private static final String P_CacheElse = "Else";
    /**
     * Not a file name: used as a key inside the Profile file, holding the set of newly added
     * product barcodes.
     */
    private static final String P_ProductsSeen = "ProductSeen";

    public void commitLogin()
    {
        Login_editor.commit();
    }

    /**
     * Clear is only queued here; the Login file is actually emptied at the next commit on
     * Login_editor, such as commitLogin or any Login setter.
     */
    public void clearLogin()
    {
        // Global.setCachedUser is called with false straight away, before the queued clear reaches
        // the file.
        Login_editor.clear();
        Global.setCachedUser(false);
    }

    public void commitProfile()
    {
        Profile_editor.commit();
    }

    /**
     * Like clearLogin, this only queues the clear; commitProfile or any Profile setter writes it.
     */
    public void clearProfile()
    {
        Profile_editor.clear();
    }

    /**
     * Works on the app's default preferences file, which is separate from the nine named files,
     * and commits at once.
     */
    public void clearDefault()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    private static final String USER = "emailaddress";

    public String getStoredUser()
    {
        return Login_pref.getString(USER, "");
    }

    public void setStoredUser(String value)
    {
        // Each setter commits synchronously, so the write has finished before the method returns
        // and a following getter sees it.
        Login_editor.putString(USER, value);
        Login_editor.commit();
    }

    private static final String NEWS_FEED_CACHE = "newsFeedCache";

    public String getNewsFeedCache()
    {
        return Login_pref.getString(NEWS_FEED_CACHE, "");
    }

    public void setNewsFeedCache(String value)
    {
        Login_editor.putString(NEWS_FEED_CACHE, value);
        Login_editor.commit();
    }

    private static final String HAS_CONNECTED_STORE = "hasConnectedStore";

    public boolean getHasConnectedStore()
    {
        // Stored as an int rather than a boolean; only the exact value 1 reads as true, so 0, the
        // missing default or any other number reads as false.
        return Login_pref.getInt(HAS_CONNECTED_STORE, 0) == 1;
    }

    public void setHasConnectedStore(boolean value)
    {
        // true is written as 1 and false as 0, matching the comparison in getHasConnectedStore.
        Login_editor.putInt(HAS_CONNECTED_STORE, value ? 1 : 0);
        Login_editor.commit();
    }

    private static final String PERSONA = "chatPersona";

    public void setPersona(String value)
    {
        Login_editor.putString(PERSONA, value);
        Login_editor.commit();
    }

    public String getPersona()
    {
        return Login_pref.getString(PERSONA, "");
    }

    private static final String MOOD = "mood";

    public void setCurrentMood(int value)
    {
        Login_editor.putInt(MOOD, value);
        Login_editor.commit();
    }

    public int getCurrentMood()
    {
        return Login_pref.getInt(MOOD, 0);
    }

    private static final String GOOGLE_LOGGED_IN = "googleLoggedIn";

    public boolean getIsGoogleLoggedIn()
    {
        return Login_pref.getBoolean(GOOGLE_LOGGED_IN, false);
    }

    public void setIsGoogleLoggedIn(boolean value)
    {
        Login_editor.putBoolean(GOOGLE_LOGGED_IN, value);
        Login_editor.commit();
    }

    private static final String PROGRAM_CARD_SHOW_BUTTON = "programCardShowButton";

    public boolean getShowProgramCardButton()
    {
        return Login_pref.getInt(PROGRAM_CARD_SHOW_BUTTON, 0) == 1;
    }

    public void setShowProgramCardButton(boolean value)
    {
        Login_editor.putInt(PROGRAM_CARD_SHOW_BUTTON, value ? 1 : 0);
        Login_editor.commit();
    }

    /**
     * Writes to the Profile file, unlike the address and family setters around it, which write to
     * the Login file.
     */
    public void setActivityLevel(String value)
    {
        Profile_editor.putString(ACTIVITY_LEVEL, value);
        Profile_editor.commit();
    }

    private static final String ADDRESS = "address";

    public String getAddressOne()
    {
        return Login_pref.getString(ADDRESS, "");
    }

    public void setAddressOne(String value)
    {
        Login_editor.putString(ADDRESS, value);
        Login_editor.commit();
    }

    private static final String ADDRESS_TWO = "addressTwo";

    public String getAddressTwo()
    {
        return Login_pref.getString(ADDRESS_TWO, "");
    }

    public void setAddressTwo(String value)
    {
        Login_editor.putString(ADDRESS_TWO, value);
        Login_editor.commit();
    }

    private static final String CITY = "city";

    public String getCity()
    {
        return Login_pref.getString(CITY, "");
    }

    public void setCity(String value)
    {
        Login_editor.putString(CITY, value);
        Login_editor.commit();
    }

    private static final String STATE = "state";

    public String getState()
    {
        return Login_pref.getString(STATE, "");
    }

    public void setState(String value)
    {
        Login_editor.putString(STATE, value);
        Login_editor.commit();
    }

    private static final String ZIP = "zip";

    public String getZip()
    {
        return Login_pref.getString(ZIP, "");
    }

    public void setZip(String value)
    {
        Login_editor.putString(ZIP, value);
        Login_editor.commit();
    }

    private static final String REGISTER_FAMILY_CHILDREN_COUNT = "registerFamilyChildrenCount";

    public int getStoredChildrenCount()
    {
        return Login_pref.getInt(REGISTER_FAMILY_CHILDREN_COUNT, 0);
    }

    private static final String REGISTER_FAMILY_ADULTS_COUNT = "registerFamilyAdultsCount";

    public int getStoredAdultsCount()
    {
        return Login_pref.getInt(REGISTER_FAMILY_ADULTS_COUNT, 0);
    }

    public void setStoredChildrenCount(int value)
    {
        Login_editor.putInt(REGISTER_FAMILY_CHILDREN_COUNT, value);
        Login_editor.commit();
    }

    public void setStoredAdultsCount(int value)
    {
        Login_editor.putInt(REGISTER_FAMILY_ADULTS_COUNT, value);
        Login_editor.commit();
    }

    private static final String HOME = "homepage";

    public String getHomepageJson()
    {
        return Login_pref.getString(HOME, "");
    }

    public void setHomepageJson(String json)
    {
        Login_editor.putString(HOME, json);
        Login_editor.commit();
    }

    private static final String PW = "password";

    public String getStoredPw()
    {
        return Login_pref.getString(PW, "");
    }

    public void setStoredPw(String value)
    {
        Login_editor.putString(PW, value);
        Login_editor.commit();
        // Global.setCachedUser(true) follows the commit, so it runs only after the value is
        // stored; the two token setters below do the same.
        Global.setCachedUser(true);
    }

    private static final String SUBSCRIBE = "emailSubscription";

    public boolean getStoredSubscribe()
    {
        return Login_pref.getBoolean(SUBSCRIBE, false);
    }

    public void setStoredSubscribe(boolean value)
    {
        Login_editor.putBoolean(SUBSCRIBE, value);
        Login_editor.commit();
    }

    private static final String MISSION = "missionSubscription";

    public boolean getStoredMissionFlag()
    {
        return Login_pref.getBoolean(MISSION, false);
    }

    public void setStoredMissionFlag(boolean value)
    {
        Login_editor.putBoolean(MISSION, value);
        Login_editor.commit();
    }

    private static final String HEALTHNEWS_SUB = "healthNewsSubscription";

    public boolean getStoredHealthNewsFlag()
    {
        return Login_pref.getBoolean(HEALTHNEWS_SUB, false);
    }

    /** False until the user or the server's profile has set the health-news choice. */
    public boolean hasStoredHealthNewsFlag()
    {
        return Login_pref.contains(HEALTHNEWS_SUB);
    }

    public void setStoredHealthNewsFlag(boolean value)
    {
        Login_editor.putBoolean(HEALTHNEWS_SUB, value);
        Login_editor.commit();
    }

    private static final String TOKEN = "accesstoken";

    public String getStoredFacebookAccessToken()
    {
        return Login_pref.getString(TOKEN, "");
    }

    public void setStoredFacebookAccessToken(String value)
    {
        Login_editor.putString(TOKEN, value);
        Login_editor.commit();
        Global.setCachedUser(true);
    }

    private static final String GOOGLE_TOKEN = "googleToken";

    public String getStoredGoogleAccessToken()
    {
        return Login_pref.getString(GOOGLE_TOKEN, "");
    }

    public void setStoredGoogleAccessToken(String value)
    {
        Login_editor.putString(GOOGLE_TOKEN, value);
        Login_editor.commit();
        Global.setCachedUser(true);
    }

    private static final String FACEBOOKID = "fbid";

    public String getStoredFacebookId()
    {
        return Login_pref.getString(FACEBOOKID, "");
    }

    public void setStoredFacebookId(String value)
    {
        Login_editor.putString(FACEBOOKID, value);
        Login_editor.commit();
    }

    private static final String FACEBOOKNAME = "fbname";

    public String getStoredFacebookName()
    {
        return Login_pref.getString(FACEBOOKNAME, "");
    }

    public void setStoredFacebookName(String value)
    {
        Login_editor.putString(FACEBOOKNAME, value);
        Login_editor.commit();
    }

    private static final String LATITUDE = "lat";

    public String getStoredLatitude()
    {
        return Login_pref.getString(LATITUDE, "");
    }

    public void setStoredLatitude(String value)
    {
        Login_editor.putString(LATITUDE, value);
        Login_editor.commit();
    }

    private static final String LONGITUDE = "lon";

    public String getStoredLongitude()
    {
        return Login_pref.getString(LONGITUDE, "");
    }

    public void setStoredLongitude(String value)
    {
        Login_editor.putString(LONGITUDE, value);
        Login_editor.commit();
    }

    private static final String PROGRAM_CARD_TIME = "programCardTime";

    public String getTimeLastShownProgramCardMillis()
    {
        return Login_pref.getString(PROGRAM_CARD_TIME, "");
    }

    public void setTimeLastShownProgramCardMillis(String value)
    {
        Login_editor.putString(PROGRAM_CARD_TIME, value);
        Login_editor.commit();
    }

    private static final String PROGRAM_CARD_DATA = "programCardData";

    public String getProgramCardData()
    {
        return Login_pref.getString(PROGRAM_CARD_DATA, "");
    }

    public void setProgramCardData(String value)
    {
        Login_editor.putString(PROGRAM_CARD_DATA, value);
        Login_editor.commit();
    }

    private static final String ACTIVETIME = "time";

    public String getActiveTime()
    {
        // Defaults to "0" rather than the empty string used by the other string getters, so a
        // caller parsing the value as a number gets zero when nothing is stored.
        return Login_pref.getString(ACTIVETIME, "0");
    }

    public void setActiveTime(String value)
    {
        Login_editor.putString(ACTIVETIME, value);
        Login_editor.commit();
    }

    private static final String GCMREGID = "gcmRegId";

    public String getGCMregId()
    {
        return Login_pref.getString(GCMREGID, "");
    }

    public void setGCMregId(String value)
    {
        Login_editor.putString(GCMREGID, value);
        Login_editor.commit();
    }

    private static final String APPVERSION = "appVersion";

    public int getAppVersion()
    {
        return Login_pref.getInt(APPVERSION, 0);
    }

    public void setAppVersion(int value)
    {
        Login_editor.putInt(APPVERSION, value);
        Login_editor.commit();
    }

    /**
     * Key is a literal rather than a constant; getUserId must use the same "USER_ID" string, and 0
     * is returned when no id was ever stored.
     */
    public void setUserId(long userId)
    {
        Login_editor.putLong("USER_ID", userId);
        Login_editor.commit();
    }

    public long getUserId()
    {
        return Login_pref.getLong("USER_ID", 0L);
    }

    private static final String MSGCOUNT = "msgCount";

    public int getMsgCount()
    {
        return Login_pref.getInt(MSGCOUNT, 0);
    }

    public void setMsgCount(int value)
    {
        Login_editor.putInt(MSGCOUNT, value);
        Login_editor.commit();
    }
    private static final String HEALTHNEWSCOUNT = "healthNewsCount";

    public int getHealthNewsCount()
    {
        return Login_pref.getInt(HEALTHNEWSCOUNT, 0);
    }

    public void setHealthNewsCount(int value)
    {
        Login_editor.putInt(HEALTHNEWSCOUNT, value);
        Login_editor.commit();
    }

    private static final String HASUPDATE = "has_update";

    /**
     * Boxes the stored primitive into a Boolean; a missing key gives false.
     */
    public Boolean getProfileUpdate()
    {
        return Boolean.valueOf(Profile_pref.getBoolean(HASUPDATE, false));
    }

    public void setProfileUpdate(boolean value)
    {
        Profile_editor.putBoolean(HASUPDATE, value);
        Profile_editor.commit();
    }

    private static final String DEMO = "demographics";

    public String getPrefDemographics()
    {
        return Profile_pref.getString(DEMO, "");
    }

    public void setPrefDemographics(String value)
    {
        Profile_editor.putString(DEMO, value);
        Profile_editor.commit();
    }

    private static final String IS_LOCATION_POPUP_SHOWNED = "isLocationPopupShowned";

    public Boolean getIsLocationPopupDisplayed()
    {
        return Profile_pref.getBoolean(IS_LOCATION_POPUP_SHOWNED, false);
    }

    public void setIsLocationPopupDisplayed(Boolean value)
    {
        Profile_editor.putBoolean(IS_LOCATION_POPUP_SHOWNED, value.booleanValue());
        Profile_editor.commit();
    }

    /**
     * A list is kept as a size key plus one string key per index, e.g. values {"a","b"} are stored
     * as ps_size=2, prefset0="a", prefset1="b".
     */
    private static final String PREFSET = "prefset";
    private static final String PREFSET_SIZE = "ps_size";

    /**
     * The size key bounds the read, so index keys left behind past the size are never returned;
     * with no size stored the result is an empty array.
     */
    public String[] getPrefSets()
    {
        int i = Profile_pref.getInt(PREFSET_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Profile_pref.getString(PREFSET + j, "");
        return values;
    }

    public String getPrefSetsAsSTR()
    {
        int i = Profile_pref.getInt(PREFSET_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Profile_pref.getString(PREFSET + j, "");
        // Arrays.toString gives "[a, b]" for {"a","b"}, and dropping the first and last characters
        // yields "a, b"; an empty list gives "[]", which becomes the empty string.
        String str = Arrays.toString(values);
        return str.substring(1, str.length() - 1);
    }

    /**
     * Overwrites indices 0 to length-1 and sets the size to length; any old index keys beyond the
     * new size are left in the file but ignored by readers.
     */
    public void setPrefSets(String[] values)
    {
        Profile_editor.putInt(PREFSET_SIZE, values.length);
        for (int i = 0; i <= values.length - 1; i++)
            Profile_editor.putString(PREFSET + i, values[i]);
        Profile_editor.commit();
    }

    /**
     * Expects values to be the list currently stored; it rewrites those entries and puts value at
     * index values.length, without checking for duplicates. E.g. {"a","b"} plus "c" gives size 3
     * with "c" at prefset2.
     */
    public void addPrefSets(String[] values, String value)
    {
        Profile_editor.putInt(PREFSET_SIZE, values.length + 1);
        for (int j = 0; j <= values.length - 1; j++)
            Profile_editor.putString(PREFSET + j, values[j]);
        Profile_editor.putString(PREFSET + values.length, value);
        Profile_editor.commit();
    }

    /**
     * Rewrites the list compactly, skipping every entry equal to value ignoring case, and shifts
     * the rest down. E.g. {"a","B","c"} removing "b" writes a at 0, c at 1 and size 2.
     */
    public void removePrefSets(String[] values, String value)
    {
        int i = 0;
        for (int j = 0; j <= values.length - 1; j++)
        {
            if (!value.equalsIgnoreCase(values[j]))
            {
                Profile_editor.putString(PREFSET + i, values[j]);
                i++;
            }
        }
        // The size is written after the loop because only then is the count of kept entries known.
        Profile_editor.putInt(PREFSET_SIZE, i);
        Profile_editor.commit();
    }

    private static final String PREFERENCE = "pf";
    private static final String PREFRENCE_SIZE = "pf_size";

    public String[] getProfPref()
    {
        int i = Profile_pref.getInt(PREFRENCE_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Profile_pref.getString(PREFERENCE + j, "");
        return values;
    }

    /**
     * Same layout as the prefset list but under the "pf" and "pf_size" keys.
     */
    public String getProfPrefAsSTR()
    {
        int i = Profile_pref.getInt(PREFRENCE_SIZE, 0);
        // A negative stored size is treated as zero so the array allocation below cannot fail.
        if (i < 0)
            i = 0;
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Profile_pref.getString(PREFERENCE + j, "");
        String str = Arrays.toString(values);
        return str.substring(1, str.length() - 1);
    }

    public void setProfPref(String[] values)
    {
        Profile_editor.putInt(PREFRENCE_SIZE, values.length);
        for (int i = 0; i <= values.length - 1; i++)
            Profile_editor.putString(PREFERENCE + i, values[i]);
        Profile_editor.commit();
    }

    /**
     * Appends value after the given entries under the "pf" keys; the caller supplies the current
     * list, as with addPrefSets.
     */
    public void addProfSets(String[] values, String value)
    {
        Profile_editor.putInt(PREFRENCE_SIZE, values.length + 1);
        for (int j = 0; j <= values.length - 1; j++)
            Profile_editor.putString(PREFERENCE + j, values[j]);
        Profile_editor.putString(PREFERENCE + values.length, value);
        Profile_editor.commit();
    }

    /**
     * Compacts the "pf" list, dropping every case-insensitive match of value, then stores the new
     * count.
     */
    public void removeProfSets(String[] values, String value)
    {
        int i = 0;
        for (int j = 0; j <= values.length - 1; j++)
        {
            if (!value.equalsIgnoreCase(values[j]))
            {
                Profile_editor.putString(PREFERENCE + i, values[j]);
                i++;
            }
        }
        Profile_editor.putInt(PREFRENCE_SIZE, i);
        Profile_editor.commit();
    }

    /**
     * Empties the whole Myscans file, both the size and every indexed entry, and commits.
     */
    public void clearMyscans()
    {
        Myscans_editor.clear();
        Myscans_editor.commit();
    }

    private static final String MYSCANS = "MYSCANSLIST";
    private static final String MYSCANS_SIZE = "MYSCANS_SIZE";

    public String[] getMyscans()
    {
        int i = Myscans_pref.getInt(MYSCANS_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Myscans_pref.getString(MYSCANS + j, "");
        return values;
    }

    public int getMyscansSize()
    {
        return Myscans_pref.getInt(MYSCANS_SIZE, 0);
    }

    /**
     * Reads the stored list directly rather than taking it from the caller. E.g. with size 2
     * holding "x" and "y", adding "Y" finds a match at j=1 and writes nothing, while adding "z"
     * leaves j=2 and stores "z" at MYSCANSLIST2 with size 3.
     */
    public void addMyscans(String value)
    {
        int j;
        int i = Myscans_pref.getInt(MYSCANS_SIZE, 0);
        // appended only if no stored scan matches, ignoring case
        for (j = 0; j <= i - 1; j++)
        {
            if (value.equalsIgnoreCase(Myscans_pref.getString(MYSCANS + j, "")))
                break;
        }
        // j reaches i only when the loop finished without a break, which means no match was found.
        if (j >= i)
        {
            Myscans_editor.putInt(MYSCANS_SIZE, i + 1);
            // j equals the old size here, so the new entry goes into the first free index.
            Myscans_editor.putString(MYSCANS + j, value);
            Myscans_editor.commit();
        }
    }

    private static final String RECENTSEARCHES = "RECENTSEARCHES";
    private static final String RECENTSEARCHES_SIZE = "RECENTSEARCHES_SIZE";

    public void clearRecentSearches()
    {
        RecentSearches_editor.clear();
        RecentSearches_editor.commit();
    }

    public String[] getRecentSearches()
    {
        int i = RecentSearches_pref.getInt(RECENTSEARCHES_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = RecentSearches_pref.getString(RECENTSEARCHES + j, "");
        return values;
    }

    /**
     * Moves value to the end of the list. E.g. {"a","b","c"} with "B" writes a at 0, c at 1, then
     * "B" at 2 with size 3, so the newest search is always last and duplicates ignoring case are
     * removed.
     */
    public void addRecentSearches(String[] values, String value)
    {
        int i = 0;
        for (int j = 0; j <= values.length - 1; j++)
        {
            if (!value.equalsIgnoreCase(values[j]))
            {
                RecentSearches_editor.putString(RECENTSEARCHES + i, values[j]);
                i++;
            }
        }
        // The size is i + 1 because value is written at index i, right after the entries that were
        // kept.
        RecentSearches_editor.putInt(RECENTSEARCHES_SIZE, i + 1);
        RecentSearches_editor.putString(RECENTSEARCHES + i, value);
        RecentSearches_editor.commit();
    }

    /**
     * Routes the value to one of five cache files by cacheType, compared ignoring case; any type
     * other than MAIN, PRODUCT, MISSION or ACHIEVEMENT, including an unknown one, lands in the
     * Else file.
     */
    public void setURLCache(String key, String value, String cacheType)
    {
        if (cacheType.equalsIgnoreCase("MAIN"))
        {
            CacheMain_editor.putString(key, value);
            CacheMain_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("PRODUCT"))
        {
            CacheProduct_editor.putString(key, value);
            CacheProduct_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("MISSION"))
        {
            CacheMission_editor.putString(key, value);
            CacheMission_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("ACHIEVEMENT"))
        {
            CacheAchievement_editor.putString(key, value);
            CacheAchievement_editor.commit();
        }
        else
        {
            CacheElse_editor.putString(key, value);
            CacheElse_editor.commit();
        }
    }

    /**
     * Must be given the same cacheType used when storing, or it reads a different file; returns
     * the empty string when the key is absent.
     */
    public String getURLCache(String key, String cacheType)
    {
        if (cacheType.equalsIgnoreCase("MAIN"))
            return CacheMain_pref.getString(key, "");
        if (cacheType.equalsIgnoreCase("PRODUCT"))
            return CacheProduct_pref.getString(key, "");
        if (cacheType.equalsIgnoreCase("MISSION"))
            return CacheMission_pref.getString(key, "");
        if (cacheType.equalsIgnoreCase("ACHIEVEMENT"))
            return CacheAchievement_pref.getString(key, "");
        return CacheElse_pref.getString(key, "");
    }

    /**
     * Removes from the product cache every key containing "scan/list.json", committing after each
     * removal.
     */
    public void clearMyScan()
    {
        Iterator iterator = CacheProduct_pref.getAll().entrySet().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            Map.Entry entry = (Map.Entry) iterator.next();
            // Matching is by substring, so the matching "TIME" timeout keys written by
            // setURLTimeOut are removed along with the cached values.
            if (((String) entry.getKey()).contains("scan/list.json"))
            {
                CacheProduct_editor.remove((String) entry.getKey());
                CacheProduct_editor.commit();
            }
        }
    }

    /**
     * Same substring sweep as clearMyScan but with a caller-supplied fragment. E.g. a barcode
     * removes every product cache key and timeout key that contains it.
     */
    public void clearProduct(String value)
    {
        Iterator iterator = CacheProduct_pref.getAll().entrySet().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getKey()).contains(value))
            {
                CacheProduct_editor.remove((String) entry.getKey());
                CacheProduct_editor.commit();
            }
        }
    }

    /**
     * Clears all five cache files, which also drops the stored timeouts since they live in the
     * same files.
     */
    public void clearURLCache()
    {
        CacheMain_editor.clear();
        CacheMain_editor.commit();
        CacheProduct_editor.clear();
        CacheProduct_editor.commit();
        CacheMission_editor.clear();
        CacheMission_editor.commit();
        CacheAchievement_editor.clear();
        CacheAchievement_editor.commit();
        CacheElse_editor.clear();
        CacheElse_editor.commit();
    }

    /**
     * Uses the same routing as setURLCache, plus "ALL", which clears every cache file; any other
     * unknown type clears only the Else file.
     */
    public void clearPrefSet(String cacheType)
    {
        if (cacheType.equalsIgnoreCase("MAIN"))
        {
            CacheMain_editor.clear();
            CacheMain_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("PRODUCT"))
        {
            CacheProduct_editor.clear();
            CacheProduct_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("MISSION"))
        {
            CacheMission_editor.clear();
            CacheMission_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("ACHIEVEMENT"))
        {
            CacheAchievement_editor.clear();
            CacheAchievement_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("ALL"))
        {
            CacheMain_editor.clear();
            CacheMain_editor.commit();
            CacheProduct_editor.clear();
            CacheProduct_editor.commit();
            CacheMission_editor.clear();
            CacheMission_editor.commit();
            CacheAchievement_editor.clear();
            CacheAchievement_editor.commit();
            CacheElse_editor.clear();
            CacheElse_editor.commit();
        }
        else
        {
            CacheElse_editor.clear();
            CacheElse_editor.commit();
        }
    }

    public void setURLTimeOut(String key, String value, String cacheType)
    {
        if (cacheType.equalsIgnoreCase("MAIN"))
        {
            // Timeouts share a file with the cached values, kept apart by the "TIME" prefix, e.g.
            // key "home.json" gets its timeout under "TIMEhome.json".
            CacheMain_editor.putString("TIME" + key, value);
            CacheMain_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("PRODUCT"))
        {
            CacheProduct_editor.putString("TIME" + key, value);
            CacheProduct_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("MISSION"))
        {
            CacheMission_editor.putString("TIME" + key, value);
            CacheMission_editor.commit();
        }
        else if (cacheType.equalsIgnoreCase("ACHIEVEMENT"))
        {
            CacheAchievement_editor.putString("TIME" + key, value);
            CacheAchievement_editor.commit();
        }
        else
        {
            CacheElse_editor.putString("TIME" + key, value);
            CacheElse_editor.commit();
        }
    }

    /**
     * Defaults to "0" when no timeout is stored, so a caller comparing it as a number against the
     * current time sees the entry as already expired.
     */
    public String getURLTimeOut(String key, String cacheType)
    {
        if (cacheType.equalsIgnoreCase("MAIN"))
            return CacheMain_pref.getString("TIME" + key, "0");
        if (cacheType.equalsIgnoreCase("PRODUCT"))
            return CacheProduct_pref.getString("TIME" + key, "0");
        if (cacheType.equalsIgnoreCase("MISSION"))
            return CacheMission_pref.getString("TIME" + key, "0");
        if (cacheType.equalsIgnoreCase("ACHIEVEMENT"))
            return CacheAchievement_pref.getString("TIME" + key, "0");
        return CacheElse_pref.getString("TIME" + key, "0");
    }

    /**
     * Linked profiles use the same size-plus-index layout as the other lists, stored in the
     * Profile file, with each entry holding a JSON string.
     */
    private static final String LINKEDPROFILES = "linkedProfiles";
    private static final String LP_SIZE = "lp_size";

    public String[] getLinkedProfilesStr()
    {
        int i = Profile_pref.getInt(LP_SIZE, 0);
        String[] values = new String[i];
        for (int j = 0; j <= i - 1; j++)
            values[j] = Profile_pref.getString(LINKEDPROFILES + j, "");
        return values;
    }

    /**
     * A new HashSet is built before adding because Android requires that the set returned by
     * getStringSet not be modified, and storing a fresh instance ensures the change is written.
     */
    public void setNewlyAddedProducts(String productBarcode) {
        Set<String> newlyAdded = Profile_pref.getStringSet(P_ProductsSeen, null);
        if (newlyAdded == null) newlyAdded = new HashSet<String>();
        else newlyAdded = new HashSet<String>(newlyAdded);
        // Adding a barcode already present changes nothing, since the set holds no duplicates.
        newlyAdded.add(productBarcode);
        Profile_editor.putStringSet(P_ProductsSeen, newlyAdded);
        Profile_editor.commit();
    }

    /**
     * Removing a barcode that is absent still commits the unchanged set.
     */
    public void removeFromNewlyAddedProducts(String productBarcode) {
        Set<String> newlyAdded = Profile_pref.getStringSet(P_ProductsSeen, null);
        if (newlyAdded == null) newlyAdded = new HashSet<String>();
        else newlyAdded = new HashSet<String>(newlyAdded);
        newlyAdded.remove(productBarcode);
        Profile_editor.putStringSet(P_ProductsSeen, newlyAdded);
        Profile_editor.commit();
    }

    /**
     * Returns an empty array when the set was never stored; otherwise toArray sizes a new array to
     * the set, with no particular order.
     */
    public String[] getNewlyAddedProducts() {
        String[] newlyAdded = new String[0];
        Set<String> productSeen = Profile_pref.getStringSet(P_ProductsSeen, null);
        if (productSeen == null) return newlyAdded;
        newlyAdded = productSeen.toArray(newlyAdded);
        return newlyAdded;
    }

    /**
     * Parses each stored JSON entry with Gson into a LinkedFamilyMember, returning the objects in
     * index order; the array length always equals the stored size.
     */
    public LinkedFamilyMember[] getLinkedProfiles() {
        int i = Profile_pref.getInt(LP_SIZE, 0);
        String[] arrayOfStringProfiles = new String[i];
        LinkedFamilyMember[] arrayOfProfiles = new LinkedFamilyMember[i];
        Gson gson = new Gson();
        for (int j = 0; j <= i - 1; j++) {
            arrayOfStringProfiles[j] = Profile_pref.getString(LINKEDPROFILES + j, "");
            LinkedFamilyMember member = gson.fromJson(arrayOfStringProfiles[j], LinkedFamilyMember.class);
            arrayOfProfiles[j] = member;
        }
        return arrayOfProfiles;
    }

    /**
     * Resets the size to zero so readers see no profiles, and removes the index keys 0 through 9.
     */
    public void clearLinkedProfiles()
    {
        Profile_editor.putInt(LP_SIZE, 0);
        for (int i = 0; i < 10; i++)
            Profile_editor.remove(LINKEDPROFILES + i);
        Profile_editor.commit();
    }

    /**
     * Writes each string as given; getLinkedProfiles expects each one to be JSON for a
     * LinkedFamilyMember.
     */
    public void setLinkedProfiles(String[] values)
    {
        Profile_editor.putInt(LP_SIZE, values.length);
        for (int i = 0; i <= values.length - 1; i++)
            Profile_editor.putString(LINKEDPROFILES + i, values[i]);
        Profile_editor.commit();
    }

    /**
     * Keys are the prefix plus the user id, e.g. userId "42" gives "personalizedCalories_42"; the
     * trailing underscore keeps these apart from the single PERSONALIZED_CALORIES key.
     */
    public void setPersonalizedFamilyCalories(String userId, String calories)
    {
        Profile_editor.putString(PERSONALIZED_FAMILY_CALORIES + userId, calories);
        Profile_editor.commit();
    }

    public String getPersonalizedFamilyCalories(String userId)
    {
        return Profile_pref.getString(PERSONALIZED_FAMILY_CALORIES + userId, "");
    }

    private static final String SELECTEDLINKEDPROFILEID = "selectedLinkedProfileID";

    private static final String STEP_COUNT_YESTERDAY = "stepCountYesterday";

    public int getStepCountYesterday()
    {
        // Defaults to -1 rather than 0, so a caller can tell "never stored" from a stored count of
        // zero steps.
        return Profile_pref.getInt(STEP_COUNT_YESTERDAY, -1);
    }

    public void setStepCountYesterday(int stepCount)
    {
        Profile_editor.putInt(STEP_COUNT_YESTERDAY, stepCount);
        Profile_editor.commit();
    }

    private static final String SHOPPING_LIST_ID = "shoppingListID";

    public void setShoppingListID(long shoppingListID)
    {
        Profile_editor.putLong(SHOPPING_LIST_ID, shoppingListID);
        Profile_editor.commit();
    }

    public long getShoppingListID()
    {
        return Profile_pref.getLong(SHOPPING_LIST_ID, 0L);
    }

    private static final String WEIGHT = "weight";

    public String getWeight()
    {
        return Profile_pref.getString(WEIGHT, "");
    }

    public void setWeight(String weight)
    {
        Profile_editor.putString(WEIGHT, weight);
        Profile_editor.commit();
    }

    private static final String HEIGHT = "height";

    public String getHeight()
    {
        return Profile_pref.getString(HEIGHT, "");
    }

    public void setHeight(String height)
    {
        Profile_editor.putString(HEIGHT, height);
        Profile_editor.commit();
    }

    private static final String AGE = "age";

    public String getAge()
    {
        return Profile_pref.getString(AGE, "");
    }

    public void setAge(String age)
    {
        Profile_editor.putString(AGE, age);
        Profile_editor.commit();
    }

    private static final String GENDER = "gender";

    public void setGender(String gender)
    {
        Profile_editor.putString(GENDER, gender);
        Profile_editor.commit();
    }

    public String getGender()
    {
        return Profile_pref.getString(GENDER, "");
    }

    private static final String FIRST_NAME = "firstName";

    public void setFirstName(String firstName)
    {
        Profile_editor.putString(FIRST_NAME, firstName);
        Profile_editor.commit();
    }

    public String getFirstName()
    {
        return Profile_pref.getString(FIRST_NAME, "");
    }

    private static final String LAST_NAME = "lastName";

    public void setLastName(String lastName)
    {
        Profile_editor.putString(LAST_NAME, lastName);
        Profile_editor.commit();
    }

    public String getLastName()
    {
        return Profile_pref.getString(LAST_NAME, "");
    }

    private static final String ACTIVITY_LEVEL = "activityLevel";

    public String getActivityLevel()
    {
        return Profile_pref.getString(ACTIVITY_LEVEL, "");
    }

    private static final String PERSONALIZED_CALORIES = "personalizedCalories";
    private static final String PERSONALIZED_FAMILY_CALORIES = "personalizedCalories_";

    public void setPersonalizedCalories(String json)
    {
        Profile_editor.putString(PERSONALIZED_CALORIES, json);
        Profile_editor.commit();
    }

    public String getPersonalizedCalories()
    {
        return Profile_pref.getString(PERSONALIZED_CALORIES, "");
    }

    /**
     * Clears the whole Profile file and commits, so besides the personal values it also drops the
     * prefset and pf lists, linked profiles, family calories and the newly added products set.
     */
    public void clearPersonalizedSettings()
    {
        Profile_editor.clear();
        Profile_editor.commit();
    }
}
