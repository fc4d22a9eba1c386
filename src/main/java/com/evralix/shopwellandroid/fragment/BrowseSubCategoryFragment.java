/*
 * Shows the subcategories of one meta category and opens the product list of the one tapped.
 * onViewCreated reads the category's title, id and drawable id from the arguments, fills the
 * header and the action bar title, then requests /metaCategory/show/<id>.json. processResult turns
 * the reply's "categories" array into list rows and attaches the click handler. A tap reads the
 * row's title and id and, 250 ms later, starts the product browse screen with them. The four
 * AsyncResponse dialog and sign-in callbacks do nothing here.
 */
package com.evralix.shopwellandroid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listview.Subcategory_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Subcategory_ListViewItem;

/**
 * Fragment form of browse.Browse_Subcategory: lists the subcategories of the meta category that
 * BrowseCategoryFragment passed (MetacategoryTitle, MetacategoryID, MetacategoryImageID) and opens
 * the chosen one's products in BrowseProductFragment.
 */
public class BrowseSubCategoryFragment extends Fragment implements AsyncResponse {

    private ListView listView;
    /**
     * Filled from the arguments in onViewCreated, before the request below builds its path from
     * MetacategoryID.
     */
    private String MetacategoryTitle, MetacategoryID, MetacategoryImageID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Browse_Subcategory's layout without its back button, whose onClick handler only that
        // Activity has
        View rootView = inflater.inflate(R.layout.fragment_browse_subcategory, container, false);

        //reinitialize flagged avoids
        User.getInstance().resetFlaggedAvoid();

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            ImageView headerImage = (ImageView) view.findViewById(R.id.headerListImageView);
            TextView headerText = (TextView) view.findViewById(R.id.headerListTextView);
            MetacategoryTitle = bundle.getString("MetacategoryTitle");
            MetacategoryID = bundle.getString("MetacategoryID");
            MetacategoryImageID = bundle.getString("MetacategoryImageID");
            // As in Browse_Subcategory, the image id is the drawable id the category list kept in
            // its image view's tag.
            headerImage.setImageResource(Integer.parseInt(MetacategoryImageID));
            headerText.setText(MetacategoryTitle);

            // getSupportActionBar can return null, so any failure to set the title is printed and
            // the screen carries on.
            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle(MetacategoryTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        listView = (ListView) view.findViewById(R.id.listView1);

        // Request code 0 comes back as which in processResult, which does not check it because
        // this is the only request.
        MobileAPI map = new MobileAPI(this, 0, "Loading...", true, "SWA");
        map.read("https://", "/metaCategory/show/" + MetacategoryID + ".json");
    }

    @Override
    public void processResult(String resultString, int which) {
        try {
            // The cast expects a JSON object at the top level, and only JsonSyntaxException is
            // caught below.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(resultString);
            JsonArray itemsArray = jsonObject.getAsJsonArray("categories");

            // There is one row per array entry, in the server's order; an empty array gives an
            // empty list.
            Subcategory_ListViewItem[] items = new Subcategory_ListViewItem[itemsArray.size()];
            for (int i = 0; i < itemsArray.size(); i++) {
                JsonObject item = (JsonObject) itemsArray.get(i);
                // toString keeps the JSON text, so a numeric id 42 becomes "42". The name uses
                // getAsString, which returns it without JSON quotes.
                String subcategoryID = item.get("id").toString();
                String subcategoryTitle = item.get("name").getAsString();
                items[i] = new Subcategory_ListViewItem(subcategoryID, subcategoryTitle);
            }

            // The adapter inflates its rows through the Activity it is given.
            Subcategory_ArrayAdapter adapter = new Subcategory_ArrayAdapter(getActivity(), R.layout.listviewitem_subcategory, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListClickHandler());
        } catch (JsonSyntaxException e) {
            // On malformed JSON the list gets no adapter, and the failure is only logged under the
            // SWA tag.
            Log.d("SWA", e.toString());
        }
    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    /**
     * Reads the subcategory id back from the row text view's tag, set by Subcategory_ArrayAdapter.
     */
    private class ListClickHandler implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView textView = (TextView) view.findViewById(R.id.browseListTextView);

            // Final so that the delayed Runnable can read it.
            final Bundle bundle = new Bundle();
            bundle.putString("SubcategoryTitle", textView.getText().toString());
            bundle.putString("SubcategoryID", textView.getTag().toString());

            // new Handler() binds to the calling thread's looper, which is the main thread for a
            // click, so the start runs there 250 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached during the delay, leaving no Activity to start
                    // the next screen.
                    if (getActivity() == null) {
                        return;
                    }
                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.BROWSE_PRODUCT, bundle, true);
                }
            }, 250);
        }
    }
}
