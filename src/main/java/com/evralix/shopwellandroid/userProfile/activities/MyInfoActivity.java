/*
 * Hosts MyInfoFragment in the layout's fragment container and sends back presses to that
 * fragment's backButtonCallback.
 */
package com.evralix.shopwellandroid.userProfile.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.userProfile.fragments.MyInfoFragment;

public class MyInfoActivity extends SWBaseActivity {

    MyInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_info);

        // The fragment is created only when the field is empty. replace then swaps out whatever
        // fragment_container already holds, including a fragment restored when the activity is
        // recreated.
        if (infoFragment == null) {
            infoFragment = new MyInfoFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, infoFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // onCreate always sets infoFragment, so from then on back presses go to the fragment
        // callback and not to the default handling.
        if (infoFragment != null) {
            infoFragment.backButtonCallback.backButtonPressed();
        } else {
            super.onBackPressed();
        }
    }

}
