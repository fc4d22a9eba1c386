/*
 * Checks the Twitter sign-in web screen under Robolectric from start to the callback. The activity
 * is started with a page URL and a notification id, then its action-bar title and the page its
 * WebView loaded are asserted. URLs are then fed straight to the WebView's client: an ordinary
 * page is left to load, and the callback URL ends the screen with its verifier as the result.
 */
package com.evralix.shopwellandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoginTest {

    @Test
    public void theCallbackPageHandsTheVerifierBackToTheCaller() {
        String authorizePage = "https://api.twitter.com/oauth/authorize?oauth_token=t1";
        // The activity gets its page only from the "URL" extra; the notification id goes in as a
        // long.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TwitterLoginWebview.class)
                .putExtra("URL", authorizePage).putExtra("NOTIFICATION_ID", 5L);
        // setup() runs the activity through create, start and resume, so the page has already
        // loaded when the asserts read it.
        TwitterLoginWebview screen = Robolectric.buildActivity(TwitterLoginWebview.class, start).setup().get();

        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.action_title);
        assertEquals("Twitter Authentication", title.getText().toString());
        WebView page = screen.findViewById(R.id.quickTipWebview);
        assertEquals(authorizePage, shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // A false return leaves the URL to the WebView, so the screen must still be open
        // afterwards.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://api.twitter.com/oauth/authenticate"));
        assertFalse(screen.isFinishing());
        // The callback URL is taken over (true); its oauth_verifier value, v42 here, is what must
        // come back in the result intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "twitter-callback:///?oauth_token=t1&oauth_verifier=v42"));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("v42", shadowOf(screen).getResultIntent().getStringExtra("oauth_verifier"));
    }
}
