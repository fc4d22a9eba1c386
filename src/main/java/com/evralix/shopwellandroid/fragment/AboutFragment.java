/*
 * Inflates the About settings layout and, while creating its view, resets the user's flagged-avoid
 * state and registers itself as the host's current fragment. It then titles the action bar
 * "Settings", builds a Pref and records SETTINGS_ABOUT as the fragment state.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

/**
 * Settings "About" screen. It only inflates its layout and registers itself with the hosting
 * EvraLixActivity, which must be the host because of the casts below.
 */
public class AboutFragment extends Fragment {

    /**
     * Set from getContext() on each onCreateView and used here only to construct pref.
     */
    Context context;
    Pref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	
        View mainLayout = inflater.inflate(R.layout.activity_login_about, 
        		container, false);

        /* Reset the user's flagged-avoid state:
         */
        User.getInstance().resetFlaggedAvoid();

        ((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();

        this.context = getContext();

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);

		// getSupportActionBar() returns null when the host has no action bar; the
		// NullPointerException is caught so the layout is still returned, just without a title.
		try {
			((EvraLixActivity) getActivity()).getSupportActionBar().
				setTitle("Settings");
		} catch (NullPointerException e) { e.printStackTrace(); }

        this.pref = new Pref(context);

        ((EvraLixActivity) getActivity()).
			setFragmentState(FragmentState.SETTINGS_ABOUT);
		((EvraLixActivity) getActivity()).
			tryInvalidateOptionsMenu();
		
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }


}
