package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.home.customViews.MyRecentScanCustom;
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

/** J8: the recent scans on the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecentScansTest {

    @Before
    public void freshNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /** Scans the products through the app's own lookup, one after the other, as the signed-in user. */
    static void scanned(String... upcs) {
        for (String upc : upcs) {
            final List<Object> answer = new ArrayList<>();
            SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan(upc, (product, error, status) ->
                    answer.add(error != null ? error : product));
            AppHost.await(() -> !answer.isEmpty());
        }
    }

    /** Swipes the strip to the position and reads the product name shown there. */
    static String name(RecyclerView strip, int position) {
        strip.scrollToPosition(position);
        AppHost.await(() -> strip.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.nutrition_name_text_view)).getText().toString();
    }

    @Test
    public void homeShowsTheScansTheServerHoldsNewestFirst() {
        AppHost.signIn();
        scanned("041000100017", "071000400015", "028000500016");

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        MyRecentScanCustom recent = tabs.findViewById(R.id.my_scan_view);
        RecyclerView strip = recent.recyclerView;
        AppHost.await(() -> strip.getAdapter().getItemCount() == 3);
        assertTrue(strip.isShown());
        assertEquals(View.INVISIBLE, recent.startScanningButton.getVisibility());
        assertEquals("Sea Salt Potato Chips", name(strip, 0));
        assertEquals("Whole Milk", name(strip, 1));
        assertEquals("Oat Crunch Whole Grain Cereal", name(strip, 2));

        AppHost.tap(strip.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(String.valueOf(StartTest.shownTab(tabs)), StartTest.shownTab(tabs) instanceof ProductDetailFragment);
        assertEquals("041000100017", StartTest.shownTab(tabs).getArguments().getString("product_upc"));
    }

    @Test
    public void withoutScansHomeShowsTheEmptyStateWhoseButtonOpensTheScanner() {
        AppHost.signIn();

        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();

        MyRecentScanCustom recent = tabs.findViewById(R.id.my_scan_view);
        AppHost.await(() -> recent.recyclerView.getVisibility() == View.GONE);
        assertTrue(recent.findViewById(R.id.empty_text_view).isShown());
        assertTrue(recent.startScanningButton.isShown());

        AppHost.tap(recent.startScanningButton);
        assertTrue(String.valueOf(StartTest.shownTab(tabs)), StartTest.shownTab(tabs) instanceof ScanningFragment);
    }
}
