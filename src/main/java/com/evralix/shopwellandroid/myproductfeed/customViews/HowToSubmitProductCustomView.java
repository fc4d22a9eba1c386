/*
 * Shows a fixed, numbered list of four steps for sending a product's photos. innit() inflates the
 * layout, fills listOptions with the step texts and sets up a vertical RecyclerView. Its inner
 * adapter reads that shared list: the list's size gives the row count, and each position gives
 * both the row text and the numbered image.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public class HowToSubmitProductCustomView extends ConstraintLayout 
{
    public RecyclerView recyclerView;
    /**
     * Shared with the inner adapter, which reads it on every count and bind, so its size decides
     * how many rows appear.
     */
    public ArrayList<String> listOptions;

    public HowToSubmitProductCustomView(Context context) 
    {
        super(context);
        innit();
    }

    public HowToSubmitProductCustomView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        innit();
    }

    public HowToSubmitProductCustomView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.how_to_submit_product, this);

        // Must come after the inflate, which attaches the layout holding the list.
        recyclerView = findViewById(R.id.recycler_view);

        // Four entries, matching the four numbered images the adapter can pick for positions 0 to
        // 3.
        this.listOptions = new ArrayList<>();
        listOptions.add("Take a photo of the front of package.");
        listOptions.add("Take a photo of the nutrition label.");
        listOptions.add("Take a photo of the ingredients.");
        listOptions.add("Submit your photos, and we'll notify you and others when added to Evralix.");

        Adapter adapter = new Adapter();
        // The adapter reads listOptions lazily, so the list must be filled before the RecyclerView
        // first lays out its rows.
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Turns off nested scrolling so the list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * A private inner class, so it reads the outer view's listOptions directly instead of holding
     * its own data.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>
    {

        public Adapter()
        {
        }

        /**
         * Holds the step's text view and the image view for its number, looked up once per
         * inflated row and reused on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public TextView rangeName;
            public ImageView thumbnailImage;

            public MyViewHolder(View view)
            {
                super(view);
                rangeName = view.findViewById(R.id.range_name_text);
                thumbnailImage = view.findViewById(R.id.image_view);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.how_to_submit_recyclerview_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Adapter.MyViewHolder holder, int position)
        {

            // Picks the number image by position. For example, position 2 gets number_three
            // together with the text "Take a photo of the ingredients."
            switch (position)
            {
                case 1:
                    holder.thumbnailImage.setImageResource(R.drawable.number_two);
                    break;
                case 2:
                    holder.thumbnailImage.setImageResource(R.drawable.number_three);
                    break;
                case 3:
                    holder.thumbnailImage.setImageResource(R.drawable.number_four);
                    break;
                case 0:
                    holder.thumbnailImage.setImageResource(R.drawable.number_one);
                    break;
            }

            holder.rangeName.setText(listOptions.get(position));
        }

        @Override
        public int getItemCount()
        {
            // Reads the outer list, so the row count follows whatever listOptions holds, which is
            // four after innit().
            return HowToSubmitProductCustomView.this.listOptions.size();
        }
    }
}
