/*
 * Starts from an older-style session made by AppHost.legacySession and builds Login_Settings
 * directly. The returned e-mail is later used to query the server for the saved opt-in flags.
 */
package com.evralix.shopwellandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login_Settings: the e-mail and health-news opt-ins are sent to the server, feedback opens, sign-out asks first. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

    @Test
    public void optInsAreSentFeedbackOpensAndSignOutAsksFirst() {
        String email = AppHost.legacySession();
        Login_Settings settings = Robolectric.buildActivity(Login_Settings.class).setup().get();

        // Each row tap flips its box and sends the new value.
        CheckBox mail = settings.findViewById(R.id.emailSubCheckBox);
        CheckBox news = settings.findViewById(R.id.healthNewsSubCheckBox);
        // Each box is toggled on and then off again, so the last value sent for both is false. The
        // check in between shows that a tap does flip the box.
        AppHost.tap((View) mail.getParent());
        assertTrue(mail.isChecked());
        AppHost.tap((View) mail.getParent());
        AppHost.tap((View) news.getParent());
        assertTrue(news.isChecked());
        AppHost.tap((View) news.getParent());
        assertEquals(false, mail.isChecked() || news.isChecked());
        // The request is repeated inside await until both false flags appear, since the last
        // update may still be in flight when the taps return.
        AppHost.await(() -> AppHost.legacyCall(email, "/home/mobileIndex.json", null).contains("\"subscribe\":false")
                && AppHost.legacyCall(email, "/home/mobileIndex.json", null).contains("\"health_news_alert\":false"));

        AppHost.tap(settings.findViewById(R.id.feedbackRelativeLayout));
        assertEquals(Login_Feedback.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        AppHost.tap(settings.findViewById(R.id.signOutTextView));
        // Sign-out first shows a confirmation dialog. Login_Signout is started and settings
        // finishes only after its yes view is tapped.
        AppHost.tap(AppHost.shownDialog(settings, R.id.textViewYES).findViewById(R.id.textViewYES));
        assertEquals(Login_Signout.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
