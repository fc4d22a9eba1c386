/*
 * Drives the home screen of an older account, reached through AppHost.tapNotification("HOME"), and
 * checks the engagement program dialog. The test first reads the dialog's progress bar and its
 * receipt task. It then taps the mood row, which must close the dialog and open MoodFragment.
 * There, choosing the happy face must show a message and the live-chat button and store mood 1.
 * Two helpers support it: one finds the fragment in R.id.frame, and the other searches a view tree
 * by text.
 */
package com.evralix.shopwellandroid.util.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.MoodFragment;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engagement program card shows the program's progress; its mood field leads to mood tracking. */
@RunWith(RobolectricTestRunner.class)
public class ProgramCardTest {

    /**
     * The fragment currently attached to the home page's R.id.frame container, or null when none
     * is.
     */
    static Fragment shown(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The view in the tree whose text is this, or null. */
    static TextView withText(View view, String text) {
        // The search is depth-first and pre-order, so the first match in child order wins when
        // texts repeat. contentEquals compares against any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void programCardShowsProgressAndItsMoodFieldSavesAMood() {
        AppHost.legacyAccount();
        HomePage home = AppHost.tapNotification("HOME");
        // The dialog shows up asynchronously, so the test waits for it before reading its views.
        AppHost.await(() -> AppHost.shownDialog(home, R.id.progressBar) != null);

        Dialog card = AppHost.shownDialog(home, R.id.progressBar);
        ProgressBar progress = card.findViewById(R.id.progressBar);
        assertEquals(3, progress.getMax());
        assertEquals(0, progress.getProgress());
        View root = card.getWindow().getDecorView();
        assertEquals(View.VISIBLE, withText(root, "Upload a receipt").getVisibility());

        // The label's parent row is tapped rather than the label itself. The test then expects the
        // dialog to be gone and MoodFragment to be in the frame.
        AppHost.tap((View) withText(root, "Log your mood").getParent());
        AppHost.await(() -> shown(home) instanceof MoodFragment);
        assertFalse(card.isShowing());

        View mood = shown(home).getView();
        AppHost.tap(mood.findViewById(R.id.happyImageView));
        assertEquals(home.getString(R.string.mood_great), ((TextView) mood.findViewById(R.id.helpTextView)).getText().toString());
        assertEquals(View.VISIBLE, mood.findViewById(R.id.liveChatButton).getVisibility());
        // The happy face is the one stored as mood 1 in Pref.
        assertEquals(1, new Pref(home).getCurrentMood());
    }
}
