/*
 * Drives the camera2 lifecycle for a subclass screen. onResume starts a background HandlerThread
 * and opens the camera if the texture already exists; otherwise textureListener opens it when the
 * surface appears. onPause closes the camera and image reader and stops the thread. The device
 * StateCallback starts the preview as soon as the device opens. takePicture swaps in a
 * still-capture session with two results, the written file and the capture metadata, which land on
 * the background thread and meet in deliverCaptureIfDone before the subclass callback runs. A null
 * cameraDevice is the shared signal that no camera work should start.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evralix.shopwellandroid.baseControls.SWBaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base for screens that take photos with the back camera (camera2). A subclass finds its
 * textureView, sets textureListener on it and sets a capture callback. The camera opens once the
 * texture is available and the CAMERA permission is held, and shows a preview. takePicture writes
 * a JPEG to a new mediaOutputFile and calls the capture callback once the file is written.
 */
public class SWCameraFragment extends SWBaseFragment {

    // Log tag, replaced by subclasses with their own name.
    protected String TAG = "SWCameraFragment";
    /**
     * Request code passed along with the CAMERA permission prompt.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;

    protected TextureView textureView;
    /**
     * Replaced by a new file on every takePicture; subclasses read it in their capture callback.
     */
    protected File mediaOutputFile;

    private String cameraId;
    private int sensorOrientation;
    /**
     * Preview buffer size, while jpegSize is the still-photo size. Both are the first size the
     * camera lists for their format, read in openCamera.
     */
    private Size imageDimension;
    private Size jpegSize;
    protected CameraDevice cameraDevice;
    protected CameraCaptureSession cameraCaptureSession;
    protected CaptureRequest.Builder captureRequestBuilder;
    private ImageReader imageReader;
    /**
     * The subclass callback. While it is null, captures are still taken and saved, but nobody is
     * told.
     */
    private CameraCaptureSession.CaptureCallback cameraCaptureCallback;

    private HandlerThread backgroundThread;
    /**
     * Valid only between onResume and onPause. Capture sessions and the image reader post their
     * callbacks here.
     */
    private Handler backgroundHandler;

    // Both halves of a capture arrive on the background thread in either order; the callback is
    // called when the capture is complete and the file is written.
    private boolean imageSaved;
    /**
     * Kept from onCaptureCompleted so deliverCaptureIfDone can pass them on if the image is saved
     * later.
     */
    private CameraCaptureSession completedSession;
    private CaptureRequest completedRequest;
    private TotalCaptureResult completedResult;

