/*
 * Tests opening shared links. linkTo makes a short link for a list or product object with the
 * app's own link properties, and product fetches a product by UPC through the network layer. Each
 * test then signs in, or logs out, opens the link, and checks the dialog, screen or toast that
 * follows. Both helpers turn a callback into a return value by writing into a one-slot array and
 * polling until the slot is set.
 */
package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWSocialShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.branch.indexing.BranchUniversalObject;

/**
 * A shared link. The link's service (Branch, with the stand-in for its servers) made the link
 * for someone's list or product; opened as the system opens it, it starts PageZero, whose Branch
 * session answers with the link's data, and PageZero hands it to the tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    /**
     * Clears the singleton before each test, since it keeps the preferences of the first
     * application it was built with.
     */
    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    /**
     * A link to the object, made as the share sheet makes it (the app's link properties), in the
     * app of the signed-in user started from the launcher.
     */
    static String linkTo(BranchUniversalObject object) {
        // Launching gives the Activity that generateShortUrl needs; the callback stores either the
        // URL or an "error: ..." string, so the wait also ends on failure and the caller gets the
        // message in place of a link.
        android.app.Activity app = AppHost.launch();
        final String[] made = new String[1];
        object.generateShortUrl(app, SWSocialShareManager.getLinkProperties(), (url, error) ->
                made[0] = error != null ? "error: " + error.getMessage() : url);
        AppHost.await(() -> made[0] != null);
        return made[0];
    }

    private static SWProduct product(String upc) {
        final Object[] answer = new Object[1];
        // The error goes into the same slot, so the wait also ends on failure; the cast to
        // SWProduct then throws, stopping the test at the lookup.
        SWNetworkLayer.getSharedInstance().getProductDetailsForUpcSearchResult(upc, (result, error, status) ->
                answer[0] = error != null ? error : result);
        AppHost.await(() -> answer[0] != null);
        return (SWProduct) answer[0];
    }

    @Test
    public void sharedListLinkShowsTheListAndViewOpensIt() {
        // The list is made with two items, which the dialog reports below as "2 items".
        SWList shared = ListJobs.signInWithList("Picnic", "1009", "1012");
        String link = linkTo(SWSocialShareManager.getBranchUniversalObjectForList(shared));
        AppHost.signIn();
        // The link is opened under a new sign-in, not by the list's creator, so the detail screen
        // offers FOLLOW LIST and hides adding items.
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.open(link);
        SharedListDialog dialog = ListJobs.awaitDialog(SharedListDialog.class);
        assertEquals("Picnic", dialog.listNameTextView.getText().toString());
        assertEquals("2 items", dialog.itemsQuantityTextView.getText().toString());
        // While the dialog shows, the tab bar already has My Lists underneath it.
        assertTrue(ListJobs.shown(tabs) instanceof MyListsFragment);

        AppHost.tap(dialog.viewButton);
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        RecyclerView items = detail.getView().findViewById(R.id.listDetailRecyclerviewView);
        // The items arrive after the detail screen opens, so row 0 is awaited before the count of
        // 2 is checked.
        AppHost.await(() -> "Sparkling Lemon Water".equals(text(items, 0, R.id.nutrition_name_text_view)));
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("FOLLOW LIST", detail.followListBtn.getText().toString());
        // Only the list's creator adds to it.
        assertNotEquals(View.VISIBLE, detail.addItemsBtn.getVisibility());
    }

    @Test
    public void sharedProductLinkShowsTheProductAndViewOpensIt() {
        AppHost.signIn();
        String link = linkTo(SWSocialShareManager.getBranchUniversalObjectForProduct(product("038000300028")));
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.open(link);
        SharedProductDialog dialog = ListJobs.awaitDialog(SharedProductDialog.class);
        assertEquals("Almond Butter", dialog.itemNameTextView.getText().toString());

        AppHost.tap(dialog.viewButton);
        ProductDetailFragment product = awaitShown(tabs, ProductDetailFragment.class);
        // The product page gets the shared product's id through its "product_id" argument; 1005 is
        // that product's id.
        assertEquals("1005", product.getArguments().getString("product_id"));
    }

    @Test
    public void linksToWhatNoLongerExistsEndInANotice() {
        SWList list = ListJobs.signInWithList("Gone");
        SWProduct product = product("038000300028");
        // The UPC is replaced before the product link is made, so the link carries this UPC
        // instead of the fetched one.
        product.productUpc = "000000000000";
        String listLink = linkTo(SWSocialShareManager.getBranchUniversalObjectForList(list));
        String productLink = linkTo(SWSocialShareManager.getBranchUniversalObjectForProduct(product));
        final Object[] deleted = new Object[1];
        // The list is deleted only after its link exists; completion is signalled by the
        // callback's status, not its result.
        SWNetworkLayer.getSharedInstance().deleteList(list.id, (result, error, status) -> deleted[0] = status);
        AppHost.await(() -> deleted[0] != null);

        AppHost.signIn();
        AppHost.open(listLink);
        // Each open ends in a toast rather than a dialog; the second wait needs the latest toast
        // to carry the product text, so it cannot pass on the list toast.
        AppHost.await(() -> "Sorry, this list doesn't exist anymore.".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.open(productLink);
        AppHost.await(() -> "Sorry, this product doesn't exist anymore.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGuestFollowingASharedListLinkOnlyReachesMyLists() {
        SWList shared = ListJobs.signInWithList("Picnic", "1009");
        String link = linkTo(SWSocialShareManager.getBranchUniversalObjectForList(shared));
        // Logging out after the link is made means the link is opened as a guest, who reaches My
        // Lists but gets no shared list dialog.
        new com.evralix.shopwellandroid.util.SWPrefereneces(SWApplication.getAppContext()).logout();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.open(link);
        assertTrue(ListJobs.shown(tabs) instanceof MyListsFragment);
        assertTrue(ListJobs.showing(SharedListDialog.class) == null);
    }
}
