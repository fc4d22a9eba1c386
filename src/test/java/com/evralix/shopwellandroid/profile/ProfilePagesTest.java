/*
 * Drives each page of the older profile questionnaire under Robolectric. open starts a page under
 * a fresh older-API session and waits for its list, tapRow clicks a row and reads its label, and
 * ticked reads whether that row's tick image is visible. The tests check the label at a position,
 * the tick, and the code stored through Pref. The forward tests then check which screen is started
 * next and read the profile back from the server to confirm the choice was saved there.
 */
package com.evralix.shopwellandroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The older profile questionnaire's pages (opened from Profile or ProfileEditFragment for one's own
 * profile): each lists its choices, from the server's catalogues where the page asks for them, and
 * a tap ticks a choice and keeps it on the phone (Pref) for the save.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    /**
     * Set by each open call and read by the forward tests to query that same session's profile.
     * Because it is static, it holds whichever session opened last.
     */
    static String email;

    /** Opens the page signed in to the older API and waits until it lists this many choices. */
    static <T extends Activity> T open(Class<T> page, int choices) {
        email = AppHost.legacySession();
        T screen = Robolectric.buildActivity(page).setup().get();
        ListView list = screen.findViewById(R.id.listView1);
        // Waiting on the exact choice count as well as on laid-out children means the server's
        // catalogue has arrived and getChildAt has rows to return. A page listing more or fewer
        // choices keeps the wait going.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == choices && list.getChildCount() > 0);
        return screen;
    }

    /** Taps the row at this position and returns its label. */
    static String tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView1);
        // getChildAt counts laid-out children, so a position matches the adapter position only
        // while the list is scrolled to its top, as it is straight after open.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The label is read after the click has settled, from the same row view the click was made
        // on.
        AppHost.settle();
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }

    static boolean ticked(Activity screen, int position) {
        // A choice counts as ticked only when its tick image is VISIBLE; INVISIBLE and GONE both
        // read as not ticked.
        return ((ListView) screen.findViewById(R.id.listView1)).getChildAt(position).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void demographicsPageKeepsTheChosenGroup() {
        Profile_Demographics screen = open(Profile_Demographics.class, 4);
        assertEquals("Adult Female", tapRow(screen, 1));
        // Row 1 of four is stored as the code adult_female rather than as its label, so the test
        // checks both the label and the code.
        assertEquals("adult_female", new Pref(screen).getPrefDemographics());
    }

    @Test
    public void forwardSavesTheChoiceOnTheServerThenOpensTheGoalsPage() {
        Profile_Demographics screen = open(Profile_Demographics.class, 4);
        tapRow(screen, 1);

        // A null view is enough for the forward action. The next-activity check then waits,
        // because the test expects the Goals page to start only after the save.
        screen.actionbarForward(null);
        AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Profile_Goals.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHost.legacyCall(email, "/profile/edit.json", null).contains("\"demographic\":\"adult_female\""));
    }

    @Test
    public void theLastPageSavesTheChoicesOnTheServerThenOpensTheHomePage() {
        Profile_Avoids screen = open(Profile_Avoids.class, 6);
        tapRow(screen, 0);

        screen.actionbarForward(null);
        // The home page is started through the application rather than the page activity, so the
        // wait and the check read the application's shadow.
        AppHost.await(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        assertEquals(HomePage.class.getName(), shadowOf(screen.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHost.legacyCall(email, "/profile/edit.json", null).contains("PEANUT"));
    }

    @Test
    public void goalsPageListsTheServersGoals() {
        Profile_Goals screen = open(Profile_Goals.class, 5);
        assertEquals("Heart Health", tapRow(screen, 2));
        assertTrue(ticked(screen, 2));
        // getPrefSets holds codes such as HEART_HEALTH rather than labels, so the label and the
        // stored code are checked separately.
        assertTrue(Arrays.asList(new Pref(screen).getPrefSets()).contains("HEART_HEALTH"));
    }

    @Test
    public void wantsPageListsTheServersWants() {
        Profile_Wants screen = open(Profile_Wants.class, 4);
        assertEquals("Fiber", tapRow(screen, 1));
        assertTrue(ticked(screen, 1));
        // Wants, don't-wants and avoids all land in the same getProfPref array, so each test looks
        // for its own code there.
        assertTrue(Arrays.asList(new Pref(screen).getProfPref()).contains("FIBER"));
    }

    @Test
    public void dontWantsPageListsTheServersDontWants() {
        Profile_DontWants screen = open(Profile_DontWants.class, 4);
        assertEquals("Added Sugar", tapRow(screen, 0));
        assertTrue(ticked(screen, 0));
        assertTrue(Arrays.asList(new Pref(screen).getProfPref()).contains("ADDED_SUGAR"));
    }

    @Test
    public void avoidsPageListsTheServersAvoids() {
        Profile_Avoids screen = open(Profile_Avoids.class, 6);
        assertEquals("Peanuts", tapRow(screen, 0));
        assertTrue(ticked(screen, 0));
        assertTrue(Arrays.asList(new Pref(screen).getProfPref()).contains("PEANUT"));
    }
}
