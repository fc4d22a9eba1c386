/*
 * Opens a new account's feed through NewsFeedTest, taps the quiz or survey card at its fixed
 * position and answers its questions. Each question is a QuizQuestionFragment that a new one
 * replaces, and the last step leads to QuizResultFragment. The server's achievement progress must
 * then name the completed mission. answer finds an option by its exact text among the answer rows,
 * taps it, and throws an AssertionError naming the text when no row matches.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.newsfeed.viewholder.MissionsViewHolder;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A quiz and a survey from their feed cards, the answers saved by the server. */
@RunWith(RobolectricTestRunner.class)
public class MissionQuizTest {

    static Fragment shown(HomePage home) {
        return PushNotificationTest.shown(home);
    }

    /** Opens the card's mission and waits until the page has its accepted mission. */
    static void openMission(HomePage home, int position) {
        // This waits only for the fragment type, not for the server; answer does the rest of the
        // waiting.
        AppHost.tap(((MissionsViewHolder) NewsFeedTest.card(home, position)).mainLayout);
        AppHost.await(() -> shown(home) instanceof QuizQuestionFragment);
    }

    /** Taps the answer with this text on the page shown, once its mission is accepted. */
    static void answer(HomePage home, String text) {
        Fragment page = shown(home);
        // the page's mission is accepted by the server as it opens
        long accepted = System.currentTimeMillis() + 1500;
        AppHost.await(() -> page.getView() != null && System.currentTimeMillis() > accepted);
        LinearLayout answers = page.getView().findViewById(R.id.answersLinearLayout);
        // Each row is expected to hold an answerTextView; the first row whose text is equal is
        // tapped, and the search ends there.
        for (int i = 0; i < answers.getChildCount(); i++) {
            TextView answer = answers.getChildAt(i).findViewById(R.id.answerTextView);
            if (answer.getText().toString().equals(text)) {
                AppHost.tap(answer);
                return;
            }
        }
        throw new AssertionError("no answer " + text);
    }

    static View view(HomePage home, int id) {
        return shown(home).getView().findViewById(id);
    }

    @Test
    public void quizAnswersAreScoredAndSaved() {
        HomePage home = NewsFeedTest.openFeed();
        openMission(home, NewsFeedTest.QUIZ);
        // The first answer is the correct one, so the correct marker shows.
        answer(home, "Oat Crunch Whole Grain Cereal");
        assertEquals(View.VISIBLE, view(home, R.id.correctTextView).getVisibility());
        // Both questions are QuizQuestionFragment instances, so the await tells the next page
        // apart by comparing it with the first.
        Fragment first = shown(home);
        AppHost.tap(view(home, R.id.nextButton));
        AppHost.await(() -> shown(home) != first && shown(home) instanceof QuizQuestionFragment);
        // The second answer is wrong, which gives a score of one correct out of two, the "1/2"
        // checked on the result page.
        answer(home, "About 5 g");
        assertEquals(View.VISIBLE, view(home, R.id.incorrectTextView).getVisibility());
        AppHost.tap(view(home, R.id.nextButton));

        AppHost.await(() -> shown(home) instanceof QuizResultFragment);
        assertEquals("1/2", ((TextView) view(home, R.id.countTextView)).getText().toString());
        String email = new Pref(SWApplication.getAppContext()).getStoredUser();
        // The progress is read from the server with the stored e-mail, so it shows what the app
        // saved.
        assertTrue(AppHost.legacyCall(email, "/achievement/progress.json", null).contains("Completed Fiber Quiz"));
    }

    /** An essay question needs text: "Please select an answer" until it has some, then the survey is saved. */
    @Test
    public void surveyNeedsAnAnswer() {
        HomePage home = NewsFeedTest.openFeed();
        openMission(home, NewsFeedTest.SURVEY);
        Fragment first = shown(home);
        // Here the first answer moves on by itself, with no next tap, so the wait compares the
        // shown page against the first.
        answer(home, "Every week");
        AppHost.await(() -> shown(home) != first && shown(home) instanceof QuizQuestionFragment);
        AppHost.settle();

        // With the essay field still empty, next stays on the page and shows the toast instead of
        // going on.
        AppHost.tap(view(home, R.id.nextButton));
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof QuizQuestionFragment);

        ((EditText) view(home, R.id.otherEditText)).setText("More fruit");
        // Once the field has text, next leaves the question and the survey reaches its result
        // page.
        AppHost.tap(view(home, R.id.nextButton));
        AppHost.await(() -> shown(home) instanceof QuizResultFragment);
        String email = new Pref(SWApplication.getAppContext()).getStoredUser();
        assertTrue(AppHost.legacyCall(email, "/achievement/progress.json", null).contains("Completed Breakfast Survey"));
    }
}
