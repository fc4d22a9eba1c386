/*
 * Builds Login_Feedback directly and checks its action bar title. It then taps its three rows in
 * turn. Tell a friend leads to Login_TellaFriend, whose e-mail row starts a share intent. Feedback
 * starts a mail intent, and rate us shows an alert dialog.
 */
package com.evralix.shopwellandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFeedbackTest {

    @Test
    public void feedbackScreenSharesWithAFriendMailsFeedbackAndAsksForARating() {
        Login_Feedback screen = Robolectric.buildActivity(Login_Feedback.class).setup().get();
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.action_title);
        assertEquals("Feedback", title.getText().toString());

        AppHost.tap(screen.findViewById(R.id.tellFriendRelativeLayout));
        // The row tap started a screen from the feedback screen. The cast fails with
        // ClassCastException if that screen is not Login_TellaFriend.
        Login_TellaFriend friend = (Login_TellaFriend) AppHost.follow(screen);
        AppHost.tap(friend.findViewById(R.id.TAF_Email));
        Intent share = shadowOf(friend).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(friend.getString(R.string.store_url_android)));

        AppHost.tap(screen.findViewById(R.id.feedbackRelativeLayout));
        // The mail intent is read from the feedback screen's own shadow, apart from the friend
        // screen's share intent.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(screen.getString(R.string.emailTo), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(screen.getString(R.string.emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        AppHost.tap(screen.findViewById(R.id.rateUsRelativeLayout));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate EvraLix", shadowOf(rate).getTitle().toString());
    }
}
