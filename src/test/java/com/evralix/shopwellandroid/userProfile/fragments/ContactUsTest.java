/*
 * Taps Contact us on the Profile tab and unwraps the chooser Intent it starts, to check the e-mail
 * inside. Signed out, the e-mail has a fixed recipient and subject and no body. Signed in, its
 * body names the platform and the account's address.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /** Taps "Contact us" on the Profile tab and returns the e-mail the chooser was given. */
    static Intent contactUs(MainTabBarActivity tabs) {
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_5));
        AppHost.tap(tabs.findViewById(R.id.contact_us_button));
        // The chooser is the activity the tab starts, and its EXTRA_INTENT holds the actual send
        // Intent, which is returned for the tests to check.
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("CONTACT US", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void contactUsOnProfileOpensAnEmailToSupport() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        Intent email = contactUs(tabs);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@contact.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Evralix App Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Signed out, no body text is attached at all, not even an empty one.
        assertNull(email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSignedInUsersEmailCarriesTheAppDeviceAndAccountDetails() {
        // signIn returns the address used to sign in, and the body must contain it after "Email:
        // ".
        String address = AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        String body = contactUs(tabs).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Platform type: Android"));
        assertTrue(body, body.contains("Email: " + address));
    }
}
