/*
 * Runs onboarding: on creation it shows the health-concerns fragment in fragment_container and
 * reads from the is_logged_user extra whether the user is logged in. That flag is refreshed when a
 * new intent arrives, and it decides whether back presses are honoured. gotoMainTabBarScreen
 * starts the main tab bar, carrying over any branch_referring_parameters extra from the current
 * intent, then closes this screen.
 */
package com.evralix.shopwellandroid.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.onboarding.fragments.OBHealthConcernsFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

public class OnBoardingActivity extends SWBaseActivity {

    private SWPrefereneces prefereneces;

    public boolean isLoggedInUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        setContentView(R.layout.activity_on_boaring);

        if (getIntent().hasExtra("is_logged_user")) {
            isLoggedInUser = getIntent().getBooleanExtra("is_logged_user", false);
        }

        // This runs on every onCreate, including after recreation, so a new fragment replaces
        // whatever the fragment manager restored into the container.
        OBHealthConcernsFragment activeFragment = new OBHealthConcernsFragment();

        // Start with a new fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, activeFragment);
        transaction.commit();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as the one in gotoMainTabBarScreen, read the
        // new extras; if the new intent lacks is_logged_user, the earlier flag value stays.
        setIntent(intent);

        if (getIntent().hasExtra("is_logged_user")) {
            isLoggedInUser = getIntent().getBooleanExtra("is_logged_user", false);
        }
    }

    @Override
    public void onBackPressed() {
        /**
         * Back button allows only for logged in users
         */
        if (isLoggedInUser) {
            super.onBackPressed();
        }
    }

    private void gotoMainTabBarScreen() {
        Intent tabbarIntent = new Intent(this, MainTabBarActivity.class);
        // CLEAR_TOP removes any activities above an existing MainTabBarActivity in the task, and
        // finish() below drops this screen, so pressing back from the tab bar does not return
        // here.
        tabbarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tabbarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pass the Branch referring params over
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("branch_referring_parameters")) {
            tabbarIntent.putExtra("branch_referring_parameters", intent.getStringExtra("branch_referring_parameters"));
        }
        startActivity(tabbarIntent);
        finish();
    }
}
