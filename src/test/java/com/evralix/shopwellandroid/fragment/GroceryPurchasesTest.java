package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/** The purchases of the connected store, with their trade-ups, by date and by category. */
@RunWith(RobolectricTestRunner.class)
public class GroceryPurchasesTest {

    /** The seeded older account: a connected store and two receipts (stubs/server/data/legacy.json). */
    static void signInAsTheSeededShopper() {
        signInAs("legacy@example.com", "legacy123");
    }

    /** Stores a seeded older account's e-mail and password, as the older screens sign in with them. */
    static void signInAs(String email, String password) {
        AppHost.backend();
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser(email);
        pref.setStoredPw(password);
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

    /** The "Loading more..." loaders shown so far: one for each next page asked for. */
    static int loadMoreRequests() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.progressLoaderMessage);
            if (message != null && message.getText().toString().equals("Loading more...")) {
                count++;
            }
        }
        return count;
    }

    /** Lets the servers answer for this long, in real time. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppHost.await(() -> System.currentTimeMillis() > end);
    }

    /** A shopper with 16 purchases (two pages), on a common phone screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void purchasesPageToTheEndAndTabsReSortFromTheFirstPage() {
        signInAs("shopper@example.com", "shopper123");
        HomePage home = AppHost.tapNotification("SHOPPING_HISTORY");
        AppHost.await(() -> shown(home) instanceof GroceryPurchasesFragment && shown(home).getView() != null
                && purchases(home).getAdapter() != null);

        RecyclerView list = purchases(home);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Morning Field Honey Frosted Flakes", name(list, 0));
        ViewPager tradeUps = card(list, 0).findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, tradeUps.getVisibility());
        assertTrue(tradeUps.getAdapter().getCount() > 0);

        // Scrolled to its end, the list asks for the next page, then for one past the last
        // purchase: that answer has no products, and no further request goes out.
        list.scrollToPosition(9);
        AppHost.await(() -> purchases(home).getAdapter().getItemCount() == 16);
        purchases(home).scrollToPosition(15);
        pause(1500);
        int asked = loadMoreRequests();
        pause(1500);
        assertEquals(asked, loadMoreRequests());
        assertEquals(16, purchases(home).getAdapter().getItemCount());

        // The tabs re-sort from the first page.
        TabLayout tabs = home.getTabLayout();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.getTabAt(2).select();
        AppHost.await(() -> purchases(home).getAdapter().getItemCount() == 10 && name(purchases(home), 1).equals("Fizz Sparkling Lemon Water"));

        // A product opens; back on the purchases, the Store tab shows the first page by store.
        AppHost.tap(purchases(home).getChildAt(0).findViewById(R.id.leftLayout));
        AppHost.await(() -> shown(home) instanceof ProductFragment);
        home.onBackPressed();
        AppHost.await(() -> shown(home) instanceof GroceryPurchasesFragment && shown(home).isResumed());
        tabs.getTabAt(1).select();
        AppHost.await(() -> name(purchases(home), 1).equals("Crispy Co Sourdough Pretzel Twists"));
        assertEquals(10, purchases(home).getAdapter().getItemCount());
    }
}
