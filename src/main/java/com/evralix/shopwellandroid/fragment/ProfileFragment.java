/*
 * Shows the signed-in user's profile and the family members linked to it, and lets the user add
 * new members by name. onCreateView prepares the shared context, Pref, Gson and resource arrays
 * that onViewCreated then uses to bind views, draw locally stored data and start a mobileIndex
 * request. That response arrives in processResult, which fills the header, draws up to four
 * preference icons, stores and renders the linked profiles through getLINKEDPROFILES and starts
 * GetProfilePicturesTask. Entry rows built by addNewFamilyMembers submit names through
 * registerNewFamilyMember; a successful reply lowers the stored child or adult count, records
 * pendingEditLinkedName and fetches the index again so the new member's editor opens once its card
 * exists. Avatar views tagged with member names are kept in imageViews so the background picture
 * download can find them, and cached photos live in the app files directory as the member name
 * plus ".jpg".
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiLinkedProfile;
import com.evralix.shopwellandroid.models.ApiMobileIndex;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.customviews.CustomScrollView;
import com.evralix.shopwellandroid.util.customviews.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Network results come back through the AsyncResponse callback processResult, and the request code
 * given to MobileAPI decides which branch handles the JSON text.
 */
public class ProfileFragment extends Fragment implements AsyncResponse {

    /**
     * Request codes handed to MobileAPI and compared again in processResult to tell which call a
     * response belongs to.
     */
    private final int API_REGISTER_FAMILY_NAME = 99;
    private final int API_MOBILE_INDEX = 100;
    private final int API_DELETE_FAMILY_MEMBER = 101;
    private final int API_PICK_PROFILE = 25;
    private final int PICK_IMAGE = 50;

    // family name character limits
    private final int FAMILY_NAME_LENGTH_MIN = 1;
    /**
     * Inclusive bounds checked by validateFamilyMemberName: a 1-character name passes, a
     * 20-character name passes and a 21-character name is refused, so an empty field never
     * registers anyone.
     */
    private final int FAMILY_NAME_LENGTH_MAX = 20;

    /**
     * Set in onCreateView; onViewCreated and every later method depend on these three being ready,
     * so they must not be created any later than onCreateView.
     */
    private Context context;
    private Pref pref;
    private Gson gson;
    /**
     * Pipe-separated entries from the goalLabels array: field 0 is the label shown and field 1 is
     * the id compared, ignoring case, with a profile's preferenceSets values.
     */
    private String[] goalLabels;
    private String[] shopForPreferences;
    private String[] avoidPreferences;
    private String[] managePreferences;
    /**
     * Name returned by a successful registration; getLINKEDPROFILES reads it after the refreshed
     * list is drawn, opens that member's editor and then sets it back to null.
     */
    private String pendingEditLinkedName;
    /**
     * Collects every preference icon view created from server data, so invalidateImageViews can
     * ask each of them to redraw after a render.
     */
    private List<ImageView> imageViewsToDestroy;
    /**
     * Avatar views of the linked-profile cards, each tagged with the member name;
     * GetProfilePicturesTask searches this list by tag to place freshly downloaded photos.
     */
    private List<RoundedImageView> imageViews = new ArrayList<>();
    /**
     * Record which kind of entry row sent the most recent name; processResult reads them on the
     * registration reply to lower the matching stored count, so only the latest submission is
     * counted.
     */
    private boolean didRegisterChild = false;
    private boolean didRegisterAdult = false;

    // views
    private ImageView profileImageView;
    private TextView profileNameTextView;
    private TextView profileDescriptionTextVIew;
    private LinearLayout myPreferencesLinearLayout;
    private LinearLayout linkedProfilesLinearLayout;
    private LinearLayout newFamilyMembersLinearLayout;
    private Button editProfileButton;
    private CustomScrollView scrollView;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay even though it does nothing.
     */
    public ProfileFragment() {

    }

