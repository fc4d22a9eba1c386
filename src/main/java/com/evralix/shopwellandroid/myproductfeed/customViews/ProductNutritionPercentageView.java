/*
 * Shows a vertical list of nutrition percentage rows. innit() inflates the layout, finds the list
 * and sets its layout manager. updateContentForNutritionPercentages() then installs a new adapter
 * over the raw list it is given. That list's size sets how many rows are created, each inflated
 * from the progress-bar row layout with its name, percentage and bar views looked up.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

import java.util.List;

public class ProductNutritionPercentageView extends ConstraintLayout{

    /**
     * Public so hosts can reach it; it already has its layout manager after construction.
     */
    public RecyclerView recyclerView;

    public ProductNutritionPercentageView(Context context)
    {
        super(context);
        innit();
    }

    public ProductNutritionPercentageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        innit();
    }

    public ProductNutritionPercentageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_nutrition_precetange_view, this);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
    }
    
    /**
     * Each call replaces the adapter, so the rows are rebuilt for the new list.
     */
    public void updateContentForNutritionPercentages(List resource)
    {
        NutritionPercentagesAdapter nutritionPercentagesAdapter = new NutritionPercentagesAdapter(resource);
        this.recyclerView.setAdapter(nutritionPercentagesAdapter);
    }

    public class NutritionPercentagesAdapter extends RecyclerView.Adapter<NutritionPercentagesAdapter.MyViewHolder>
    {

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nutritionNameTextView;
            private TextView nutritionPercentageTextView;
            private ProgressBar progressBar;

            /**
             * Looks up the name, percentage and bar views once per inflated row.
             */
            public MyViewHolder(View view)
            {
                super(view);
                nutritionNameTextView = view.findViewById(R.id.nutrition_name_text_view);
                nutritionPercentageTextView = view.findViewById(R.id.percentage_text_view);
                progressBar = view.findViewById(R.id.progress_bar);
            }
        }

        /**
         * Holds the caller's list by reference, not a copy.
         */
        private List datasource;

        public NutritionPercentagesAdapter(List datasource)
        {
            this.datasource = datasource;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_detail_progress_bar_recyclerview_item, parent, false);

            MyViewHolder holder = new MyViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
        }

        @Override
        public int getItemCount()
        {
            // A null list gives zero rows instead of an exception.
            int itemCount = 0;

            if(datasource != null)
            {
                itemCount = datasource.size();
            }

            return itemCount;
        }
    }
}
