/*
 * Guides the user through three photos of a product, uploads them to signed URLs and then
 * registers their object keys for the product code. onStart fetches three signed upload targets.
 * Each capture shows a preview with save and retake buttons. Save records the photo and moves
 * currentPosition from 1 to 3, and the third save runs the upload loop on a background thread. The
 * loop records each object key's outcome in uploads, so a retry resends only keys that are missing
 * or failed. When none failed, the keys are sent to the backend, the fragment stack is popped and
 * "product_submitted" is broadcast two seconds later.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.scanning.fragments.SWCameraFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public class SubmitProductFragment extends SWCameraFragment {
    /**
     * Read from the "not_found_upc" argument; it is sent both with the signed URL request and with
     * the final key registration.
     */
    public String productUpc;
    /**
     * One-based step number from 1 to 3; it picks the instruction text, the step indicators and
     * the analytics event.
     */
    public int currentPosition = 1;

    private ConstraintLayout buttonView;
    private ConstraintLayout savedButtonView;

    private ImageView previewImageView;

    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;

    private ImageView stepOneImage;
    private ImageView stepTwoImage;
    private ImageView stepthreeImage;

    private TextView descriptionTextView;

    private ImageButton captureButton;
    private ImageButton cancelButton;

    private Button saveBtn;
    private Button retakeBtn;

    /**
     * Blocks repeated capture taps until the capture callback reports completion or failure.
     */
    private boolean isCapturing = false;
    /**
     * Set on the UI thread once uploading starts and cleared on the background thread when the
     * loop ends; while it is true, onStart does not refetch the signed URLs.
     */
    private boolean isUploading = false;

    /**
     * Saved photos in step order; photos.get(i) is paired with signedObjects entry i.
     */
    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Maps each object key to its last upload result and persists across retries, so keys marked
     * true are never uploaded again.
     */
    private HashMap<String, Boolean> uploads = new HashMap<>();
    /**
     * Stays null until getAwsSignedUrls succeeds; each later successful fetch replaces it.
     */
    private JSONArray signedObjects;

    public static final int StepOne = 1;
    public static final int StepTwo = 2;
    public static final int StepThree = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance)
    {
        TAG = "SubmitProductFragment";
        View rootView = inflater.inflate(R.layout.fragment_submit_product, parent, false);

        if (getArguments() != null) {
            if (getArguments().containsKey("not_found_upc"))
                productUpc = getArguments().getString("not_found_upc");
        }

        buttonView = rootView.findViewById(R.id.button_view);
        savedButtonView = rootView.findViewById(R.id.saved_button_view);
        stepOneImage = rootView.findViewById(R.id.step_one);
        stepTwoImage = rootView.findViewById(R.id.step_two);
        stepthreeImage = rootView.findViewById(R.id.step_three);
        previewImageView = rootView.findViewById(R.id.preview_image_view);
        stepOneText = rootView.findViewById(R.id.step_one_button_text);
        stepTwoText = rootView.findViewById(R.id.step_two_button_text);
        stepThreeText = rootView.findViewById(R.id.step_three_button_text);
        descriptionTextView = rootView.findViewById(R.id.step_instructions);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        captureButton = rootView.findViewById(R.id.capture_button);
        saveBtn = rootView.findViewById(R.id.save_button);
        retakeBtn = rootView.findViewById(R.id.discard_button);

        textureView = rootView.findViewById(R.id.camera_preview);

        textureView.setSurfaceTextureListener(textureListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabBarActivity mainTabBarActivity = (MainTabBarActivity)getActivity();
                mainTabBarActivity.popFragments();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviewViewHidden(true);

                // After a failed upload the user saves the same file again; this check keeps it
                // from being added or logged twice.
                if (!photos.contains(mediaOutputFile)) {
                    photos.add(mediaOutputFile);

                    switch (currentPosition) {
                        case StepOne:
                            logEvent("Sad Onion: Submit Front of Package");
                            break;
                        case StepTwo:
                            logEvent("Sad Onion: Submit Nutritional Label");
                            break;
                        case StepThree:
                            logEvent("Sad Onion: Submit Ingredients");
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                }

                // Steps 1 and 2 advance, while step 3 starts the upload instead, so
                // currentPosition never exceeds 3.
                if (currentPosition != 3) {
                    currentPosition++;

                    updateUiForCurrentPosition();
                } else {
                    // uploadPhotosToS3 blocks on network calls, so it runs on AsyncTask's shared
                    // executor instead of the UI thread.
                    Runnable uploadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            uploadPhotosToS3(signedObjects);
                        }
                    };

                    AsyncTask.execute(uploadRunnable);
                }
            }
        });

        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviewViewHidden(true);
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCapturing) return;
                isCapturing = true;

                takePicture();
            }
        });

        setCameraCaptureCallback(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                // Restart the camera preview
                createCameraPreview();

                // Posts to the main looper so the preview change and the flag reset run on the UI
                // thread, whatever thread the capture callback uses.
                Handler mainHandler = new Handler(getContext().getMainLooper());
                Runnable updateUIRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setPreviewViewHidden(false);
                        isCapturing = false;
                    }
                };
                mainHandler.post(updateUIRunnable);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                // The photo could not be saved; the capture button takes taps again.
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isCapturing = false;
                    }
                });
            }
        });

        setPreviewViewHidden(true);

        updateUiForCurrentPosition();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the fragment starts again, so the signed URLs are refetched
        // unless an upload is in progress.
        if (!isUploading) {
            getAwsSignedUrls();
        }
    }

    private void updateUiForCurrentPosition() {
        // Each step up to the current one shows current_step and later ones show next_step; at
        // step 2, for example, images one and two are current and image three is next.
        switch (currentPosition) {
            case StepOne:
                descriptionTextView.setText("Photo 1: Front of Package");
                stepOneImage.setImageResource(R.drawable.current_step);
                stepTwoImage.setImageResource(R.drawable.next_step);
                stepthreeImage.setImageResource(R.drawable.next_step);
                break;
            case StepTwo:
                descriptionTextView.setText("Photo 2: Nutrition Label");
                stepOneImage.setImageResource(R.drawable.current_step);
                stepTwoImage.setImageResource(R.drawable.current_step);
                stepthreeImage.setImageResource(R.drawable.next_step);
                break;
            case StepThree:
                descriptionTextView.setText("Photo 3: Ingredients List");
                stepOneImage.setImageResource(R.drawable.current_step);
                stepTwoImage.setImageResource(R.drawable.current_step);
                stepthreeImage.setImageResource(R.drawable.current_step);
                break;
            default:
                // Do nothing
                break;
        }
    }

    private void setPreviewViewHidden(boolean hide) {
        if (hide) {
            // Clears the last preview so a stale photo never shows behind the camera.
            previewImageView.setImageURI(null);
            textureView.bringToFront();
            buttonView.setVisibility(View.VISIBLE);
            savedButtonView.setVisibility(View.INVISIBLE);
        } else {
            // The idling counter goes up before the Picasso load and down in both callbacks, so
            // Espresso waits until the preview has loaded or failed.
            EspressoIdlingResource.increment();
            displayLoadingIndicator("Loading...");
            Picasso.get().load(Uri.fromFile(mediaOutputFile)).fit().into(previewImageView, new Callback() {
                @Override
                public void onSuccess() {
                    hideLoadingIndicator();
                    EspressoIdlingResource.decrement();
                }

                @Override
                public void onError(Exception e) {
                    hideLoadingIndicator();
                    EspressoIdlingResource.decrement();
                }
            });
            previewImageView.bringToFront();
            buttonView.setVisibility(View.INVISIBLE);
            savedButtonView.setVisibility(View.VISIBLE);
        }
    }

    // Data Calls
    private void getAwsSignedUrls() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Loading...");

        // Asks for three signed targets, one per step; each entry is later read for "url" and
        // "objectKey".
        SWNetworkLayer.getSharedInstance().getAwsSignedUrls(productUpc, 3, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObj, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();

                if (error != null) {
                    try {
                        // If the error has no "message", getString throws, no dialog appears and
                        // signedObjects keeps its previous value.
                        String message = error.getString("message");

                        displaySimpleDialog("Error!", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    signedObjects = (JSONArray)responseObj;
                }
            }
        });
    }

    /**
     * Blocking loop, meant to run on a background thread. It uploads each photo to its matching
     * signed URL and skips keys already marked successful. If any key is marked failed it reports
     * the failure and lets the user save again, or else registers the keys with the backend.
     */
    private void uploadPhotosToS3(JSONArray signedObjects) {
        // Returns at once if a previous run has already flagged an upload in progress.
        if (isUploading)
            return;

        final Activity activity = getActivity();
        if (activity == null)
            return;

        // With no signed targets, or fewer than photos (for example a failed fetch leaving null),
        // the loop cannot pair them. So it shows an error, refetches, and shows the preview again
        // so that save can be pressed once more.
        if (signedObjects == null || signedObjects.length() < photos.size()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached by the time the runnable runs, so UI
                    // work is skipped in that case.
                    if (!isAdded())
                        return;
                    displaySimpleDialog("Error!", "Unable to upload photos. Please try again.");
                    getAwsSignedUrls();
                    setPreviewViewHidden(false);
                }
            });
            return;
        }

        // Posted and not awaited, so the loop below may begin before isUploading becomes true.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayLoadingIndicator("Uploading photos...");
                isUploading = true;
            }
        });

        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);

            try {
                JSONObject signedObject = signedObjects.getJSONObject(i);
                String signedUrl = signedObject.getString("url");
                String objectKey = signedObject.getString("objectKey");
                // A missing key or one stored as false is uploaded; with A true and B false after
                // a first run, a retry sends only B.
                if (!uploads.containsKey(objectKey) || !uploads.get(objectKey).equals(true)) {
                    // Retrofit requires a base URL, but the @Url parameter carries the full signed
                    // URL, which is where the request is sent.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://s3.amazonaws.com")
                            .build();

                    RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), photo);

                    UploadImageInterface apiService = retrofit.create(UploadImageInterface.class);

                    Call<ResponseBody> call = apiService.uploadImage(signedUrl, imageBody);

                    // A synchronous call that blocks this thread until the response arrives.
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        Log.v(TAG, "Photo uploaded successfully");
                        uploads.put(objectKey, true);
                    } else {
                        Log.v(TAG, "Photo upload failed");
                        uploads.put(objectKey, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isUploading = false;

        // checkForFailedUploads looks at every stored key, including keys kept from earlier runs.
        if (checkForFailedUploads()) {
            // The user retries by saving the last photo again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The indicator is hidden before the isAdded check so it is cleared even when
                    // the dialog is skipped.
                    hideLoadingIndicator();
                    if (!isAdded())
                        return;
                    displaySimpleDialog("Error!", "Photo upload failed. Please try again.");
                    setPreviewViewHidden(false);
                }
            });
        } else {
            // Reached only when every stored result is true; it is called on this background
            // thread and starts an asynchronous request.
            sendUserProductImages();
        }
    }

    /**
     * Returns true if any stored result is false; an empty map yields false.
     */
    private boolean checkForFailedUploads() {
        for(String key: uploads.keySet()) {
            if (!uploads.get(key)) {
                return true;
            }
        }

        return false;
    }

    private void sendUserProductImages() {
        // Set.toString gives text such as "[a, b]", and removing brackets and spaces turns it into
        // "a,b". The order follows HashMap iteration, not photo order.
        String fullJsonStringForUpcs = uploads.keySet().toString();

        String productImagesJson = fullJsonStringForUpcs.replace("[", "");
        productImagesJson = productImagesJson.replace(" ", "");
        productImagesJson = productImagesJson.replace("]", "");

        EspressoIdlingResource.increment();

        SWNetworkLayer.getSharedInstance().addUserProductImages(productUpc, productImagesJson, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statusCode) {
                // A null activity means the fragment is detached; the idling counter is still
                // decremented so Espresso does not wait forever.
                final Activity activity = getActivity();
                if (activity == null) {
                    EspressoIdlingResource.decrement();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        EspressoIdlingResource.decrement();
                        MainTabBarActivity mainTabBarActivity = (MainTabBarActivity)activity;

                        // On error the message, or a generic one when none is given, is shown and
                        // the fragment stack is popped either way.
                        if (error != null) {
                            try {
                                if (error.has("message"))
                                    displaySimpleDialog("Error!", error.getString("message"));
                                else
                                    displaySimpleDialog("Error!", "Unknown error occurred. Please try again.");

                                mainTabBarActivity.popFragments();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            logEvent("Sad Onion: Submission Confirmation");

                            // Created inside runOnUiThread, so this Handler binds to the main
                            // looper; the broadcast goes out 2000 ms after the pop below.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("product_submitted");

                                    LocalBroadcastManager.getInstance(SWApplication.getAppContext()).sendBroadcast(intent);
                                }
                            }, 2000);

                            mainTabBarActivity.popFragments();
                        }
                    }
                });
            }
        });
    }

    // Upload photo retrofit data call
    public interface UploadImageInterface {
        @PUT
        Call<ResponseBody> uploadImage(@Url() String url, @Body RequestBody image);
    }
}
