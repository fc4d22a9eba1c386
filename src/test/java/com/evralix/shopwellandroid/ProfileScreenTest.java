/*
 * Checks that the Profile screen shows answers written straight into Pref and a family member
 * added on the server. The test adds Sam through the older API and stores demographics, goals and
 * three preference codes. It then builds the screen, compares each text view, waits for one family
 * row and taps the goals row.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.shopwellandroid.profile.Profile_Goals;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Profile: the older profile summary from what the questionnaire keeps, the family the server holds, a section opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    static String text(Profile screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheStoredAnswersAndASectionOpensItsPage() {
        String email = AppHost.legacySession();
        AppHost.legacyCall(email, "/profile/addLinkedProfile.json?name=Sam", null);
        // What the questionnaire pages keep on the phone.
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setPrefDemographics("adult_female");
        pref.setPrefSets(new String[]{"HEART_HEALTH"});
        // The three codes land in three views: the test expects FIBER as a want, ADDED_SUGAR as a
        // don't-want and PEANUT as an avoid.
        pref.setProfPref(new String[]{"FIBER", "ADDED_SUGAR", "PEANUT"});

        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Adult Female", text(screen, R.id.textViewAG));
        assertEquals("Heart Health", text(screen, R.id.TextViewGoals));
        assertEquals("Fiber", text(screen, R.id.TextViewWants));
        assertEquals("Added Sugar", text(screen, R.id.TextViewDontWants));
        assertEquals("Peanuts", text(screen, R.id.TextViewAvoids));
        // Sam shows in the stored family list only after the screen's own fetch has run, so the
        // test waits for it before counting rows.
        AppHost.await(() -> Arrays.toString(new Pref(screen).getLinkedProfilesStr()).contains("Sam"));
        LinearLayout family = screen.findViewById(R.id.linkedProfilesLinearLayout);
        AppHost.await(() -> family.getChildCount() == 1);
        assertEquals("Sam", ((TextView) family.getChildAt(0).findViewById(R.id.profileNameTV)).getText().toString());

        // The click is taken by the row holding the goals text, so the test taps its parent.
        AppHost.tap((View) screen.findViewById(R.id.TextViewGoals).getParent());
        assertEquals(Profile_Goals.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
