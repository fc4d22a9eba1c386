/*
 * Holds a user profile stored through Realm with email as its primary key, built either empty or
 * from a JSON payload. Both constructors first set every field to empty text or 0, so a key
 * missing from the JSON never leaves a field null. Height is reduced from feet and inches to total
 * inches as it is read. preferences and preferenceSets are kept as raw JSON text and parsed again
 * on each call to getUserPreferences or getUserGoals.
 */
package com.evralix.shopwellandroid.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWUser extends RealmObject implements Serializable {

    @PrimaryKey
    public String email;
    public String userId;
    public String firstName;
    public String lastName;
    public String userName;
    public String password;
    public String imageUrl;
    /**
     * Seconds since the epoch, as getUserDOB converts it with TimeUnit.SECONDS; 0 means unset.
     */
    public long birthday;
    public String gender;
    public String weight;
    /**
     * After parsing this holds total inches as text, the string UNKNOWN, or the raw value when it
     * could not be parsed.
     */
    public String height;
    public String diastolic;
    public String systolic;
    /**
     * Raw JSON array text, parsed afresh by getUserPreferences on every call.
     */
    private String preferences;
    private String preferenceSets;

    /**
     * Realm needs a public no-argument constructor; this one sets every field to empty text or 0
     * instead of null.
     */
    public SWUser() {
        this.email = "";
        this.userId = "";
        this.firstName = "";
        this.lastName = "";
        this.userName = "";
        this.password = "";
        this.imageUrl = "";
        this.birthday = 0l;
        this.gender = "";
        this.weight = "";
        this.height = "";
        this.diastolic = "";
        this.systolic = "";
        this.preferences = "";
        this.preferenceSets = "";
    }

    public SWUser(JSONObject userJson) {

        this.email = "";
        this.userId = "";
        this.firstName = "";
        this.lastName = "";
        this.userName = "";
        this.password = "";
        this.imageUrl = "";
        this.birthday = 0l;
        this.gender = "";
        this.weight = "";
        this.height = "";
        this.diastolic = "";
        this.systolic = "";
        this.preferences = "";
        this.preferenceSets = "";

        // One try covers all reads, so a JSONException, for example when currentBloodPressure is a
        // plain string other than UNKNOWN, stops parsing and leaves preferences and preferenceSets
        // empty.
        try {

            if (userJson.has("emailAddress") && !userJson.isNull("emailAddress")) { this.email = userJson.getString("emailAddress"); }
            if (userJson.has("userId") && !userJson.isNull("userId")) { this.userId = userJson.getString("userId"); }
            if (userJson.has("firstName") && !userJson.isNull("firstName")) { this.firstName = userJson.getString("firstName"); }
            if (userJson.has("lastName") && !userJson.isNull("lastName")) { this.lastName = userJson.getString("lastName"); }
            // userName takes precedence; the lowercase username key is read only when userName is
            // absent or null.
            if (userJson.has("userName") && !userJson.isNull("userName")) { this.userName = userJson.getString("userName"); } else if (userJson.has("username") && !userJson.isNull("username")) { this.userName = userJson.getString("username"); }
            if (userJson.has("imageUrl") && !userJson.isNull("imageUrl")) { this.imageUrl = userJson.getString("imageUrl"); }
            if (userJson.has("dateOfBirth") && !userJson.isNull("dateOfBirth")) { this.birthday = userJson.getLong("dateOfBirth"); }
            if (userJson.has("gender") && !userJson.isNull("gender")) { this.gender = userJson.getString("gender"); }
            if (userJson.has("weight") && !userJson.isNull("weight")) { this.weight = userJson.getString("weight"); }
            if (userJson.has("height") && !userJson.isNull("height")) {
                this.height = userJson.getString("height");
                // Android's getString returns a nested object as its JSON text, which is parsed
                // again here, so {"feet":5,"inches":10} becomes 5*12+10 = "70". If that parse
                // fails, the raw text stays in height.
                if (!this.height.equals("UNKNOWN")) {
                    try {
                        JSONObject jsonObject = new JSONObject(this.height);
                        int feet = jsonObject.getInt("feet");
                        int inches = jsonObject.getInt("inches");
                        int tempHeight = feet * 12;
                        tempHeight += inches;
                        this.height = "" + tempHeight;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.height = "UNKNOWN";
                }
            }
            // The string comparison runs first, so getJSONObject is never reached when the value
            // is the text UNKNOWN.
            if (userJson.has("currentBloodPressure") && !userJson.isNull("currentBloodPressure") && !userJson.getString("currentBloodPressure").equals("UNKNOWN")) {
                JSONObject bloodPressureJson = userJson.getJSONObject("currentBloodPressure");
                if (bloodPressureJson.has("diastolic") && !bloodPressureJson.isNull("diastolic")) { this.diastolic = bloodPressureJson.getString("diastolic"); }
                if (bloodPressureJson.has("systolic") && !bloodPressureJson.isNull("systolic")) { this.systolic = bloodPressureJson.getString("systolic"); }
            }
            if (userJson.has("preferences") && !userJson.isNull("preferences")) { this.preferences = userJson.getString("preferences"); }
            if (userJson.has("preferenceSets") && !userJson.isNull("preferenceSets")) { this.preferenceSets = userJson.getString("preferenceSets"); }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The initial empty string is not a valid array, so a user without preferences gets an empty
     * JSONArray once the exception is logged.
     */
    public JSONArray getUserPreferences() {

        JSONArray arrayPreferences = new JSONArray();
        try {
            arrayPreferences = new JSONArray(this.preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayPreferences;
    }

    /**
     * Same parsing as getUserPreferences, but over preferenceSets.
     */
    public JSONArray getUserGoals() {

        JSONArray arrayPreferences = new JSONArray();
        try {
            arrayPreferences = new JSONArray(this.preferenceSets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayPreferences;
    }

    /**
     * Returns empty text for 0. Otherwise seconds are scaled to milliseconds, so 86400 becomes
     * 86,400,000 ms, one day after the epoch, formatted with colons as MM:dd:yyyy in the device's
     * default time zone.
     */
    public String getUserDOB() {
        String DOB = "";
        if (this.birthday != 0L) {
            Date date = new Date(TimeUnit.SECONDS.toMillis(this.birthday));
            SimpleDateFormat formatter = new SimpleDateFormat("MM:dd:yyyy");
            DOB = formatter.format(date);

        }
        return DOB;
    }

}
