/*
 * Tests the receipt upload flow reached from a SCAN_RECEIPT notification. The tutorial's button
 * asks for camera, then write storage, then read storage, and each grant asks for the next. The
 * test answers each request through answer(), then drives the upload activity and a fake camera by
 * hand and hands the result back to the home page. It then checks the receipt history and one
 * receipt's products. A second test shows that a refused camera permission ends the chain with a
 * toast.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.receipt.ReceiptUploadActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The receipt tutorial asks for its permissions one by one, a receipt is photographed and uploaded, the history lists it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    /** Answers the permission request the screen made last, as the user and the system would. */
    static String answer(HomePage home, boolean grant) {
        // Robolectric records a permission request as a started activity whose intent lists the
        // requested names.
        Intent request = shadowOf(home).getNextStartedActivity();
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // A grant must also be applied to the shadow application, or later permission checks
            // would still fail.
            shadowOf(home.getApplication()).grantPermissions(permissions);
        }
        // Builds the same result the system returns, with one result code because each request
        // here asks for one permission.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Passing the result back runs the screen's permission callback, which may ask for the
        // next permission.
        shadowOf(home).receiveResult(request, android.app.Activity.RESULT_OK, result);
        AppHost.settle();
        // Returns the requested name so the caller can check the order of the requests.
        return permissions[0];
    }

    @Test
    public void tutorialAsksPermissionsThenAReceiptIsUploadedAndListed() throws IOException {
        // The seeded shopper already has older receipts, which the history checks below rely on.
        GroceryPurchasesTest.signInAsTheSeededShopper();
        HomePage home = AppHost.tapNotification("SCAN_RECEIPT");
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ReceiptUploadTutorialFragment);

        // Empties the queue of started activities so that answer() reads only the permission
        // requests made from here on.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen started before: not of this job
        }
        AppHost.tap(GroceryPurchasesTest.shown(home).getView().findViewById(R.id.button));
        // Camera first, then storage, each grant asking for the next until all are held.
        assertEquals(Manifest.permission.CAMERA, answer(home, true));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(home, true));
        // After the third grant, the next started intent is the upload activity rather than
        // another request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(home, true));
        Intent uploadStart = shadowOf(home).getNextStartedActivity();

        // The receipt screen opens the camera; the camera writes its picture and comes back.
        assertEquals(ReceiptUploadActivity.class.getName(), uploadStart.getComponent().getClassName());
        // Robolectric does not launch started activities, so the upload activity is built from the
        // captured intent.
        ReceiptUploadActivity upload = Robolectric.buildActivity(ReceiptUploadActivity.class, uploadStart).setup().get();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The upload screen created the picture file before opening the camera; the test fills the
        // first file with a few bytes, as the camera app would.
        File[] pictures = new File(upload.getCacheDir(), "pictures").listFiles();
        try (FileOutputStream out = new FileOutputStream(pictures[0])) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // A successful camera result with no data intent makes the screen upload the file.
        shadowOf(upload).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        AppHost.await(upload::isFinishing);
        // The upload activity's result is forwarded to the home page by hand, which then goes back
        // to the news feed.
        shadowOf(home).receiveResult(uploadStart, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof NewsFeedFragment);

        // The drawer's receipt history: the new receipt first, then the two older ones.
        ((NavigationView) home.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.receiptHistory, 0);
        // At least three cards: the new receipt plus the two older ones.
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ReceiptHistoryFragment
                && receipts(home).getAdapter().getItemCount() >= 3);
        RecyclerView receipts = receipts(home);
        // The card shows the upload date in this month, day and year pattern, so today's date is
        // formatted the same way.
        String today = new java.text.SimpleDateFormat("MMM. dd, yyyy").format(new java.util.Date());
        assertEquals(today, ((TextView) GroceryPurchasesTest.card(receipts, 0).findViewById(R.id.dateTextView)).getText().toString());

        // A product of the receipt from three days ago opens.
        RecyclerView products = GroceryPurchasesTest.card(receipts, receipts.getAdapter().getItemCount() - 2).findViewById(R.id.recyclerView);
        assertEquals(3, products.getAdapter().getItemCount());
        TextView first = GroceryPurchasesTest.card(products, 0).findViewById(R.id.nutrition_name_text_view);
        assertEquals("Morning Field Honey Frosted Flakes", first.getText().toString());
        AppHost.tap(GroceryPurchasesTest.card(products, 0).findViewById(R.id.cardRelativeLayout));
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ProductFragment);
        assertTrue(GroceryPurchasesTest.shown(home).isAdded());

        // Back from the product: the history shows its receipts once.
        int count = receipts.getAdapter().getItemCount();
        home.onBackPressed();
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ReceiptHistoryFragment);
        // Settle lets any reload after back finish before the count is compared.
        AppHost.settle();
        assertEquals(count, receipts(home).getAdapter().getItemCount());
    }

    @Test
    public void aRefusedPermissionStopsTheChainWithItsMessage() {
        // A fresh legacy account is enough here, since the chain stops before any upload.
        AppHost.legacyAccount();
        HomePage home = AppHost.tapNotification("SCAN_RECEIPT");
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ReceiptUploadTutorialFragment);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen started before: not of this job
        }

        AppHost.tap(GroceryPurchasesTest.shown(home).getView().findViewById(R.id.button));
        assertEquals(Manifest.permission.CAMERA, answer(home, false));
        assertEquals("Camera permission required to use receipt scanning feature", ShadowToast.getTextOfLatestToast());
        // After a refusal, no further permission request or upload activity is started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Looked up again on each call, because coming back from a product rebuilds the history view.
     */
    static RecyclerView receipts(HomePage home) {
        return GroceryPurchasesTest.shown(home).getView().findViewById(R.id.receiptRecyclerView);
    }
}
