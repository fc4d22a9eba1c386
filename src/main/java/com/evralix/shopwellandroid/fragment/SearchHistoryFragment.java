/*
 * Lets the user run a product search by typing a query or tapping a recent one. The keyboard's
 * search action, the button and the list rows all call search. search trims the query, drops an
 * empty one, records it through Pref and opens the product browse screen with it. onViewCreated
 * reads the stored searches once and reverses them for display, so a search made here appears in
 * the list only after the view is built again.
 */
package com.evralix.shopwellandroid.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listview.RecentSearches_ArrayAdapter;

/**
 * Search screen of the bottom bar: a search field above the user's recent searches, newest
 * first. A typed or tapped search is remembered in Pref and its results open in
 * BrowseProductFragment (SearchSTR).
 */
public class SearchHistoryFragment extends Fragment {

    private Pref pref;
    private EditText searchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_history, container, false);

        // Created before the view, so onViewCreated and search can both use it.
        pref = new Pref(getContext());

        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Search");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        Button searchButton = (Button) view.findViewById(R.id.search_submit_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEditText.getText().toString());
            }
        });

        // Pref appends each new search at the end
        String[] stored = pref.getRecentSearches();
        // For example, stored [a, b, c] is shown as [c, b, a], newest first.
        String[] recentSearches = new String[stored.length];
        for (int i = 0; i < stored.length; i++) {
            recentSearches[i] = stored[stored.length - 1 - i];
        }

        ListView listView = (ListView) view.findViewById(R.id.listView1);
        listView.setAdapter(new RecentSearches_ArrayAdapter(getActivity(), R.layout.listviewitem_recent_search, recentSearches));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The query is taken from the row's text, so the adapter's row layout must keep
                // the TextView1 id.
                TextView textView = (TextView) view.findViewById(R.id.TextView1);
                search(textView.getText().toString());
            }
        });
    }

    private void search(String query) {
        // Trimmed first, so " milk " is searched and stored as "milk", and a query of only spaces
        // does nothing.
        query = query.trim();
        if (query.length() == 0) {
            return;
        }

        // The stored list is read again here instead of reusing the list on screen, so searches
        // made since this view was built are kept.
        pref.addRecentSearches(pref.getRecentSearches(), query);

        Bundle bundle = new Bundle();
        bundle.putString("SearchSTR", query);
        // BrowseProductFragment adds a searchTermSource parameter only for a source other than ""
        bundle.putString("searchTermSource", "");
        ((EvraLixActivity) getActivity()).startFragment(FragmentState.BROWSE_PRODUCT, bundle, true);
    }
}
