/*
 * Builds a self-contained share panel: on construction it inflates its own layout, wires a search
 * field and a cancel button, and fills an alphabet-indexed recycler view with a fixed list of
 * share targets. Every constructor funnels into innit, which must finish inflation before any
 * findViewById lookup and then calls updateWithEvralixCommunity to install the adapter. The inner
 * adapter both binds rows and answers the fast-scroll index bar through SectionIndexer.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import androidx.recyclerview.widget.LinearLayoutManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EvralixCommunityView extends ConstraintLayout {

    public EditText searchEditText;
    public Button cancelSearchBtn;
    private IndexFastScrollRecyclerView recyclerView;
    private ArrayList<String> myListItems;

    public EvralixCommunityView(@NonNull Context context) {
        super(context);

        innit();
    }

    public EvralixCommunityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        innit();
    }

    public EvralixCommunityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        innit();
    }

    /**
     * Runs once per constructor; the layout is inflated with this view as its parent, so the child
     * ids below are looked up on this view itself. If the layout lacks any of these ids, the casts
     * or the setVisibility calls throw.
     */
    public void innit() {
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.evralix_community_view, this);

        this.searchEditText = (EditText) findViewById(R.id.search_edit_text);
        this.cancelSearchBtn = (Button) findViewById(R.id.cancel_button);
        // Cancel starts hidden and nothing in this view shows it again, so callers holding the
        // public field decide when it appears.
        this.cancelSearchBtn.setVisibility(GONE);

        recyclerView = (IndexFastScrollRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setIndexBarColor(R.color.white);
        recyclerView.setIndexBarTransparentValue(0);
        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexBarTextColor(R.color.Black);

        updateWithEvralixCommunity();

    }

    /**
     * Replaces the item list and installs a fresh adapter on each call, so any selection drawn on
     * earlier rows is discarded.
     */
    public void updateWithEvralixCommunity() {
        this.myListItems = new ArrayList<>();
        myListItems.add("Evralix Community");
        myListItems.add("Copy Link");
        myListItems.add("SMS");
        myListItems.add("iMessage");
        myListItems.add("Instagram");
        myListItems.add("Gmail");
        myListItems.add("WhatsApp");
        myListItems.add("Facebook");

        MyListAdapter adapter = new MyListAdapter(this.myListItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Serves rows from the list it is given and derives the index-bar sections from the first
     * letter of each label.
     */
    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> implements SectionIndexer {

        private ArrayList<String> myListItems;
        private ArrayList<Integer> mSectionPositions;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView subName;
            public ConstraintLayout cardView;
            ImageView selectedimage;
            public ImageView selectedImage;

            public MyViewHolder(View view) {
                super(view);
                this.cardView = (ConstraintLayout) view.findViewById(R.id.card_view);
                this.name = (TextView) view.findViewById(R.id.name_text_view);
                this.subName = (TextView) view.findViewById(R.id.subname_text_view);
                this.selectedImage = (ImageView) view.findViewById(R.id.selected_image_view);
            }
        }


        public MyListAdapter(ArrayList<String> myListItems) {
            this.myListItems = myListItems;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.evralix_community_recycler_view_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Each row shows the same label in both text views; tapping a row sets the selected
         * drawable on that holder's image.
         */
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int listPosition) {
            String myListItem = myListItems.get(listPosition);
            holder.name.setText(myListItem);
            holder.subName.setText(myListItem);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.selectedImage.setImageResource(R.drawable.selected_large);
                }
            });
        }

        @Override
        public int getItemCount() {
            return myListItems.size();
        }

        /**
         * Collects one uppercase first letter for each new section, in order of first appearance,
         * and records the row where it starts. For the eight labels above this yields E, C, S, I,
         * G, W, F at positions 0, 1, 2, 3, 5, 6, 7: "iMessage" uppercases to I, so "Instagram"
         * adds nothing. An empty label would make charAt(0) throw.
         */
        @Override
        public Object[] getSections() {
            List<String> sectionList = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            int size = myListItems.size();

            for (int i = 0; i < size; i++) {
                String section = String.valueOf(myListItems.get(i).charAt(0)).toUpperCase();
                if (!sectionList.contains(section)) {
                    sectionList.add(section);
                    mSectionPositions.add(i);
                }
            }
            return sectionList.toArray(new String[0]);
        }

        /**
         * Reads the positions filled by getSections, so getSections must have run first; before
         * that mSectionPositions is still null.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Every position reports section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }


}