    protected TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // openCamera returns early when a device is already open, so a repeated texture event
            // does not open the camera twice.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // The preview starts as soon as the device is ready; createCameraPreview itself checks
            // that the texture is available.
            createCameraPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            // Compared with the field, so a callback from an older device does not clear a newer
            // one.
            if (cameraDevice == camera)
                cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "Camera error " + error);
            camera.close();
            if (cameraDevice == camera)
                cameraDevice = null;
        }
    };

    public void setCameraCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        cameraCaptureCallback = callback;
    }

    /**
     * Opens the back camera. Without the CAMERA permission it is asked for; the permission dialog
     * pauses the screen, and onResume opens the camera once it is granted. A device without a back
     * camera logs it and shows no preview.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // The camera is already open, for example when both onResume and onSurfaceTextureAvailable
        // call in.
        if (cameraDevice != null)
            return;

        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Reset so the check after the loop reflects only this scan of the camera list.
            cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first back-facing id wins; a camera whose LENS_FACING is null is skipped.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                Log.e(TAG, "No back camera found");
                return;
            }

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Index 0 is simply the first entry the camera reports, not a size picked by
            // comparison.
            imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];
            jpegSize = map.getOutputSizes(ImageFormat.JPEG)[0];
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing orientation is treated as 0 degrees, which leaves the JPEG unrotated.
            sensorOrientation = orientation != null ? orientation : 0;

            // A null handler makes stateCallback run on the calling thread's looper, which is the
            // main thread for both callers here.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts (or restarts, after a capture) the repeating preview on textureView. Does nothing
     * while the camera is closed.
     */
    protected void createCameraPreview() {
        // Also reached from subclass capture callbacks, which may arrive after onPause closed the
        // camera.
        if (cameraDevice == null || !textureView.isAvailable())
            return;

        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The texture's buffers match the preview size chosen in openCamera.
            texture.setDefaultBufferSize(imageDimension.getWidth(), imageDimension.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            // Creating a session closes any earlier session on the same device. This is how the
            // preview takes over again from the capture session after a photo.
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The camera may have been closed while the session was being configured.
                    if (cameraDevice == null)
                        return;

                    cameraCaptureSession = session;
                    captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                    try {
                        // No per-frame callback is needed; the repeating request runs until
                        // another session replaces this one.
                        cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "Preview configuration failed");
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures one JPEG into a new file in the cache folder, kept in mediaOutputFile. Does nothing
     * while the camera is closed.
     */
    protected void takePicture() {
        if (cameraDevice == null) {
            Log.e(TAG, "takePicture: camera is not open");
            return;
        }

        try {
            // The name embeds System.currentTimeMillis, so captures taken in different
            // milliseconds get separate files and earlier photos are kept.
            mediaOutputFile = new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            final File outputFile = mediaOutputFile;
            // Reset so deliverCaptureIfDone waits for both halves of this capture rather than
            // leftovers from the previous one.
            imageSaved = false;
            completedResult = null;

            // Only one reader exists at a time, and its surface belongs to the session being
            // replaced.
            if (imageReader != null)
                imageReader.close();
            // A maxImages of 1 is enough, because a single still is requested per reader.
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    // A JPEG Image has one plane holding the whole compressed file, so its bytes
                    // are written out as they are.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    // Closed before the write, so the reader's single slot is freed even if
                    // writing fails.
                    image.close();
                    try (FileOutputStream output = new FileOutputStream(outputFile)) {
                        output.write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No photo to report: the preview starts again and the callback hears of
                        // the failure, so the screen can take another.
                        createCameraPreview();
                        if (cameraCaptureCallback != null)
                            cameraCaptureCallback.onCaptureFailed(null, null, null);
                        return;
                    }
                    imageSaved = true;
                    deliverCaptureIfDone();
                }
            }, backgroundHandler);

            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // The screen is portrait, so the sensor's orientation turns the photo upright.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);

            // The preview surface is also part of the session, but the request targets only the
            // reader. The preview therefore freezes until createCameraPreview runs again.
            Surface previewSurface = new Surface(textureView.getSurfaceTexture());
            cameraDevice.createCaptureSession(Arrays.asList(imageReader.getSurface(), previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    try {
                        session.capture(captureBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                                completedSession = session;
                                completedRequest = request;
                                completedResult = result;
                                // imageSaved and completedResult are touched only on
                                // backgroundHandler's single thread, so this code and the image
                                // listener never run at the same time.
                                deliverCaptureIfDone();
                            }
                        }, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "Capture configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each half of a capture. Example: if the file is written first, imageSaved becomes
     * true but completedResult is still null, so nothing happens. When onCaptureCompleted then
     * stores the result, both conditions hold and the callback fires. The reverse order works the
     * same way.
     */
    private void deliverCaptureIfDone() {
        if (imageSaved && completedResult != null) {
            TotalCaptureResult result = completedResult;
            // Cleared before calling out, so a later event for the same capture cannot deliver it
            // a second time.
            completedResult = null;
            if (cameraCaptureCallback != null)
                cameraCaptureCallback.onCaptureCompleted(completedSession, completedRequest, result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread is started on every resume, because onPause quits and drops the previous
        // one.
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // Coming back to the screen: the texture is still there, so the listener will not fire.
        if (textureView != null && textureView.isAvailable()
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera and reader are closed before the thread stops, so their callbacks end before
        // the handler goes away.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // quitSafely lets messages already queued run, and join waits for them, so queued camera
        // work finishes before the handler is dropped.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }
}