    /**
     * Inflates the layout and sets up the helpers shared by the rest of the class, then tells the
     * host activity which screen is showing and sets the action bar title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        context = getContext();
        pref = new Pref(context);
        gson = new Gson();

        // A fresh list on every view creation, so icon views from an earlier view are not kept
        // here.
        imageViewsToDestroy = new ArrayList<>();

        // Each array is read once per view; goalLabels in particular is needed later when
        // preferenceSets ids are turned into labels.
        avoidPreferences = context.getResources().getStringArray(R.array.avoidPreferenceIds);
        shopForPreferences = context.getResources().getStringArray(R.array.shopForLabels);
        managePreferences = context.getResources().getStringArray(R.array.manageLabels);
        goalLabels = context.getResources().getStringArray(R.array.goalLabels);

        ((EvraLixActivity)getActivity()).hideNavBar();
        ((EvraLixActivity)getActivity()).setFragmentState(FragmentState.PROFILE);
        ((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();
        // The cache flag is raised on entry and raised again in onPause.
        Global.shouldInvalidateCache = true;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Manage Profiles");

        // Views are looked up in onViewCreated, not here, so the fields below stay null until that
        // callback runs.
        return view;
    }


    /**
     * Binds the views, wires the edit button, draws what Pref already holds, then starts the
     * server request and builds the add-member rows; the request is asynchronous, so its result
     * lands later in processResult.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileImageView = view.findViewById(R.id.profileImageView);
        profileDescriptionTextVIew = view.findViewById(R.id.profileDemographicTextView);
        profileNameTextView = view.findViewById(R.id.profileNameTextView);
        myPreferencesLinearLayout = view.findViewById(R.id.preferencesLinearLayout);
        linkedProfilesLinearLayout = view.findViewById(R.id.linkedProfilesLinearLayout);
        newFamilyMembersLinearLayout = view.findViewById(R.id.newFamilyMembersLinearLayout);
        editProfileButton = view.findViewById(R.id.editProfileButton);
        scrollView = view.findViewById(R.id.scrollView);
        // The list is a field created with the object and can outlive an earlier view, so avatars
        // from a previous layout are dropped before new cards are built.
        imageViews.clear();

        // The listener compares the old and new top offsets: oldt 100 and t 110 give -10, so
        // scroll_down becomes true; oldt 110 and t 100 give 10, so it becomes false; a change of
        // -5 to 9, such as -3, leaves it unchanged.
        scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            private boolean scroll_down = true;
            @Override
            public void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt){
                int scrollY = oldt - t;
                if (scrollY < -5){
                    scroll_down = true;
                } else if(scrollY >= 10){
                    scroll_down = false;
                }else {
                    return;
                }
            }
        });

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Manage Profiles");

        // The click waits 250 ms before switching screens; no arguments are passed here, while the
        // linked-profile edit button passes a familyName.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the 250 ms delay, in which case
                        // getActivity returns null and the switch is skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        ((EvraLixActivity)getActivity()).startFragment(FragmentState.PROFILE_EDIT, null, true);
                        // getSupportActionBar can return null, and the resulting
                        // NullPointerException is caught and logged so the screen switch still
                        // stands.
                        try {
                            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Edit Profile");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        });

        // getDEMOGRAPHIC calls equalsIgnoreCase on this value, so the stored demographic must be
        // non-null here.
        String demographics = pref.getPrefDemographics();
        getDEMOGRAPHIC(demographics);

        // Each stored array is matched against its own resource id array; an empty array simply
        // matches nothing.
        String[] goals = pref.getPrefSets();
        getGOALS(goals);

        // The same array from getProfPref is passed to the wants, doesn't-want and avoid matchers,
        // and each compares it with a different resource array.
        String[] wants = pref.getProfPref();
        getWANTS(wants);

        String[] doesntwants = pref.getProfPref();
        getDONTWANTS(doesntwants);

        String[] avoids = pref.getProfPref();
        getAVOIDS(avoids);

        // linked profiles
        getMobileIndexForLinkedProfiles("Loading family...");
        // The add-member rows depend only on counts stored in Pref, so they are built straight
        // away without waiting for the server.
        addNewFamilyMembers();
    }

    /**
     * Sends the user's token to the mobileIndex endpoint; the reply reaches processResult under
     * API_MOBILE_INDEX and the message is the text shown while it loads. It is called at start-up
     * and again after each successful registration or deletion.
     */
    private void getMobileIndexForLinkedProfiles(String message) {
        MobileAPI api = new MobileAPI(this,API_MOBILE_INDEX,message,false,"Main");
        api.read("https://", "/home/mobileIndex.json?token=" + pref.getGCMregId());
    }



    /**
     * Finds the demographicIds entry whose second pipe-separated field equals the value, ignoring
     * case, and shows the drawable named by its fourth field. Every entry needs at least four
     * fields or the split indexing throws; when several entries match the last one wins, and with
     * no match the image is left as it was.
     */
    private void getDEMOGRAPHIC(final String demographic){
        String[] demographicIds = getResources().getStringArray(R.array.demographicIds);
        for(int i=0; i<demographicIds.length; i++) {
            if(demographic.equalsIgnoreCase(demographicIds[i].split("\\|")[1])){
                String icon = demographicIds[i].split("\\|")[3];
                int resId = this.context.getResources().getIdentifier(icon, "drawable", this.context.getPackageName());
                profileImageView.setImageResource(resId);
            }
        }
    }

    /**
     * Walks the id array in its own order and, for each entry, every stored goal, so the labels
     * come out in resource order rather than input order, and a goal repeated in the input adds
     * its label twice.
     */
    private void getGOALS(final String[] goals){
        String[] goalIds = getResources().getStringArray(R.array.goalLabels);
        StringBuilder goalLabels = new StringBuilder();
        for(int i=0; i<goalIds.length; i++) {
            for(int j=0; j<goals.length; j++) {
                if(goals[j].equalsIgnoreCase(goalIds[i].split("\\|")[1])) {
                    String label = goalIds[i].split("\\|")[0];
                    // The separator goes only before the second and later labels, so matches A
                    // then B give "A, B" rather than ", A, B".
                    if(goalLabels.length() > 0) {
                        goalLabels.append(", ");
                    }
                    goalLabels.append(label);
                }
            }
        }

    }

    /**
     * Raises the same cache flag as onCreateView when the screen loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        Global.shouldInvalidateCache = true;

    }

    /**
     * Same matching as getGOALS, but against increasePreferenceIds: field 1 of each entry is
     * compared with every input value and field 0 is appended on a match.
     */
    private void getWANTS(final String[] wants){
        String[] wantsIds = getResources().getStringArray(R.array.increasePreferenceIds);
        StringBuilder wantLabels = new StringBuilder();
        for(int i=0; i<wantsIds.length; i++) {
            for(int j=0; j<wants.length; j++) {
                if(wants[j].equalsIgnoreCase(wantsIds[i].split("\\|")[1])) {
                    String label = wantsIds[i].split("\\|")[0];
                    if(wantLabels.length() > 0) {
                        wantLabels.append(", ");
                    }
                    wantLabels.append(label);
                }
            }
        }

    }

