/*
 * Runs the older screens end to end with accounts from AppHost.legacyAccount. signOut goes from
 * the settings notification through the confirmation dialog and Login_Signout to WelcomePage, and
 * started builds the screen of a given type that was started last. From there the tests sign in
 * with the right and a wrong password and fill the first wizard step's dialogs. The last wizard
 * step is built directly with the extras the first step passes.
 */
package com.evralix.shopwellandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.WelcomePage;
import com.evralix.shopwellandroid.fragment.NewsFeedFragment;
import com.evralix.shopwellandroid.fragment.SettingsFragment;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing out of the older screens leads to the welcome pages, from which one signs in again or starts the profile wizard. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** The view in the tree whose text is this, or null. */
    static View withText(View view, String text) {
        // Depth-first search: a TextView matches when its text equals the string exactly.
        // Otherwise the children are searched in order and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs out from the older settings screen and returns the welcome pages it leads to. */
    static WelcomePage signOut(String email) {
        // The settings notification opens SettingsFragment on the HomePage, possibly later, so the
        // await comes before sign-out is tapped.
        HomePage home = AppHost.tapNotification("SETTINGS");
        AppHost.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment);
        AppHost.tap(home.findViewById(R.id.signOutTextView));
        AppHost.tap(AppHost.shownDialog(home, R.id.textViewYES).findViewById(R.id.textViewYES));
        // Confirming finishes the HomePage, then Login_Signout finishes by itself and leaves the
        // stored user as an empty string.
        assertTrue(home.isFinishing());
        Login_Signout signout = (Login_Signout) AppHost.follow(home);
        AppHost.await(signout::isFinishing);
        assertEquals("", new Pref(signout).getStoredUser());
        // Sign-out starts the welcome pages from the application (a new task).
        return started(signout, WelcomePage.class);
    }

    /**
     * Starts the screen of this type that was started last, as the system would. The older calls
     * of the HomePage signed out of may still be answered "not signed in" and open the start
     * screen meanwhile; those starts are passed over.
     */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Intents are taken one by one and dropped until the class name matches. If the queue runs
        // out, next is null and next.getComponent() throws NullPointerException.
        AppHost.settle();
        Intent next;
        do {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        } while (!type.getName().equals(next.getComponent().getClassName()));
        // The matching intent is passed to buildActivity so the screen sees the extras it was
        // started with. settle runs again before the screen is returned.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        AppHost.settle();
        return screen;
    }

    @Test
    public void signOutThenSignInAgainOpensTheHomePage() {
        String email = AppHost.legacyAccount();
        WelcomePage welcome = signOut(email);

        // The welcome pages' buttons are found by their label, searching the whole decor view.
        AppHost.tap(withText(welcome.getWindow().getDecorView(), "Sign in"));
        Login_SignIn signIn = started(welcome, Login_SignIn.class);
        ((EditText) signIn.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_edit_text)).setText(AppHost.LEGACY_PASSWORD);
        AppHost.tap(signIn.findViewById(R.id.sign_in_btn));
        AppHost.await(signIn::isFinishing);

        HomePage home = started(signIn, HomePage.class);
        // signOut had left the stored user empty, so finding the e-mail here shows the new sign-in
        // stored it.
        assertEquals(email, new Pref(home).getStoredUser());
        AppHost.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof NewsFeedFragment);
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreen() {
        String email = AppHost.legacyAccount();
        WelcomePage welcome = signOut(email);
        AppHost.tap(withText(welcome.getWindow().getDecorView(), "Sign in"));
        Login_SignIn signIn = started(welcome, Login_SignIn.class);
        ((EditText) signIn.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_edit_text)).setText("not-the-password");
        AppHost.tap(signIn.findViewById(R.id.sign_in_btn));

        // The wrong password is reported by a toast. Awaiting its text covers a reply that arrives
        // after the tap returns.
        AppHost.await(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, signIn.isFinishing());
        assertEquals("", new Pref(signIn).getStoredUser());
    }

    @Test
    public void signUpWizardCollectsGenderAgeAndHousehold() {
        WelcomePage welcome = signOut(AppHost.legacyAccount());

        AppHost.tap(withText(welcome.getWindow().getDecorView(), "Sign up"));
        Login_Profile_Step_1 step1 = started(welcome, Login_Profile_Step_1.class);
        // The wizard opens its dialogs one after the other: gender, age, adults, children.
        AppHost.tap(AppHost.shownDialog(step1, R.id.womanLayout).findViewById(R.id.womanLayout));
        Dialog age = AppHost.shownDialog(step1, R.id.ageSeekBar);
        ((SeekBar) age.findViewById(R.id.ageSeekBar)).setProgress(41);
        AppHost.tap(age.findViewById(R.id.doneButton));
        Dialog adults = AppHost.shownDialog(step1, R.id.adultsSeekBar);
        ((SeekBar) adults.findViewById(R.id.adultsSeekBar)).setProgress(2);
        AppHost.tap(adults.findViewById(R.id.doneButton));
        Dialog children = AppHost.shownDialog(step1, R.id.adultsSeekBar);
        ((SeekBar) children.findViewById(R.id.adultsSeekBar)).setProgress(1);
        AppHost.tap(children.findViewById(R.id.doneButton));
        assertEquals("woman", ((TextView) step1.findViewById(R.id.genderTextView)).getText().toString());
        assertEquals("41", ((TextView) step1.findViewById(R.id.ageTextView)).getText().toString());

        AppHost.tap(step1.findViewById(R.id.nextButton));
        Activity step2 = started(step1, Login_Profile_Step_2.class);
        Intent extras = step2.getIntent();
        // Each default differs from the expected value (0, and true for isMale), so each assertion
        // fails if its extra is missing.
        assertEquals(41, extras.getIntExtra("age", 0));
        assertEquals(false, extras.getBooleanExtra("isMale", true));
        assertEquals(2, extras.getIntExtra("numAdults", 0));
        assertEquals(1, extras.getIntExtra("numChildren", 0));
    }

    @Test
    public void wizardsLastStepSavesTheProfileAndOpensTheHomePage() {
        String email = AppHost.legacySession();
        // These extras match what step 1 sent in the test above, so step 2 is tested without the
        // wizard's dialogs.
        Intent fromStep1 = new Intent().putExtra("age", 41).putExtra("isMale", false).putExtra("numAdults", 2).putExtra("numChildren", 1);
        Login_Profile_Step_2 step2 = Robolectric.buildActivity(Login_Profile_Step_2.class, fromStep1).setup().get();

        // "Next" opens the two sections still closed, then saves.
        for (int tap = 0; tap < 3; tap++) {
            AppHost.tap(step2.findViewById(R.id.nextButton));
        }
        // Finishing marks the save as done. Pref must then hold the child count, and the profile
        // fetched through the older API must hold age 41 and gender f as sent.
        AppHost.await(step2::isFinishing);
        Intent home = shadowOf(step2).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromRegister", false));
        assertEquals(1, new Pref(step2).getStoredChildrenCount());
        String profile = AppHost.legacyCall(email, "/profile/edit.json", null);
        assertTrue(profile, profile.contains("\"age\":\"41\"") && profile.contains("\"gender\":\"f\""));
    }
}
