package com.evralix.shopwellandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.fragments.EmailSignUpFragment;
import com.evralix.shopwellandroid.login.fragments.SelectGenderFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    @After
    public void newNetworkLayer() {
        // the app's network layer is one per process and keeps the preferences of the install it
        // began in; each test is a new install, and leaves none behind for the next
        SWNetworkLayer.setInstanceAsNull();
    }

    /** The fragment PageOne (or OnBoardingActivity) shows. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The root view of the tab the tab bar shows. */
    static View shownTab(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment).getView();
    }

    public static SWPrefereneces preferences() {
        return new SWPrefereneces(SWApplication.getAppContext());
    }

    public static String newEmail() {
        return "new-" + UUID.randomUUID() + "@example.com";
    }

    /**
     * Runs the action and returns the message of the app's alert dialog it leads to, once shown.
     * The notice Google Play services' library shows (this host has none) is not the app's.
     */
    public static String alertAfter(Runnable action) {
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        String[] message = new String[1];
        AppHost.await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(before, shown.size())) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    CharSequence text = org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getMessage();
                    if (text != null && !text.toString().contains("Google Play services")) {
                        message[0] = text.toString();
                    }
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    /** The signed-in user's profile as the server has it now (GET .../user/profile/family-members). */
    public static org.json.JSONObject profileOnServer() {
        final Object[] answer = new Object[1];
        SWNetworkLayer.getSharedInstance().getUserProfile(
                (response, error, status) -> answer[0] = error != null ? "error: " + error : response);
        AppHost.await(() -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof org.json.JSONObject);
        return (org.json.JSONObject) answer[0];
    }

    /** From the program's start as a guest: Profile tab → "Get started" → the sign-up form. */
    public static PageOne openSignUpForm() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_5));
        AppHost.tap(shownTab(tabs).findViewById(R.id.get_started_button));
        PageOne pageOne = (PageOne) AppHost.follow(tabs);
        assertTrue(String.valueOf(shown(pageOne)), shown(pageOne) instanceof EmailSignUpFragment);
        return pageOne;
    }

    /** Types into the form's e-mail and password fields and taps its button. */
    public static void submit(PageOne page, String email, String password) {
        ((EditText) page.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) page.findViewById(R.id.password_edit_text)).setText(password);
        AppHost.tap(page.findViewById(R.id.sign_in_and_sign_up_btn));
    }

    /** A new user signs up from the start; returns PageOne once it shows the gender screen. */
    public static PageOne signUpNewUser() {
        PageOne pageOne = openSignUpForm();
        submit(pageOne, newEmail(), "secret1");
        AppHost.await(() -> shown(pageOne) instanceof SelectGenderFragment);
        return pageOne;
    }

    @Test
    public void newUserSignsUpWithEmailAndIsAskedForGender() {
        PageOne pageOne = openSignUpForm();
        String email = newEmail();
        submit(pageOne, email, "secret1");
        AppHost.await(() -> shown(pageOne) instanceof SelectGenderFragment);

        SWPrefereneces preferences = preferences();
        assertTrue(preferences.getAuthToken().startsWith("Bearer ey"));
        assertTrue(preferences.getRefreshToken().length() > 0);
        assertTrue(preferences.getAuthExpirationTimeUTC() > System.currentTimeMillis() / 1000);
        assertEquals("LOGIN_TYPE_EMAIL", preferences.getLoginType());
        SWUser user = preferences.getLoggedInUser();
        assertEquals(email, user.email);
        // the random character was uploaded as the profile picture
        assertTrue(user.imageUrl, user.imageUrl.startsWith("http://static.api.example/"));
    }

    @Test
    public void takenEmailIsToldItIsAlreadyRegistered() {
        String taken = AppHost.signIn();
        preferences().logout();

        PageOne pageOne = openSignUpForm();
        assertEquals("It seems like you are already registered to Evralix, please try to login",
                alertAfter(() -> submit(pageOne, taken, "another1")));
        assertTrue(shown(pageOne) instanceof EmailSignUpFragment);
        assertNull(preferences().getAuthToken());
    }

    @Test
    public void emailAndPasswordRulesShowTheirMessageAndSendNothing() {
        PageOne pageOne = openSignUpForm();
        TextView emailError = pageOne.findViewById(R.id.email_error_text);
        TextView passwordError = pageOne.findViewById(R.id.password_error_text);
        Dialog shownBefore = ShadowDialog.getLatestDialog();

        submit(pageOne, "new@example", "secret1");
        assertEquals("PLEASE ENTER A VALID EMAIL.", emailError.getText().toString());
        assertEquals("", passwordError.getText().toString());

        submit(pageOne, newEmail(), "12345");
        assertEquals("", emailError.getText().toString());
        assertEquals("PLEASE USE ATLEAST 6 CHARACTERS.", passwordError.getText().toString());

        // nothing was sent: sending first shows the "Signing Up..." indicator
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
        assertTrue(shown(pageOne) instanceof EmailSignUpFragment);
        assertNull(preferences().getAuthToken());
    }
}
