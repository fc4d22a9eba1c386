/*
 * Shows a product's ingredient details as a vertical list of three cards: ingredients, allergens
 * and facility allergens. innit() inflates the layout and sets the list's layout manager. Each
 * call to updateWithIngredientsModel() builds a new adapter over the given model, and the adapter
 * reads the model's strings as each row binds.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductIngredientFragment;

public class ProductIngredientsView extends ConstraintLayout
{
    /**
     * Private, so rows change only through updateWithIngredientsModel().
     */
    private RecyclerView recyclerView;

    public ProductIngredientsView(Context context)
    {
        super(context);
        innit();
    }

    public ProductIngredientsView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        innit();
    }

    public ProductIngredientsView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_ingredients_view, this);
        recyclerView = findViewById(R.id.recycler_view);

        // The layout manager is set once; updates only replace the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Replaces any previous adapter, so the rows are rebuilt from the new model. The model's
     * getters are called later, at bind time, not here.
     */
    public void updateWithIngredientsModel(ProductIngredientFragment.ProductIngredientsModel model)
    {

        Adapter adapter = new Adapter(model);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Positions 0..2 map to ingredients, allergens and facility allergens. getItemCount() returns
     * 3, so all three rows are bound.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>
    {
        /**
         * Looks up the row's title, text and number views once per inflated row, for reuse on
         * every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public TextView titleTextView;
            public TextView ingredientTextView;
            public TextView numberTextView;
            public CardView cardView;

            public MyViewHolder(View view)
            {
                super(view);
                titleTextView = view.findViewById(R.id.title_text_view);
                ingredientTextView = view.findViewById(R.id.ingredients_text_view);
                numberTextView = view.findViewById(R.id.number_text_view);
            }
        }

        /**
         * Kept by reference, so changes to the model show up only when rows are bound again.
         */
        private ProductIngredientFragment.ProductIngredientsModel ingredientsModel;

        public Adapter(ProductIngredientFragment.ProductIngredientsModel ingredientsModel)
        {
            this.ingredientsModel = ingredientsModel;
        }

        @Override
        public ProductIngredientsView.Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without attaching to the parent, since RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ingredient_recyclerview_item, parent, false);

            ProductIngredientsView.Adapter.MyViewHolder holder = new ProductIngredientsView.Adapter.MyViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(ProductIngredientsView.Adapter.MyViewHolder holder, int position)
        {

            // Every case sets all three texts, including an empty number, so a recycled row keeps
            // nothing from the row it showed before. For example, position 1 shows "Allergens:"
            // with the model's allergen string.
            switch (position)
            {
                case 0:
                {
                    holder.titleTextView.setText("Ingredients:");
                    holder.ingredientTextView.setText(ingredientsModel.getIngredientsColoredString());
                    holder.numberTextView.setText("");
                }
                    break;

                case 1:
                {
                    holder.titleTextView.setText("Allergens:");
                    holder.ingredientTextView.setText(ingredientsModel.getAllergensString());
                    holder.numberTextView.setText("");
                }
                    break;

                case 2:
                {
                    holder.titleTextView.setText("Facility Allergens:");
                    holder.ingredientTextView.setText(ingredientsModel.getFacilityAllergensString());
                    holder.numberTextView.setText("");
                }
                    break;
            }
        }

        @Override
        public int getItemCount() 
        {
            // Fixed at three rows, regardless of the model's contents.
            return 3;
        }
    }
}
