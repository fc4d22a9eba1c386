/*
 * Checks which screen the start screen, PageZero, leads to for each kind of stored session: a
 * valid token, an expired one the sign-in server renews, and an expired one whose renewal is
 * refused. It also covers stored older credentials with a long or a short password.
 * storeExpiredToken writes a hand-built token the way the app stores one, and launchAndWait
 * follows PageZero to the screen it starts once the server has answered.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.customView.EmailLoginView;
import com.evralix.shopwellandroid.login.fragments.EmailSignInFragment;
import com.evralix.shopwellandroid.login.fragments.PageOneFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** What the start screen does with the session it finds stored. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Each test runs in a new Application with new preferences, while the app's network layer is a
     * singleton that keeps the preferences it was built with: the next use builds it afresh.
     */
    @Before
    public void freshNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    static SWPrefereneces preferences() {
        return new SWPrefereneces(SWApplication.getAppContext());
    }

    /** An id token whose exp lies an hour in the past, stored as the app stores a session. */
    static String storeExpiredToken() {
        // JWT parts are base64url text without padding or line breaks, and these flags produce
        // that form.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // exp is in seconds: with the clock at 5,000,000 ms it is 5000 - 3600 = 1400, an hour
        // before now.
        String payload = "{\"sub\":\"auth0|old\",\"exp\":" + (System.currentTimeMillis() / 1000 - 3600) + "}";
        // Header, payload and the literal sig are joined by dots; the expiry is read back from
        // this unprefixed token with the app's own parser.
        String token = Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
        // Stored with the Bearer prefix the app uses, while the expiry comes from the bare token;
        // the tests strip the seven characters of Bearer and its space the same way.
        preferences().setAuthToken("Bearer " + token);
        preferences().setAuthExpirationTimeUTC(SWUtils.getExpireTimeFromJWT(token));
        return "Bearer " + token;
    }

    /** Launches the app and, while the start screen waits for the sign-in server, waits for the screen it opens. */
    static Activity launchAndWait() {
        Activity screen = AppHost.launch();
        // Only PageZero waits for the sign-in server; it is followed once it has started a screen,
        // and any other first screen is returned as it is.
        if (screen instanceof PageZero) {
            final Activity splash = screen;
            AppHost.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            screen = AppHost.follow(splash);
        }
        return screen;
    }

    @Test
    public void storedValidTokenOpensTheTabBarSignedIn() {
        AppHost.signIn();
        String token = preferences().getAuthToken();

        AppHost.backend();
        // Built with the launcher's MAIN intent, as tapping the app icon would start it, after
        // signIn has stored a valid session.
        PageZero splash = Robolectric.buildActivity(PageZero.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.follow(splash);
        // The start screen is gone from under the tab bar, so Back leaves the app.
        assertTrue(splash.isFinishing());
        // tab_bar_icon_2 opens search, where a hidden guest view and a shown search view mark a
        // signed-in user.
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_2));

        View search = StartTest.shownTab(tabs).getView();
        assertTrue(StartTest.shownTab(tabs) instanceof SearchProductFragment);
        assertEquals(View.GONE, search.findViewById(R.id.guest_View).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_view).getVisibility());
        // A valid token is kept as it is, not renewed.
        assertEquals(token, preferences().getAuthToken());
    }

    @Test
    public void expiredTokenIsRenewedThroughTheSignInServerThenTheTabBarOpens() {
        AppHost.signIn();
        String expired = storeExpiredToken();

        Activity screen = launchAndWait();

        // The screen's name is the failure message, so a wrong screen shows which one opened.
        assertTrue(String.valueOf(screen), screen instanceof MainTabBarActivity);
        String renewed = preferences().getAuthToken();
        assertNotEquals(expired, renewed);
        assertTrue(renewed.startsWith("Bearer "));
        assertTrue(SWUtils.isAuthValid(preferences().getAuthExpirationTimeUTC()));
        // substring(7) drops Bearer and its space; the stored expiry must be the one inside the
        // new token and still lie in the future.
        assertEquals(SWUtils.getExpireTimeFromJWT(renewed.substring(7)), preferences().getAuthExpirationTimeUTC());
    }

    @Test
    public void refusedRenewalOpensTheTabBarThenItsFirstCallSignsOutToTheStartScreen() {
        // No signIn here: the refresh token is one the server never issued, so renewal of the
        // expired token is refused.
        preferences().setRefreshToken("refresh-token-the-server-never-issued");
        storeExpiredToken();

        Activity screen = launchAndWait();

        assertTrue(String.valueOf(screen), screen instanceof MainTabBarActivity);
        // The tab bar's first call (its lists) tries the renewal once more, then signs out.
        AppHost.await(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        Intent restart = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(PageZero.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("did_opened_in_app", false));
        // Signed out means no stored token and a guest state; the restarted start screen then
        // opens the tab bar as a guest.
        assertEquals(null, preferences().getAuthToken());
        assertTrue(SWUtils.checkGuest());
        assertTrue(AppHost.follow(org.robolectric.Robolectric.buildActivity(PageZero.class, restart).setup().get()) instanceof MainTabBarActivity);
    }

    @Test
    public void storedV1CredentialsOpenSignInForMigrationAndAreBlanked() {
        String email = "v1-" + UUID.randomUUID() + "@example.com";
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser(email);
        pref.setStoredPw("old-secret");

        Activity screen = AppHost.launch();

        assertTrue(String.valueOf(screen), screen instanceof PageOne);
        // The fragment list may hold more than the form; the loop keeps the last
        // EmailSignInFragment found.
        Fragment form = null;
        for (Fragment each : ((PageOne) screen).getSupportFragmentManager().getFragments()) {
            if (each instanceof EmailSignInFragment) {
                form = each;
            }
        }
        assertTrue(String.valueOf(form), form instanceof EmailSignInFragment);
        // The sign-in form gets them filled in (and submits them).
        EmailLoginView fields = form.getView().findViewById(R.id.email_login_view);
        assertEquals(email, fields.emailEditText.getText().toString());
        assertEquals("old-secret", fields.passwordEditText.getText().toString());
        // Once handed to the form, both stored credentials are set to empty strings.
        assertEquals("", pref.getStoredUser());
        assertEquals("", pref.getStoredPw());
        // Back to the choice, then the sign-up form and its back arrow (no guestFlow here).
        AppHost.tap(form.getView().findViewById(R.id.back_button));
        PageOne pageOne = (PageOne) screen;
        AppHost.tap(pageOne.findViewById(R.id.sign_up_btn));
        AppHost.tap(pageOne.findViewById(R.id.back_button));
        // After Back from sign-up the container shows the choice fragment again.
        assertTrue(pageOne.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PageOneFragment);
    }

    @Test
    public void storedV1PasswordOfFiveCharactersOrLessIsNotMigrated() {
        String email = "v1-" + UUID.randomUUID() + "@example.com";
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser(email);
        pref.setStoredPw("12345");

        Activity screen = AppHost.launch();

        // A five-character password is left out of migration: the app opens as a guest and the
        // stored address stays.
        assertTrue(String.valueOf(screen), screen instanceof MainTabBarActivity);
        assertTrue(SWUtils.checkGuest());
        assertEquals(email, pref.getStoredUser());
    }
}
