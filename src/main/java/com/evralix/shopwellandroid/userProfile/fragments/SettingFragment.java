/*
 * Builds the profile settings screen: a fixed four-row list whose taps open app info, the privacy
 * policy, the terms of service or a logout confirmation inside the host tab activity. Each row's
 * action is tied to its list position, so the adapter's click switch and guest check must follow
 * the order of the list built in onCreateView. Tapping the header counts taps, and every tenth tap
 * by a guest opens a picker that stores a server environment and broadcasts the change locally.
 * Logging out clears stored session data, then replaces the tab activity with the login start
 * screen.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends SWBaseFragment {

    private RecyclerView recyclerView;
    private TextView titleTextView;
    /**
     * Counts header taps for the fragment's lifetime and is reset only when the picker opens.
     */
    private int tapCount = 0;
    /**
     * Set in onCreateView and read later by the picker and its click handler.
     */
    SWPrefereneces prefereneces;

    public SettingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_setting, container, false);
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        // Order matters: the adapter maps positions 0 to 3 to these actions and hides position 3
        // for guests.
        List<Object> datasource = new ArrayList<>();
        datasource.add("App Info");
        datasource.add("Privacy Policy");
        datasource.add("Terms of Service");
        datasource.add("Logout");

        titleTextView = fragmentView.findViewById(R.id.header_text);
        // Hidden entry point to the environment picker; see serverSelect.
        titleTextView.setOnClickListener(this::serverSelect);
        Adapter adapter = new Adapter(datasource);
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));

        return fragmentView;
    }

    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // Not cancelable by back press or outside touch, so the user must pick Yes or Cancel.
        builder.setTitle("")
                .setMessage("Are you sure you want to log out?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // logOut finishes the host activity, so this dismiss runs while that
                        // activity is closing.
                        logOut();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Runs on each header tap. The count rises on every tap, but the picker opens only when the
     * count is a multiple of ten and the user is a guest. For example, taps 1 to 9 do nothing, and
     * tap 10 opens the picker and resets the count to 0. For a non-guest, tap 10 leaves the count
     * at 10, so the next chance is tap 20.
     */
    public void serverSelect(View v) {
        final String[] serverEndpointNames = {"STAGING", "PREPROD", "PROD"};
        tapCount = tapCount + 1;
        if (tapCount % 10 == 0 && SWUtils.checkGuest()) {
            tapCount = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("");
            // An unknown environment leaves no item checked
            int selectedServer = serverEndpointNames.length;
            // The stored name is matched exactly against the three labels to preselect the current
            // one.
            String environmentName = prefereneces.getEnvironmentName();

            for(int i=0;i<serverEndpointNames.length;i++) {
                if (serverEndpointNames[i].equals(environmentName)) {
                    selectedServer = i;
                    break;
                }
            }
                builder.setSingleChoiceItems(serverEndpointNames, selectedServer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label itself, for example PROD, is what setupEnvironment receives.
                        String serverURL = serverEndpointNames[which];

                        prefereneces.setupEnvironment(serverURL);

                        // The local broadcast lets in-process receivers registered for
                        // host_url_changed react to the switch. It is sent on every choice, even
                        // when the current item is picked again.
                        Intent intent = new Intent("host_url_changed");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    }
                });

            // OK only closes the dialog, because the choice was already stored when the item was
            // tapped.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            AlertDialog alert = builder.create();
            // Outside touches don't close it, so OK is the way out.
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        }
    }

    /**
     * The logout event is logged while session data still exists. Then stored preferences and the
     * referral SDK session are cleared and the tab activity runs its own logout. The login start
     * screen is opened before the tab activity finishes.
     */
    private void logOut() {
        // Log out event
        logEvent("Profile: Logout");
        new SWPrefereneces(SWApplication.getAppContext()).logout();

        Branch.getInstance().logout();

        // Assumes the host is MainTabBarActivity; any other host makes this cast throw.
        MainTabBarActivity tabBarActivity = (MainTabBarActivity) this.getActivity();
        tabBarActivity.logOut();

        Intent intentToLogin = new Intent(this.getActivity(), PageOne.class);
        intentToLogin.putExtra("guestFlow", "logOut");
        // If the login screen is already in the task, the activities above it are closed rather
        // than a new copy being stacked on top.
        intentToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentToLogin);
        tabBarActivity.finish();
    }

    @Override
    protected String getScreenEventViewName() {
        return "Profile: Settings";
    }

    /**
     * Binds each label to a card and routes card taps by adapter position.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        List datasource;

        public Adapter(List datasource) {
            this.datasource = datasource;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_listview_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.title.setText(datasource.get(position).toString());

            // Hides the Logout row for guests, since position 3 is Logout in the list order.
            if(SWUtils.checkGuest() && position == 3) {
                holder.cardView.setVisibility(View.GONE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTabBarActivity tabBarActivity = (MainTabBarActivity) getActivity();
                    switch (position) {
                        case 0:
                            tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, new AppInfoFragment(), true);
                            break;
                        case 1: {
                            PrivacyFragment fragment = new PrivacyFragment();
                            Bundle bundle = new Bundle();
                            // Marks the profile flow so the page reports its profile analytics
                            // name.
                            bundle.putBoolean("is_logged_in_flow", true);
                            fragment.setArguments(bundle);
                            tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, fragment, true);
                        }
                            break;
                        case 2: {

                            TermsOfServiceFragment fragment = new TermsOfServiceFragment();
                            Bundle bundle = new Bundle();
                            // Same flag as for the privacy page, so the terms page also reports
                            // under its profile name.
                            bundle.putBoolean("is_logged_in_flow", true);
                            fragment.setArguments(bundle);
                            tabBarActivity.pushFragments(tabBarActivity.mCurrentTab, fragment, true);

                        }
                            break;
                        case 3:
                        // Only asks for confirmation; logOut runs only if Yes is chosen.
                        showLogOutDialog();
                            break;
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return datasource.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView title;

            public MyViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.card_view);
                title = itemView.findViewById(R.id.title_text_view);

            }
        }
    }

}
