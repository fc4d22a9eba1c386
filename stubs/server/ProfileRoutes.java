/*
 * Stand-in for the app's servers: the REST API's profile calls (the owner's profile and family
 * members, their pictures) and the preferences and goals catalogues.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileRoutes {

    /** The owner's or a family member's profile, in the app's SWUser terms. */
    public static class Profile {
        String userName;
        String imageUrl;
        /** Epoch seconds. */
        Long dateOfBirth;
        String age;
        String gender;
        /** Total inches. */
        Integer height;
        String weight;
        String diastolic;
        String systolic;
        List<String> preferences = new ArrayList<>();
        List<String> preferenceSets = new ArrayList<>();
    }

    static Profile newProfile(String userName) {
        Profile profile = new Profile();
        profile.userName = userName;
        return profile;
    }

    /** The owner's profile, made on first use (POST /v1/account makes it too). */
    static Profile owner(AuthRoutes.User user) {
        if (user.profile == null) {
            user.profile = newProfile(user.email.split("@")[0]);
        }
        return user.profile;
    }

    static Profile member(AuthRoutes.User user, String name) {
        for (Profile member : user.familyMembers) {
            if (member.userName.equals(name)) {
                return member;
            }
        }
        return null;
    }

    /**
     * The profile that answers are scored for: the family member named by ?name= when there is
     * one, else the owner; null for guests.
     */
    static Profile active(Server.Req req, Server.Caller caller) {
        if (caller.user == null) {
            return null;
        }
        String name = req.param("name");
        Profile member = name == null || name.isEmpty() ? null : member(caller.user, name);
        return member != null ? member : owner(caller.user);
    }

    static Map<String, Object> json(AuthRoutes.User user, Profile profile) {
        boolean isOwner = profile == user.profile;
        Object height = profile.height == null ? "UNKNOWN" : Server.map("feet", profile.height / 12, "inches", profile.height % 12);
        Object bloodPressure = profile.diastolic == null && profile.systolic == null ? "UNKNOWN"
                : Server.map("diastolic", profile.diastolic, "systolic", profile.systolic);
        return Server.map(
                "emailAddress", isOwner ? user.email : null,
                "userId", isOwner ? user.sub : user.sub + "/" + profile.userName,
                "firstName", "",
                "lastName", "",
                "userName", profile.userName,
                "imageUrl", profile.imageUrl,
                "dateOfBirth", profile.dateOfBirth,
                "age", profile.age,
                "gender", profile.gender,
                "height", height,
                "weight", profile.weight,
                "currentBloodPressure", bloodPressure,
                "preferences", profile.preferences,
                "preferenceSets", profile.preferenceSets);
    }

    static Server.Answer handle(Server.Req req) {
        String[] path = Server.segmentsAfter(req.path, Server.V2);
        if (path == null || path.length == 0) {
            return null;
        }
        String route = req.method + " " + String.join("/", path);
        if (route.equals("GET preference/listPreferences")) {
            return Server.success(preferencesCatalogue());
        }
        if (route.equals("GET preferenceSet/listGoals")) {
            return Server.success(goalsCatalogue());
        }
        if (!path[0].equals("user")) {
            return null;
        }
        Server.Caller caller = Server.caller(req);
        if (caller.user == null) {
            return Server.signInRequired();
        }
        AuthRoutes.User user = caller.user;
        Profile owner = owner(user);
        if (route.equals("GET user/profile/family-members")) {
            Map<String, Object> data = json(user, owner);
            List<Object> members = new ArrayList<>();
            for (Profile member : user.familyMembers) {
                members.add(json(user, member));
            }
            data.put("familyMembers", members);
            data.put("showOnboarding", owner.gender == null || owner.dateOfBirth == null);
            return Server.success(data);
        }
        if (route.equals("POST user/profile")) {
            return update(req, user);
        }
        if (route.equals("POST user/profile/image")) {
            owner.imageUrl = StaticRoutes.storeUpload(req.multipart().get("imgfile"), "profile");
            return Server.success(Server.map("imageUrl", owner.imageUrl));
        }
        if (route.equals("POST user/profile/family-members")) {
            return addMember(req, user);
        }
        if (path.length == 4 && path[2].equals("family-members") && req.method.equals("DELETE")) {
            Profile member = member(user, path[3]);
            if (member == null) {
                return Server.failure(404, "Family member not found.");
            }
            user.familyMembers.remove(member);
            return Server.successMessage("Family member deleted.");
        }
        if (path.length == 5 && path[2].equals("family-members") && path[4].equals("image") && req.method.equals("POST")) {
            Profile member = member(user, path[3]);
            if (member == null) {
                return Server.failure(404, "Family member not found.");
            }
            member.imageUrl = StaticRoutes.storeUpload(req.multipart().get("imgfile"), "profile");
            return Server.success(Server.map("imageUrl", member.imageUrl));
        }
        return null;
    }

    /**
     * Applies the query fields that are present to the owner (name absent or "") or to the family
     * member called name. preferences and preferenceSets are comma-separated ids.
     */
    private static Server.Answer update(Server.Req req, AuthRoutes.User user) {
        String name = req.param("name");
        Profile profile = name == null || name.isEmpty() ? owner(user) : member(user, name);
        if (profile == null) {
            return Server.failure(404, "Family member not found.");
        }
        String userName = req.param("userName");
        if (userName != null && !userName.isEmpty() && !userName.equals(profile.userName)) {
            if (profile != user.profile && member(user, userName) != null) {
                return Server.failure(400, "A family member named " + userName + " already exists.");
            }
            profile.userName = userName;
        }
        if (req.param("dateOfBirth") != null) {
            profile.dateOfBirth = Long.parseLong(req.param("dateOfBirth"));
            profile.age = req.param("age");
        }
        // The app sends m, f or other, and sends back the MALE, FEMALE or OTHER it was given (or
        // "" or UNKNOWN when none is known yet, which changes nothing).
        String gender = req.param("gender");
        if (gender != null && !gender.isEmpty() && !gender.equals("UNKNOWN")) {
            profile.gender = gender.equals("m") ? "MALE" : gender.equals("f") ? "FEMALE" : gender.toUpperCase();
        }
        // Total inches; the app sends back UNKNOWN or "" when none is known yet.
        if (req.param("height") != null && req.param("height").matches("\\d+")) {
            profile.height = Integer.parseInt(req.param("height"));
        }
        if (req.param("weight") != null) {
            profile.weight = req.param("weight");
        }
        if (req.param("preferences") != null) {
            profile.preferences = ids(req.param("preferences"));
        }
        if (req.param("preferenceSets") != null) {
            profile.preferenceSets = ids(req.param("preferenceSets"));
        }
        if ("BLOOD_PRESSURE".equals(req.param("type"))) {
            profile.diastolic = req.param("diastolic");
            profile.systolic = req.param("systolic");
        }
        return Server.success(json(user, profile));
    }

    /** The non-empty entries of a comma-separated list, trimmed. */
    static List<String> ids(String csv) {
        List<String> ids = new ArrayList<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static Server.Answer addMember(Server.Req req, AuthRoutes.User user) {
        Map<String, byte[]> parts = req.multipart();
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8).trim() : "";
        if (name.isEmpty()) {
            return Server.failure(400, "A family member needs a name.");
        }
        if (member(user, name) != null) {
            return Server.failure(400, "A family member named " + name + " already exists.");
        }
        Profile member = newProfile(name);
        if (parts.get("imgfile") != null) {
            member.imageUrl = StaticRoutes.storeUpload(parts.get("imgfile"), "profile");
        }
        user.familyMembers.add(member);
        return Server.success(json(user, member));
    }

    /**
     * Each kind as [kind name, {id: [title, index]}], the shape of the app's
     * preferences_list.json asset.
     */
    static Map<String, Object> preferencesCatalogue() {
        Map<String, Object> catalogue = new LinkedHashMap<>();
        String[][] kinds = {{"avoids", "avoid", "ALL_AVOID_PREFERENCES"}, {"wants", "want", "ALL_INCREASE_PREFERENCES"},
                {"dontWants", "dont_want", "ALL_DECREASE_PREFERENCES"}};
        for (String[] kind : kinds) {
            Map<String, Object> entries = new LinkedHashMap<>();
            for (Data.Preference preference : Data.preferences) {
                if (preference.kind.equals(kind[1])) {
                    entries.put(preference.id, new Object[]{preference.title, entries.size()});
                }
            }
            catalogue.put(kind[0], new Object[]{kind[2], entries});
        }
        return catalogue;
    }

    /** {id: [title, index]}, the shape of the app's goals_list.json asset. */
    static Map<String, Object> goalsCatalogue() {
        Map<String, Object> catalogue = new LinkedHashMap<>();
        for (Data.Goal goal : Data.goals) {
            catalogue.put(goal.id, new Object[]{goal.title, catalogue.size()});
        }
        return catalogue;
    }
}
