package com.evralix.shopwellandroid.util;

import com.evralix.shopwellandroid.models.ApiLinkedProfileProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A linked family member as stored in Pref and passed between the profile screens as JSON
 * (Gson): name, picture and profile. The same JSON is read as models.ApiLinkedProfile.
 */
public class LinkedFamilyMember {

    private String name;
    private String imageUrl;
    private LinkedProfile profile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkedProfile getProfile() {
        return profile;
    }

    public void setProfile(LinkedProfile profile) {
        this.profile = profile;
    }

    /**
     * The member's profile: the fields of ApiLinkedProfileProfile, with the accessors the profile
     * screens use. "Wants" are the preferences; the "AsStr" forms are the lists joined with ", ",
     * as Pref sends its own.
     */
    public static class LinkedProfile extends ApiLinkedProfileProfile {

        public String getAge() {
            return age;
        }

        public String getDemographic() {
            return demographic;
        }

        public void setDemographic(String demographic) {
            this.demographic = demographic;
        }

        public String[] getPreferenceSets() {
            return preferenceSets;
        }

        public void setPreferenceSets(String[] preferenceSets) {
            this.preferenceSets = preferenceSets;
        }

        public String[] getPreferences() {
            return preferences;
        }

        public void setPreferences(String[] preferences) {
            this.preferences = preferences;
        }

        public void addPreferenceSet(String value) {
            preferenceSets = add(preferenceSets, value);
        }

        public void removePreferenceSet(String value) {
            preferenceSets = remove(preferenceSets, value);
        }

        public void addWants(String value) {
            preferences = add(preferences, value);
        }

        public void removeWants(String value) {
            preferences = remove(preferences, value);
        }

        public String getPreferenceSetsAsStr() {
            return join(preferenceSets);
        }

        public String getWantsAsStr() {
            return join(preferences);
        }

        private static String[] add(String[] values, String value) {
            List<String> list = values == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
            list.add(value);
            return list.toArray(new String[0]);
        }

        // Removes every entry equal to value, ignoring case.
        private static String[] remove(String[] values, String value) {
            List<String> list = new ArrayList<String>();
            if (values != null) {
                for (String v : values) {
                    if (!value.equalsIgnoreCase(v)) {
                        list.add(v);
                    }
                }
            }
            return list.toArray(new String[0]);
        }

        private static String join(String[] values) {
            if (values == null) {
                return "";
            }
            String str = Arrays.toString(values);
            return str.substring(1, str.length() - 1);
        }
    }
}
