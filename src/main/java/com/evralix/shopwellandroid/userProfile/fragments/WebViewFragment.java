package com.evralix.shopwellandroid.userProfile.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;

/**
 * Base for the web page screens: shows title above a WebView that loads webUrl. Subclasses set
 * both before the view is created, in their constructor or onCreate, and give the screen's
 * analytics name through getScreenEventViewName.
 */
public class WebViewFragment extends SWBaseFragment {

    public String title;
    public String webUrl;

    private TextView titleTextView;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(title);

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView instead of an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);

        return view;
    }
}
