/*
 * Robolectric tests that drive the app as a user who never signs in: each launches through
 * AppHost, taps tab bar icons and reads the views of the shown tab. The first checks that the
 * search, lists and profile tabs show guest views in place of their controls, and that the profile
 * prompt's sign-in button opens PageOne with the e-mail form. The second scans a product under a
 * device id of its own, opens its detail page and checks that Home's recent scans strip then lists
 * it.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.home.customViews.MyRecentScanCustom;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.fragments.EmailSignInFragment;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.mylists.customview.GuestStartedView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.scanning.customViews.ScanPreviewCustomView;
import com.evralix.shopwellandroid.scanning.fragments.UpcScanFragment;
import com.evralix.shopwellandroid.util.SWApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Using the app without an account. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

    @Before
    public void freshNetworkLayer() {
        // Drops the shared network layer before each test, so it is not reused with state from a
        // test that ran earlier in this JVM.
        SWNetworkLayer.setInstanceAsNull();
    }

    @Test
    public void guestIsAskedToSignInOnSearchMyListsAndProfile() {
        // No signIn() runs first, so no session is stored; launch() follows PageZero to the screen
        // it starts, and the cast fails the test if that is not the tab bar.
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_2));
        View search = StartTest.shownTab(tabs).getView();
        assertTrue(search.findViewById(R.id.guest_View).isShown());
        // isShown also requires every ancestor to be visible; the search field must be GONE, not
        // merely hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_view).getVisibility());

        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        View lists = StartTest.shownTab(tabs).getView();
        assertTrue(lists.findViewById(R.id.guest_view).isShown());
        assertEquals(View.GONE, lists.findViewById(R.id.add_list_btn).getVisibility());

        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_5));
        GuestStartedView profilePrompt = StartTest.shownTab(tabs).getView().findViewById(R.id.guest_started_view);
        assertTrue(profilePrompt.isShown());

        AppHost.tap(profilePrompt.signInbutton);
        // follow() starts whatever the tab bar, or failing that the application, started for the
        // tap; if nothing was started it returns tabs, and the check below fails with that screen
        // as its message.
        Activity signIn = AppHost.follow(tabs);
        assertTrue(String.valueOf(signIn), signIn instanceof PageOne);
        assertEquals("signIn", signIn.getIntent().getStringExtra("guestFlow"));
        // The |= keeps the flag true once any attached fragment is the e-mail form, whatever order
        // the fragments come in.
        boolean form = false;
        for (Fragment each : ((PageOne) signIn).getSupportFragmentManager().getFragments()) {
            form |= each instanceof EmailSignInFragment;
        }
        assertTrue(form);
    }

    @Test
    public void guestScansAreKeptForTheDeviceAndScoresShowAsFaces() {
        // A phone of its own: the server keeps a guest's scans by the phone's id.
        Settings.System.putString(SWApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID,
                "phone-" + UUID.randomUUID());
        // The random id is set before launch, so this test's scan is not mixed with scans stored
        // under an id shared with other runs, and the count of one below can hold.
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = PromptsTest.openScanner(tabs);
        PromptsTest.scan(scanner, "041000100017");

        ScanPreviewCustomView preview = scanner.getView().findViewById(R.id.scan_preview);
        AppHost.tap(preview.seeDetailButton);
        Fragment page = StartTest.shownTab(tabs);
        assertTrue(String.valueOf(page), page instanceof ProductDetailFragment);
        View information = page.getView().findViewById(R.id.product_information_section);
        TextView name = information.findViewById(R.id.nutrition_name_text_view);
        // The name comes from the server on another thread, so await runs the main looper for up
        // to 20 s rather than asserting at once.
        AppHost.await(() -> name.getText().toString().equals("Oat Crunch Whole Grain Cereal"));
        View score = information.findViewById(R.id.product_score_image_view);
        // For this scan the score shows as the smiley image, with an empty score text.
        assertTrue(score.findViewById(R.id.smiley_image_view).isShown());
        assertEquals("", ((TextView) score.findViewById(R.id.score_text_view)).getText().toString());

        // The server kept the scan for this device: Home lists it.
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_1));
        RecyclerView strip = ((MyRecentScanCustom) tabs.findViewById(R.id.my_scan_view)).recyclerView;
        // The strip fills only after Home's request is answered, hence the wait; exactly one row
        // expects this device's single scan.
        AppHost.await(() -> strip.getAdapter().getItemCount() == 1);
        assertEquals("Oat Crunch Whole Grain Cereal", HomeRecentScansTest.name(strip, 0));
    }
}
