/*
 * Lets the user pick health goals from a three-column grid during onboarding, and saves each
 * change to the server straight away. The goal catalogue comes from a preferences cache; when that
 * cache has no keys, it is fetched once and cached. loadGoals turns the catalogue's keys into a
 * case-insensitively sorted list, and that list fixes the adapter positions. A tap on a card adds
 * or removes its key in userGoals, redraws that card and sends the whole selection. isLoading
 * blocks further taps until the reply arrives, and an error restores the selection from
 * preferences. Next moves on to the allergies screen; cancel offers to quit onboarding.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OBHealthConcernsFragment extends OBBaseFragment {

    /**
     * True from a tap until the save callback returns; addGoalToUserGoals and
     * removeGoalFromUserGoals drop taps while it is set.
     */
    private boolean isLoading = false;
    public ImageButton  nextButton, cancelButton;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    SWPrefereneces prefereneces;

    /**
     * Goal catalogue: each key maps to a JSON array whose element 0 is the display title. It is
     * null until loadGoals runs.
     */
    JSONObject goalsListJson = null;
    /**
     * Catalogue keys in sorted order. A key's index here is its adapter position, so the
     * notifyItemChanged calls depend on this list.
     */
    ArrayList<String> goalKeys = new ArrayList<>();
    /**
     * Keys the user has selected, seeded from preferences and edited locally before each save.
     */
    JSONArray userGoals;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        View view = inflator.inflate(R.layout.fragment_obhealth_concerns,container,false);

        prefereneces = new SWPrefereneces(this.getContext());
        userGoals = prefereneces.getUserGoals();

        nextButton = (ImageButton) view.findViewById(R.id.next_button);
        cancelButton = (ImageButton)view.findViewById(R.id.cancel_button);

        Adapter myAdapter = new Adapter();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Spacing read from dimens; SpacesItemDecoration applies it only to the item at layout
        // position 1.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.layoutMarginTopItem);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // The adapter is attached before the goals load below, because loadGoals and the fetch
        // callback reach it through recyclerView.getAdapter().
        recyclerView.setAdapter(myAdapter);
        recyclerView.setLayoutManager(layoutManager);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextScreen();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitProfileDialog();
            }
        });

        // org.json's names() returns null for an object with no keys, so an empty cache leads to a
        // network fetch instead of an empty grid.
        if (prefereneces.getGoalsListJson().names() != null) {
            loadGoals();
        } else getGoalsList();

        return view;
    }

    private void showQuitProfileDialog() {
        final QuitProfileDialog dialog = new QuitProfileDialog(getActivity());

        dialog.show();
        dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records which onboarding screen the user skipped from before leaving for the
                // main screen.
                JSONObject params = new JSONObject();
                try {
                    params.put("Onboarding Skipped From", "Onboarding: Healthy Concerns");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEvent("Onboarding: Skip For Now",params);

                gotoMainTabBarScreen();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds goalKeys from the catalogue stored in preferences, so callers must store the
     * catalogue there first. Clearing first keeps a reload from doubling the keys. Sorting ignores
     * case: keys "b", "A", "c" become "A", "b", "c", and that becomes the grid order.
     */
    private void loadGoals() {
        goalsListJson = prefereneces.getGoalsListJson();
        goalKeys.clear();
        try {
            if (goalsListJson.names() != null) {
                for (int i = 0; i < goalsListJson.names().length(); i++) {
                    goalKeys.add((String) goalsListJson.names().get(i));
                }
                Collections.sort(goalKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Redraws every cell, since the positions may have shifted after the rebuild.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void getGoalsList() {
        // The idling-resource counter stays raised for the length of the request so Espresso tests
        // wait for it; the callback lowers it once on either path.
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Loading...");
        SWNetworkLayer.getSharedInstance().getGoalsList(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if(error != null){
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // The response is cached first and loadGoals reads it back from preferences,
                    // so a later visit skips the fetch.
                    prefereneces.setGoalsListJson((JSONObject)responseObject);
                    loadGoals();
                }
            }
        });
    }

    /**
     * Sends the full current selection, not just the change. The callback returns isLoading to
     * false whatever the outcome.
     */
    private void saveUserGoals(){

        EspressoIdlingResource.increment();
        displayLoadingIndicator("Saving Diets...");

        // Flattens the JSON array text into a comma-separated list: ["a","b"] loses its brackets
        // and quotes and becomes a,b, and an empty array becomes an empty string.
        String tempKey = userGoals.toString().replace("[","");
        tempKey = tempKey.replace("]","");
        tempKey = tempKey.replace("\"","");
        String goals = tempKey;

        SWNetworkLayer.getSharedInstance().updateUserGoals(null, null, goals, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                isLoading = false;

                if(error != null){
                    // On failure the local edit is discarded by reloading the selection from
                    // preferences and redrawing all cells, so the grid shows what was stored
                    // before the tap.
                    userGoals = prefereneces.getUserGoals();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    JSONObject userProfile = (JSONObject) responseObject;
                    prefereneces.storeUserProfile(userProfile);
                }
            }
        });

    }

    /**
     * Returns null, after printing the stack trace, when the key is missing or its value is not an
     * array.
     */
    private JSONArray getGoalJsonForKey(String key) {
        JSONArray goal = null;
        try {
            goal = goalsListJson.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goal;
    }

    /**
     * The title is element 0 of the key's array; a JSONException while reading it leaves the empty
     * string as the result.
     */
    private String getGoalTitleForKey(String key) {
        JSONArray value = getGoalJsonForKey(key);

        String goal = "";
        try {
            goal = (String) value.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goal;
    }

    private int getIndexOfGoalKey(String key) {
        return goalKeys.indexOf(key);
    }

    /**
     * optString yields each entry as text, so this scan cannot throw a JSONException.
     */
    private boolean isUserGoal(String key) {
        for (int i = 0; i < userGoals.length(); i++) {
            if (key.equals(userGoals.optString(i))) return true;
        }
        return false;
    }

    private void addGoalToUserGoals(String key) {

        // Ignore taps while a save is still in progress
        if (isLoading) return;
        // Set before the change, so a second tap before the reply is ignored.
        isLoading = true;

        // The selection is changed and the card redrawn before the save, so the tap shows at once.
        userGoals.put(key);

        recyclerView.getAdapter().notifyItemChanged(getIndexOfGoalKey(key));

        saveUserGoals();
    }

    private void removeGoalFromUserGoals(String key) {

        // Ignore taps while a save is still in progress
        if (isLoading) return;
        isLoading = true;

        // Finds the first matching entry only; if a key were listed twice, its other copies would
        // stay.
        int index = -1;
        for (int i = 0; i < userGoals.length(); i++) {
            try {
                if (key.equals((String)userGoals.get(i))) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When the key is not in the selection nothing is removed, but the save below still runs
        // and its callback still clears isLoading.
        if (index >= 0) {
            userGoals.remove(index);

            recyclerView.getAdapter().notifyItemChanged(getIndexOfGoalKey(key));
        }

        saveUserGoals();
    }

    private void gotoNextScreen(){
        logEvent("Onboarding: Healthy Concerns Submitted",null);
        OBAllergiesFragment txnFrag = new OBAllergiesFragment();
        // replace is not added to the back stack, so Back from the allergies screen does not
        // return here.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, txnFrag);
        transaction.commit();
    }

//    RecyclerView
//    *********************************************************************

    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        /**
         * One 130 by 130 solid-colour bitmap, made once per adapter and shown in every selected
         * cell in place of the goal image.
         */
        Bitmap selectedBitmap = SWUtils.createBitmapFromColor(130, 130, 0xff44bc43);

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_health_concern_recyclerview_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final String key = goalKeys.get(position);
            // Goal images are looked up by the name "goal_" plus the key. An id of 0 means there
            // is no such drawable and the image is cleared.
            int id = getResources().getIdentifier("goal_" + key, "drawable", getContext().getPackageName());
            String title = getGoalTitleForKey(key);

            Spannable spanStr = new SpannableString(title);

            // The text colour is reset on each bind because holders are recycled and the position
            // 0 branch sets it to black.
            holder.name.setTextColor(Color.WHITE);

            // Selection is an exact match against the selected keys.
            if (isUserGoal(key)) {
                // Selected cells get a transparent background behind the title, and the solid
                // bitmap replaces the goal image.
                spanStr.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.image.setImageBitmap(selectedBitmap);
            } else {
                // Unselected cell at position 0 gets black text and no view background; other
                // unselected cells get a translucent dark span (alpha 0xcc) behind the title.
                if (position == 0) {
                    holder.name.setTextColor(Color.BLACK);
                    holder.name.setBackgroundColor(0);
                } else {
                    spanStr.setSpan(new BackgroundColorSpan(0xcc413b3b), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(id != 0) holder.image.setImageResource(id);
                else holder.image.setImageDrawable(null);
            }
            holder.name.setText(spanStr);

            // The listener checks the selection again at tap time, so it toggles based on the
            // current state of the key bound here.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isUserGoal(key)) removeGoalFromUserGoals(key);
                    else addGoalToUserGoals(key);
                }
            });
        }

        @Override
        public int getItemCount() {
            return goalKeys.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public CircularImageView image;
            public TextView name;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_view);
                image = itemView.findViewById(R.id.image_view);
                name = itemView.findViewById(R.id.name_text_view);
            }
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the child at layout position 1 gets the full spacing on top. Every other child
            // gets a 1 pixel top offset, and no side or bottom offset is set.
            if(parent.getChildLayoutPosition(view) == 1){
                outRect.top = space;
            }else outRect.top = 1;
        }
    }
//    ***************************************************************************

    @Override
    protected String getScreenEventViewName() {
        // Screen name reported through the base class; the same text is used as the skip source in
        // showQuitProfileDialog.
        return "Onboarding: Healthy Concerns";
    }
}
