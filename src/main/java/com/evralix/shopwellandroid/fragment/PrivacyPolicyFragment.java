/*
 * Displays the privacy policy page inside a WebView. onCreateView resets a flag on the shared User
 * instance, registers this fragment with the host activity, and sets the title and
 * SETTINGS_PRIVACY state. onViewCreated then loads the page into the inflated WebView.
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

public class PrivacyPolicyFragment extends Fragment {

	Context context;
	Pref pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_privacypolicy, container, false);
		// This runs every time the view is created, not only the first time.
		User.getInstance().resetFlaggedAvoid();
		context = getContext().getApplicationContext();
		((EvraLixActivity)getActivity()).setCurrentFragment(this);
		// Guards against a null action bar so the title call cannot stop view creation.
		try {
			((EvraLixActivity)getActivity()).getSupportActionBar().setTitle("Privacy Policy");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		pref = new Pref(context);
		((EvraLixActivity)getActivity()).setFragmentState(FragmentState.SETTINGS_PRIVACY);
		((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		WebView myWebView = (WebView) view.findViewById(R.id.privacypolicy);
		// The page is fetched again each time the view is created, and no WebViewClient or
		// settings are configured before loading.
		myWebView.loadUrl("http://www.retail-app.example/home/privacy_raw");
	}
}
