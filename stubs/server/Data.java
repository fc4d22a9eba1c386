/*
 * Stand-in for the app's servers: the seed data (products, categories, the preferences and goals
 * catalogues, older accounts to migrate), read once from stubs/server/data.
 */
package server;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Data {

    public static class Product {
        String id;
        String upc;
        String name;
        String brand;
        String description;
        double size;
        String unit;
        List<String> categories = new ArrayList<>();
        String price;
        String ingredients;
        List<String> tags = new ArrayList<>();
        /** servingSize, servingSizeAmount, servingsPerContainer; null when unknown. */
        Map<String, Object> serving;
        /** Per serving: calories, fat, saturatedFat, sodium (mg), carbs, fiber, sugars, protein (g); null when unknown. */
        Map<String, Double> nutrition;
        /** Title of the brand's page on the product screen; null when the product has no brand content. */
        String brandTabTitle;

        double nutrient(String name) {
            Double value = nutrition == null ? null : nutrition.get(name);
            return value == null ? 0 : value;
        }
    }

    public static class Category {
        String id;
        String name;
    }

    /**
     * A preference of one kind (avoid, want, dont_want). It matches a product that has one of its
     * tags, whose ingredients contain one of its keywords, or whose nutrient is at least min.
     */
    public static class Preference {
        String id;
        String kind;
        String title;
        List<String> tags = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        String nutrient;
        double min;
    }

    /** A goal adds weight * amount per serving to a product's score for each weighted nutrient. */
    public static class Goal {
        String id;
        String title;
        Map<String, Double> weights;
    }

    public static class LegacyUser {
        String email;
        String password;
    }

    static List<Product> products;
    static List<Category> categories;
    static List<Preference> preferences;
    static List<Goal> goals;
    static List<LegacyUser> legacyUsers;
    /** The one picture served for every image URL. */
    static byte[] png;

    static void load() {
        products = read("products.json", new TypeToken<List<Product>>() {}.getType());
        categories = read("categories.json", new TypeToken<List<Category>>() {}.getType());
        preferences = read("preferences.json", new TypeToken<List<Preference>>() {}.getType());
        goals = read("goals.json", new TypeToken<List<Goal>>() {}.getType());
        legacyUsers = read("legacy_users.json", new TypeToken<List<LegacyUser>>() {}.getType());
        png = picture();
    }

    private static <T> T read(String name, Type type) {
        try (InputStream in = Server.open("data/" + name)) {
            return Server.gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stand-in data " + name, e);
        }
    }

    /** A small plain green square. */
    private static byte[] picture() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, new Color(0x82, 0xCE, 0x71).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Product productByUpc(String upc) {
        for (Product product : products) {
            if (product.upc.equals(upc)) {
                return product;
            }
        }
        return null;
    }

    static Product productById(String id) {
        for (Product product : products) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }

    static Preference preference(String id) {
        for (Preference preference : preferences) {
            if (preference.id.equals(id)) {
                return preference;
            }
        }
        return null;
    }

    static Goal goal(String id) {
        for (Goal goal : goals) {
            if (goal.id.equals(id)) {
                return goal;
            }
        }
        return null;
    }

    static String categoryName(String id) {
        for (Category category : categories) {
            if (category.id.equals(id)) {
                return category.name;
            }
        }
        return null;
    }
}
