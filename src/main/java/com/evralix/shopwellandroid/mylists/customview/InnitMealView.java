/*
 * Hosts a horizontally scrolling RecyclerView inflated from innit_meal_custom_view. Callers hand a
 * list to updateContentForProductTrending, which wraps it in a new HorizontalItemsAdapter on every
 * call. The adapter inflates one innit_meal_recyclerview_item per element and reports the list's
 * size as its item count.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InnitMealView extends ConstraintLayout {

    public RecyclerView recyclerView;

    public InnitMealView(@NonNull Context context) {
        super(context);
        innit();
    }

    public InnitMealView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public InnitMealView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Runs from every constructor. The horizontal layout manager is set here, so the RecyclerView
     * can lay out items as soon as an adapter arrives.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.innit_meal_custom_view, this);

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

    }

    /**
     * Installs a fresh adapter instead of updating the old one, so every call rebuilds all items.
     * The adapter keeps the given list by reference, so later changes to that list are seen on the
     * next rebind.
     */
    public void updateContentForProductTrending(List items) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    public class HorizontalItemsAdapter extends RecyclerView.Adapter<HorizontalItemsAdapter.MyViewHolder> {

        int type;

        private List datasource;

        public class MyViewHolder extends RecyclerView.ViewHolder {


            public CircleImageView image, like;
            public CardView cardView;
            public TextView name;

            public MyViewHolder(View view) {
                super(view);
                like = view.findViewById(R.id.like_dish_image_view);
                // The like image is raised above its siblings so it draws on top of the rest of
                // the item.
                like.bringToFront();
            }
        }

        public HorizontalItemsAdapter(List dataSource) {
            this.datasource = dataSource;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself; the parent is
            // passed only so the item gets the right layout params.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.innit_meal_recyclerview_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            datasource.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero items, so an adapter built from null shows an empty strip
            // instead of failing.
            if (datasource != null) {
                return datasource.size();
            } else {
                return 0;
            }
        }
    }
}
