/*
 * Stand-in for the app's servers: its REST API, its sign-in provider (Auth0), a host for images
 * and uploads, the older MobileAPI host and the link service (Branch, BranchRoutes). One
 * in-process server answers all of them on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP) and
 * tells them apart by the Host header. The app's
 * JVM reaches it with -Djdk.net.hosts.file=stubs/hosts and trusts it with
 * -Djavax.net.ssl.trustStore=stubs/server/server.p12 -Djavax.net.ssl.trustStorePassword=stand-in.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    public static final List<String> REST_HOSTS = Arrays.asList("api.example", "preprod-api.example", "int-api.example");
    public static final List<String> AUTH_HOSTS = Arrays.asList("auth.api.example", "auth.preprod-api.example", "auth.int-api.example");
    /** The older API's host: Config.SERVER_ENDPOINT. */
    public static final String LEGACY_HOST = "www.grocery-scanner.example";
    /** Host of the images and uploads whose URLs this server hands out. */
    public static final String STATIC_HOST = "static.api.example";

    /** The link service's (Branch's) API and CDN hosts, as its SDK names them. */
    public static final List<String> BRANCH_HOSTS = Arrays.asList("api2.branch.io", "cdn.branch.io");
    /** Host of the links the link service hands out; PageZero's intent filter names it. */
    public static final String LINK_HOST = "evralix.app.link";

    public static final String KEY_STORE_PASSWORD = "stand-in";
    /** Prefix of the REST API's v2 paths. */
    static final String V2 = "/v1/evralix/v2";

    static final Gson gson = new GsonBuilder().serializeNulls().create();
    /** Every request runs under this lock, so the state needs no other guarding. */
    static final Object lock = new Object();

    /** Set once per JVM; a system property because Robolectric loads this class again per sandbox. */
    private static final String STARTED_PROPERTY = "server.stand-in.started";

    /**
     * Starts the servers once per JVM; later calls do nothing. They are created from a daemon
     * thread so that their threads are daemons too and never keep the JVM alive.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        Data.load();
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", Server::handle);
                    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                        Thread thread = new Thread(runnable, "stand-in server");
                        thread.setDaemon(true);
                        return thread;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server did not start", failure[0]);
        }
        System.setProperty(STARTED_PROPERTY, "true");
    }

    /**
     * TLS from the shipped key store. Under Robolectric, Conscrypt is the first provider and the
     * JDK's own TLS breaks under it, so Conscrypt's SSLContext and key managers are used when
     * it is installed.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = open("server.p12")) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        Provider conscrypt = Security.getProvider("Conscrypt");
        KeyManagerFactory keyManagers = conscrypt != null
                ? KeyManagerFactory.getInstance("PKIX", conscrypt)
                : KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** A file of this package: from the class path, else from stubs/server under the working directory. */
    static InputStream open(String name) throws IOException {
        InputStream in = Server.class.getResourceAsStream(name);
        if (in == null) {
            in = new FileInputStream(new File("stubs/server", name));
        }
        return in;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req req = new Req(exchange);
            synchronized (lock) {
                answer = route(req);
            }
            if (answer == null) {
                answer = failure(404, "No route for " + req.method + " " + req.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = failure(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        answer.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        byte[] body = answer.body;
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Answer route(Req req) {
        if (REST_HOSTS.contains(req.host)) {
            Answer answer = AuthRoutes.handleApi(req);
            if (answer == null) {
                answer = ProfileRoutes.handle(req);
            }
            if (answer == null) {
                answer = ProductRoutes.handle(req);
            }
            if (answer == null) {
                answer = ListRoutes.handle(req);
            }
            return answer;
        }
        if (AUTH_HOSTS.contains(req.host)) {
            return AuthRoutes.handleAuth0(req);
        }
        if (STATIC_HOST.equals(req.host)) {
            return StaticRoutes.handle(req);
        }
        if (LEGACY_HOST.equals(req.host)) {
            return LegacyRoutes.handle(req);
        }
        if (BRANCH_HOSTS.contains(req.host)) {
            return BranchRoutes.handle(req);
        }
        return failure(404, "Unknown host " + req.host);
    }

    /*-------------------------------------- Requests --------------------------------------------*/

    /** One request: method, path, decoded query, body, and the host it was sent to. */
    static class Req {
        final HttpExchange exchange;
        final String method;
        final String path;
        final String host;
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
            query = decodeForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return query.get(name);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A JSON body, or a form body read as JSON strings; empty when there is none. */
        JsonObject json() {
            String contentType = header("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                JsonObject object = new JsonObject();
                decodeForm(text()).forEach(object::addProperty);
                return object;
            }
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        Map<String, String> form() {
            return decodeForm(text());
        }

        /** The parts of a multipart/form-data body by name, as bytes. */
        Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new HashMap<>();
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
            if (!boundary.find()) {
                return parts;
            }
            // ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                    continue;
                }
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return parts;
        }
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    /** The path segments after a prefix, or null when the path does not start with it. */
    static String[] segmentsAfter(String path, String prefix) {
        if (!path.equals(prefix) && !path.startsWith(prefix + "/")) {
            return null;
        }
        String rest = path.substring(prefix.length());
        if (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        if (rest.isEmpty()) {
            return new String[0];
        }
        String[] segments = rest.split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = decode(segments[i].replace("+", "%2B"));
        }
        return segments;
    }

    /*-------------------------------------- Answers ---------------------------------------------*/

    static class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers (Set-Cookie, Location). */
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static Answer json(int status, Object body) {
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The REST API's envelope: {"status":"success","data":...}. */
    static Answer success(Object data) {
        return json(200, map("status", "success", "data", data));
    }

    /** Success with a top-level "message", as delete, follow and unfollow answer. */
    static Answer successMessage(String message) {
        return json(200, map("status", "success", "message", message, "data", map()));
    }

    /** The REST API's error envelope; the app shows error.message. */
    static Answer failure(int status, String message) {
        return json(status, map("status", "failure", "error", map("message", message)));
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /*-------------------------------------- Callers ---------------------------------------------*/

    /**
     * Who calls: a signed-in user (Authorization: Bearer id_token), or a guest named by its
     * Device-Id (search and suggest send no header at all). A token this server did not issue
     * makes user null and invalid true.
     */
    static class Caller {
        final AuthRoutes.User user;
        final String key;
        final boolean invalid;

        Caller(AuthRoutes.User user, String key, boolean invalid) {
            this.user = user;
            this.key = key;
            this.invalid = invalid;
        }
    }

    static Caller caller(Req req) {
        String authorization = req.header("Authorization");
        if (authorization != null) {
            AuthRoutes.User user = AuthRoutes.userForToken(authorization);
            return new Caller(user, user == null ? null : "user:" + user.sub, user == null);
        }
        String deviceId = req.header("Device-Id");
        return new Caller(null, "device:" + (deviceId == null ? "none" : deviceId), false);
    }

    static Answer signInRequired() {
        return failure(401, "Please sign in again.");
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
