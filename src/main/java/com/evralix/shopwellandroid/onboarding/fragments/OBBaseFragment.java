/*
 * Lets onboarding screens leave onboarding for the main tab screen.
 */
package com.evralix.shopwellandroid.onboarding.fragments;

import android.content.Intent;

import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

public class OBBaseFragment extends SWBaseFragment {

    protected void gotoMainTabBarScreen()
    {
        Intent intent = new Intent(getContext(), MainTabBarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ----- BRANCH ----- //
        // Put the Branch data as extra to the Intent
        if(getActivity().getIntent().hasExtra("branch_referring_parameters"))
        {
            intent.putExtra("branch_referring_parameters", getActivity().getIntent().getStringExtra("branch_referring_parameters"));
        }

        startActivity(intent);

        // Finishing the host closes the onboarding activity.
        getActivity().finish();
    }
}
