/*
 * Drives the Scan tab of MainTabBarActivity. openScanner turns on the camera feature and grants
 * the camera permission before tapping the tab, scanner finds the UPC fragment by tag inside
 * ScanningFragment's child manager, and scan feeds barcodes straight to the fragment's didScan as
 * one ScanSession. After a scan the preview card appears, and its See details button puts
 * ProductDetailFragment in the tab container; openProduct wraps this path for other tests. The
 * tests cover the picker's scanning and paused states, the missing-camera alert, the permission
 * request, and that only the first code of a frame reaches the recent scans.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.recognition.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Returns the fragment in the tab container at this moment. It changes after each tab tap or
     * navigation, so callers read it again each time.
     */
    static Fragment shownTab(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    /** The phone has a camera and the user has allowed it; the Scan tab is opened. */
    public static UpcScanFragment openScanner(MainTabBarActivity tabs) {
        // Both are set before the tab tap, because the tab checks for a camera and for the
        // permission when it opens. The tests below show that leaving out either one leaves no
        // scanner.
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_3));
        return scanner(tabs);
    }

    /** The UPC scanner the Scan tab shows now. */
    public static UpcScanFragment scanner(MainTabBarActivity tabs) {
        ScanningFragment scanning = (ScanningFragment) shownTab(tabs);
        // Returns null when the tab opened without the scanner, for example with no camera or
        // before the permission was granted. If the shown tab is not a ScanningFragment, the cast
        // throws.
        return (UpcScanFragment) scanning.getChildFragmentManager().findFragmentByTag("upc_scan_fragment");
    }

    /**
     * Hands the codes to the scanner's own listener as the camera would, in one frame (the app
     * ships no scanner key, so the picker reports nothing by itself).
     */
    public static void scan(UpcScanFragment scanner, String... codes) {
        // Each code is wrapped as a UPC-A barcode whatever its length, and all of them go into a
        // single session.
        Barcode[] barcodes = new Barcode[codes.length];
        for (int i = 0; i < codes.length; i++) {
            barcodes[i] = new Barcode(Barcode.SYMBOLOGY_UPCA, codes[i]);
        }
        // didScan is called directly on the test thread rather than through the picker, so any
        // work it posts to the main looper runs later.
        scanner.didScan(new ScanSession(Arrays.asList(barcodes)));
    }

    static BarcodePicker picker(UpcScanFragment scanner) {
        ViewGroup container = scanner.getView().findViewById(R.id.scanning_container);
        // Walks from the last child back, so if there is more than one BarcodePicker, the most
        // recently added one is returned. Returns null when the container holds none.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof BarcodePicker) {
                return (BarcodePicker) container.getChildAt(i);
            }
        }
        return null;
    }

    /** Scans a known product and opens its page with "See details". */
    public static ProductDetailFragment openProduct(MainTabBarActivity tabs, String upc) {
        UpcScanFragment scanner = openScanner(tabs);
        scan(scanner, upc);
        View preview = scanner.getView().findViewById(R.id.scan_preview);
        // The preview shows only after the product lookup answers, so the tap waits for it.
        AppHost.await(() -> preview.getVisibility() == View.VISIBLE);
        AppHost.tap(preview.findViewById(R.id.see_detail_button));
        // After See details the tab container holds the product page; the cast fails if anything
        // else is shown.
        return (ProductDetailFragment) shownTab(tabs);
    }

    @Test
    public void scanningAKnownBarcodeShowsThePreviewAndSeeDetailsOpensTheProduct() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = openScanner(tabs);
        assertNotNull(scanner);
        // Right after opening, the picker is already scanning, with no scan needed.
        assertEquals(BarcodePicker.STATE_SCANNING, picker(scanner).getState());

        scan(scanner, "041000100017");
        View preview = scanner.getView().findViewById(R.id.scan_preview);
        AppHost.await(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("Oat Crunch Whole Grain Cereal", ((TextView) preview.findViewById(R.id.product_name_text_view)).getText().toString());
        assertEquals("Morning Field", ((TextView) preview.findViewById(R.id.product_company_text_view)).getText().toString());

        AppHost.tap(preview.findViewById(R.id.see_detail_button));
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof ProductDetailFragment);
        assertEquals("Product Match", ((TextView) tabs.findViewById(R.id.title_text_view)).getText().toString());
        View information = shownTab(tabs).getView().findViewById(R.id.product_information_section);
        assertEquals("Oat Crunch Whole Grain Cereal", ((TextView) information.findViewById(R.id.nutrition_name_text_view)).getText().toString());
    }

    @Test
    public void withoutACameraTheTabSaysSoAndShowsNoScanner() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_3));
        // The alert is the only sign of a missing camera, and scanner(tabs) then finds no UPC
        // fragment.
        assertEquals("No camera found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(scanner(tabs));
    }

    @Test
    public void theScannerAsksForTheCameraFirstAndStartsOnceAnswered() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_3));
        // Without the permission, the tab tap only requests CAMERA. The test later answers that
        // request with its own request code, as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(scanner(tabs));

        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting on the shadow first keeps any later permission check in step with the GRANTED
        // result passed here.
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertNotNull(scanner(tabs));
        assertEquals(BarcodePicker.STATE_SCANNING, picker(scanner(tabs)).getState());
    }

    @Test
    public void onlyTheFirstCodeOfAFrameIsLookedUp() {
        // Signing in gives an account whose recent scans can be fetched below.
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = openScanner(tabs);
        // Two codes arrive in one frame: 028000500016 must appear in the preview and in the recent
        // scans, and 028000500023 in neither.
        scan(scanner, "028000500016", "028000500023");
        View preview = scanner.getView().findViewById(R.id.scan_preview);
        AppHost.await(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("Sea Salt Potato Chips", ((TextView) preview.findViewById(R.id.product_name_text_view)).getText().toString());

        final List<String> scanned = new ArrayList<>();
        // The callback adds each returned UPC and then an end marker, so the wait below knows the
        // whole answer has arrived.
        SWNetworkLayer.getSharedInstance().getRecentScans(0, 20, (scans, error, status) -> {
            for (Object product : (List<?>) scans) {
                scanned.add(((SWTradeUpProduct) product).productUpc);
            }
            scanned.add("end");
        });
        AppHost.await(() -> scanned.contains("end"));
        // Exactly one recent scan must exist: the first code of the frame, followed by the marker.
        assertEquals(Arrays.asList("028000500016", "end"), scanned);
    }

    @Test
    public void eachScanPausesTheScannerUntilThePreviewTimerOrItsCloseButton() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = openScanner(tabs);
        View preview = scanner.getView().findViewById(R.id.scan_preview);
        scan(scanner, "041000100017");
        // The picker pauses as soon as the scan arrives, before the preview appears, and it stays
        // paused while the preview shows.
        assertEquals(BarcodePicker.STATE_PAUSED, picker(scanner).getState());
        AppHost.await(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals(BarcodePicker.STATE_PAUSED, picker(scanner).getState());
        // Advancing the main looper by three seconds is enough for the preview timer to resume
        // scanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(BarcodePicker.STATE_SCANNING, picker(scanner).getState());

        scan(scanner, "072000200018");
        // The preview view is reused between scans, so the wait is on the new product's name
        // rather than on visibility.
        AppHost.await(() -> "Organic Rolled Oats".equals(((TextView) preview.findViewById(R.id.product_name_text_view)).getText().toString()));
        assertEquals(BarcodePicker.STATE_PAUSED, picker(scanner).getState());
        // The close button hides the preview at once and resumes scanning without waiting for the
        // timer.
        AppHost.tap(preview.findViewById(R.id.close_button));
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(BarcodePicker.STATE_SCANNING, picker(scanner).getState());
    }
}
