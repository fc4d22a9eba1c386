/*
 * Tests e-mail sign-in on PageOne from the guest tab bar, the automatic move of an older stored
 * account, and the social sign-in buttons. existingAccount makes an account and logs it out so the
 * form starts as a guest, and openSignInForm reaches the form. The tests then submit credentials
 * and check what PageOne shows next, the tokens in SWPrefereneces and any alert message.
 */
package com.evralix.shopwellandroid.login;

import static com.evralix.shopwellandroid.login.SignUpTest.alertAfter;
import static com.evralix.shopwellandroid.login.SignUpTest.preferences;
import static com.evralix.shopwellandroid.login.SignUpTest.shown;
import static com.evralix.shopwellandroid.login.SignUpTest.shownTab;
import static com.evralix.shopwellandroid.login.SignUpTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.fragments.EmailSignInFragment;
import com.evralix.shopwellandroid.login.fragments.PageOneFragment;
import com.evralix.shopwellandroid.login.fragments.SelectGenderFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    @After
    public void newNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /**
     * An account made on the sign-in host (AppHost.signIn, password "secret123"), with gender and
     * birth date saved when asked, then signed out again as the settings' logout does.
     */
    static String existingAccount(boolean profileDone) {
        // The profile update runs while the account is still signed in. Logout comes only after
        // it, so the later sign-in starts as a guest.
        String email = AppHost.signIn();
        if (profileDone) {
            // A one-element array lets the lambda store its result, since locals it captures must
            // be effectively final. The callback stores the error if there is one and the response
            // otherwise, so the await ends on either outcome.
            final Object[] saved = new Object[1];
            SWNetworkLayer.getSharedInstance().updateUserProfile(null, null, "315532800", "f", null, null, null, null,
                    (response, error, status) -> saved[0] = error != null ? error : response);
            AppHost.await(() -> saved[0] != null);
        }
        preferences().logout();
        return email;
    }

    /** From the program's start as a guest: My Lists tab → "Sign in" → the sign-in form. */
    static PageOne openSignInForm() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        AppHost.tap(shownTab(tabs).findViewById(R.id.sign_in_btn));
        PageOne pageOne = (PageOne) AppHost.follow(tabs);
        assertTrue(String.valueOf(shown(pageOne)), shown(pageOne) instanceof EmailSignInFragment);
        return pageOne;
    }

    @Test
    public void returningUserSignsInToTheTabBar() {
        String email = existingAccount(true);
        PageOne pageOne = openSignInForm();
        submit(pageOne, email, "secret123");
        // PageOne finishing marks a completed sign-in with a finished profile. The tokens and user
        // are then read from a new SWPrefereneces.
        AppHost.await(pageOne::isFinishing);

        SWPrefereneces preferences = preferences();
        assertTrue(preferences.getAuthToken().startsWith("Bearer ey"));
        assertNotNull(preferences.getRefreshToken());
        assertEquals(email, preferences.getLoggedInUser().email);
        // The tab bar is the screen PageOne started. Once signed in, its My Lists tab hides the
        // guest view.
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.follow(pageOne);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        assertEquals(View.GONE, shownTab(tabs).findViewById(R.id.guest_view).getVisibility());
    }

    @Test
    public void unfinishedProfileLeadsToTheGenderScreen() {
        String email = existingAccount(false);
        PageOne pageOne = openSignInForm();
        submit(pageOne, email, "secret123");
        // Without a saved gender and birth date, sign-in goes on to the gender screen and PageOne
        // stays open instead of finishing.
        AppHost.await(() -> shown(pageOne) instanceof SelectGenderFragment);
        assertFalse(pageOne.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String email = existingAccount(true);
        PageOne pageOne = openSignInForm();
        assertEquals("Wrong email or password.", alertAfter(() -> submit(pageOne, email, "wrong-password")));
        assertTrue(shown(pageOne) instanceof EmailSignInFragment);
        assertNull(preferences().getAuthToken());
    }

    @Test
    public void storedOlderAccountIsMigratedAndSignedInByItself() {
        // Writing an e-mail and password through Pref before launch sets up the older stored
        // account. The launch must clear both and sign in with them by itself.
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser("legacy@example.com");
        pref.setStoredPw("legacy123");

        PageOne pageOne = (PageOne) AppHost.launch();
        assertEquals("", pref.getStoredUser());
        assertEquals("", pref.getStoredPw());
        AppHost.await(() -> shown(pageOne) instanceof SelectGenderFragment);
        assertTrue(preferences().getAuthToken().startsWith("Bearer ey"));
        assertEquals("legacy@example.com", preferences().getLoggedInUser().email);
    }

    @Test
    public void storedOlderAccountWithAWrongPasswordIsToldAndCanGoBack() {
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser("legacy@example.com");
        pref.setStoredPw("not-the-password");

        PageOne[] pageOne = new PageOne[1];
        // The launch runs inside alertAfter because the automatic sign-in starts during it. The
        // array keeps the launched PageOne for the back-button check.
        assertEquals("Wrong email or password.", alertAfter(() -> pageOne[0] = (PageOne) AppHost.launch()));
        assertNull(preferences().getAuthToken());
        AppHost.tap(pageOne[0].findViewById(R.id.back_button));
        // Back from the refused migration returns to PageOneFragment rather than leaving PageOne.
        assertTrue(String.valueOf(shown(pageOne[0])), shown(pageOne[0]) instanceof PageOneFragment);
    }

    @Test
    public void emailIsCheckedWhileTypingAndBeforePasswordAndNothingIsSent() {
        PageOne pageOne = openSignInForm();
        EditText emailField = pageOne.findViewById(R.id.email_edit_text);
        TextView emailError = pageOne.findViewById(R.id.email_error_text);
        TextView passwordError = pageOne.findViewById(R.id.password_error_text);
        Dialog shownBefore = ShadowDialog.getLatestDialog();

        // Setting text triggers the check while typing: a partial address shows the error at once,
        // and clearing the field removes it.
        emailField.setText("someone@");
        assertEquals("PLEASE ENTER A VALID EMAIL.", emailError.getText().toString());
        emailField.setText("");
        assertEquals("", emailError.getText().toString());

        // With a bad e-mail only the e-mail error is set and the password is not judged. With a
        // good e-mail, the three-character password then gets the six-character minimum message.
        submit(pageOne, "someone@", "123");
        assertEquals("PLEASE ENTER A VALID EMAIL.", emailError.getText().toString());
        assertEquals("", passwordError.getText().toString());

        submit(pageOne, "someone@example.com", "123");
        assertEquals("PLEASE USE ATLEAST 6 CHARACTERS.", passwordError.getText().toString());

        // nothing was sent: sending first shows the "Signing In..." indicator
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
        assertTrue(shown(pageOne) instanceof EmailSignInFragment);
    }

    @Test
    public void socialButtonsOpenTheSignInHostsPageForTheirProvider() {
        // a browser, which Auth0's web sign-in needs
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(SWApplication.getAppContext().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);

        assertOpensAuthorizePage(openSignInForm(), R.id.signup_with_facebook, "facebook");
        // The second button is taken from the sign-up form, so the social buttons of both forms
        // are covered.
        assertOpensAuthorizePage(SignUpTest.openSignUpForm(), R.id.signup_with_google, "google-oauth2");
    }

    /**
     * Takes the activity the button started and checks that it is the Auth0 authentication
     * activity. It then checks the authorize URI's host, path and query values. The connection
     * string names the expected provider and is also the message if no activity was started.
     */
    private static void assertOpensAuthorizePage(PageOne pageOne, int button, String connection) {
        AppHost.tap(pageOne.findViewById(button));
        Intent started = shadowOf(pageOne).getNextStartedActivity();
        assertNotNull(connection, started);
        assertEquals("com.auth0.android.provider.AuthenticationActivity", started.getComponent().getClassName());
        Uri authorize = started.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        assertEquals("auth.preprod-api.example", authorize.getHost());
        assertEquals("/authorize", authorize.getPath());
        assertEquals(connection, authorize.getQueryParameter("connection"));
        assertEquals("login", authorize.getQueryParameter("prompt"));
        assertEquals("evralix-android-preprod", authorize.getQueryParameter("client_id"));
        assertEquals("openid offline_access email", authorize.getQueryParameter("scope"));
        assertTrue(authorize.getQueryParameter("redirect_uri").startsWith("com.evralix.shopwellandroid://auth.preprod-api.example/"));
    }
}
