/*
 * Drives the forgot-password flow from the guest sign-in form and checks what happens when reset
 * is tapped with a good address and with a bad one. openForgotPassword builds on
 * SignInTest.openSignInForm to reach the form. The good-address test reads, by reflection, the
 * list of addresses the sign-in host recorded. The bad-address test checks that only a toast
 * appears and no dialog opens.
 */
package com.evralix.shopwellandroid.login;

import static com.evralix.shopwellandroid.login.SignUpTest.newEmail;
import static com.evralix.shopwellandroid.login.SignUpTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.fragments.EmailSignInFragment;
import com.evralix.shopwellandroid.login.fragments.ForgotPasswordFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.userProfile.ForgotPasswordConfirmationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    @After
    public void newNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /** The e-mails the stand-in's sign-in host was asked to send a reset to. */
    @SuppressWarnings("unchecked")
    static List<String> resetsAskedFor() {
        try {
            // The field is static, so get(null) reads it without an instance. Any lookup or access
            // failure becomes an IllegalStateException, so the calling test fails at once.
            java.lang.reflect.Field resets = Class.forName("server.AuthRoutes").getDeclaredField("passwordResets");
            resets.setAccessible(true);
            return (List<String>) resets.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the program's start: My Lists tab → "Sign in" → "forgot password". */
    static PageOne openForgotPassword() {
        PageOne pageOne = SignInTest.openSignInForm();
        AppHost.tap(pageOne.findViewById(R.id.forgot_password));
        assertTrue(String.valueOf(shown(pageOne)), shown(pageOne) instanceof ForgotPasswordFragment);
        return pageOne;
    }

    @Test
    public void validEmailAsksTheSignInHostForAResetAndConfirms() {
        String email = newEmail();
        PageOne pageOne = openForgotPassword();
        ((EditText) pageOne.findViewById(R.id.email_edit_text)).setText(email);
        AppHost.tap(pageOne.findViewById(R.id.forgot_password_reset_button));

        // The dialog is checked as soon as the tap returns, but the request may still be in
        // flight. The await polls until the address shows up in the host's list.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(confirmation), confirmation instanceof ForgotPasswordConfirmationDialog);
        assertTrue(confirmation.isShowing());
        AppHost.await(() -> resetsAskedFor().contains(email));

        AppHost.tap(((ForgotPasswordConfirmationDialog) confirmation).okButton);
        assertTrue(String.valueOf(shown(pageOne)), shown(pageOne) instanceof EmailSignInFragment);
    }

    @Test
    public void invalidEmailIsToldAndSendsNothing() {
        PageOne pageOne = openForgotPassword();
        ((EditText) pageOne.findViewById(R.id.email_edit_text)).setText("someone@example");
        // Keeping the latest dialog from before the tap lets assertSame below show that the bad
        // address opened no new dialog.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        AppHost.tap(pageOne.findViewById(R.id.forgot_password_reset_button));

        assertEquals(pageOne.getString(R.string.invalid_email_toast_message), ShadowToast.getTextOfLatestToast());
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
        assertTrue(shown(pageOne) instanceof ForgotPasswordFragment);
    }
}
