/*
 * Shows a checkout screen whose list is backed by ten plain Object entries and whose button pushes
 * a PaymentFragment onto the current tab of the hosting MainTabBarActivity. Navigation goes
 * through that activity's pushFragments, so this fragment must be hosted by MainTabBarActivity or
 * the cast in the click handler throws ClassCastException.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckoutFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListDetailItemsAdapter adapter;
    private Button checkoutBtn;
    ArrayList<Object> list;

    public CheckoutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        checkoutBtn = (Button)view.findViewById(R.id.checkoutBtn);
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabBarActivity mainTabBarActivity = (MainTabBarActivity)getActivity();

                PaymentFragment paymentFragment = new PaymentFragment();

                // Adds the payment screen to whichever tab is current when the button is tapped,
                // not the tab that was current when this view was created.
                mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab, paymentFragment, true);

            }
        });
        // Ten new Object instances fill the datasource; none of them carries data, and the number
        // of rows shown comes from getItemCount, not from this size.
        list = new ArrayList<>();
        for(int i = 0 ; i < 10; i++){
            Object obj = new Object();
            list.add(obj);
        }
        adapter = new ListDetailItemsAdapter(list);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Inflates rows from list_recyclerview_item; binding fetches the item at a position but sets
     * nothing on the row.
     */
    public class ListDetailItemsAdapter extends RecyclerView.Adapter<ListDetailItemsAdapter.MyViewHolder> {

        private List<Object> datasource;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView numberProduct;
            public CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cardViewMyList);

            }
        }

        public ListDetailItemsAdapter(List<Object> datasource) {
            this.datasource = datasource;
        }

        @Override
        public ListDetailItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recyclerview_item, parent, false);
            return new ListDetailItemsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListDetailItemsAdapter.MyViewHolder holder, int position) {
            Object list = datasource.get(position);

        }

        /**
         * Returns a constant 1, so only position 0 of the ten entries is ever bound.
         */
        @Override
        public int getItemCount() {
            return 1;
        }
    }

}
