/*
 * Shows the don't-want options as a vertical list of cards and saves the selection to the server
 * after each tap. The options come only from the stored list in SWPrefereneces, so an empty stored
 * list leaves the screen empty. dontWantKeys fixes the list order and dontWantsListJson supplies
 * titles, while userPreferences holds the selected keys that every bind and tap consults.
 * Finishing moves on according to the is_logged_user extra on the hosting activity's intent.
 */
package com.evralix.shopwellandroid.onboarding.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.onboarding.QuitProfileDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OBDontWantsFragment extends OBBaseFragment {

    private RecyclerView recyclerView;

    public ImageButton nextButton;
    public ImageButton cancelButton;

    SWPrefereneces prefereneces;
    /**
     * Maps each option key to an array whose element 0 is its title.
     */
    JSONObject dontWantsListJson;
    /**
     * Selected keys from SWPrefereneces; taps edit it in place and a failed save reloads it.
     */
    JSONArray userPreferences;
    /**
     * List order: adapter position i shows dontWantKeys.get(i).
     */
    ArrayList<String> dontWantKeys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_obdont_wants, container, false);

        prefereneces = new SWPrefereneces(getContext());
        userPreferences = prefereneces.getUserPreferences();

        nextButton = view.findViewById(R.id.next_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        Adapter adapter = new Adapter();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextScreen();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuitProfileDialog();
            }
        });


        // No fetch happens here; when the stored list has no keys, the adapter stays empty.
        if(prefereneces.getDontWantsListJson().names() != null)
        {
            loadDontWantsList();
        }

        return view;
    }

    private void showQuitProfileDialog() {
        // Cancel closes the dialog; OK logs a skip event naming this screen and leaves for the
        // main screen.
        final QuitProfileDialog dialog = new QuitProfileDialog(getActivity());
        dialog.show();

        dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject eventInfo = new JSONObject();

                try {
                    eventInfo.put("Onboarding Skipped From", "Onboarding: Dislikes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                logEvent("Onboarding: Skip For Now", eventInfo);

                gotoMainTabBarScreen();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds dontWantKeys from the stored list's keys in the order names() gives, then redraws
     * all rows; clearing first keeps repeated calls from duplicating keys.
     */
    private void loadDontWantsList()
    {
        dontWantsListJson = prefereneces.getDontWantsListJson();

        dontWantKeys.clear();

        try {
            if(dontWantsListJson.names() != null) {
                for (int i = 0; i < dontWantsListJson.names().length(); i++) {
                    dontWantKeys.add((String) dontWantsListJson.names().get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Sends the whole selection as a comma-separated string, for example ["a","b"] becomes a,b.
     * Each tap starts its own request and shows its own loading indicator, and the idling counter
     * goes up here and down in the callback.
     */
    private void saveUserDontWants()
    {
        EspressoIdlingResource.increment(); // Increment busy

        // display loading indicator...
        displayLoadingIndicator("Saving Dont Wants...");

        String allDontWantsString = userPreferences.toString().replace("[", "").replace("]", "").replace("\"", "");

        // Call API
        SWNetworkLayer.getSharedInstance().updateUserPreferences(null, null, allDontWantsString, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement(); // Set app as idle.

                if (error != null) {
                    // A failed save reverts to the stored selection and redraws every row.
                    userPreferences = prefereneces.getUserPreferences();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    JSONObject jsonObj = (JSONObject)responseObject;
                    // On success the returned profile is stored for later getUserPreferences
                    // calls.
                    prefereneces.storeUserProfile(jsonObj);
                }
            }
        });
    }

    /**
     * Returns element 0 of the key's entry, or an empty string if the key is missing or its entry
     * is malformed.
     */
    private String getDontWantTitle(String key)
    {
        String title = "";
        JSONArray wantResponse;
        try {
            wantResponse = dontWantsListJson.getJSONArray(key);
            title = (String)wantResponse.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return title;
    }

    private int getIndexOfDontWantKey(String key)
    {
        return dontWantKeys.indexOf(key);
    }

    /**
     * Appends without checking for duplicates; the click handler calls this only for an unselected
     * key.
     */
    private void addDontWantToUserDontWants(String key)
    {
        userPreferences.put(key);
        recyclerView.getAdapter().notifyItemChanged(getIndexOfDontWantKey(key));

        saveUserDontWants();
    }

    /**
     * Removes the first match and redraws that row; the save runs even if the key was not found.
     */
    private void removeDontWantFromUserDontWants(String key)
    {
        int index = -1;

        for (int i = 0; i < userPreferences.length(); i++) {
            try {
                if (key.equals((String) userPreferences.get(i))) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Key existed in user actual
        if(index >= 0) {
            userPreferences.remove(index);
            recyclerView.getAdapter().notifyItemChanged(getIndexOfDontWantKey(key));
        }

        saveUserDontWants();
    }

    /**
     * Linear scan used by every bind and tap to decide whether a row is selected.
     */
    public boolean isKeyPresent(String key)
    {
        for(int i =0; i < userPreferences.length();i++)
        {
            try {
                if (userPreferences.get(i).equals(key))
                {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    ///// Adapter Class /////
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {


        public Adapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ob_wants_recyclerview_item, parent, false);
            MyViewHolder vh = new MyViewHolder(itemView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final String key = dontWantKeys.get(position);
            String imageName = key.toLowerCase();
            // The drawable is the one named after the lowercase key.
            int id = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

            holder.name.setText(getDontWantTitle(key));
            holder.image.setImageResource(id);

            // Views are reused, so the marker is set in both branches.
            if(isKeyPresent(key))
            {
                holder.selectedimage.setImageResource(R.drawable.selected_dont_want);
            }
            else {
                holder.selectedimage.setImageResource(R.drawable.unselected_large);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The marker on the tapped row is swapped before the selection changes, and the
                   // notifyItemChanged inside add or remove rebinds it to the same state.
                   if(isKeyPresent(key))
                   {
                       holder.selectedimage.setImageResource(R.drawable.unselected_large);
                       removeDontWantFromUserDontWants(key);
                   }
                   else {
                       holder.selectedimage.setImageResource(R.drawable.selected_dont_want);
                       addDontWantToUserDontWants(key);
                   }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dontWantKeys.size();
        }

        /// Inner View Holder Class ///
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView name;
            public CardView cardView;
            ImageView selectedimage;

            public MyViewHolder(View view) {
                super(view);

                cardView = view.findViewById(R.id.card_view);
                image = view.findViewById(R.id.image_view);
                name = view.findViewById(R.id.name_text_view);
                selectedimage = view.findViewById(R.id.selected_image_view);
            }
        }
    }

    /**
     * Logs the submit event. A true is_logged_user extra then just closes the activity, while a
     * false one opens the main screen with the Branch data carried over and closes this one.
     * Without the extra, nothing else happens.
     */
    private void gotoNextScreen()
    {
        logEvent("Onboarding: Dislikes Submitted", null);

        // Check if it is logged in user
        if (getActivity().getIntent().hasExtra("is_logged_user"))
        {
            if(getActivity().getIntent().getBooleanExtra("is_logged_user", false) == true)
            {
                getActivity().finish();
            }
            else {

                Intent intent = new Intent(getContext(), MainTabBarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // ----- BRANCH ----- //
                // Put the Branch data as extra to the Intent
                if (getActivity().getIntent().hasExtra("branch_referring_parameters")) {
                    intent.putExtra("branch_referring_parameters", getActivity().getIntent().getStringExtra("branch_referring_parameters"));
                }

                startActivity(intent);

                getActivity().finish();
            }
        }
    }

    @Override
    protected String  getScreenEventViewName() {
        return "Onboarding: Dislikes";
    }

}
