/*
 * A titled vertical list of guest benefits, where each row shows a name, a description and an icon
 * chosen by position. innit inflates the layout and sets a vertical layout manager with nested
 * scrolling turned off. updateContentForGuest then sets an Adapter built from two parallel string
 * lists, where the description at index i belongs to the name at index i.
 */
package com.evralix.shopwellandroid.userProfile.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;

import java.util.ArrayList;

public class ProfileGuestFlow extends ConstraintLayout {

    public RecyclerView recyclerView;
    public TextView titleTextView;

    public ProfileGuestFlow(Context context) {
        super(context);
        innit();
    }

    public ProfileGuestFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProfileGuestFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Nested scrolling is turned off so the list doesn't scroll by itself inside an enclosing
     * scroller. The layout has to be inflated before the findViewById calls.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.profile_guest_flow, this);
        titleTextView = findViewById(R.id.title_text_view);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The description list needs at least as many entries as the benefits list. Rows are counted
     * from benefits, and each bind reads both lists at the same index, so a shorter description
     * list makes get throw IndexOutOfBoundsException.
     */
    public void updateContentForGuest(ArrayList<String> benefitsList,ArrayList<String> benefitsListDescription) {
        Adapter adapter = new Adapter(benefitsList,benefitsListDescription);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps both lists by reference, exactly as passed in.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        private ArrayList<String> benefits;
        private ArrayList<String> benefitsDescription;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView nametextView;
            public TextView descriptionTextView;
            public ImageView imageView;

            public View line;

            /**
             * Looks up the name, description, icon and divider views in each inflated guest row.
             */
            public MyViewHolder(View view) {
                super(view);
                nametextView = view.findViewById(R.id.name_text_view);
                descriptionTextView = view.findViewById(R.id.description_text_view);
                imageView = view.findViewById(R.id.imageView);
                this.line = view.findViewById(R.id.line);
            }
        }

        public Adapter(ArrayList<String> datasource,ArrayList<String> benefitsDescription) {
            this.benefits = datasource;
            this.benefitsDescription = benefitsDescription;
        }

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.guest_profile_recyclerview_item, parent, false);
            Adapter.MyViewHolder viewHolder = new Adapter.MyViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Adapter.MyViewHolder holder, final int position) {

            holder.nametextView.setText(benefits.get(position));
            holder.descriptionTextView.setText(benefitsDescription.get(position));

            // A recycled holder may come from the fifth row, where the divider was hidden, so the
            // divider is reset before the position switch.
            holder.line.setVisibility(VISIBLE);
            // Icons follow position, not text: rows 0 to 4 get the allergies, scores, trade-up,
            // search and list icons. Rows 5 and up set no icon.
            switch (position) {

                case 0:
                    holder.imageView.setImageResource(R.drawable.myprofile_allergies);
                    break;

                case 1:
                    holder.imageView.setImageResource(R.drawable.myprofile_scores);
                    break;

                case 2:
                    holder.imageView.setImageResource(R.drawable.myprofile_trade_up);
                    break;

                case 3:
                    holder.imageView.setImageResource(R.drawable.myprofile_search);
                    break;

                case 4:
                    holder.imageView.setImageResource(R.drawable.myprofile_list);
                    // Hides the divider on the fifth row only. Every other bind sets it back to
                    // visible.
                    holder.line.setVisibility(GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from the benefits list alone.
            if (benefits != null) {
                return benefits.size();
            } else {
                return 10;
            }
        }
    }
}
