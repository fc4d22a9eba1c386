/*
 * Stand-in for the app's servers: the sign-in provider (Auth0's /oauth/token, /dbconnections/signup
 * and /dbconnections/change_password as Auth0.Android 1.x calls them), the REST API's migration
 * calls and its account call. Users live in memory; the id_token is an HS256 JWT with sub, email
 * and exp (seconds).
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthRoutes {

    /** R.string.auth0_migration_token: the value the app sends in X-Evralix-Migration-Token. */
    static final String MIGRATION_TOKEN = "evralix-migration-token";
    private static final byte[] SIGNING_KEY = "stand-in-signing-key".getBytes(StandardCharsets.UTF_8);
    /** Tokens stay valid for ten years, so the app never needs to refresh them. */
    private static final long TOKEN_LIFETIME_SECONDS = 10L * 365 * 24 * 3600;

    public static class User {
        String email;
        String password;
        String sub;
        Set<String> refreshTokens = new HashSet<>();
        /** The owner's profile; null until POST /v1/account. */
        ProfileRoutes.Profile profile;
        List<ProfileRoutes.Profile> familyMembers = new ArrayList<>();
    }

    /** By lower-case e-mail. */
    static final Map<String, User> users = new LinkedHashMap<>();
    /** E-mails that asked for a password reset. */
    static final List<String> passwordResets = new ArrayList<>();

    static User signUp(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        // The id after auth0| is a running count here, where Auth0 gives a longer opaque id;
        // signUp(JsonObject) answers that part as _id, as Auth0 does.
        user.sub = "auth0|" + (users.size() + 1);
        users.put(email.toLowerCase(), user);
        return user;
    }

    static User userBySub(String sub) {
        for (User user : users.values()) {
            if (user.sub.equals(sub)) {
                return user;
            }
        }
        return null;
    }

    /*-------------------------------------- Auth0 -----------------------------------------------*/

    static Server.Answer handleAuth0(Server.Req req) {
        if (!req.method.equals("POST")) {
            return null;
        }
        JsonObject body = req.json();
        switch (req.path) {
            case "/oauth/token":
                return token(req, body);
            case "/dbconnections/signup":
                return signUp(body);
            case "/dbconnections/change_password":
                passwordResets.add(text(body, "email"));
                return new Server.Answer(200, "text/plain; charset=utf-8",
                        "We've just sent you an email to reset your password.".getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }

    private static Server.Answer token(Server.Req req, JsonObject body) {
        String grantType = text(body, "grant_type");
        User user;
        // Neither client_id nor realm is checked here, while Auth0 refuses an unknown client and,
        // for the password-realm grant, a realm that names no connection.
        if ("http://auth0.com/oauth/grant-type/password-realm".equals(grantType) || "password".equals(grantType)) {
            String email = text(body, "username");
            user = email == null ? null : users.get(email.toLowerCase());
            if (user == null || !user.password.equals(text(body, "password"))) {
                return auth0Error(403, "invalid_grant", "Wrong email or password.");
            }
            // A refresh token is issued on every password sign-in here, while Auth0 issues one
            // only when the requested scope includes offline_access.
            String refreshToken = UUID.randomUUID().toString();
            user.refreshTokens.add(refreshToken);
            Map<String, Object> credentials = credentials(req, user, body);
            credentials.put("refresh_token", refreshToken);
            return Server.json(200, credentials);
        }
        if ("refresh_token".equals(grantType)) {
            String refreshToken = text(body, "refresh_token");
            for (User each : users.values()) {
                if (each.refreshTokens.contains(refreshToken)) {
                    return Server.json(200, credentials(req, each, body));
                }
            }
            return auth0Error(403, "invalid_grant", "Unknown or invalid refresh token.");
        }
        return auth0Error(403, "unsupported_grant_type", "Unsupported grant type: " + grantType);
    }

    private static Map<String, Object> credentials(Server.Req req, User user, JsonObject body) {
        return Server.map(
                "access_token", UUID.randomUUID().toString(),
                "id_token", idToken(user, "https://" + req.host + "/", text(body, "client_id")),
                "token_type", "Bearer",
                "expires_in", 86400,
                "scope", text(body, "scope"));
    }

    private static Server.Answer signUp(JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        // Any non-empty password is accepted, while Auth0 also rejects one that fails the
        // connection's password policy.
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
            return auth0Error(400, "invalid_signup", "Email and password are required.");
        }
        if (users.containsKey(email.toLowerCase())) {
            return Server.json(400, Server.map("name", "BadRequestError", "code", "user_exists",
                    "description", "The user already exists.", "statusCode", 400));
        }
        User user = signUp(email, password);
        return Server.json(200, Server.map("_id", user.sub.substring("auth0|".length()), "email", user.email,
                "email_verified", false));
    }

    private static Server.Answer auth0Error(int status, String error, String description) {
        return Server.json(status, Server.map("error", error, "error_description", description));
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    /*-------------------------------------- Tokens ----------------------------------------------*/

    static String idToken(User user, String issuer, String audience) {
        long now = System.currentTimeMillis() / 1000;
        String header = base64(Server.gson.toJson(Server.map("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
        String payload = base64(Server.gson.toJson(Server.map("iss", issuer, "sub", user.sub, "aud", audience,
                "email", user.email, "iat", now, "exp", now + TOKEN_LIFETIME_SECONDS)).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + base64(sign(header + "." + payload));
    }

    /** The user of "Bearer <id_token>" when this server signed the token and it has not expired. */
    static User userForToken(String authorization) {
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !base64(sign(parts[0] + "." + parts[1])).equals(parts[2])) {
            return null;
        }
        JsonObject payload = Server.gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
        if (payload.get("exp").getAsLong() < System.currentTimeMillis() / 1000) {
            return null;
        }
        return userBySub(payload.get("sub").getAsString());
    }

    private static byte[] sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /*-------------------------------------- REST API: migration and account ---------------------*/

    static Server.Answer handleApi(Server.Req req) {
        switch (req.method + " " + req.path) {
            case "GET /v1/evralix/migration/allowed_to_sign_up":
                return allowedToSignUp(req);
            case "POST /v1/evralix/migration/migrate_user_to_auth0":
                return migrate(req);
            case "POST /v1/account":
                return createAccount(req);
            default:
                return null;
        }
    }

    private static Server.Answer allowedToSignUp(Server.Req req) {
        if (!MIGRATION_TOKEN.equals(req.header("X-Evralix-Migration-Token"))) {
            return Server.json(200, Server.map("result", "ERROR"));
        }
        String email = String.valueOf(req.param("userEmail")).toLowerCase();
        boolean taken = users.containsKey(email) || legacyUser(email) != null;
        return Server.json(200, Server.map("result", taken ? "CONFLICT" : "OK"));
    }

    /**
     * Moves an older account to the sign-in provider when its e-mail and password match. Any other
     * e-mail passes with OK, and the sign-in provider then decides.
     */
    private static Server.Answer migrate(Server.Req req) {
        if (!MIGRATION_TOKEN.equals(req.header("X-Evralix-Migration-Token"))) {
            return Server.json(200, Server.map("result", "ERROR"));
        }
        Map<String, String> form = req.form();
        String email = String.valueOf(form.get("userEmail"));
        Data.LegacyUser legacy = legacyUser(email);
        if (legacy == null || users.containsKey(email.toLowerCase())) {
            return Server.json(200, Server.map("result", "OK", "details", "Nothing to migrate."));
        }
        if (!legacy.password.equals(form.get("userPassword"))) {
            return Server.json(200, Server.map("result", "INVALID_CREDENTIALS", "details", "Wrong email or password."));
        }
        signUp(legacy.email, legacy.password);
        return Server.json(200, Server.map("result", "OK", "details", "User migrated."));
    }

    private static Data.LegacyUser legacyUser(String email) {
        for (Data.LegacyUser legacy : Data.legacyUsers) {
            if (legacy.email.equalsIgnoreCase(email)) {
                return legacy;
            }
        }
        return null;
    }

    /** Creates the owner's profile on first call; the app reads only the HTTP status. */
    private static Server.Answer createAccount(Server.Req req) {
        Server.Caller caller = Server.caller(req);
        if (caller.user == null) {
            return Server.signInRequired();
        }
        if (caller.user.profile == null) {
            caller.user.profile = ProfileRoutes.newProfile(caller.user.email.split("@")[0]);
        }
        return Server.success(Server.map());
    }
}
