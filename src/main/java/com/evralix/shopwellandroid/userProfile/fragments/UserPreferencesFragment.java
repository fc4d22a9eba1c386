/*
 * Lets the user toggle items in one of four diet profile lists, chosen by the type argument, and
 * saves the whole selection to the server after each toggle. The item catalogue comes from stored
 * preferences as a JSON object mapping each key to an array whose first element is the title. An
 * ordered key list drives the adapter. The current selection arrives as a JSON string argument and
 * is edited in place by the add and remove helpers, which then refresh the changed rows and save.
 * The avoid list gets an extra NONE row that clears other selections and is stripped out before
 * saving.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.MixPanelPeopleIdentityUpdateCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferencesFragment extends SWBaseFragment {

    private TextView title;
    private RecyclerView recyclerView;
    /**
     * Catalogue for the current type: each key maps to a JSON array whose element 0 is the title.
     */
    private JSONObject preferencesList;
    private SWPrefereneces preferences;
    private Button saveButton;
    private SWUser currentUser;
    /**
     * True from the start of a save until its response; row taps are ignored while it is set.
     */
    protected boolean isSaving = false;
    /**
     * One of the PROFILE_ constants. It stays 0, the avoid list, when no type argument is given,
     * because getInt defaults to 0.
     */
    private int type;
    /**
     * Row order for the adapter: the catalogue keys, with NONE first for the avoid list.
     */
    private ArrayList<String> preferenceKeys = new ArrayList<>();
    /**
     * Selected keys, edited in place. It stays null when there are no arguments or the data_source
     * string is not valid JSON.
     */
    private JSONArray userSelectedPreferences;
    /**
     * Position of NONE in userSelectedPreferences, or -1 when NONE is not selected. It is used to
     * drop NONE on save and when another item is picked.
     */
    int noneOptionIndex = -1;

    private MixPanelPeopleIdentityUpdateCallback mMixPanelPeopleIdentityUpdateCallback;

    /**
     * Set after any successful save, so leaving by back logs one edited event.
     */
    boolean mIsListUpdated = false;

    public UserPreferencesFragment() {
    }

    public static final int PROFILE_ALLERGIES               = 0;
    public static final int PROFILE_CONCERNS                = 1;
    public static final int PROFILE_DIETARY_WANTS           = 2;
    public static final int PROFILE_DIETARY_DISLIKES        = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_user_preferences, container, false);
        preferences = new SWPrefereneces(getContext());

        if (getArguments() != null) {
            type = getArguments().getInt("type");
            // data_source is the selection as a JSON array string; a missing key means nothing is
            // selected yet.
            if (getArguments().containsKey("data_source")) {
                try {
                    userSelectedPreferences = new JSONArray(getArguments().getString("data_source"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                userSelectedPreferences = new JSONArray();
            }
        }

        title = fragmentView.findViewById(R.id.title_text_view);
        // Picks the heading and catalogue; a type outside the four constants leaves
        // preferencesList null.
        switch (type) {
            case PROFILE_ALLERGIES:
                title.setText("I Want to Avoid");
                preferencesList = preferences.getAvoidsListJson();
                break;
            case PROFILE_CONCERNS:
                title.setText("Diet & Health Concerns");
                preferencesList = preferences.getGoalsListJson();
                break;
            case PROFILE_DIETARY_WANTS:
                title.setText("My Dietary Wants");
                preferencesList = preferences.getWantsListJson();
                break;
            case PROFILE_DIETARY_DISLIKES:
                title.setText("My Dietary Dislikes");
                preferencesList = preferences.getDontWantsListJson();
                break;
        }

        saveButton = fragmentView.findViewById(R.id.save_btn);
        // Save only closes the screen, because each toggle has already been sent.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabBarActivity) getActivity()).popFragments();
            }
        });
        Adapter adapter = new Adapter();
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        // Runs after the adapter is attached, because loadPreferences notifies it.
        loadPreferences();

        return fragmentView;
    }

    /**
     * Rebuilds preferenceKeys from the catalogue's key names, in the order names() returns them.
     * For the avoid list it also puts a NONE entry titled None into the catalogue and places NONE
     * at row 0, so every other row shifts down by one.
     */
    private void loadPreferences() {
        preferenceKeys.clear();
        try {
            for (int i = 0; i < preferencesList.names().length(); i++) {
                preferenceKeys.add(preferencesList.names().getString(i));
            }
            if (type == PROFILE_ALLERGIES) {
                JSONArray noneArray = getNoneObject();
                if (noneArray != null) {
                    preferencesList.put("NONE", noneArray);
                    preferenceKeys.add(0, "NONE");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private JSONArray getNoneObject() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray("[\"None\",-1]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Sends the full selection for this list and relies on currentUser, which onStart sets. The
     * selection is copied through its string form, so dropping NONE from the copy leaves the
     * on-screen state alone. The copy is flattened by stripping brackets and quotes, so ["A","B"]
     * becomes A,B. The list not being edited is read from currentUser, flattened the same way and
     * sent in the same request.
     */
    private void savePreferences() {
        EspressoIdlingResource.increment();
        // Shows the loading indicator only if no save is already marked in flight.
        if (!isSaving) {
            displayLoadingIndicator("Saving...");
            isSaving = true;
        }

        JSONArray savingList = null;
        try {
            savingList = new JSONArray(userSelectedPreferences.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type == UserPreferencesFragment.PROFILE_ALLERGIES && noneOptionIndex >= 0) {
            savingList.remove(noneOptionIndex);
        }

        SWNetworkLayerCallback callback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int responseCode) {
                // Clears the in-flight state set when the save started.
                if (isSaving) {
                    EspressoIdlingResource.decrement();
                    hideLoadingIndicator();
                    isSaving = false;
                }
                try {
                    if (error != null) {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } else {
                        JSONObject jsonObject = (JSONObject) response;
                        // A family member's profile is stored as the switched user; otherwise the
                        // response replaces the logged-in user's stored profile.
                        if (SWUtils.checkIsFamilyMember()) {
                            preferences.storeSwitchedUser("", jsonObject);
                        } else {
                            preferences.storeUserProfile(jsonObject);
                        }

                        mIsListUpdated = true;

                        // Null while the fragment is stopped, so a response that arrives then
                        // skips the identity update.
                        if (mMixPanelPeopleIdentityUpdateCallback != null) {
                            mMixPanelPeopleIdentityUpdateCallback.onMixPanelPeopleIdentityUpdated();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String selectedListString = savingList.toString().replace("[", "").replace("]", "").replace("\"", "");

        String userName = null;
        // The user name is sent only when a family member is being edited; otherwise it stays
        // null.
        if (SWUtils.checkIsFamilyMember()) {
            userName = currentUser.userName;
        }

        // Avoid, want and dislike lists go through updateUserPreferences with the stored goals
        // string. The concerns list goes through updateUserGoals with the stored preferences
        // string.
        switch (type) {
            case PROFILE_ALLERGIES:
            case PROFILE_DIETARY_WANTS:
            case PROFILE_DIETARY_DISLIKES:
                String goalsString = currentUser.getUserGoals().toString().replace("[", "").replace("]", "").replace("\"", "");
                SWNetworkLayer.getSharedInstance().updateUserPreferences(userName, goalsString, selectedListString, callback);
                break;
            case PROFILE_CONCERNS:
                String preferencesString = currentUser.getUserPreferences().toString().replace("[", "").replace("]", "").replace("\"", "");
                SWNetworkLayer.getSharedInstance().updateUserGoals(userName, preferencesString, selectedListString, callback);
                break;
        }
    }

    private void logPreferencesUpdateEvent() {
        switch (type) {
            case PROFILE_ALLERGIES:
                logEvent("Profile: Allergies Edited");
                break;
            case PROFILE_CONCERNS:
                logEvent("Profile: Health Concerns Edited");
                break;
            case PROFILE_DIETARY_WANTS:
                logEvent("Profile: Wants Edited");
                break;
            case PROFILE_DIETARY_DISLIKES:
                logEvent("Profile: Dislikes Edited");
                break;
        }
    }

    /**
     * Returns an empty title when the key is missing or its array cannot be read at position 0.
     */
    private String getTitleForKey(String key) {
        try {
            JSONArray array = preferencesList.getJSONArray(key);
            return array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adapter position of a key, or -1 if the key is absent.
     */
    private int getIndexOfPreferenceKey(String key) {
        return preferenceKeys.indexOf(key);
    }

    /**
     * Adding NONE to the avoid list removes each catalogue key's first match from the selection,
     * stopping early once the selection is empty. It then appends NONE, records its index and
     * refreshes every row, since any row could have changed. For example, [A,B] becomes [NONE]
     * with noneOptionIndex 0. Adding any other key first drops a selected NONE and refreshes that
     * row. Both paths end with a save.
     */
    private void addPreferenceToUserPreferences(String key) {
        if (type == UserPreferencesFragment.PROFILE_ALLERGIES && key.equals("NONE")) {
            for (String prefereceKey: preferenceKeys) {
                int index = getIndexOfUserPreferenceIfAvailable(prefereceKey);
                if (index < 0) {
                    continue;
                }
                userSelectedPreferences.remove(index);
                if (userSelectedPreferences.length() == 0) {
                    break;
                }
            }
            userSelectedPreferences.put(key);
            noneOptionIndex = userSelectedPreferences.length() - 1;
            recyclerView.getAdapter().notifyItemRangeChanged(0, preferenceKeys.size());
        } else {
            if (noneOptionIndex >= 0) {
                //Remove the NONE option
                userSelectedPreferences.remove(noneOptionIndex);
                noneOptionIndex = -1;

                int index = getIndexOfPreferenceKey("NONE");
                recyclerView.getAdapter().notifyItemChanged(index);
            }
            userSelectedPreferences.put(key);
            int index = getIndexOfPreferenceKey(key);
            recyclerView.getAdapter().notifyItemChanged(index);
        }
        savePreferences();
    }

    /**
     * First position of the key in the selection, or -1. Entries that cannot be read as strings
     * are skipped.
     */
    private int getIndexOfUserPreferenceIfAvailable(String preferenceKey) {
        int index = -1;
        int i = 0;
        while(i < userSelectedPreferences.length()) {
            try {
                if (userSelectedPreferences.getString(i).equals(preferenceKey)) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        return index;
    }

    /**
     * Removes only the first match and refreshes its row. The save runs even when the key was not
     * selected.
     */
    private void removePreferenceFromUserPreferences(String key) {

        int removedObject = -1;
        int i = 0;
        while(i < userSelectedPreferences.length()) {
            try {
                if (key.equals(userSelectedPreferences.getString(i))) {
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        removedObject = i >= userSelectedPreferences.length() ? -1: i;
        if (removedObject < 0) {
            //Do nothing
        } else {
            userSelectedPreferences.remove(removedObject);
            int index = getIndexOfPreferenceKey(key);
            recyclerView.getAdapter().notifyItemChanged(index);
        }
        savePreferences();
    }

    /**
     * Compares with equals, so only string entries can match a key.
     */
    public boolean isKeyPresent(String key) {
        for (int i = 0; i < userSelectedPreferences.length(); i++) {
            try {
                if (userSelectedPreferences.get(i).equals(key))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Loads the user whose lists are edited and the activity listener each time the fragment
     * starts; saves depend on both.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (SWUtils.checkIsFamilyMember()) {
            currentUser = preferences.getKeySwitchedUser();
        } else {
            currentUser = preferences.getLoggedInUser();
        }

        if (getActivity() != null && getActivity() instanceof SWBaseActivity) {
            mMixPanelPeopleIdentityUpdateCallback = (SWBaseActivity) getActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // From here until the next start, save responses skip the identity update.
        mMixPanelPeopleIdentityUpdateCallback = null;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Logs at most one edited event per back press, and only after a successful save.
        if (mIsListUpdated) {
            logPreferencesUpdateEvent();
        }

        return super.onBackButtonPressed();
    }

    @Override
    protected String getScreenEventViewName() {
        switch (type) {
            case PROFILE_ALLERGIES:
                return "Profile: I want to avoid";
            case PROFILE_DIETARY_WANTS:
                return "Profile: My dietary wants";
            case PROFILE_DIETARY_DISLIKES:
                return "Profile: My dietary dislikes";
            case PROFILE_CONCERNS:
                return "Profile: Diet & health concerns";
        }

        return "";
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        public Adapter() {

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_preferences_recyclerview_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Row images are looked up by drawable name at bind time. NONE uses avoid_none, other
            // avoid, want and dislike keys use the lowercased key, and concerns use goal_ plus the
            // key. getIdentifier yields 0 when no drawable matches.
            final String key = preferenceKeys.get(position);
            holder.name.setText(getTitleForKey(key));

            int imageResource = 0;
            switch (type) {
                case PROFILE_ALLERGIES:
                case PROFILE_DIETARY_WANTS:
                case PROFILE_DIETARY_DISLIKES:

                    if (key.equals("NONE")) {
                        imageResource = getResources().getIdentifier("avoid_none", "drawable", getContext().getPackageName());
                    } else {
                        imageResource = getResources().getIdentifier(key.toLowerCase(), "drawable", getContext().getPackageName());
                    }
                    break;
                case PROFILE_CONCERNS:
                    imageResource = getResources().getIdentifier("goal_" + key, "drawable", getContext().getPackageName());
                    break;
            }
            holder.image.setImageResource(imageResource);
            // Selected rows get a badge that depends on the list; unselected rows show the
            // unselected image.
            if (isKeyPresent(key)) {
                switch (type) {
                    case PROFILE_ALLERGIES:
                        holder.selectedimage.setImageResource(R.drawable.avoid_red);
                        break;
                    case PROFILE_DIETARY_WANTS:
                    case PROFILE_CONCERNS:
                        holder.selectedimage.setImageResource(R.drawable.selected_large);
                        break;
                    case PROFILE_DIETARY_DISLIKES:
                        holder.selectedimage.setImageResource(R.drawable.selected_dont_want);
                        break;
                }
            } else {
                holder.selectedimage.setImageResource(R.drawable.unselected_large);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignores taps while a save is in flight, so saves don't overlap.
                    if (isSaving) {
                        return;
                    }

                    // The selection state at tap time decides the action, so each tap toggles the
                    // row.
                    if (isKeyPresent(key)) {
                        removePreferenceFromUserPreferences(key);
                    } else {
                        addPreferenceToUserPreferences(key);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return preferenceKeys.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image, selectedimage, avoidImage;
            public TextView name;
            public CardView cardView;

            public MyViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.card_view);
                image = itemView.findViewById(R.id.image_view);
                name = itemView.findViewById(R.id.name_text_view);
                avoidImage = itemView.findViewById(R.id.avoid_image_view);
                selectedimage = itemView.findViewById(R.id.selected_image_view);

            }
        }
    }

}
