/*
 * Builds a share screen whose target names, list, community view and text views are all fragment
 * fields that the inner adapter and the listeners read directly. onCreateView inflates the layout,
 * attaches the adapter, fills the names through getShareIntents, then wires the community search
 * field and its cancel button. Visibility is the only state these pieces change: a row click moves
 * from the list to the community view, typing enters search mode, and cancel leaves search mode
 * without showing the list again.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.mylists.customview.ListShareInformationView;
import com.evralix.shopwellandroid.mylists.customview.EvralixCommunityView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

/**
 * Share screen with a fixed list of share targets. Choosing "Evralix Community" swaps the list
 * for the community search view. Typing in that search shows the list name and a cancel button,
 * and cancel switches back.
 */
public class ShareListFragment extends Fragment {

    /**
     * Shown only in search mode; onCreateView hides it at start and the cancel button hides it
     * again.
     */
    private TextView listName;

    /**
     * Target names in display order; getShareIntents creates it and the adapter reads it by
     * position, so it is null until that call.
     */
    private ArrayList<String> myListItems;
    private RecyclerView recyclerView;
    private EvralixCommunityView evralixCommunityView;

    private ListShareInformationView listShareInformationView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_list, container, false);


        listName = (TextView) v.findViewById(R.id.list_name_text_view);
        listName.setVisibility(View.GONE);

        MyListAdapter adapter = new MyListAdapter();

        recyclerView = v.findViewById(R.id.recycler_view);
        // Raises the list to the top of its parent's drawing order, so it draws above any
        // overlapping siblings.
        recyclerView.bringToFront();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Must follow setAdapter, because getShareIntents calls
        // getAdapter().notifyDataSetChanged() and would throw on a null adapter; it must also run
        // before the first layout, when getItemCount reads myListItems.
        getShareIntents();

        listShareInformationView = (ListShareInformationView) v.findViewById(R.id.listShareInformationView);
        evralixCommunityView = (EvralixCommunityView) v.findViewById(R.id.evralix_community_view);
        // The community view starts hidden; only a click on the "Evralix Community" row makes it
        // visible.
        evralixCommunityView.setVisibility(View.GONE);
        evralixCommunityView.searchEditText.addTextChangedListener(new TextWatcher() {

            // Runs on every edit, deletions included, so even clearing the field keeps search
            // mode; only the cancel button leaves it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listShareInformationView.setVisibility(View.GONE);
                listName.setVisibility(View.VISIBLE);
                evralixCommunityView.cancelSearchBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        evralixCommunityView.cancelSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves search mode but keeps the community view shown and the list hidden; the
                // search text is not cleared here.
                listShareInformationView.setVisibility(View.VISIBLE);
                listName.setVisibility(View.GONE);
                evralixCommunityView.cancelSearchBtn.setVisibility(View.GONE);

            }
        });
        return v;
    }

    /**
     * Replaces the list with eight fixed names; the first one is the only name a row click reacts
     * to.
     */
    private void getShareIntents(){
        myListItems = new ArrayList<String>();
        myListItems.add("Evralix Community");
        myListItems.add("Copy Link");
        myListItems.add("SMS");
        myListItems.add("iMessage");
        myListItems.add("Instagram");
        myListItems.add("Gmail");
        myListItems.add("WhatsApp");
        myListItems.add("Facebook");

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder>{

        public MyListAdapter() {
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.share_list_recycler_view, viewGroup, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position ) {
            // The final copy is captured by the click listener below; a new listener is set on
            // each bind, so a recycled holder always acts on the name it now shows.
            final String item = myListItems.get(position);
            myViewHolder.shareIntentName.setText(item);

            myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exact, case-sensitive match on the first entry; a click on any other row
                    // does nothing.
                    if (item.equals("Evralix Community")){
                        recyclerView.setVisibility((View.GONE));
                        evralixCommunityView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return myListItems.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            public TextView shareIntentName;
            ImageView selectedimage;
            public CardView cardView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                // Looked up once per holder so every later bind reuses them.
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                shareIntentName = (TextView) itemView.findViewById(R.id.share_intent_name_text);
            }
        }
    }
}
