/*
 * Shows the profile tab: a guest screen with sign-up benefits for guests, and for signed-in users
 * a header of account and family profiles plus four diet sections filled from cached or fetched
 * catalogs. onResume picks the flow; the signed-in path runs LoadMembersAndSelectMember, then
 * loadUserData, then loadUsersHeader. loadUserData fetches the goals and preferences catalogs only
 * when their cached copies in SWPrefereneces are empty. When the data is ready it matches the
 * current user's stored ids against them. The selected profile index, the switched user and the
 * catalogs live in SWPrefereneces and are shared with other screens. Two loading flags let the two
 * network requests share one loading indicator.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.mylists.customview.GuestStartedView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.userProfile.activities.MyInfoActivity;
import com.evralix.shopwellandroid.userProfile.customViews.ProfileGuestFlow;
import com.evralix.shopwellandroid.userProfile.customViews.ProfileHeaderView;
import com.evralix.shopwellandroid.userProfile.customViews.VeritcalItemsList;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends SWBaseFragment implements GuestStartedView.OnGuestStartedViewButtonClickCallback {

    public Button contactUsButton;
    /**
     * Four instances of the same list view, one per diet section; onCreateView gives each its
     * title and empty-state text.
     */
    private VeritcalItemsList myDietAllergiesView;
    private VeritcalItemsList myDietConcernView;
    private VeritcalItemsList myDietWantsView;
    private VeritcalItemsList myDietDislikesView;
    public ImageButton setingButton;
    private ConstraintLayout guestView,guestBenefitConstraintView;
    private ConstraintLayout loggedInFlow;
    public Button myInfoButton;
    private ProfileHeaderView profileHeaderView;
    private ConstraintLayout mainConstraintLayout;
    private ProfileGuestFlow profileGuestFlow;
    private GuestStartedView guestStartedView;

    /**
     * Each flag is true while its request is in flight. The indicator is shown by whichever
     * request starts first and hidden only by the one that ends last, and onResume skips reloading
     * while either flag is set.
     */
    private boolean isLoadingGoals = false;
    private boolean isLoadingPreferences = false;

    /**
     * Holds family members only. Entry i sits at header position i + 1, because loadUsersHeader
     * puts the logged-in account at position 0.
     */
    public ArrayList<SWUser> familyMemebersList = new ArrayList<>();

    // Current user
    private SWUser currentUser;
    /**
     * Created in onCreateView; every other method reads through it, so none may run before the
     * view has been created.
     */
    private SWPrefereneces prefereneces;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());
        myInfoButton = rootView.findViewById(R.id.my_info_button);
        // Opens the personal info screen as a separate activity rather than as a fragment in the
        // tab stack.
        myInfoButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 Intent infoIntent = new Intent(getContext(), MyInfoActivity.class);
                 startActivity(infoIntent);
            }
        });

        setingButton = rootView.findViewById(R.id.settings_button);

        // Pushes settings onto the fixed "tab_user" stack, while the other navigations here use
        // the activity's current tab.
        setingButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainTabBarActivity)getActivity()).pushFragments("tab_user", new SettingFragment(), true);
            }
        });



        profileHeaderView = rootView.findViewById(R.id.profile_header_view);

        // Manage Profile Button
        profileHeaderView.manageProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the user has no family member in the account then show new family member creation form
                if(familyMemebersList.size() == 0) {
                    //Bring up the add family member form
                    AddEditMemberProfileFragment addEditMemberProfileFragment = new AddEditMemberProfileFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", 1);
                    addEditMemberProfileFragment.setArguments(args);
                    ((MainTabBarActivity)getActivity()).
                            pushFragments(((MainTabBarActivity)getActivity()).mCurrentTab, addEditMemberProfileFragment, true);
                }else{
                    ManageProfileFragment manageProfileFragment = new ManageProfileFragment();
                    ((MainTabBarActivity)getActivity()).
                            pushFragments(((MainTabBarActivity)getActivity()).mCurrentTab, manageProfileFragment, true);
                }
            }
        });


        // Header taps switch the active profile. The index follows loadUsersHeader's order: 0 is
        // the logged-in account and n is family member n - 1.
        profileHeaderView.userClicked = new ProfileHeaderView.UserClicked() {
            @Override
            public void itemClicked(int index) {

                if(index == 0)
                {
                    // Choosing the main account resets the stored index and family flag, so the
                    // next onResume also restores the main account.
                    prefereneces.setKeySelectedProfileIndex(0);
                    prefereneces.setKeyIsFamily("false");
                    currentUser = prefereneces.getLoggedInUser();
                }else{

                    // For index 2, familyMemebersList.get(1) is serialized into the switched-user
                    // slot, and currentUser is then read back from that slot.
                    prefereneces.setKeySelectedProfileIndex(index);
                    prefereneces.setKeyIsFamily("true");

                    // Save family member User details in switched user
                    SWUser familyMemberUser = familyMemebersList.get(index - 1);
                    Gson gson = new Gson();
                    String json_mainUser = gson.toJson(familyMemberUser);
                    prefereneces.setKeySwitchedUser(json_mainUser);

                    currentUser = prefereneces.getKeySwitchedUser();

                }

                // Re-renders the diet sections for the new profile; the header list itself is
                // unchanged, since only the selection moved.
                loadUserData();
            }
        };


        contactUsButton = rootView.findViewById(R.id.contact_us_button);
        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v)
            {
                // Clicks are blocked for 5000 ms after a tap, so repeated taps cannot stack
                // several share choosers; the Handler runs on the main thread's looper because it
                // is built inside the click callback.
                contactUsButton.setClickable(false);
                logEvent("Profile: Tap Contact Us");
                loadEmailComposer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactUsButton.setClickable(true);
                    }
                }, 5000);
            }
        });

        myDietAllergiesView = rootView.findViewById(R.id.my_alergies);
        myDietAllergiesView.titleTextView.setText("INGREDIENTS TO AVOID");
        myDietAllergiesView.emptyTextView.setText("No allergens or intolerances added.");
        myDietConcernView = rootView.findViewById(R.id.my_dietary_concern);
        myDietConcernView.titleTextView.setText("DIET & HEALTH CONCERNS");
        myDietConcernView.emptyTextView.setText("No diets or health concerns added.");
        myDietWantsView = rootView.findViewById(R.id.my_dietary_wants);
        myDietWantsView.titleTextView.setText("I WANT MORE...");
        myDietWantsView.emptyTextView.setText("Add any additional wants here.");
        myDietDislikesView = rootView.findViewById(R.id.my_dietary_dislikes);
        myDietDislikesView.titleTextView.setText("I WANT LESS...");
        myDietDislikesView.emptyTextView.setText("Add any additional dislikes here.");
        mainConstraintLayout = rootView.findViewById(R.id.user_profile_container);
        loggedInFlow = rootView.findViewById(R.id.logged_in_flow);
        guestView = rootView.findViewById(R.id.guest_view);
        // Both guest containers start hidden; loadFlowUI later decides which flow is visible.
        guestView.setVisibility(View.GONE);
        guestBenefitConstraintView = rootView.findViewById(R.id.guest_benefit_view);
        guestBenefitConstraintView.setVisibility(View.GONE);
        profileGuestFlow = rootView.findViewById(R.id.profile_guest_flow);
        guestStartedView = rootView.findViewById(R.id.guest_started_view);

        return rootView;
    }

    /**
     * Toggles between the guest and the signed-in layout. The guest branch also brings the guest
     * views above the rest and registers this fragment for the sign-in and sign-up callbacks.
     */
    public void loadFlowUI(boolean isGuest){
        if(isGuest){
            loggedInFlow.setVisibility(View.GONE);
            guestBenefitConstraintView.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.VISIBLE);
            guestView.bringToFront();
            guestStartedView.bringToFront();
            guestStartedView.title.setText("Make It Personal");
            guestStartedView.description.setText("Create a profile to unlock personalized benefits of Evralix.");
            guestStartedView.setOnGuestStartedViewButtonClickCallback(this);

            // The benefit view was made visible just above, so on every guest call this block
            // refills the benefit content and reapplies the constraint.
            if(guestBenefitConstraintView.getVisibility() == View.VISIBLE){
                // The two lists are matched by position: title i is shown with description i, so
                // both must keep the same length and order.
                ArrayList<String> benefitsList = new ArrayList<>();
                // Adding benefits list

                benefitsList.add("Get Allergy Alerts");
                benefitsList.add("Personalized Scores");
                benefitsList.add("Discover Better");
                benefitsList.add("Find More");
                benefitsList.add("Create and Share Lists");

                ArrayList<String> benefitsDescription = new ArrayList<>();
                // Adding description to guest profile screen

                benefitsDescription.add("Evralix warns you when items contain allergens.");
                benefitsDescription.add("Get scores based on your nutrition goals and learn more about your food.");
                benefitsDescription.add("Get more product trade up options for your health.");
                benefitsDescription.add("Unlock search and browse over 1 million products.");
                benefitsDescription.add("Save favorite products to a shopping list and share with friends and family.");

                profileGuestFlow.updateContentForGuest(benefitsList, benefitsDescription);

                // Clones the layout's current constraints and pins the top of nested_scroll to the
                // bottom of guest_view, so the scrolling content starts below the guest banner.
                ConstraintSet set = new ConstraintSet();
                set.clone(mainConstraintLayout);
                set.connect(R.id.nested_scroll,ConstraintSet.TOP, R.id.guest_view, ConstraintSet.BOTTOM,0);
                set.applyTo(mainConstraintLayout);
            }
        }else{
            loggedInFlow.setVisibility(View.VISIBLE);
            guestBenefitConstraintView.setVisibility(View.GONE);
            guestView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to this tab, including after edits in pushed fragments, so
        // a signed-in profile is reloaded each time. No reload starts while either catalog request
        // is still running.
        if((!isLoadingGoals && !isLoadingPreferences) && !SWUtils.checkGuest()){

            LoadMembersAndSelectMember();
        }else if(SWUtils.checkGuest()){
            loadFlowUI(true);
        }
    }

    /**
     * Restores the saved profile selection. It refreshes the switched user from the current family
     * list, chooses between the switched user and the logged-in user, then renders the sections
     * and the header.
     */
    public void LoadMembersAndSelectMember() {

        // Load family members and restore the previously selected profile
        familyMemebersList = prefereneces.getAllFamilyMember();

        Gson gson = new Gson();

        // The saved index is 1-based for family members. With 3 members and index 2, get(1) is
        // stored. An index of 0, or one above the member count, leaves the switched-user slot as
        // it was.
        if(familyMemebersList.size() > 0 && familyMemebersList.size() >= prefereneces.getKeySelectedProfileIndex() && prefereneces.getKeySelectedProfileIndex() != 0) {
            SWUser user = familyMemebersList.get(prefereneces.getKeySelectedProfileIndex() - 1);
            String json_mainUser = gson.toJson(user);
            prefereneces.setKeySwitchedUser(json_mainUser);
        }

        // SWUtils.checkIsFamilyMember decides which stored user becomes currentUser; the main
        // account also resets the index to 0, so the header scrolls back to the first item.
        if(SWUtils.checkIsFamilyMember())
        {
            currentUser = prefereneces.getKeySwitchedUser();
            prefereneces.setKeySelectedProfileIndex(prefereneces.getKeySelectedProfileIndex());

        }else
        {
            currentUser = prefereneces.getLoggedInUser();
            prefereneces.setKeySelectedProfileIndex(0);
        }

        profileHeaderView.recyclerView.scrollToPosition(prefereneces.getKeySelectedProfileIndex());

        loadUserData();
        loadUsersHeader();
    }

    /**
     * JSONObject.length() counts keys, so a catalog is fetched only when its cached copy has no
     * entries. Goals use one cache, and preferences are fetched again if any of the three
     * preference caches is empty.
     */
    public void loadUserData(){
        loadFlowUI(false);
        if(prefereneces.getGoalsListJson().length() == 0){
            getGoalsList();
        }else{
            loadUserHealthConcerns();
        }
        // Load Preferences
        if (prefereneces.getAvoidsListJson().length() == 0 ||
                prefereneces.getWantsListJson().length() == 0 ||
                prefereneces.getDontWantsListJson().length() == 0){
            getPreferencesList();
        } else {
            loadUserPreferences();
        }
    }

    /**
     * Builds one map per header item, with "imageUrl" and "name" keys: the logged-in account first
     * when it exists, then each family member in list order.
     */
    private void loadUsersHeader(){
        // All users need to be shown from here
        ArrayList<Map<String, String>> data_set = new ArrayList<Map<String, String>>();
        SWUser user = prefereneces.getLoggedInUser();

        if(user != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("imageUrl", user.imageUrl);
            hashMap.put("name", user.userName);
            data_set.add(hashMap);
        }


        if(familyMemebersList!= null) {
            for (int i = 0; i < familyMemebersList.size(); i++) {
                Map<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("imageUrl", familyMemebersList.get(i).imageUrl);
                hashMap2.put("name", familyMemebersList.get(i).userName);
                data_set.add(hashMap2);
            }
        }

        profileHeaderView.updateProfileHeaderData(data_set);

    }

    /**
     * Joins the API level and the release name; SDK 33 with release "13" gives "33 (13)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Builds an ACTION_SEND intent with the support recipient and subject. For signed-in users the
     * body also carries version, device, OS and the current profile's email.
     */
    private void loadEmailComposer() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Evralix App Support");
        // Version name 2.1 with code 45 formats as "VERSION 2.1(45)"; the device line joins
        // manufacturer, brand and model with spaces.
        String appVersionText = String.format("VERSION %s(%d)", SWUtils.getAppVersionName(), SWUtils.getAppVersionCode());
        String deviceText = Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
        // Guests get no prefilled body, only the recipient and subject.
        if (!SWUtils.checkGuest()) {
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hi Evralix,\n\nHere's what I think:\n\n\n\nPlease don't alter the lines below\n===================================\nProduct: Evralix\n\n" +
                            appVersionText + "\n\nPlatform type: Android\n\nDevice Type: " + deviceText + "\n\nOS Version: " + getAndroidVersion() + "\n\nEmail: " +
                            currentUser.email);
        }
        emailIntent.setType("text/html");
        // The chooser lets the user pick a sending app; when no activity can take the intent, a
        // toast is shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, "CONTACT US"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the goals catalog, caches it, and then renders the concerns section. The idling
     * resource count rises before the request and falls in the callback, so UI tests wait for the
     * reply.
     */
    private void getGoalsList() {

        if (!isLoadingPreferences) {
            displayLoadingIndicator("Loading...");
        }

        isLoadingGoals = true;

        try {
            EspressoIdlingResource.increment();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        SWNetworkLayer.getSharedInstance().getGoalsList(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statusCode) {
                // The flag is cleared before the hide check, so the indicator is hidden only when
                // the preferences request has also finished.
                isLoadingGoals = false;
                if (!isLoadingPreferences) {
                    hideLoadingIndicator();
                }
                try {
                    // Runs before the error check, so the count drops on both success and failure.
                    EspressoIdlingResource.decrement();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(error != null) {
                    try {
                        // Shows the server's "message" field; if that key is absent, the
                        // JSONException is only printed and no dialog appears.
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    prefereneces.setGoalsListJson((JSONObject)response);
                    loadUserHealthConcerns();
                }
            }
        });
    }

    /**
     * Same pattern as getGoalsList for the preferences catalog; the whole response is cached,
     * split into three lists, and then rendered.
     */
    private void getPreferencesList() {

        if (!isLoadingGoals) {
            displayLoadingIndicator("Loading...");
        }

        isLoadingPreferences = true;

        try {
            EspressoIdlingResource.increment();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        SWNetworkLayer.getSharedInstance().getPreferencesList(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statusCode) {
                isLoadingPreferences = false;
                if (!isLoadingGoals) {
                    hideLoadingIndicator();
                }
                try {
                    EspressoIdlingResource.decrement();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(error != null) {
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    prefereneces.setPreferencesListJson((JSONObject)response);
                    parsePreferencesResponse((JSONObject)response);
                    loadUserPreferences();
                }
            }
        });
    }

    /**
     * Each top-level value is expected to be an array whose element 0 is a tag and element 1 an
     * object of entries. For example, {"k": ["ALL_AVOID_PREFERENCES", {...}]} stores that object
     * as the avoids list. Unknown tags are ignored, and a malformed entry ends the loop for the
     * remaining keys.
     */
    private void parsePreferencesResponse(JSONObject response) {
        try {
            for (int i = 0; i < response.names().length(); i++) {
                String key = (String)response.names().get(i);
                JSONArray currentArray = response.getJSONArray(key);
                String arrayKey = (String)currentArray.get(0);
                if (arrayKey.equals("ALL_INCREASE_PREFERENCES")) {
                    prefereneces.setWantsListJson(currentArray.getJSONObject(1));
                } else if (arrayKey.equals("ALL_DECREASE_PREFERENCES")) {
                    prefereneces.setDontWantsListJson(currentArray.getJSONObject(1));
                } else if (arrayKey.equals("ALL_AVOID_PREFERENCES")) {
                    prefereneces.setAvoidsListJson(currentArray.getJSONObject(1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when there is no profile or no goals. Each goal id of the user is looked up in
     * the cached catalog, and the matches are collected as id to catalog array.
     */
    private void loadUserHealthConcerns() {
        if(currentUser == null || currentUser.getUserGoals() == null){
            return;
        }
        JSONArray userConcernsArrayList = currentUser.getUserGoals();
        JSONObject userConsernsWithData = new JSONObject();
        JSONObject goalsList = prefereneces.getGoalsListJson();
        for (int i = 0; i < userConcernsArrayList.length(); i++) {
            try {
                String currentConcern = userConcernsArrayList.getString(i);
                // The test is a substring match on the serialized catalog. When the text occurs
                // but is not a top-level key, getJSONArray throws and the catch skips that goal.
                if (goalsList.toString().contains(currentConcern)) {
                    JSONArray concernArray = goalsList.getJSONArray(currentConcern);
                    userConsernsWithData.put(currentConcern, concernArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // names() gives the matched ids, or null when nothing matched; in that case the edit
        // screen opens without a data_source argument.
        setEditButtonClicklistenerForPreferenceType(myDietConcernView.edit_button, 1, userConsernsWithData.names());
        myDietConcernView.updateContentForConcerns(userConsernsWithData);
    }

    /**
     * Sorts the user's preference ids into the avoid, want and dislike sections by checking each
     * id against all three cached catalogs. An id found in more than one catalog appears in each
     * of those sections.
     */
    private void loadUserPreferences() {

        if(currentUser == null || currentUser.getUserPreferences() == null){
            return;
        }
        JSONArray userPreferencesArrayList = currentUser.getUserPreferences();

        JSONObject userAvoidsWithData = new JSONObject();
        JSONObject userWantsWithData = new JSONObject();
        JSONObject userDislikesWithData = new JSONObject();
        JSONObject preferencesAvoids = prefereneces.getAvoidsListJson();
        JSONObject preferencesEncourages = prefereneces.getWantsListJson();
        JSONObject preferencesDiscourages = prefereneces.getDontWantsListJson();
        for (int i = 0; i < userPreferencesArrayList.length(); i++) {
            try {
                String currentUserPreference = (String) userPreferencesArrayList.get(i);
                if (preferencesAvoids.has(currentUserPreference)) {
                    JSONArray userAvoidArray = preferencesAvoids.getJSONArray(currentUserPreference);
                    userAvoidsWithData.put(currentUserPreference, userAvoidArray);
                }
                if (preferencesEncourages.has(currentUserPreference)) {
                    JSONArray userAvoidArray = preferencesEncourages.getJSONArray(currentUserPreference);
                    userWantsWithData.put(currentUserPreference, userAvoidArray);
                }
                if (preferencesDiscourages.has(currentUserPreference)) {
                    JSONArray userAvoidArray = preferencesDiscourages.getJSONArray(currentUserPreference);
                    userDislikesWithData.put(currentUserPreference, userAvoidArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Type codes used by the edit screen: 0 avoids, 1 concerns (set above), 2 wants, 3
        // dislikes. Each of the three preference buttons receives the user's full unfiltered
        // preference list.
        setEditButtonClicklistenerForPreferenceType(myDietAllergiesView.edit_button, 0, currentUser.getUserPreferences());
        setEditButtonClicklistenerForPreferenceType(myDietWantsView.edit_button, 2, currentUser.getUserPreferences());
        setEditButtonClicklistenerForPreferenceType(myDietDislikesView.edit_button, 3, currentUser.getUserPreferences());
        myDietAllergiesView.updateContentForAllergies(userAvoidsWithData);
        myDietWantsView.updateContentForWants(userWantsWithData);
        myDietDislikesView.updateContentForDislikes(userDislikesWithData);
    }

    /**
     * Replaces any earlier listener on the button. The data source is captured when the sections
     * load, so a tap opens the editor with the ids as they were at the last render, passed as JSON
     * text.
     */
    private void setEditButtonClicklistenerForPreferenceType(Button editButton, final int type, final JSONArray dataSource) {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPreferencesFragment userPreferencesFragment = new UserPreferencesFragment();
                Bundle args = new Bundle();
                args.putInt("type", type);
                if (dataSource != null)
                    args.putString("data_source", dataSource.toString());
                userPreferencesFragment.setArguments(args);
                ((MainTabBarActivity)getActivity()).
                        pushFragments(((MainTabBarActivity)getActivity()).mCurrentTab, userPreferencesFragment, true);
            }
        });
    }

    @Override
    protected String getScreenEventViewName() {
        return "No Event";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGuestViewSignInClicked() {
        // Only records an analytics event tagged with this screen as the source; nothing here
        // navigates to sign in.
        String signInLabel = "Health: Sign in";
        JSONObject signinData = new JSONObject();
        try {
            signinData.put("Tapped From", "My Profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent(signInLabel, signinData);
    }

    @Override
    public void onGuestViewSignUpClicked() {
        // Mirrors the sign-in handler with the account-creation event name and the same source
        // property.
        String signInLabel = "Onboarding: Create Account";
        JSONObject signinData = new JSONObject();
        try {
            signinData.put("Tapped From", "My Profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent(signInLabel, signinData);
    }
}
