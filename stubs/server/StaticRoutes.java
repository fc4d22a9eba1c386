/*
 * Stand-in for the app's servers: the host of images, brand pages and uploads (static.api.example).
 * Every image URL the server hands out (products, categories) answers with one small PNG; a brand
 * page with a plain HTML page naming the brand; uploads (profile and list photos, and the product
 * photos the app PUTs to the signed URLs, as it would to S3) are kept in memory and served back.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StaticRoutes {

    /** By object key; null until the photo has been PUT. */
    static final Map<String, byte[]> uploads = new HashMap<>();

    static Server.Answer handle(Server.Req req) {
        String[] image = Server.segmentsAfter(req.path, "/img");
        if (image != null && req.method.equals("GET")) {
            return new Server.Answer(200, "image/png", Data.png);
        }
        String[] brand = Server.segmentsAfter(req.path, "/brand");
        if (brand != null && brand.length == 2 && req.method.equals("GET")) {
            Data.Product product = Data.productByUpc(brand[0]);
            if (product == null) {
                return Server.failure(404, "No brand page " + req.path);
            }
            String page = "<html><body><h1>" + product.brand + "</h1><p>" + brand[1] + "</p></body></html>";
            return new Server.Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        String[] upload = Server.segmentsAfter(req.path, "/upload");
        if (upload == null || upload.length == 0) {
            return null;
        }
        String key = String.join("/", upload);
        if (req.method.equals("PUT")) {
            uploads.put(key, req.body);
            return new Server.Answer(200, "text/plain", new byte[0]);
        }
        if (req.method.equals("GET")) {
            byte[] bytes = uploads.get(key);
            return bytes == null ? Server.failure(404, "No upload " + key) : new Server.Answer(200, "image/jpeg", bytes);
        }
        return null;
    }

    /** One of a product's two brand pages: part is "top" or "bottom". */
    static String brandPageUrl(Data.Product product, String part) {
        return "https://" + Server.STATIC_HOST + "/brand/" + product.upc + "/" + part;
    }

    static String uploadUrl(String scheme, String key) {
        return scheme + "://" + Server.STATIC_HOST + "/upload/" + key;
    }

    /** A signed URL was handed out for this key; the photo comes with a later PUT. */
    static void expectUpload(String key) {
        uploads.put(key, null);
    }

    static boolean isUploaded(String key) {
        return uploads.get(key) != null;
    }

    /**
     * Keeps an uploaded picture and returns its URL. The URL is http:, because the app puts
     * "http:" in front of any profile picture URL that lacks it.
     */
    static String storeUpload(byte[] bytes, String prefix) {
        if (bytes == null) {
            return null;
        }
        String key = prefix + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        uploads.put(key, bytes);
        return uploadUrl("http", key);
    }
}
