/*
 * Groups static helpers used across the app: version lookups, age in whole years, colour blending,
 * JWT expiry checks, bitmap building, a circular crop for Picasso, stored login state and
 * analytics property objects. Several helpers reach the app through SWApplication.getAppContext(),
 * so the application must exist first. getExpireTimeFromJWT and isAuthValid work as a pair. The
 * first returns the exp claim in seconds, or -1 on failure, and the second rejects any value that
 * is not positive.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SWUtils {
    /**
     * Replaced with a new SWPrefereneces on each checkGuest or checkIsFamilyMember call, so no
     * value carries over between calls.
     */
    private static SWPrefereneces prefereneces;

    /**
     * Looks up the app's own package. A NameNotFoundException is rethrown as an unchecked
     * RuntimeException, so callers need no try block.
     */
    public static int getAppVersionCode() {
        Context context = SWApplication.getAppContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName() {
        Context context = SWApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * <p>Gets number of year between from a date represented by different time formats: epoch time (in secs), Date</p>
     * @param time -- epoch time in secs
     */
    public static String getAgeForTimestampString(String time) {
        // parse time to get diff of now - time and to get a date string
        long timeSecs = Long.parseLong(time);
        // Date takes epoch milliseconds, so the seconds are scaled: "86400" becomes 86400000. A
        // non-numeric string throws NumberFormatException from parseLong.
        long timeMs = TimeUnit.SECONDS.toMillis(timeSecs);
        Date birthday = new Date(timeMs);
        return getAgeForDate(birthday);
    }

    /**
     * <p>Gets number of year between from a date represented by a Date object</p>
     * @param date -- the date to convert
     * @return String representing number of years between now and the given date
     */
    public static String getAgeForDate(Date date) {
        // Both calendars use the default time zone, so the year and day-of-year comparison happens
        // in local time.
        Calendar birthday = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        birthday.setTime(date);

        int diff = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        // Takes one year off when this year's birthday is still ahead. Example: born on day 200 of
        // 1990, today is day 150 of 2020, so 30 becomes 29.
        if (today.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)){
            diff--;
        }
        Integer ageVal = new Integer(diff);
        return ageVal.toString();
    }

    /**
     * Linear blend: proportion 0 gives a, 1 gives b and 0.5 gives the midpoint. Values outside
     * 0..1 extrapolate.
     */
    public static float interpolate(float a, float b, float proportion) {
        return (a + ((b - a) * proportion));
    }

    /**
     * Blends in HSV rather than RGB, so the middle values move through hue. Red is hue 0 and green
     * is hue 120, so proportion 0.5 gives hue 60, a full-strength yellow.
     */
    public static int interpolateColor(float proportion) {
        int a = Color.parseColor("#FF0000");
        int b = Color.parseColor("#00FF00");

        float[] hsva = new float[3];
        float[] hsvb = new float[3];
        float[] hsv_output = new float[3];

        Color.colorToHSV(a, hsva);
        Color.colorToHSV(b, hsvb);

        for (int i = 0; i < 3; i++) {
            hsv_output[i] = interpolate(hsva[i], hsvb[i], proportion);
        }

        return Color.HSVToColor(hsv_output);
    }

    /**
     * Returns expiration time from JWT or -1 if we couldn't find the expiration from the JWT
     * @param jwt --- the JWT
     * @return -- a long representing the time the JWT expires in UTC epoch, -1 if no exp. time
     */
    public static long getExpireTimeFromJWT(String jwt) {
        try {
            // A JWT has the form header.payload.signature, and index 1 holds the base64url-encoded
            // JSON payload. A token without a dot throws ArrayIndexOutOfBoundsException, which the
            // catch turns into -1.
            String[] split = jwt.split("\\.");

            byte[] dataDec = Base64.decode(split[1], Base64.URL_SAFE);
            String decodedString;

            decodedString = new String(dataDec, "UTF-8");

            JSONObject jsonObject = new JSONObject(decodedString);
            // exp holds seconds since the epoch. A payload without it falls through to -1.
            if(jsonObject.has("exp")) {
                return jsonObject.getLong("exp");
            }

        } catch (Exception e) {
            // Any decode or parse failure, including a null jwt, is logged and gives -1 instead of
            // an exception.
            Log.e("SWUtils", "Error decoding JWT " + e.getMessage());
        }

        return -1;
    }

    public static boolean isAuthValid(long expTime) {
        //Get current time in UTC epoch
        long currentTime = System.currentTimeMillis() / 1000;
        Log.d("SWUtils", "ExpireTimeUTC is " + expTime + " . Current time utc is " + currentTime);

        // Compares in seconds, matching exp. The -1 failure value and 0 fail the first test.
        return (expTime > 0) && (expTime > currentTime);
    }

    // Crops the bitmap to a centered circle
    public class CircleTransform implements Transformation {
        /**
         * Crops the centre square and draws it as a circle of radius size/2 onto a new bitmap.
         * Example: a 300x200 source gives size 200 at x=50, y=0. Picasso expects a transformation
         * to recycle its input when it returns a different bitmap, so source is recycled only when
         * createBitmap made a copy.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square copy only feeds the shader, so it is recycled once drawn and only the
            // circle bitmap is returned.
            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * Picasso includes key() in its cache key, so every use of this transformation shares the
         * "circle" identity.
         */
        @Override
        public String key() {
            return "circle";
        }
    }

    /**
     * Decodes the drawable, writes it as a PNG into the cache directory and returns a file Uri.
     * Any failure is printed and returns null, including a null bitmap from a resource that
     * BitmapFactory cannot decode. deleteOnExit removes the file only when the VM exits normally.
     */
    public static Uri getUriToDrawable(int drawableId)
    {
        Uri imageUri = null;
        Context mContext = SWApplication.getAppContext();
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), drawableId);

        try {
            File file =  File.createTempFile("profile_character", ".png", mContext.getCacheDir());
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            try {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            imageUri = Uri.fromFile(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so the
     * result is false.
     */
    public static boolean isLocationEnabled(Context context){
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Fills a width by height ARGB_8888 bitmap with one solid colour. A zero or negative size
     * makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap createBitmapFromColor(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * A user is a guest only when both the auth token and the refresh token are null. Either token
     * being present means the user is signed in.
     */
    public static boolean checkGuest() {
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());
        String auth = prefereneces.getAuthToken();
        String refresh = prefereneces.getRefreshToken();
        if (auth == null && refresh == null) {
            return true;
        } else  {
            return false;
        }
    }

    /**
     * Only the stored string "true" counts as a family member. If getKeyIsFamily returns null, the
     * equals call throws NullPointerException.
     */
    public static boolean checkIsFamilyMember() {
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());
        if (prefereneces.getKeyIsFamily().equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * equals is called on the literals, so a null flavor or any name other than these three gives
     * false.
     */
    public static boolean canSendAnalyticsEvents(String flavor) {
        return "PROD".equals(flavor) || "STAGING".equals(flavor) || "PREPROD".equals(flavor);
    }

    /**
     * Maps stored login type names to display names. Null, LOGIN_TYPE_EMAIL and any unknown value
     * all become "Native".
     */
    public static String getLoginTypeString(String loginType) {
        if (loginType == null)
            return "Native";

        switch (loginType) {
            case "LOGIN_TYPE_GOOGLE":
                return "Google";
            case "LOGIN_TYPE_FACEBOOK":
                return "Facebook";
            case "LOGIN_TYPE_EMAIL":
                return "Native";
            default:
                return "Native";
        }
    }

    /**
     * A null product gives an empty object. JSONObject.put with a null value removes the key, so
     * missing fields are left out rather than stored as null.
     */
    public static JSONObject getProductMixpanelEventProperties(SWProduct product) {
        JSONObject properties = new JSONObject();

        if (product != null) {
            try {
                properties.put("Product Brand Name", product.productBrandName);
                properties.put("Product Name", product.productName);
                properties.put("UPC", product.productUpc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return properties;
    }

    /**
     * Uses the same property names as the SWProduct overload, so events for trade-up products have
     * the same shape.
     */
    public static JSONObject getProductMixpanelEventProperties(SWTradeUpProduct product) {
        JSONObject properties = new JSONObject();

        if (product != null) {
            try {
                properties.put("Product Brand Name", product.productBrandName);
                properties.put("Product Name", product.productName);
                properties.put("UPC", product.productUpc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return properties;
    }
}
