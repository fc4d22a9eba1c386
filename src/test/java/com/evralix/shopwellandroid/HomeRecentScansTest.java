/*
 * Robolectric tests of the Home tab's recent scans strip for a signed-in user: each signs a fresh
 * account up through AppHost, records scans by calling the network layer's UPC lookup directly,
 * then launches the app and reads the strip. scanned() waits for each lookup before starting the
 * next, so the server gets the scans in argument order, and name() scrolls a position into view
 * before reading its row. The tests cover newest-first order and tapping into details, the empty
 * state and its scanner button, and the View All row that follows twenty scans and opens the full
 * history.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.home.customViews.MyRecentScanCustom;
import com.evralix.shopwellandroid.home.fragments.FullScanHistory;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.scanning.fragments.ScanningFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The recent scans on the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecentScansTest {

    @Before
    public void freshNetworkLayer() {
        // Drops the shared network layer so each test builds it afresh around its own signed-in
        // session.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** Scans the products through the app's own lookup, one after the other, as the signed-in user. */
    static void scanned(String... upcs) {
        for (String upc : upcs) {
            // A fresh list per UPC; the callback adds the error if there is one, else the product,
            // so either answer ends the wait.
            final List<Object> answer = new ArrayList<>();
            SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan(upc, (product, error, status) ->
                    answer.add(error != null ? error : product));
            // Waiting before the next UPC keeps the scans in argument order, which the
            // newest-first checks rely on.
            AppHost.await(() -> !answer.isEmpty());
        }
    }

    /** Swipes the strip to the position and reads the product name shown there. */
    static String name(RecyclerView strip, int position) {
        // scrollToPosition only requests a layout; the row's view holder exists once the looper
        // has laid it out, hence the wait.
        strip.scrollToPosition(position);
        AppHost.await(() -> strip.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.nutrition_name_text_view)).getText().toString();
    }

    @Test
    public void homeShowsTheScansTheServerHoldsNewestFirst() {
        AppHost.signIn();
        // The scans use the session signIn() stored; 041000100017 goes first, so newest-first puts
        // it last.
        scanned("041000100017", "071000400015", "028000500016");

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        MyRecentScanCustom recent = tabs.findViewById(R.id.my_scan_view);
        RecyclerView strip = recent.recyclerView;
        AppHost.await(() -> strip.getAdapter().getItemCount() == 3);
        assertTrue(strip.isShown());
        // INVISIBLE rather than GONE: the start-scanning button still takes up its space while
        // scans are listed.
        assertEquals(View.INVISIBLE, recent.startScanningButton.getVisibility());
        // Newest first: the third UPC scanned, the chips, is at position 0, and the first, the
        // cereal, is at position 2.
        assertEquals("Sea Salt Potato Chips", name(strip, 0));
        assertEquals("Whole Milk", name(strip, 1));
        assertEquals("Oat Crunch Whole Grain Cereal", name(strip, 2));

        // Row 2 is the cereal, so the detail page must receive 041000100017 as its product_upc
        // argument.
        AppHost.tap(strip.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(String.valueOf(StartTest.shownTab(tabs)), StartTest.shownTab(tabs) instanceof ProductDetailFragment);
        assertEquals("041000100017", StartTest.shownTab(tabs).getArguments().getString("product_upc"));
    }

    @Test
    public void withoutScansHomeShowsTheEmptyStateWhoseButtonOpensTheScanner() {
        // A fresh account with no scans, so the strip has nothing to show.
        AppHost.signIn();

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        MyRecentScanCustom recent = tabs.findViewById(R.id.my_scan_view);
        // The strip turns GONE only once the empty answer arrives, so the test waits for that
        // state and does not read the one before it.
        AppHost.await(() -> recent.recyclerView.getVisibility() == View.GONE);
        assertTrue(recent.findViewById(R.id.empty_text_view).isShown());
        assertTrue(recent.startScanningButton.isShown());

        AppHost.tap(recent.startScanningButton);
        assertTrue(String.valueOf(StartTest.shownTab(tabs)), StartTest.shownTab(tabs) instanceof ScanningFragment);
    }

    @Test
    public void moreThanTwentyScansEndTheStripWithViewAllWhichOpensMyScans() {
        AppHost.signIn();
        // Twenty-one distinct UPCs, one more than the twenty product rows the strip shows.
        scanned("041000100017", "041000100024", "072000200018", "038000300011", "038000300028", "071000400015",
                "071000400022", "071000400039", "028000500016", "028000500023", "065000600018", "089000700011",
                "016000800014", "041000100031", "072000200025", "071000400046", "071000400053", "028000500030",
                "016000800021", "052000900019", "052000900026");

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        RecyclerView strip = ((MyRecentScanCustom) tabs.findViewById(R.id.my_scan_view)).recyclerView;
        // Twenty-one rows: twenty products plus the View All row at position 20.
        AppHost.await(() -> strip.getAdapter().getItemCount() == 21);
        strip.scrollToPosition(20);
        AppHost.await(() -> strip.findViewHolderForAdapterPosition(20) != null);

        // The View All row is tapped on its image_view, not on the whole row.
        AppHost.tap(strip.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.image_view));
        assertTrue(String.valueOf(StartTest.shownTab(tabs)), StartTest.shownTab(tabs) instanceof FullScanHistory);
        FullScanHistory history = (FullScanHistory) StartTest.shownTab(tabs);
        // The expected title keeps its leading space.
        assertEquals(" My Scans", history.titleTextView.getText().toString());
        // The history first lists 20 scans; scrolling to its last row, 19, must bring in the
        // twenty-first.
        AppHost.await(() -> history.recyclerView.getAdapter().getItemCount() == 20);
        history.recyclerView.scrollToPosition(19);
        AppHost.await(() -> history.recyclerView.getAdapter().getItemCount() == 21);
    }
}
