/*
 * Hosts the login and sign-up flow in one fragment container, starting with PageOneFragment.
 * Migration credentials in the launch intent are handed to that fragment once and then removed
 * from the intent. Activity results are forwarded only to PageOneFragment. The back key depends on
 * which fragment is present: email sign-in or sign-up leaves for MainTabBarActivity, and the
 * gender and date-of-birth steps block with an alert. Otherwise the back stack is popped in the
 * logOut guest flow, or the default handling applies.
 */
package com.evralix.shopwellandroid.login.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.login.fragments.EmailSignInFragment;
import com.evralix.shopwellandroid.login.fragments.EmailSignUpFragment;
import com.evralix.shopwellandroid.login.fragments.PageOneFragment;
import com.evralix.shopwellandroid.login.fragments.SelectDateOfBirthFragment;
import com.evralix.shopwellandroid.login.fragments.SelectGenderFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

import java.util.List;

public class PageOne extends SWBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_one);
        overridePendingTransition(0, 0);

        PageOneFragment fragment = new PageOneFragment();

        // Both migrate_email and migrate_password must be present. The whole extras bundle goes to
        // the fragment, then the intent's extras are replaced with an empty bundle, so later reads
        // of getIntent() no longer see the credentials.
        if(getIntent().getStringExtra("migrate_email")!=null&&getIntent().getStringExtra("migrate_password")!=null){
            fragment.setArguments(getIntent().getExtras());
            getIntent().replaceExtras(new Bundle());
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onNewIntent(Intent intent){
        // Stores the newest intent, so the guestFlow and branch_referring_parameters lookups in
        // onBackPressed and gotoMainTabBarScreen read its extras.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only PageOneFragment instances receive results here; other fragments in the
                // manager get nothing from this activity.
                if (fragment instanceof PageOneFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Fragments are checked in the manager's list order, and the first matching type
            // decides. A list with none of these types falls through to the guestFlow check.
            for (Fragment fragment : fragments) {
                if (fragment instanceof EmailSignUpFragment || fragment instanceof EmailSignInFragment) {
                    gotoMainTabBarScreen();
                    return;
                }
                else if (fragment instanceof SelectGenderFragment) {
                    displaySimpleDialog("Alert!", "Please select your gender.");
                    return;
                }
                else if (fragment instanceof SelectDateOfBirthFragment) {
                    displaySimpleDialog("Alert!", "Please select your date of birth.");
                    return;
                }
            }
        }

        // Calling equals on the literal means a missing guestFlow extra compares false instead of
        // throwing.
        if("logOut".equals(getIntent().getStringExtra("guestFlow"))){
            getSupportFragmentManager().popBackStack();

        } else
            super.onBackPressed();
    }


    /**
     * Starts the main tab screen with NEW_TASK and CLEAR_TOP, copying branch_referring_parameters
     * when the current intent has it, then closes this activity.
     */
    private void gotoMainTabBarScreen() {

        Intent intentMainTabBar = new Intent(PageOne.this, MainTabBarActivity.class);
        intentMainTabBar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMainTabBar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("branch_referring_parameters")) {
            String branchReferringParams = intent.getStringExtra("branch_referring_parameters");
            intentMainTabBar.putExtra("branch_referring_parameters", branchReferringParams);
        }

        startActivity(intentMainTabBar);
        finish();
    }
}
