/*
 * Drives the older settings screen from a SETTINGS notification. It checks that both opt-in boxes
 * reach local preferences and the server, and that the about, privacy and terms rows open their
 * pages. It also checks the feedback page's tell-a-friend, rating and e-mail actions. The two
 * helpers always look rows up in whichever fragment is shown at that moment, so the test must wait
 * for the settings fragment again after each back press.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.Login_TellaFriend;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older settings: e-mail and health-news opt-ins saved, about, privacy and terms pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {

    /**
     * Looks up the root view of the current fragment on every call, because each navigation
     * replaces the fragment and its views.
     */
    static View settings(HomePage home) {
        return GroceryPurchasesTest.shown(home).getView();
    }

    /** Taps a settings row and returns the page it opens. */
    static Object open(HomePage home, int row, Class<?> page) {
        // The row is found in the current page's view, so the settings fragment must already be
        // shown when this is called.
        AppHost.tap(settings(home).findViewById(row));
        // Waits by class, so the returned object can be cast to that class by the caller.
        AppHost.await(() -> page.isInstance(GroceryPurchasesTest.shown(home)));
        return GroceryPurchasesTest.shown(home);
    }

    @Test
    public void optInsAreSavedAndThePagesOpen() {
        String email = AppHost.legacyAccount();
        HomePage home = AppHost.tapNotification("SETTINGS");
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof SettingsFragment);

        // Opt-ins: each tap flips the box and sends its new value.
        CheckBox mail = settings(home).findViewById(R.id.emailSubCheckBox);
        CheckBox news = settings(home).findViewById(R.id.healthNewsSubCheckBox);
        // Two taps per box end unchecked, so the last value each box sends is false.
        AppHost.tap(mail);
        AppHost.tap(mail);
        AppHost.tap(news);
        AppHost.tap(news);
        assertEquals(false, mail.isChecked());
        // The e-mail box's value is also kept in local preferences.
        assertEquals(false, new Pref(home).getStoredSubscribe());
        // The await re-evaluates the condition and fetches the index again each time, because the
        // opt-in updates reach the server asynchronously.
        AppHost.await(() -> AppHost.legacyCall(email, "/home/mobileIndex.json", null).contains("\"subscribe\":false")
                && AppHost.legacyCall(email, "/home/mobileIndex.json", null).contains("\"health_news_alert\":false"));

        // About, privacy policy and terms of service.
        open(home, R.id.aboutRelativeLayout, AboutFragment.class);
        // Back returns to settings; open() needs the settings view before the next row can be
        // tapped.
        home.onBackPressed();
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof SettingsFragment);
        PrivacyPolicyFragment privacy = (PrivacyPolicyFragment) open(home, R.id.privacyRelativeLayout, PrivacyPolicyFragment.class);
        // Robolectric's shadow WebView records the URL the page loaded.
        assertEquals("http://www.retail-app.example/home/privacy_raw",
                shadowOf((WebView) privacy.getView().findViewById(R.id.privacypolicy)).getLastLoadedUrl());
        home.onBackPressed();
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof SettingsFragment);
        TermsOfServiceFragment terms = (TermsOfServiceFragment) open(home, R.id.termsRelativeLayout, TermsOfServiceFragment.class);
        assertEquals("http://www.groceryhelper.example/home/terms_raw",
                shadowOf((WebView) terms.getView().findViewById(R.id.termsofservices)).getLastLoadedUrl());
        home.onBackPressed();
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof SettingsFragment);

        // Feedback: tell a friend, rate, and the feedback e-mail with the account.
        FeedbackFragment feedback = (FeedbackFragment) open(home, R.id.feedbackRelativeLayout, FeedbackFragment.class);
        AppHost.tap(feedback.getView().findViewById(R.id.tellFriendRelativeLayout));
        // Tell-a-friend is a separate activity, so it shows up as the next started intent and not
        // as a fragment.
        assertEquals(Login_TellaFriend.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppHost.tap(feedback.getView().findViewById(R.id.rateUsRelativeLayout));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The rating prompt is the latest alert dialog; it is dismissed so it does not cover the
        // next tap.
        assertEquals("Rate EvraLix", shadowOf(rate).getTitle().toString());
        rate.dismiss();
        // This id is looked up in the feedback fragment's view, where it belongs to the row that
        // starts the feedback e-mail.
        AppHost.tap(feedback.getView().findViewById(R.id.feedbackRelativeLayout));
        Intent mail2 = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail2.getAction());
        assertEquals(home.getString(R.string.emailTo), mail2.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The e-mail body carries the account e-mail so replies can be matched to the account.
        assertTrue(mail2.getStringExtra(Intent.EXTRA_TEXT).contains("Account ID: " + email));
    }
}
