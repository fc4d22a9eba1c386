/*
 * Shows a comments section: a header with a title, a comment count and a star-marked rating, above
 * a vertical list. innit() inflates the layout and gives the list its layout manager.
 * updateContentForProductComments() then fills the header and installs a fresh adapter over the
 * list passed in; that list's length sets the row count.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

import java.util.List;

public class ProductCommentsView extends ConstraintLayout 
{
    private TextView title;
    private TextView numberOfCommentTextView;
    private TextView dotTextView;
    public RecyclerView recyclerView;

    public ProductCommentsView(Context context) 
    {
        super(context);
        innit();
    }

    public ProductCommentsView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        innit();
    }

    public ProductCommentsView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_comments_view, this);

        title = findViewById(R.id.title_text_view);
        dotTextView = findViewById(R.id.subtitle_text_view);
        numberOfCommentTextView = findViewById(R.id.number_of_comment_text_view);
        recyclerView = findViewById(R.id.recycler_view);

        // The layout manager is set once here; each update only swaps the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Takes a raw List and builds a new adapter on every call, replacing any previous one, so the
     * rows are rebuilt for the new data.
     */
    public void updateContentForProductComments(List resource)
    {
        this.title.setText("Comments");
        this.numberOfCommentTextView.setText("12 comments");
        this.dotTextView.setText("4.5");
        this.dotTextView.setTextColor(Color.BLACK);
        // setTextSize with one argument takes scaled pixels, so this is 24sp.
        this.dotTextView.setTextSize(24);
        // Puts the star drawable at its own size on the left of the rating text; the zeros mean no
        // drawable on the other sides.
        this.dotTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_black, 0,0, 0);

        CommentsAdapter commentsAdapter = new CommentsAdapter(resource);
        recyclerView.setAdapter(commentsAdapter);
    }

    public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder>
        {
            public class MyViewHolder extends RecyclerView.ViewHolder
            {

                public MyViewHolder(View view)
                {
                    super(view);
                }
            }

            /**
             * Stores the caller's list reference, not a copy.
             */
            private List datasource;

            public CommentsAdapter(List datasource)
            {
                this.datasource = datasource;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // Inflated without attaching to the parent, because RecyclerView adds the row
                // itself.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_detail_comment_recyclerview_item, parent, false);

                ProductCommentsView.CommentsAdapter.MyViewHolder holder = new ProductCommentsView.CommentsAdapter.MyViewHolder(itemView);

                return holder;
            }

            @Override
            public void onBindViewHolder(CommentsAdapter.MyViewHolder holder, int position)
            {

                datasource.get(position);
            }

            @Override
            public int getItemCount()
            {
                // A null list gives zero rows instead of an exception, so the adapter can be built
                // before any data exists.
                int itemCount = 0;

                if(datasource != null)
                {
                    itemCount = datasource.size();
                }

                return itemCount;
            }
        }
}
