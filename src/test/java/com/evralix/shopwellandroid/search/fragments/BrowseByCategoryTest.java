/*
 * Opens the signed-in Search tab with SearchByTextTest's helpers and checks that the category grid
 * lists five categories in order. It then taps the Dairy card and waits for SearchResultsFragment
 * to replace the search screen. The results must list the five dairy products in order with an
 * empty search box, showing that browsing a category carries no typed query.
 */
package com.evralix.shopwellandroid.search.fragments;

import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.assertRows;
import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.list;
import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.openSearchTab;
import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.rows;
import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.searchBox;
import static com.evralix.shopwellandroid.search.fragments.SearchByTextTest.shown;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Browse products by category on the Search tab, signed in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseByCategoryTest {

    @Test
    public void aCategoryOfTheGridShowsItsProducts() {
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);
        assertRows(List.of("Cereal", "Nut Butters", "Dairy", "Snacks", "Beverages"), search);

        // indexOf finds Dairy among the laid-out rows, and the child at that same index is the
        // card tapped. This holds only while the grid starts at its first row.
        AppHost.tap(list(search).getChildAt(rows(search).indexOf("Dairy")).findViewById(R.id.card_view));
        AppHost.await(() -> shown(tabs) instanceof SearchResultsFragment);
        Fragment results = shown(tabs);
        assertRows(List.of("Whole Milk", "Plain Greek Yogurt", "Strawberry Yogurt Cup", "Sharp Cheddar Cheese",
                "Small Curd Cottage Cheese"), results);
        assertEquals("", searchBox(results).getText().toString());
    }
}
