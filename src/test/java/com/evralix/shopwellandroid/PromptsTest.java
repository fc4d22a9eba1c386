/*
 * Drives the Scan tab of the tab bar to check the location prompt, the location stored with each
 * scan and the rate-us prompt. openScanner grants the camera and opens the tab, and scan feeds a
 * barcode straight to the scanner and waits for a preview. lastScan reads the newest entry of the
 * scan history back from the server. shown counts dialogs by class over every dialog recorded in
 * the test, so a closed prompt still counts, which lets a test tell a new prompt from the first
 * one.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evralix.shopwellandroid.home.AppService;
import com.evralix.shopwellandroid.home.dialogs.LocationPermissionDialog;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.scanning.RateUsDialog;
import com.evralix.shopwellandroid.scanning.customViews.ScanPreviewCustomView;
import com.evralix.shopwellandroid.scanning.customViews.ScanPreviewProductNotFoundCustom;
import com.evralix.shopwellandroid.scanning.fragments.UpcScanFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.recognition.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J27 the location prompt and located scans; J28 the rate-us prompt. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @Before
    public void freshNetworkLayer() {
        // The network layer is a singleton; without this it would keep the application and
        // preferences of an earlier test, and lastScan would read through them.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** Opens the Scan tab on a phone with a camera the app may use, and returns the scanner in it. */
    static UpcScanFragment openScanner(MainTabBarActivity tabs) {
        // Camera feature and permission are set before the tap so the tab finds them as it opens;
        // tab_bar_icon_3 is the tab StartTest maps to ScanningFragment, whose child manager holds
        // the scanner under this tag.
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_3));
        UpcScanFragment scanner = (UpcScanFragment) StartTest.shownTab(tabs).getChildFragmentManager()
                .findFragmentByTag("upc_scan_fragment");
        assertNotNull(scanner);
        return scanner;
    }

    /**
     * Closes the preview of the last scan, if one shows, holds a barcode before the camera and
     * waits for the preview of what the server answers.
     */
    static void scan(UpcScanFragment scanner, String upc) {
        ScanPreviewCustomView preview = scanner.getView().findViewById(R.id.scan_preview);
        ScanPreviewProductNotFoundCustom notFound = scanner.getView().findViewById(R.id.scan_preview_not_found);
        // Closing a preview left from the previous scan lets the wait at the end see only the
        // answer to this scan; otherwise the wait would end at once.
        if (preview.getVisibility() == View.VISIBLE) {
            AppHost.tap(preview.closeButton);
        }
        if (notFound.getVisibility() == View.VISIBLE) {
            AppHost.tap(notFound.closeButton);
        }
        ViewGroup container = scanner.getView().findViewById(R.id.scanning_container);
        // The picker is the container's last child, the view added to it last, and the test
        // requires it to be scanning before a barcode is fed in.
        BarcodePicker picker = (BarcodePicker) container.getChildAt(container.getChildCount() - 1);
        assertEquals(BarcodePicker.STATE_SCANNING, picker.getState());
        // Calls the scanner's callback directly with a session of one UPC-A barcode, where a
        // camera frame would.
        scanner.didScan(new ScanSession(Collections.singletonList(new Barcode(Barcode.SYMBOLOGY_UPCA, upc))));
        AppHost.await(() -> preview.getVisibility() == View.VISIBLE || notFound.getVisibility() == View.VISIBLE);
    }

    /**
     * ShadowDialog keeps every dialog shown since the test began, closed or not, so this returns
     * them in the order shown, filtered to the given class and its subclasses.
     */
    static List<Dialog> shown(Class<? extends Dialog> type) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    static SWPrefereneces preferences() {
        return new SWPrefereneces(SWApplication.getAppContext());
    }

    @Test
    public void locationPromptShowsOnceAndScansCarryTheLocation() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = openScanner(tabs);

        // Opening the Scan tab for the first time shows exactly one location prompt; its OK button
        // closes it and a system permission request follows.
        assertEquals(1, shown(LocationPermissionDialog.class).size());
        LocationPermissionDialog prompt = (LocationPermissionDialog) shown(LocationPermissionDialog.class).get(0);
        assertTrue(prompt.isShowing());
        AppHost.tap(prompt.okButton);
        assertFalse(prompt.isShowing());
        // The system asks; the user does not allow it: the phone's last saved location is used.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        // The first permission asked for must be fine location; the answer is then fed back with
        // both entries denied.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.settle();

        scan(scanner, "041000100017");

        SWTradeUpProduct scanned = lastScan();
        assertEquals("041000100017", scanned.productUpc);
        // With permission denied the scan carries the phone's last saved location; 0.0001 is the
        // tolerance in degrees.
        assertEquals(37.488926, scanned.geoLocation.getLatitude(), 0.0001);
        assertEquals(-122.232110, scanned.geoLocation.getLongitude(), 0.0001);

        // Opening the app and the scanner again brings no second prompt.
        openScanner((MainTabBarActivity) AppHost.launch());
        // The list still holds the first, closed prompt, so a size of one means the second launch
        // showed none.
        assertEquals(1, shown(LocationPermissionDialog.class).size());
    }

    /** The newest entry of the scan history, as the server answers it. */
    static SWTradeUpProduct lastScan() {
        final List<Object> answer = new ArrayList<>();
        // The callback stores whichever it gets, the error or the scan list; the wait ends once it
        // has run, and the cast below expects the list.
        SWNetworkLayer.getSharedInstance().getRecentScans(0, 30, (scans, error, status) -> answer.add(error != null ? error : scans));
        AppHost.await(() -> !answer.isEmpty());
        // The first element is taken as the newest scan; an empty history throws here, and a scan
        // without a location fails the check below.
        SWTradeUpProduct scanned = ((List<SWTradeUpProduct>) answer.get(0)).get(0);
        assertNotNull(scanned.geoLocation);
        return scanned;
    }

    @Test
    public void scansCarryTheDeviceLocationUntilItMovesMoreThan500m() {
        // Location allowed; the phone knows where it is.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The third argument of locate counts milliseconds here: the later fixes come at 60000 and
        // 660000, ten minutes apart.
        AppHost.locate(LocationManager.GPS_PROVIDER, 40.7128, -74.0060, 0);
        UpcScanFragment scanner = openScanner((MainTabBarActivity) AppHost.launch());
        assertEquals(0, shown(LocationPermissionDialog.class).size());
        scan(scanner, "041000100017");
        assertEquals(40.7128, lastScan().geoLocation.getLatitude(), 0.0001);

        // 670 m north: the new fix replaces it.
        AppHost.locate(LocationManager.GPS_PROVIDER, 40.7188, -74.0060, 60000);
        scan(scanner, "041000100017");
        // 0.006 degrees of latitude is about 667 m at some 111 km a degree, past the 500 m the
        // test name gives, so this scan carries the new fix.
        assertEquals(40.7188, lastScan().geoLocation.getLatitude(), 0.0001);

        // Ten minutes later, 330 m further: too near to count.
        AppHost.locate(LocationManager.GPS_PROVIDER, 40.7218, -74.0060, 660000);
        scan(scanner, "041000100017");
        // 40.7218 lies 0.003 degrees, about 333 m, from the kept fix, under 500 m, so the scan
        // still carries 40.7188 and the same longitude.
        assertEquals(40.7188, lastScan().geoLocation.getLatitude(), 0.0001);
        assertEquals(-74.0060, lastScan().geoLocation.getLongitude(), 0.0001);
    }

    @Test
    public void closingTheAppWithoutLocationPermissionLetsThePromptShowAgain() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        // Started services are read in order until AppService's turns up; its intent is reused
        // below to build that service, and intents without a component are skipped.
        Intent service = shadowOf(tabs.getApplication()).getNextStartedService();
        while (service.getComponent() == null || !service.getComponent().getClassName().equals(AppService.class.getName())) {
            service = shadowOf(tabs.getApplication()).getNextStartedService();
        }
        openScanner(tabs);
        LocationPermissionDialog prompt = (LocationPermissionDialog) shown(LocationPermissionDialog.class).get(0);
        // Closing with the cross leaves location not granted, the case this test needs.
        AppHost.tap(prompt.crossButton);
        assertFalse(prompt.isShowing());

        // The user swipes the app away: the system tells the service started at launch.
        Robolectric.buildService(AppService.class, service).create().get().onTaskRemoved(new Intent());

        openScanner((MainTabBarActivity) AppHost.launch());
        // Two in the list: the first, closed prompt and a new one, which must be showing.
        assertEquals(2, shown(LocationPermissionDialog.class).size());
        assertTrue(shown(LocationPermissionDialog.class).get(1).isShowing());
    }

    @Test
    public void eachLocationPromptShowsOneCloseThatClosesIt() {
        openScanner((MainTabBarActivity) AppHost.launch());
        assertOneCloseCloses(shown(LocationPermissionDialog.class).get(0));

        // The older screens ask with the same layout when HomePage opens.
        AppHost.legacyAccount();
        // The older screens' prompt is found by its okButton on the screen the HOME notification
        // opens, and must pass the same check.
        assertOneCloseCloses(AppHost.shownDialog(AppHost.tapNotification("HOME"), R.id.okButton));
    }

    private static void assertOneCloseCloses(Dialog prompt) {
        List<View> buttons = new ArrayList<>();
        // Only ImageButtons that are shown count, so buttons hidden in the layout do not raise the
        // count.
        imageButtons(prompt.getWindow().getDecorView(), buttons);
        assertEquals(1, buttons.size());
        AppHost.tap(buttons.get(0));
        assertFalse(prompt.isShowing());
    }

    private static void imageButtons(View view, List<View> found) {
        if (view instanceof ImageButton && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imageButtons(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Scans the products of the first upcs and dismisses the location prompt first. */
    static void scanProducts(String... upcs) {
        // Each call launches the app anew, closes any prompt still showing with its cross, then
        // scans the codes in order, each scan waiting for its preview.
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = openScanner(tabs);
        for (Dialog prompt : shown(LocationPermissionDialog.class)) {
            if (prompt.isShowing()) {
                AppHost.tap(((LocationPermissionDialog) prompt).crossButton);
            }
        }
        for (String upc : upcs) {
            scan(scanner, upc);
        }
    }

    @Test
    public void rateUsPromptAppearsWhenTheScanCountReachesItsTarget() {
        // Four scans are under the target: the launch that follows shows no rate-us prompt.
        scanProducts("041000100017", "041000100024", "072000200018", "038000300011");
        AppHost.launch();
        assertEquals(0, shown(RateUsDialog.class).size());

        // A fifth scan reaches it and the next launch shows the prompt once, so the test expects a
        // target of five.
        scanProducts("071000400015");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        assertEquals(1, shown(RateUsDialog.class).size());
        RateUsDialog prompt = (RateUsDialog) shown(RateUsDialog.class).get(0);
        assertTrue(prompt.isShowing());

        // "Rate us" opens the app's page in the store and the prompt does not come back.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + tabs.getPackageName()));
        // Registers a store app to resolve the market intent for this package, so tapping Rate us
        // has an activity to open.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        AppHost.tap(prompt.okButton);
        assertFalse(prompt.isShowing());
        Intent opened = shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());

        // Another launch adds no prompt: the list still holds only the first.
        AppHost.launch();
        assertEquals(1, shown(RateUsDialog.class).size());
    }

    @Test
    public void maybeLaterStartsTheCountAgainTowardsTwiceTheTarget() {
        scanProducts("041000100017", "041000100024", "072000200018", "038000300011", "071000400015");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        RateUsDialog prompt = (RateUsDialog) shown(RateUsDialog.class).get(0);

        AppHost.tap(prompt.noButton);

        assertFalse(prompt.isShowing());
        // Maybe Later sets the count back to zero and the target to 10, twice the five scans that
        // raised the prompt, and stores the answer given.
        assertEquals(0, preferences().getScanCount());
        assertEquals(10, preferences().getRateUsShowTarget());
        assertEquals("Maybe Later", preferences().getRateUsResponse());
    }
}
