/*
 * Builds the settings screen. onCreateView registers the fragment and its navigation state with
 * the host EvraLixActivity, hides the nav bar, sets the title, and creates the Pref store that
 * onViewCreated then reads. onViewCreated wires each row: the info rows switch fragments after a
 * 250 ms delay, the two opt-in checkboxes send the new value through MobileAPI and save it in
 * Pref, and the sign-out row asks for confirmation first. All AsyncResponse callbacks are empty,
 * so server replies and errors from the opt-in saves have no effect on the screen.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.Login_Signout;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

/**
 * Implements AsyncResponse so it can be passed to MobileAPI as the receiver of request results.
 */
public class SettingsFragment extends Fragment implements AsyncResponse {

    /**
     * Application context, taken from the fragment's context in onCreateView; Pref is built from
     * it.
     */
    private Context context;
    /**
     * Assigned in onCreateView, which runs before onViewCreated reads the stored flags from it.
     */
    private Pref pref;
    /**
     * Kept as fields because the opt-in handlers read the box state after the click has toggled
     * it.
     */
    private CheckBox emailOptIn;
    private CheckBox healthNewsOptIn;

    public SettingsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.activity_login_settings, container, false);

        // Runs every time the view is built, including when the fragment comes back from the back
        // stack, before the options menu is invalidated.
        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity)this.getActivity()).tryInvalidateOptionsMenu();

        context = this.getContext().getApplicationContext();
        ((EvraLixActivity)this.getActivity()).setCurrentFragment(this);
        ((EvraLixActivity)this.getActivity()).setFragmentState(FragmentState.SETTINGS);
        ((EvraLixActivity)this.getActivity()).hideNavBar();

        // getSupportActionBar can return null; the resulting exception is caught and logged so the
        // rest of setup still runs.
        try
        {
            ((EvraLixActivity)this.getActivity()).getSupportActionBar().setTitle("Settings");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Must exist before onViewCreated, which reads the subscribe and health news flags from
        // it.
        pref = new Pref(context);
        ((EvraLixActivity)this.getActivity()).setNavigationState(EvraLixActivity.NavigationState.SETTINGS);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.aboutRelativeLayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage_AboutEvralix();
            }
        });

        RelativeLayout feedbackRelativeLayout = (RelativeLayout)view.findViewById(R.id.feedbackRelativeLayout);
        feedbackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage_Feedback();
            }
        });

        RelativeLayout termsRelativeLayout = (RelativeLayout)view.findViewById(R.id.termsRelativeLayout);
        termsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage_TermsOfService();
            }
        });

        RelativeLayout privacyRelativeLayout = (RelativeLayout)view.findViewById(R.id.privacyRelativeLayout);
        privacyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage_PrivacyPolicy();
            }
        });

        RelativeLayout connectedStores = (RelativeLayout)view.findViewById(R.id.connectedStoresRelativeLayout);
        connectedStores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A click listener, not a checked-change listener, so the setChecked calls below restore
        // the saved state without sending a server update.
        emailOptIn = (CheckBox) view.findViewById(R.id.emailSubCheckBox);
        emailOptIn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage_ReceiveEmail();
            }
        });
        // Only ever checks the box; when the stored flag is false the box keeps its layout
        // default.
        if( pref.getStoredSubscribe() ) {
            emailOptIn.setChecked(true);
        }

        healthNewsOptIn = (CheckBox) view.findViewById(R.id.healthNewsSubCheckBox);
        healthNewsOptIn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage_HealthNewsOptIn();
            }
        });
        // Unlike the email box, this sets the stored value either way.
        healthNewsOptIn.setChecked(pref.getStoredHealthNewsFlag());

        view.findViewById(R.id.signOutTextView).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionbarForward(view);
            }
        });

        // With neither a stored user nor a stored Facebook access token, the whole opt-in group is
        // hidden.
        if( "".equals(pref.getStoredUser()) && "".equals(pref.getStoredFacebookAccessToken()) ) {
            view.findViewById(R.id.prefCheckBoxes).setVisibility(View.GONE);
        }
    }

    /**
     * The switch runs 250 ms after the click on the current thread's looper; the null check covers
     * the fragment being detached during that wait.
     */
    public void openPage_TermsOfService() {
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                EvraLixActivity activity = (EvraLixActivity)SettingsFragment.this.getActivity();
                if( activity != null ) activity.startFragment( FragmentState.SETTINGS_TOS, null, true );
            }
        }, 250 );
    }

    public void openPage_PrivacyPolicy() {
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                EvraLixActivity activity = (EvraLixActivity)SettingsFragment.this.getActivity();
                if( activity != null ) activity.startFragment( FragmentState.SETTINGS_PRIVACY, null, true );
            }
        }, 250 );
    }

    public void openPage_AboutEvralix() {
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                EvraLixActivity activity = (EvraLixActivity)SettingsFragment.this.getActivity();
                if( activity != null ) activity.startFragment( FragmentState.SETTINGS_ABOUT, null, true );
            }
        }, 250 );
    }

    public void openPage_Feedback() {
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                EvraLixActivity activity = (EvraLixActivity)SettingsFragment.this.getActivity();
                if( activity != null ) activity.startFragment( FragmentState.SETTINGS_FEEDBACK, null, true );
            }
        }, 250 );
    }

    /**
     * Sends the value the box shows after the toggle: unchecked sends subscribe=false and stores
     * false, checked sends true. The local flag is saved immediately, without waiting for the
     * reply, and the MAIN pref set is cleared in both cases.
     */
    public void openPage_ReceiveEmail() {
        if( !emailOptIn.isChecked() ) {
            MobileAPI map = new MobileAPI(this, "Saving settings");
            map.read("https://", "/user/updateMobile.json?subscribe=false");
            pref.setStoredSubscribe(false);
        } else {
            MobileAPI map = new MobileAPI(this, "Saving settings");
            map.read("https://", "/user/updateMobile.json?subscribe=true");
            pref.setStoredSubscribe(true);
        }
        pref.clearPrefSet("MAIN");
    }

    /**
     * Like openPage_ReceiveEmail: the click has already toggled the box.
     */
    public void openPage_HealthNewsOptIn() {
        if( !healthNewsOptIn.isChecked() )
        {
            MobileAPI map = new MobileAPI(this, "Saving settings");
            map.read("https://", "/user/updateMobile.json?healthnews_notification=false");
            pref.setStoredHealthNewsFlag(false);
        }
        else
        {
            MobileAPI map = new MobileAPI(this, "Saving settings");
            map.read("https://", "/user/updateMobile.json?healthnews_notification=true");
            pref.setStoredHealthNewsFlag(true);
        }
        pref.clearPrefSet("MAIN");
    }

    /**
     * Opens the sign-out confirmation for the sign-out text view.
     */
    public void actionbarForward(View view)
    {
        displayLogOutDialog(view, this.getActivity());
    }

    // Show Log out
    protected void displayLogOutDialog(View itemView, Context context){
        final Dialog dialog = new Dialog(this.getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_login_signout);

        TextView textViewYES = (TextView) dialog.findViewById(R.id.textViewYES);
        textViewYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // YES closes the dialog, starts Login_Signout, and finishes the host activity so
                // the user cannot return to it with Back.
                dialog.dismiss();
                Intent i = new Intent(SettingsFragment.this.getActivity(), Login_Signout.class);
                startActivity(i);
                SettingsFragment.this.getActivity().finish();
            }
        });

        TextView textViewNO= (TextView) dialog.findViewById(R.id.textViewNO);
        textViewNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
       dialog.show();

    }

    /**
     * These callbacks do nothing, so connection, server and timeout failures from the opt-in
     * requests give no feedback here.
     */
    @Override
    public void gotoSignIn() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void processResult(String result, int API_COMMAND) {
    }
}
