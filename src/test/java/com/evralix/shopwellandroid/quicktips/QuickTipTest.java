/*
 * Opens the home feed, taps the like area of the quick tip card, and waits until the server's
 * recent quick tips show a thumbs-up rating for the stored user. It then taps the card body and
 * checks that the QuickTipView opened loaded the tip's render page with the user's id and sharing
 * turned on.
 */
package com.evralix.shopwellandroid.quicktips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.NewsFeedTest;
import com.evralix.shopwellandroid.newsfeed.viewholder.QuickTipViewHolder;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A quick tip from its feed card: liked on the server, opened in QuickTipView. */
@RunWith(RobolectricTestRunner.class)
public class QuickTipTest {

    @Test
    public void tipIsLikedAndOpensItsPage() {
        HomePage home = NewsFeedTest.openFeed();
        QuickTipViewHolder tip = (QuickTipViewHolder) NewsFeedTest.card(home, NewsFeedTest.TIP);
        AppHost.tap(tip.likesLayout);
        Pref pref = new Pref(SWApplication.getAppContext());
        // The like reaches the server asynchronously, so the last 30 days of tips are requested
        // again until the rating appears.
        AppHost.await(() -> AppHost.legacyCall(pref.getStoredUser(), "/quickTip/getRecentlyPublishedMatching?daysBack=30", null)
                .contains("\"rating\":\"THUMBS_UP\""));

        AppHost.tap(tip.layout);
        QuickTipView page = (QuickTipView) AppHost.follow(home);
        WebView web = page.findViewById(R.id.quickTipWebview);
        // The expected URL joins tip id 301 with the stored user's id and showShare=true, so a
        // wrong tip or a missing user fails here.
        assertEquals("https://www.grocery-scanner.example/quickTip/render/301?userId=" + pref.getUserId() + "&showShare=true",
                shadowOf(web).getLastLoadedUrl());
    }
}
