/*
 * Tests the full scan history on the main tab bar. Scans and a list are created through the shared
 * network layer, which is reset before each test, and call() turns each callback into a plain
 * return value. The test checks the order of the listed scans, opens a product and comes back,
 * then bookmarks a scan into the list through the add-to-list page.
 */
package com.evralix.shopwellandroid.home.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.shown;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.tapText;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.texts;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.fragments.AddToListFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    @Before
    public void freshNetworkLayer() {
        // Clears the shared network layer instance so no state from an earlier test carries over.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** Makes the calls the scanner makes for a scanned code (or creates a list), and waits for the answer. */
    static Object call(java.util.function.Consumer<SWNetworkLayerCallback> request) {
        // The callback runs later, so the answer is collected in a final list that the anonymous
        // class can add to.
        final List<Object> answer = new ArrayList<>();
        request.accept(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int status) {
                // An error object, when present, is returned in place of the result.
                answer.add(error != null ? error : result);
            }
        });
        // Blocks until the first answer arrives; only the first one is returned.
        AppHost.await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void latestScansListTheScansOpenAProductAndBookmarkOne() {
        AppHost.signIn();
        // Each call returns only after the server has answered, so both scans exist before the
        // screen opens.
        call(callback -> SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan("041000100017", callback));
        call(callback -> SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan("071000400015", callback));
        // The list is created first, so it can be offered on the add-to-list page later.
        call(callback -> SWNetworkLayer.getSharedInstance().createList("Breakfast", callback));

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_3));
        AppHost.tap(tabs.findViewById(R.id.scan_history));
        FullScanHistory history = (FullScanHistory) shown(tabs);
        // The rows are laid out in a later frame than the one in which the answer arrives.
        AppHost.await(() -> history.myListItems.size() == 2
                && texts(history.getView()).containsAll(java.util.Arrays.asList("Whole Milk", "Oat Crunch Whole Grain Cereal")));
        List<String> shown = texts(history.getView());
        // The first text on the page is the section header.
        assertEquals("Latest Scans", shown.get(0));
        // Checks the order: Whole Milk is listed above the cereal.
        assertTrue(shown.toString(), shown.indexOf("Whole Milk") < shown.indexOf("Oat Crunch Whole Grain Cereal"));

        tapText(history.getView(), "Oat Crunch Whole Grain Cereal");
        assertTrue(shown(tabs) instanceof ProductDetailFragment);
        tabs.onBackPressed();
        AppHost.settle();
        // Back returns to the same history fragment instance, not a new one.
        assertTrue(shown(tabs) == history);

        // Back on the list, its view is made anew and loads the scans again.
        AppHost.await(() -> withText(history.getView(), "Whole Milk") != null);
        android.view.View row = withText(history.getView(), "Whole Milk");
        // Walks up from the title text to the row that is a direct child of the recycler view, so
        // the add button is taken from that same row.
        while (row.getParent() != history.recyclerView) {
            row = (android.view.View) row.getParent();
        }
        AppHost.tap(row.findViewById(R.id.add_item_btn));
        AddToListFragment lists = (AddToListFragment) shown(tabs);
        AppHost.await(() -> texts(lists.getView()).contains("Breakfast"));
        tapText(lists.getView(), "Breakfast");
        // Adding shows a confirmation dialog that names both the product and the list.
        AppHost.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Added Whole Milk To Breakfast"));
        // After the bookmark, the history page is shown again.
        assertTrue(shown(tabs) == history);
    }
}
