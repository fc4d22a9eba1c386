/*
 * Runs a camera barcode scanner and looks up the product for each scanned code. The Scandit picker
 * sits inside a container view and calls didScan, which pauses scanning and sends the code and
 * last known location to the network layer. The answer opens one of two slide-up previews: product
 * found or product not found. Each preview can open a detail or submit screen in the current tab
 * of MainTabBarActivity, and scanning resumes three seconds after a preview appears or when it is
 * closed. A local "product_submitted" broadcast shows a confirmation panel, and the lifecycle
 * methods start and stop the picker and the keep-screen-on flag.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.OnScanListener;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.barcodepicker.ScanSettings;
import com.scandit.barcodepicker.ScanditLicense;
import com.scandit.recognition.Barcode;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWLocationAwareFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.SubmitProductFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.scanning.customViews.ProductSubmittedCustomView;
import com.evralix.shopwellandroid.scanning.customViews.ScanPreviewCustomView;
import com.evralix.shopwellandroid.scanning.customViews.ScanPreviewProductNotFoundCustom;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpcScanFragment extends SWLocationAwareFragment implements OnScanListener {
    private RelativeLayout scanningContainer;
    private BarcodePicker mBarcodePicker;
    private ScanPreviewCustomView scanPreviewCustomView;
    private ScanPreviewProductNotFoundCustom scanPreviewProductNotFoundCustom;
    private ProductSubmittedCustomView productSubmittedCustomView;
    private TextView scanPositionTextView;
    /**
     * Stays null until the base class reports a location, and is passed as-is to every lookup, so
     * a lookup can be sent with a null location.
     */
    private Location deviceLocation = null;
    /**
     * Set again by every resumeScanningAfterThreeSeconds call; the close buttons clear the pending
     * resume through the handler stored here.
     */
    private Handler handler;
    /**
     * Holds the scan counter that grows toward the rate-us target each time a found product is
     * previewed.
     */
    protected SWPrefereneces prefereneces;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The three panels start GONE and the hint INVISIBLE; positionTextView shows the hint once
        // the container has a height.
        View view = inflater.inflate(R.layout.fragment_upc_scan, container, false);
        prefereneces = new SWPrefereneces(getContext());
        scanningContainer = view.findViewById(R.id.scanning_container);
        scanPositionTextView = view.findViewById(R.id.scan_position_text_view);
        scanPositionTextView.setVisibility(View.INVISIBLE);
        scanPreviewCustomView = view.findViewById(R.id.scan_preview);
        scanPreviewCustomView.setVisibility(View.GONE);
        scanPreviewProductNotFoundCustom = view.findViewById(R.id.scan_preview_not_found);
        scanPreviewProductNotFoundCustom.setVisibility(View.GONE);
        productSubmittedCustomView = view.findViewById(R.id.product_submitted_view);
        productSubmittedCustomView.setVisibility(View.GONE);
        // The confirmation panel has no timer, so it closes only here or in dismissPreview.
        productSubmittedCustomView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownAnimation(productSubmittedCustomView);
                productSubmittedCustomView.setVisibility(View.GONE);
            }
        });
        // Registered in onCreateView and unregistered in onDestroyView, so each view registers
        // the receiver once.
        IntentFilter filter = new IntentFilter("product_submitted");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(productSubmittedBroadcast, filter);

        // initliazeBarcodeScanner assigns mBarcodePicker, so it must run before startScanning.
        initliazeBarcodeScanner();
        mBarcodePicker.startScanning();
        return view;
    }

    @Override
    public void onStart() {
       super.onStart();
       // Cleared again in onPause, so the screen stays on only while this fragment is in front.
       getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       positionTextView();
    }

    /**
     * Polls every 10 ms until the container has been laid out, then puts the hint a quarter of the
     * way down. For example, a container height of 1600 px gives a top margin of 400 px. If the
     * height is known but camera permission is missing, the hint stays hidden and no retry is
     * scheduled.
     */
    public void positionTextView() {
        if (scanningContainer.getHeight() != 0) {
            if (cameraPermissionGranted()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)scanPositionTextView.getLayoutParams();
                params.topMargin = (int) (scanningContainer.getHeight() * 0.25);
                scanPositionTextView.setLayoutParams(params);
                scanPositionTextView.setVisibility(View.VISIBLE);
            }
        } else {
            scanPositionTextView.setVisibility(View.INVISIBLE);
            // Retries with no limit for as long as the container height reads zero.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   positionTextView();
                }
            }, 10);
        }
    }

    /**
     * True only when the CAMERA permission is granted at the moment of the call.
     */
    private boolean cameraPermissionGranted() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    protected void onNewLocation(Location location) {
       // Stored for the next lookup; a scan already in flight keeps the location it was sent with.
       deviceLocation = location;
    }

    /**
     * The app key from resources is set before the picker is built, and ten symbologies are
     * enabled, from retail codes to Data Matrix. The new picker is added to the container as a
     * child view, and this fragment receives its scans.
     */
    private void initliazeBarcodeScanner() {
        ScanditLicense.setAppKey(getString(R.string.scandit_app_key));
        ScanSettings settings = ScanSettings.create();
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCA, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN8, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCE, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE39, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE128, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_GS1_DATABAR, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED, true);
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_DATA_MATRIX, true);
        BarcodePicker barcodePicker = new BarcodePicker(getContext(), settings);
        scanningContainer.addView(barcodePicker);
        mBarcodePicker = barcodePicker;
        mBarcodePicker.setOnScanListener(this);
    }

    @Override
    public void didScan(ScanSession session) {
        // Pausing first stops further scans while the lookup runs. The break means only the first
        // recognized code is looked up and logged.
        mBarcodePicker.pauseScanning();
        for (Barcode code : session.getAllRecognizedCodes()) {
            getProductDetailsForUPC(code.getData());
            logEvent("Scan: UPC Scan", getProductScanEventProperties(code.getData()));
            break;
        }

        // Clears the codes held by this session once the first one has been handed off.
        session.clear();
    }

    /**
     * The idling-resource counter stays raised until the callback runs, so Espresso tests wait for
     * the network answer.
     */
    private void getProductDetailsForUPC(final String upc) {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Getting Product information!");
        SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan(upc, deviceLocation, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object returnValue, JSONObject error, int responseCode) {
                // Any preview still open from an earlier scan is closed before the new result is
                // shown.
                hideLoadingIndicator();
                dismissPreview();
                EspressoIdlingResource.decrement();
                if (error == null) {
                    SWProduct product = (SWProduct) returnValue;
                    JSONObject params = SWUtils.getProductMixpanelEventProperties(product);
                    try {
                        // "EEEE" with an English locale gives the full weekday name, e.g.
                        // "Monday", whatever the device language.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                        String dayOfWeek = sdf.format(System.currentTimeMillis());
                        params.put("Day of Week Scanned", dayOfWeek);
                        // Joins the names with ", ". For example, ["Snacks", "Chips"] becomes
                        // "Snacks, Chips". An empty list leaves the property out.
                        if (!product.categoryNames.isEmpty()) {
                           StringBuilder categoryStringBuilder = new StringBuilder(product.categoryNames.get(0));
                           for(int index = 1; index < product.categoryNames.size(); index++) {
                               categoryStringBuilder.append(", ");
                               categoryStringBuilder.append(product.categoryNames.get(index));
                           }
                           params.put("Evralix Category Scan", categoryStringBuilder.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Partial and full products are logged as different events but both open the
                    // found preview.
                    if (product.isPartial()) {
                        logEvent("Scan: Partial Sad Onion", params);
                    } else {
                        logEvent("Scan: UPC Found", params);
                    }
                    scanPreview(product, upc);
                } else {
                    try {
                        // The error's "message" text, lowercased, is the only thing that separates
                        // a not-found answer from other failures. If the key is missing, the
                        // JSONException is printed and scanning resumes.
                        String message = error.getString("message").toLowerCase();
                        if (message.contains("product not found")) {
                            logEvent("Scan: Sad Onion", getProductScanEventProperties(upc));
                            // A null product makes scanPreview choose the not-found panel.
                            scanPreview(null, upc);
                        } else {
                            // No preview opens here, so scanning is resumed at once rather than
                            // after the three-second delay.
                            displayErrorDialog(error);
                            mBarcodePicker.resumeScanning();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBarcodePicker.resumeScanning();
                    }
                }
            }
        });
    }

    /**
     * Each visible panel gets a slide-down animation and is then set GONE at once; the animation
     * plays on a view that is already hidden.
     */
    public void dismissPreview() {
        if (scanPreviewProductNotFoundCustom.getVisibility() == View.VISIBLE) {
            slideDownAnimation(scanPreviewProductNotFoundCustom);
            scanPreviewProductNotFoundCustom.setVisibility(View.GONE);
        }

        if (scanPreviewCustomView.getVisibility() == View.VISIBLE) {
            slideDownAnimation(scanPreviewCustomView);
            scanPreviewCustomView.setVisibility(View.GONE);
        }

        if (productSubmittedCustomView.getVisibility() == View.VISIBLE) {
           slideDownAnimation(productSubmittedCustomView);
           productSubmittedCustomView.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in onCreateView; the action check repeats what the intent filter already limits.
     */
    public BroadcastReceiver productSubmittedBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("product_submitted")) {
               showProductSubmittedView();
            }

        }
    };

    /**
     * Unlike the scan previews, this panel does not schedule a scanning resume.
     */
    public void showProductSubmittedView() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_dialog);
        productSubmittedCustomView.startAnimation(animation);
        productSubmittedCustomView.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes scanning after 3000 ms even while a preview is still on screen. A new scan can then
     * arrive, and its callback closes the old preview before showing the new one.
     */
    public void resumeScanningAfterThreeSeconds() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBarcodePicker.resumeScanning();
            }
        }, 3000);
    }

    /**
     * Pauses again because this can be reached from scanProduct, which does not go through
     * didScan.
     */
    private void scanPreview(final SWProduct product, final String upc) {
        mBarcodePicker.pauseScanning();
        if (product != null) {
            // The count stops at the target. For example, with a target of 5, a count of 4 becomes
            // 5 and then stays at 5 on later scans.
            if (prefereneces.getScanCount() < prefereneces.getRateUsShowTarget()){
               prefereneces.setScanCount(prefereneces.getScanCount() + 1);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_dialog);
            scanPreviewCustomView.startAnimation(animation);
            scanPreviewCustomView.setVisibility(View.VISIBLE);
            scanPreviewCustomView.updateWithProduct(product);
            resumeScanningAfterThreeSeconds();
            // Listeners are set again on every preview, so they capture this scan's product and
            // code.
            scanPreviewCustomView.seeDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Scan: Tap See Product Details", SWUtils.getProductMixpanelEventProperties(product));
                    showProductDetailScreenForProduct(product, upc);
                    scanPreviewCustomView.setVisibility(View.GONE);
                }
            });

            scanPreviewCustomView.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Cancels the pending three-second resume. This panel was just hidden, so the
                // check that follows depends only on whether the not-found panel is still visible.
                handler.removeCallbacksAndMessages(null);
                slideDownAnimation(scanPreviewCustomView);
                scanPreviewCustomView.setVisibility(View.GONE);
                if (scanPreviewProductNotFoundCustom.getVisibility() == View.VISIBLE || scanPreviewCustomView.getVisibility() == View.VISIBLE) {
                    mBarcodePicker.pauseScanning();
                } else {
                    mBarcodePicker.resumeScanning();
                }
                }
            });
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_dialog);
            scanPreviewProductNotFoundCustom.startAnimation(animation);
            scanPreviewProductNotFoundCustom.setVisibility(View.VISIBLE);
            resumeScanningAfterThreeSeconds();
            // Opens the submit screen in the current tab with the scanned code under
            // "not_found_upc".
            scanPreviewProductNotFoundCustom.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Sad Onion: Submit Item");
                    SubmitProductFragment fragment = new SubmitProductFragment();
                    Bundle args = new Bundle();
                    args.putString("not_found_upc", upc);
                    fragment.setArguments(args);
                    // The cast requires the host activity to be a MainTabBarActivity.
                    MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                    activity.pushFragments(activity.mCurrentTab, fragment, true);
                    scanPreviewProductNotFoundCustom.setVisibility(View.GONE);
                }
            });

            scanPreviewProductNotFoundCustom.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Mirrors the found-preview close: it cancels the timed resume and then resumes
                // unless the other preview is showing.
                handler.removeCallbacksAndMessages(null);
                slideDownAnimation(scanPreviewProductNotFoundCustom);
                scanPreviewProductNotFoundCustom.setVisibility(View.GONE);
                if (scanPreviewProductNotFoundCustom.getVisibility() == View.VISIBLE || scanPreviewCustomView.getVisibility() == View.VISIBLE) {
                    mBarcodePicker.pauseScanning();
                } else {
                    mBarcodePicker.resumeScanning();
                }
                }
            });
        }
    }

    /**
     * Moves the view down by its own height over 100 ms. Because fillAfter is false, the view
     * snaps back when the animation ends, so callers hide it themselves.
     */
    private void slideDownAnimation(View view) {
        TranslateAnimation animate = new TranslateAnimation(0,0,0,view.getHeight());
        animate.setDuration(100);
        animate.setFillAfter(false);
        view.startAnimation(animate);
    }

    /**
     * With a product it passes the serialized product, its id and a false search-result flag;
     * without one it passes only the code. The activity is reached through the parent fragment, so
     * this fragment must be nested.
     */
    private void showProductDetailScreenForProduct(SWProduct product, String upc) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        if (product != null) {
            bundle.putSerializable("product", product);
            bundle.putString("product_id", product.productId);
            bundle.putBoolean("is_search_result", false);
        } else {
            bundle.putString("not_found_upc", upc);
        }
        bundle.putString("Viewed From", "Scan");
        productDetailFragment.setArguments(bundle);
        MainTabBarActivity activity = (MainTabBarActivity) getParentFragment().getActivity();
        activity.pushFragments(activity.mCurrentTab, productDetailFragment, true);
    }

    /**
     * The results screen gets only a title, the current time formatted by Date.toString().
     */
    private void showScanResultsForBarcode(Barcode barcode) {
        Date time = Calendar.getInstance().getTime();
        Fragment scanResultsFragment = new ScanResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", time.toString());
        scanResultsFragment.setArguments(bundle);
        MainTabBarActivity activity = (MainTabBarActivity) getParentFragment().getActivity();
        activity.pushFragments(activity.mCurrentTab, scanResultsFragment,true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the picker when the root view is not shown. Each call replaces the previous
        // picker view in the container and the field.
        if (!scanningContainer.getRootView().isShown()) {
            mBarcodePicker.stopScanning();
            scanningContainer.removeView(mBarcodePicker);
            initliazeBarcodeScanner();
        }
        // Runs on every resume, whether or not the picker was rebuilt, and pairs with stopScanning
        // in onPause.
        mBarcodePicker.startScanning();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the fragment is not in front; onResume starts it again.
        mBarcodePicker.stopScanning();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(productSubmittedBroadcast);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores an unregister for a receiver it no longer holds, so the
        // repeat after onDestroyView does nothing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(productSubmittedBroadcast);
        super.onDestroy();
    }

    /**
     * Looks up a code given by the caller through the same path as a camera scan, but without
     * pausing in didScan or logging the scan event.
     */
    public void scanProduct(String sku) {
        getProductDetailsForUPC(sku);
    }

    /**
     * A JSONException is printed, and the object is returned with whatever keys were added before
     * it.
     */
    private JSONObject getProductScanEventProperties(String upc) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dayOfWeek = sdf.format(System.currentTimeMillis());
        JSONObject properties = new JSONObject();
        try {
            properties.put("Day of Week Scanned", dayOfWeek);
            properties.put("UPC", upc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
