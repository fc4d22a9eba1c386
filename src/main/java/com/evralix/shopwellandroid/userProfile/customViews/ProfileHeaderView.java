/*
 * A horizontal strip of family-profile avatars followed by an "add member" tile.
 * updateProfileHeaderData sets an Adapter over a list of maps, which it reads by the keys
 * "imageUrl" and "name". The adapter adds one footer position after the last profile. Tapping a
 * profile calls setSelectedProfile, which rebinds every row, and then tells the optional
 * UserClicked listener. Tapping the footer opens AddEditMemberProfileFragment on the current tab
 * of the hosting MainTabBarActivity. The highlighted avatar is chosen from the SWPrefereneces
 * selected-profile index, not from selectedProfileIndex.
 */
package com.evralix.shopwellandroid.userProfile.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.userProfile.fragments.AddEditMemberProfileFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class ProfileHeaderView extends ConstraintLayout {

    public RecyclerView recyclerView;
    public ImageButton manageProfileBtn;
    private SWPrefereneces prefereneces;
    /**
     * Starts at -1 and changes only through setSelectedProfile. The highlight in onBindViewHolder
     * does not read it.
     */
    public int selectedProfileIndex = -1;
    /**
     * Optional listener. A profile click calls it after the selection is updated, and the call is
     * skipped when it is null.
     */
    public UserClicked userClicked;



    public ProfileHeaderView(Context context) {
        super(context);
        innit();
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.profile_header_view, this);

        // The preferences are built from the application context, not the view's context, and are
        // read on every profile bind.
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        manageProfileBtn = findViewById(R.id.manage_profile_button);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void updateProfileHeaderData(ArrayList<Map<String, String>> data) {
        Adapter adapter = new Adapter(data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Call this only after updateProfileHeaderData, because it rebinds through the current
     * adapter.
     */
    public void setSelectedProfile(int index) {
        selectedProfileIndex = index;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Map<String, String >> datasource;

        /**
         * View type codes. The footer takes exactly one position, the one after the last profile.
         */
        private static final int TYPE_ITEM = 2;
        private static final int TYPE_FOOTER = 1;

        public Adapter(ArrayList<Map<String, String>> questionnaireItems) {
            datasource = questionnaireItems;
        }

        // The position after the last profile is the "add member" footer
        @Override
        public int getItemViewType(int position) {
            // With three profiles, positions 0 to 2 are items and position 3 is the footer. With
            // an empty list only position 0 exists, and it is a footer.
            if (position == datasource.size()) {
                return TYPE_FOOTER;
            } else if (datasource.size() == 0) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder = null;

            // The holder class matches the view type from getItemViewType, and onBindViewHolder
            // tells the two apart with instanceof.
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_header_recyclerview_item, viewGroup, false);
                viewHolder = new ItemViewHolder(view);
            }
            else if (viewType == TYPE_FOOTER) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_header_footer_item, viewGroup, false);
                viewHolder = new FooterViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if(holder instanceof ItemViewHolder) {

                // The selected avatar gets a white border of width 5 and the bold font. Every
                // other avatar gets width 0 and the regular font. Both branches set all three
                // values so a recycled row never keeps an old highlight. The font is loaded from
                // assets on each bind.
                if (prefereneces.getKeySelectedProfileIndex() == position){

                    ((ItemViewHolder) holder).profilePicture.setBorderWidth(5);
                    ((ItemViewHolder) holder).profilePicture.setBorderColor(Color.parseColor("#FFFFFF"));
                    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/hinted_averta_bold.ttf");
                    ((ItemViewHolder) holder).profileName.setTypeface(face);
                }
                else
                {
                    ((ItemViewHolder) holder).profilePicture.setBorderWidth(0);
                    ((ItemViewHolder) holder).profilePicture.setBorderColor(Color.parseColor("#000000"));
                    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/hinted_averta_regular.ttf");
                    ((ItemViewHolder) holder).profileName.setTypeface(face);

                }

                String imageUrl;
                imageUrl = datasource.get(position).get("imageUrl");
                // A null or empty imageUrl loads the bundled profile image instead. Either way
                // Picasso shows the loader animation while loading and fits the image centred
                // inside the view.
                if(imageUrl != null && !imageUrl.equals("")){
                    Picasso.get().load(imageUrl).fit().placeholder(R.drawable.animation_loader).centerInside().into(((ItemViewHolder) holder).profilePicture);
                }
                else{
                    Picasso.get().load(R.drawable.profile_image).fit().placeholder(R.drawable.animation_loader).centerInside().into(((ItemViewHolder) holder).profilePicture);
                }

                ((ItemViewHolder) holder).profileName.setText(datasource.get(position).get("name"));
                ((ItemViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedProfile(position);

                        if(userClicked != null){
                            userClicked.itemClicked(position);
                        }
                    }
                });
            }

            if(holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes 2 to the fragment under the key "type". The cast needs this view
                        // to be created with a MainTabBarActivity as its context, and the fragment
                        // is pushed onto that activity's current tab.
                        AddEditMemberProfileFragment fragment = new AddEditMemberProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        fragment.setArguments(bundle);
                        MainTabBarActivity activity = (MainTabBarActivity) getContext();
                        activity.pushFragments(activity.mCurrentTab, fragment, true);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the profile count, to make room for the footer. For example, three
            // profiles give a count of 4.
            if (datasource != null) {
                return datasource.size() + 1;
            } else {
                //return 1 because we have Footer view
                return 1;
            }
        }

        /**
         * Both holders look up the same three view ids in their own layouts. For the footer only
         * mainLayout is used, to attach the click listener.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView profilePicture;
            public TextView profileName;
            public LinearLayout mainLayout;
            public ItemViewHolder(View view) {
                super(view);
                profileName = view.findViewById(R.id.profile_name);
                mainLayout = view.findViewById(R.id.main_layout);
                profilePicture = view.findViewById(R.id.profilePicture_image_view);
            }
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView profilePicture;
            public TextView profileName;
            public LinearLayout mainLayout;
            public FooterViewHolder(View footerView) {
                super(footerView);
                profileName = footerView.findViewById(R.id.profile_name);
                mainLayout = footerView.findViewById(R.id.main_layout);
                profilePicture = footerView.findViewById(R.id.profilePicture_image_view);

            }
        }
    }

    /**
     * Implemented by whoever owns this view, to learn which profile position was tapped.
     */
    public interface UserClicked{
        void itemClicked(int position);
    }
}