    /**
     * Same matching pattern against decreasePreferenceIds, joining labels with ", " in resource
     * order.
     */
    private void getDONTWANTS(final String[] dontwants){
        String[] dontwantsIds = getResources().getStringArray(R.array.decreasePreferenceIds);
        StringBuilder dontwantLabels = new StringBuilder();
        for(int i=0; i<dontwantsIds.length; i++) {
            for(int j=0; j<dontwants.length; j++) {
                if(dontwants[j].equalsIgnoreCase(dontwantsIds[i].split("\\|")[1])) {
                    String label = dontwantsIds[i].split("\\|")[0];
                    if(dontwantLabels.length() > 0) {
                        dontwantLabels.append(", ");
                    }
                    dontwantLabels.append(label);
                }
            }
        }

    }
    /**
     * Same matching pattern against avoidPreferenceIds.
     */
    private void getAVOIDS(final String[] avoids){
        String[] avoidsIds = getResources().getStringArray(R.array.avoidPreferenceIds);
        StringBuilder avoidLabels = new StringBuilder();
        for(int i=0; i<avoidsIds.length; i++) {
            for(int j=0; j<avoids.length; j++) {
                if(avoids[j].equalsIgnoreCase(avoidsIds[i].split("\\|")[1])) {
                    String label = avoidsIds[i].split("\\|")[0];
                    if(avoidLabels.length() > 0) {
                        avoidLabels.append(", ");
                    }
                    avoidLabels.append(label);
                }
            }
        }

    }
    /**
     * Builds one card per linked-profile JSON string: avatar, name, age and gender line, edit
     * button and up to four preference icons. It then sorts the cards by member name, adds them to
     * the layout and starts the photo download, and finally opens the editor for a member that was
     * just registered.
     */
    private void getLINKEDPROFILES(String[] linkedProfiles) {
        List<View> linkedProfileRows = new ArrayList<>();
        // With null or an empty array no cards are built and no download starts, but the
        // pending-edit check at the end still runs.
        if(linkedProfiles != null && linkedProfiles.length > 0) {
            Gson gson = new Gson();
            String[] demographicIds = getResources().getStringArray(R.array.demographicIds);
            // Rebuilt on each render so the picture task only matches avatars of the cards being
            // shown now.
            imageViews.clear();

            for(int g = 0; g < linkedProfiles.length; g++) {
                // Elements come from JsonElement.toString, so a JSON null element arrives as the
                // text null, which Gson turns into a null object and the row is skipped.
                LinkedFamilyMember lfm = gson.fromJson(linkedProfiles[g], LinkedFamilyMember.class);
                if(lfm != null) {
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout clone = (LinearLayout) mInflater.inflate(R.layout.row_family_member_card, null);

                    String demographicName = null;
                    for (int h = 0; h < demographicIds.length; h++) {
                        // The avatar is set up only when the member's demographic matches an
                        // entry, so a card with no match gets no tag on its image and is not
                        // reached by GetProfilePicturesTask. getProfile must not return null here.
                        if (lfm.getProfile().getDemographic() != null && lfm.getProfile().getDemographic().equalsIgnoreCase(demographicIds[h].split("\\|")[1])) {
                            demographicName = demographicIds[h].split("\\|")[0];
                            RoundedImageView rImage = clone.findViewById(R.id.profileImageView);
                            rImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });


                            // Becomes true only when a cached photo file exists and was handed to
                            // Picasso; Picasso loads in the background, so the image is not yet on
                            // screen at this point.
                            boolean probablySet = false;

                            try {
                                String cacheLocation = context.getApplicationContext().getFilesDir().toString();
                                String filename = lfm.getName() + ".jpg";
                                // Same path pattern that getProfilePictures writes and the delete
                                // branch of processResult removes: the files directory plus the
                                // member name plus ".jpg".
                                File cachedFile = new File(cacheLocation + "/" + filename);
                                if (cachedFile.exists()) {
                                    Picasso.get()
                                            .load(cachedFile)
                                            .fit()
                                            .centerCrop()
                                            .into(rImage);
                                    probablySet = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Without a cached photo the avatar falls back to the drawable named
                            // in the fourth field of the matching demographic entry.
                            if(!probablySet) {
                                String icon = demographicIds[h].split("\\|")[3];
                                Context aContext = rImage.getContext();
                                int resId = aContext.getResources().getIdentifier(icon, "drawable", aContext.getPackageName());
                                rImage.setImageResource(resId);
                            }

                            // The tag is the plain member name, without ".jpg", which is exactly
                            // what onPostExecute compares against the names returned by
                            // getProfilePictures.
                            rImage.setTag(lfm.getName());
                            imageViews.add(rImage);
                        }
                    }

                    // The same JSON text is parsed a second time into ApiLinkedProfile for name,
                    // age, gender and the preference arrays; its nested profile object must be
                    // present, since later lines read from it without checks.
                    final ApiLinkedProfile profile = gson.fromJson(linkedProfiles[g], ApiLinkedProfile.class);

                    ImageView deleteImageView = clone.findViewById(R.id.deleteImageView);
                    // The delete control is given this member's name.
                    setFamilyDeleteClickListener(deleteImageView, profile.name);

                    Button editButton = clone.findViewById(R.id.editButton);
                    // Passes the member name under "familyName" so the edit screen knows which
                    // linked profile to open; profile is final so the delayed runnable can capture
                    // it.
                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Bundle args = new Bundle();
                                    args.putString("familyName", profile.name);
                                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.PROFILE_EDIT, args, true);
                                    try {
                                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Profile");
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 250);
                        }
                    });

