/*
 * Shows calories, serving size and carb, protein and fat figures, with bars, for one product.
 * updateWithProduct() clears the shown state and scans the product's nutrient list, matching names
 * case-insensitively. For each match it sets that figure's text and bar. The three flags record
 * which figures were seen, so missing ones get zero values, and the serving size comes from the
 * product's serving info or is blanked.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;

public class ProductCaloriesView extends ConstraintLayout 
{

    /**
     * These flags are reset on every update. A product lacking a value falls back to the
     * zero default instead of keeping the previous product's text and bar.
     */
    boolean carbsValueSet = false;
    boolean proteinsValueSet = false;
    boolean fatsValueSet = false;

    TextView caloriesCountTextView;
    TextView servingSizeTextView;
    TextView carbsPercentageTextView;
    TextView proteinsPercentageTextView;
    TextView fatsPercentageTextView;

    /**
     * Public so hosts can reach the bars; they are filled only by updateWithProduct().
     */
    public ProgressBar protienProgressBar, carbProgressBar, fatProgressBar;

    public ProductCaloriesView(Context context) 
        {
           super(context);
           innit();
        }

    public ProductCaloriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductCaloriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_calories_view, this);
        
        caloriesCountTextView = findViewById(R.id.calories_text_view);
        servingSizeTextView = findViewById(R.id.quantity_text_view);
        carbsPercentageTextView = findViewById(R.id.carb_text_view);
        proteinsPercentageTextView = findViewById(R.id.protien_text_view);
        fatsPercentageTextView = findViewById(R.id.fat_text_view);

        protienProgressBar = findViewById(R.id.protienProgressBar);
        carbProgressBar = findViewById(R.id.carbProgressBar);
        fatProgressBar = findViewById(R.id.fatProgressBar);

    }

    /**
     * Requires innit() to have run first. Nutrients are walked in order, so if two entries share a
     * name, the later one's values stay on screen.
     */
    public void updateWithProduct(SWProduct product)
    {
    
        carbsValueSet = false;
        proteinsValueSet = false;
        fatsValueSet = false;
        // Cleared up front because calories has no flag or fallback; a product without a calories
        // entry shows blank instead of the previous number.
        caloriesCountTextView.setText("");

        for(SWProduct.ProductNutrient nutrient : product.nutritionInformation)
        {
            // Names are lower-cased before comparing, so "Calories" and "CALORIES" both match.
            // Each nutrient is checked against all four names.
            if (nutrient.nutritionName.toLowerCase().equals("calories")) 
            {
                // The cast truncates, so 245.9 calories shows as "245".
                int mCalories = (int) nutrient.totalQuantity;
                caloriesCountTextView.setText(String.format("%d", mCalories));
            }

            if(nutrient.nutritionName.toLowerCase().equals("carbs"))
            {
                // Carbs use the percentage, not the quantity: 33.6 becomes 33, shown as "33%" with
                // the bar at 33.
                int carbPercentage = (int) nutrient.totalPercentage;
                String percentageStr = String.format("%d",carbPercentage);
                percentageStr += "%";
                carbsPercentageTextView.setText(percentageStr);
                carbProgressBar.setProgress(carbPercentage);
                carbsValueSet = true;
            }
 
            if(nutrient.nutritionName.toLowerCase().equals("protein"))
            {
                // Unlike carbs and fat, protein shows its quantity with the nutrient's unit: 12.7
                // with unit "g" becomes "12g", and the bar gets the same truncated 12.
                int mProtienQuanity = (int) nutrient.totalQuantity;
                String quantityStr = String.format("%d", mProtienQuanity);
                quantityStr = String.format("%s%s", quantityStr, nutrient.uom);
                proteinsPercentageTextView.setText(quantityStr);
                protienProgressBar.setProgress(mProtienQuanity);
                proteinsValueSet = true;

            }

            if(nutrient.nutritionName.toLowerCase().equals("fat"))
            {
                // Fat follows the carbs rule: 8.9 percent shows as "8%" and sets the bar to 8.
                int fatPercentage = (int) nutrient.totalPercentage;
                String percentageStr = String.format("%d",fatPercentage);
                percentageStr += "%";
                fatsPercentageTextView.setText(percentageStr);
                fatProgressBar.setProgress(fatPercentage);
                fatsValueSet = true;
            }
        }

        // Fallback applies only when no matching nutrient was seen on this call.
        if(!carbsValueSet)
        {
            carbsPercentageTextView.setText("0%");
            carbProgressBar.setProgress(0);
        }

        // The protein default is "0g" to match its quantity-with-unit format, not a percentage.
        if(!proteinsValueSet)
        {
            proteinsPercentageTextView.setText("0g");
            protienProgressBar.setProgress(0);
        }

        if(!fatsValueSet)
        {
            fatsPercentageTextView.setText("0%");
            fatProgressBar.setProgress(0);
        }

        // Without serving info the text is cleared, so the previous product's serving size does
        // not remain.
        if(product.servingInfo != null)
        {
            servingSizeTextView.setText(product.servingInfo.servingSize);
        }
        else
        {
            servingSizeTextView.setText("");
        }
    }
}
