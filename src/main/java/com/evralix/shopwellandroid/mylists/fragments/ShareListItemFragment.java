/*
 * Shows a share screen for a list item: a vertical list of eight fixed target names, with a
 * community view that starts hidden and replaces the list when the first row is clicked. The inner
 * adapter reads the fragment's myListItems, recyclerView and evralixCommunityView fields directly,
 * and getShareIntents fills the names only after the adapter is attached. The search field and
 * cancel button of the community view switch between two states: one shows the information view,
 * the other shows the list name and the cancel button.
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
import com.evralix.shopwellandroid.mylists.customview.ListItemShareInformationView;
import com.evralix.shopwellandroid.mylists.customview.EvralixCommunityView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public class ShareListItemFragment extends Fragment {

    /**
     * Hidden until text is typed into the community search; the cancel button hides it again.
     */
    private TextView listName;

    private ArrayList<String> myListItems;
    private RecyclerView recyclerView;
    /**
     * Found under the id listShareInformationView in this fragment's layout; hidden while
     * searching and shown again on cancel.
     */
    private ListItemShareInformationView listItemShareInformationView;
    private EvralixCommunityView evralixCommunityView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_list_item, container, false);


        listName = (TextView) v.findViewById(R.id.list_name_text_view);
        listName.setVisibility(View.GONE);

        MyListAdapter adapter = new MyListAdapter();

        recyclerView = v.findViewById(R.id.recycler_view);
        // Moves the list to the top of its parent's drawing order so overlapping siblings do not
        // cover it.
        recyclerView.bringToFront();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        // Order matters: the adapter must already be set, since getShareIntents calls
        // getAdapter().notifyDataSetChanged(), and myListItems must exist before the first layout
        // asks getItemCount.
        getShareIntents();

        listItemShareInformationView = (ListItemShareInformationView) v.findViewById(R.id.listShareInformationView);
        evralixCommunityView = (EvralixCommunityView) v.findViewById(R.id.evralix_community_view);
        // Only a click on the first row of the list makes this view visible.
        evralixCommunityView.setVisibility(View.GONE);
        evralixCommunityView.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including one that empties the field, switches to search mode;
                // nothing here switches back.
                listItemShareInformationView.setVisibility(View.GONE);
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
                // Restores the information view but leaves the community view shown and the list
                // hidden; the typed text stays.
                listItemShareInformationView.setVisibility(View.VISIBLE);
                listName.setVisibility(View.GONE);
                evralixCommunityView.cancelSearchBtn.setVisibility(View.GONE);

            }
        });
        return v;
    }

    /**
     * Creates a new list of eight names and tells the adapter to redraw; the order here is the row
     * order on screen.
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
            // Captured by the listener below, which is replaced on each bind so a recycled row
            // acts on its current name.
            final String item = myListItems.get(position);
            myViewHolder.shareIntentName.setText(item);

            myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Case-sensitive comparison with the first entry; other rows have no click
                    // action.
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

                // Views are found once per holder and reused on every bind.
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                shareIntentName = (TextView) itemView.findViewById(R.id.share_intent_name_text);
            }
        }
    }

}
