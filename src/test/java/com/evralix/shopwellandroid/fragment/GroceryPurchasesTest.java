package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L6: the purchases of the connected store, with their trade-ups, by date and by category. */
@RunWith(RobolectricTestRunner.class)
public class GroceryPurchasesTest {

    /** The seeded older account: a connected store and two receipts (stubs/server/data/legacy.json). */
    static void signInAsTheSeededShopper() {
        AppHost.backend();
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser("legacy@example.com");
        pref.setStoredPw("legacy123");
    }

    static Fragment shown(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The card the list shows at this position. */
    static View card(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) card(list, position).findViewById(R.id.nutrition_name_text_view)).getText().toString();
    }

    static RecyclerView purchases(HomePage home) {
        return shown(home).getView().findViewById(R.id.recyclerView);
    }

    /** A screen tall enough for the list to page when scrolled to its end. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void purchasesListWithTradeUpsAndSortByCategory() {
        signInAsTheSeededShopper();
        HomePage home = AppHost.tapNotification("SHOPPING_HISTORY");
        AppHost.await(() -> shown(home) instanceof GroceryPurchasesFragment && shown(home).getView() != null
                && purchases(home).getAdapter() != null);

        RecyclerView list = purchases(home);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Morning Field Honey Frosted Flakes", name(list, 0));
        assertEquals("Valley Dairy Strawberry Yogurt Cup", name(list, 1));
        ViewPager tradeUps = card(list, 0).findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, tradeUps.getVisibility());
        assertTrue(tradeUps.getAdapter().getCount() > 0);

        // The tabs re-sort the first page as soon as it shows.
        TabLayout tabs = home.getTabLayout();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.getTabAt(2).select();
        AppHost.await(() -> name(purchases(home), 1).equals("Green Acre Organic Rolled Oats"));

        // A product opens; back on the purchases, scrolled to the end (the next page is asked
        // for), the Store tab shows the first page again, by store.
        AppHost.tap(purchases(home).getChildAt(0).findViewById(R.id.leftLayout));
        AppHost.await(() -> shown(home) instanceof ProductFragment);
        home.onBackPressed();
        AppHost.await(() -> shown(home) instanceof GroceryPurchasesFragment && shown(home).isResumed());
        purchases(home).scrollToPosition(5);
        AppHost.settle();
        tabs.getTabAt(1).select();
        AppHost.await(() -> name(purchases(home), 1).equals("Valley Dairy Plain Greek Yogurt"));
        assertEquals(6, purchases(home).getAdapter().getItemCount());
    }
}
