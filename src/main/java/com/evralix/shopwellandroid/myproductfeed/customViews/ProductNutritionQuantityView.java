/*
 * Shows a product's serving size and servings per container above a sectioned vertical list of
 * nutrients. Each nutrient becomes one section: a header row with its percentage, name, total
 * quantity and progress bar, then one item row per sub-nutrient. All constructors run innit, which
 * inflates the layout, looks up the child views and builds an empty adapter; updateWithProduct
 * must come after it, since it fills the text views, rebuilds the adapter's sections and attaches
 * the adapter. NutrientSection keeps the header strings already formatted, but keeps sub-nutrients
 * raw and formats each one only when its row is bound.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProduct;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ProductNutritionQuantityView extends ConstraintLayout {

    private TextView servingSizeTextView;
    private TextView servingPerContainerTextView;
    private RecyclerView recyclerView;
    /**
     * Attached to recyclerView only in updateWithProduct, so the list stays empty until the first
     * update.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    public ProductNutritionQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductNutritionQuantityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innit();
    }

    public ProductNutritionQuantityView(Context context) {
        super(context);
        innit();
    }

    public void innit()
    {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Inflating with this as the root adds the layout's views as children of this view, which
        // is why the findViewById calls below find them.
        inflate(getContext(), R.layout.product_nutrition_quantity_view, this);
        servingSizeTextView = findViewById(R.id.serving_size_text_view);
        servingPerContainerTextView = findViewById(R.id.serving_per_container_text_view);
        recyclerView = findViewById(R.id.recycler_view);
        // Vertical and not reversed, so sections appear in the order of nutritionInformation.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is created once and reused; each call to updateWithProduct replaces its
        // sections.
        sectionAdapter = new SectionedRecyclerViewAdapter();
    }

    /**
     * Replaces the shared adapter's sections with one section per nutrient. Throws if product or
     * nutritionInformation is null.
     */
    public void updateWithProduct(SWProduct product)
    {
        if(product.servingInfo != null)
        {
            servingSizeTextView.setText(product.servingInfo.servingSize);
            // "%d" formats with the default locale; both fields are filled from servingInfo alone.
            servingPerContainerTextView.setText(String.format("%d", product.servingInfo.servingPerContainer));

        }
        else{
            // Blanking both fields when servingInfo is null stops an earlier product's values from
            // staying on a reused view.
            servingSizeTextView.setText("");
            servingPerContainerTextView.setText("");
        }
        sectionAdapter.removeAllSections();
        for (int i = 0; i < product.nutritionInformation.size(); i++) {
            SWProduct.ProductNutrient nutrient = product.nutritionInformation.get(i);
            // Arguments go in as progress, left, middle, right: for totalPercentage 12.34,
            // nutritionName "Fat", totalQuantity 7.9 and uom "g", the header reads "12.3%", "Fat",
            // "7g". The cast truncates 7.9 to 7, and the raw 12.34 becomes a progress of 12 in the
            // constructor.
            NutrientSection nutrientSection = new NutrientSection(nutrient.totalPercentage, String.format("%.1f", nutrient.totalPercentage) + "%", nutrient.nutritionName, String.format("%d%s", (int)nutrient.totalQuantity, nutrient.uom), nutrient.subQuantities, nutrient.uom);
            sectionAdapter.addSection(nutrientSection);
        }

        // Setting the adapter again on each call makes the RecyclerView drop its old rows and
        // rebind from the new sections.
        recyclerView.setAdapter(sectionAdapter);
    }

    // NESTED CLASS

    public static class NutrientSection extends StatelessSection {

        private String leftTitle;
        private String middleTitle;
        private String rightTitle;
        /**
         * Untyped list; onBindItemViewHolder casts each element to SWProduct.ProductSubNutrient,
         * so any other element type throws ClassCastException at bind time.
         */
        private List items;
        /**
         * Truncated from the double passed in, so 45.9 becomes 45.
         */
        private int progress;
        private String uom;

        public NutrientSection(double progress, String leftTitle, String middleTitle, String rightTitle, List items, String uom) {
            // With both a header and an item layout, each section renders one header row followed
            // by getContentItemsTotal() item rows.
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.product_nutrition_quantity_item)
                    .headerResourceId(R.layout.product_nutrition_quantity_header)
                    .build());

            this.leftTitle = leftTitle;
            this.middleTitle = middleTitle;
            this.rightTitle = rightTitle;
            this.items = items;
            this.uom = uom;
            this.progress = (int)progress;
        }

        @Override
        public int getContentItemsTotal() {
            // An empty list gives a header with no item rows; a null list throws
            // NullPointerException.
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new MyItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            NutrientSection.MyItemViewHolder itemHolder = (NutrientSection.MyItemViewHolder) holder;

            // position counts from 0 within this section, not across the whole adapter.
            SWProduct.ProductSubNutrient subNutrient = (SWProduct.ProductSubNutrient) this.items.get(position);
            itemHolder.percentageTextView.setText(String.format("%d", (int) subNutrient.percentage) + "%");
            itemHolder.titleTextView.setText(subNutrient.subNutritionName);
            // Uses the parent nutrient's uom, since sub-nutrients are shown in the same unit as
            // their header.
            itemHolder.quantityTextView.setText(String.format("%d%s", (int)subNutrient.quantity, uom));
            itemHolder.progressBar.setProgress((int) subNutrient.percentage);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new NutrientSection.HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            NutrientSection.HeaderViewHolder headerHolder = (NutrientSection.HeaderViewHolder) holder;

            headerHolder.headerPercentageTextView.setText(this.leftTitle);
            headerHolder.headerTitleTextView.setText(this.middleTitle);
            headerHolder.headerQuantityTextView.setText(this.rightTitle);
            headerHolder.progressBar.setProgress(this.progress);
        }

        public class MyItemViewHolder extends RecyclerView.ViewHolder {

            private TextView percentageTextView;
            private TextView titleTextView;
            private TextView quantityTextView;
            private ProgressBar progressBar;

            MyItemViewHolder(View itemView) {
                super(itemView);
                percentageTextView =  itemView.findViewById(R.id.percentage_text_view);
                titleTextView = itemView.findViewById(R.id.title_text_view);
                quantityTextView = itemView.findViewById(R.id.quantity_text_view);
                progressBar = itemView.findViewById(R.id.progress_bar);
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView headerPercentageTextView;
            private TextView headerTitleTextView;
            private TextView headerQuantityTextView;
            private ProgressBar progressBar;

            HeaderViewHolder(View itemView) {
                super(itemView);
                // Uses the same view IDs as the item holder, so both the header and the item
                // layout must define all four.
                headerPercentageTextView =  itemView.findViewById(R.id.percentage_text_view);
                headerTitleTextView = itemView.findViewById(R.id.title_text_view);
                headerQuantityTextView = itemView.findViewById(R.id.quantity_text_view);
                progressBar = itemView.findViewById(R.id.progress_bar);
            }
        }



    }
}
