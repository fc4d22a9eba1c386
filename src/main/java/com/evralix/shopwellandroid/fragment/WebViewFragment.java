/*
 * Shows a web page inside the app. onCreateView reads a URL from the fragment arguments and falls
 * back to a fixed default product page when none is given. onViewCreated then loads that URL into
 * a WebView with JavaScript on and, where the platform supports it, mixed content blocked.
 * onCreateView also sets up the host activity and must run before onViewCreated, which relies on
 * the url field.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

public class WebViewFragment extends Fragment
{
    String url;
    Pref pref;

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview_simple, container, false);

        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        context = getContext().getApplicationContext();
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity) getActivity()).hideNavBar();
        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Add to cart");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle args = getArguments();
        // Null arguments or any other exception here is only printed, which leaves url null so the
        // default below applies.
        try {
            url = args.getString("url");
            Log.v("evralix", url);
        } catch (Exception e){ e.printStackTrace(); }

        if(url == null) url="https://www.amazon.com/Frosted-Mini-Wheats-Cereal-24-oz/dp/B0014CXSFM/";

        pref = new Pref(context);

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.WEBVIEW);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        WebView wv=(WebView)rootView.findViewById(R.id.webview);
        // A plain WebViewClient keeps the links the user follows inside this WebView instead of
        // handing them to a browser app.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);

        // Mixed-content settings exist from Lollipop on; with NEVER_ALLOW an HTTPS page cannot
        // load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        wv.loadUrl(url);
    }
}
