/*
 * Hosts the scanning screen by placing either an image-discovery or a UPC-scan child fragment in
 * fragment_container. At creation it checks that the device has a camera. On API 23 and up it also
 * needs the camera permission before loading the selected mode; on a permission request, loading
 * waits for onRequestPermissionsResult. selectedOption starts at UPC scan and is flipped by the
 * radio group, but the group is hidden during setup and nothing in this class shows it again. The
 * history button pushes FullScanHistory onto the current tab.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.home.fragments.FullScanHistory;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

public class ScanningFragment extends SWBaseFragment {
    private ImageButton scanHistoryBtn;

    private RadioGroup radioGroup;
    private RadioButton upcScanRadioBtn;
    private RadioButton imgDiscoveryRadioBtn;
    /**
     * These two values are the only ones selectedOption takes; switchOption alternates between
     * them.
     */
    public static int OPTION_IMAGE_DISCOVERY = 0;
    public static int OPTION_UPC_SCAN = 1;
    int selectedOption = OPTION_UPC_SCAN;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the camera request.
     */
    private static int REQUEST_CAMERA_PERMISSION = 999;

    @Override
    protected String getScreenEventViewName() { return "No Event"; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning, container, false);

        imgDiscoveryRadioBtn = view.findViewById(R.id.img_discovery);
        imgDiscoveryRadioBtn.setTextColor(Color.WHITE);

        upcScanRadioBtn = view.findViewById(R.id.upc_scan);
        radioGroup = view.findViewById(R.id.toggle);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (radioGroup.getCheckedRadioButtonId() == R.id.img_discovery) {
                    imgDiscoveryRadioBtn.setTextColor(Color.WHITE);
                    upcScanRadioBtn.setTextColor(Color.GRAY);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.upc_scan) {
                    upcScanRadioBtn.setTextColor(Color.WHITE);
                    imgDiscoveryRadioBtn.setTextColor(Color.GRAY);
                }

                // switchOption flips the mode instead of reading checkedId, so it relies on each
                // change alternating between the two buttons.
                switchOption();
            }
        });

        // INVISIBLE hides the selector and blocks taps on it but keeps its space in the layout.
        radioGroup.setVisibility(View.INVISIBLE); // hiding the selector

        scanHistoryBtn = view.findViewById(R.id.scan_history);
        scanHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Full Scan History screen
                MainTabBarActivity activity = (MainTabBarActivity) getContext();
                Fragment fragment = new FullScanHistory();
                Bundle args = new Bundle();
                args.putString("title", "Latest Scans");
                args.putString("screenName", "Scan: Latest Scans");
                args.putString("addItemEventName", "Product: Tap Bookmark Icon");
                fragment.setArguments(args);
                activity.pushFragments(activity.mCurrentTab, fragment, true);
            }
        });

        // Without a camera only the dialog appears, and no child fragment is loaded.
        if (checkCameraHardware(getContext())) {

            /**
             * Check for all required permissions
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkRequiredPermissions();
            } else {
                loadSelectedOption();
            }
        } else {
            displaySimpleDialog("Alert!", "No camera found.");
        }

        return view;
    }


    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }

    private void checkRequiredPermissions() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        // -1 is PackageManager.PERMISSION_DENIED; returning here defers loading until the
        // permission reply arrives.
        if (cameraPermissionCheck == -1) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        // loading default option
        loadSelectedOption();
    }

    private void switchOption() {
        if (selectedOption == OPTION_IMAGE_DISCOVERY) {
            selectedOption = OPTION_UPC_SCAN;
        } else {
            selectedOption = OPTION_IMAGE_DISCOVERY;
        }

        loadSelectedOption();
    }

    private void loadSelectedOption() {
        // replace swaps out whatever child is in fragment_container, so only one mode is shown at
        // a time; only the UPC fragment gets a tag, so it alone can be found with
        // findFragmentByTag.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (selectedOption == OPTION_IMAGE_DISCOVERY) {
            Fragment fragment = new ImageDiscoveryFragment();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
        } else {
            Fragment fragment = new UpcScanFragment();
            fragmentTransaction.replace(R.id.fragment_container, fragment, "upc_scan_fragment");
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults are not inspected; receiving any reply for this request code is enough
            // to load the mode.
            loadSelectedOption();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
