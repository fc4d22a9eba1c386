/*
 * Shows the terms of service. onCreateView prepares the host activity's title, current fragment,
 * fragment state and menu, and then onViewCreated loads a fixed terms page from the web into the
 * layout's WebView.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

public class TermsOfServiceFragment extends Fragment
{
  Pref pref;
  Context context;



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.activity_login_termsofservice, container, false);

    // The options menu is refreshed here and again once the fragment state is set below, so the
    // final menu matches the terms screen.
    User.getInstance().resetFlaggedAvoid();
    ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

    context = getContext().getApplicationContext();
    ((EvraLixActivity) getActivity()).setCurrentFragment(this);

    // Setting the title is wrapped so that a missing action bar only prints a stack trace instead
    // of stopping the fragment from showing.
    try {
      ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle( "Terms of Service");
    } catch (Exception e) {
      e.printStackTrace();
    }

    pref = new Pref(context);

    ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.SETTINGS_TOS);
    ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

    return rootView;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState)
  {
    super.onViewCreated(rootView, savedInstanceState);
    WebView wv=(WebView)rootView.findViewById(R.id.termsofservices);
    wv.loadUrl("http://www.groceryhelper.example/home/terms_raw");
  }
}
