/*
 * Uploads the photo passed in as "picture_file" and then opens the results screen for it.
 * onCreateView shows the photo and starts uploadPicture, which asks SWNetworkLayer for one
 * presigned upload target. It then sends the JPEG to that target's url through Retrofit. On a
 * successful response it passes the target's objectKey to showScanResults, which pushes
 * ScanResultsFragment on the current tab. Each handled outcome of the upload, success or failure,
 * hides the progress bar and decrements the Espresso idling counter once.
 */
package com.evralix.shopwellandroid.scanning.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.fragments.SubmitProductFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;

import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows the photo from the "picture_file" argument while it is analyzed: the photo is uploaded to
 * a presigned URL, and its object key is the image id that ScanResultsFragment fetches the food
 * recognition results for.
 */
public class ImageAnalyzingFragment extends SWBaseFragment {

    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Read from the arguments. It is null when no "picture_file" was passed, and then nothing is
     * uploaded.
     */
    private File pictureFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_analyzing, container, false);

        imageView = view.findViewById(R.id.image_view);
        progressBar = view.findViewById(R.id.pBar);

        // getSerializable works here because File implements Serializable, which is how
        // ImageDiscoveryFragment stores it.
        if (getArguments() != null && getArguments().containsKey("picture_file")) {
            pictureFile = (File) getArguments().getSerializable("picture_file");
        }

        if (pictureFile != null) {
            imageView.setImageURI(Uri.fromFile(pictureFile));
            uploadPicture();
        } else {
            // With no photo, only the spinner is hidden: the image stays empty and no upload
            // starts.
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    private void uploadPicture() {
        // Marks the screen busy for Espresso tests. Each handled branch below decrements once, so
        // the counter returns to its earlier value.
        EspressoIdlingResource.increment();
        // One signed URL for the one photo; there is no product code for it.
        SWNetworkLayer.getSharedInstance().getAwsSignedUrls(null, 1, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObj, JSONObject error, int statusCode) {
                // A failure of the signed-URL request ends here, before any upload is attempted.
                if (error != null) {
                    EspressoIdlingResource.decrement();
                    progressBar.setVisibility(View.GONE);
                    displayErrorDialog(error);
                    return;
                }

                try {
                    // The response is a JSON array with one entry per requested URL; with a count
                    // of 1, only index 0 is read. The entry carries the upload "url" and the
                    // "objectKey" the image is stored under.
                    JSONObject signedObject = ((JSONArray) responseObj).getJSONObject(0);
                    final String objectKey = signedObject.getString("objectKey");

                    // Retrofit's builder needs a base URL; the signed "url" for this upload is
                    // passed to uploadImage below.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://s3.amazonaws.com")
                            .build();
                    // The file itself becomes the request body, sent as image/jpeg.
                    RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), pictureFile);
                    SubmitProductFragment.UploadImageInterface apiService = retrofit.create(SubmitProductFragment.UploadImageInterface.class);
                    apiService.uploadImage(signedObject.getString("url"), imageBody).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            EspressoIdlingResource.decrement();
                            progressBar.setVisibility(View.GONE);
                            // isSuccessful means a 2xx status. Any other status, such as 403 or
                            // 500, gets the same message as a network failure.
                            if (response.isSuccessful()) {
                                showScanResults(objectKey);
                            } else {
                                displaySimpleDialog("Error!", "The photo could not be uploaded. Please try again.");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            EspressoIdlingResource.decrement();
                            progressBar.setVisibility(View.GONE);
                            displaySimpleDialog("Error!", "The photo could not be uploaded. Please try again.");
                        }
                    });
                } catch (JSONException e) {
                    // A malformed signed-URL entry hides the spinner without showing any dialog.
                    e.printStackTrace();
                    EspressoIdlingResource.decrement();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showScanResults(String imageId) {
        // The upload answers asynchronously. If the fragment was detached in the meantime, nothing
        // is pushed.
        if (getActivity() == null)
            return;

        Fragment fragment = new ScanResultsFragment();
        Bundle args = new Bundle();
        // Titled with the time of the scan; the results screen lets the user rename it.
        args.putString("title", Calendar.getInstance().getTime().toString());
        // The same file is passed on so the results screen can show the photo. image_id is the
        // objectKey that the recognition results are looked up by.
        args.putSerializable("picture_file", pictureFile);
        args.putString("image_id", imageId);
        fragment.setArguments(args);
        // The cast assumes the host is MainTabBarActivity; pushFragments is given the tab
        // currently shown.
        MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        activity.pushFragments(activity.mCurrentTab, fragment, true);
    }
}
