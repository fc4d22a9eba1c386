/*
 * Draws a product's score badge: a colour-filled circle, a text label and a smiley image.
 * loadWithSmileyFace shows a smiley picked from the score's colour band and leaves the score
 * number out. loadWithProductScore shows the number in the circle and hides the smiley. Both
 * methods take the circle colour from getColorStringFor, a static mapping of score ranges to
 * colour strings. All constructors run innit first to inflate the layout and look up the three
 * views.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProductScoreView extends ConstraintLayout {

    private CircleImageView scoreImageView;
    private TextView scoreTextView;
    private CircleImageView smileyImageView;

    public ProductScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innit();
    }

    public ProductScoreView(Context context) {
        super(context);
        innit();
    }

    public void innit()
    {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_score_view, this);
        scoreImageView = findViewById(R.id.gradient_image_view);
        smileyImageView = findViewById(R.id.smiley_image_view);
        scoreTextView = findViewById(R.id.score_text_view);
    }

    /**
     * Allergy type hides the colour circle and shows the avoid icon. No-score types, including the
     * literal strings "" and "null", give a grey "N/A". Otherwise the smiley is chosen from the
     * score's colour band. A null type counts as no score.
     */
    public void loadWithSmileyFace(int score, String type)
    {
        // Calling equals on the constant means a null type is not an error here and falls through
        // to the no-score branch.
        if(SWProduct.ProductScoreTypeAllergy.equals(type))
        {
            smileyImageView.setImageResource(R.drawable.score_avoid_match);
            scoreImageView.setVisibility(GONE);
            scoreTextView.setText("");
        }
        else{
            String colorString;
            String scoreString;
            // The null test comes first so the equals calls after it never run on null.
            if(type == null || type.equals(SWProduct.ProductScoreTypeNoScore) || type.equals(SWProduct.ProductScoreTypeNone) || type.equals("") || type.equals("null"))
            {
                colorString = "#d3d3d3";
                scoreString = "N/A";
                // The text size is set only on this branch, so a scored call keeps whatever size
                // an earlier call left.
                scoreTextView.setTextSize((float)16.00);
            }
            else{
                scoreString = "";
                colorString = getColorStringFor(score);
            }

            Drawable gradientComponent = new ColorDrawable(Color.parseColor(colorString));
            scoreTextView.setText(scoreString);
            // Made visible again because the allergy branch sets it to GONE, and the same view can
            // be reused for another product.
            scoreImageView.setVisibility(VISIBLE);
            scoreImageView.setImageDrawable(gradientComponent);

            // Matches the exact literals that getColorStringFor returns, so case matters. A score
            // of 72 gives "#82CE71" and the smile_face drawable; 40 gives "#FFBD24" and
            // quite_face. bringToFront puts the smiley above the circle, and grey clears the
            // image.
            switch (colorString) {
                case "#CB0000":
                    this.smileyImageView.bringToFront();
                    this.smileyImageView.setImageResource(R.drawable.sad_face);
                    break;
                case "#4CB935":
                    this.smileyImageView.bringToFront();
                    this.smileyImageView.setImageResource(R.drawable.smile_face);
                    break;
                case "#FFBD24":
                    this.smileyImageView.bringToFront();
                    this.smileyImageView.setImageResource(R.drawable.quite_face);
                    break;
                case "#82CE71":
                    this.smileyImageView.bringToFront();
                    this.smileyImageView.setImageResource(R.drawable.smile_face);
                    break;
                case "#d3d3d3":
                    this.smileyImageView.setImageDrawable(null);
                    break;
            }
        }
    }

    public void loadWithProductScore(int score, String type)
    {
        Drawable gradientComponent;
        String colorString;
        // Stays "N/A" only on the no-score branch; a scored type overwrites it with the number,
        // and allergy sets empty text instead.
        String text = "N/A";
        if(SWProduct.ProductScoreTypeAllergy.equals(type))
        {
            // In this mode the avoid icon replaces the colour circle itself rather than going into
            // the smiley view.
            scoreImageView.setImageResource(R.drawable.score_avoid_match);
            scoreTextView.setText("");
        }
        else{
            if(type == null || type.equals(SWProduct.ProductScoreTypeNoScore) || type.equals(SWProduct.ProductScoreTypeNone) || type.equals("") || type.equals("null"))
            {
                this.scoreTextView.setTextSize((float) 14.00);
                colorString = "#d3d3d3";
            }
            else{
                text = String.format("%d", score);
                scoreTextView.setTextSize((float)16.00);
                colorString = getColorStringFor(score);
            }

            gradientComponent = new ColorDrawable(Color.parseColor(colorString));
            scoreImageView.setImageDrawable(gradientComponent);
            scoreTextView.setText(text);
        }
        // Runs on every branch, so this mode never shows the smiley.
        smileyImageView.setVisibility(GONE);
    }

    /**
     * Ranges: 85 to 100, 70 to 84, 30 to 69, 0 to 29, and any negative score gives "#d3d3d3". For
     * example, 84 gives "#82CE71" and 85 gives "#4CB935", while anything above 100 returns the
     * empty string.
     */
    public static String getColorStringFor(int score) {
        String colorString;
        if(score >= 85 && score <= 100) {
            colorString = "#4CB935";
        } else if(score >= 70 && score <= 84) {
            colorString = "#82CE71";
        } else if(score >= 30 && score <= 69) {
            colorString = "#FFBD24";
        } else if(score >= 0 && score <= 29) {
            colorString = "#CB0000";
        } else if (score < 0){
            colorString = "#d3d3d3";
        } else {
            colorString = "";
        }
        return colorString;
    }

}
