/*
 * Tests the health news inbox activity and the article view it opens. The inbox loads the
 * account's messages into a list; tapping a row starts the article activity, which loads the
 * article page and marks the message read on the server.
 */
package com.evralix.shopwellandroid.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HealthNewsMessage lists the account's health news; a message opens in HealthNewsView, which marks it read. */
@RunWith(RobolectricTestRunner.class)
public class HealthNewsTest {

    @Test
    public void healthNewsListOpensAnArticleAndMarksItRead() {
        // Signs in a legacy session and returns its e-mail for the server checks below.
        String email = AppHost.legacySession();
        HealthNewsMessage inbox = Robolectric.buildActivity(HealthNewsMessage.class).setup().get();
        // The title is a custom view inside the action bar, not the action bar's own title.
        TextView title = inbox.getSupportActionBar().getCustomView().findViewById(R.id.action_title);
        assertEquals("Health News", title.getText().toString());
        ListView list = inbox.findViewById(R.id.listView1);
        // Waits until the list is visible and its first row has been inflated with the message
        // field.
        AppHost.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.messageMessage) != null);
        View row = list.getChildAt(0);
        assertEquals("Fiber and your heart", ((TextView) row.findViewById(R.id.messageMessage)).getText().toString());
        // An unread message shows its indicator.
        assertEquals(View.VISIBLE, row.findViewById(R.id.messageReadUnread).getVisibility());

        AppHost.tap(row);
        // AppHost.follow gives back the activity the inbox started, here the article view.
        HealthNewsView article = (HealthNewsView) AppHost.follow(inbox);
        WebView page = article.findViewById(R.id.quickTipWebview);
        // Only the start of the URL is compared, since it ends with the user id; on failure the
        // actual URL is printed.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://www.grocery-scanner.example/hn/701/3/?userId="));
        // Marking the message read happens asynchronously, so the server's notification list is
        // polled until it shows the flag.
        AppHost.await(() -> AppHost.legacyCall(email, "/notification/list.json?includeType=HEALTH_NEWS", null).contains("\"is_read\":true"));
    }
}
