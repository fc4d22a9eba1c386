/*
 * Runs Twitter authentication in an in-app WebView and hands the outcome back to the starting
 * activity. The page URL and a notification id come from the launching intent's extras. A progress
 * loader covers loading until a page finishes. When the WebView navigates to a twitter-callback
 * URL, the oauth_verifier query parameter goes into the original intent, which is returned with
 * RESULT_OK; the custom back button returns RESULT_CANCELED instead. Google Analytics is told
 * about activity start and stop.
 */
package com.evralix.shopwellandroid.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class TwitterLoginWebview extends EvraLixActivity implements AsyncResponse {

    private Context context;
    ProgressLoader progressLoader;
    long notificationId;
    private Pref pref;

    private View mActionBarView;
    private MobileAPI map;
    private String[] savedRequest;
    /**
     * The launching intent is reused as the result intent, so the caller gets its own extras back,
     * plus oauth_verifier on success.
     */
    private Intent mIntent;

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.overridePendingTransition(R.anim.animation_enterright,
                R.anim.animation_leaveleft);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
            mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_back, null);


            TextView title = (TextView) mActionBarView.findViewById(R.id.action_title);
            title.setText("Twitter Authentication");
            actionBar.setCustomView(mActionBarView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setIcon(android.R.color.transparent);
        /*Getting Intent Variables*/
        mIntent = getIntent();
        // The launching intent must carry extras, because getExtras() is dereferenced directly; a
        // missing URL key yields null here.
        String url = getIntent().getExtras().getString("URL");
        notificationId = getIntent().getExtras().getLong("NOTIFICATION_ID");

        /*getting the above header view*/
        View mBudgetLayout = mActionBarView.findViewById(R.id.title_holder);
        pushTitle(mBudgetLayout, 58);
        context = this;

        pref = new Pref(this);

        setContentView(R.layout.quicktip_webview);

        WebView mQuickTipWebview = (WebView) findViewById(R.id.quickTipWebview);
        mQuickTipWebview.getSettings().setJavaScriptEnabled(true);
        mQuickTipWebview.getSettings().setBuiltInZoomControls(true);
        mQuickTipWebview.getSettings().setLoadWithOverviewMode(true);
        mQuickTipWebview.getSettings().setUseWideViewPort(true);
        // Intercepts navigation so the callback URL is consumed here and not loaded as a page.
        mQuickTipWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("twitter-callback:///")) {

                    Uri uri = Uri.parse(url);

                    String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                    mIntent.putExtra("oauth_verifier", oauthVerifier);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return true;
                }
                // False lets the WebView load every other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for several pages; the null and isShowing checks make
                // later calls do nothing.
                if (progressLoader != null && progressLoader.isShowing())
                    progressLoader.dismiss();
            }


        });
        // Shown after the client is set and before loadUrl, so the first onPageFinished finds it
        // showing and dismisses it.
        progressLoader = new ProgressLoader(context, "Loading");
        progressLoader.show();

            mQuickTipWebview.loadUrl(url);
    }
    /**
     * Public with a View parameter so it can serve as a click handler. It returns RESULT_CANCELED
     * with no verifier and plays the reverse slide animation.
     */
    public void actionbarBack(View v) {
        setResult(RESULT_CANCELED, mIntent);
        finish();
        this.overridePendingTransition(R.anim.animation_enterleft,
                R.anim.animation_leaveright);
    }

    @Override
    public void processResult(String result, int statusCode) {
    }
}
