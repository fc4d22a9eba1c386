/*
 * Drives the submit-a-product flow end to end under Robolectric. Scanning an unknown UPC shows the
 * not-found preview, and its add button opens SubmitProductFragment in the tab container.
 * takePhoto supplies each photo through SWCameraFragment's private mediaOutputFile and
 * cameraCaptureCallback fields, then waits for the saved-photo button. The three photos must be
 * taken in the order the instructions name them, each followed by a save tap. The flow ends back
 * on the scanner with the submitted banner showing and no "Error!" alert among the dialogs shown.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.scanning.fragments.SWCameraFragment;
import com.evralix.shopwellandroid.scanning.fragments.ScanTest;
import com.evralix.shopwellandroid.scanning.fragments.ScanningFragment;
import com.evralix.shopwellandroid.scanning.fragments.UpcScanFragment;
import com.evralix.shopwellandroid.util.ProgressLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitProductTest {

    /**
     * Returns whichever fragment currently occupies the tab container, so callers can check which
     * screen the tab bar moved to.
     */
    static Fragment shownTab(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    /**
     * True only while the latest dialog Robolectric recorded is a showing ProgressLoader; a loader
     * covered by a newer dialog is not seen.
     */
    static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressLoader && dialog.isShowing();
    }

    /**
     * Takes one photo: the capture button is tapped and, as the host has no camera, the photo the
     * camera would have written is handed to the fragment the way SWCameraFragment's capture does
     * (the file in mediaOutputFile, then the capture callback).
     */
    static void takePhoto(SubmitProductFragment submit, String name) throws Exception {
        // The button is tapped before the photo and callback are supplied, the same order as a
        // real capture.
        AppHost.tap(submit.getView().findViewById(R.id.capture_button));
        // Each photo gets its own file in the cache directory, named after its step, so the three
        // photos of a run do not overwrite one another.
        File photo = new File(submit.getContext().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a small but valid
            // image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both fields are private to SWCameraFragment and are set and read on the submit fragment,
        // so reflection must open them with setAccessible first.
        Field file = SWCameraFragment.class.getDeclaredField("mediaOutputFile");
        file.setAccessible(true);
        file.set(submit, photo);
        Field callback = SWCameraFragment.class.getDeclaredField("cameraCaptureCallback");
        callback.setAccessible(true);
        ((CameraCaptureSession.CaptureCallback) callback.get(submit)).onCaptureCompleted(null, null, null);
        // Waits for the saved-photo button to show and for any progress loader to close, so the
        // next save tap acts on a processed photo.
        AppHost.await(() -> submit.getView().findViewById(R.id.saved_button_view).getVisibility() == View.VISIBLE && !loading());
    }

    @Test
    public void unknownProductIsSubmittedWithThreePhotosAndTheScannerShowsTheBanner() throws Exception {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        UpcScanFragment scanner = ScanTest.openScanner(tabs);
        // The add button below exists only on the not-found preview, which must replace the normal
        // preview for this UPC.
        ScanTest.scan(scanner, "099000000014");
        View notFound = scanner.getView().findViewById(R.id.scan_preview_not_found);
        AppHost.await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scanner.getView().findViewById(R.id.scan_preview).getVisibility());

        AppHost.tap(notFound.findViewById(R.id.add_button));
        // The add button replaces the tab content with SubmitProductFragment, which keeps the
        // scanned UPC in productUpc.
        SubmitProductFragment submit = (SubmitProductFragment) shownTab(tabs);
        assertEquals("099000000014", submit.productUpc);
        // Waits out any loader opened on entry before the step text is read.
        AppHost.await(() -> !loading());
        TextView instructions = submit.getView().findViewById(R.id.step_instructions);

        assertEquals("Photo 1: Front of Package", instructions.getText().toString());
        takePhoto(submit, "front");
        // Each save tap moves the instructions to the next photo; after the third save no step
        // text is checked, because the flow leaves for the scanner.
        AppHost.tap(submit.getView().findViewById(R.id.save_button));
        assertEquals("Photo 2: Nutrition Label", instructions.getText().toString());
        takePhoto(submit, "nutrition");
        AppHost.tap(submit.getView().findViewById(R.id.save_button));
        assertEquals("Photo 3: Ingredients List", instructions.getText().toString());
        takePhoto(submit, "ingredients");
        AppHost.tap(submit.getView().findViewById(R.id.save_button));

        AppHost.await(() -> shownTab(tabs) instanceof ScanningFragment && !loading());
        // Idles the main looper two more seconds so work posted with a delay has run before the
        // banner is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View banner = ScanTest.scanner(tabs).getView().findViewById(R.id.product_submitted_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Every alert shown during the run is checked, not only the latest, so an error later
        // covered by another dialog still fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertNotEquals("Error!", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
    }
}
