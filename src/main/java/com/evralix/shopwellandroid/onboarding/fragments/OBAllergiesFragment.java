/*
 * Shows the avoid options as a three-column grid of tappable cards and saves the selection to the
 * server after each tap. The options come from SWPrefereneces. When that stored list is empty,
 * they come instead from a network fetch whose response is parsed into the stored lists before the
 * grid is rebuilt. avoidKeys fixes the grid order and avoidsListJson supplies titles, while
 * userPreferences holds the selected keys that the adapter reads on every bind and tap. A local
 * NONE entry is placed first; picking it clears the other selected avoids, and it is left out of
 * what is sent.
 */
package com.evralix.shopwellandroid.onboarding.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.onboarding.QuitProfileDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OBAllergiesFragment extends OBBaseFragment {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    public ImageButton nextButton;
    public ImageButton cancelButton;

    SWPrefereneces prefereneces;
    /**
     * Maps each option key to a JSON array whose element 0 is the display title; loadAvoidsList
     * also adds a NONE entry to it.
     */
    JSONObject avoidsListJson;
    /**
     * Selected keys as loaded from SWPrefereneces; taps edit it in place and a failed save reloads
     * it from storage.
     */
    JSONArray userPreferences;
    /**
     * Grid order: adapter position i shows avoidKeys.get(i), with NONE at position 0 when it was
     * added.
     */
    ArrayList<String> avoidKeys = new ArrayList<>();
    /**
     * Index of NONE inside userPreferences, or -1 when NONE is not selected; saveUserAllergies
     * uses it to leave NONE out of the request.
     */
    int noneOptionIndex = -1;
    /**
     * True from the start of a save until its response arrives; card taps are ignored meanwhile,
     * and it keeps the loading indicator from being shown twice.
     */
    boolean isSaving = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_oballergies, container, false);

        prefereneces = new SWPrefereneces(getContext());
        userPreferences = prefereneces.getUserPreferences();

        nextButton = view.findViewById(R.id.next_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        Adapter adapter = new Adapter();

        recyclerView = view.findViewById(R.id.recycler_view);

        int value = getResources().getDimensionPixelSize(R.dimen.layoutMarginTopItem);
        recyclerView.addItemDecoration(new SpacesItemDecoration(value));
        // Three vertical columns of cards.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        // With no animator, the notifyItemChanged calls made after each tap redraw a card without
        // the default change animation.
        recyclerView.setItemAnimator (null);
        recyclerView.setLayoutManager(layoutManager);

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


        // A stored avoids list with any keys is used directly; an empty one starts a fetch of all
        // preference lists, which then calls loadAvoidsList itself.
        if(prefereneces.getAvoidsListJson().names() != null)
        {
            loadAvoidsList();
        } else {
            getPreferencesList();
        }


        return view;
    }

    private void showQuitProfileDialog() {
        // Cancel only closes the dialog; OK logs a skip event naming this screen and leaves
        // onboarding for the main screen.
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
                    eventInfo.put("Onboarding Skipped From", "Onboarding: Allergies");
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
     * Rebuilds avoidKeys from the stored list's keys, inserts NONE at position 0 with its own
     * title entry, and redraws the whole grid; clearing first keeps repeated calls from
     * duplicating keys.
     */
    private void loadAvoidsList()
    {
        avoidsListJson = prefereneces.getAvoidsListJson();

        avoidKeys.clear();

        try {
            if(avoidsListJson.names() != null) {
                for (int i = 0; i < avoidsListJson.names().length(); i++) {
                    avoidKeys.add((String) avoidsListJson.names().get(i));
                }

                // getNoneAvoidObject returns null only if parsing its fixed literal fails, and
                // then no NONE option is offered.
                JSONArray noneavoidPreference = getNoneAvoidObject();
                if(noneavoidPreference != null) {
                    // NONE's value has the same shape as the other entries, so getAvoidTitle
                    // returns its element 0, None.
                    avoidsListJson.put("NONE", noneavoidPreference);
                    avoidKeys.add(0, "NONE");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Fetches all preference lists, stores them through parsePreferencesResponse, then fills the
     * grid. The idling counter goes up before the call and down in the callback, so tests wait for
     * the response. On error the message is shown and the grid stays empty.
     */
    private void getPreferencesList()
    {
        EspressoIdlingResource.increment(); // Increment busy

        // display loading indicator...
        displayLoadingIndicator("Loading...");

        // Call API
        SWNetworkLayer.getSharedInstance().getPreferencesList(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement(); // Set app as idle.

                if (error != null) {
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    JSONObject jsonObj = (JSONObject)responseObject;

                    parsePreferencesResponse(jsonObj);
                    loadAvoidsList();
                }
            }
        });
    }

    /**
     * Builds the NONE entry as a two-element array with the title at index 0, matching the server
     * entries.
     */
    private JSONArray getNoneAvoidObject() {
        JSONArray noneAvoids = null;
        try {
            noneAvoids = new JSONArray("[\"None\",-1]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noneAvoids;
    }

    /**
     * Each top-level value is an array whose element 0 is a type tag and element 1 a list object;
     * the three known tags are stored as the wants, don't-wants and avoids lists, and other tags
     * are skipped. A JSONException ends the whole loop, so entries after a malformed one are not
     * stored.
     */
    private void parsePreferencesResponse(JSONObject jsonResponse) {
        try {

            JSONArray data;
            int index = 0;

            for (index = 0; index < jsonResponse.names().length(); index++) {
                data = jsonResponse.getJSONArray((String) jsonResponse.names().get(index));
                String stringType = (String) data.get(0);

                //wants
                if(stringType.equals("ALL_INCREASE_PREFERENCES"))
                {
                    JSONObject wantsObject = data.getJSONObject(1);
                    prefereneces.setWantsListJson(wantsObject);
                }
                //Dont wants
                else if(stringType.equals("ALL_DECREASE_PREFERENCES"))
                {
                    JSONObject dontWantObject = data.getJSONObject(1);
                    prefereneces.setDontWantsListJson(dontWantObject);
                }
                //Avoid
                else if(stringType.equals("ALL_AVOID_PREFERENCES"))
                {
                    JSONObject avoidObject = data.getJSONObject(1);
                    prefereneces.setAvoidsListJson(avoidObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current selection as one comma-separated string of keys. The idling counter goes
     * up on each call and down in each callback, so overlapping saves stay balanced.
     */
    private void saveUserAllergies()
    {
        EspressoIdlingResource.increment(); // Increment busy

        if(isSaving == false) {
            isSaving = true;
            // display loading indicator...
            displayLoadingIndicator("Saving Allergies...");
        }

        JSONArray tempArray = null;
        try {
            // Works on a copy, so removing NONE for the request leaves the on-screen selection
            // intact.
            tempArray = new JSONArray(userPreferences.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the "NONE" option is local only and is not sent
        if(noneOptionIndex >= 0)
        {
            tempArray.remove(noneOptionIndex);
        }

        // Turns the JSON text into a plain list: for example ["a","b"] becomes a,b, and an empty
        // selection becomes an empty string.
        String allAvoidsString = tempArray.toString().replace("[", "").replace("]", "").replace("\"", "");

        // Call API
        SWNetworkLayer.getSharedInstance().updateUserPreferences(null, null, allAvoidsString, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {

                if(isSaving == true) {
                    hideLoadingIndicator();
                    isSaving = false;
                }

                EspressoIdlingResource.decrement(); // Set app as idle.

                if (error != null) {
                    // A failed save reverts to the stored selection, so NONE is reset and every
                    // card is redrawn to match.
                    userPreferences = prefereneces.getUserPreferences();
                    noneOptionIndex = -1;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    JSONObject jsonObj = (JSONObject)responseObject;
                    // On success the returned profile is stored, and later getUserPreferences
                    // calls read that.
                    prefereneces.storeUserProfile(jsonObj);
                }
            }
        });
    }

    /**
     * Returns element 0 of the key's entry, or an empty string if the key is missing or its entry
     * is malformed.
     */
    private String getAvoidTitle(String key)
    {
        String title = "";
        JSONArray avoidResponse;
        try {
            avoidResponse = avoidsListJson.getJSONArray(key);
            title = (String)avoidResponse.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return title;
    }


    private int getIndexOfAvoidKey(String key)
    {
        return avoidKeys.indexOf(key);
    }


    /**
     * Selecting NONE removes every selected key that is a grid option, appends NONE and records
     * its index. Selecting anything else first drops NONE if it is selected. Either way the change
     * is saved at once.
     */
    private void addAvoidToUserAvoids(String key)
    {
        if (key.equals("NONE")) {

            // remove all previous user selected avoids

            for (String avoidKey : avoidKeys) {
                // Example: with userPreferences [a, b] and both keys in avoidKeys, the loop
                // removes both, NONE is appended, and noneOptionIndex becomes 0.
                int index = getIndexOfUserPreferenceIfAvailable(avoidKey);

                if (index < 0) {
                    continue;
                }

                userPreferences.remove(index);

                // Stops early once nothing is left to remove.
                if (userPreferences.length() == 0) {
                    break;
                }
            }

            userPreferences.put(key);
            noneOptionIndex = userPreferences.length() - 1;

            // Any card may have changed, so all of them are redrawn.
            recyclerView.getAdapter().notifyItemRangeChanged(0, avoidKeys.size());
        } else {
            if(noneOptionIndex >= 0)
            {
                userPreferences.remove(noneOptionIndex);
                noneOptionIndex = -1;
                recyclerView.getAdapter().notifyItemChanged(getIndexOfAvoidKey("NONE"));
            }

            userPreferences.put(key);

            recyclerView.getAdapter().notifyItemChanged(getIndexOfAvoidKey(key));
        }

        saveUserAllergies();
    }


    /**
     * Linear search that returns the first index of key in userPreferences, or -1.
     */
    private int getIndexOfUserPreferenceIfAvailable(String key)
    {
        int index = -1;

        for (int i = 0; i < userPreferences.length(); i++) {
            try {
                if (((String) userPreferences.getString(i)).equals(key)) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return index;
    }

    /**
     * Removes the first match of key, clears noneOptionIndex when the key is NONE, and redraws
     * that card; the save runs even when the key was not found.
     */
    private void removeAvoidFromUserAvoids(String key)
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
            if (key.equals("NONE")) {
                noneOptionIndex = -1;
            }
            recyclerView.getAdapter().notifyItemChanged(getIndexOfAvoidKey(key));
        }

        saveUserAllergies();
    }

    /**
     * Linear scan of the selection; the adapter calls it on every bind and every tap.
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

        /**
         * Shown in place of the option's drawable on every selected card.
         */
        Bitmap selectedImage;

        public Adapter() {
            // A solid 130 by 130 bitmap of a single colour.
            selectedImage = SWUtils.createBitmapFromColor(130, 130, 0xffcb1c01);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.onboarding_health_concern_recyclerview_item, parent, false);
            MyViewHolder vh = new MyViewHolder(itemView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final String key = avoidKeys.get(position);
            String imageName = key.toLowerCase();
            // The drawable is looked up by the lowercase key; 0 means there is no such resource.
            int id = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
            String title = getAvoidTitle(key);
            Spannable spannable = new SpannableString(title);

            holder.name.setTextColor(Color.WHITE);

            // Views are reused, so each branch sets the image afresh.
            if(isKeyPresent(key)) // key selected
            {
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.image.setImageBitmap(selectedImage); // selected image
            }
            else {
                // Position 0 holds NONE whenever loadAvoidsList added it; it gets black text
                // instead of the shaded title.
                if(position == 0) { // None...
                    holder.name.setTextColor(Color.BLACK);
                    holder.name.setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    spannable.setSpan(new BackgroundColorSpan(0xCC413B3B), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // A key with no drawable named after its lowercase form shows no image.
                if(id != 0)
                {
                    holder.image.setImageResource(id);
                }
                else {
                    holder.image.setImageDrawable(null);
                }

            }

            holder.name.setText(spannable);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps made while a save is pending are dropped, so the selection cannot
                    // change under a request still in flight.
                    if(isSaving) {
                        return;
                    }

                    if(isKeyPresent(key)) // user selecting key
                    {
                       removeAvoidFromUserAvoids(key);
                    }
                    else {
                        addAvoidToUserAvoids(key);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return avoidKeys.size();
        }

        /// Inner View Holder Class ///
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CircularImageView image;
            public TextView name;
            public CardView cardView;
            ImageView selectedimage;

            public MyViewHolder(View view) {
                super(view);

                cardView = view.findViewById(R.id.card_view);
                image = view.findViewById(R.id.image_view);
                name = view.findViewById(R.id.name_text_view);
            }
        }
    }

    /**
     * Gives the child at layout position 1 a top offset of space pixels and every other child a
     * 1-pixel top offset.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            if (parent.getChildLayoutPosition(view) == 1)
            {
                outRect.top = space;
            }
            else
            {
                outRect.top = 1;
            }
        }
    }

    /**
     * Logs the submit event and replaces the container's content with the wants screen; no
     * back-stack entry is added.
     */
    private void gotoNextScreen()
    {
        logEvent("Onboarding: Allergies Submitted", null);

        OBWantsFragment fragment = new OBWantsFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    protected String  getScreenEventViewName() {
        return "Onboarding: Allergies";
    }

}
