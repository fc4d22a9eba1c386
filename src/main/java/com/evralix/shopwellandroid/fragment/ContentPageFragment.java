/*
 * Shows one content page in a WebView, loaded from a URL or from inline HTML. onCreateView copies
 * both values from the arguments and sets the action bar title. onViewCreated, which runs after
 * it, loads whichever value is set.
 */
package com.evralix.shopwellandroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

/**
 * Shows a news feed content item in a WebView, like WebViewFragment. NewsFeedFragment passes the
 * item's "title" and either its embedded page "url" or its "html" body.
 */
public class ContentPageFragment extends Fragment {

    private String url;
    private String html;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview_simple, container, false);

        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        // Without arguments both fields stay null and the WebView stays blank.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            html = args.getString("html");

            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle(args.getString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        WebView wv = (WebView) rootView.findViewById(R.id.webview);
        // With a WebViewClient set, links followed in the page load inside this WebView.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);

        // A URL wins when both are given, and the HTML is then ignored.
        if (url != null) {
            wv.loadUrl(url);
        } else if (html != null) {
            wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