                    TextView profileName = clone.findViewById(R.id.profileNameTextView);
                    profileName.setText(lfm.getName());

                    TextView profileDescription = clone.findViewById(R.id.profileDemographicTextView);
                    String age = profile.profile.age;
                    String gender = profile.profile.gender;
                    String name = profile.name;

                    // This first text is replaced below in every case, since both branches of the
                    // age and gender check set the description again.
                    if (name != null) {
                        profileDescription.setText(name);
                    } else {
                        profileDescription.setText("Linked Profile");
                    }

                    // Age and gender are shown only when both are known; otherwise the demographic
                    // label is used, and if none matched the card says the values are unknown.
                    if (age == null || age.equalsIgnoreCase("unknown") || gender == null || gender.equalsIgnoreCase("unknown")) {
                        boolean displayed = false;
                        if (demographicName != null && demographicName.length() > 0) {
                            profileDescription.setText(demographicName);
                            displayed = true;
                        }
                        if (!displayed) {
                            profileDescription.setText("Unknown age or gender");
                        }
                    } else {
                        // For age 7 and gender female the line reads "7 years old - Female"; a
                        // gender other than male or female is shown as received.
                        String titleText = age + " years old - ";
                        if (gender.equalsIgnoreCase("male")) {
                            gender = "Male";
                        } else if (gender.equalsIgnoreCase("female")) {
                            gender = "Female";
                        }
                        profileDescription.setText(titleText + gender);
                    }

                    // Icons go into this card's own preferences layout; allergy icons come first,
                    // each with the avoid badge, then preference-set icons without it.
                    LinearLayout preferencesLinearLayout = clone.findViewById(R.id.preferencesLinearLayout);
                    List<View> preferenceRows = new ArrayList<>();
                    // One counter covers both loops, so three allergy icons leave room for only
                    // one preference-set icon, and the fifth icon found in any order is never
                    // drawn.
                    int prefCounter = 0;

