package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.util.SWApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: a shared link. Branch hands PageZero the link's referring parameters, and PageZero starts
 * the tab bar with them in the "branch_referring_parameters" extra; the tests start the tab bar
 * with that intent, as PageZero builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    static MainTabBarActivity openLink(String... keysAndValues) {
        AppHost.backend();
        JSONObject parameters = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                parameters.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(SWApplication.getAppContext(), MainTabBarActivity.class)
                .putExtra("branch_referring_parameters", parameters.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainTabBarActivity tabs = Robolectric.buildActivity(MainTabBarActivity.class, intent).setup().get();
        AppHost.settle();
        return tabs;
    }

    @Test
    public void sharedListLinkShowsTheListAndViewOpensIt() {
        SWList shared = ListJobs.signInWithList("Picnic", "1009", "1012");
        AppHost.signIn();
        MainTabBarActivity tabs = openLink("share_type", "share_list", "list_id", shared.shareId);
        SharedListDialog dialog = ListJobs.awaitDialog(SharedListDialog.class);
        assertEquals("Picnic", dialog.listNameTextView.getText().toString());
        assertEquals("2 items", dialog.itemsQuantityTextView.getText().toString());
        assertTrue(ListJobs.shown(tabs) instanceof MyListsFragment);

        AppHost.tap(dialog.viewButton);
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        RecyclerView items = detail.getView().findViewById(R.id.listDetailRecyclerviewView);
        AppHost.await(() -> "Sparkling Lemon Water".equals(text(items, 0, R.id.nutrition_name_text_view)));
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("FOLLOW LIST", detail.followListBtn.getText().toString());
    }

    @Test
    public void sharedProductLinkShowsTheProductAndViewOpensIt() {
        AppHost.signIn();
        MainTabBarActivity tabs = openLink("share_type", "share_product", "product_upc", "038000300028");
        SharedProductDialog dialog = ListJobs.awaitDialog(SharedProductDialog.class);
        assertEquals("Almond Butter", dialog.itemNameTextView.getText().toString());

        AppHost.tap(dialog.viewButton);
        ProductDetailFragment product = awaitShown(tabs, ProductDetailFragment.class);
        assertEquals("1005", product.getArguments().getString("product_id"));
    }

    @Test
    public void linksToWhatNoLongerExistsEndInANotice() {
        AppHost.signIn();
        openLink("share_type", "share_list", "list_id", "no-such-list");
        AppHost.await(() -> "Sorry, this list doesn't exist anymore.".equals(ShadowToast.getTextOfLatestToast()));
        openLink("share_type", "share_list_item", "product_upc", "000000000000");
        AppHost.await(() -> "Sorry, this product doesn't exist anymore.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGuestFollowingASharedListLinkOnlyReachesMyLists() {
        SWList shared = ListJobs.signInWithList("Picnic", "1009");
        new com.evralix.shopwellandroid.util.SWPrefereneces(SWApplication.getAppContext()).logout();
        MainTabBarActivity tabs = openLink("share_type", "share_list", "list_id", shared.shareId);
        assertTrue(ListJobs.shown(tabs) instanceof MyListsFragment);
        assertTrue(ListJobs.showing(SharedListDialog.class) == null);
    }
}
