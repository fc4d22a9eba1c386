/*
 * Shows a back-camera preview with a capture button and, after each photo is saved, moves to the
 * analyzing screen with that photo. The base SWCameraFragment does all the camera work. This class
 * only supplies the views, the log tag and a capture callback, which restarts the preview and
 * pushes ImageAnalyzingFragment.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;

/**
 * Image scan option of ScanningFragment: a camera preview with a capture button. The photo taken
 * is handed to ImageAnalyzingFragment as "picture_file".
 */
public class ImageDiscoveryFragment extends SWCameraFragment {

    private Button captureButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything can log, since the base logs under TAG.
        TAG = "ImageDiscoveryFragment";
        View view = inflater.inflate(R.layout.fragment_image_discovery, container, false);

        textureView = view.findViewById(R.id.camera_preview);
        // The base opens the camera from this listener once the texture surface exists.
        textureView.setSurfaceTextureListener(textureListener);

        captureButton = view.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // The base calls this only after the JPEG is on disk and the capture result has arrived. A
        // failed write comes in as onCaptureFailed, which is not overridden here, so the screen
        // stays where it is.
        setCameraCaptureCallback(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                // The still-capture session replaced the preview session, so the preview stays
                // frozen until it is rebuilt here.
                createCameraPreview();

                // The capture callback runs on the camera thread; the screen change is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showImageAnalyzingScreen();
                    }
                });
            }
        });

        return view;
    }

    private void showImageAnalyzingScreen() {
        // Guards against the posted task running after the fragment was detached.
        if (getActivity() == null)
            return;

        Fragment fragment = new ImageAnalyzingFragment();
        Bundle args = new Bundle();
        // mediaOutputFile is the file the base just finished writing for this capture.
        args.putSerializable("picture_file", mediaOutputFile);
        fragment.setArguments(args);
        MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        activity.pushFragments(activity.mCurrentTab, fragment, true);
    }
}