                    if (profile.profile.preferences != null && profile.profile.preferences.length > 0) {
                        for (String pref : profile.profile.preferences) {
                            // Only a positive resource id is drawn, so values getIconForAllergy
                            // gives no icon for are skipped without using a slot.
                            int iconId = Global.getIconForAllergy(pref, true);
                            if (iconId > 0) {
                                if (prefCounter < 4) { // only display up to four.
                                    prefCounter++;
                                    LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_profile_pref_filled, null);
                                    ImageView imageView = row.findViewById(R.id.imageView);
                                    ImageView avoidImageView = row.findViewById(R.id.avoidImageView);
                                    loadImageView(imageView, avoidImageView, iconId, true);
                                    imageViewsToDestroy.add(imageView);
                                    preferencesLinearLayout.addView(row);
                                }
                            }
                        }
                    }

                    // add prefs. only display up to four.
                    if(preferenceRows.size() <= 3) {
                        if(profile.profile.preferenceSets != null && profile.profile.preferenceSets.length > 0) {
                            for(String pref: profile.profile.preferenceSets) {
                                String prefName = null;
                                // The id is looked up in goalLabels; when several entries share it
                                // the last one wins, and an unmatched id leaves prefName null and
                                // draws nothing.
                                for(int d=0; d<goalLabels.length; d++) {
                                    if(pref.equalsIgnoreCase(goalLabels[d].split("\\|")[1])) {
                                        prefName = goalLabels[d].split("\\|")[0];
                                    }
                                }

                                if(prefName != null) {
                                    // A label with no manage icon (id 0) gets its shop-for icon
                                    // instead; if both are 0 nothing is drawn.
                                    int iconId = Global.getIconForManage(prefName, true);
                                    if (iconId == 0) {
                                        iconId = Global.getIconForShopFor(prefName, true);
                                    }

                                    if (iconId > 0) {
                                        if(prefCounter < 4) {
                                            prefCounter++;
                                            LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_profile_pref_filled, null);
                                            ImageView imageView = row.findViewById(R.id.imageView);
                                            ImageView avoidImageView = row.findViewById(R.id.avoidImageView);
                                            loadImageView(imageView, avoidImageView, iconId, false);
                                            imageViewsToDestroy.add(imageView);
                                            preferencesLinearLayout.addView(row);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The card is tagged with the member name so the sort below can order the
                    // cards.
                    clone.setTag(lfm.getName());
                    linkedProfileRows.add(clone);
                }
            }

            if(linkedProfileRows.size() > 0) {
                // String.compareTo is case-sensitive and compares character codes, so "Zoe" sorts
                // before "adam"; every card's tag must be non-null or toString throws.
                Collections.sort(linkedProfileRows, new Comparator<View>() {
                    @Override
                    public int compare(View lhs, View rhs) {
                        return lhs.getTag().toString().compareTo(rhs.getTag().toString());
                    }
                });

                for(View view : linkedProfileRows) {
                    linkedProfilesLinearLayout.addView(view);
                }
            }

            // Started after imageViews is filled, so onPostExecute has the avatars it needs to
            // match.
            GetProfilePicturesTask task = new GetProfilePicturesTask();
            task.execute();
        }


        // After a registration the refreshed list has just been drawn, so the new member's editor
        // can be opened with its name.
        if(pendingEditLinkedName != null && pendingEditLinkedName.length() > 0) {

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the fragment is detached the runnable returns before clearing the name,
                    // so it stays pending for the next render.
                    if (getActivity() == null) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putString("familyName", pendingEditLinkedName);
                    Log.v("evralix", "pending edit linked name is " + pendingEditLinkedName);
                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.PROFILE_EDIT, args, true);
                    try {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Profile");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Cleared only after the switch, so later refreshes do not reopen the same
                    // editor.
                    pendingEditLinkedName = null;
                }
            }, 250);
        }
    }

    /**
     * Asks each collected icon view to redraw; null entries are skipped.
     */
    private void invalidateImageViews() {
        for(ImageView imageView : imageViewsToDestroy) {
            if(imageView != null) {
                imageView.invalidate();
            }
        }
    }

    /**
     * Appends entry rows to the new-members layout without clearing it: one generic row when both
     * stored counts are zero or less, otherwise one "Child" row per stored child followed by one
     * "Adult" row per stored adult. With 2 children and 1 adult this gives Child, Child, Adult.
     */
    public void addNewFamilyMembers() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int storedChildren_count = pref.getStoredChildrenCount();
        int storedAdults_count = pref.getStoredAdultsCount();

        if(storedChildren_count <= 0 && storedAdults_count <= 0) {
            LinearLayout addEntry = (LinearLayout) mInflater.inflate(R.layout.row_family_member_card_new, null);
            newFamilyMembersLinearLayout.addView(addEntry);
            TextView textView = addEntry.findViewById(R.id.profileDemographicTextView);
            textView.setText("Add new family member!");
            final EditText addNewFamilyMemberET = addEntry.findViewById(R.id.EditTextNewFamilyMember);
            addNewFamilyMemberET.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The visible-password variation is OR'ed onto the existing input type, so the class
            // bits set by the layout are kept.
            addNewFamilyMemberET.setInputType(addNewFamilyMemberET.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            // special character filter.
            addNewFamilyMemberET.setFilters(new InputFilter[]{
                    new InputFilter() {
                        // Returning "" rejects the whole inserted chunk when any character in it
                        // is not a letter or digit, and returning null accepts the chunk
                        // unchanged: typing "Ann" is kept, while pasting "Ann Lee" is dropped
                        // entirely because of the space.
                        public CharSequence filter(CharSequence src, int start,
                                                   int end, Spanned dst, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (!Character.isLetterOrDigit(src.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    }
            });

            addNewFamilyMemberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // When actionId is DONE, the || short-circuits and event is never read. Any
                    // other action reads event.getAction() only when an event is attached.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // Any failure reading the text leaves newName null, and nothing is sent.
                        String newName = null;
                        try {
                            newName = v.getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (newName != null) {
                            // A name outside 1 to 20 characters stays in the field and is not
                            // sent; the filter itself puts no cap on length.
                            if (validateFamilyMemberName(newName)) {
                                // The generic row clears both flags, so its registration reply
                                // lowers neither stored count.
                                didRegisterAdult = false;
                                didRegisterChild = false;
                                // The field is emptied before the request goes out, so a second
                                // Done press has nothing to resend.
                                v.setText("");
                                registerNewFamilyMember(newName);
                            }
                        }
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });

            // Tapping anywhere on the card moves focus to its field and asks for the soft
            // keyboard.
            addEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addNewFamilyMemberET.requestFocus();
                        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(addNewFamilyMemberET, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {


            // Each stored child gets its own row; the rows differ from the generic one only in
            // label and in which flag they set.
            for(int i = 0; i < storedChildren_count; i++) {
                LinearLayout addEntry = (LinearLayout) mInflater.inflate(R.layout.row_family_member_card_new, null);
                newFamilyMembersLinearLayout.addView(addEntry);
                TextView textView = addEntry.findViewById(R.id.profileDemographicTextView);
                textView.setText("Child");
                final EditText addNewFamilyMemberET = addEntry.findViewById(R.id.EditTextNewFamilyMember);
                addNewFamilyMemberET.setImeOptions(EditorInfo.IME_ACTION_DONE);
                addNewFamilyMemberET.setInputType(addNewFamilyMemberET.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                // special character filter.
                addNewFamilyMemberET.setFilters(new InputFilter[]{
                        new InputFilter() {
                            public CharSequence filter(CharSequence src, int start,
                                                       int end, Spanned dst, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(src.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }
                });

                addNewFamilyMemberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Same trigger rule as the generic row: Done, or any attached key event
                        // whose action is ACTION_DOWN.
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                            String newName = null;
                            try {
                                newName = v.getText().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (newName != null) {
                                if (validateFamilyMemberName(newName)) {
                                    // Marks the reply as belonging to a child row, so
                                    // processResult lowers the stored child count.
                                    didRegisterChild = true;
                                    didRegisterAdult = false;
                                    v.setText("");
                                    registerNewFamilyMember(newName);
                                }
                            }
                        }
                        return false;
                    }
                });

                addEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            addNewFamilyMemberET.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(addNewFamilyMemberET, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Adult rows follow the child rows, so they appear below them in the layout.
            if(storedAdults_count > 0) {
                for(int i = 0; i < storedAdults_count; i++) {

                    LinearLayout addEntry = (LinearLayout) mInflater.inflate(R.layout.row_family_member_card_new, null);
                    newFamilyMembersLinearLayout.addView(addEntry);
                    TextView textView = addEntry.findViewById(R.id.profileDemographicTextView);
                    textView.setText("Adult");
                    final EditText addNewFamilyMemberET = addEntry.findViewById(R.id.EditTextNewFamilyMember);
                    addNewFamilyMemberET.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    addNewFamilyMemberET.setInputType(addNewFamilyMemberET.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    // special character filter.
                    addNewFamilyMemberET.setFilters(new InputFilter[]{
                            new InputFilter() {
                                public CharSequence filter(CharSequence src, int start,
                                                           int end, Spanned dst, int dstart, int dend) {
                                    for (int i = start; i < end; i++) {
                                        if (!Character.isLetterOrDigit(src.charAt(i))) {
                                            return "";
                                        }
                                    }
                                    return null;
                                }
                            }
                    });

                    addNewFamilyMemberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE ||
                                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                                String newName = null;
                                try {
                                    newName = v.getText().toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (newName != null) {
                                    if (validateFamilyMemberName(newName)) {
                                        // Marks the reply as belonging to an adult row, so
                                        // processResult lowers the stored adult count.
                                        didRegisterAdult = true;
                                        didRegisterChild = false;
                                        v.setText("");
                                        registerNewFamilyMember(newName);
                                    }
                                }
                            }
                            return false;
                        }
                    });

                    addEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                addNewFamilyMemberET.requestFocus();
                                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(addNewFamilyMemberET, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }

        }

    }

    /**
     * Counts UTF-16 characters with String.length: "Sam" is 3 and passes, while "" is 0 and fails.
     */
    private boolean validateFamilyMemberName(String name) {
        int nameLength = name.length();
        return nameLength >= FAMILY_NAME_LENGTH_MIN &&
                nameLength <= FAMILY_NAME_LENGTH_MAX;
    }
    /**
     * The reply reaches processResult under API_REGISTER_FAMILY_NAME, where the returned name
     * drives the count update and the pending edit.
     */
    private void registerNewFamilyMember(String name) {
        MobileAPI api = new MobileAPI(this,API_REGISTER_FAMILY_NAME,"Registering family member...",false,"Messages");
        // The name is URL-encoded: the input filter lets any letters and digits into the field,
        // non-ASCII ones too.
        api.read("https://", "/profile/addLinkedProfile.json?name=" + Uri.encode(name));
    }

    private void deleteFamilyMember(String name) {
    }

    private void setFamilyDeleteClickListener(ImageView imageView, final String name) {
    }

    /**
     * Shows or hides the avoid badge, then draws the icon over a teal circle. INVISIBLE, unlike
     * GONE, keeps the badge's space, so rows with and without it line up.
     */
    private void loadImageView(ImageView imageView, ImageView avoidImageView, int iconId, boolean isAvoid) {

        if(isAvoid) {
            avoidImageView.setVisibility(View.VISIBLE);
        } else {
            avoidImageView.setVisibility(View.INVISIBLE);
        }

        imageView.setBackgroundResource(R.drawable.circle_teal_background);
        // The icon is a drawable resource id, loaded through Picasso into the view.
        Picasso.get().load(iconId).into(imageView);
    }

    @Override
    public void processResult(String output, int requestCode) {

        // A null or empty reply is ignored for every request code, so a failed call leaves the
        // screen as it was.
        if(output != null && output.length() > 0) {
            if(requestCode == API_MOBILE_INDEX) {
                // The layouts are cleared first so each refresh replaces the rows and cards
                // instead of adding to them.
                myPreferencesLinearLayout.removeAllViews();
                linkedProfilesLinearLayout.removeAllViews();

                // The reply must contain profile and user objects, since their fields are read
                // below without null checks.
                ApiMobileIndex mobileIndex = gson.fromJson(output, ApiMobileIndex.class);

                String age = mobileIndex.profile.age;
                String demographic = mobileIndex.profile.demographic;
                String gender = mobileIndex.profile.gender;

                String firstName = mobileIndex.user.first_name;
                String lastName = mobileIndex.user.last_name;
                String email = mobileIndex.user.email;

                // Age and gender are saved only when known, so "unknown" never overwrites a value
                // stored earlier.
                if(age != null && !age.equalsIgnoreCase("unknown")) {
                    pref.setAge(age);
                }

                if(firstName != null && firstName.length() > 0) {
                    pref.setFirstName(firstName);
                }

                if(lastName != null && lastName.length() > 0) {
                    pref.setLastName(lastName);
                }

                // Fallback order for the header name: first and last name from the server, then
                // the stored first name, then the email, then "My Profile". With first name "Ana"
                // and last name null, the branch above has just stored "Ana", so the header shows
                // "Ana".
                if(firstName != null && lastName != null) {
                    profileNameTextView.setText(firstName + " " + lastName);
                } else if(pref.getFirstName() != null && pref.getFirstName().length() > 0) {
                    profileNameTextView.setText(pref.getFirstName());
                } else if(email != null) {
                    profileNameTextView.setText(email);
                } else {
                    profileNameTextView.setText("My Profile");
                }

                if(gender != null && !gender.equalsIgnoreCase("unknown")) {
                    pref.setGender(gender);
                }

                // When age or gender is unknown, the header uses the demographic stored in Pref:
                // the last matching entry sets both the icon and the label, and with no match the
                // generic image is shown.
                if(age == null || age.equalsIgnoreCase("unknown") || gender == null || gender.equalsIgnoreCase("unknown")) {
                    String[] demographics = getResources().getStringArray(R.array.demographicIds);
                    String prefDemographic = pref.getPrefDemographics();
                    boolean displayed = false;
                    for(int h=0; h<demographics.length; h++) {
                        if(prefDemographic.equalsIgnoreCase(demographics[h].split("\\|")[1])){
                            String icon = demographics[h].split("\\|")[3];
                            int resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                            profileImageView.setImageResource(resId);
                            profileDescriptionTextVIew.setText(demographics[h].split("\\|")[0]);
                            displayed = true;
                        }
                    }
                    if(!displayed) {
                        profileImageView.setImageResource(R.drawable.generic_lg);
                        profileDescriptionTextVIew.setText("Unknown age or gender");
                    }
                } else {
                    // Age 34 and gender male give "34 years old - Male".
                    String titleText = age + " years old - ";

                    if(gender.equalsIgnoreCase("male")) {
                        gender = "Male";
                    } else if(gender.equalsIgnoreCase("female")) {
                        gender = "Female";
                    }

                    profileDescriptionTextVIew.setText(titleText + gender);
                }

                List<View> preferenceRows = new ArrayList<>();
                // One counter caps allergy and preference-set icons together at four, the same
                // rule the linked-profile cards follow.
                int bigPreferenceCounter = 0;

                if(mobileIndex.profile.preferences != null && mobileIndex.profile.preferences.length > 0) {
                    for (String pref : mobileIndex.profile.preferences) {
                        int iconId = Global.getIconForAllergy(pref, true);
                        if (iconId > 0) {
                            if (bigPreferenceCounter < 4) { // only display up to four.
                                bigPreferenceCounter++;
                                LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_profile_pref_filled, null);
                                ImageView imageView = row.findViewById(R.id.imageView);
                                ImageView avoidImageView = row.findViewById(R.id.avoidImageView);
                                loadImageView(imageView, avoidImageView, iconId, true);
                                imageViewsToDestroy.add(imageView);
                                myPreferencesLinearLayout.addView(row);
                            }
                        }
                    }
                }

                // add prefs. only display up to four.
                if(preferenceRows.size() <= 3) {
                    if(mobileIndex.profile.preferenceSets != null && mobileIndex.profile.preferenceSets.length > 0) {
                        for(String pref: mobileIndex.profile.preferenceSets) {
                            String prefName = null;
                            for(int d=0; d<goalLabels.length; d++) {
                                if(pref.equalsIgnoreCase(goalLabels[d].split("\\|")[1])) {
                                    prefName = goalLabels[d].split("\\|")[0];
                                }
                            }

                            if(prefName != null) {
                                int iconId = Global.getIconForManage(prefName, true);
                                if (iconId == 0) {
                                    iconId = Global.getIconForShopFor(prefName, true);
                                }

                                if (iconId > 0) {
                                    if(bigPreferenceCounter < 4) { // only display up to four.
                                        bigPreferenceCounter++;
                                        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_profile_pref_filled, null);
                                        ImageView imageView = row.findViewById(R.id.imageView);
                                        ImageView avoidImageView = row.findViewById(R.id.avoidImageView);
                                        loadImageView(imageView, avoidImageView, iconId, false);
                                        imageViewsToDestroy.add(imageView);
                                        myPreferencesLinearLayout.addView(row);
                                    }
                                }
                            }
                        }
                    }
                }


                // The reply is parsed again as a tree so each linked profile can be turned back
                // into its own JSON text, stored in Pref and parsed per card in getLINKEDPROFILES.
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(output);

                // getAsJsonArray returns null when the reply has no linkedProfiles member, which
                // the else branch handles.
                JsonArray linkedProfiles = object.getAsJsonArray("linkedProfiles");
                if(linkedProfiles != null) {
                    String[] lProfs = new String[linkedProfiles.size()];
                    int j=0;
                    for(JsonElement profile: linkedProfiles) {
                        lProfs[j] = profile.toString();
                        j++;
                    }
                    // Stored profiles are cleared first, so the saved list matches this reply
                    // exactly.
                    pref.clearLinkedProfiles();
                    pref.setLinkedProfiles(lProfs);
                    getLINKEDPROFILES(lProfs);
                } else {
                    pref.clearLinkedProfiles();
                    // With no linked profiles no cards are drawn, though a pending edit is still
                    // handled.
                    getLINKEDPROFILES(null);
                }



                // Runs after both the user's icons and every card's icons have been added.
                invalidateImageViews();
            } else if(requestCode == API_REGISTER_FAMILY_NAME) {
                // A reply with a name means the member was created: it becomes the pending edit,
                // and the stored count for the row kind that sent it goes down by one, never below
                // zero. Stored adults 2 and an adult row give 1; a generic row changes neither
                // count.
                LinkedProfileAPIResponse response = gson.fromJson(output, LinkedProfileAPIResponse.class);
                if(response != null) {
                    if(response.name != null) {
                        pendingEditLinkedName = response.name;

                        if (didRegisterAdult) {
                            int old_count = pref.getStoredAdultsCount();

                            if (old_count > 0) {
                                pref.setStoredAdultsCount(old_count - 1);
                            }
                            didRegisterAdult = false;
                        } else if (didRegisterChild) {
                            int old_count = pref.getStoredChildrenCount();

                            if(old_count > 0) {
                                pref.setStoredChildrenCount(old_count - 1);
                            }

                            didRegisterChild = false;
                        }

                        // The list is fetched again, and the pending edit opens once the new card
                        // has been drawn. The entry rows are not rebuilt here, so the lower count
                        // shows when the view is next created.
                        getMobileIndexForLinkedProfiles("Loading new family member...");
                    }
                }
            }
            else if(requestCode == API_DELETE_FAMILY_MEMBER) {
                // After a deletion the cached photo named after the member is removed, so a new
                // member with the same name does not get the old image, and the list is fetched
                // again.
                LinkedProfileAPIResponse response = gson.fromJson(output, LinkedProfileAPIResponse.class);
                if(response != null) {
                    if(response.name != null) {
                        // delete cached photo if it exists
                        String path = context.getApplicationContext().getFilesDir().toString();
                        String fileName = response.name + ".jpg";
                        try {
                            File file = new File(path + "/" + fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        getMobileIndexForLinkedProfiles("Rearranging family...");
                    }
                }
            }
        }
    }

    /**
     * Gson fills these fields by name from the reply; processResult reads only name.
     */
    private class LinkedProfileAPIResponse {
        String message;
        String status;
        String name;
        public LinkedProfileAPIResponse() { }
    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Downloads missing photos off the main thread, then on the main thread loads each new file
     * into the avatar whose tag matches.
     */
    public class GetProfilePicturesTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... aVoid) {
            List<String> profiles = getProfilePictures();
            return profiles;
        }

        @Override
        protected void onPostExecute(List<String> filenames) {
            // Only names saved in this run come back; photos that were already cached were loaded
            // while the cards were built.
            if(imageViews != null && imageViews.size() > 0) {
                if (filenames != null && filenames.size() > 0) {
                    for (String filename : filenames) {
                        for (RoundedImageView rImage : imageViews) {
                            // An exact, case-sensitive comparison between the tag set in
                            // getLINKEDPROFILES and the member name returned by
                            // getProfilePictures.
                            if (rImage.getTag().equals(filename)) {
                                String cacheLocation = context.getApplicationContext().getFilesDir().toString();
                                String jpgFile = filename + ".jpg";
                                File cachedFile = new File(cacheLocation + "/" + jpgFile);
                                if (cachedFile.exists()) {
                                    Picasso.get()
                                            .load(cachedFile)
                                            .fit()
                                            .centerCrop()
                                            .into(rImage);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on the task's background thread and returns the names, without ".jpg", of members whose
     * photo file was written in this run.
     */
    private List<String> getProfilePictures() {
        List<String> pendingReloadFilenames = new ArrayList<>();
        List<LinkedFamilyMember> family = null;

        // The list is iterated without a null check, so it must not be null.
        family = User.getInstance().getFamilyMemberList(context.getApplicationContext());
        // The catch block deletes this name only when fos was opened, and fos is opened only after
        // filename is set for the current member, so a failure never removes another member's
        // file.
        String filename = "default";

        for(LinkedFamilyMember lfm: family) {
            if(lfm != null) {
                // The member named "me", in any case, and members with no image URL are skipped.
                if(!lfm.getName().equalsIgnoreCase("me") && lfm.getImageUrl() != null && lfm.getImageUrl().length() > 0) {
                    InputStream input = null;
                    FileOutputStream fos = null;
                    try {
                        // check if we have a cached version
                        URL url = new URL("https:" + lfm.getImageUrl());
                        filename = lfm.getName() + ".jpg";
                        File file = new File(context.getFilesDir() + "/" + filename);

                        // An existing file is kept and not downloaded again, so each member's
                        // photo is fetched at most once until its file is removed.
                        if(!file.exists()) {
                            URLConnection connection = url.openConnection();

                            input = connection.getInputStream();
                            // openFileOutput writes into the same files directory that the File
                            // paths in this class read from.
                            fos = context.getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);

                            byte[] buffer = new byte[1024];
                            int bufferLength = 0;

                            // Copies in chunks of up to 1024 bytes until read returns -1 at end of
                            // stream, writing only the bytes actually read each time.
                            while ((bufferLength = input.read(buffer)) != -1) {
                                fos.write(buffer, 0, bufferLength);
                            }
                            // A name is added only after the whole copy succeeds. A failure
                            // partway deletes the partial file, so a later run downloads it
                            // again.
                            pendingReloadFilenames.add(lfm.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (fos != null) {
                            context.getApplicationContext().deleteFile(filename);
                        }
                    } finally {
                        // Both streams are closed for every member, whether the copy succeeded or
                        // failed, and a failed close is only logged.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // onPostExecute adds ".jpg" back to each name when it builds the file path.
        return pendingReloadFilenames;
    }
}
