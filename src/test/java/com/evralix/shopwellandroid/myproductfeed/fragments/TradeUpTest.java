/*
 * Checks the trade-up strip on a product's overview page, with each product opened by UPC through
 * ScanTest. A product with better matches shows a "Better Matches" strip of cards, and tapping a
 * card opens it. A card of the same brand carries the promoted marker, and a product without
 * matches hides both the strip and its button. The helpers find the overview inside the
 * ProductDetailFragment in the tab container, and the recycler inside the strip.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.scanning.fragments.ScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeUpTest {

    /**
     * Assumes the tab container already shows ProductDetailFragment; the cast throws otherwise.
     */
    static View overviewPage(MainTabBarActivity tabs) {
        ProductDetailFragment detail = (ProductDetailFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
        return ProductDetailsTest.overview(detail).getView();
    }

    static View strip(View page) {
        // The recycler is looked up inside the trade-up view, so a recycler elsewhere on the page
        // is not picked up.
        return page.findViewById(R.id.product_tradeup_view).findViewById(R.id.recycler_view);
    }

    @Test
    public void tradeUpStripListsTheBetterMatchesAndTappingOneOpensIt() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ScanTest.openProduct(tabs, "041000100017");
        View page = overviewPage(tabs);
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_tradeup_view).getVisibility());
        assertEquals("Better Matches", ((Button) page.findViewById(R.id.other_option_button)).getText().toString());
        View card = ProductDetailsTest.card(strip(page), "Organic Rolled Oats");
        // INVISIBLE rather than GONE: the marker keeps its space on cards that are not promoted.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.promoted_view).getVisibility());

        // Tapping a card opens that product's detail in the same tab, checked through the product
        // name shown.
        AppHost.tap(card);
        assertEquals("Organic Rolled Oats", ProductDetailsTest.shownProductName(tabs));
    }

    @Test
    public void aBetterProductOfTheSameBrandIsMarkedPromoted() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ScanTest.openProduct(tabs, "071000400015");
        View card = ProductDetailsTest.card(strip(overviewPage(tabs)), "Plain Greek Yogurt");
        assertEquals(View.VISIBLE, card.findViewById(R.id.promoted_view).getVisibility());
    }

    @Test
    public void withoutBetterMatchesTheStripAndItsButtonAreHidden() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ScanTest.openProduct(tabs, "071000400022");
        View page = overviewPage(tabs);
        // Both are GONE rather than INVISIBLE, so they take no space on the page.
        assertEquals(View.GONE, page.findViewById(R.id.product_tradeup_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.other_option_button).getVisibility());
    }
}
