/*
 * Stand-in for the link service's servers (Branch, as its SDK 5.0.0 calls them on api2.branch.io
 * and cdn.branch.io), for the app's shared links. v1/url keeps a link's data and hands out a URL
 * on the link host that names it; v1/install and v1/open start a session and, when the app was
 * opened with such a URL, answer with that link's data ("data", a JSON string, with
 * "+clicked_branch_link" true), which the SDK hands the app as the referring parameters.
 * v1/close, v1/event (a share is reported) and v1/logout are answered plainly; the CDN has no
 * newer URI skip list.
 */
package server;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BranchRoutes {

    /** A created link's data by the last segment of its URL. */
    static final Map<String, JsonObject> links = new HashMap<>();

    static Server.Answer handle(Server.Req req) {
        if (req.host.equals("cdn.branch.io")) {
            return Server.failure(404, "No newer list");
        }
        if (!req.method.equals("POST")) {
            return null;
        }
        JsonObject body = req.json();
        switch (req.path) {
            case "/v1/install":
            case "/v1/open":
                return session(body, req.path.equals("/v1/install"));
            case "/v1/url":
                return createUrl(body);
            case "/v1/logout":
                return Server.json(200, ids(body, newId()));
            case "/v1/close":
            case "/v1/event":
                return Server.json(200, Server.map());
            default:
                return null;
        }
    }

    /**
     * An install (first start: a new identity) or an open. The URL the app was opened with comes as
     * android_app_link_url; when it names a link of this server, the session carries its data.
     */
    private static Server.Answer session(JsonObject body, boolean install) {
        Map<String, Object> answer = ids(body, install ? newId() : string(body, "identity_id"));
        JsonObject link = linkOf(string(body, "android_app_link_url"));
        JsonObject data = link == null ? new JsonObject() : link.deepCopy();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", install);
        if (link != null) {
            data.addProperty("~referring_link", string(body, "android_app_link_url"));
        }
        answer.put("data", data.toString());
        return Server.json(200, answer);
    }

    /** Keeps the link's data (with its feature, channel, tags) and answers its URL. */
    private static Server.Answer createUrl(JsonObject body) {
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
        for (String key : new String[]{"feature", "channel", "campaign", "stage", "tags"}) {
            if (body.has(key)) {
                data.add("~" + key, body.get(key));
            }
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        links.put(code, data);
        return Server.json(200, Server.map("url", "https://" + Server.LINK_HOST + "/" + code));
    }

    /** The link of this server that the URL names, or null. */
    private static JsonObject linkOf(String url) {
        if (url == null) {
            return null;
        }
        URI uri = URI.create(url);
        return Server.LINK_HOST.equals(uri.getHost()) && uri.getPath() != null ? links.get(uri.getPath().replaceFirst("^/", "")) : null;
    }

    /** What a session names: the identity, a new session, the device and the identity's own link. */
    private static Map<String, Object> ids(JsonObject body, String identity) {
        String device = string(body, "device_fingerprint_id");
        return Server.map("identity_id", identity, "session_id", newId(),
                "device_fingerprint_id", device == null ? newId() : device,
                "link", "https://" + Server.LINK_HOST + "/?%24identity_id=" + identity);
    }

    private static String newId() {
        return Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }
}
