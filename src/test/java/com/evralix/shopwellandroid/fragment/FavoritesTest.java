/*
 * Seeds a new older account through direct server calls: two ratings of 1 and one scan. It then
 * opens HomePage from a pushed LIST notification and checks both tabs of FavoritesFragment. The
 * liked tab lists the two rated products, drops one through its close button and opens the other,
 * and the scans tab lists the scanned product. page looks for a tab by type among the child
 * fragments of whatever the frame shows.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favorites (liked products) from the server: listed, one removed, one opened; the scans tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    static Fragment page(HomePage home, Class<?> type) {
        // Returns the first child of the given type, or null while it has not been added yet,
        // which is why callers wait on it.
        for (Fragment child : PushNotificationTest.shown(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition returns only bound holders, so the position must already be
     * laid out.
     */
    static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nutrition_name_text_view))
                .getText().toString();
    }

    @Test
    public void likedProductsAreListedRemovedAndOpened() {
        String email = AppHost.legacyAccount();
        // Only the two rated products count on the liked tab; the scan below is not expected to
        // add a third.
        AppHost.legacyCall(email, "/rating/rateMobile.json", "productId=1003&rating=1");
        AppHost.legacyCall(email, "/rating/rateMobile.json", "productId=1007&rating=1");
        AppHost.legacyCall(email, "/product/show/041000100017?format=json&f=scan", null);
        HomePage home = PushNotificationTest.tap(PushNotificationTest.pushed("LIST"));
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof FavoritesFragment
                && page(home, FavoriteProductsFragment.class) != null);
        RecyclerView list = page(home, FavoriteProductsFragment.class).getView().findViewById(R.id.recyclerView);
        AppHost.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Valley Dairy Plain Greek Yogurt", name(list, 0));

        AppHost.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.closeButton));
        // The removal is checked on the server's master list rather than only on screen; the
        // adapter count is read after the server has dropped the product.
        AppHost.await(() -> !AppHost.legacyCall(email, "/list/master.json", null).contains("Greek Yogurt"));
        assertEquals(1, list.getAdapter().getItemCount());

        // After the removal, position 0 holds the remaining product, the oats whose name is
        // checked below.
        AppHost.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardRelativeLayout));
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof ProductFragment);
        assertEquals("Green Acre Organic Rolled Oats",
                ((TextView) PushNotificationTest.shown(home).getView().findViewById(R.id.nutrition_name_text_view)).getText().toString());
    }

    @Test
    public void scansTabListsTheScannedProducts() {
        String email = AppHost.legacyAccount();
        AppHost.legacyCall(email, "/product/show/041000100017?format=json&f=scan", null);
        HomePage home = PushNotificationTest.tap(PushNotificationTest.pushed("LIST"));
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof FavoritesFragment);
        home.getTabLayout().getTabAt(1).select();
        AppHost.await(() -> page(home, ScanHistoryFragment.class) != null && page(home, ScanHistoryFragment.class).getView() != null);
        RecyclerView scans = page(home, ScanHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        AppHost.await(() -> scans.getAdapter().getItemCount() == 1);
        // The extra settle lets position 0 be bound before name reads it through
        // findViewHolderForAdapterPosition.
        AppHost.settle();
        assertEquals("Morning Field Oat Crunch Whole Grain Cereal", name(scans, 0));
        // The empty-state layout must be hidden once the list has an item.
        assertFalse(page(home, ScanHistoryFragment.class).getView().findViewById(R.id.noResultsLayout).isShown());
    }
}
