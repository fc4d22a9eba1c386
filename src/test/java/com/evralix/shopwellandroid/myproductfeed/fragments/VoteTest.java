/*
 * Exercises voting on a product whose page is partial. The overview shows the data-missing view in
 * place of the result tabs and pager, and its vote button opens a VoteConfirmationDialog that
 * cancel closes. A signed-in user who taps vote a second time on the same product gets the
 * server's refusal as an "Error!" alert. Both tests reach the page through openPartialProduct.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.VoteConfirmationDialog;
import com.evralix.shopwellandroid.scanning.fragments.ScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /** Sparkling Lemon Water: the server knows no nutrition for it, so its page is partial. */
    static final String PARTIAL_UPC = "089000700011";

    /**
     * Returns the overview fragment's root view, so the vote button and the visibility checks are
     * all looked up within that one page.
     */
    static View openPartialProduct(MainTabBarActivity tabs) {
        ProductDetailFragment detail = ScanTest.openProduct(tabs, PARTIAL_UPC);
        return ProductDetailsTest.overview(detail).getView();
    }

    @Test
    public void votingForAPartlyKnownProductShowsTheConfirmation() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        View page = openPartialProduct(tabs);
        assertEquals(View.VISIBLE, page.findViewById(R.id.data_missing_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.result_tabs).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.viewpager).getVisibility());

        AppHost.tap(page.findViewById(R.id.vote_button));
        // The dialog can appear only after asynchronous work, so the test waits until the latest
        // dialog is a VoteConfirmationDialog instead of checking at once.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof VoteConfirmationDialog);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        // Cancel must close the dialog while the product page stays open.
        AppHost.tap(confirmation.findViewById(R.id.cancel_button));
        assertFalse(confirmation.isShowing());
    }

    @Test
    public void aSecondVoteShowsTheServersRefusal() {
        // Signs in before the app launches, which the first test does not do.
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        View page = openPartialProduct(tabs);
        AppHost.tap(page.findViewById(R.id.vote_button));
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof VoteConfirmationDialog);
        // The first confirmation is dismissed with cancel; the second tap on the same button then
        // gets a plain AlertDialog instead of the confirmation.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));

        AppHost.tap(page.findViewById(R.id.vote_button));
        // Waits for any AlertDialog, since the refusal is not a VoteConfirmationDialog.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowAlertDialog refusal = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Error!", refusal.getTitle().toString());
        assertEquals("You already voted for this product.", refusal.getMessage().toString());
    }
}
