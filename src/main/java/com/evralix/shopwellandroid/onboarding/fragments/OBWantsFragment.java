/*
 * Lets the user tick what they want from a vertical list during onboarding, and saves each change
 * to the server straight away. The list is built only from a wants catalogue already cached in
 * preferences, with keys in the order the JSON object reports them; if the cache has no keys, the
 * list stays empty. A tap flips the card's tick image at once, then adds or removes the key in
 * userPreferences, redraws that card and sends the whole selection. An error restores the
 * selection from preferences. Next goes on to the don't-wants screen, and cancel offers to quit
 * onboarding.
 */
package com.evralix.shopwellandroid.onboarding.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.onboarding.QuitProfileDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OBWantsFragment extends OBBaseFragment {

    public ImageButton nextButton,cancelButton;

    /**
     * Wants catalogue: each key maps to a JSON array whose element 0 is the title. It stays null
     * if the cache had no keys.
     */
    JSONObject wantsListJson;
    /**
     * Catalogue keys in the order names() gives; a key's index here is its adapter position.
     */
    ArrayList<String> wantKeys = new ArrayList<>();

    SWPrefereneces prefereneces;
    private RecyclerView recyclerView;
    /**
     * Keys the user has chosen, read from preferences when the view is created and edited locally
     * before each save.
     */
    JSONArray userPreferences;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        View view = inflator.inflate(R.layout.fragment_obwants,container,false);
        nextButton = (ImageButton) view.findViewById(R.id.next_button);
        cancelButton = (ImageButton)view.findViewById(R.id.cancel_button);

        prefereneces = new SWPrefereneces(this.getContext());
        userPreferences = prefereneces.getUserPreferences();

        Adapter myAdapter = new Adapter();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is set before loadWantsList runs, because that method calls
        // notifyDataSetChanged through recyclerView.getAdapter().
        recyclerView.setAdapter(myAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextScreen();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog quit onboarding
                showQuitProfileDialog();
            }
        });

        // names() is null for an object with no keys, so an empty cache skips loading and
        // getItemCount stays 0.
        if (prefereneces.getWantsListJson().names() != null) {
            loadWantsList();
        }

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

                // Tags the skip event with this screen's name.
                JSONObject params = new JSONObject();
                try {
                    params.put("Onboarding Skipped From", "Onboarding: Wants");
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
     * Keys are not sorted, so the list follows whatever order names() returns for the cached
     * object.
     */
    private void loadWantsList() {

        wantsListJson = prefereneces.getWantsListJson();
        wantKeys.clear();
        try {
            if (wantsListJson.names() != null) {
                for (int i = 0; i < wantsListJson.names().length(); i++) {
                    wantKeys.add((String) wantsListJson.names().get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void saveUserWants(){

        EspressoIdlingResource.increment();
        displayLoadingIndicator("Saving Wants...");

        // The same flattening as for goals: ["x","y"] becomes x,y, and an empty selection becomes
        // an empty string.
        String tempKey = userPreferences.toString().replace("[","");
        tempKey = tempKey.replace("]","");
        tempKey = tempKey.replace("\"","");
        String wants = tempKey;

        SWNetworkLayer.getSharedInstance().updateUserPreferences(null, null, wants, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if(error != null){
                    // On failure the local edit is discarded by reloading from preferences, and
                    // all rows are redrawn so the ticks match.
                    userPreferences = prefereneces.getUserPreferences();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // On success the returned profile is stored, and the local userPreferences
                    // array stays as edited.
                    JSONObject userProfile = (JSONObject) responseObject;
                    prefereneces.storeUserProfile(userProfile);
                }
            }
        });

    }

    /**
     * A missing key, a non-array value or an empty array raises a JSONException here, which is
     * caught and yields an empty title.
     */
    private String getWantTitle(String key) {
        String goal = "";
        try {
            JSONArray value = wantsListJson.getJSONArray(key);
            goal = (String) value.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goal;
    }

    private int getIndexOfWantKey(String key) {
        return wantKeys.indexOf(key);
    }

    /**
     * Appends without checking for duplicates; the click handler calls this only when isKeyPresent
     * is false.
     */
    private void addWantToUserWants(String key) {
        userPreferences.put(key);
        recyclerView.getAdapter().notifyItemChanged(getIndexOfWantKey(key));
        saveUserWants();
    }

    /**
     * Removes the first matching entry only, then saves even when the key was not found.
     */
    private void removeWantFromUserWants(String key) {
        int index = -1;
        for (int i = 0; i < userPreferences.length(); i++) {
            try {
                if (key.equals((String)userPreferences.get(i))) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (index >= 0) {
            userPreferences.remove(index);

            recyclerView.getAdapter().notifyItemChanged(getIndexOfWantKey(key));
        }
        saveUserWants();
    }

    /**
     * A linear scan that compares with equals on the stored object, so only string entries equal
     * to the key match.
     */
    public boolean isKeyPresent(String key)
    {
        for(int i = 0;i < userPreferences.length();i++)
        {
            try {
                if(userPreferences.get(i).equals(key))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void gotoNextScreen(){
        logEvent("Onboarding: Wants Submitted",null);
        OBDontWantsFragment txnFrag = new OBDontWantsFragment();
        // replace is not added to the back stack, so Back from the next screen does not return
        // here.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, txnFrag);
        transaction.commit();
    }

//  RecyclerView
//    *********************************************************************
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_wants_recyclerview_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final String key = wantKeys.get(position);
            // The drawable is looked up by the lowercased key; getIdentifier returns 0 when no
            // drawable has that name.
            int id = getResources().getIdentifier(key.toLowerCase(), "drawable", getContext().getPackageName());

            String title = getWantTitle(key);

            holder.name.setText(title);
            holder.image.setImageResource(id);

            // The tick image is set in both branches on every bind because holders are recycled.
            if(isKeyPresent(key))
            {
                holder.selectedimage.setImageResource(R.drawable.selected_large);
            }
            else
            {
                holder.selectedimage.setImageResource(R.drawable.unselected_large);
            }


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tick flips on the holder before the model changes. notifyItemChanged in
                    // the add or remove method then rebinds the row from isKeyPresent, and a
                    // failed save later redraws every row from the restored selection.
                    if(isKeyPresent(key))
                    {
                        holder.selectedimage.setImageResource(R.drawable.unselected_large);
                        removeWantFromUserWants(key);
                    }
                    else
                    {
                        holder.selectedimage.setImageResource(R.drawable.selected_large);
                        addWantToUserWants(key);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return wantKeys.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView image;
            public ImageView selectedimage;
            public TextView name;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_view);
                image = itemView.findViewById(R.id.image_view);
                name = itemView.findViewById(R.id.name_text_view);
                selectedimage = itemView.findViewById(R.id.selected_image_view);
            }
        }
    }
//    ***************************************************************************

    @Override
    protected String getScreenEventViewName() {
        // Screen name reported through the base class; it matches the skip source tag in
        // showQuitProfileDialog.
        return "Onboarding: Wants";
    }

}
