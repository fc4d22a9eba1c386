/*
 * Fills Google Maps marker info windows for markers tagged with a SWTradeUpProduct, showing a
 * score badge and a product image. getInfoWindow returns null, so the map keeps its default frame
 * and calls getInfoContents for the inner view. One view, inflated in the constructor, is reused
 * for every marker. The map draws the returned view as a snapshot, so an image that arrives later
 * would not appear. To handle this, the Picasso callback hides and re-shows the window, and
 * reshownMarker marks that second call so it loads without a callback and the cycle ends.
 */
package com.evralix.shopwellandroid.home.customViews;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MapCustomInfoWindow implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once with no parent and returned for every marker; each call overwrites its
     * children, so it only holds correct contents for the window currently being drawn.
     */
    private final View myContentsView;

    public MapCustomInfoWindow(LayoutInflater inflater) {
        myContentsView = inflater.inflate(R.layout.map_info_window, null);
    }


    private CircleImageView scoreImageView;
    private ImageView productImageView;
    /**
     * Marker whose window is being redrawn after its image loaded; set by the success callback and
     * cleared on the next getInfoContents call for that marker.
     */
    private Marker reshownMarker;


    @Override
    public View getInfoContents(Marker marker) {


        // Markers with any other tag, or no tag, get null, which makes the map fall back to its
        // default title and snippet contents.
        if (!(marker.getTag() instanceof SWTradeUpProduct)) {
            return null;
        }

        SWTradeUpProduct product = (SWTradeUpProduct) marker.getTag();


        scoreImageView = (CircleImageView) myContentsView.findViewById(R.id.product_score_view);
        loadWithProductScore(product.productFitScore, product.productFitScoreType);


        productImageView = (ImageView) myContentsView.findViewById(R.id.product_image_view);

        if (product.productImage != null) {
            if (marker.equals(reshownMarker)) {
                // This draw comes from the redraw after loading, so the image is already cached.
                reshownMarker = null;
                Picasso.get().load(product.productImage).placeholder(R.drawable.product_placeholder).fit().centerInside().into(productImageView);
            } else {
                // First pass: once Picasso finishes, onSuccess records the marker and re-shows the
                // window. That calls getInfoContents again, which takes the branch above, so only
                // one redraw happens.
                Picasso.get().load(product.productImage).placeholder(R.drawable.product_placeholder).fit().centerInside().into(productImageView, new MapCustomInfoWindow.MarkerCallback(marker) {
                    @Override
                    public void onSuccess() {
                        reshownMarker = this.marker;
                        super.onSuccess();
                    }
                });
            }
        } else {
            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(productImageView);
        }

        return myContentsView;

    }


    /**
     * Keeps the marker whose window should be refreshed when the image load completes; load errors
     * are only printed.
     */
    static class MarkerCallback implements Callback {
        Marker marker = null;

        MarkerCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onSuccess() {
            if (marker == null) {
                return;
            }
            // If the user closed the window before the load finished, it is left closed rather
            // than reopened.
            if (!marker.isInfoWindowShown()) {
                return;
            }

            // Re-show the info window so the loaded image is drawn
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }

    }


    /**
     * Needs scoreImageView already bound, which getInfoContents does first, and a non-null
     * scoreType. Allergy types get a fixed drawable. The no-score types get a grey "N/A" tile. Any
     * other type shows the number on its band colour; for example, score 72 gives "72" on
     * "#82CE71".
     */
    public void loadWithProductScore(int score, String scoreType) {

        if (scoreType.equals(SWProduct.ProductScoreTypeAllergy)) {
            scoreImageView.setImageResource(R.drawable.score_avoid_match);
        } else {

            String color = "#d3d3d3";
            String scoreString = "N/A";

            if (scoreType.equals(SWProduct.ProductScoreTypeNoScore) || scoreType.equals(SWProduct.ProductScoreTypeNone)) {
                color = "#d3d3d3";

                scoreString = "N/A";

            } else {

                scoreString = String.format("%d", score);

                color = getColorStringFor(score);

            }


            Typeface boldTypeface = Typeface.createFromAsset(myContentsView.getContext().getAssets(), "fonts/hinted_averta_bold.ttf");
            TextDrawable drawable = TextDrawable.builder().beginConfig().width(100).height(100).bold().useFont(boldTypeface).endConfig().buildRect(scoreString, Color.parseColor(color));
            scoreImageView.setImageDrawable(drawable);
        }
    }


    /**
     * Maps a score to a hex colour band: 85–100, 70–84, 30–69 and 0–29, with grey for negatives.
     * Scores above 100 match no band and return an empty string.
     */
    public static String getColorStringFor(int score) {
        if (score >= 85 && score <= 100) {
            return "#4CB935";
        } else if (score >= 70 && score <= 84) {
            return "#82CE71";
        } else if (score >= 30 && score <= 69) {
            return "#FFBD24";
        } else if (score >= 0 && score <= 29) {
            return "#CB0000";
        } else if (score < 0) {
            return "#d3d3d3";
        }
        return "";

    }


    /**
     * Returning null keeps the map's default window frame, so only getInfoContents supplies custom
     * content.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;

    }

}
