/*
 * Walks a newly signed-up user through the onboarding questionnaire. Its steps are health goals,
 * allergies ("avoid"), wants and don't-wants, each a RecyclerView advanced by the next button.
 * Expected rows come from the seed catalogue files under stubs/server/data. After each tap the
 * test waits until the profile the app keeps holds exactly the expected ids in order, then
 * compares the profile stored on the server. Further tests cover the "None" allergy row, a second
 * tap while a goal saves, and quitting through QuitProfileDialog.
 */
package com.evralix.shopwellandroid.onboarding;

import static com.evralix.shopwellandroid.login.SignUpTest.preferences;
import static com.evralix.shopwellandroid.login.SignUpTest.profileOnServer;
import static com.evralix.shopwellandroid.login.SignUpTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.SignUpTest;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.onboarding.activities.OnBoardingActivity;
import com.evralix.shopwellandroid.onboarding.fragments.OBAllergiesFragment;
import com.evralix.shopwellandroid.onboarding.fragments.OBDontWantsFragment;
import com.evralix.shopwellandroid.onboarding.fragments.OBHealthConcernsFragment;
import com.evralix.shopwellandroid.onboarding.fragments.OBWantsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    @After
    public void newNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /** id → title of the server's seed catalogue (stubs/server/data), of one kind or all. */
    static Map<String, String> catalogue(String file, String kind) throws Exception {
        // Reads the whole file as UTF-8 and parses it as a JSON array of objects, each with id,
        // title and kind.
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8));
        // LinkedHashMap keeps the file's order; the tests rely on it when they take the first
        // avoid, want or dont_want id as the first catalogue row a list shows.
        Map<String, String> titles = new LinkedHashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // A null kind takes every entry; otherwise only entries whose kind matches exactly. A
            // repeated id keeps its first position but the last title.
            if (kind == null || kind.equals(entry.getString("kind"))) {
                titles.put(entry.getString("id"), entry.getString("title"));
            }
        }
        return titles;
    }

    /** A new user signs up, gives gender and birth date, and comes to the questionnaire. */
    static OnBoardingActivity openOnboarding() {
        // Picks the female option and moves on. The questionnaire is followed only once PageOne is
        // finishing, and its first step must be OBHealthConcernsFragment.
        PageOne pageOne = SignUpTest.signUpNewUser();
        AppHost.tap(pageOne.findViewById(R.id.female_image));
        AppHost.tap(pageOne.findViewById(R.id.next_button));
        AppHost.await(pageOne::isFinishing);
        OnBoardingActivity onboarding = (OnBoardingActivity) AppHost.follow(pageOne);
        assertTrue(shown(onboarding) instanceof OBHealthConcernsFragment);
        return onboarding;
    }

    /** The step's list once it has rows. */
    static RecyclerView list(OnBoardingActivity onboarding) {
        RecyclerView list = onboarding.findViewById(R.id.recycler_view);
        // Waits for a non-zero count and a bound holder at position 0, since an adapter can report
        // rows before any is laid out; title and tapRow then read holders directly.
        AppHost.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /**
     * Works only for positions with a laid-out holder; a row off screen gives null and a
     * NullPointerException.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name_text_view)).getText().toString();
    }

    static void tapRow(RecyclerView list, int position) {
        // The click goes to the row's card_view, not to the row's root view.
        AppHost.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view));
    }

    /**
     * Waits until the profile the app keeps (the server's answer to the last save) has these ids:
     * goals ("preferenceSets") or preferences.
     */
    static void awaitSaved(String field, String... ids) {
        // Polls until the kept profile matches. The comparison is ordered list equality, so saved
        // ["a","b"] does not match ids "b","a", and a call with no ids waits for an empty array.
        AppHost.await(() -> {
            // Any field name other than "preferenceSets" reads the preferences array.
            JSONArray saved = field.equals("preferenceSets") ? preferences().getUserGoals() : preferences().getUserPreferences();
            List<String> have = new ArrayList<>();
            for (int i = 0; i < saved.length(); i++) {
                have.add(saved.optString(i));
            }
            return have.equals(Arrays.asList(ids));
        });
    }

    @Test
    public void newUserAnswersEachStepAndReachesTheTabBar() throws Exception {
        OnBoardingActivity onboarding = openOnboarding();

        RecyclerView goals = list(onboarding);
        List<String> goalIds = new ArrayList<>(catalogue("goals.json", null).keySet());
        // The goal rows are expected in id order without regard to case, e.g. ids "b","A" sort to
        // "A","b", so row 0 should show the title of "A".
        goalIds.sort(String::compareToIgnoreCase);
        assertEquals(goalIds.size(), goals.getAdapter().getItemCount());
        assertEquals(catalogue("goals.json", null).get(goalIds.get(0)), title(goals, 0));
        tapRow(goals, 0);
        awaitSaved("preferenceSets", goalIds.get(0));
        AppHost.tap(onboarding.findViewById(R.id.next_button));

        assertTrue(shown(onboarding) instanceof OBAllergiesFragment);
        RecyclerView avoids = list(onboarding);
        List<String> avoidIds = new ArrayList<>(catalogue("preferences.json", "avoid").keySet());
        // The allergy list has one extra row, "None", at position 0, so the first catalogue avoid
        // entry sits at row 1.
        assertEquals(avoidIds.size() + 1, avoids.getAdapter().getItemCount());
        assertEquals("None", title(avoids, 0));
        assertEquals(catalogue("preferences.json", "avoid").get(avoidIds.get(0)), title(avoids, 1));
        tapRow(avoids, 1);
        awaitSaved("preferences", avoidIds.get(0));
        AppHost.tap(onboarding.findViewById(R.id.next_button));

        assertTrue(shown(onboarding) instanceof OBWantsFragment);
        RecyclerView wants = list(onboarding);
        // Wants and don't-wants appear in catalogue order with no extra row.
        Map<String, String> wantTitles = catalogue("preferences.json", "want");
        String want = new ArrayList<>(wantTitles.keySet()).get(0);
        assertEquals(wantTitles.size(), wants.getAdapter().getItemCount());
        assertEquals(wantTitles.get(want), title(wants, 0));
        tapRow(wants, 0);
        // Preferences from all steps share one array: the avoid id first, then the want, then the
        // don't-want.
        awaitSaved("preferences", avoidIds.get(0), want);
        AppHost.tap(onboarding.findViewById(R.id.next_button));

        assertTrue(shown(onboarding) instanceof OBDontWantsFragment);
        RecyclerView dontWants = list(onboarding);
        Map<String, String> dontWantTitles = catalogue("preferences.json", "dont_want");
        String dontWant = new ArrayList<>(dontWantTitles.keySet()).get(0);
        assertEquals(dontWantTitles.size(), dontWants.getAdapter().getItemCount());
        assertEquals(dontWantTitles.get(dontWant), title(dontWants, 0));
        tapRow(dontWants, 0);
        awaitSaved("preferences", avoidIds.get(0), want, dontWant);
        AppHost.tap(onboarding.findViewById(R.id.next_button));

        // The last next tap finishes onboarding and leads on to the tab bar.
        assertTrue(onboarding.isFinishing());
        assertTrue(AppHost.follow(onboarding) instanceof MainTabBarActivity);
        JSONObject profile = profileOnServer();
        // The server copy must match as JSON text exactly, e.g. ["x"] for one goal x.
        assertEquals("[\"" + goalIds.get(0) + "\"]", profile.getJSONArray("preferenceSets").toString());
        assertEquals("[\"" + avoidIds.get(0) + "\",\"" + want + "\",\"" + dontWant + "\"]", profile.getJSONArray("preferences").toString());
    }

    @Test
    public void noneAllergyClearsTheOthersAndIsClearedByThem() throws Exception {
        OnBoardingActivity onboarding = openOnboarding();
        // This next tap leaves the goals step with nothing chosen, so the list found next is the
        // allergies step.
        AppHost.tap(onboarding.findViewById(R.id.next_button));
        RecyclerView avoids = list(onboarding);
        List<String> avoidIds = new ArrayList<>(catalogue("preferences.json", "avoid").keySet());

        // Rows 1 and 2 are the first two avoid entries of the catalogue, which the saved ids must
        // follow.
        tapRow(avoids, 1);
        awaitSaved("preferences", avoidIds.get(0));
        tapRow(avoids, 2);
        awaitSaved("preferences", avoidIds.get(0), avoidIds.get(1));
        // "None": the others go, and "NONE" itself is never sent
        tapRow(avoids, 0);
        awaitSaved("preferences");
        // another allergy clears "None": tapping "None" again selects it (and clears that one)
        tapRow(avoids, 1);
        awaitSaved("preferences", avoidIds.get(0));
        tapRow(avoids, 0);
        awaitSaved("preferences");
        // The server, not just the local copy, must end with an empty preferences array.
        assertEquals(0, profileOnServer().getJSONArray("preferences").length());
    }

    @Test
    public void aSecondTapWhileAGoalIsSavingIsIgnored() throws Exception {
        OnBoardingActivity onboarding = openOnboarding();
        RecyclerView goals = list(onboarding);
        List<String> goalIds = new ArrayList<>(catalogue("goals.json", null).keySet());
        goalIds.sort(String::compareToIgnoreCase);

        // Both clicks are made back to back with performClick, so the second arrives while the
        // first goal is still being saved; only the first goal may reach the server.
        goals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        goals.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        awaitSaved("preferenceSets", goalIds.get(0));
        assertEquals("[\"" + goalIds.get(0) + "\"]", profileOnServer().getJSONArray("preferenceSets").toString());
    }

    @Test
    public void quittingAsksFirstAndLeadsToTheTabBar() {
        OnBoardingActivity onboarding = openOnboarding();

        // Cancel opens the dialog first; the dialog's own cancel closes it and keeps the user in
        // onboarding.
        AppHost.tap(onboarding.findViewById(R.id.cancel_button));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(asked), asked instanceof QuitProfileDialog && asked.isShowing());
        AppHost.tap(((QuitProfileDialog) asked).cancelBtn);
        assertFalse(asked.isShowing());
        assertFalse(onboarding.isFinishing());

        AppHost.tap(onboarding.findViewById(R.id.cancel_button));
        QuitProfileDialog quit = (QuitProfileDialog) ShadowDialog.getLatestDialog();
        // OK finishes onboarding with no answers given and leads on to the tab bar.
        AppHost.tap(quit.okBtn);
        assertTrue(onboarding.isFinishing());
        assertTrue(AppHost.follow(onboarding) instanceof MainTabBarActivity);
    }
}
