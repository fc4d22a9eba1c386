/*
 * Shows the top-level product categories as a list and opens a category's subcategory screen when
 * a row is tapped. onCreateView registers the fragment with the hosting activity (current
 * fragment, browse state, action bar title) and clears the user's flagged avoids. onViewCreated
 * then finds the list view and calls loadListview, which turns the category JSON held by the home
 * activity into list rows. Scrolling hides or shows the activity's navigation bar. A tap packs the
 * row's title, id and image id into a Bundle that is handed to the activity after a short delay.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listview.Metacategory_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Metacategory_ListViewItem;

public class BrowseCategoryFragment extends Fragment {

    Pref pref;
    Gson gson;
    Context context;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        // Kept in a field because loadListview builds its adapter with it; it is set here, before
        // onViewCreated runs.
        context = getContext();

        pref = new Pref(context);
        gson=new Gson();

        //reinitialize flagged avoids
        User.getInstance().resetFlaggedAvoid();

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.BROWSE);

        // The action bar may be absent, so any exception while setting the title is printed and
        // the view is still returned.
        try{
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Browse");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        listView  = (ListView) view.findViewById(R.id.listView1);

        ((HomePage) getActivity()).setFragmentState(FragmentState.BROWSE);

        ((EvraLixActivity) getActivity()).colorNavBar(EvraLixActivity.NavBarState.BROWSE);

        // Runs only after listView has been found above, since loadListview sets its adapter and
        // listeners.
        loadListview();
    }

    public void loadListview() {
        // The array comes from the home activity, so this cast needs the host to be HomePage; each
        // element must be an object with id, name and image.
        JsonArray metaCategoryArray = ((HomePage) getActivity()).getCategoryList();

        Metacategory_ListViewItem[] menaCategoryListviewItems = new Metacategory_ListViewItem[metaCategoryArray.size()];

        for(int i=0;i<metaCategoryArray.size();i++){

            JsonObject metacategory = (JsonObject) metaCategoryArray.get(i);
            // toString gives the element's JSON text, so a string id keeps its surrounding quotes
            // while a numeric id comes out as plain digits; name uses getAsString and has no
            // quotes.
            String metacategoryID=metacategory.get("id").toString();
            String metacategoryName=metacategory.get("name").getAsString();

            String url=metaCategoryArray.get(i).getAsJsonObject().get("image").getAsString();
            String imageID = url.split("/")[5].split("\\.")[0];

            menaCategoryListviewItems[i] = new Metacategory_ListViewItem(
                    metacategoryID,
                    metacategoryName,
                    imageID
            );
        }

        Metacategory_ArrayAdapter adapter = new Metacategory_ArrayAdapter(context, R.layout.listviewitem_metacategory, menaCategoryListviewItems);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll past the first row hides the navigation bar, and returning to the top
                // row shows it again.
                if (firstVisibleItem > 0) {
                    ((HomePage) getActivity()).hideNavBar();
                } else {
                    ((HomePage) getActivity()).showNavBar();
                }
            }
        });

        listView.setOnItemClickListener(new ListClickHandler());

        adapter.notifyDataSetChanged();
    }

    private class ListClickHandler implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long rowId) {

            // The adapter is expected to store the category id as the text view's tag and the
            // image id as the image view's tag; a missing tag makes toString throw below.
            final TextView metacategoryTextView = (TextView) view.findViewById(R.id.browseListTextView);
            final ImageView metacategoryImageView = (ImageView) view.findViewById(R.id.browseListImageView);

            final Bundle bundle = new Bundle();
            bundle.putString("MetacategoryTitle", metacategoryTextView.getText().toString());
            bundle.putString("MetacategoryID", metacategoryTextView.getTag().toString());
            bundle.putString("MetacategoryImageID", metacategoryImageView.getTag().toString());

            final Handler handler = new Handler();
            // Navigation waits 250 ms, and by then the fragment may have been detached, so a null
            // activity ends the runnable without navigating.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    ((EvraLixActivity)(getActivity())).startFragment(FragmentState.BROWSE_SUBCATEGORY, bundle, true);
                }
            }, 250);
        }
    }
}
