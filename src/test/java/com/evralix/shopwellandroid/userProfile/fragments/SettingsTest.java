/*
 * Tests the Settings screen reached from the Profile tab. Its rows open the app-info, privacy and
 * terms pages, and Logout asks for confirmation before clearing the session and returning to
 * sign-in. A hidden server picker opens only for guests, after ten taps on the header. Signed-in
 * tests call AppHost.signIn before openProfileTab, while guest tests skip it, which also keeps
 * openProfileTab from waiting for the goal and avoid catalogues. Switching environments writes the
 * environment name, host and Auth0 domain into preferences, which the tests read back.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.openProfileTab;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.preferences;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.shown;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.tapText;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void freshNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    static SettingFragment openSettings(MainTabBarActivity tabs) {
        AppHost.tap(tabs.findViewById(R.id.settings_button));
        return (SettingFragment) shown(tabs);
    }

    static String webPage(MainTabBarActivity tabs) {
        // The WebView is read through its Robolectric shadow, which records the last URL passed to
        // it for loading.
        return shadowOf((WebView) shown(tabs).getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pagesOpenAndLogOutReturnsToSignIn() {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        SettingFragment settings = openSettings(tabs);
        // Signed-in users see the heading and four rows, with Logout last.
        assertEquals(java.util.Arrays.asList("Settings", "App Info", "Privacy Policy", "Terms of Service", "Logout"),
                texts(settings.getView()));

        tapText(settings.getView(), "App Info");
        assertTrue(shown(tabs) instanceof AppInfoFragment);
        assertTrue(texts(shown(tabs).getView()).contains("VERSION 6.0.35(180)"));
        // Back pops the page and settle lets the fragment transaction finish, so the next tapText
        // searches the settings list again.
        tabs.onBackPressed();
        AppHost.settle();
        tapText(shown(tabs).getView(), "Privacy Policy");
        assertTrue(shown(tabs) instanceof PrivacyFragment);
        // Both pages append isMobile=true; privacy loads over http and terms over https.
        assertEquals("http://www.policy-site.example/privacy?isMobile=true", webPage(tabs));
        tabs.onBackPressed();
        AppHost.settle();
        tapText(shown(tabs).getView(), "Terms of Service");
        assertTrue(shown(tabs) instanceof TermsOfServiceFragment);
        assertEquals("https://www.policy-site.example/tos?isMobile=true", webPage(tabs));
        tabs.onBackPressed();
        AppHost.settle();

        tapText(shown(tabs).getView(), "Logout");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        // Confirming ends the session: the tab activity finishes and the stored token and user are
        // both cleared.
        AppHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(tabs.isFinishing());
        assertNull(preferences().getAuthToken());
        assertNull(preferences().getLoggedInUser());
        Activity next = AppHost.follow(tabs);
        assertTrue(String.valueOf(next), next instanceof PageOne);
        // The sign-in screen receives guestFlow set to "logOut".
        assertEquals("logOut", next.getIntent().getStringExtra("guestFlow"));
    }

    @Test
    public void logOutAsksFirstAndCancelKeepsTheSession() {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        tapText(openSettings(tabs).getView(), "Logout");
        // The negative button cancels, so the activity stays and both token and user remain.
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(tabs.isFinishing());
        assertNotNull(preferences().getAuthToken());
        assertNotNull(preferences().getLoggedInUser());
    }

    @Test
    public void guestsHaveNoLogOutRow() {
        // Without signIn the tab opens as a guest, and the list has no Logout row.
        MainTabBarActivity tabs = openProfileTab();
        assertEquals(java.util.Arrays.asList("Settings", "App Info", "Privacy Policy", "Terms of Service"),
                texts(openSettings(tabs).getView()));
    }

    @Test
    public void hiddenServerPickerOpensForGuestsOnTheTenthTapAndSwitchesTheEnvironment() throws Exception {
        MainTabBarActivity tabs = openProfileTab();
        SettingFragment settings = openSettings(tabs);
        // Keeps the latest alert seen so far; an unchanged reference after the taps means no
        // dialog opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Nine taps, one short of the threshold.
        for (int tap = 1; tap < 10; tap++) {
            AppHost.tap(settings.getView().findViewById(R.id.header_text));
        }
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        AppHost.tap(settings.getView().findViewById(R.id.header_text));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // The checked row, index 1, is the current environment, and index 2 is PROD.
        assertEquals(1, picker.getListView().getCheckedItemPosition());
        assertEquals("PROD", picker.getListView().getAdapter().getItem(2));

        // Clicking a row applies it at once without OK, so the name, host and Auth0 domain switch
        // to their PROD values.
        shadowOf(picker).clickOnItem(2);
        AppHost.settle();
        assertEquals("PROD", preferences().getEnvironmentName());
        assertEquals("api.example", preferences().getHostName());
        assertEquals(tabs.getString(R.string.auth0_domain_prod), preferences().getAuth0Domain());
        final Object[] answer = new Object[1];
        // A product lookup through the shared network layer after the switch. The callback stores
        // the result or the error, so the wait ends either way and the assertion message shows
        // whichever came back.
        SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan("089000700011", new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object sender, JSONObject error, int status) {
                answer[0] = sender != null ? sender : error;
            }
        });
        AppHost.await(() -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof SWProduct);

        // Reselecting index 1 and confirming with OK closes the picker and sets the host for that
        // entry.
        shadowOf(picker).clickOnItem(1);
        AppHost.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(picker.isShowing());
        assertEquals("preprod-api.example", preferences().getHostName());
    }

    @Test
    public void serverPickerStaysHiddenFromSignedInUsers() {
        AppHost.signIn();
        SettingFragment settings = openSettings(openProfileTab());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Twenty taps, twice the guest threshold, still open nothing for a signed-in user, and the
        // environment stays PREPROD.
        for (int tap = 1; tap <= 20; tap++) {
            AppHost.tap(settings.getView().findViewById(R.id.header_text));
        }
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("PREPROD", preferences().getEnvironmentName());
    }
}
