/*
 * Lists the logged-in user's profile and any family member profiles in a two-column grid, with a
 * back button and a button to add a member. Profiles are read from stored preferences, not the
 * network. onResume rebuilds profileList each time the fragment comes to the foreground, so
 * changes made on a pushed screen show up on return. Each row is a map holding "imageUrl" and
 * "name", and the adapter reads profileList directly. Tapping a row or the add button pushes
 * AddEditMemberProfileFragment onto the current tab with a "type" argument that selects edit or
 * add.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManageProfileFragment extends Fragment {
    /**
     * Rebuilt in onResume: the logged-in user comes first if present, followed by family members
     * in the order the preferences return them.
     */
    public ArrayList<Map<String, String>> profileList;
    public RecyclerView recyclerView;
    public Button addButton;
    public ImageButton previousButton;
    public SWPrefereneces prefereneces;
    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View manageProfileView = inflater.inflate(R.layout.fragment_manage_profile, container, false);

        // Created here because onCreateView runs before onResume, which reads profiles through
        // this object.
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        previousButton = (ImageButton) manageProfileView.findViewById(R.id.back_button);
        addButton = (Button) manageProfileView.findViewById(R.id.add_button);

        Adapter adapter = new Adapter();

        recyclerView = (RecyclerView) manageProfileView.findViewById(R.id.recycler_view);
        // Two columns that scroll vertically; a staggered grid lets rows of different heights pack
        // without aligning across columns.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEditMemberProfileFragment fragment = new AddEditMemberProfileFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("type", 2); // 1 == Edit Profile and 2 == Add Member
                fragment.setArguments(bundle);

                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                // Pushing onto the current tab's stack means going back returns here, and onResume
                // then reloads the list, including any new member.
                activity.pushFragments(activity.mCurrentTab, fragment, true);

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                // Leaves this screen by popping it from the host activity's fragment stack.
                activity.popFragments();
            }
        });


        return manageProfileView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public void onResume() {

        super.onResume();

        // A fresh list on each resume keeps entries from being duplicated when the fragment
        // resumes more than once.
        profileList = new ArrayList<>();
        ArrayList<Map<String, String>> dataList = new ArrayList<>();
        ArrayList<SWUser> familyMembers = prefereneces.getAllFamilyMember();
        SWUser mySelf = prefereneces.getLoggedInUser();

        // The user goes in first so that position 0 means the user's own profile, which the row
        // click handler relies on.
        if (mySelf != null) {
            Map<String, String> data = new HashMap<>();
            data.put("imageUrl", mySelf.imageUrl);
            data.put("name", mySelf.userName);
            profileList.add(data);
        }

        // A null family list is treated as having no members, so only the user's entry, if any, is
        // shown.
        if (familyMembers != null) {
            for (int i = 0; i < familyMembers.size(); i++) {
                Map<String, String> data = new HashMap<>();
                data.put("imageUrl", familyMembers.get(i).imageUrl);
                data.put("name", familyMembers.get(i).userName);
                profileList.add(data);
            }
        }

        // The adapter reads profileList itself, so notifying after the rebuild is what makes the
        // grid show the new entries.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Binds each profile map to a grid cell with a picture and a name, and opens the edit screen
     * on tap.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView profilePicture;
            public TextView profileName;
            public LinearLayout mainLayout;

            public MyViewHolder(View view) {
                super(view);
                profileName = (TextView) view.findViewById(R.id.profile_name);
                mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
                profilePicture = (CircleImageView) view.findViewById(R.id.profilePicture_image_view);
            }
        }

        public Adapter() {
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.manage_profile_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            String imageUrl = profileList.get(position).get("imageUrl");

            // Empty or null URLs show the default picture, replacing any left from a recycled row.
            if (imageUrl != null && !imageUrl.equals("")) {
                Picasso.get().load(imageUrl).fit().placeholder(R.drawable.animation_loader).centerInside().into(holder.profilePicture);
            } else {
                Picasso.get().load(R.drawable.profile_image).fit().centerInside().into(holder.profilePicture);
            }

            // The name is set on every bind so a recycled cell shows this position's profile.
            holder.profileName.setText(profileList.get(position).get("name"));


            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddEditMemberProfileFragment fragment = new AddEditMemberProfileFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1); // 1 == Edit Profile and 2 == Add Member

                    // Position 0 is the user's own profile only when a user is logged in.
                    // Otherwise the first family member lands at 0 and is marked as family.
                    if (position == 0 && prefereneces.getLoggedInUser() != null) {
                        bundle.putBoolean("isFamily", false);
                    } else {
                        bundle.putBoolean("isFamily", true);
                    }

                    // The edit screen receives the display name and the isFamily flag rather than
                    // a list index.
                    bundle.putString("userName", profileList.get(position).get("name"));
                    fragment.setArguments(bundle);

                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, fragment, true);

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the user's entry, if present, plus every stored family member, as built in
            // onResume.
            return profileList.size();
        }
    }


    /**
     * Adds a top offset to grid items: with a space of 40, the item at layout position 1 gets 40
     * pixels above it, while positions 0, 2, 3 and onward get 1 pixel.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Top offset in pixels, used only for the item at layout position 1.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) == 1)
                outRect.top = space;
            else
                outRect.top = 1;
        }
    }

}
