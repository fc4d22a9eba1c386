/*
 * Opens MyMessages under a legacy session and waits until its list holds exactly two loaded rows.
 * It reads each row's message text and finds the mission row by its visible reward container; that
 * row's reward label must start with a dollar sign.
 */
package com.evralix.shopwellandroid.mymessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MyMessages lists the account's messages (not its tips or health news), a mission with its reward. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest {

    @Test
    public void messagesListShowsTheAccountsMessagesAndMissions() {
        AppHost.legacySession();
        MyMessages inbox = Robolectric.buildActivity(MyMessages.class).setup().get();
        TextView title = inbox.getSupportActionBar().getCustomView().findViewById(R.id.action_title);
        assertEquals("My Messages", title.getText().toString());
        ListView list = inbox.findViewById(R.id.listView1);
        // Rows are read with getChildAt, so the wait needs both an adapter count of 2 and at least
        // two laid-out row views.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() >= 2);

        List<String> messages = new ArrayList<>();
        View mission = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            messages.add(((TextView) row.findViewById(R.id.messageMessage)).getText().toString());
            // The reward container is visible only on a mission row; if neither row shows it,
            // mission stays null and the last check throws.
            if (row.findViewById(R.id.containerPH).getVisibility() == View.VISIBLE) {
                mission = row;
            }
        }
        assertTrue(messages.toString(), messages.contains("New Mission Available!"));
        assertTrue(messages.toString(), messages.contains("See the products you liked"));
        assertTrue(((TextView) mission.findViewById(R.id.rewardLabel)).getText().toString().startsWith("$"));
    }
}
