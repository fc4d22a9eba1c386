/*
 * Shows one section of a user's profile as a list built from a JSON object whose keys each map to
 * an array. A caller picks one of the four updateContentFor methods. Each first copies the
 * object's key names into preferenceKeys, then gives the RecyclerView a fresh layout manager and a
 * new adapter tagged with the matching PROFILE constant. The layout is vertical for allergies and
 * concerns and horizontal for wants and dislikes. The adapter uses that tag to choose the row
 * layout, the views its holder looks up and how each row is bound, and it shows or hides the empty
 * text as it reports its item count.
 */
package com.evralix.shopwellandroid.userProfile.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VeritcalItemsList extends ConstraintLayout {

    private SWPrefereneces preferences;

    public RecyclerView recyclerView;

    public TextView titleTextView;
    public TextView emptyTextView;
    public Button edit_button;

    /**
     * Type tags passed to VerticalItemsAdapter; they select row layout, holder lookups and
     * binding, and wants and dislikes also get a horizontal list.
     */
    public static final int PROFILE_ALLERGIES = 0;
    public static final int PROFILE_CONCERNS = 1;
    public static final int PROFILE_DIETARY_WANTS = 2;
    public static final int PROFILE_DIETARY_DISLIKES = 3;

    /**
     * Key names of the current datasource, in the order names() returns them. onBindViewHolder
     * reads the key for each position here, so loadPreferences must fill it before the adapter is
     * attached.
     */
    private ArrayList<String> preferenceKeys = new ArrayList<>();

    public VeritcalItemsList(Context context) {
        super(context);
        innit();
    }

    public VeritcalItemsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public VeritcalItemsList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){

        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Adds the section layout's views as children of this view so the findViewById calls below
        // can locate them.
        inflate(getContext(), R.layout.vertical_items_view, this);

        preferences = new SWPrefereneces(getContext());

        titleTextView = findViewById(R.id.title_text_view);
        emptyTextView = findViewById(R.id.empty_text);
        edit_button = findViewById(R.id.edit_button);

        recyclerView = findViewById(R.id.recycler_view);
        // Turning off nested scrolling lets the list move with an enclosing scrolling parent
        // instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Order matters in each update method: the keys are loaded before the adapter is set, since
     * binding reads preferenceKeys by position.
     */
    public void updateContentForAllergies(JSONObject datasource) {

        loadPreferences(datasource);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        VerticalItemsAdapter verticalItemsAdapter = new VerticalItemsAdapter(datasource, PROFILE_ALLERGIES);
        recyclerView.setAdapter(verticalItemsAdapter);
    }

    public void updateContentForConcerns(JSONObject datasource) {


        loadPreferences(datasource);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        VerticalItemsAdapter concernsAdapter = new VerticalItemsAdapter(datasource, PROFILE_CONCERNS);
        recyclerView.setAdapter(concernsAdapter);
    }

    public void updateContentForWants(JSONObject datasource) {

        loadPreferences(datasource);

        // Wants and dislikes scroll sideways, unlike the two vertical sections.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        VerticalItemsAdapter verticalItemsAdapter = new VerticalItemsAdapter(datasource, PROFILE_DIETARY_WANTS);
        recyclerView.setAdapter(verticalItemsAdapter);
    }

    public void updateContentForDislikes(JSONObject datasource) {

        loadPreferences(datasource);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        VerticalItemsAdapter verticalItemsAdapter = new VerticalItemsAdapter(datasource, PROFILE_DIETARY_DISLIKES);
        recyclerView.setAdapter(verticalItemsAdapter);
    }

    /**
     * Clears old keys so a new datasource leaves no stale entries. With an object of three keys,
     * names() yields three strings and the loop copies them in that order. An empty object has
     * length 0, so the loop does not run and the list stays empty. On a JSONException the trace is
     * printed and the keys read so far are kept.
     */
    private void loadPreferences(JSONObject datasource){
        preferenceKeys.clear();
        try {
            for (int i = 0; i < datasource.length(); i++){
                preferenceKeys.add(datasource.names().getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, not static, so it can read preferenceKeys, emptyTextView and the resources of the
     * enclosing view.
     */
    public class VerticalItemsAdapter extends RecyclerView.Adapter<VerticalItemsAdapter.MyViewHolder>{

        private JSONObject datasource;
        /**
         * One of the PROFILE constants; fixed for this adapter's life and also read by
         * MyViewHolder.
         */
        int type;

        public VerticalItemsAdapter(JSONObject datasource, int type) {
            this.type = type;
            this.datasource = datasource;
        }

        @NonNull
        @Override
        public VerticalItemsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Allergies and concerns share one row layout, and wants and dislikes share another;
            // res stays 0 for any other type.
            int res = 0;
            switch (type){
                case PROFILE_ALLERGIES:
                    res = R.layout.dietary_recyclerview_item;
                    break;
                case PROFILE_CONCERNS:
                    res = R.layout.dietary_recyclerview_item;
                    break;
                case PROFILE_DIETARY_WANTS:
                    res = R.layout.dietary_likes_dislikes_recyclerview_item;
                    break;
                case PROFILE_DIETARY_DISLIKES:
                    res = R.layout.dietary_likes_dislikes_recyclerview_item;
                    break;
            }

            View view = null;

            switch (type){
                case PROFILE_ALLERGIES:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(res, parent, false);
                    break;
                case PROFILE_CONCERNS:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(res, parent, false);
                    break;
                case PROFILE_DIETARY_WANTS:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(res, parent, false);
                    break;
                case PROFILE_DIETARY_DISLIKES:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(res, parent, false);
                    break;
            }


            // The holder looks up its child views by the same type, so layout and lookups stay
            // matched.
            return new VerticalItemsAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // The title is the first string in the array stored under this position's key, so a
            // key mapped to ["Alpha", "Beta"] shows Alpha. On a JSONException the title stays
            // empty.
            String title = "";
            try {
                title = datasource.getJSONArray(datasource.names().getString(position)).getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(String.valueOf(type), datasource.toString());
            int res;

            // The same position indexes preferenceKeys, which was built from the same names()
            // list, so title and image refer to one key.
            String key = preferenceKeys.get(position);
            String image_name = "";

            switch (type){
                case PROFILE_ALLERGIES:

                    // The NONE key maps to the avoid_none drawable. Any other key is lowercased
                    // and used as a drawable name, so GLUTEN looks up gluten in this app's
                    // package.
                    if (key.equals("NONE")){
                        image_name = "avoid_none";
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    } else {
                        image_name = key.toLowerCase();
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    }

                    holder.imageView.setBackgroundResource(res);

                    holder.dietTitle.setText(title);
                    holder.imageButton.setBackgroundResource(R.drawable.avoid_red);
                    // The button is given a background but then hidden, so allergy rows show only
                    // image and title.
                    holder.imageButton.setVisibility(GONE);

                    break;
                case PROFILE_CONCERNS:
                    // Concerns prefix the key with goal_ and keep its case, so key x looks up
                    // goal_x. These rows keep the button visible with a green arrow.
                    image_name = "goal_" + key;
                    res = getResources().getIdentifier(image_name,
                            "drawable",
                            getContext().getPackageName());
                    holder.imageView.setBackgroundResource(res);

                    holder.dietTitle.setText(title);
                    holder.imageButton.setBackgroundResource(R.drawable.forward_arrow_green_drawable);
                    break;
                case PROFILE_DIETARY_WANTS:

                    // Wants and dislikes use the same image rule as allergies and never touch
                    // imageButton.
                    if (key.equals("NONE")){
                        image_name = "avoid_none";
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    } else {
                        image_name = key.toLowerCase();
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    }
                    holder.imageView.setBackgroundResource(res);
                    holder.dietTitle.setText(title);
                    break;
                case PROFILE_DIETARY_DISLIKES:

                    if (key.equals("NONE")){
                        image_name = "avoid_none";
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    } else {
                        image_name = key.toLowerCase();
                        res = getResources().getIdentifier(image_name,
                                "drawable",
                                getContext().getPackageName());
                    }
                    holder.imageView.setBackgroundResource(res);
                    holder.dietTitle.setText(title);
                    break;
            }




        }

        /**
         * Also toggles the empty text. names() is null for an object with no keys, so the text
         * appears and the count is 0; otherwise the text hides and the count equals the number of
         * keys.
         */
        @Override
        public int getItemCount() {
            if (datasource.names() != null){
                emptyTextView.setVisibility(GONE);
                return datasource.names().length();
            }
            else {
                emptyTextView.setVisibility(VISIBLE);
                return 0;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            public TextView dietTitle;

            public ConstraintLayout constraintLayout;

            public ImageButton imageButton;

            public ImageView imageView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                // Only allergy and concern rows look up the button. For wants and dislikes
                // imageButton remains null, and onBindViewHolder does not use it for them.
                switch (type){
                    case PROFILE_ALLERGIES:
                        dietTitle = itemView.findViewById(R.id.title_text_view);
                        constraintLayout = itemView.findViewById(R.id.main_layout);
                        imageButton = itemView.findViewById(R.id.button);
                        imageView = itemView.findViewById(R.id.image_view);
                        break;
                    case PROFILE_CONCERNS:
                        dietTitle = itemView.findViewById(R.id.title_text_view);
                        constraintLayout = itemView.findViewById(R.id.main_layout);
                        imageButton = itemView.findViewById(R.id.button);
                        imageView = itemView.findViewById(R.id.image_view);
                        break;
                    case PROFILE_DIETARY_WANTS:
                        dietTitle = itemView.findViewById(R.id.title_text_view);
                        constraintLayout = itemView.findViewById(R.id.main_layout);
                        imageView = itemView.findViewById(R.id.image_view);
                        break;
                    case PROFILE_DIETARY_DISLIKES:
                        dietTitle = itemView.findViewById(R.id.title_text_view);
                        constraintLayout = itemView.findViewById(R.id.main_layout);
                        imageView = itemView.findViewById(R.id.image_view);
                        break;
                }
            }

        }
    }

}
