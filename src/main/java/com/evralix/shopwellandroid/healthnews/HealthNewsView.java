/*
 * Shows one health news article in a web view, opened from a notification whose URL, title,
 * notification id and article id arrive as intent extras. On creation it marks that notification
 * read on the server, loads the page with the user id and a share flag appended, lowers the stored
 * unread count and sends an analytics event. A link in the page that carries the share marker is
 * caught by the web view client and opens a native share dialog. The SMS and email options in that
 * dialog build their text from the title and the article link kept in healthNewsUrl. Analytics
 * start and stop for the activity are reported from onStart and onStop.
 */
package com.evralix.shopwellandroid.healthnews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;

import java.util.HashMap;

//Class HealthNewsView: loads up health news content inside of a web view
public class HealthNewsView extends EvraLixActivity implements AsyncResponse {

    private MobileAPI map;
    private int searchMAX = 10;
    private int searchOFFSET = 0;
    private Context context;
    private View mActionBarView;
    private Pref pref;
    private String savedMessage;
    /**
     * Last message and request handed to the mark-read call, set each time getList runs.
     */
    private String[] savedRequest;
    String healthNewsTitle = "";
    /**
     * Article link built in onCreate, ending in a slash; each share text appends its own one-digit
     * suffix to it.
     */
    String healthNewsUrl = "";
    /**
     * Taken from the NOTIFICATION_ID extra, or 0 when that key is absent, as Bundle.getLong
     * defaults; it is used as both ends of the mark-read range and as the analytics event value.
     */
    long notificationId;
    int healthNewsId;
    ProgressLoader progressLoader;

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so analytics sees the span during which this
        // screen is started.
        GoogleAnalytics.getInstance(this)
                .reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this)
                .reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // Slides the screen in from the right; actionbarBack plays the reverse pair when leaving.
        overridePendingTransition(R.anim.animation_enterright,
                R.anim.animation_leaveleft);

        // The starting intent must carry extras: URL and TITLE as strings, NOTIFICATION_ID as a
        // long and ID as an int; a missing numeric key reads as 0.
        Bundle extras = getIntent().getExtras();
        String URL = extras.getString("URL");
        healthNewsTitle = extras.getString("TITLE");
        notificationId = extras.getLong("NOTIFICATION_ID");
        healthNewsId = extras.getInt("ID");

        this.context = this;
        pref = new Pref(this);

        setContentView(R.layout.quicktip_webview);

        // Sends the mark-read request before the page starts loading; its reply comes back through
        // processResult.
        getList("NOSHOW");

        WebView wv = (WebView) this.findViewById(R.id.quickTipWebview);

        // JavaScript is enabled for the loaded page; overview mode with a wide viewport starts
        // wide pages zoomed out to the screen width, and built-in zoom lets the user enlarge them.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // A URL containing the share marker returns true, which stops the web view
                    // from navigating and opens the native dialog instead; every other URL returns
                    // false and loads in the web view as usual.
                    if (url.contains("evralix-share-dialog")) {
                        ShowShareDialog(null);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Acts only while the loader reports showing: the first finished load reloads the
                // page and dismisses the loader, so a later finish does not reload again once the
                // loader stops reporting showing.
                if (progressLoader != null && progressLoader.isShowing()) {
                    view.reload();
                    progressLoader.dismiss();
                }
            }
        });

        // Shown before loadUrl, so the first onPageFinished finds it showing and can dismiss it.
        progressLoader = new ProgressLoader(context, "Loading");
        progressLoader.show();

        // For example, a URL ending in /article with user id 42 becomes
        // /article?userId=42&showShare=true.
        String loadURL = URL + "?userId=" + pref.getUserId();
        loadURL += "&showShare=true";

        healthNewsUrl = "http://" + Global.getServerUrl(this.getApplicationContext()) + "/hn/" + healthNewsId + "/3/";
        wv.loadUrl(loadURL);

        // Decrements the stored unread count when the article opens, but not when the activity is
        // recreated, and never below zero.
        if (savedInstanceState == null && pref.getHealthNewsCount() > 0) {
            int newsCount = pref.getHealthNewsCount() - 1;
            pref.setHealthNewsCount(newsCount);
        }

        // Unlike the unread-count change above, this runs on every creation, so a recreated
        // activity sends the view event again.
        createGoogleAnalyticsEvent();
    }

    /**
     * Marks only the notification this screen was opened for as read: fromId and toId are both
     * notificationId, so the range covers a single id, and the token is the stored GCM
     * registration id.
     */
    private void getList(String message) {

        // 99: task code for marking the notification as read
        map = new MobileAPI(HealthNewsView.this, 99, message);

        // The request is passed as two parts, the scheme and the path with its query, to
        // MobileAPI.read.
        String[] request = new String[]{"https://",
                "/notification/markRead.json?token=" + pref.getGCMregId() + "&fromId=" + notificationId + "&toId=" + notificationId};

        savedMessage = message;
        savedRequest = request;
        map.read(request);
    }

    /**
     * MobileAPI calls this with the mark-read reply; nothing here reacts to it, so a failed
     * mark-read leaves the screen unchanged.
     */
    @Override
    public void processResult(final String output, int taskCode) {

    }

    /**
     * Leaves with the mirror of the opening slide; the transition override comes right after
     * finish so that it applies to this exit.
     */
    public void actionbarBack(View view){
        finish();
        overridePendingTransition(R.anim.animation_enterleft,
                R.anim.animation_leaveright);
    }

        /**
         * Builds a fresh dialog on each call. A tap outside it does not close it; the close icon,
         * the close text, back, or choosing SMS, email or Twitter does, and each share option
         * dismisses the dialog before starting its intent.
         */
        public void ShowShareDialog(View view) {
        final Dialog dialog = new Dialog(HealthNewsView.this, R.style.CustomDialog);
        TextView productNameText = (TextView) findViewById(R.id.productnametext);
        ImageView shareImageView = (ImageView) findViewById(R.id.imageview_share);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton closeButton = (ImageButton)dialog.findViewById(R.id.imageButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (android.view.View v){
                dialog.dismiss();
            }
        });

        TextView closeText = (TextView)dialog.findViewById(R.id.textButtonClose);
        closeText.setOnClickListener(new View.OnClickListener()
        {public void onClick (android.view.View v){
            dialog.dismiss();
        }
        });

        ImageView sms= (ImageView)dialog.findViewById(R.id.TAF_SMS);
        sms.setOnClickListener(new View.OnClickListener(){
            public void onClick (android.view.View v){
                dialog.dismiss();

                try
                {
                    // Opens the messaging app with the SMS text prefilled; if no app handles the
                    // intent, startActivity throws and the exception is only logged.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("sms_body", getSMSText());
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(sendIntent);
                } catch(Exception e) {
                    Log.d("SWA", "CATCH-TAF_SMS");
                }

            }
        });

        ImageView email= (ImageView)dialog.findViewById(R.id.TAF_Email);
        email.setOnClickListener(new View.OnClickListener(){
            public void onClick (android.view.View v){
                dialog.dismiss();

                try
                {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // An empty recipient list leaves the address for the user to enter; the
                    // text/plain type lets any sending app that accepts plain text offer itself.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[] {});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getEmailSubject());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getEmailText());
                    emailIntent.setType("text/plain");
                    startActivity(emailIntent);
                } catch(Exception e) {
                    Log.d("SWA", "CATCH-TAF_Email");
                }
            }
        });

        ImageView faceBook= (ImageView)dialog.findViewById(R.id.TAF_FaceBook);

        ImageView twitter= (ImageView)dialog.findViewById(R.id.TAF_twitter);
        twitter.setOnClickListener(new View.OnClickListener()
        {public void onClick (android.view.View v){
            dialog.dismiss();

            try
            {
                // By this point the dialog is already dismissed, so a failure here is only logged
                // and nothing is shown to the user.
                postToTwitter();
            } catch(Exception e) {
                Log.d("SWA", "CATCH-TAF_Twitter");
            }
        }
        });

        dialog.show();
    }

    private void postToTwitter(){
    }

    /**
     * Builds the name, text, picture and url fields for a shared post; the url is healthNewsUrl
     * with suffix 1, for example /hn/17/3/1.
     */
    private HashMap<String, String> getFacebookPostParams() {
        HashMap<String, String> values = new HashMap<>();
        values.put("name", healthNewsTitle);
        values.put("text", "I wanted to share this Health News from FreshCart. ");
        values.put("picture", "http://www.freshcart.example/images/share/health_news_share.jpg");
        values.put("url", healthNewsUrl + "1");
        return values;
    }

    /**
     * The message holds the article link with suffix 3, followed by a link to the app.
     */
    private String getSMSText() {
        return "I just got some Health News from FreshCart " + healthNewsUrl + "3. Get @FreshCart app from http://short.freshcart.example/app";
    }

    /**
     * Same shape as the SMS text, but the article link ends in suffix 4.
     */
    private String getEmailText() {
        return "I just got a Healh News article from FreshCart " + healthNewsUrl + "4. Get @FreshCart app from http://short.freshcart.example/app";
    }

    private String getEmailSubject() {
        return "FreshCart: " + healthNewsTitle;
    }

    /**
     * Same fields as the other post parameters, but the article link with suffix 2 goes inside the
     * text, and url points to the app link instead of the article.
     */
    private HashMap<String, String> getTwitterPostParams(){
        HashMap<String, String> values = new HashMap<>();
        values.put("name", healthNewsTitle);

        values.put("text", "I got some really useful Health News from @FreshCart " + healthNewsUrl + "2. Get FreshCart from http://short.freshcart.example/app.");
        values.put("picture", "http://" + Global.getServerUrl(context) + "images/share/health_news_share.jpg");
        values.put("url", "http://short.freshcart.example/app");

        return values;
    }


    //ANALYTICS event
    private void createGoogleAnalyticsEvent() {
        // A new tracker is made on each call; the event carries notificationId as its value, so
        // that value is 0 when the extra was missing.
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");

        // Set screen name.
        t.setScreenName("android" + "/" + "HealthNewsView");

        t.send(new HitBuilders.EventBuilder()
                .setCategory("EVENT_CATEGORY_HEALTHNEWS")
                .setAction("EVENT_ACTION_VIEW")
                .setLabel("HEALTHNEWS_NOTIFICATION_ID")
                .setValue(notificationId)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
